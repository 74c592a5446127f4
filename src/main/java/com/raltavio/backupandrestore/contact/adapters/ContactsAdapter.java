/*
 * Shows a list of Contact objects in a RecyclerView, one contact_item row each, with a letter
 * header on the first row of each run of names that share an uppercase first letter, plus a letter
 * for the fast-scroll bubble. fillSections builds mMapIndex from the current list, mapping each
 * letter to the first position where it appears. onBindViewHolder compares that position with the
 * row being bound to decide whether the header shows. Each ContactViewHolder loads the photo
 * through Glide and falls back to a tile drawn by setProfileTile from the name's initials, or to
 * an image tile for names starting with a digit or '+'. Row taps open UserProfileActivity, place a
 * call, or go to the registered ItemClickListener.
 */
package com.raltavio.backupandrestore.contact.adapters;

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
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contact.models.Contact;
import com.raltavio.backupandrestore.contact.utils.CommonUtils;
import com.raltavio.backupandrestore.contact.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionTitleProvider {

    /**
     * Backing list, read by position in every bind; replaced only through the constructor and
     * setData.
     */
    private ArrayList<Contact> mContacts;
    private Context mContext;
    /**
     * Row type codes for getItemViewType, which returns only CONTENT or AD; every type still gets
     * the same layout in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_AD = 2;

    /**
     * Shared generator for digit-led tiles; tileSize is the letter_tile_size dimension in pixels
     * and sets both the width and height of every tile.
     */
    private final LetterTileProvider tileProvider;
    private final int tileSize;

    /**
     * Maps each uppercase first letter to the first list position whose name starts with it, kept
     * in the order the letters first appear; rebuilt by fillSections.
     */
    private LinkedHashMap<String, Integer> mMapIndex;
    private ArrayList<String> mSectionList;
    private String[] mSections;
    /**
     * Optional receiver for taps on a row's detail area; while null, such taps do nothing.
     */
    private ItemClickListener itemClickListener;

    public ContactsAdapter(Context context, ArrayList<Contact> contacts) {
        this.mContacts = contacts;
        this.mContext = context;
        tileProvider = new LetterTileProvider(this.mContext);
        this.tileSize = this.mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

        // Built here from the initial list, so headers are correct before the first bind.
        fillSections();
    }

    /**
     * Must run again after the list changes, since onBindViewHolder reads mMapIndex by position.
     * Example: Anna, alex, Bob give A→0 and B→2; the lowercase "alex" is uppercased to A, so only
     * position 0 heads that group. A null display name throws here; an empty one is skipped.
     */
    public void fillSections() {
        if (mMapIndex == null) {
            mMapIndex = new LinkedHashMap<>();
        } else {
            mMapIndex.clear();
        }

        for (int i = 0; i < mContacts.size(); i++) {
            String name = mContacts.get(i).getDisplayName();
            if (name.length() > 0) {
                String index = name.substring(0, 1);
                index = index.toUpperCase();

                // Keeping only the first occurrence gives one header per letter; if names with the
                // same letter are not next to each other, a later run gets no header.
                if (!mMapIndex.containsKey(index)) {
                    mMapIndex.put(index, i);
                }
            }
        }

        Set<String> sectionLetters = mMapIndex.keySet();

        // create a list from the set to sort
        mSectionList = new ArrayList<>(sectionLetters);
        // Sorted by String natural order, so letters, digits and symbols are ordered by character
        // code; mSections holds the same letters as an array.
        Collections.sort(mSectionList);
        mSections = new String[mSectionList.size()];
        mSectionList.toArray(mSections);
    }


    /**
     * Only swaps the list reference and sends no notify call; mMapIndex keeps the old list's
     * positions until fillSections runs.
     */
    public void setData(ArrayList<Contact> contacts) {
        this.mContacts = contacts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is not read, so every row, including rows flagged as ads, gets the contact_item
        // layout and a ContactViewHolder.
        View view = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example with Anna, Alex, Bob: binding position 1 finds A→0, so isFirst is false; binding
        // position 2 finds B→2 and shows the B header.
        Contact item = getItem(position);
        String letter = getSection(item);
        // Stays 0 when the letter has no entry. An empty name gives the section "", which is never
        // a key, so unboxing the null lookup throws and is caught. Such rows show a header only at
        // position 0.
        int pos = 0;
        try {
            pos = mMapIndex.get(letter).intValue();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        ((ContactViewHolder) holder).bind(item, letter, position, pos == position);
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item's own isNativeAd flag.
        if (mContacts.get(position).isNativeAd() == true) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_CONTENT;
        }
    }

    /**
     * Holds one row's views. mBoundItem records which Contact the row shows now, so late Glide
     * callbacks from an earlier bind can be ignored after the holder is recycled.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName;
        private final TextView mSectionName;
        private final TextView txtNumber;
        private final ImageView ivProfile;
        private final ImageView ivFavorite;
        private final LinearLayout detailedLayout;
        private final ImageView imgCall;
        private final ImageView imgDetail;
        private Contact mBoundItem;

        public ContactViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.txtName);
            mSectionName = (TextView) itemView.findViewById(R.id.section_title);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            ivProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            ivFavorite = (ImageView) itemView.findViewById(R.id.icnFavorite);
            detailedLayout = (LinearLayout) itemView.findViewById(R.id.detailedLayout);
            imgCall = (ImageView) itemView.findViewById(R.id.imgCall);
            imgDetail = (ImageView) itemView.findViewById(R.id.imgDetail);

        }



        /**
         * The listeners below capture position as it was at bind time, so it goes stale if rows
         * move without a rebind. isFirst comes from the section check in onBindViewHolder.
         */
        public void bind(final Contact pItem, String letter, final int position, boolean isFirst) {
            mBoundItem = pItem;
            mName.setText(pItem.getDisplayName());
            mSectionName.setText(letter);
            mSectionName.setVisibility(isFirst ? View.VISIBLE : View.GONE);
            // The tag holds the starred flag as the string "true" or "false".
            mSectionName.setTag("" + pItem.isStarred());

            // The star icon appears only on the very first row, and only if that contact is
            // starred.
            if ((position == 0) && pItem.isStarred()) {
                ivFavorite.setVisibility(View.VISIBLE);
            } else {
                ivFavorite.setVisibility(View.GONE);
            }

            String phoneNumber;
            // Prefers the formatted number; a null or empty one falls back to the raw phone
            // number.
            if (pItem.getFormattedNumber() != null && !pItem.getFormattedNumber().equalsIgnoreCase("")) {
                phoneNumber = pItem.getFormattedNumber();
            } else {
                phoneNumber = pItem.getPhoneNumber();
            }
            txtNumber.setText(phoneNumber);

            // This branch runs for a non-empty photo string. If loading fails, the display name
            // is split on spaces to build the tile.
            if (pItem.getStrPhoto() != null && !pItem.getStrPhoto().equals("")) {
                String strPhoto = "";
                if (pItem.getStrPhoto() != null && pItem.getStrPhoto().length() > 0) {
                    strPhoto = pItem.getStrPhoto();
                } else {
                    strPhoto = "";
                }
                // submit() gives Glide no target view, so the listener writes the drawable itself;
                // returning false does not mark either event as handled.
                Glide.with(mContext).load(strPhoto).listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        // The recycled holder may now show another contact, and drawing here would
                        // put this contact's tile on it.
                        if (mBoundItem != pItem) {
                            return false;
                        }
                        try {

                            if (pItem.getDisplayName() != null) {

                                // Splitting on single spaces gives setProfileTile the words whose
                                // first letters make up the tile.
                                String[] arr = pItem.getDisplayName().split(" ");
                                setProfileTile(arr, position, ContactViewHolder.this);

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

                        // Same recycling guard as in onLoadFailed.
                        if (mBoundItem == pItem) {
                            ivProfile.setImageDrawable(resource);
                        }
                        return false;
                    }
                }).submit();
            } else {
                // Reached when the photo string is null or empty. An empty, non-null string still
                // goes through Glide with an identical listener. A null one goes straight to the
                // name tile, or to the default icon when there is no name.
                try {
                    if (pItem.getStrPhoto() != null) {

                        Glide.with(mContext).load(pItem.getStrPhoto()).listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                if (mBoundItem != pItem) {
                                    return false;
                                }
                                try {

                                    if (pItem.getDisplayName() != null) {

                                        String[] arr = pItem.getDisplayName().split(" ");
                                        setProfileTile(arr, position, ContactViewHolder.this);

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

                                if (mBoundItem == pItem) {
                                    ivProfile.setImageDrawable(resource);
                                }
                                return false;
                            }
                        }).submit();

                    } else if (pItem.getDisplayName() != null) {

                        String[] arr = pItem.getDisplayName().split(" ");
                        setProfileTile(arr, position, this);

                    } else {
                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }

                } catch (Exception ex) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }

            // Opens the profile screen with the contact ID, the raw phone number and the bind-time
            // position as extras; imgDetail below sends the same extras.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", pItem.getContactID());
                    intent.putExtra("contactNumber", pItem.getPhoneNumber());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);

                }
            });

            imgDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println(">>> number is 00::::" + pItem.getPhoneNumber());
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", pItem.getContactID());
                    intent.putExtra("contactNumber", pItem.getPhoneNumber());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);

                }
            });

            imgCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // Dials the raw phone number, not the formatted one shown in the row; any
                        // exception from the call attempt is only printed.
                        CommonUtils.makeCall(mContext, pItem.getPhoneNumber());

                    } catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                }
            });

            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the raw photo string, the raw number, the name and the bind-time
                    // position.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClickListener(pItem.getStrPhoto(),pItem.getPhoneNumber(),pItem.getDisplayName(),position);
                    }
                }
            });
        }
    }

    private String getSection(Contact item) {
        // Throws on a null display name. An empty name gives an empty section.
        if (item.getDisplayName().length() == 0) {
            return "";
        }
        return item.getDisplayName().substring(0, 1).toUpperCase();
    }

    private Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }


    /**
     * The returned letter keeps its original case, unlike getSection, which uppercases it.
     */
    @Override
    public String getSectionTitle(int sectionIndex) {

        // Treats the argument as an adapter position, not an index into mSections. A null or
        // empty name shows "...".
        if (mContacts.get(sectionIndex).getDisplayName() != null && !mContacts.get(sectionIndex).getDisplayName().isEmpty()) {
            return mContacts.get(sectionIndex).getDisplayName().substring(0, 1);
        } else {
            return "...";
        }

    }


    /**
     * Chooses the avatar from the split name. A first word starting with a digit or '+' gets an
     * image tile keyed by position; otherwise a letter tile of up to two initials is loaded into
     * ivProfile through Glide. An empty array, an empty first word or any exception falls back to
     * the default icon. It draws on the holder it is given without checking mBoundItem, so callers
     * make that check first.
     */
    private void setProfileTile(String[] arr, int position, ContactViewHolder holder) {

        if (arr.length > 0) {

            try {
                // An empty first word, as from a leading space, shows the default icon.
                if (arr[0].length() > 0) {
                    char firstCharNumber = arr[0].charAt(0);

                    // Example: "+1 555" or "0800" starts with '+' or a digit, so no initials are
                    // drawn.
                    if (('0' <= firstCharNumber && firstCharNumber <= '9') || firstCharNumber == '+') {

                        try {
                            // The tile key is the row position written as a string.
                            Bitmap tile = tileProvider.getImageTile("" + position, tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(tile);

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap letterTile;
                        // Example: "Jane Doe" gives "JD". "Jane  Doe" with two spaces splits into
                        // Jane, "", Doe, and the empty second word drops it to the single letter
                        // "J"; "Cher" also gives one letter.
                        if (arr.length >= 2 && arr[0].length() > 0 && arr[1].length() > 0) {
                            letterTile = tileProvider.getLetterTile(String.valueOf(arr[0].charAt(0)) + String.valueOf(arr[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else {
                            if (arr[0] != null && arr[0].length() > 0) {
                                letterTile = tileProvider.getLetterTile(String.valueOf(arr[0].charAt(0)), "" + position, tileSize, tileSize);
                            } else {

                                if (arr[1] != null && arr[1].length() > 0) {
                                    arr[1].replaceAll(" ", "");
                                    letterTile = tileProvider.getLetterTile(String.valueOf(arr[1].charAt(0)), "" + position, tileSize, tileSize);
                                } else {
                                    letterTile = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);

                                }
                            }
                        }
                        // The letter bitmap goes through Glide into the view, while the digit case
                        // above sets its bitmap directly.
                        Glide.with(mContext).load(letterTile).into(holder.ivProfile);
                    }
                } else {
                    holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }

            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }


        } else {
            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops taps from being forwarded.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives detail-area taps with the contact's photo string, raw number, display name and
     * bind-time position.
     */
    public interface ItemClickListener {

        void onItemClickListener(String imgProfile,String contactNumber,String name, int position);
    }
}
