/*
 * Binds a list of contacts to rows that show an alphabet section header, a name, a phone number, a
 * favourite star and a profile picture. The constructor and setData both rebuild an index from
 * each uppercased first letter to the first list position that holds it. onBindViewHolder compares
 * each row's position with that index to decide whether the header shows. Each row's picture is
 * loaded asynchronously with Glide; when there is no photo or loading fails, setProfileTile draws
 * a tile from the display name instead. Taps on the picture open the profile screen, and taps on
 * the details area go to the listener registered with setItemClickListener.
 */
package com.raltavio.backupandrestore.contact.adapters;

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
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contact.models.Contact;
import com.raltavio.backupandrestore.contact.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class EmojiContactsAdapter extends RecyclerView.Adapter<EmojiContactsAdapter.ContactViewHolder> {
    private Context mContext;

    /**
     * The list passed in is kept by reference and not copied here; setData swaps in a new one.
     */
    private ArrayList<Contact> mContacts = new ArrayList<>();
    /**
     * Maps each uppercased first letter to the lowest position whose name starts with it;
     * LinkedHashMap keeps the letters in the order they were first met.
     */
    private LinkedHashMap<String, Integer> mMapIndex;
    /**
     * Sorted copies of the index's letters, as an array and as a list, rebuilt together with
     * mMapIndex.
     */
    private String[] mSections;
    private ArrayList<String> mSectionList;
    /**
     * Shared provider and square pixel size for tiles drawn when a contact has no loadable photo.
     */
    private final LetterTileProvider tileProvider;
    private final int tileSize;

    /**
     * The index is built at once, so every contact passed in needs a non-null display name,
     * because fillSections calls length() on it.
     */
    public EmojiContactsAdapter(Context mContext, ArrayList<Contact> contacts) {
        this.mContacts = contacts;
        this.mContext = mContext;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        fillSections();
    }

    /**
     * Only the first occurrence of each letter is recorded, so a header marks the start of a run
     * only when the list is already sorted by name. For the names Bob, alice, Ben the map becomes
     * B→0, A→1. Ben at position 2 gets no header because B already maps to 0. Empty names are
     * skipped.
     */
    private void fillSections() {
        mMapIndex = new LinkedHashMap<>();

        for (int i = 0; i < mContacts.size(); i++) {
            String name = mContacts.get(i).getDisplayName();
            if (name.length() > 0) {
                String ch = name.substring(0, 1);
                ch = ch.toUpperCase();

                if (!mMapIndex.containsKey(ch)) {
                    mMapIndex.put(ch, i);
                }
            }
        }

        Set<String> sectionLetters = mMapIndex.keySet();

        //create a list from this set
        mSectionList = new ArrayList<String>(sectionLetters);

        // Natural String order compares char codes, so a section such as "1" sorts before "A".
        Collections.sort(mSectionList);

        //Create a new array to hold the letter sections
        mSections = new String[mSectionList.size()];

        mSectionList.toArray(mSections);
    }

    /**
     * The index is rebuilt before notifyDataSetChanged, so the binds that follow look up header
     * positions that match the new list.
     */
    public void setData(ArrayList<Contact> contacts) {
        mContacts = contacts;
        fillSections();
        notifyDataSetChanged();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the layout parameters on the item's root are
        // not resolved against the RecyclerView.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.emoji_contact_item, null);
        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder viewHolder, int position) {

        Contact contact = getItem(position);
        // An empty display name gives an empty section, which fillSections skips too.
        String section = getSection(contact);
        // The header shows only on the row whose position equals the stored first index for its
        // letter; a letter with no entry shows none.
        viewHolder.bind(contact, section, position, Integer.valueOf(position).equals(mMapIndex.get(section)));
    }

    /**
     * Builds the same key that fillSections uses, so the map lookup in onBindViewHolder matches;
     * "zoe" gives "Z".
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
     * Holds one row's views. bind must run on every reuse because it resets the texts, the
     * visibility, the tags and both click listeners.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName, mSectionName, txtNumber;
        private final ImageView ivProfile, ivFavorite;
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
         * The contact is stored as a tag on ivProfile under its own id. The Glide callbacks
         * compare that tag by reference with the contact they were started for, so a result that
         * arrives after the holder was rebound to another contact is dropped.
         */
        public void bind(final Contact contact, String section, final int position, boolean showSection) {
            ivProfile.setTag(R.id.ivProfile, contact);
            mName.setText(contact.getDisplayName());
            mSectionName.setText(section);
            mSectionName.setVisibility(showSection ? View.VISIBLE : View.GONE);
            mSectionName.setTag("" + contact.isStarred());
            // The favourite star can show only on the row at position 0, and only when that
            // contact is starred. Every other row hides it, so a recycled view does not keep it.
            if (position == 0) {
                if (contact.isStarred()) {
                    ivFavorite.setVisibility(View.VISIBLE);
                } else {
                    ivFavorite.setVisibility(View.GONE);
                }
            } else {
                ivFavorite.setVisibility(View.GONE);
            }

            // Prefers the formatted number; a null or empty one falls back to the raw phone
            // number.
            String strNumber = "";
            if (contact.getFormattedNumber() != null && !contact.getFormattedNumber().equalsIgnoreCase("")) {
                strNumber = contact.getFormattedNumber();
            } else {
                strNumber = contact.getPhoneNumber();
            }
            txtNumber.setText(strNumber);
            // A non-empty photo string is fetched with submit(), which is not bound to any view,
            // so the listener itself puts the drawable into ivProfile.
            if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals("")) {
                String strURL = "";
                if (contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0)
                    strURL = contact.getStrPhoto();
                else
                    strURL = "";
                Glide.with(mContext)
                        .load(strURL)
                        .listener(new RequestListener<Drawable>() {
                            // On failure, if the holder still shows this contact, the row gets a
                            // tile built from the space-separated words of the display name. A
                            // null name or an exception while building the tile gives the default
                            // image.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (ivProfile.getTag(R.id.ivProfile) != contact) {
                                    return false;
                                }
                                try {
                                    if (contact.getDisplayName() != null) {
                                        String[] name = contact.getDisplayName().split(" ");
                                        setProfileTile(name, position, ContactViewHolder.this);
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception e1) {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }

                                // Returning false does not consume the event, so Glide's own
                                // handling of the request still runs.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (ivProfile.getTag(R.id.ivProfile) == contact) {
                                    ivProfile.setImageDrawable(resource);
                                }
                                return false;
                            }
                        })
                        .submit();
            } else {
                // Here the photo string is null or empty. An empty string is still handed to Glide
                // with the same listeners, while null draws the tile straight away.
                try {
                    if (contact.getStrPhoto() != null) {
                        Glide.with(mContext)
                                .load(contact.getStrPhoto())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        if (ivProfile.getTag(R.id.ivProfile) != contact) {
                                            return false;
                                        }
                                        try {
                                            if (contact.getDisplayName() != null) {
                                                String[] name = contact.getDisplayName().split(" ");
                                                setProfileTile(name, position, ContactViewHolder.this);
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
                                        if (ivProfile.getTag(R.id.ivProfile) == contact) {
                                            ivProfile.setImageDrawable(resource);
                                        }
                                        return false;
                                    }
                                })
                                .submit();
                    } else {
                        if (contact.getDisplayName() != null) {
                            String[] name = contact.getDisplayName().split(" ");
                            setProfileTile(name, position, ContactViewHolder.this);
                        } else {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                } catch (Exception e2) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }
            // Opens the profile screen with the contact id, phone number and the position the row
            // had when it was bound.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent showProfile = new Intent(mContext, UserProfileActivity.class);
                    showProfile.putExtra("From", "Contact");
                    showProfile.putExtra("contactID", contact.getContactID());
                    showProfile.putExtra("contactNumber", contact.getPhoneNumber());
                    showProfile.putExtra("position", position);
                    mContext.startActivity(showProfile);
                }
            });
            // Forwarded only if a listener is registered, with the photo string, number, name and
            // bind-time position.
            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClickListener(contact.getStrPhoto(), contact.getPhoneNumber(), contact.getDisplayName(), position);
                    }
                }
            });
        }
    }

    /**
     * Chooses the tile from the first word of the name. If that word starts with a digit or '+',
     * getImageTile is used; otherwise the initials are drawn, so "Ann Lee" gives "AL" and "Ann"
     * gives "A". The position string is passed to the provider in both cases. Any exception falls
     * back to the default image.
     */
    private void setProfileTile(String[] name, int position, ContactViewHolder viewHolder) {
        if (name.length > 0) {
            try {
                Bitmap result = null;
                // Nothing is drawn when the first word is empty, as with a name that begins with a
                // space, which split turns into an empty first element.
                if (name[0].length() > 0) {
                    char characterToCheck = name[0].charAt(0);
                    if (('0' <= characterToCheck && characterToCheck <= '9')
                            || (characterToCheck == '+')) {
                        try {
                            result = tileProvider.getImageTile("" + position, tileSize, tileSize);
                            viewHolder.ivProfile.setImageBitmap(result);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                            result = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)) + "" + String.valueOf(name[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (name[0] != null && name[0].length() > 0) {
                            result = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (name[1] != null && name[1].length() > 0) {
                            name[1].replaceAll(" ", "");
                            result = tileProvider.getLetterTile(String.valueOf(name[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else {
                            result = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                        }
                        // The initials bitmap goes through Glide into the view, whereas the image
                        // tile above is set directly.
                        Glide.with(mContext).load(result).into(viewHolder.ivProfile);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Holds a single listener; a later setItemClickListener replaces the earlier one, and null
     * stops row clicks from being reported.
     */
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClickListener(String strPhoto, String strNumber, String strName, int position);
    }
}
