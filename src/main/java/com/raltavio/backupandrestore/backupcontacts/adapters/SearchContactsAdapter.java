/*
 * Binds a list of Contact objects into RecyclerView rows that show a name, a number and a profile
 * picture, and opens UserProfileActivity when a row's picture or detail area is tapped. Each bind
 * stores the contact in its holder, then starts a Glide load of the contact's photo string. The
 * load's listener writes into the row only while the holder still holds that contact. When the
 * photo fails to load or is null, the display name is split on spaces and setProfileTile draws an
 * initials tile, or an image tile for names that begin with a digit or '+', with a default user
 * icon when a part is empty or something throws. The adapter reads the caller's list directly, so
 * that list's size and order decide the rows.
 */
package com.raltavio.backupandrestore.backupcontacts.adapters;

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
import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.activity.UserProfileActivity;
import com.raltavio.backupandrestore.backupcontacts.models.Contact;
import com.raltavio.backupandrestore.backupcontacts.utils.LetterTileProvider;

import java.util.ArrayList;

public class SearchContactsAdapter extends RecyclerView.Adapter<SearchContactsAdapter.ContactViewHolder> {

    /**
     * The caller's list reference, kept as given; getItemCount and getItem read it directly on
     * every call.
     */
    private ArrayList<Contact> mContacts ;
    private Context mContext;
    /**
     * Created once with the adapter's context and used for the digit or '+' image tiles; the
     * letter-tile branch builds its own provider on each call.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Tile width and height in pixels, read once from the letter_tile_size dimension so every
     * generated tile is the same square size.
     */
    private final int tileSize;


