/*
 * Feeds a RecyclerView with one row per contact, showing the name, the number, a letter section
 * header and either a photo or a generated tile, and gives the fast scroller its bubble titles.
 * The constructor builds a map from each upper-cased first letter to the first list index that
 * starts with it. onBindViewHolder compares each row's position against that map, so the header
 * shows only on the first row of each letter. Photos load asynchronously through Glide, and every
 * callback checks a tag on the image view so that a result for a recycled row is dropped. Row taps
 * open a profile screen, place a call, or go to the listener set through setItemClickListener.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.adapters;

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
import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.Contact;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionTitleProvider {

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_AD = 2;

    private ArrayList<Contact> mContacts;
    private Context mContext;
    /**
     * Maps an upper-cased first letter to the index of the first contact whose name starts with
     * it. Keys stay in list order, not alphabetical order.
     */
    private LinkedHashMap<String, Integer> mMapIndex;
    /**
     * The letters from mMapIndex sorted alphabetically, also copied into mSections as an array.
     */
    private ArrayList<String> mSectionList;
    private String[] mSections;

    /**
     * Built once per adapter; tileSize is the pixel size of the letter_tile_size dimension and is
     * used as both the width and the height of every tile.
     */
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    /**
     * Stays null until setItemClickListener is called, and taps on detailedLayout do nothing while
     * it is null.
     */
    private ItemClickListener itemClickListener;

    public ContactsAdapter(Context pContext, ArrayList<Contact> pContacts) {
        this.mContacts = pContacts;
        this.mContext = pContext;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // The index must exist before the first bind, because onBindViewHolder reads mMapIndex
        // with no null check.
        fillSections();
    }

    /**
     * Rebuilds the letter index from the current list, reusing the same map. Example: Amy, Alan,
     * Bob give A→0 and B→2, so only rows 0 and 2 show a header. Only the first index for each
     * letter is kept, so in Amy, Bob, Alan the row for Alan gets no second A header.
     */
    public void fillSections() {
        if (null == mMapIndex) {
            mMapIndex = new LinkedHashMap<>();
        } else {
            mMapIndex.clear();
        }


        // Null names and names of one character or fewer add no entry, so their rows later find
        // no index for their letter.
        for (int i = 0; i < mContacts.size(); i++) {
            String name = mContacts.get(i).getDisplayName();
            if (name != null && name.length() > 1) {
                String ch = name.substring(0, 1);
                ch = ch.toUpperCase();
                if (!mMapIndex.containsKey(ch)) {
                    mMapIndex.put(ch, i);
                }
            }
        }

        Set<String> sectionList = mMapIndex.keySet();
        mSectionList = new ArrayList<String>(sectionList);
        // Sorting affects only the list and array copies; the map keeps its list-order indexes.
        Collections.sort(mSectionList);
        mSections = new String[mSectionList.size()];
        mSectionList.toArray(mSections);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup pParent, int pViewType) {
        // Inflated without a parent, and the same contact_item layout is used whatever view type
        // getItemViewType reports.
        View newView = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
        return new ContactViewHolder(newView);
    }


    /**
     * Replaces the list only. mMapIndex keeps the old letter indexes until fillSections runs
     * again.
     */
    public void setData(ArrayList<Contact> pContacts) {
        this.mContacts = pContacts;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder pHolder, final int pPosition) {
        Contact pItem = getItem(pPosition);
        // getSection upper-cases the letter the same way fillSections does, so its result can be
        // looked up as a key in mMapIndex.
        String section = getSection(pItem);
        int index = 0;
        try {
            // When the letter has no entry, for example for a one-character or empty name, get
            // returns null and unboxing it throws. The catch then leaves index at 0, so such a row
            // shows its header only when it sits at position 0.
            index = mMapIndex.get(section);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ContactViewHolder) pHolder).bind(pItem, section, pPosition, index == pPosition);
    }

    @Override
    public int getItemViewType(int position) {
        // Ad rows are marked by a flag on the Contact itself rather than stored in a separate
        // list.
        if (mContacts.get(position).isNativeAd()) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_CONTENT;
        }
    }

    /**
     * Gives an empty section for a null or empty display name.
     */
    private String getSection(Contact pItem) {
        if (pItem.getDisplayName() == null || pItem.getDisplayName().isEmpty()) {
            return "";
        }
        // Upper-cased so that "amy" and "Alan" both map to section A, matching the keys that
        // fillSections builds.
        return pItem.getDisplayName().substring(0, 1).toUpperCase();
    }


    private Contact getItem(int pPosition) {
        return mContacts.get(pPosition);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    /**
     * Uses the raw first character without upper-casing, and falls back to "..." when the
     * name is null or empty.
     */
    @Override
    public String getSectionTitle(int position) {
        String section_title = "...";
        if (mContacts.get(position).getDisplayName() != null && !mContacts.get(position).getDisplayName().isEmpty()) {
            section_title = mContacts.get(position).getDisplayName().substring(0, 1);
        }
        return section_title;
    }

    /**
     * Show photo tile for contact.
     */
    private void setProfileTile(String[] nameList, int position, ContactViewHolder holder) {
        // Splitting a name made only of spaces gives an empty array, which leads to the default
        // icon.
        if (nameList.length > 0) {
            try {
                if (nameList[0].length() > 0) {
                    char tileIcon = nameList[0].charAt(0);
                    // When the first word starts with a digit or '+', the row gets an image tile
                    // keyed by its position instead of initials.
                    if (('0' <= tileIcon && tileIcon <= '9') || (tileIcon == '+')) {
                        Bitmap bitmap;
                        try {
                            // The position string is the key passed to the tile provider; if
                            // building the tile throws, the default icon is shown instead.
                            bitmap = this.tileProvider.getImageTile("" + position, tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(bitmap);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap bitmap;
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        // Builds initials from the first two words. "John Smith" gives "JS" and
                        // "Cher" gives "C". "Mary  Ann", with a double space, splits into Mary, an
                        // empty word and Ann, so the second word is empty and the initials are
                        // just "M".
                        if (nameList.length >= 2 && nameList[0].length() > 0 && nameList[1].length() > 0) {
                            bitmap = tileProvider.getLetterTile(String.valueOf(nameList[0].charAt(0)) + String.valueOf(nameList[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (nameList[0] != null && nameList[0].length() > 0) {
                            bitmap = tileProvider.getLetterTile(String.valueOf(nameList[0].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (nameList[1] != null && nameList[1].length() > 0) {
                            String secondItem = nameList[1].replaceAll(" ", "");
                            bitmap = tileProvider.getLetterTile(String.valueOf(nameList[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else {
                            bitmap = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                        }
                        // The generated bitmap is set through Glide, the same loader that handles
                        // the photo path.
                        Glide.with(mContext)
                                .load(bitmap)
                                .into(holder.ivProfile);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Holds one row's views. bind refills them and replaces every click listener each time the
     * holder is reused for another contact.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView mName, mSectionName, txtNumber;
        private final ImageView ivProfile, ivFavorite, imgDetail, imgCall;
        private final LinearLayout detailedLayout;

        /**
         * View container for contact row.
         */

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

        public void bind(final Contact pItem, String section, final int position, boolean status) {
            // Tags the image view with this contact, compared by reference, so the asynchronous
            // Glide callbacks below can tell whether the holder has since been rebound to another
            // contact.
            ivProfile.setTag(R.id.ivProfile, pItem);
            mName.setText(pItem.getDisplayName());
            mSectionName.setText(section);
            // status is true only when this row is the first index recorded for its letter.
            mSectionName.setVisibility(status ? View.VISIBLE : View.GONE);
            // Stores the starred flag as the text "true" or "false".
            mSectionName.setTag("" + pItem.isStarred());
            // The star icon appears only on the very first row, and only when that contact is
            // starred.
            if (position == 0 && pItem.isStarred()) {
                ivFavorite.setVisibility(View.VISIBLE);
            } else {
                ivFavorite.setVisibility(View.GONE);
            }

            String contactNumber = pItem.getFormattedNumber();

            // Uses the raw phone number when there is no formatted number or it is empty.
            if (contactNumber == null || contactNumber.equalsIgnoreCase("")) {
                contactNumber = pItem.getPhoneNumber();
            }

            txtNumber.setText(contactNumber);

            // show profile
            if (pItem.getStrPhoto() != null && !pItem.getStrPhoto().equals("")) {
                String imageUrl = "";
                if (pItem.getStrPhoto() != null && pItem.getStrPhoto().length() > 0) {
                    imageUrl = pItem.getStrPhoto();
                }
                Glide.with(mContext).load(imageUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Skips the fallback if the holder now shows another contact, so a late
                        // failure cannot overwrite the new row's image.
                        if (ivProfile.getTag(R.id.ivProfile) != pItem) {
                            return false;
                        }
                        try {
                            if (pItem.getDisplayName() != null) {
                                final String[] nameList = pItem.getDisplayName().split(" ");
                                setProfileTile(nameList, position, ContactViewHolder.this);
                            } else {
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception ex) {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                        // Returning false leaves the failure to Glide's normal handling; the
                        // fallback image has already been set above.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Sets the drawable only while the holder still belongs to this contact.
                        if (ivProfile.getTag(R.id.ivProfile) == pItem) {
                            ivProfile.setImageDrawable(resource);
                        }
                        return false;
                    }
                }).submit();
            } else {

                try {
                    // Here the photo string is either empty or null. An empty string is still
                    // handed to Glide, with the same listener pair as above.
                    if (pItem.getStrPhoto() != null) {
                        Glide.with(mContext).load(pItem.getStrPhoto()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (ivProfile.getTag(R.id.ivProfile) != pItem) {
                                    return false;
                                }
                                try {
                                    if (pItem.getDisplayName() != null) {
                                        final String[] nameList = pItem.getDisplayName().split(" ");
                                        setProfileTile(nameList, position, ContactViewHolder.this);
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
                        // With no photo string at all, the initials tile is drawn right away,
                        // without Glide.
                        if (pItem.getDisplayName() != null) {
                            final String[] nameList = pItem.getDisplayName().split(" ");
                            setProfileTile(nameList, position, ContactViewHolder.this);
                        } else {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                } catch (Exception ex) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }

            // The photo and the detail icon both open the same profile screen with the same
            // extras. The position sent is the one captured at this bind.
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

            // A failed call attempt is only logged, and the row stays as it is.
            imgCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        CommonUtils.makeCall(mContext, pItem.getPhoneNumber());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Passes the photo string, the raw phone number, the name and the position
                        // captured at bind time.
                        itemClickListener.onItemClickListener(pItem.getStrPhoto(), pItem.getPhoneNumber(), pItem.getDisplayName(), position);
                    }
                }
            });

        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {

        void onItemClickListener(String imgUrl, String contactNumber, String contactName, int position);

    }
}
