/*
 * Shows a contact list in a RecyclerView where each row has a name, a number, an avatar and an
 * optional letter header. The constructor and setData both run fillSections, which records the
 * list index of the first contact for each uppercase initial. onBindViewHolder compares the row
 * position against that map to decide whether the header shows. The view holder's bind loads the
 * photo through Glide, and when loading fails or there is no photo it falls back to
 * setProfileTile, which draws a number tile or an initials tile. Taps on the avatar open
 * UserProfileActivity, while taps on the details area go to the registered ItemClickListener.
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class EmojiContactsAdapter extends RecyclerView.Adapter<EmojiContactsAdapter.ContactViewHolder> {
    private ArrayList<Contact> mContacts;
    private Context mContext;
    private String[] mSections;
    private ArrayList<String> mSectionList;
    /**
     * Maps each uppercase initial to the index of the first contact that starts with it;
     * LinkedHashMap keeps insertion order, which follows the list order.
     */
    private LinkedHashMap<String, Integer> mMapIndex;

    private ItemClickListener itemClickListener;
    /**
     * Created once and reused for number tiles; setProfileTile builds its own LetterTileProvider
     * for initials tiles.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Tile width and height in pixels, read once from the letter_tile_size dimension.
     */
    private final int tileSize;

    public EmojiContactsAdapter(Context context, ArrayList<Contact> contacts) {
        this.mContacts = contacts;
        this.mContext = context;
        this.tileProvider = new LetterTileProvider(mContext);
        this.tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        fillSections();
    }

    /**
     * Must run whenever mContacts changes, since onBindViewHolder relies on mMapIndex matching the
     * current list. For example, "anna", "Alex", "Bob" give {A=0, B=2}, because "Alex" at index 1
     * finds A already present. Contacts with an empty display name get no entry.
     */
    private void fillSections() {
        mMapIndex = new LinkedHashMap<>();
        for (int x = 0; x < mContacts.size(); x++) {
            Contact contact = mContacts.get(x);
            String name = contact.getDisplayName();
            if(name.length() > 0) {
                String ch = name.substring(0, 1);
                ch = ch.toUpperCase();
                // Only the first occurrence is kept, so a letter's header goes above its earliest
                // row in list order.
                if (!mMapIndex.containsKey(ch)) {
                    mMapIndex.put(ch, x);
                }
            }
        }
        Set<String> sectionLetters = mMapIndex.keySet();
        mSectionList = new ArrayList<>(sectionLetters);
        Collections.sort(mSectionList);
        mSections = new String[mSectionList.size()];
        mSectionList.toArray(mSections);
    }

    /**
     * Replaces the list reference and rebuilds the section index before notifying, so the rows
     * that are bound again read the new map.
     */
    public void setData(ArrayList<Contact> contacts) {
        this.mContacts = contacts;
        fillSections();
        notifyDataSetChanged();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.emoji_contact_item, null);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        Contact item = getItem(position);
        String section = getSection(item);
        // The header shows only on the row whose index the map stored for its initial: with {A=0,
        // B=2}, row 1 hides its header and row 2 shows "B".
        holder.bind(item, section, position, Integer.valueOf(position).equals(mMapIndex.get(section)));
    }

    /**
     * Produces the same uppercase first letter that fillSections uses as a map key, so the lookup
     * in onBindViewHolder matches. An empty display name, which fillSections skips, gives "" and
     * so no map entry.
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

    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName, mSectionName, txtNumber;
        private final ImageView ivProfile;
        private final ImageView ivFavorite;
        private final LinearLayout detailedLayout;


        public ContactViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.txtName);
            mSectionName = (TextView) itemView.findViewById(R.id.section_title);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            ivProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            ivFavorite = (ImageView) itemView.findViewById(R.id.icnFavorite);
            detailedLayout = (LinearLayout)itemView.findViewById(R.id.detailedLayout);
        }

        /**
         * position is the adapter position at bind time; the click listeners and the tile calls
         * capture it.
         */
        public void bind(final Contact contact, String section, final int position,
                         boolean showSection) {
            ivProfile.setTag(R.id.ivProfile, contact);
            mName.setText(contact.getDisplayName());
            mSectionName.setText(section);
            mSectionName.setVisibility(showSection ? View.VISIBLE : View.GONE);
            // The tag carries the starred flag as the string "true" or "false".
            mSectionName.setTag("" + contact.isStarred());
            // The favorite icon shows only for a starred contact in the first row; every other row
            // hides it.
            if (position == 0 && contact.isStarred()) {
                ivFavorite.setVisibility(View.VISIBLE);
            } else {
                ivFavorite.setVisibility(View.GONE);
            }

            // Prefers the formatted number and falls back to the raw phone number when the
            // formatted one is null or empty.
            String number = "";
            if (contact.getFormattedNumber() != null && !contact.getFormattedNumber().equalsIgnoreCase("")) {
                number = contact.getFormattedNumber();
            } else {
                number = contact.getPhoneNumber();
            }
            txtNumber.setText(number);
            // For a non-empty photo string, Glide loads it with submit(), so no view target is set
            // and the listener alone puts the result into ivProfile.
            if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals("")) {
                String strPhoto = "";
                if (contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0) {
                    strPhoto = contact.getStrPhoto();
                }
                Glide.with(mContext).load(strPhoto).listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (ivProfile.getTag(R.id.ivProfile) != contact) {
                            return false;
                        }
                        try {
                            if (contact.getStrPhoto() != null) {
                                String imageName = contact.getStrPhoto();
                                String[] parts = imageName.split(" ");
                                // On failure the tile is built from the photo string split on
                                // spaces, so setProfileTile looks at the photo string's first
                                // characters rather than at the name.
                                setProfileTile(parts, position, ContactViewHolder.this);
                            } else {
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception ex) {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                        // Returning false from the listener lets Glide continue its own failure
                        // and success handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (ivProfile.getTag(R.id.ivProfile) == contact) {
                            ivProfile.setImageDrawable(resource);
                        }
                        return false;
                    }
                }).submit();
            } else {
                try {
                    // This branch is also reached with an empty photo string; Glide still tries to
                    // load it, and a failure falls back to a tile from the display name.
                    if (contact.getStrPhoto() != null) {
                        Glide.with(mContext).load(contact.getStrPhoto()).listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (ivProfile.getTag(R.id.ivProfile) != contact) {
                                    return false;
                                }
                                try {
                                    if (contact.getDisplayName()!=null) {
                                        String imageName = contact.getDisplayName();
                                        String[] parts = imageName.split(" ");
                                        setProfileTile(parts, position, ContactViewHolder.this);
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
                                if (ivProfile.getTag(R.id.ivProfile) == contact) {
                                    ivProfile.setImageDrawable(resource);
                                }
                                return false;
                            }
                        }).submit();
                    } else if (contact.getDisplayName() != null) {
                        String imageName = contact.getDisplayName();
                        String[] parts = imageName.split(" ");
                        setProfileTile(parts, position, this);
                    } else {
                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                } catch (Exception e) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }

            // Opens the profile screen, passing the contact ID, raw phone number and row position
            // as extras.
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

            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on the details area do nothing until setItemClickListener has been
                    // called.
                    if(itemClickListener != null){
                        itemClickListener.onItemClickListener(contact.getStrPhoto(), contact.getPhoneNumber(), contact.getDisplayName(), position);
                    }
                }
            });
        }
    }

    // Numbers get an image tile, names get a tile with their initials.
    private void setProfileTile(String[] parts, int position, ContactViewHolder holder) {
        // A string of only spaces splits into an empty array and gets the default icon; any other
        // string yields at least one part.
        if (parts.length > 0) {
            try {
                if (parts[0].length() > 0) {
                    char c = parts[0].charAt(0);
                    // A leading digit or '+' marks a number-like value, which gets the image tile
                    // instead of letters; e.g. "+1 555" takes this branch.
                    if (('0' <= c && c <= '9') || c == '+') {
                        try {
                            Bitmap img = tileProvider.getImageTile(position + "", tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(img);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap letterImg = null;
                        // Two initials come from the first two space-separated parts: "John Smith"
                        // gives "JS", while "Cher" gives "C".
                        if (parts.length >= 2 && parts[0].length() > 0 && parts[1].length() > 0) {
                            String combine = String.valueOf(parts[0].charAt(0)) + String.valueOf(parts[1].charAt(0));
                            letterImg = tileProvider.getLetterTile(combine, position + "", tileSize, tileSize);
                        } else if ((parts[0] != null)&&(parts[0].length() > 0)) {
                            letterImg = tileProvider.getLetterTile(String.valueOf(parts[0].charAt(0)), position + "", tileSize, tileSize);
                        } else if (parts[1] != null && parts[1].length() > 0) {
                            parts[1] = parts[1].replaceAll(" ", "");
                            letterImg = tileProvider.getLetterTile(String.valueOf(parts[1].charAt(0)), position + "", tileSize, tileSize);
                        } else
                            letterImg = tileProvider.getLetterTile("##", position + "", tileSize, tileSize);

                        // The letter bitmap is handed to Glide, which puts it into the avatar
                        // view.
                        Glide.with(mContext).load(letterImg).into(holder.ivProfile);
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
     * Only one listener is held; a new call replaces the previous one.
     */
    public void setItemClickListener(ItemClickListener clickListener){
        this.itemClickListener = clickListener;
    }

    public interface ItemClickListener{
        void onItemClickListener(String imgURL, String phoneNumber, String name, int position);
    }
}
