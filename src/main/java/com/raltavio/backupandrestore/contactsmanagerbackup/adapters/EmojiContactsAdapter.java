/*
 * Binds a list of Contact objects into RecyclerView rows that are grouped by the upper-cased first
 * letter of each display name, and shows the letter header only on the first row of each group.
 * fillSections maps each first letter to the index of the first contact that has it.
 * onBindViewHolder compares that index with the row position, so the map must be rebuilt whenever
 * the list changes, which setData does before it notifies. Each row loads its photo through Glide
 * and, when the load fails or there is no photo, falls back to an avatar drawn by setProfileTile.
 * Taps on the avatar open UserProfileActivity, and taps on the details area go to an optional
 * ItemClickListener.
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
import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.Contact;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class EmojiContactsAdapter extends RecyclerView.Adapter<EmojiContactsAdapter.ContactViewHolder> {

    private Context mContext;

    private ArrayList<Contact> mContacts;

    /**
     * Maps an upper-cased first letter to the list index of the first contact whose name starts
     * with it. LinkedHashMap keeps the letters in first-seen order, so the names Bob, Ann, Ben
     * give B→0, A→1.
     */
    private LinkedHashMap<String, Integer> mMapIndex;
    /**
     * Holds the section letters in sorted order as an array; it is filled at the end of
     * fillSections.
     */
    private String[] mSections;

    private ArrayList<String> mSectionList;

    /**
     * Created once per adapter and reused by the digit branch of setProfileTile.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Pixel size read from a dimension resource and used as both the width and the height of every
     * generated tile.
     */
    private final int tileSize;
    private ItemClickListener itemClickListener;

    public EmojiContactsAdapter(Context context, ArrayList<Contact> contacts) {
        this.mContacts = contacts;
        mContext = context;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources()
                .getDimensionPixelSize(R.dimen.letter_tile_size);
        // The section map must exist before the first bind, because onBindViewHolder looks
        // positions up in mMapIndex.
        fillSections();
    }

    /**
     * Walks the contacts in list order and records only the first index for each letter. The
     * header rule in onBindViewHolder therefore expects contacts with the same initial to sit next
     * to each other; a later run of that letter gets no header. Names of length zero add no key.
     */
    private void fillSections() {
        mMapIndex = new LinkedHashMap<>();
        for (int i = 0; i < mContacts.size(); i++) {
            String name = mContacts.get(i).getDisplayName();
            if (name.length() > 0) {
                String key = name.substring(0, 1).toUpperCase();
                if (!mMapIndex.containsKey(key)) {
                    // The containsKey check keeps the earliest index, so Amy at 0 and Al at 1
                    // leave A→0.
                    mMapIndex.put(key, i);
                }
            }
        }

        // Sections title
        Set<String> sectionListKeys = mMapIndex.keySet();
        mSectionList = new ArrayList<>(sectionListKeys);
        // Sorting the key
        Collections.sort(mSectionList);
        // Creating sections from title names
        mSections = new String[mSectionList.size()];
        mSectionList.toArray(mSections);
    }

    /**
     * Swaps in the new list reference, rebuilds the section indexes so header positions match it,
     * and then redraws every row.
     */
    public void setData(ArrayList<Contact> contacts) {
        this.mContacts = contacts;
        fillSections();
        notifyDataSetChanged();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params declared on the item's root are not
        // applied against the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.emoji_contact_item, null);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        final Contact item = getItem(position);
        final String sectionName = getSection(item);
        // the section title is shown only on the first contact of its section
        holder.bind(item, sectionName, position, Integer.valueOf(position).equals(mMapIndex.get(sectionName)));
    }

    /**
     * Uses the same substring and upper-casing as fillSections, so the lookup in mMapIndex hits
     * the same key. An empty display name, which fillSections skips, gives "".
     */
    private String getSection(Contact contact) {
        String name = contact.getDisplayName();
        return name.length() > 0 ? name.substring(0, 1).toUpperCase() : "";
    }

    private Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    /**
     * Declared as an inner class so that bind can reach mContext, itemClickListener and
     * setProfileTile on the adapter.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView mName;
        private final TextView mSectionName;
        private final TextView txtNumber;
        private final ImageView ivProfile;
        private final ImageView ivFavorite;
        private final LinearLayout detailedLayout;

        public ContactViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.txtName);
            mSectionName = itemView.findViewById(R.id.section_title);
            txtNumber = itemView.findViewById(R.id.txtNumber);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            ivFavorite = itemView.findViewById(R.id.icnFavorite);
            detailedLayout = itemView.findViewById(R.id.detailedLayout);
        }

        /**
         * Sets every view, visibility and listener on each call, because a holder is reused across
         * positions. position also serves as the tile key and is passed to both click handlers.
         */
        public void bind(final Contact item, String sectionName, final int position, boolean showSectionTitle) {
            ivProfile.setTag(R.id.ivProfile, item);
            mName.setText(item.getDisplayName());
            mSectionName.setText(sectionName);
            mSectionName.setVisibility(showSectionTitle ? View.VISIBLE : View.GONE);
            // The tag stores the starred flag as the string "true" or "false".
            mSectionName.setTag(item.isStarred() + "");
            // The star icon appears only when the contact at row 0 is starred. Every other row
            // hides it, because the recycled holder may still be showing it.
            if (position == 0 && item.isStarred()) {
                ivFavorite.setVisibility(View.VISIBLE);
            } else {
                ivFavorite.setVisibility(View.GONE);
            }

            String number = "";
            // A non-empty formatted number is preferred. A null or empty one falls back to the raw
            // phone number.
            if (item.getFormattedNumber() != null && !item.getFormattedNumber().equalsIgnoreCase("")) {
                number = item.getFormattedNumber();
            } else {
                number = item.getPhoneNumber();
            }
            txtNumber.setText(number);

            if (item.getStrPhoto() != null && !item.getStrPhoto().equals("")) {
                String photoPath = "";
                if (item.getStrPhoto() != null && item.getStrPhoto().length() > 0) {
                    photoPath = item.getStrPhoto();
                }
                // submit() runs the load without a view target, so the listener itself puts the
                // drawable into ivProfile. Returning false leaves Glide's normal result handling
                // in place.
                Glide.with(mContext).load(photoPath).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (ivProfile.getTag(R.id.ivProfile) != item) {
                            return false;
                        }
                        // fall back to a tile
                        try {
                            if (item.getStrPhoto() != null) {
                                String[] str = item.getStrPhoto().split(" ");
                                setProfileTile(str, position, ContactViewHolder.this);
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
                        if (ivProfile.getTag(R.id.ivProfile) == item) {
                            ivProfile.setImageDrawable(resource);
                        }
                        return false;
                    }
                }).submit();
            } else {
                // Reached when the photo string is null or empty. An empty string is still passed
                // to Glide, and on failure the display name is turned into a tile.
                try {
                    if (item.getStrPhoto() != null) {
                        Glide.with(mContext).load(item.getStrPhoto()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (ivProfile.getTag(R.id.ivProfile) != item) {
                                    return false;
                                }
                                try {
                                    if (item.getDisplayName() != null) {
                                        String[] str = item.getDisplayName().split(" ");
                                        setProfileTile(str, position, ContactViewHolder.this);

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
                                if (ivProfile.getTag(R.id.ivProfile) == item) {
                                    ivProfile.setImageDrawable(resource);
                                }
                                return false;
                            }
                        }).submit();
                    } else {
                        // With no photo at all, the tile comes straight from the words of the
                        // display name, so "Jane Doe" becomes ["Jane", "Doe"].
                        if (item.getDisplayName() != null) {
                            String[] str = item.getDisplayName().split(" ");
                            setProfileTile(str, position, this);

                        } else {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                } catch (Exception ex) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }

            // Both listeners are replaced on each bind so that the captured item and position
            // always match the current row.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(mContext, UserProfileActivity.class);
                    in.putExtra("From", "Contact");
                    in.putExtra("contactID", item.getContactID());
                    in.putExtra("contactNumber", item.getPhoneNumber());
                    in.putExtra("position", position);
                    mContext.startActivity(in);
                }
            });
            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; while it is null, taps on the details area do
                    // nothing.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClickListener(item.getStrPhoto(), item.getPhoneNumber(), item.getDisplayName(), position);
                    }
                }
            });
        }
    }


    /**
     * Picks an avatar from the words of a split string. A leading digit or plus sign gives an
     * image tile keyed by position; otherwise the initials of the first one or two words become a
     * letter tile. An empty array or any exception shows the default white user icon instead.
     */
    private void setProfileTile(String[] str, int position, ContactViewHolder contactViewHolder) {


        if (str.length > 0) {
            try {
                if (str[0].length() > 0) {
                    char ch = str[0].charAt(0);
                    // For example, "+1 555" starts with '+', so it gets an image tile rather than
                    // letters.
                    if (('0' <= ch && ch <= '9') || ch == '+') {
                        try {
                            Bitmap bitmap = tileProvider.getImageTile("" + position,
                                    tileSize,
                                    tileSize);
                            contactViewHolder.ivProfile.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        // A new provider is built here; it shadows the tileProvider field within
                        // this branch.
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap bitmap;

                        // Two non-empty words give two initials, so "Jane Doe" becomes "JD". The
                        // row position, as a string, is passed as the second argument.
                        if (str.length >= 2 && str[0].length() > 0 && str[1].length() > 0) {
                            bitmap = tileProvider.getLetterTile(String.valueOf(str[0].charAt(0)) + String.valueOf(str[1].charAt(0)),
                                    "" + position,
                                    tileSize,
                                    tileSize);
                        } else if (str[0] != null && str[0].length() > 0) {
                            // A single word gives one initial, so "Jane" becomes "J".
                            bitmap = tileProvider.getLetterTile(String.valueOf(str[0].charAt(0)),
                                    "" + position,
                                    tileSize,
                                    tileSize);
                        } else if (str[1] != null && str[1].length() > 0) {
                            str[1].replaceAll(" ", "");

                            bitmap = tileProvider.getLetterTile(String.valueOf(str[1].charAt(0)),
                                    "" + position,
                                    tileSize,
                                    tileSize);
                        } else {
                            bitmap = tileProvider.getLetterTile("##",
                                    "" + position,
                                    tileSize,
                                    tileSize);
                        }
                        // Letter tiles are loaded into the view through Glide, whereas the digit
                        // branch sets its bitmap directly.
                        Glide.with(mContext).load(bitmap).into(contactViewHolder.ivProfile);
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
     * Replaces any earlier listener. Passing null turns off detail-area callbacks.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the photo path, phone number, display name and position of the row that was tapped.
     */
    public interface ItemClickListener {
        void onItemClickListener(String strImage, String contactNumber, String name, int position);
    }

}
