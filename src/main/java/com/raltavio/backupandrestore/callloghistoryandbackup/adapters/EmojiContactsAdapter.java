/*
 * Binds a list of Contact objects to RecyclerView rows that show a name, a number, an optional
 * first-letter section header and a profile image. The constructor and setData both run
 * fillSections, which maps each uppercased first letter to the first list index that has it.
 * onBindViewHolder then shows the header only on that row. Each ContactViewHolder.bind clears any
 * earlier image request, tags the ImageView with its contact and starts an asynchronous photo load
 * whose callbacks check that tag before touching the view. When the photo fails or is absent,
 * setProfileTile draws a digit tile or an initials tile from the words of the display name,
 * falling back to a default drawable.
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
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.activity.UserProfileActivity;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.Contact;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class EmojiContactsAdapter extends RecyclerView.Adapter<EmojiContactsAdapter.ContactViewHolder> {


    /**
     * Used for the digit and '+' tiles; letter tiles build a fresh provider on each setProfileTile
     * call instead.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Tile width and height in pixels, read once from the letter_tile_size dimension and used for
     * every tile.
     */
    private final int tileSize;
    private ArrayList<Contact> mContacts;
    private Context mContext;
    /**
     * Maps each uppercased first letter to the index of the first contact with that letter, kept
     * in order of first appearance; replaced whole on every fillSections run.
     */
    private LinkedHashMap<String, Integer> mMapIndex;
    /**
     * mSections and mSectionList hold the same letters, sorted, and are rebuilt together in
     * fillSections.
     */
    private String[] mSections;
    private ArrayList<String> mSectionList;
    private ItemClickListener itemClickListener;

    public EmojiContactsAdapter(Context context, final ArrayList<Contact> contacts) {

        this.mContacts = contacts;
        this.mContext = context;
        tileProvider = new LetterTileProvider(this.mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

        fillSections();
    }


    /**
     * Scans in list order and keeps only the first index per letter, so the list need not be
     * sorted. For names "alice", "Bob", "amy" the map becomes A to 0 and B to 1, and "amy" at 2
     * gets no header. Names of length zero are skipped, and a null display name throws.
     */
    private void fillSections() {
        mMapIndex = new LinkedHashMap<String, Integer>();
        for (int x = 0; x < mContacts.size(); x++) {
            String name = mContacts.get(x).getDisplayName();
            if (name.length() > 0) {
                String ch = name.substring(0, 1);
                ch = ch.toUpperCase();
                if (!mMapIndex.containsKey(ch)) {
                    mMapIndex.put(ch, x);
                }
            }
        }

        Set<String> sectionLetters = mMapIndex.keySet();
        // create a list from the set to sort
        mSectionList = new ArrayList<String>(sectionLetters);
        // The keys are already uppercase, so letters sort A to Z, and digits and symbols sort by
        // their char values.
        Collections.sort(mSectionList);
        mSections = new String[mSectionList.size()];
        mSectionList.toArray(mSections);
    }

    /**
     * Keeps the given list rather than a copy, and rebuilds the section index before notifying so
     * that the rebound rows see headers for the new data.
     */
    public void setData(ArrayList<Contact> contacts) {
        mContacts = contacts;
        fillSections();
        notifyDataSetChanged();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the item root's layout parameters apply.
        View viewItem = LayoutInflater.from(mContext).inflate(R.layout.emoji_contact_item, parent, false);
        return new ContactViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(EmojiContactsAdapter.ContactViewHolder holder, int position) {

        final Contact item = getItem(position);
        String section = getSection(item);
        // An empty display name gives the section "", which is never a key, so index is null and
        // no header shows.
        Integer index = mMapIndex.get(section);
        // the section header is shown only on the first contact of its letter
        holder.bind(item, section, position, index != null && index == position);

    }

    /**
     * Returns an empty section for an empty display name, which fillSections also skips; throws on
     * a null display name.
     */
    private String getSection(Contact item) {
        String name = item.getDisplayName();
        return name.length() > 0 ? name.substring(0, 1).toUpperCase() : "";
    }

    private Contact getItem(int index) {
        return mContacts.get(index);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    /**
     * Chooses the image from the words of a display name. A first word starting with a digit or
     * '+' gets an image tile, with the row position as text as its key. Any other first word gets
     * initials from the first two words, e.g. "John Smith" becomes "JS" and "Madonna" becomes "M".
     * Any exception ends with the default drawable.
     */
    private void setProfileTile(final String[] strings, final int position, final ContactViewHolder viewHolder) {

        if (strings.length > 0) {
            try {

                if (strings[0].length() > 0) {

                    // An empty first word gets the default image instead.
                    char ch = strings[0].charAt(0);
                    if ((('0' <= ch) && (ch <= '9')) || (ch == '+')) {
                        try {
                            Bitmap bitmap = tileProvider.getImageTile(position + "", tileSize, tileSize);
                            viewHolder.ivProfile.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {

                        LetterTileProvider letterTileProvider = new LetterTileProvider(mContext);

                        Bitmap bitmap;
                        // Two initials need both of the first two words to be non-empty. A double
                        // space, as in "Ann  Lee", splits into "Ann", "" and "Lee" and gives only
                        // "A".
                        if (strings.length >= 2 && strings[0].length() > 0 && strings[1].length() > 0) {

                            bitmap = letterTileProvider.getLetterTile(String.valueOf(strings[0].charAt(0)) + String.valueOf(strings[1].charAt(0)), position + "", tileSize, tileSize);
                        } else {

                            if (strings[0] != null && strings[0].length() > 0) {
                                bitmap = letterTileProvider.getLetterTile(String.valueOf(strings[0].charAt(0)), position + "", tileSize, tileSize);

                            } else if (strings[1] != null && strings[1].length() > 0) {
                                strings[1].replaceAll(" ", "");
                                bitmap = letterTileProvider.getLetterTile(String.valueOf(strings[1].charAt(0)), position + "", tileSize, tileSize);
                            } else {
                                bitmap = letterTileProvider.getLetterTile("##", position + "", tileSize, tileSize);

                            }
                        }
                        // Unlike the digit tile, this goes through a Glide request bound to the
                        // view, so bind must clear that request from ivProfile before the row is
                        // reused.
                        Glide.with(mContext).load(bitmap).into(viewHolder.ivProfile);
                    }
                } else {
                    viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }

            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the row's photo string, phone number, display name and bound position when its
     * detail area is tapped.
     */
    public interface ItemClickListener {

        void onItemClickListener(String photoUrl, String phoneNumber, String displayName, int position);
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView mName;
        private final TextView mSectionName;
        private final TextView txtNumber;
        private final ImageView ivProfile;
        private final ImageView ivFavorite;
        private final LinearLayout detailedLayout;
        /**
         * The future of the photo request from the last bind, kept so that the next bind can
         * cancel it.
         */
        private FutureTarget<Drawable> pendingLoad;

        public ContactViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.txtName);
            mSectionName = (TextView) itemView.findViewById(R.id.section_title);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            ivProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            ivFavorite = (ImageView) itemView.findViewById(R.id.icnFavorite);
            detailedLayout = (LinearLayout) itemView.findViewById(R.id.detailedLayout);
        }

        /**
         * The photo load and the tile fallback both run asynchronously through the listener; a
         * rebind cancels the pending load and retags the view so it cannot land on another row.
         */
        public void bind(final Contact contact, String bucket, final int position, boolean fShowBucket) {

            mName.setText(contact.getDisplayName());

            mSectionName.setText(bucket);
            mSectionName.setVisibility(fShowBucket ? View.VISIBLE : View.GONE);
            // Stores the starred flag on the header view as the text "true" or "false".
            mSectionName.setTag("" + contact.isStarred());

            // The favourite icon shows only on the row at position 0, and only when that contact
            // is starred.
            if (position == 0 && contact.isStarred()) {

                ivFavorite.setVisibility(View.VISIBLE);
            } else {

                ivFavorite.setVisibility(View.GONE);
            }

            // Uses the formatted number unless it is null or empty, and otherwise the raw phone
            // number.
            String number = contact.getFormattedNumber() != null && !contact.getFormattedNumber().equalsIgnoreCase("") ?
                    contact.getFormattedNumber() : contact.getPhoneNumber();
            txtNumber.setText(number);


            // Cancelling the old future stops its work for a recycled holder; the tag checks in
            // the callbacks cover any callback that still arrives.
            if (pendingLoad != null) {
                pendingLoad.cancel(true);
                pendingLoad = null;
            }
            // Clears any request Glide bound to ivProfile, such as a letter tile loaded by
            // setProfileTile during an earlier bind.
            Glide.with(mContext).clear(ivProfile);
            // The contact object itself is the tag, and the callbacks compare it by reference, so
            // a rebind to another contact turns older callbacks into no-ops.
            ivProfile.setTag(R.id.ivProfile, contact);

            // A non-empty photo string is loaded first. On failure the display name is split into
            // words for the tile.
            if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals("")) {

                String strPhoto = contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0 ? contact.getStrPhoto() : "";
                // submit() loads without a view target, so the drawable reaches ivProfile only
                // through onResourceReady. Returning false from either callback leaves Glide's own
                // handling unchanged.
                pendingLoad = Glide.with(mContext)
                        .load(strPhoto)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                if (ivProfile.getTag(R.id.ivProfile) != contact) {
                                    return false;
                                }
                                try {

                                    if (contact.getDisplayName() != null) {
                                        // Splits on single spaces, so the words passed to
                                        // setProfileTile may include empty strings.
                                        String[] strings = contact.getDisplayName().split(" ");
                                        setProfileTile(strings, position, ContactViewHolder.this);
                                    } else
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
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
                        }).submit();
            }
            else {
                try {

                    if (contact.getStrPhoto() != null) {
                        // Reached for an empty photo string, which is still handed to Glide; any
                        // tile then comes from onLoadFailed.
                        pendingLoad = Glide.with(mContext)
                                .load(contact.getStrPhoto())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                        if (ivProfile.getTag(R.id.ivProfile) != contact) {
                                            return false;
                                        }
                                        try {

                                            if (contact.getDisplayName() != null) {
                                                String[] strings = contact.getDisplayName().split(" ");
                                                setProfileTile(strings, position, ContactViewHolder.this);
                                            } else
                                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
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
                                }).submit();

                    } else {
                        // A null photo skips Glide and draws the tile at once during the bind.
                        if (contact.getDisplayName() != null) {
                            String[] strings = contact.getDisplayName().split(" ");
                            setProfileTile(strings, position, ContactViewHolder.this);
                        } else
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                } catch (Exception e1) {

                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }

            }

            // Tapping the image opens UserProfileActivity with the contact ID, the phone number
            // and the position captured at bind time.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contact.getContactID());
                    intent.putExtra("contactNumber", contact.getPhoneNumber());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });

            // Taps on the detail area go to the optional itemClickListener, and with none set the
            // tap does nothing.
            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (itemClickListener != null) {

                        itemClickListener.onItemClickListener(contact.getStrPhoto(), contact.getPhoneNumber(), contact.getDisplayName(), position);

                    }
                }
            });
        }
    }
}
