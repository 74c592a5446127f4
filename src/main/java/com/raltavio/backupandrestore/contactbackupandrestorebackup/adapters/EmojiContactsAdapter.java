/*
 * Shows a list of Contact objects in a RecyclerView, with a letter header above the first contact
 * of each initial, a phone number and a profile image. The constructor and setData both run
 * fillSections, which records the index of the first contact for each uppercase first letter.
 * onBindViewHolder compares each row's position with that index to decide whether the header
 * shows. ContactViewHolder.bind fills a row and loads the photo with Glide, falling back to
 * setProfileTile, which draws a generated tile from the name when there is no photo or the load
 * fails. Tapping the image opens UserProfileActivity, and tapping the details calls the
 * ItemClickListener given to setItemClickListener.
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
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class EmojiContactsAdapter extends RecyclerView.Adapter<EmojiContactsAdapter.ContactViewHolder> {

    private Context mContext;

    /**
     * Held by reference, not copied; the constructor and setData replace it with the caller's
     * list.
     */
    private ArrayList<Contact> mContacts = new ArrayList<>();

    /**
     * Maps each uppercase first letter to the index of the first contact starting with it, kept in
     * list order and rebuilt whenever the list is replaced.
     */
    private LinkedHashMap<String, Integer> mMapIndex;
    /**
     * The section letters from mMapIndex sorted in natural String order; mSections holds the same
     * letters as an array, and both are rebuilt together with the map.
     */
    private ArrayList<String> mSectionList;
    private final int tileSize;
    /**
     * Used for the image tiles of names starting with a digit or '+'; letter tiles build their own
     * provider inside setProfileTile.
     */
    private final LetterTileProvider tileProvider;
    private String[] mSections;
    /**
     * Null until setItemClickListener is called; taps on a row's details are ignored while it is
     * null.
     */
    private ItemClickListener itemClickListener;


    public EmojiContactsAdapter(Context mContext, ArrayList<Contact> contacts) {
        this.mContacts = contacts;
        this.mContext = mContext;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources()
                .getDimensionPixelSize(R.dimen.letter_tile_size);
        // Must run after mContacts is assigned, since it reads the list to build the section
        // index.
        fillSections();

    }

    /**
     * Walks the list once and keeps only the first index seen per letter, so a header lands on the
     * first contact of each letter only if the list is already grouped by initial. Example: alice,
     * Bob, bella, Carl give A→0, B→1, C→3; bella at index 2 looks up B→1 and shows no header.
     * Empty names get no entry.
     */
    private void fillSections() {
        mMapIndex = new LinkedHashMap<>();
        for (int x = 0; x < mContacts.size(); x++) {
            String fruit = mContacts.get(x).getDisplayName();
            if (fruit.length() > 0) {
                String ch = fruit.substring(0, 1).toUpperCase();

                if (!mMapIndex.containsKey(ch)) {
                    mMapIndex.put(ch, x);
                }
            }
        }

        Set<String> sectionLetters = mMapIndex.keySet();
        mSectionList = new ArrayList<>(sectionLetters);

        // Sorting affects only mSectionList and mSections; the map itself stays in list order.
        Collections.sort(mSectionList);

        mSections = new String[mSectionList.size()];
        mSectionList.toArray(mSections);
    }

    /**
     * Rebuilds the section index before redrawing, because the header decision in onBindViewHolder
     * compares positions against mMapIndex; without fillSections, headers would follow the old
     * list's indexes.
     */
    public void setData(ArrayList<Contact> data) {
        mContacts = data;
        fillSections();
        notifyDataSetChanged();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.emoji_contact_item, parent, false);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        Contact mCurrentItem = getItem(position);

        String section = getSection(mCurrentItem);

        // The section header is shown only on the first contact of each letter
        holder.bind(mCurrentItem, section, position, Integer.valueOf(position).equals(mMapIndex.get(section)));

    }

    /**
     * Uses the same uppercase first-letter rule as fillSections, so the result matches a key in
     * mMapIndex; an empty display name gives an empty section.
     */
    private String getSection(Contact mCurrentItem) {
        String name = mCurrentItem.getDisplayName();
        return name.length() > 0 ? name.substring(0, 1).toUpperCase() : "";
    }

    private Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }


    public interface ItemClickListener {
        void onItemClickListener(String photoUrl, String phoneNumber, String displayName, int position);
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName;
        private final TextView mSectionName;
        private final ImageView ivProfile;
        private final LinearLayout detailedLayout;
        private final TextView txtNumber;
        private final ImageView ivFavorite;
        private Contact mBoundItem;

        public ContactViewHolder(final View itemView) {
            super(itemView);

            mName = (TextView) itemView.findViewById(R.id.txtName);
            mSectionName = (TextView) itemView.findViewById(R.id.section_title);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            ivProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            ivFavorite = (ImageView) itemView.findViewById(R.id.icnFavorite);
            detailedLayout = (LinearLayout) itemView.findViewById(R.id.detailedLayout);


        }

        /**
         * Sets every piece of row state on each call (header text and visibility, favorite icon,
         * number, image, both click listeners), because the holder is reused for other contacts.
         */
        public void bind(final Contact pItem, String section, final int position, boolean showSection) {

            mBoundItem = pItem;
            mName.setText(pItem.getDisplayName());
            mSectionName.setText(section);
            mSectionName.setVisibility(showSection ? View.VISIBLE : View.GONE);
            // The section view's tag holds the starred flag as the text "true" or "false".
            mSectionName.setTag("" + pItem.isStarred());

            // The favorite icon can appear only on the row at position 0, and only when that
            // contact is starred; every other row hides it.
            if (position == 0) {
                if (pItem.isStarred()) {
                    ivFavorite.setVisibility(View.VISIBLE);
                } else {
                    ivFavorite.setVisibility(View.GONE);
                }
            } else {
                ivFavorite.setVisibility(View.GONE);
            }


            // Prefers the formatted number; a null or empty formatted number falls back to the raw
            // phone number.
            String phoneNo = "";
            if (pItem.getFormattedNumber() != null && !pItem.getFormattedNumber().equalsIgnoreCase("")) {
                phoneNo = pItem.getFormattedNumber();
            } else {
                phoneNo = pItem.getPhoneNumber();
            }
            txtNumber.setText(phoneNo);

            // A non-empty photo string is loaded through Glide with submit(), which has no target
            // view, so the listener itself puts the drawable into ivProfile on success.
            if (pItem.getStrPhoto() != null && !pItem.getStrPhoto().equals("")) {
                String strPhoto = "";
                if (pItem.getStrPhoto() != null && pItem.getStrPhoto().length() > 0) {
                    strPhoto = pItem.getStrPhoto();
                }
                Glide.with(mContext).load(strPhoto)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (mBoundItem != pItem) {
                                    return false;
                                }
                                try {
                                    if (pItem.getDisplayName() != null) {
                                        String displayName = pItem.getDisplayName();
                                        String[] userName = displayName.split(" ");
                                        setProfileTile(userName, position, ContactViewHolder.this);
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception e1) {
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
                        })
                        .submit();

            } else {
                // Reached when the photo string is null or empty. An empty string is still passed
                // to Glide, whose failure callback then builds the tile; a null string skips Glide
                // and builds the tile at once.
                try {
                    if (pItem.getStrPhoto() != null) {
                        Glide.with(mContext).load(pItem.getStrPhoto())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        if (mBoundItem != pItem) {
                                            return false;
                                        }
                                        try {
                                            if (pItem.getDisplayName() != null) {
                                                String displayName = pItem.getDisplayName();
                                                String[] userName = displayName.split(" ");
                                                setProfileTile(userName, position, ContactViewHolder.this);
                                            } else {
                                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        } catch (Exception e1) {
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
                                })
                                .submit();

                    } else {
                        if (pItem.getDisplayName() != null) {
                            String displayName = pItem.getDisplayName();
                            String[] userName = displayName.split(" ");
                            setProfileTile(userName, position, ContactViewHolder.this);
                        } else {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                } catch (Exception e1) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }

            }

            // Opens UserProfileActivity with the contact id, the raw phone number and the bound
            // row position as extras, with From set to Contact.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(mContext, UserProfileActivity.class);
                    in.putExtra("From", "Contact");
                    in.putExtra("contactID", pItem.getContactID());
                    in.putExtra("contactNumber", pItem.getPhoneNumber());
                    in.putExtra("position", position);
                    mContext.startActivity(in);
                }
            });


            // Forwards the photo string, raw phone number, display name and row position captured
            // when this row was bound.
            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClickListener(pItem.getStrPhoto(), pItem.getPhoneNumber(), pItem.getDisplayName(), position);
                    }
                }
            });

        }
    }

    // Names starting with a digit or '+' get an image tile, others a tile with their initials
    private void setProfileTile(String[] userName, int position, EmojiContactsAdapter.ContactViewHolder contactViewHolder) {
        // An empty word array shows the default icon. Example: "John Smith" gives the tile "JS",
        // "Madonna" gives "M", and "+1 555" starts with '+' and gets an image tile.
        if (userName.length > 0) {
            try {
                // When the first word is empty, as for a name beginning with a space, the default
                // icon is shown.
                if (userName[0].length() > 0) {
                    char c = userName[0].charAt(0);
                    if (('0' <= c) && (c <= '9') || c == '+') {

                        try {
                            // The image tile is keyed by the row position as text, so a position
                            // gets the same key on every rebind.
                            Bitmap bitmap = tileProvider.getImageTile(
                                    "" + position, tileSize, tileSize);
                            contactViewHolder.ivProfile.setImageBitmap(bitmap);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap bitmap;
                        // This local provider shadows the field of the same name; letter tiles are
                        // built from it.
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        if (userName.length >= 2 && userName[0].length() > 0 && userName[1].length() > 0) {
                            bitmap = tileProvider.getLetterTile(
                                    String.valueOf(userName[0].charAt(0)) + String.valueOf(userName[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else {
                            // The first word was already checked to be non-empty, so this branch
                            // uses its initial whenever a second word is missing or empty.
                            if (!(userName[0] == null || userName[0].length() <= 0)) {
                                bitmap = tileProvider.getLetterTile(
                                        String.valueOf(userName[0].charAt(0)), "" + position, tileSize, tileSize);

                            } else if (!(userName[1] == null || userName[1].length() <= 0)) {
                                String contactNumber = userName[1].replaceAll(" ", "");
                                bitmap = tileProvider.getLetterTile(
                                        String.valueOf(userName[1].charAt(0)), "" + position, tileSize, tileSize);
                            } else {
                                bitmap = tileProvider.getLetterTile(
                                        "##", "" + position, tileSize, tileSize);
                            }
                        }
                        // Letter tiles are passed to the view through Glide, while image tiles
                        // above are set on the view directly.
                        Glide.with(mContext).load(bitmap).into(contactViewHolder.ivProfile);
                    }


                } else {
                    contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e1) {
                // Any exception while building a tile shows the default user icon instead.
                e1.printStackTrace();
                contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }

        } else {
            contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }


}
