/*
 * Shows contacts as search result rows with a name, a phone number and a profile image; tapping a
 * row opens UserProfileActivity. onBindViewHolder hands each Contact to its holder's bind. bind
 * first cancels any image work left over from the holder's previous contact, then loads the
 * contact's photo string with Glide. When the photo string is null or the load fails,
 * setProfileTile draws a generated tile instead: a picture tile for numbers, an initials tile for
 * names. A blank name, or an exception while tiling, gives the default user image.
 */
package com.raltavio.backupandrestore.contactbackupbackup.adapters;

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
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contactbackupbackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupbackup.utils.LetterTileProvider;

import java.util.ArrayList;

public class SearchContactsAdapter extends RecyclerView.Adapter<SearchContactsAdapter.ContactViewHolder> {

    /**
     * Shared source for the number tiles. tileSize is the square edge, in pixels, of every
     * generated tile, read once from the letter_tile_size dimension.
     */
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    /**
     * The backing list is kept by reference, so changes the caller makes to it show only after the
     * adapter is notified.
     */
    private ArrayList<Contact> mContacts;
    private Context mContext;

    public SearchContactsAdapter(Context mContext, ArrayList<Contact> mContacts) {
        this.mContacts = mContacts;
        this.mContext = mContext;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View viewItem = LayoutInflater.from(mContext).inflate(R.layout.search_contact_item, null);

        ContactViewHolder holder = new ContactViewHolder(viewItem);
        return holder;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {

        Contact mItem = getItem(position);

        // The row position goes into bind so the tile key and both click intents use the position
        // this row was bound at.
        holder.bind(mItem, getSection(mItem), position, false);

    }

    /**
     * Takes the first letter, uppercased, of the display name, or an empty string for a null or
     * empty name, and bind ignores the value.
     */
    private String getSection(Contact mItem) {
        String displayName = mItem.getDisplayName();
        return displayName != null && displayName.length() > 0 ? displayName.substring(0, 1).toUpperCase() : "";
    }

    private Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    // Numbers get a plain image tile, names get a tile with their initials
    private void setProfileTile(String[] splitedName, int position, ContactViewHolder holder) {
        try {
            // An empty first token (for example a name starting with a space, where " Ann".split("
            // ") gives ["", "Ann"]) matches neither tile branch, so the default image is set.
            if (splitedName.length > 0 && splitedName[0].length() > 0) {
                // A leading digit or '+' marks a name that is really a phone number. For example,
                // "+1 555" splits to "+1" and gets a number tile.
                char character = splitedName[0].charAt(0);
                if (('0' <= character && character <= '9') || character == '+') {
                    try {
                        // Number tiles carry no letters, so the row position as a string, e.g. 3
                        // as "3", is the only key handed to the provider.
                        final Bitmap tile = tileProvider.getImageTile(position + "", tileSize, tileSize);
                        holder.ivProfile.setImageBitmap(tile);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                } else {
                    final LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                    final Bitmap tile;
                    // Two non-empty tokens give two initials, "Ann Lee" → "AL". A single token
                    // gives one initial, "Ann" → "A". Extra tokens are ignored, so "Ann Marie Lee"
                    // → "AM".
                    if (splitedName.length >= 2 && splitedName[0].length() > 0
                            && splitedName[1].length() > 0) {
                        tile = tileProvider.getLetterTile(splitedName[0].charAt(0) + "" + splitedName[1].charAt(0) + "", position + "", tileSize, tileSize);
                    } else if (splitedName[0] != null && splitedName[0].length() > 0) {
                        tile = tileProvider.getLetterTile(splitedName[0].charAt(0) + "", position + "", tileSize, tileSize);
                    } else if (splitedName[1] != null && splitedName[1].length() > 0) {
                        splitedName[1].replaceAll(" ", "");
                        tile = tileProvider.getLetterTile(splitedName[1].charAt(0) + "", position + "", tileSize, tileSize);
                    } else {
                        tile = tileProvider.getLetterTile("##", position + "", tileSize, tileSize);
                    }
                    // The bitmap goes through Glide's into() so that it is tied to ivProfile, and
                    // the clear(ivProfile) at the start of the next bind cancels it.
                    Glide.with(mContext).load(tile).into(holder.ivProfile);
                }
            } else {
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView mName;
        private final TextView txtNumber;
        private final ImageView ivProfile;
        private final LinearLayout detailedLayout;
        /**
         * Pending photo request started by bind, or null when there is none. It is cleared before
         * the holder is bound again.
         */
        private FutureTarget<Drawable> photoLoad;

        public ContactViewHolder(View view) {
            super(view);

            mName = view.findViewById(R.id.txtName);
            txtNumber = view.findViewById(R.id.txtNumber);
            ivProfile = (ImageView) view.findViewById(R.id.ivProfile);
            detailedLayout = view.findViewById(R.id.detailLayout);
        }

        public void bind(final Contact contact, String name, final int pos, boolean isLastElement) {

            // A recycled holder may still have a photo request running for its previous contact.
            // Clearing it keeps a late result from overwriting this contact's image.
            if (photoLoad != null) {
                Glide.with(mContext).clear(photoLoad);
                photoLoad = null;
            }
            // Also cancels any tile load that setProfileTile attached to the view through into().
            Glide.with(mContext).clear(ivProfile);

            mName.setText(contact.getDisplayName());

            // Prefers the formatted number and falls back to the raw phone number when the
            // formatted one is null or empty.
            String number = contact.getFormattedNumber() != null && !contact.getFormattedNumber().equalsIgnoreCase("") ? contact.getFormattedNumber() : contact.getPhoneNumber();

            txtNumber.setText(number);

            if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals("")) {

                String contactPhoto;

                if (contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0) {
                    contactPhoto = contact.getStrPhoto();
                } else {
                    contactPhoto = "";
                }

                // The load is started with submit() rather than into(), so Glide does not tie it
                // to ivProfile. The listener sets the drawable itself, and the load is kept so the
                // next bind of this holder cancels it.
                photoLoad = Glide.with(mContext)
                        .load(contactPhoto).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                // On failure the display name is split on single spaces and tiled.
                                // A null name, or any exception, gives the default image instead.
                                try {
                                    if (contact.getDisplayName() != null) {
                                        String[] splitedName = contact.getDisplayName().split(" ");
                                        setProfileTile(splitedName, pos, ContactViewHolder.this);
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception e1) {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                                // Returning false lets Glide still complete the future that is
                                // held in photoLoad.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                // The listener sets the image itself because a load started with
                                // submit() has no view target to receive it.
                                ivProfile.setImageDrawable(resource);

                                return false;
                            }
                        }).submit();


            } else {
                try {
                    // An empty photo string still goes through a Glide load with the same fallback
                    // listener. Only a null one goes straight to the tile.
                    if (contact.getStrPhoto() != null) {
                        photoLoad = Glide.with(mContext).load(contact.getStrPhoto()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                try {
                                    if (contact.getDisplayName() != null) {
                                        String[] splitedName = contact.getDisplayName().split(" ");
                                        setProfileTile(splitedName, pos, ContactViewHolder.this);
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

                                ivProfile.setImageDrawable(resource);

                                return false;
                            }
                        }).submit();

                    } else {
                        // With no photo string at all, the tile is built right away from the name.
                        if (contact.getDisplayName() != null) {
                            String[] splitedName = contact.getDisplayName().split(" ");
                            setProfileTile(splitedName, pos, ContactViewHolder.this);
                        } else {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }

                } catch (Exception e) {
                    // Any exception while starting the load or tiling leaves the default image in
                    // place.
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }

            // Tapping the image or the details area opens the same profile screen. The extras
            // carry the raw phone number, not the formatted one shown, plus the position captured
            // at this bind.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contact.getContactID());
                    intent.putExtra("contactNumber", contact.getPhoneNumber());
                    intent.putExtra("position", pos);
                    mContext.startActivity(intent);
                }
            });

            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Prints the raw number to standard output before opening the profile.
                    System.out.println(">>> number is 00::::" + contact.getPhoneNumber());

                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contact.getContactID());
                    intent.putExtra("contactNumber", contact.getPhoneNumber());
                    intent.putExtra("position", pos);
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
