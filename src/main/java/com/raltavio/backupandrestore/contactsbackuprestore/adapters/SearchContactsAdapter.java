/*
 * Shows search results as a list of contact rows, each with the display name, a phone number and
 * an avatar, and opens the profile screen when the avatar or the detail area is tapped. Rows read
 * contacts by position from the list given to the constructor, and each bind runs through
 * ContactViewHolder.bind. That method clears any earlier image request on the avatar and then asks
 * Glide for the contact's photo string. When that load fails, or there is no photo, setProfileTile
 * builds a generated tile from the words of the name and the row position, using the square size
 * read once in the constructor. Any error along the way ends in a default user icon.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.adapters;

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
import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contactsbackuprestore.models.Contact;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.LetterTileProvider;

import java.util.ArrayList;

/**
 * Rows are inflated from search_contact_item and bound one contact per position, with a single
 * view type.
 */
public class SearchContactsAdapter extends RecyclerView.Adapter<SearchContactsAdapter.ContactViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes to this list show up in
     * getItemCount and onBindViewHolder; nothing in this adapter changes it.
     */
    private ArrayList<Contact> mContacts;
    private Context mContext;

    private final LetterTileProvider tileProvider;
    /**
     * Pixel size read from a dimension resource and passed as both width and height, so every
     * generated tile is square.
     */
    private final int tileSize;

    public SearchContactsAdapter(Context pContext, ArrayList<Contact> pContacts) {
        this.mContacts = pContacts;
        this.mContext = pContext;
        // Built once here and reused for the image tiles of names that start with a digit or '+'.
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.search_contact_item, null);
        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        Contact contact = getItem(position);
        final String section = getSection(contact);
        holder.bind(contact, section, position, false);
    }

    private String getSection(Contact contact) {
        // An empty or null display name gives an empty section, because substring(0, 1) needs at
        // least one character.
        String name = contact.getDisplayName();
        if (name == null || name.isEmpty()) {
            return "";
        }
        // Only the first character is kept and upper-cased in the default locale; for example,
        // "bob smith" gives "B".
        return name.substring(0, 1).toUpperCase();
    }

    private Contact getItem(int pPosition) {
        // Throws IndexOutOfBoundsException for a position outside the list, so positions must come
        // from the adapter's current count.
        return mContacts.get(pPosition);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }


    /**
     * Paints the avatar from the words of a display name. str is the name split on spaces, and
     * position becomes the key string passed to the tile provider. A first word starting with a
     * digit or '+' gets an image tile, while any other first character gets a letter tile of
     * initials. An empty array or any thrown exception gives the default user icon.
     */
    private void setProfileTile(String str[], int position, ContactViewHolder holder) {
        if (str.length > 0) {
            try {
                if (str[0].length() > 0) {
                    // The comparison is on char codes, so only ASCII digits take this branch; for
                    // example, a name saved as "5551234" does.
                    if ('0' <= str[0].charAt(0) && str[0].charAt(0) <= '9') {
                        try {
                            // position + "" turns the row position into the key string, so row 3
                            // gives "3".
                            Bitmap letterTile = tileProvider.getImageTile(position + "", tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(letterTile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else if (str[0].charAt(0) == '+') {
                        try {
                            Bitmap letterTile = tileProvider.getImageTile(position + "", tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(letterTile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap bitmap;
                        // Two words give two initials, so "Ann Lee" passes "AL". A single word
                        // such as "Ann" falls to the next branch and passes "A".
                        if (str.length >= 2 && str[0].length() > 0 && str[1].length() > 0) {
                            bitmap = tileProvider.getLetterTile(str[0].charAt(0) + "" + str[1].charAt(0) + "", position + "", tileSize, tileSize);
                        } else if (str[0] != null && str[0].length() > 0) {
                            bitmap = tileProvider.getLetterTile(String.valueOf(str[0].charAt(0)), position + "", tileSize, tileSize);
                        } else if (str[1] != null && str[1].length() > 0) {
                            str[1].replaceAll(" ", "");
                            bitmap = tileProvider.getLetterTile(String.valueOf(str[1].charAt(0)), position + "", tileSize, tileSize);
                        } else {
                            bitmap = tileProvider.getLetterTile("##", position + "", tileSize, tileSize);
                        }

                        // The tile is set directly, since this can run inside an image request
                        // callback for the same view.
                        holder.ivProfile.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
                // Any failure in building or setting the tile falls back to the default icon.
                e.printStackTrace();
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else
            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
    }

    /**
     * Looks up the row's views once, when the row is created, so bind can fill them without
     * repeated lookups. It is an inner class so it can reach the adapter's context and
     * setProfileTile.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView mName;
        private final TextView txtNumber;
        private final ImageView ivProfile;
        private final LinearLayout detailedLayout;

        public ContactViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.txtName);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            ivProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            detailedLayout = (LinearLayout) itemView.findViewById(R.id.detailLayout);
        }

        /**
         * The image listeners and click handlers capture position, so they use the value from this
         * bind, not the row's later position.
         */
        public void bind(final Contact pItem, String pSection, final int position, boolean pShowSection) {
            mName.setText(pItem.getDisplayName());
            String number;
            // A non-empty formatted number is preferred. A null or empty one falls back to the raw
            // number, so a contact whose formatted number is "" shows getPhoneNumber().
            if (pItem.getFormattedNumber() != null && !pItem.getFormattedNumber().equalsIgnoreCase("")) {
                number = pItem.getFormattedNumber();
            } else {
                number = pItem.getPhoneNumber();
            }
            txtNumber.setText(number);
            // Any earlier image request on this view is cleared so it cannot paint over this row.
            Glide.with(mContext).clear(ivProfile);
            String docPic = "";
            // When a photo string exists, a failed load builds the tile from the display name
            // split on spaces.
            if (pItem.getStrPhoto() != null && !pItem.getStrPhoto().equals("")) {
                if (pItem.getStrPhoto() != null && pItem.getStrPhoto().length() > 0) {
                    docPic = pItem.getStrPhoto();
                }

                // The request is bound to the view, so a later bind replaces it, and the listener
                // callbacks run on the main thread.
                Glide.with(mContext).load(docPic).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            if (pItem.getDisplayName() != null) {
                                // Splitting on single spaces turns "Ann Lee" into ["Ann", "Lee"];
                                // a leading space gives an empty first word.
                                String str[] = pItem.getDisplayName().split(" ");
                                setProfileTile(str, position, ContactViewHolder.this);
                            } else {
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception ex) {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                        // Returning true keeps Glide from replacing what the view has just been
                        // set to.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        ivProfile.setImageDrawable(resource);
                        // Returning false lets Glide also hand the drawable to its target, so the
                        // photo is set both here and by Glide.
                        return false;
                    }
                }).into(ivProfile);
            } else {
                // Reached when the photo string is null or empty. An empty string is still handed
                // to Glide with the same fallback listener, while null skips loading and goes
                // straight to the tile.
                try {
                    if (pItem.getStrPhoto() != null) {
                        docPic = pItem.getStrPhoto();
                        Glide.with(mContext).load(docPic).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    if (pItem.getDisplayName() != null) {
                                        String str[] = pItem.getDisplayName().split(" ");
                                        setProfileTile(str, position, ContactViewHolder.this);
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception ex) {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                ivProfile.setImageDrawable(resource);
                                return false;
                            }
                        }).into(ivProfile);
                    } else {
                        if (pItem.getDisplayName() != null) {
                            String str[] = pItem.getDisplayName().split(" ");
                            setProfileTile(str, position, ContactViewHolder.this);
                        } else {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                } catch (Exception e) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }

            // Tapping the avatar opens UserProfileActivity with From set to "Contact", the contact
            // ID, the bind-time position and the raw phone number rather than the formatted one
            // shown in the row.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, UserProfileActivity.class);
                    i.putExtra("From", "Contact");
                    i.putExtra("contactID", pItem.getContactID());
                    i.putExtra("contactNumber", pItem.getPhoneNumber());
                    i.putExtra("position", position);
                    mContext.startActivity(i);
                }
            });

            // The detail area opens the same screen with the same extras, so both tap targets
            // behave alike.
            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println(">>> number is 00::::" + pItem.getPhoneNumber());
                    Intent i = new Intent(mContext, UserProfileActivity.class);
                    i.putExtra("From", "Contact");
                    i.putExtra("contactID", pItem.getContactID());
                    i.putExtra("contactNumber", pItem.getPhoneNumber());
                    i.putExtra("position", position);
                    mContext.startActivity(i);
                }
            });
        }
    }
}