    public SearchContactsAdapter(Context context, ArrayList<Contact> contacts) {
        mContacts=contacts;
        mContext=context;
        tileProvider= new LetterTileProvider(mContext);
        tileSize= mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.search_contact_item,null);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, final int position) {
        Contact item = getItem(position);

        // The last argument fills bind's isReserved parameter, which bind never reads.
        holder.bind(item,getSection(item),position,false);
    }

    /**
     * Returns the upper-cased first character of the display name, or an empty string for a null
     * or empty name. The bound row never uses it.
     */
    private String getSection(Contact contact) {

            return (contact.getDisplayName() == null || contact.getDisplayName().isEmpty()) ? "" : contact.getDisplayName().substring(0, 1).toUpperCase();

    }

    private Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    /**
     * Sets the row's picture from a display name already split on spaces, passing the row position
     * as text as the tile key. Otherwise the first letters of the first two parts form the tile,
     * so "Ann Lee" gives "AL" and "Ann" gives "A". With a double space, "Ann  Lee" splits into
     * "Ann", "" and "Lee", the empty second part fails the two-part test, and the tile shows just
     * "A".
     */
    private void setProfileTile(String [] name,int position,ContactViewHolder holder){
        // An empty array gets the default icon; split drops trailing empty strings, so a name made
        // only of spaces arrives here with length zero, while an empty name arrives as one empty
        // part.
        if (name.length >0) {
            try {
                // An empty first part, as from a name starting with a space, gets the default icon.
                if (name[0].length()>0) {
                    // A first character from '0' to '9' or a '+' marks a name that begins like a
                    // number, and such names get an image tile instead of letters.
                    if (('0' <= name[0].charAt(0) && name[0].charAt(0) <= '9') || name[0].charAt(0) == '+') {
                        try {
                            Bitmap icon = tileProvider.getImageTile(position + "", tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(icon);
                        } catch (Exception ex) {
                            // A failure to build the image tile is logged and the row shows the
                            // default icon instead.
                            ex.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap letterTile = null;
                        if (name != null && name.length >= 2 && name[0].length()>0 && name[1].length()>0)
                            letterTile = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0)), position + "", tileSize, tileSize);
                        else if (name[0] != null && name[0].length()>0)
                            letterTile = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)), position + "", tileSize, tileSize);
                        else if (name[1] != null && name[1].length()>0) {
                            name[1].replaceAll(" ", "");
                            letterTile = tileProvider.getLetterTile(String.valueOf(name[1].charAt(0)), position + "", tileSize, tileSize);
                        } else
                            letterTile = tileProvider.getLetterTile("##", position + "", tileSize, tileSize);

                        // Loading the bitmap through Glide, rather than setting it directly, makes
                        // it the current Glide request for this ImageView, so a later request into
                        // the same view replaces it.
                        Glide.with(mContext)
                                .load(letterTile)
                                .into(holder.ivProfile);
                    }
                } else {
                    holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }
            catch (Exception ex){
                // Any exception while building a tile ends in the default icon rather than leaving
                // the picture from the row's previous contact.
                ex.printStackTrace();
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        }
        else{
            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Holds one row's views and the contact last bound to it; the image listeners compare against
     * boundItem so that results meant for an earlier contact are ignored after the row is
     * recycled.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName;
        private final TextView txtNumber;
        private final ImageView ivProfile;
        private final LinearLayout detailedLayout;
        /**
         * Set at the start of every bind; the Glide callbacks compare it by identity with the
         * contact they were started for.
         */
        private Contact boundItem;

        public ContactViewHolder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.txtName);
            txtNumber = (TextView) view.findViewById(R.id.txtNumber);
            ivProfile =(ImageView) view.findViewById(R.id.ivProfile);
            detailedLayout = (LinearLayout) view.findViewById(R.id.detailLayout);
        }

        /**
         * Fills the row for item in order: name, number, picture, then the two click handlers. The
         * letter and isReserved parameters are not read.
         */
        public void bind(final Contact item, String letter, final int position, boolean isReserved) {

            boundItem = item;
            mName.setText(item.getDisplayName());
            // The formatted number is shown when it is non-null and non-empty; otherwise the raw
            // phone number is shown, which may itself be null or empty.
            String number = "";
            if(item.getFormattedNumber() != null && !item.getFormattedNumber().equalsIgnoreCase("")){
                number = item.getFormattedNumber();
            }else{
                number = item.getPhoneNumber();
            }
            txtNumber.setText(number);

            // A non-empty photo string is loaded with submit, which fetches the drawable without a
            // view target, so the listener alone decides what the ImageView shows.
            if(!(item.getStrPhoto()==null || item.getStrPhoto().equals(""))){
                Glide.with(mContext).load((item.getStrPhoto() != null && item.getStrPhoto().length() >0) ?  item.getStrPhoto():"")
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // The row has been rebound to another contact since this load
                                // started, so the result is dropped.
                                if (boundItem != item) return false;
                                try {
                                    if(item.getDisplayName()!=null){
                                        // On failure this builds the tile from the display name
                                        // split on spaces.
                                        String [] name = item.getDisplayName().split(" ");
                                        setProfileTile(name,position,ContactViewHolder.this);
                                    }
                                    else{
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                }
                                catch (Exception ex){
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                                // Returning false leaves Glide's own failure handling in place;
                                // the row's picture has already been set above.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (boundItem != item) return false;
                                ivProfile.setImageDrawable(resource);
                                return false;
                            }
                        }).submit();
            }
            else{
                // Reached when the photo string is null or empty; an empty string is still passed
                // to Glide, so a failed load ends in the same name tile as above.
                try {
                    if (item.getStrPhoto() != null) {
                        Glide.with(mContext).load(item.getStrPhoto())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        if (boundItem != item) return false;
                                        try {
                                            if(item.getDisplayName()!=null){
                                                String [] name = item.getDisplayName().split(" ");
                                                setProfileTile(name,position,ContactViewHolder.this);
                                            }
                                            else{
                                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                            }

                                        } catch (Exception ex) {
                                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        if (boundItem != item) return false;
                                        ivProfile.setImageDrawable(resource);
                                        return false;
                                    }
                                }).submit();
                    }
                    else if(item.getDisplayName()!=null){
                        String [] name = item.getDisplayName().split(" ");
                        setProfileTile(name,position,ContactViewHolder.this);
                    }
                    else{
                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                }
                catch (Exception ex){
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }

            // Both the picture and the detail area open the profile screen with the same extras.
            // The raw phone number is sent, not the formatted one shown in the row, and position
            // is the adapter position captured at bind time.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", item.getContactID());
                    intent.putExtra("contactNumber", item.getPhoneNumber());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });
            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println(">>> number is 00::::" + item.getPhoneNumber());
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


}
