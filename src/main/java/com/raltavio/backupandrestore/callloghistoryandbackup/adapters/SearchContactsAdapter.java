/*
 * Shows a list of Contact objects as RecyclerView rows with a name, a number and a profile image,
 * and opens UserProfileActivity when the image or the detail area is tapped. onBindViewHolder
 * passes each contact and its position to ContactViewHolder.bind. bind picks the number to show
 * and asks Glide for the contact's photo string; the results arrive through listeners that set the
 * ImageView only while the holder is still bound to that same contact. When there is no photo
 * string, or a load fails, setProfileTile draws a bitmap with LetterTileProvider. Names starting
 * with a digit or '+' get a tile keyed on the position, and other names get the initials of their
 * first one or two space-separated words. Most caught exceptions fall back to a default user
 * drawable.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.adapters;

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
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.activity.UserProfileActivity;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.Contact;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.LetterTileProvider;

import java.util.ArrayList;

public class SearchContactsAdapter extends RecyclerView.Adapter<SearchContactsAdapter.ContactViewHolder> {

    private Context mContext;
    private ArrayList<Contact> mContacts;
    /**
     * Used for the position-keyed image tiles of names that start with a digit or '+'. Letter
     * tiles are drawn by a separate provider made in setProfileTile.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Size in pixels from a dimension resource, used as both the width and the height of every
     * tile.
     */
    private final int tileSize;

    public SearchContactsAdapter(Context context, ArrayList<Contact> contacts) {
        this.mContacts = contacts;
        this.mContext = context;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_contact_item, null);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder viewHolder, int i) {
        Contact contact = getItem(i);
        // The position goes down into bind so that tiles can be keyed on it and the profile intent
        // can carry it.
        viewHolder.bind(contact, getSection(contact), i, false);
    }

    private String getSection(Contact contact) {
        // substring(0, 1) needs at least one character, so a null or empty display name gives an
        // empty section.
        String name = contact.getDisplayName();
        return name == null || name.isEmpty() ? "" : name.substring(0, 1).toUpperCase();
    }

    private Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName, txtNumber;
        private final ImageView ivProfile;
        private final LinearLayout detailedLayout;
        /**
         * Holds the contact from the latest bind. Glide callbacks compare against it by reference,
         * so a result for a contact this recycled holder no longer shows is dropped.
         */
        private Contact mBoundContact;

        public ContactViewHolder(View v) {
            super(v);
            mName = (TextView) v.findViewById(R.id.txtName);
            txtNumber = v.findViewById(R.id.txtNumber);
            ivProfile = (ImageView) v.findViewById(R.id.ivProfile);
            detailedLayout = (LinearLayout) v.findViewById(R.id.detailLayout);
        }

        public void bind(final Contact contact, String section, final int position, boolean b) {
            mName.setText(contact.getDisplayName());
            mBoundContact = contact;
            // If getFormattedNumber returns null or an empty string, the raw phone number is shown
            // instead.
            String phoneNumber = contact.getFormattedNumber() != null && !contact.getFormattedNumber().equalsIgnoreCase("") ? contact.getFormattedNumber() : contact.getPhoneNumber();
            txtNumber.setText(phoneNumber);

            // This branch covers a photo string that is null or empty. Inside it, a non-null photo
            // string can only be the empty string.
            if (contact.getStrPhoto() == null || contact.getStrPhoto().equals("")) {
                try {
                    // The empty string is still handed to Glide, and the image is then chosen in
                    // the listener below.
                    if (contact.getStrPhoto() != null) {
                        Glide.with(mContext)
                                .load(contact.getStrPhoto())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Returning false leaves Glide's own failure handling in
                                        // place after the tile is set.
                                        if (mBoundContact != contact) return false;
                                        try {
                                            if (contact.getDisplayName() != null) {
                                                // For example, "Ana Maria Lopez" splits into ["Ana",
                                                // "Maria", "Lopez"], and setProfileTile looks only
                                                // at the first two parts.
                                                String nameParts[] = contact.getDisplayName().split(" ");
                                                setProfileTile(nameParts, position, ContactViewHolder.this);
                                            } else {
                                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        } catch (Exception sdfj) {
                                            ivProfile.setImageResource(R.drawable.ic_user_default_white);

                                        }

                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        if (mBoundContact != contact) return false;
                                        ivProfile.setImageDrawable(resource);
                                        return false;
                                    }
                                })
                                .submit();
                    } else {
                        // With a null photo string no request is made, and the tile is set at once
                        // during the bind.
                        if (contact.getDisplayName() != null) {
                            String nameParts[] = contact.getDisplayName().split(" ");
                            setProfileTile(nameParts, position, ContactViewHolder.this);
                        } else {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                } catch (Exception e) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } else {
                String imageURL = "";

                if (contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0) {
                    imageURL = contact.getStrPhoto();
                }

                // The result goes through submit() rather than into(), so the view is set only
                // from these callbacks; late callbacks for a contact no longer bound to this
                // holder are ignored.
                Glide.with(mContext)
                        .load(imageURL)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                if (mBoundContact != contact) return false;
                                try {

                                    // fall back to a tile built from the contact's initials
                                    if (contact.getDisplayName() != null) {
                                        String nameParts[] = contact.getDisplayName().split(" ");

                                        setProfileTile(nameParts, position, ContactViewHolder.this);

                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }


                                } catch (Exception sdfj) {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);

                                }

                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                if (mBoundContact != contact) return false;
                                ivProfile.setImageDrawable(resource);

                                return false;
                            }
                        })
                        .submit();
            }

            // A new listener is set on each bind, so the click uses the contact and position of
            // the latest bind. The raw phone number is sent, not the formatted one shown in the
            // row.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contact.getContactID());
                    intent.putExtra("contactNumber", contact.getPhoneNumber());
                    intent.putExtra("position", position);

                    mContext.startActivity(intent);
                }
            });
            // Tapping the detail area starts the same UserProfileActivity intent, with the same
            // extras, as tapping the image.
            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println(">>> number is 00::::" + contact.getPhoneNumber());

                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contact.getContactID());
                    intent.putExtra("contactNumber", contact.getPhoneNumber());
                    intent.putExtra("position", position);

                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Picks the image for a contact that has no photo to show, based on the first character of the
     * first name part. For example, "Ana Lopez" at position 3 gives the letter tile "AL" keyed on
     * "3". "+15550100" at position 3 gives the image tile keyed on "3".
     */
    private void setProfileTile(String nameParts[], int position, ContactViewHolder viewHolder) {
        // A name made only of spaces splits into an empty array, because split drops trailing
        // empty strings. This check sends such a name to the default icon.
        if (nameParts.length > 0) {

            try {

                // A name beginning with a space gives an empty first part, and then the default
                // icon is set.
                if (nameParts[0].length() > 0) {

                    char ch = nameParts[0].charAt(0);
                    // A name starting with a digit or '+' gets a tile keyed only on the position,
                    // with no letters.
                    if (('0' <= ch && ch <= '9') || ch == '+') {
                        Bitmap bitm;
                        try {
                            // position + "" turns the position into the string key the provider
                            // takes.
                            bitm = tileProvider.getImageTile(position + "", tileSize, tileSize);

                            // This bitmap is set directly on the view, while letter tiles below go
                            // through Glide.
                            viewHolder.ivProfile.setImageBitmap(bitm);
                        } catch (Exception e) {
                            e.printStackTrace();
                            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {

                        LetterTileProvider tileProvider1 = new LetterTileProvider(mContext);
                        Bitmap letterTile = null;

                        // Two initials are used only when both of the first two parts are
                        // non-empty.
                        if (nameParts.length >= 2 && nameParts[0].length() > 0 && nameParts[1].length() > 0) {
                            letterTile = tileProvider1.getLetterTile(String.valueOf(nameParts[0].charAt(0)) + String.valueOf(nameParts[1].charAt(0)), position + "", tileSize, tileSize);

                        } else {

                            if (nameParts[0] != null) {

                                if (nameParts[0].length() > 0) {

                                    // Reached for a single-word name such as "Ana", giving "A". It
                                    // is also reached for "Ana  Lopez" with a double space, which
                                    // splits into ["Ana", "", "Lopez"]; the empty second part
                                    // means only "A" is used.
                                    letterTile = tileProvider1.getLetterTile(String.valueOf(nameParts[0].charAt(0)), position + "", tileSize, tileSize);

                                } else if (nameParts[1] != null) {

                                    if (nameParts[1].length() > 0) {

                                        nameParts[1].replaceAll(" ", "");
                                        letterTile = tileProvider1.getLetterTile(String.valueOf(nameParts[1].charAt(0)), position + "", tileSize, tileSize);

                                    } else {
                                        letterTile = tileProvider1.getLetterTile("##", position + "", tileSize, tileSize);
                                    }
                                } else {
                                    letterTile = tileProvider1.getLetterTile("##", position + "", tileSize, tileSize);

                                }

                            } else {

                                letterTile = tileProvider1.getLetterTile("##", position + "", tileSize, tileSize);
                            }
                        }

                        // The letter bitmap is loaded through Glide into the holder's ImageView.
                        Glide.with(mContext)
                                .load(letterTile)
                                .into(viewHolder.ivProfile);
                    }
                } else {
                    viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If anything above throws, including a failure inside a tile provider, the
                // default icon is shown.
                viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }

        } else {

            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }
}
