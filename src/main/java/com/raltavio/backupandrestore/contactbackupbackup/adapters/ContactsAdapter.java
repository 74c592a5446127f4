/*
 * Binds a list of contacts to rows in a fast-scrolling list, each with an optional letter header,
 * name, number, avatar and tap actions. fillSections must run over the current list before
 * binding: it maps each upper-cased first letter to the index of the first contact with that
 * letter, and onBindViewHolder shows a header only on that index. Each ContactViewHolder tags its
 * avatar view with the bound contact, so Glide results that arrive after the view is reused are
 * dropped. When there is no photo or it fails to load, setProfileTile draws a letter or number
 * tile instead.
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
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contactbackupbackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactbackupbackup.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionTitleProvider {
    /**
     * Context used for inflating rows, Glide requests, starting activities and placing calls.
     */
    private Context mContext;
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    /**
     * getItemViewType returns only 0 or 2.
     */
    private static final int VIEW_TYPE_AD = 2;
    private ArrayList<Contact> mContacts;
    /**
     * Upper-cased first letter to the index of the first contact starting with it; LinkedHashMap
     * keeps the letters in list order.
     */
    private LinkedHashMap<String, Integer> mMapIndex;
    /**
     * The same letters as mMapIndex, sorted, as an array and as a list.
     */
    private String[] mSections;
    private ArrayList<String> mSectionList;
    /**
     * Shared tile provider, used for names starting with a digit or '+'.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Tile edge in pixels from the letter_tile_size dimension, used for both width and height.
     */
    private final int tileSize;
    // ItemClickListener
    private ItemClickListener itemClickListener;

    /**
     * The list is stored by reference, not copied, and the section index is built at once so the
     * first bind can look up headers.
     */
    public ContactsAdapter(Context context, ArrayList<Contact> contacts) {
        this.mContacts = contacts;
        this.mContext = context;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        fillSections();
    }


    public void fillSections() {
        // The map is cleared and reused rather than replaced, so repeated calls rebuild it from
        // the current mContacts only.
        if (mMapIndex == null) {
            mMapIndex = new LinkedHashMap<String, Integer>();
        } else {
            mMapIndex.clear();
        }
        for (int i = 0; i < mContacts.size(); i++) {
            String name = mContacts.get(i).getDisplayName();
            // A null name, or one of exactly one character, is never indexed, so its row gets no
            // header from this map.
            if (name != null && name.length() > 1) {
                // Upper-casing puts "anna" and "Al" in the same section "A".
                String ch = name.substring(0, 1);
                ch = ch.toUpperCase();
                // HashMap will prevent duplicates
                if (!mMapIndex.containsKey(ch)) {
                    // Only the first index is kept; for names "Anna", "Bob", "Alice" the map holds
                    // A→0 and B→1, so headers land correctly only when the list is grouped by
                    // first letter.
                    mMapIndex.put(ch, i);
                }
            }
        }
        Set<String> sectionLetters = mMapIndex.keySet();
        // create a list from the set to sort
        mSectionList = new ArrayList<String>(sectionLetters);
        // Natural String order, so letters sort by character code.
        Collections.sort(mSectionList);
        mSections = new String[mSectionList.size()];
        mSectionList.toArray(mSections);
    }


    /**
     * Only the list is replaced; mMapIndex still holds positions from the last fillSections call
     * until it is run again.
     */
    public void setData(ArrayList<Contact> contacts) {
        this.mContacts = contacts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v;
        // viewType is not consulted, so every row, ad rows included, gets contact_item and a
        // ContactViewHolder.
        v = LayoutInflater.from(mContext)
                .inflate(R.layout.contact_item, null);

        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Contact item = getItem(position);
        String section = getSection(item);

        int sectionPosition = 0;
        try {
            // For a section not in the map, such as a one-character or empty name, get returns
            // null and unboxing throws; the exception is printed and sectionPosition stays 0.
            sectionPosition = mMapIndex.get(section);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A header shows only on the row whose position equals its letter's first index; with the
        // fallback 0 above, only row 0 could match.
        boolean isSectionHeader = (sectionPosition == position);
        ((ContactViewHolder) holder).bind(item, section, position, isSectionHeader);

    }

    @Override
    public int getItemViewType(int position) {
        // Native-ad rows report type 2, all others type 0.
        if (mContacts.get(position).isNativeAd()) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_CONTENT;
        }
    }

    /**
     * Takes the first character of the display name, upper-cased, or an empty section for an
     * empty or null name.
     */
    private String getSection(Contact item) {
        if (item.getDisplayName() == null || item.getDisplayName().isEmpty()) {
            return "";
        }
        String ch = item.getDisplayName().substring(0, 1);
        ch = ch.toUpperCase();
        return ch;
    }


    private Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    /**
     * Unlike getSection, this keeps the original case, and it returns "..." for a null or empty
     * name.
     */
    @Override
    public String getSectionTitle(int position) {
        if (mContacts.get(position).getDisplayName() != null && !mContacts.get(position).getDisplayName().isEmpty()) {
            return mContacts.get(position).getDisplayName().substring(0, 1);
        } else {
            return "...";
        }
    }

    /**
     * Looks up every child view once per inflated row so bind only sets values and listeners.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName;
        private final TextView txtNumber;
        private final TextView mSectionName;
        private final ImageView ivProfile;
        private final ImageView ivFavorite;
        private final LinearLayout detailedLayout;
        private final ImageView imgCall;
        private final ImageView imgDetail;

        public ContactViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.txtName);
            mSectionName = (TextView) itemView.findViewById(R.id.section_title);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            ivProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            ivFavorite = (ImageView) itemView.findViewById(R.id.icnFavorite);
            detailedLayout = (LinearLayout) itemView.findViewById(R.id.detailedLayout);
            imgCall = (ImageView) itemView.findViewById(R.id.imgCall);
            imgDetail = (ImageView) itemView.findViewById(R.id.imgDetail);
        }

        public void bind(final Contact pItem, String section, final int position, boolean isSectionHeader) {

            // The contact object is stored as an identity token; async callbacks compare it by
            // reference to tell whether this row still shows the same contact.
            ivProfile.setTag(R.id.ivProfile, pItem);
            mName.setText(pItem.getDisplayName());

            mSectionName.setText(section);
            // GONE rather than INVISIBLE, so rows without a header take no space for it.
            mSectionName.setVisibility(isSectionHeader ? View.VISIBLE : View.GONE);
            // Stores the starred flag as the string "true" or "false".
            mSectionName.setTag("" + pItem.isStarred());
            // The favourite icon appears only on row 0 and only when that contact is starred.
            if (position == 0 && pItem.isStarred()) {
                ivFavorite.setVisibility(View.VISIBLE);
            } else {
                ivFavorite.setVisibility(View.GONE);
            }

            String number = "";
            // The formatted number is preferred; a null or empty one falls back to the raw phone
            // number, which may itself be null.
            if (pItem.getFormattedNumber() != null && !pItem.getFormattedNumber().equalsIgnoreCase("")) {
                number = pItem.getFormattedNumber();
            } else {
                number = pItem.getPhoneNumber();
            }


            txtNumber.setText(number);

            // Here the photo string is null or empty; a null one goes straight to a tile, an empty
            // one is still passed to Glide.
            if (pItem.getStrPhoto() == null || pItem.getStrPhoto().equals("")) {
                try {
                    if (pItem.getStrPhoto() != null) {
                        // The request is made with submit(), not into(). The drawable is set by
                        // hand in onResourceReady, and a late result is dropped if the holder
                        // has since been rebound.
                        Glide.with(mContext).load(pItem.getStrPhoto()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // A failure for a contact no longer bound to this row is ignored
                                // so it cannot overwrite the newer contact's avatar.
                                if (ivProfile.getTag(R.id.ivProfile) != pItem) {
                                    return false;
                                }
                                try {
                                    if (pItem.getDisplayName() != null) {
                                        String[] name = pItem.getDisplayName().split(" ");
                                        setProfileTile(name, position, ContactViewHolder.this);
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception ex) {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                                // Returning false leaves the failure to Glide's own target
                                // handling; the view is changed only by the code above.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (ivProfile.getTag(R.id.ivProfile) == pItem) {
                                    ivProfile.setImageDrawable(resource);
                                }
                                return false;
                            }
                        }).submit();

                    } else {
                        if (pItem.getDisplayName() != null) {

                            String[] name = pItem.getDisplayName().split(" ");
                            setProfileTile(name, position, ContactViewHolder.this);

                        } else {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                    }
                } catch (Exception ex) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } else {
                // In this branch the photo string is non-empty, so url always ends up as that
                // string.
                String url = "";;
                if (pItem.getStrPhoto() != null && (pItem.getStrPhoto().length() > 0)) {
                    url = pItem.getStrPhoto();
                }

                Glide.with(mContext).load(url).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (ivProfile.getTag(R.id.ivProfile) != pItem) {
                            return false;
                        }
                        try {
                            if (pItem.getDisplayName() != null) {
                                String[] name = pItem.getDisplayName().split(" ");
                                setProfileTile(name, position, ContactViewHolder.this);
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
                        // Same identity check as in the failure path: a stale image is discarded
                        // instead of being shown on a reused row.
                        if (ivProfile.getTag(R.id.ivProfile) == pItem) {
                            ivProfile.setImageDrawable(resource);
                        }
                        return false;
                    }
                }).submit();
            }

            // Tapping the avatar opens the profile screen with the same extras as the detail icon;
            // position is the one captured at bind time.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //go to contact details
                    Intent decIntent = new Intent(mContext,UserProfileActivity.class);
                    decIntent.putExtra("From", "Contact");
                    decIntent.putExtra("contactID", pItem.getContactID());
                    decIntent.putExtra("contactNumber", pItem.getPhoneNumber());
                    decIntent.putExtra("position",position);
                    mContext.startActivity(decIntent);
                }
            });

            //go to contact details
            imgDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println(">>> number is 00::::"+pItem.getPhoneNumber());
                    Intent decIntent = new Intent(mContext,UserProfileActivity.class);
                    decIntent.putExtra("From", "Contact");
                    decIntent.putExtra("contactID", pItem.getContactID());
                    decIntent.putExtra("contactNumber", pItem.getPhoneNumber());
                    decIntent.putExtra("position",position);
                    mContext.startActivity(decIntent);
                }
            });

            //make a call
            imgCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any exception from placing the call is printed and swallowed, so a tap
                        // cannot crash the list.
                        CommonUtils.makeCall(mContext, pItem.getPhoneNumber());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // The row body reports the photo string, raw number, name and bound position to the
            // listener; taps do nothing while no listener is set.
            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //call item click listener
                    if (itemClickListener != null) {
                        itemClickListener.onItemClickListener(pItem.getStrPhoto(), pItem.getPhoneNumber(), pItem.getDisplayName(),position);
                    }
                }
            });
        }
    }

    /**
     * Chooses the avatar from the name's words: a first word starting with a digit or '+' gets a
     * provider image tile, otherwise a letter tile of up to two initials; errors fall back to the
     * default user icon.
     */
    private void setProfileTile(String[] name, int position, ContactViewHolder viewHolder) {

        // split on a space never returns an empty array for a non-empty name, so this else mainly
        // covers unusual input.
        if (name.length > 0) {
            try {
                // A name starting with a space splits to an empty first word, and then no avatar
                // is set here.
                if (name[0].length() > 0) {

                    char firstCharacter = name[0].charAt(0);
                    // For "+1 555 0100" the first character is '+', so the tile comes from
                    // getImageTile keyed by the row position string.
                    if (('0' <= firstCharacter && firstCharacter <= '9') || firstCharacter == '+') {
                        try {
                            final Bitmap letter = tileProvider.getImageTile("" + position, tileSize, tileSize);
                            viewHolder.ivProfile.setImageBitmap(letter);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {

                        final Bitmap letter;

                        // A fresh provider is created here for each letter tile instead of using
                        // the field.
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                            // "John Smith" splits to ["John", "Smith"] and yields the tile text
                            // "JS"; "Ann" yields "A".
                            letter = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (name[0] != null && name[0].length() > 0) {

                            letter = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (name[1] != null && name[1].length() > 0) {
                            name[1] = name[1].replaceAll(" ", "");
                            letter = tileProvider.getLetterTile(String.valueOf(name[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else {
                            letter = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);

                        }
                        // The bitmap is handed to Glide rather than set directly, so it goes
                        // through Glide's request for this view.
                        Glide.with(mContext).load(letter).into(viewHolder.ivProfile);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Callback for a tap on a row's body, receiving the contact's photo string, raw number, name
     * and row position.
     */
    public interface ItemClickListener {
        void onItemClickListener(String imgPath, String number, String name, int position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
