/*
 * Shows contacts from search results in a RecyclerView, one row each with name, phone number and a
 * profile image. onBindViewHolder passes each Contact to ContactViewHolder.bind, which fills the
 * texts, starts an image load and sets click handlers. If the photo load fails or there is no
 * photo, setProfileTile draws a tile from the LetterTileProvider instead. The adapter and its
 * holders share the context, the tile provider and the tile size. Because holders are recycled,
 * each holder remembers its bound contact so that late load callbacks can be ignored.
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

public class SearchContactsAdapter extends RecyclerView.Adapter<SearchContactsAdapter.ContactViewHolder> {

    /**
     * The adapter keeps this list as given, so changes made by the caller show up in the rows.
     */
    private ArrayList<Contact> mContacts;
    /**
     * Pixel size read from the letter_tile_size dimension, used as both width and height of every
     * generated tile.
     */
    private final int tileSize;
    private Context mContext;
    /**
     * Shared tile provider for number-style tiles; name tiles in setProfileTile build their own
     * provider.
     */
    private final LetterTileProvider tileProvider;

    public SearchContactsAdapter(Context pContext, ArrayList<Contact> pContacts) {
        mContacts = pContacts;
        mContext = pContext;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.search_contact_item, null);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // Row positions map directly onto list indexes, with no headers or offsets.
        Contact mCurrent = getItem(position);
        holder.bind(mCurrent, getSection(mCurrent), position, false);

    }


    /**
     * Takes the first character of the display name, uppercased; a null or empty name gives an
     * empty string.
     */
    private String getSection(Contact mCurrent) {
        String name = mCurrent.getDisplayName();
        if (name == null || name.isEmpty()) {
            return "";
        }
        return name.substring(0, 1).toUpperCase();
    }

    private Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    /**
     * Holds the row views and the contact last bound to them, which lets image callbacks tell
     * whether the row still shows that contact.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivProfile;
        private final TextView mName;
        private final TextView txtNumber;
        private final LinearLayout detailedLayout;
        /**
         * Replaced on every bind; the Glide listeners compare against it by reference, because a
         * recycled holder may already show another contact when an older load finishes.
         */
        private Contact mBoundItem;

        public ContactViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.txtName);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            detailedLayout = itemView.findViewById(R.id.detailLayout);
        }

        /**
         * Only pItem and position are read here; the click handlers capture the position as it was
         * at bind time.
         */
        public void bind(Contact pItem, String pSection, int position, boolean pIsPinned) {
            mBoundItem = pItem;

            mName.setText(pItem.getDisplayName());

            String num;
            // Prefers the formatted number and falls back to the raw phone number when the
            // formatted one is null or empty.
            if (pItem.getFormattedNumber() != null && !pItem.getFormattedNumber().equalsIgnoreCase("")) {
                num = pItem.getFormattedNumber();
            } else {
                num = pItem.getPhoneNumber();
            }
            txtNumber.setText(num);

            // Non-empty photo string: Glide loads it with submit(), so nothing is drawn into the
            // view automatically and the listener sets the image itself.
            if (pItem.getStrPhoto() != null && !pItem.getStrPhoto().equals("")) {
                String strPhoto = "";
                if (pItem.getStrPhoto() != null && pItem.getStrPhoto().length() > 0) {
                    strPhoto = pItem.getStrPhoto();
                }
                Glide.with(mContext)
                        .load(strPhoto)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // A failure that arrives after the holder was rebound is dropped,
                                // so an old contact's tile cannot overwrite the current row.
                                if (mBoundItem != pItem) {
                                    return false;
                                }
                                try {
                                    if (pItem.getDisplayName() != null) {
                                        // Splitting on single spaces gives the words
                                        // setProfileTile uses for initials; for example "Ann Lee"
                                        // becomes ["Ann", "Lee"].
                                        String[] nameSplitter = pItem.getDisplayName().split(" ");
                                        setProfileTile(nameSplitter, position, ContactViewHolder.this);
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception e1) {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                                // Returning false lets Glide go on with its normal failure
                                // handling after the tile has been set.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Applies the loaded drawable only if this holder still shows the
                                // same contact.
                                if (mBoundItem == pItem) {
                                    ivProfile.setImageDrawable(resource);
                                }
                                return false;
                            }
                        }).submit();
            } else {
                // Reached when the photo string is null or empty: an empty string is still handed
                // to Glide, while null goes straight to the tile.
                try {
                    if (pItem.getStrPhoto() != null) {

                        Glide.with(mContext)
                                .load(pItem.getStrPhoto())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        if (mBoundItem != pItem) {
                                            return false;
                                        }
                                        try {
                                            if (pItem.getDisplayName() != null) {
                                                String[] nameSplitter = pItem.getDisplayName().split(" ");
                                                setProfileTile(nameSplitter, position, ContactViewHolder.this);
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
                                }).submit();
                    } else {
                        try {
                            // No photo at all, so the tile is drawn at once on the main thread
                            // without a load.
                            if (pItem.getDisplayName() != null) {
                                String[] nameSplitter = pItem.getDisplayName().split(" ");
                                setProfileTile(nameSplitter, position, ContactViewHolder.this);
                            } else {
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception e1) {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                } catch (Exception e) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }

            // Tapping the image and tapping the detail area both open UserProfileActivity with the
            // same extras, and both send the raw phone number rather than the formatted one.
            ivProfile.setOnClickListener(view -> {
                Intent intent = new Intent(mContext, UserProfileActivity.class);
                intent.putExtra("From", "Contact");
                intent.putExtra("contactID", pItem.getContactID());
                intent.putExtra("contactNumber", pItem.getPhoneNumber());
                intent.putExtra("position", position);
                mContext.startActivity(intent);
            });

            detailedLayout.setOnClickListener(view -> {
                System.out.println(">>> number is 00::::" + pItem.getPhoneNumber());
                Intent intent = new Intent(mContext, UserProfileActivity.class);
                intent.putExtra("From", "Contact");
                intent.putExtra("contactID", pItem.getContactID());
                intent.putExtra("contactNumber", pItem.getPhoneNumber());
                intent.putExtra("position", position);
                mContext.startActivity(intent);
            });


        }
    }


    // Numbers get a generic image tile, names get a tile with their initials.
    private void setProfileTile(String[] pSplitName, int pPosition, ContactViewHolder pHolder) {
        if (pSplitName.length > 0) {
            try {
                // A name that begins with a space splits to an empty first word, which gets the
                // default icon here.
                if (pSplitName[0].length() > 0) {
                    char c = pSplitName[0].charAt(0);
                    if (('0' <= c &&
                            c <= '9') || c == '+') {
                        try {
                            Bitmap imageTile = tileProvider.getImageTile("" + pPosition, tileSize, tileSize);
                            pHolder.ivProfile.setImageBitmap(imageTile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            pHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap tileResult = null;
                        // Initials need two non-empty words; "Ann  Lee" (two spaces) splits to
                        // ["Ann", "", "Lee"], so the second word is empty and the tile shows only
                        // "A".
                        if (pSplitName.length >= 2 &&
                                pSplitName[0].length() > 0 &&
                                pSplitName[1].length() > 0) {
                            String textToPrint = String.valueOf(pSplitName[0].charAt(0)) + String.valueOf(pSplitName[1].charAt(0));
                            tileResult = tileProvider.getLetterTile(textToPrint, "" + pPosition, tileSize, tileSize);
                        } else if (pSplitName[0] != null && pSplitName[0].length() > 0) {
                            tileResult = tileProvider.getLetterTile(String.valueOf(pSplitName[0].charAt(0)), "" + pPosition, tileSize, tileSize);
                        } else if (pSplitName[1] != null && pSplitName[1].length() > 0) {
                            pSplitName[1].replaceAll(" ", "");
                            tileResult = tileProvider.getLetterTile(String.valueOf(pSplitName[1].charAt(0)), "" + pPosition, tileSize, tileSize);
                        } else {
                            tileResult = tileProvider.getLetterTile("##", "" + pPosition, tileSize, tileSize);
                        }

                        // The tile bitmap is passed through Glide, unlike the image tile, which is
                        // set on the view directly.
                        Glide.with(mContext).load(tileResult).into(pHolder.ivProfile);
                    }
                } else {
                    pHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                e.printStackTrace();
                pHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            pHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }
}
