/*
 * Shows a list of contacts in a RecyclerView, with a letter heading above the first contact of
 * each initial, a photo or generated tile, a number, and call, profile and detail actions; it also
 * gives the fast-scroll bubble a title for each row. fillSections() scans the list once and
 * records, for each uppercase initial, the index of its first contact. onBindViewHolder looks up
 * that index to decide whether the row shows its heading. Each row's photo is requested through
 * Glide, and setProfileTile draws a number tile or a letter tile when the photo string is null or
 * loading fails. The view holder tags its image view with the bound contact, so late image results
 * for a recycled row are dropped.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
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
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.activity.UserProfileActivity;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.Contact;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionTitleProvider {

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_AD = 2;
    /**
     * Shared provider for the image tiles drawn for numbers; letter tiles use a fresh provider on
     * each call.
     */
    private final LetterTileProvider tileProvider;
    private Context mContext;
    private ArrayList<Contact> mContacts;
    /**
     * Maps an uppercase first letter to the list index of the first contact with that letter; it
     * is built by fillSections() and read in onBindViewHolder.
     */
    private LinkedHashMap<String, Integer> mMapIndex;
    private String[] mSections;
    private ArrayList<String> mSectionList;

    private ItemClickListener itemClickListener;
     /**
      * Width and height in pixels of every generated tile, read once from the letter_tile_size
      * dimension.
      */
     private final int tileSize;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        /**
         * Receives the tapped contact's photo string, number and name, and the adapter position
         * captured when the row was bound.
         */
        void onItemClickListener(String strPhoto, String phoneNumber, String displayName, int position);
    }

    public ContactsAdapter(Context context, ArrayList<Contact> mContacts) {
        this.mContacts = mContacts;
        this.mContext = context;
        tileProvider = new LetterTileProvider(this.mContext);
        tileSize = this.mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // Builds the section index from the list given here, so headings are correct on the first
        // bind.
        fillSections();
    }

    /**
     * Rebuilds mMapIndex from the current list and derives a sorted array of its letters. For
     * example, names "anna", "Alex", "Bob" give {A:0, B:2}: both A names upper-case to "A", only
     * the first index is kept, and the sorted letters are [A, B]. An empty list gives an empty map
     * and an empty array.
     */
    public void fillSections() {
        if (mMapIndex == null) {
            mMapIndex = new LinkedHashMap<>();
        } else {
            mMapIndex.clear();
        }
        for (int i = 0; i < mContacts.size(); i++) {
            String name = mContacts.get(i).getDisplayName();
            // Null names and names of a single character are skipped, so such a contact gets no
            // index entry.
            if (name != null && name.length() > 1) {
                String ch = name.substring(0, 1);
                ch = ch.toUpperCase();
                // Because the loop runs in ascending order, this check keeps the earliest index
                // for each letter.
                if (!mMapIndex.containsKey(ch))
                    mMapIndex.put(ch, i);
            }
        }
        // convert the indexMap to array---
        Set<String> sectionLetters = mMapIndex.keySet();
        // The LinkedHashMap holds letters in first-seen order, so they are sorted here; String
        // sorting is by char value, so digits and '+' come before A to Z.
        mSectionList = new ArrayList<>(sectionLetters);
        Collections.sort(mSectionList);
        mSections = new String[mSectionList.size()];
        mSectionList.toArray(mSections);
    }

    // Replaces the contacts backing this adapter.
    public void setData(ArrayList<Contact> contacts) {
        // Only the reference changes: the section index is not rebuilt and no change is notified
        // here, so headings follow the previous list until fillSections() runs.
        mContacts = contacts;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every row uses contact_item whatever the view type, and it is inflated without a parent.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
        return new ContactViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Contact item = getItem(position);
        String currentSection = getSection(item);
        int positionForSection = 0;
        // If the section is missing from the map, as for "" or a one-letter name, get() returns
        // null and unboxing throws; the catch leaves 0, so the heading then shows only on row 0.
        // Otherwise the heading shows when this row is the first of its letter: with {A:0, B:2},
        // row 1 ("Alex") hides it and row 2 shows "B".
        try {
            //Getting the position of the section
            positionForSection = mMapIndex.get(currentSection);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Show this item's name and the section title if this is first occurrence of the section, if not, leave it empty
        ((ContactViewHolder) holder).bind(item, currentSection, position, (positionForSection == position));

    }

    @Override
    public int getItemViewType(int position) {
        // Native-ad items get their own type, but onCreateViewHolder builds the same contact row
        // for either type.
        Contact item = mContacts.get(position);
        if (item.isNativeAd()){
            return VIEW_TYPE_AD;
        }else {
            return VIEW_TYPE_CONTENT;
        }

    }

    /**
     * Upper-cases only the first character, so the result matches the keys built by
     * fillSections().
     */
    private String getSection(Contact contact) {
        // An empty or null display name gives an empty section.
        if (contact.getDisplayName() == null || contact.getDisplayName().isEmpty()) {
            return "";
        }
        String name = contact.getDisplayName().substring(0, 1);
        return name.toUpperCase();
    }

    private Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    /**
     * Title for the fast-scroll bubble; unlike getSection(), it does not upper-case the letter, so
     * "alex" shows "a".
     */
    @Override
    public String getSectionTitle(int position) {
        // A null or empty name gets the "..." placeholder.
        if (mContacts.get(position).getDisplayName() != null && !mContacts.get(position).getDisplayName().isEmpty()) {
            return mContacts.get(position).getDisplayName().substring(0, 1);
        } else {
            return "...";
        }
    }

    /**
     * Holds one row's views; bind() fills them and sets every click handler for the contact at
     * that position.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName;
        private final TextView mSectionName;
        private final ImageView ivProfile, ivFavorite, imgCall, imgDetail;
        private final TextView txtNumber;
        private final LinearLayout detailedLayout;

        public ContactViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.txtName);
            mSectionName = itemView.findViewById(R.id.section_title);
            txtNumber = itemView.findViewById(R.id.txtNumber);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            ivFavorite = itemView.findViewById(R.id.icnFavorite);
            detailedLayout = itemView.findViewById(R.id.detailedLayout);
            imgCall = itemView.findViewById(R.id.imgCall);
            imgDetail = itemView.findViewById(R.id.imgDetail);
        }

        public void bind(final Contact pItem, String section, final int position, boolean showSection) {
            // Marks which contact this row now shows; the Glide listeners compare against this tag
            // before touching the image.
            ivProfile.setTag(R.id.ivProfile, pItem);
            mName.setText(pItem.getDisplayName());
            mSectionName.setText(section);

            if (showSection) {
                mSectionName.setVisibility(View.VISIBLE);
            } else {
                mSectionName.setVisibility(View.GONE);
            }

            // Stores the starred flag as the string "true" or "false" on the heading view.
            mSectionName.setTag(pItem.isStarred() + "");

            // The favourite star appears only on the first row, and only for a starred contact.
            if (position == 0 && pItem.isStarred()) {
                ivFavorite.setVisibility(View.VISIBLE);
            } else {
                ivFavorite.setVisibility(View.GONE);
            }

            String no = null;
            // Prefers the formatted number; a null or empty one falls back to the raw phone
            // number.
            if (pItem.getFormattedNumber() != null && !pItem.getFormattedNumber().equalsIgnoreCase("")) {
                no = pItem.getFormattedNumber();
            } else {
                no = pItem.getPhoneNumber();
            }
            txtNumber.setText(no);

            // With a non-empty photo string, that string is loaded; on failure the tile is built
            // from the photo string's own space-separated words, not from the name.
            if (pItem.getStrPhoto() != null && !pItem.getStrPhoto().equals("")) {
                String strPercentage = "";
                if (pItem.getStrPhoto() != null && pItem.getStrPhoto().length() > 0) {
                    strPercentage = pItem.getStrPhoto();
                }
                // submit() does not attach to the ImageView, so the result reaches it only through
                // the listener. An earlier request may finish after the view was rebound to
                // another contact; its result is then ignored.
                Glide.with(mContext)
                        .load(strPercentage)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (ivProfile.getTag(R.id.ivProfile) != pItem) {
                                    return false;
                                }
                                try {
                                    if (pItem.getStrPhoto() != null) {
                                        String strInitial = pItem.getStrPhoto();
                                        String strAFinalNumber = strInitial;
                                        String[] tokens = strAFinalNumber.split(" ");
                                        setProfileTile(tokens, position, ContactViewHolder.this);
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception ex) {
                                    // Any error while drawing the tile falls back to the default
                                    // user icon.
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
            } else {
                // Here the photo string is null or empty. An empty string is still passed to
                // Glide, and a failure draws the name tile. A null string skips loading and draws
                // the name tile at once.
                try {
                    if (pItem.getStrPhoto() != null) {
                        Glide.with(mContext)
                                .load(pItem.getStrPhoto())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        if (ivProfile.getTag(R.id.ivProfile) != pItem) {
                                            return false;
                                        }
                                        try {
                                            if (pItem.getDisplayName() != null) {
                                                String strInitial = pItem.getDisplayName();
                                                String strAFinalNumber = strInitial;
                                                String[] tokens = strAFinalNumber.split(" ");
                                                setProfileTile(tokens, position, ContactViewHolder.this);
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
                    } else {
                        if (pItem.getDisplayName() != null) {
                            String strInitial = pItem.getDisplayName();
                            String strAFinalNumber = strInitial;
                            String[] tokens = strAFinalNumber.split(" ");
                            setProfileTile(tokens, position, ContactViewHolder.this);
                        } else {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                } catch (Exception ex) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }

            // Opens the profile screen with the contact id, the raw phone number and the position
            // captured at bind time; imgDetail below starts the same screen with the same extras.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                public void onClick(View v) {
                    String strMobileNo = pItem.getPhoneNumber();
                    System.out.println(">>> number is 00::::" + strMobileNo);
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
                public void onClick(View v) {
                    try {
                        // Failures from placing the call are printed and otherwise ignored.
                        CommonUtils.makeCall(mContext, pItem.getPhoneNumber());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens when no listener has been set.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClickListener(pItem.getStrPhoto(), pItem.getPhoneNumber(), pItem.getDisplayName(), position);
                    }
                }
            });
        }


    }


    /**
     * Draws a tile from the words of a name or number. A first word starting with a digit or '+'
     * gets an image tile keyed by the row position, so "+1 555" at row 3 uses key "3". Otherwise a
     * letter tile shows the first letters of the first two words, or of the first word alone. An
     * empty array, as split gives for an all-space string, gets the default icon. An empty first
     * word, as when the text starts with a space, leaves the current image unchanged.
     */
    private void setProfileTile(String[] strFinalList, int position, ContactViewHolder holder) {
        try {
            char first = 'a';
            try {
                if (strFinalList.length > 0) {
                    if (strFinalList[0].length() > 0) {
                        first = strFinalList[0].charAt(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (strFinalList.length > 0) {
                if (strFinalList[0].length() > 0) {
                    if (('0' <= first && '9' >= first) || first == '+') {
                        try {
                            Bitmap b = tileProvider.getImageTile("" + position, tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(b);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider letterTileProvider = new LetterTileProvider(mContext);
                        Bitmap letterTile;
                        // Two non-empty words give two initials, so "John Smith" gives "JS"; a
                        // single word gives one, so "Madonna" gives "M".
                        if (strFinalList.length >= 2 && strFinalList[0].length() > 0 && strFinalList[1].length() > 0) {
                            letterTile = letterTileProvider.getLetterTile(String.valueOf(strFinalList[0].charAt(0)) + String.valueOf(strFinalList[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (strFinalList[0] != null && strFinalList[0].length() > 0) {
                            letterTile = letterTileProvider.getLetterTile(String.valueOf(strFinalList[0].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (strFinalList[1] != null && strFinalList[1].length() > 0) {
                            strFinalList[1].replaceAll(" ", "");
                            letterTile = letterTileProvider.getLetterTile(String.valueOf(strFinalList[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else {
                            letterTile = letterTileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                        }
                        Glide.with(mContext).load(letterTile).into(holder.ivProfile);
                    }
                }
            } else {
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }
}
