/*
 * Backs a RecyclerView of contacts with alphabetical section headers and fast-scroll titles. The
 * constructor builds a first-letter index with fillSections. onBindViewHolder looks up each row's
 * upper-cased initial in that index and shows the header only on the first row for that letter.
 * Each holder fills in the name, number and avatar: a photo path goes through Glide callbacks, and
 * a missing photo or failed load falls back to a tile from setProfileTile, then to a default icon.
 * setData swaps the list without rebuilding the index, so fillSections must run again before the
 * headers match the new list.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionTitleProvider {
    /**
     * getItemViewType picks between content and ad, but onCreateViewHolder ignores the type and
     * inflates the same contact row for both.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_AD = 2;
    /**
     * Shared tile source for names that start with a digit or '+'; tileSize is a single pixel
     * dimension used as both the tile width and height.
     */
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    private ArrayList<Contact> mContacts;
    private Context mContext;
    /**
     * Insertion order follows list order, and each value is the position of the first contact with
     * that initial; mSectionList and mSections hold the same keys sorted.
     */
    private LinkedHashMap<String, Integer> mMapIndex;
    private ArrayList<String> mSectionList;
    private String[] mSections;
    private ItemClickListener itemClickListener;

    public ContactsAdapter(Context context, ArrayList<Contact> list) {

        mContacts = list;
        mContext = context;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // Runs before any bind so mMapIndex is never null when onBindViewHolder reads it.
        fillSections();
    }

    // Maps each upper-case first letter to the position of the first contact starting with it.
    public void fillSections() {
        if (mMapIndex == null) {
            mMapIndex = new LinkedHashMap<String, Integer>();
        } else {
            mMapIndex.clear();
        }

        // Example: names "anna", "Alex", "bob" map "A" to 0 and "B" to 2; "Alex" adds nothing,
        // because upper-casing puts it under the existing "A" key.
        for (int x = 0; x < mContacts.size(); x++) {
            String fruit = mContacts.get(x).getDisplayName();
            // Null names and names of length one or zero are skipped, so a one-letter name never
            // opens a section; binding such a row finds no map entry and falls back to position 0.
            if (fruit != null && fruit.length() > 1) {
                String ch = fruit.substring(0, 1).toUpperCase();
                if (!mMapIndex.containsKey(ch)) {
                    mMapIndex.put(ch, x);

                }
            }
        }

        // Keys arrive in first-seen order and are then sorted, so mSections is alphabetical even
        // if the list is not.
        Set sectionLetters = mMapIndex.keySet();

        mSectionList = new ArrayList<String>(sectionLetters);
        Collections.sort(mSectionList);

        mSections = new String[mSectionList.size()];

        mSectionList.toArray(mSections);
    }

    /**
     * Only replaces the reference; neither the section index nor the RecyclerView is refreshed
     * here.
     */
    public void setData(ArrayList<Contact> list) {
        mContacts = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        // The view type is not consulted, and inflating with a null parent drops any layout params
        // declared on the XML root.
        View view = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
        return new ContactViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        Contact pItem = getItem(position);
        String section = getSection(pItem);

        // Defaults to 0 when the initial has no map entry: get returns null, unboxing it throws,
        // and the catch keeps 0. Row 0 then shows a header and other rows do not.
        int titlePosition = 0;
        try {
            titlePosition = mMapIndex.get(section);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ContactViewHolder) viewHolder).bind(getItem(position), section, position, titlePosition == position);


    }

    @Override
    public int getItemViewType(int position) {
        // Native-ad rows report VIEW_TYPE_AD; all other rows, including headers, are
        // VIEW_TYPE_CONTENT.
        if (mContacts.get(position).isNativeAd()) return VIEW_TYPE_AD;
        else return VIEW_TYPE_CONTENT;
    }

    private String getSection(Contact item) {
        // A null or empty display name gives an empty section.
        if (item.getDisplayName() == null || item.getDisplayName().isEmpty()) {
            return "";
        }
        // Example: "maria" gives "M", matching the upper-cased keys in mMapIndex.
        return item.getDisplayName().substring(0, 1).toUpperCase();
    }

    private Contact getItem(int pPosition) {
        return mContacts.get(pPosition);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    @Override
    public String getSectionTitle(int position) {
        // Fast-scroll bubble text; unlike getSection it is not upper-cased, so "maria" shows "m",
        // and a null or empty name shows "...".
        if (mContacts.get(position).getDisplayName() != null && !mContacts.get(position).getDisplayName().isEmpty())
            return mContacts.get(position).getDisplayName().substring(0, 1);
        else
            return "...";
    }


    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView mName, txtNumber;
        private final ImageView ivProfile;
        private final LinearLayout detailedLayout;
        private final ImageView ivFavorite;
        private final TextView mSectionName;
        private final ImageView imgDetail;
        private final ImageView imgCall;


        public ContactViewHolder(View view) {
            super(view);
            mName = view.findViewById(R.id.txtName);
            mSectionName = view.findViewById(R.id.section_title);
            txtNumber = view.findViewById(R.id.txtNumber);
            ivProfile = view.findViewById(R.id.ivProfile);
            ivFavorite = view.findViewById(R.id.icnFavorite);
            detailedLayout = view.findViewById(R.id.detailedLayout);
            imgCall = view.findViewById(R.id.imgCall);
            imgDetail = view.findViewById(R.id.imgDetail);
        }

        public void bind(final Contact pItem, String section, final int position, boolean newSection) {
            // Tags the avatar with the bound contact so the async Glide callbacks can compare by
            // reference and ignore results for a contact this holder no longer shows.
            ivProfile.setTag(R.id.ivProfile, pItem);
            mName.setText(pItem.getDisplayName());

            mSectionName.setText(section);
            mSectionName.setVisibility(newSection ? View.VISIBLE : View.GONE);
            // Stores the starred flag as the string "true" or "false" on the header view.
            mSectionName.setTag("" + pItem.isStarred());

            // The favorite icon appears only on row 0, and only when that contact is starred.
            if (position == 0 && pItem.isStarred()) ivFavorite.setVisibility(View.VISIBLE);
            else ivFavorite.setVisibility(View.GONE);

            // The formatted number is preferred; a null or empty one falls back to the raw phone
            // number.
            if (pItem.getFormattedNumber() != null && !pItem.getFormattedNumber().equalsIgnoreCase("")) {
                txtNumber.setText(pItem.getFormattedNumber());
            } else txtNumber.setText(pItem.getPhoneNumber());


            // This branch runs only for a non-null, non-empty path, so the inner check always
            // passes and strPath equals the photo path.
            if (pItem.getStrPhoto() != null && !pItem.getStrPhoto().equals("")) {
                String strPath = "";
                if (pItem.getStrPhoto() != null && pItem.getStrPhoto().length() > 0) {
                    strPath = pItem.getStrPhoto();
                }

                // submit() loads without a view target, so the image only reaches ivProfile
                // through these callbacks; a late result for an earlier contact is ignored once the
                // holder has been bound to another contact.
                Glide.with(mContext).load(strPath).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        // A reference check: if the holder was rebound, the tile is not drawn over
                        // the newer contact.
                        if (ivProfile.getTag(R.id.ivProfile) != pItem) {
                            return false;
                        }
                        try {
                            if (pItem.getDisplayName() != null) {
                                String[] nameArrays = pItem.getDisplayName().split(" ");
                                setProfileTile(nameArrays, position, ContactViewHolder.this);

                            } else {
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception ex) {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                        // Returning false leaves Glide's own failure handling in place.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        if (ivProfile.getTag(R.id.ivProfile) == pItem) {
                            ivProfile.setImageDrawable(resource);
                        }
                        return false;
                    }
                }).submit();
            } else {
                try {

                    // Reached when the photo is null or empty; a non-null value here is the empty
                    // string, which is still handed to Glide with the same callbacks.
                    if (pItem.getStrPhoto() != null) {
                        Glide.with(mContext).load(pItem.getStrPhoto()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (ivProfile.getTag(R.id.ivProfile) != pItem) {
                                    return false;
                                }
                                try {
                                    if (pItem.getDisplayName() != null) {
                                        String[] nameArrays = pItem.getDisplayName().split(" ");
                                        setProfileTile(nameArrays, position, ContactViewHolder.this);
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }

                                } catch (Exception ex) {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (ivProfile.getTag(R.id.ivProfile) == pItem) {
                                    ivProfile.setImageDrawable(resource);
                                }
                                return false;
                            }
                        }).submit();
                    } else if (pItem.getDisplayName() != null) {
                        String[] nameArrays = pItem.getDisplayName().split(" ");
                        setProfileTile(nameArrays, position, ContactViewHolder.this);
                    } else {
                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }

                } catch (Exception e) {
                    // Any exception while choosing the avatar ends in the default icon.
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }
            // The avatar and the detail icon both open the profile screen with the same extras,
            // including the position captured at bind time.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mIntent = new Intent(mContext, UserProfileActivity.class);
                    mIntent.putExtra("From", "Contact");
                    mIntent.putExtra("contactID", pItem.getContactID());
                    mIntent.putExtra("contactNumber", pItem.getPhoneNumber());
                    mIntent.putExtra("position", position);
                    mContext.startActivity(mIntent);
                }
            });

            imgDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println(">>> number is 00::::" + pItem.getPhoneNumber());
                    Intent mIntent = new Intent(mContext, UserProfileActivity.class);
                    mIntent.putExtra("From", "Contact");
                    mIntent.putExtra("contactID", pItem.getContactID());
                    mIntent.putExtra("contactNumber", pItem.getPhoneNumber());
                    mIntent.putExtra("position", position);
                    mContext.startActivity(mIntent);
                }
            });
            imgCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // A failed call attempt is only printed; the user sees nothing.
                        CommonUtils.makeCall(mContext, pItem.getPhoneNumber());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after rows are bound;
                    // if none is set, the tap does nothing.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClickListener(pItem.getStrPhoto(), pItem.getPhoneNumber(), pItem.getDisplayName(), position);
                    }
                }
            });
        }
    }

    /**
     * Picks an avatar from the first character of the first word. A digit or '+' gets an image
     * tile keyed by the row position. Otherwise a letter tile is built from the initials and
     * loaded into the view through Glide.
     */
    private void setProfileTile(String[] nameArrays, int position, ContactViewHolder contactViewHolder) {

        // split(" ") drops trailing empty strings, so a name of only spaces gives an empty array
        // and the default icon.
        if (nameArrays.length > 0) {
            try {
                if (nameArrays[0].length() > 0) {
                    char firstNumberChar = nameArrays[0].charAt(0);
                    if (('0' <= firstNumberChar && firstNumberChar <= '9') || firstNumberChar == '+') {
                        try {
                            // The tile key is the row position as a string, not the contact's id.
                            Bitmap bitmap = tileProvider.getImageTile("" + position, tileSize, tileSize);
                            contactViewHolder.ivProfile.setImageBitmap(bitmap);

                        } catch (Exception e) {
                            e.printStackTrace();
                            contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }


                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap letterTile;
                        // Two initials need two non-empty words: "John Smith" gives "JS", while
                        // "John  Smith" (double space) splits into "John", "", "Smith" and gives
                        // only "J".
                        if (nameArrays.length >= 2 && nameArrays[0].length() > 0 && nameArrays[1].length() > 0) {
                            letterTile = tileProvider.getLetterTile(String.valueOf(nameArrays[0].charAt(0)) + String.valueOf(nameArrays[1].charAt(0)),
                                    "" + position, tileSize, tileSize);
                        } else if (nameArrays[0] != null && nameArrays[0].length() > 0) {
                            letterTile = tileProvider.getLetterTile(String.valueOf(nameArrays[0].charAt(0)),
                                    "" + position, tileSize, tileSize);
                        } else if (nameArrays[1] != null && nameArrays[1].length() > 0) {
                            nameArrays[1].replaceAll(" ", "");
                            letterTile = tileProvider.getLetterTile(String.valueOf(nameArrays[1].charAt(0)),
                                    "" + position, tileSize, tileSize);
                        } else {
                            letterTile = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                        }
                        // The letter tile goes through Glide into the view, while the numeric tile
                        // is set directly as a bitmap.
                        Glide.with(mContext)
                                .load(letterTile)
                                .into(contactViewHolder.ivProfile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Replaces any previous listener; only one is held at a time.
     */
    public void setItemClickListener(ContactsAdapter.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the photo path, phone number, display name and bound position of the tapped row.
     */
    public interface ItemClickListener {
        void onItemClickListener(String profileURL, String number, String contactName, int position);
    }
}
