/*
 * Shows contact search results in a RecyclerView, one row per Contact, with the name, a number and
 * a profile image. Each bind first tags the image view with its contact. It then starts an
 * asynchronous Glide load whose callbacks check that tag before touching the view. When no photo
 * loads, setProfileTile builds a letter or image tile from name pieces. The tile provider and tile
 * pixel size are created once in the constructor and shared by all rows, and tapping the image or
 * the detail area opens UserProfileActivity with the contact's id, phone number and list position.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.adapters;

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
import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.Contact;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.LetterTileProvider;

import java.util.ArrayList;

public class SearchContactsAdapter  extends RecyclerView.Adapter<SearchContactsAdapter.ContactViewHolder> {

    private ArrayList<Contact> mContacts;
    private Context mContext;
    /**
     * Builds the fallback tile bitmaps; each request passes the row position as a string alongside
     * the tile size.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Edge length in pixels of the square tiles, read once from the letter_tile_size dimension so
     * every tile request uses the same width and height.
     */
    private final int tileSize;

    /**
     * The list is held by reference and only read by the adapter; it must be non-null because
     * getItemCount reads its size.
     */
    public  SearchContactsAdapter(Context mContext, ArrayList<Contact> mContacts) {
        this.mContacts = mContacts;
        this.mContext = mContext;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @NonNull
    @Override
    public SearchContactsAdapter.ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(mContext).inflate(R.layout.search_contact_item, null);

        return new ContactViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchContactsAdapter.ContactViewHolder holder, int position) {
        Contact current = getItem(position);
        holder.bind(current, getSection(current), position, false);
    }

    private String getSection(Contact current) {
        // Takes the first character of the display name, upper-cased, or "" if the name is null
        // or empty. Example: "alice" gives "A".
        if (current.getDisplayName() == null || current.getDisplayName().isEmpty()) {
            return "";
        }
        return ((current.getDisplayName()).substring(0, 1)).toUpperCase();
    }

    /**
     * Indexes straight into the held list, so position must be below getItemCount().
     */
    private Contact getItem(int position){
        return mContacts.get(position);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView mName;
        private final TextView txtNumber;
        private final ImageView ivProfile;
        private final LinearLayout detailedLayout;

        public ContactViewHolder(View itemView) {
            super(itemView);

            mName = (TextView) itemView.findViewById(R.id.txtName);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            ivProfile = (ImageView)itemView.findViewById(R.id.ivProfile);
            detailedLayout=(LinearLayout)itemView.findViewById(R.id.detailLayout);

        }
        /**
         * Fills one row for item. Tagging ivProfile with the item first lets each async Glide
         * callback below check whether this holder still shows the same contact; after the holder
         * is recycled, the tag points at another contact and a late result is dropped.
         */
        public void bind(final Contact item, String section, final int position, boolean showIndex) {
            ivProfile.setTag(R.id.ivProfile, item);
            mName.setText(item.getDisplayName());

            // Prefers the formatted number and falls back to the raw phone number when the
            // formatted one is null or empty, e.g. formatted "" with raw "5551234" shows
            // "5551234".
            final String number = (item.getFormattedNumber() != null && !item.getFormattedNumber().equalsIgnoreCase("")) ?
                    item.getFormattedNumber() : item.getPhoneNumber();

            txtNumber.setText(number);

            // A non-empty photo string is loaded with submit(), which binds to no view, so the
            // image reaches ivProfile only through the listener below.
            if (item.getStrPhoto() != null && !item.getStrPhoto().equals("")) {
                String profileUrl = "";

                if (item.getStrPhoto() != null && item.getStrPhoto().length() > 0) {
                    profileUrl = item.getStrPhoto();
                }

                Glide.with(mContext)
                        .load(profileUrl)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                // Identity check against the tag: if the holder has been rebound
                                // to another contact, this failure belongs to an old row and is
                                // ignored.
                                if (ivProfile.getTag(R.id.ivProfile) != item) {
                                    return false;
                                }
                                try {
                                    if (item.getStrPhoto() != null) {
                                        // The photo string is split on single spaces and handed to
                                        // setProfileTile, which looks at the first character of
                                        // the first piece to choose the tile.
                                        String[] strNames = item.getStrPhoto().split(" ");

                                            setProfileTile(strNames, position, ContactViewHolder.this);

                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception ex) {
                                    // Any exception while building the tile falls back to the
                                    // default user icon.
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }


                                // Returning false leaves Glide's own failure handling for the
                                // submitted target in place.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Same identity check as on failure, so a photo that arrives after
                                // the row was recycled is not shown on the wrong contact.
                                if (ivProfile.getTag(R.id.ivProfile) == item) {
                                    ivProfile.setImageDrawable(resource);
                                }

                                return false;
                            }

                        })
                        .submit();
            }else {

                // Reached when the photo string is null or empty. An empty but non-null string is
                // still passed to Glide, and its failure callback then builds the tile from the
                // display name. A null one goes straight to a tile from the display name, or to
                // the default icon when there is no name.
                try {
                    if (item.getStrPhoto() != null) {
                        Glide.with(mContext)
                                .load(item.getStrPhoto())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                        if (ivProfile.getTag(R.id.ivProfile) != item) {
                                            return false;
                                        }
                                        try {
                                            if (item.getDisplayName() != null) {

                                                String[] strNames = item.getDisplayName().split(" ");

                                                setProfileTile(strNames, position, ContactViewHolder.this);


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

                                })
                                .submit();

                    } else if (item.getDisplayName() != null) {

                        String[] strNames = item.getDisplayName().split(" ");

                        setProfileTile(strNames, position, ContactViewHolder.this);


                    } else {
                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }

                } catch (Exception e){
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }

            }


            // Both click targets build the same intent; position is the adapter position captured
            // at bind time, not re-read when the click happens.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext,UserProfileActivity.class);
                    intent.putExtra("From","Contact");
                    intent.putExtra("contactID",item.getContactID());
                    intent.putExtra("contactNumber",item.getPhoneNumber());
                    intent.putExtra("position",position);
                    mContext.startActivity(intent);
                }
            });


            // Same navigation as the image click, so tapping the detail area also opens the
            // profile.
            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println(">>> number is 00::::"+item.getPhoneNumber());
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", item.getContactID());
                    intent.putExtra("contactNumber", item.getPhoneNumber());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Chooses the fallback image from name pieces split on spaces. If the first piece starts with
     * a digit or '+', as in "+1 555", an image tile is shown. Otherwise the initials of up to two
     * pieces form a letter tile, e.g. ["John", "Smith"] gives "JS" and ["Ann"] gives "A". An empty
     * array gives the default icon. A first piece of length zero, as from splitting "" or " Bob",
     * leaves the image as it was.
     */
    private void setProfileTile(String[] strNames,final  int position,final  ContactViewHolder holder){

        if(strNames.length > 0 ) {

            try {
                if(strNames[0].length() > 0){
                    char ch=strNames[0].charAt(0);

                    // Names that look like phone numbers get an image tile instead of initials
                    if ((ch>='0' && ch<='9') || ch=='+') {
                        try {
                            // The image tile is requested with the position string, so it varies
                            // with the row position, not with the name.
                            Bitmap letter = tileProvider.getImageTile("" + position, tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(letter);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        // A new provider is built here for the letter tile, separate from the
                        // shared field used for image tiles.
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap letter = null;

                        if (strNames.length >= 2 && strNames[0].length() > 0 && strNames[1].length() > 0) {
                            letter = tileProvider.getLetterTile(String.valueOf(strNames[0].charAt(0))
                                            + String.valueOf(strNames[1].charAt(0)),
                                    "" + position, tileSize, tileSize);
                        } else if (strNames[0] != null && strNames[0].length() > 0) {
                            letter = tileProvider.getLetterTile(String.valueOf(strNames[0].charAt(0)),
                                    "" + position, tileSize, tileSize);
                        } else if (strNames[1] != null && strNames[1].length() > 0) {
                            strNames[1].replaceAll(" ", "");
                            letter = tileProvider.getLetterTile(String.valueOf(strNames[1].charAt(0)),
                                    "" + position, tileSize, tileSize);
                        } else {
                            letter = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                        }

                        // The letter bitmap goes through Glide into the view, so unlike the image
                        // tile it is applied asynchronously.
                        Glide.with(mContext)
                                .load(letter)
                                .into(holder.ivProfile);
                    }
                }
            } catch (Exception e) {
                // Any exception while picking or drawing the tile falls back to the default icon.
                e.printStackTrace();
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        }else {
            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }
}
