/*
 * Binds a list of Contact objects to RecyclerView rows. Each row shows a name, a phone number and
 * a profile image, with a letter section header above the first contact for each initial. The
 * constructor and setData both rebuild an index that maps each uppercase initial to the first list
 * position that has it, and onBindViewHolder reads that index to decide whether a header is
 * visible. Images come through Glide when the contact has a photo string, with a
 * LetterTileProvider tile or a default icon as the fallback. Tapping the image opens
 * UserProfileActivity, and tapping the detail area forwards the contact's fields to an optional
 * ItemClickListener.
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
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contactbackupbackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupbackup.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class EmojiContactsAdapter extends RecyclerView.Adapter<EmojiContactsAdapter.ContactViewHolder> {
    private ArrayList<Contact> mContacts;
    private Context mContext;
    /**
     * Keys are uppercase first characters of display names, and values are the index of the first
     * contact in mContacts with that character, kept in list order.
     */
    private LinkedHashMap<String, Integer> mMapIndex;
    /**
     * Same letters as the mMapIndex keys, but sorted.
     */
    private ArrayList<String> mSectionList;
    private String[] mSections;


    private ItemClickListener itemClickListener;
    /**
     * A single tile provider built at construction and reused by the digit branch of
     * setProfileTile.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Pixel size read from the letter_tile_size dimension and used as both width and height of
     * every generated tile.
     */
    private final int tileSize;

    public EmojiContactsAdapter(Context context, ArrayList<Contact> data) {
        this.mContacts = data;
        this.mContext = context;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // Must run after mContacts is assigned, because it walks that list to build the section
        // index.
        fillSections();
    }

    private void fillSections()
    {
        mMapIndex = new LinkedHashMap<String, Integer>();
        for (int x = 0; x < this.mContacts.size(); x++) {
            String contactTitle = this.mContacts.get(x).getDisplayName();
            // Empty display names are skipped, so they never get a section entry.
            if(contactTitle.length()>0) {
                String ch = contactTitle.substring(0, 1);
                ch = ch.toUpperCase();
                // Only the first occurrence is recorded, so the header row depends on list order,
                // not on sorting. For example, "bob", "Ann", "Ben" gives B→0 and A→1, and "Ben" at
                // 2 gets no header.
                if (!mMapIndex.containsKey(ch)) {
                    mMapIndex.put(ch, x);
                }
            }
        }

        Set<String> sectionLetters = mMapIndex.keySet();

        // create a list from the set to sort
        mSectionList = new ArrayList<String>(sectionLetters);
        // Sorts by String natural order, while mMapIndex keeps its original list order.
        Collections.sort(mSectionList);
        mSections = new String[mSectionList.size()];
        mSectionList.toArray(mSections);
    }

    public void setData(ArrayList<Contact> data){
        this.mContacts = data;
        // The index is rebuilt before notifyDataSetChanged so that rebinding rows look up headers
        // against the new list.
        fillSections();
        notifyDataSetChanged();
    }
    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.emoji_contact_item, null);
        ContactViewHolder holder = new ContactViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder viewHolder, int position) {
        Contact contact = getItem(position);
        String section = getSection(contact);
        // A header shows only on the row whose index is stored for its letter, which is the first
        // contact starting with it. For example, with "Ann", "Al", "Bob" the header shows at 0 and
        // 2. An empty display name gives an empty section, which gets no header.
        viewHolder.bind(contact, section, position, Integer.valueOf(position).equals(mMapIndex.get(section)));
    }



    /**
     * Derives the key exactly as fillSections does, first character uppercased, so the mMapIndex
     * lookup in onBindViewHolder matches.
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
        private final TextView mName, mSectionName,txtNumber;
        private final ImageView ivProfile,ivFavorite;
        private final LinearLayout detailedLayout;
        public ContactViewHolder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.txtName);
            mSectionName = (TextView) view.findViewById(R.id.section_title);
            txtNumber = (TextView) view.findViewById(R.id.txtNumber);
            ivProfile = (ImageView) view.findViewById(R.id.ivProfile);
            ivFavorite = (ImageView) view.findViewById(R.id.icnFavorite);
            detailedLayout = (LinearLayout) view.findViewById(R.id.detailedLayout);
        }

        public void bind(Contact item,String section, int position, boolean showHeader)
        {
            // Records which contact this holder currently shows. The Glide callbacks compare
            // against this tag and drop results if the recycled holder was rebound to another
            // contact while the load ran.
            ivProfile.setTag(R.id.ivProfile, item);
            mName.setText(item.getDisplayName());
            mSectionName.setText(section);

            if(showHeader)
            {
                mSectionName.setVisibility(View.VISIBLE);
            }
            else
            {
                mSectionName.setVisibility(View.GONE);
            }   ;
            mSectionName.setTag(item.isStarred() + "");
            // The star icon can appear only on the row at position 0, and only if that contact is
            // starred.
            if(position == 0 && item.isStarred())
                ivFavorite.setVisibility(View.VISIBLE);
            else
                ivFavorite.setVisibility(View.GONE);
            // The formatted number is used when non-null and non-empty, and the raw phone number
            // otherwise.
            String number = (item.getFormattedNumber() != null && !item.getFormattedNumber().equalsIgnoreCase("")) ? item.getFormattedNumber() : item.getPhoneNumber();
            txtNumber.setText(number);

            // Branch for a non-empty photo string, which is loaded as the image source.
            if (item.getStrPhoto() != null && !item.getStrPhoto().equals("")) {


                String url = "";
                if (item.getStrPhoto() != null && item.getStrPhoto().length() > 0){

                    url = item.getStrPhoto();


                }



                Glide.with(mContext)
                        .load(url)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                // The holder has moved on to another contact, so this failure no
                                // longer concerns the visible row.
                                if (ivProfile.getTag(R.id.ivProfile) != item) {
                                    return false;
                                }
                                try {

                                    if (item.getStrPhoto() != null) {
                                        String name = item.getStrPhoto();
                                        // On failure the tile is built from the words of the photo
                                        // string itself, split on single spaces.
                                        String array[] = name.split(" ");

                                        setProfileTile(array, position, ContactViewHolder.this);
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }


                                } catch (Exception ignored) {

                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }

                                // Returning false lets Glide continue its normal failure handling
                                // after the fallback is set.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                // The drawable is applied by hand, and only if the holder still
                                // shows this contact.
                                if (ivProfile.getTag(R.id.ivProfile) == item) {
                                    ivProfile.setImageDrawable(resource);
                                }

                                return false;
                            }
                        })
                        .submit();
            } else {

                try {


                    // Reaching here with a non-null photo means it is the empty string, which is
                    // still handed to Glide; its failure callback falls back to a tile from the
                    // display name.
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
                                                String name = item.getDisplayName();
                                                String array[] = name.split(" ");

                                                setProfileTile(array, position, ContactViewHolder.this);
                                            } else {
                                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        } catch (Exception ignored) {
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

                    } else {

                        // A null photo goes straight to a tile built from the display name's
                        // words.
                        if (item.getDisplayName() != null) {
                            String name = item.getDisplayName();
                            String array[] = name.split(" ");

                            setProfileTile(array, position, this);
                        } else {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                    }
                } catch (Exception ignored) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }


            }

            // Set again on every bind so the click uses the item and position of the current
            // binding, not those of a recycled one.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From","Contact");
                    // UserProfileActivity receives the source marker, contact ID, phone number and
                    // adapter position as extras.
                    intent.putExtra("contactID",item.getContactID());
                    intent.putExtra("contactNumber",item.getPhoneNumber());
                    intent.putExtra("position",position);
                    mContext.startActivity(intent);

                }
            });

            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing until a listener is registered through
                    // setItemClickListener.
                    if (itemClickListener != null)
                        itemClickListener.onItemClickListener(item.getStrPhoto(),item.getPhoneNumber(),item.getDisplayName(),position);
                }
            });

        }
    }// end of viewholder
    /////////////////////////Set Tile////////////////////
    private void setProfileTile(String[] array, int position, ContactViewHolder contactViewHolder) {
        // The whole tile choice is wrapped so that any exception ends in the default user icon.
        try {
            if (array.length > 0) {
                if (array[0].length() > 0)
                {
                    char c = array[0].charAt(0);


                    // A name starting with a digit or '+' gets an image tile from the shared
                    // provider, keyed by the position as text, instead of letters.
                    if ('0' <= c && c <= '9' || c == '+') {

                        try {
                            Bitmap b = tileProvider.getImageTile(position+"", tileSize,
                                    tileSize);
                            contactViewHolder.ivProfile.setImageBitmap(b);


                        } catch (Exception e) {
                            e.printStackTrace();
                            contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {

                        // A fresh provider is created here, shadowing the field, for letter tiles
                        // only.
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap b;


                        // Two non-empty words give two initials, so "John Smith" becomes "JS".
                        // Otherwise one word gives a single letter, so "John" becomes "J".
                        if (array.length >= 2 && array[0].length() > 0 && array[1].length() > 0) {
                            b = tileProvider.getLetterTile(array[0].charAt(0) + "" + array[1].charAt(0)
                                    + "", position+"", tileSize, tileSize);


                        } else if (array[0] != null && array[0].length() > 0) {
                            b = tileProvider.getLetterTile(array[0].charAt(0) + "", position+"",
                                    tileSize, tileSize);


                        } else if (array[1] != null && array[1].length() > 0) {
                            String text = array[1].replaceAll(" ", "");
                            b = tileProvider.getLetterTile(array[1].charAt(0) + "", position+"",
                                    tileSize, tileSize);


                        } else {

                            b = tileProvider.getLetterTile("##", position+"", tileSize, tileSize);


                        }


                        // Letter tiles are passed through Glide into the view, while the digit
                        // branch sets its bitmap directly.
                        Glide.with(mContext)
                                .load(b)
                                .into(contactViewHolder.ivProfile);


                    }
                }
            } else {

                // An empty word array falls back to the default icon.
                contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);

            }
        } catch (Exception e) {
            e.printStackTrace();
            contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }



    /**
     * Replaces any previous listener; passing null turns off detail-area click forwarding.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Callback receiving the contact's photo string, phone number, display name and row position.
     */
    public interface ItemClickListener {
        void onItemClickListener(String uri, String number,String name,int pos);
    }
}
