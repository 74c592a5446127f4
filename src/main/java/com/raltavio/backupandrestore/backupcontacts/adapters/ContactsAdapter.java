/*
 * Shows contacts in a RecyclerView as rows with a name, a number, a photo or letter tile, and a
 * letter header on the first row of each initial. fillSections maps each uppercased first letter
 * to the first adapter position where it appears, and onBindViewHolder compares a row's position
 * against that map to decide whether the row shows its header. Photos load through Glide with
 * submit() and a listener; the bound Contact is stored as a tag on the image view so that a late
 * callback for a recycled row is ignored. When a photo is missing or fails to load, setProfileTile
 * draws a tile from the name's initials, or a numbered tile for names that start with a digit or
 * '+'.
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
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.activity.UserProfileActivity;
import com.raltavio.backupandrestore.backupcontacts.models.Contact;
import com.raltavio.backupandrestore.backupcontacts.utils.CommonUtils;
import com.raltavio.backupandrestore.backupcontacts.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        SectionTitleProvider {
    /**
     * Values returned by getItemViewType; onCreateViewHolder inflates contact_item whatever the
     * type.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_AD = 2;
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    private ArrayList<Contact> mContacts;
    private Context mContext;
    private String[] mSections;
    private ArrayList<String> mSectionList;
    private ItemClickListener itemClickListener;
    /**
     * Uppercased first letter of a display name, mapped to the first list position with that
     * letter; rebuilt by fillSections.
     */
    private LinkedHashMap<String, Integer> mMapIndex;

    public ContactsAdapter(Context mContext, ArrayList<Contact> mContacts) {
        this.mContacts = mContacts;
        this.mContext = mContext;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        fillSections();
    }

    /**
     * Must run after mContacts changes, or headers appear at stale positions. Example: "bob",
     * "Bea", "Al" gives B→0 and A→2; mSectionList is then sorted to [A, B], while the map keeps
     * insertion order.
     */
    public void fillSections() {
        if (mMapIndex == null) {
            mMapIndex = new LinkedHashMap<>();
        } else {
            // Reused rather than reallocated, so letters from a previous list are dropped before
            // rescanning.
            mMapIndex.clear();
        }
        // Empty or null display names get no section.
        for (int x = 0; x < mContacts.size(); x++) {
            String ch = mContacts.get(x).getDisplayName();
            if (ch != null && ch.length() > 0) {
                // get the first letter of the name
                ch = ch.substring(0, 1);
                ch = ch.toUpperCase();
                // if the letter is new, remember the first position it appears at
                if (!mMapIndex.containsKey(ch)) {
                    mMapIndex.put(ch, x);
                }
            }
        }
        Set<String> sectionLetters = mMapIndex.keySet();
        // create a list from the set to sort
        mSectionList = new ArrayList<>(sectionLetters);
        Collections.sort(mSectionList);
        mSections = new String[mSectionList.size()];
        mSectionList.toArray(mSections);
    }


    /**
     * Replaces the list only; mMapIndex and the section arrays keep the old positions until
     * fillSections runs again.
     */
    public void setData(ArrayList<Contact> mContacts) {
        this.mContacts = mContacts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView = inflater.inflate(R.layout.contact_item, null);
        return new ContactViewHolder(itemView);
    }

    /**
     * Uses the same uppercased first-letter key as fillSections(). An empty or null display name
     * gives an empty section.
     */
    private String getSection(Contact contact) {
        String string = contact.getDisplayName();
        if (string == null || string.isEmpty()) {
            return "";
        }
        string = string.substring(0, 1).toUpperCase();
        return string;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Contact contact = getItem(position);

        // onCreateViewHolder only builds ContactViewHolder, so this cast holds for every row,
        // native-ad rows included.
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
        String section = getSection(contact);
        int sectionPosition = 0;
        // For an empty or null name, the section is "", which has no map entry; unboxing the null
        // then throws. The catch keeps sectionPosition at 0, so such a row shows a header only at
        // position 0.
        try {
            sectionPosition = mMapIndex.get(section);

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Header shown only on the row whose position matches its letter's first position.
        // Example: "Anna", "Adam", "Ben" gives A→0, B→2, so row 1 shows no header and row 2 shows
        // "B".
        contactViewHolder.bind(contact, section, position, sectionPosition == position);

    }

    @Override
    public int getItemViewType(int position) {
        if (mContacts.get(position).isNativeAd()) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_CONTENT;
        }
    }

    private Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    @Override
    public String getSectionTitle(int position) {
        if (mContacts.get(position).getDisplayName() != null && !mContacts.get(position).getDisplayName().isEmpty()) {
            return mContacts.get(position).getDisplayName().substring(0, 1);
        } else {
            return "...";
        }
    }

    /**
     * words come from splitting a name on single spaces, and tileIndex is the adapter position
     * used as the tile's key. When the first word is empty, as with a leading space, nothing is
     * set and the view keeps its current image.
     */
    private void setProfileTile(String[] words, int tileIndex, ContactViewHolder contactViewHolder) {


        if (words.length > 0) {
            try {
                if (words[0].length() > 0) {
                    char c = words[0].charAt(0);
                    // A first word that starts with a digit or '+' has no useful initials, so a
                    // generic image tile keyed by position is used instead.
                    if ((('0' <= c && c <= '9') || c == '+')) {
                        try {
                            Bitmap bitmap = tileProvider.getImageTile(tileIndex + "", tileSize,
                                    tileSize);
                            contactViewHolder.ivProfile.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap bitmap = null;
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        // Initials come from the first two words. Example: "John Smith" splits
                        // into ["John", "Smith"], giving "JS"; "Cher" gives "C".
                        if (words.length >= 2 && words[0].length() > 0 && words[1].length() > 0) {
                            String firstName = String.valueOf(words[0].charAt(0));
                            String lastName = String.valueOf(words[1].charAt(0));
                            String mMLastName = firstName + lastName;
                            bitmap = tileProvider.getLetterTile(mMLastName, tileIndex + "", tileSize, tileSize);
                        } else if (words[0] != null && words[0].length() > 0) {
                            String firstName = String.valueOf(words[0].charAt(0));
                            bitmap = tileProvider.getLetterTile(firstName, tileIndex + "", tileSize, tileSize);
                        } else if (words[1] != null && words[1].length() > 0) {
                            String lastName = String.valueOf(words[1].replaceAll(" ", "").charAt(0));
                            bitmap = tileProvider.getLetterTile(lastName, tileIndex + "", tileSize, tileSize);
                        } else {
                            bitmap = tileProvider.getLetterTile("##", tileIndex + "", tileSize, tileSize);
                        }

                        // Goes through Glide instead of setImageBitmap, presumably so any Glide
                        // request still attached to the view is replaced.
                        Glide.with(mContext).load(bitmap).into(contactViewHolder.ivProfile);
                    }
                }
            } catch (Exception iex) {
                iex.printStackTrace();
                contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }


    }



    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Holds one row's views; bind() resets every view's visibility and listeners on each call,
     * because recycled rows keep state from earlier bindings.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder{
        private final TextView mName;

        private final TextView mSectionName;
        private final TextView txtNumber;
        private final ImageView ivProfile, ivFavorite,imgCall,imgDetail;
        private final LinearLayout detailedLayout;

        public ContactViewHolder(View itemView) {
            super(itemView);

            mName = itemView.findViewById(R.id.txtName);
            mSectionName = itemView.findViewById(R.id.section_title);
            txtNumber = itemView.findViewById(R.id.txtNumber);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            ivFavorite = itemView.findViewById(R.id.icnFavorite);
            detailedLayout = itemView.findViewById(R.id.detailedLayout);
            imgCall = itemView.findViewById(R.id.imgCall);
            imgDetail = itemView.findViewById(R.id.imgDetail);

        }

        public void bind(Contact item, String section, int position, boolean boolSection) {

            // The tag marks which contact owns this image view; the Glide callbacks below compare
            // against it and drop results for a view already rebound to another contact.
            ivProfile.setTag(R.id.ivProfile, item);
            mName.setText(item.getDisplayName());
            mSectionName.setText(section);

            if (boolSection) {

                mSectionName.setVisibility(View.VISIBLE);
            } else {
                mSectionName.setVisibility(View.GONE);
            }

            // Starred state stored as the string "true" or "false" on the header view.
            mSectionName.setTag(item.isStarred()+"");

            // The favorite icon appears only on the very first row, and only when that contact is
            // starred.
            if (position== 0 && item.isStarred()){

                ivFavorite.setVisibility(View.VISIBLE);
            }else{
                ivFavorite.setVisibility(View.GONE);
            }

            // The formatted number is preferred; the raw phone number is used when it is null or
            // empty.
            String numberToDisplay = item.getFormattedNumber();
            if (item.getFormattedNumber() == null || item.getFormattedNumber().equalsIgnoreCase("")) {
                numberToDisplay = item.getPhoneNumber();
            }
            txtNumber.setText(numberToDisplay);
            // Handles a null or empty photo value: an empty string is still sent to Glide, which
            // lands in onLoadFailed and draws a name tile; null draws the tile directly.
            if(item.getStrPhoto() == null || item.getStrPhoto().equals("")){
                try {
                    if(item.getStrPhoto() != null){
                        // submit() gives no target view, so the listener must set the drawable
                        // itself; returning false from both callbacks leaves Glide's default
                        // handling in place.
                        Glide.with(mContext).load(item.getStrPhoto()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // A recycled holder now shows a different contact, so the fallback
                                // tile must not overwrite it.
                                if (ivProfile.getTag(R.id.ivProfile) != item) {
                                    return false;
                                }
                                try {
                                    if(item.getDisplayName()!=null) {
                                        String[] words = (item.getDisplayName()).split(" ");
                                        setProfileTile(words,position,ContactViewHolder.this );

                                    }else{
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
                        }).submit();
                    }else{
                        if(item.getDisplayName()!=null) {
                            String[] words = (item.getDisplayName()).split(" ");
                            setProfileTile(words,position,ContactViewHolder.this );
                        }else{
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                } catch (Exception ex) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }

            }else{
               // Only reached with a non-empty photo value, so photoUrl equals getStrPhoto() here.
               String photoUrl =  item.getStrPhoto()!=null? item.getStrPhoto().length()> 0 ? item.getStrPhoto() :"":"";
                Glide.with(mContext).load(photoUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (ivProfile.getTag(R.id.ivProfile) != item) {
                            return false;
                        }
                        try {
                            if(item.getStrPhoto()!=null) {
                                String[] words = (item.getStrPhoto()).split(" ");
                                setProfileTile(words,position,ContactViewHolder.this );
                            }else{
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
                }).submit();

            }
            // The profile image and the detail icon open the same UserProfileActivity, passing the
            // contact ID, phone number and adapter position.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent in = new Intent(mContext, UserProfileActivity.class);
                    in.putExtra("From", "Contact");
                    in.putExtra("contactID",item.getContactID());
                    in.putExtra("contactNumber",item.getPhoneNumber());
                    in.putExtra("position",position);
                    mContext.startActivity(in);
                }
            });
            imgDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println(">>> number is 00::::"+item.getPhoneNumber());
                    Intent in = new Intent(mContext, UserProfileActivity.class);
                    in.putExtra("From", "Contact");
                    in.putExtra("contactID",item.getContactID());
                    in.putExtra("contactNumber",item.getPhoneNumber());
                    in.putExtra("position",position);
                    mContext.startActivity(in);
                }
            });
            // Exceptions from placing the call are caught and printed so a tap cannot crash the
            // list.
            imgCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CommonUtils.makeCall(mContext,item.getPhoneNumber());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on the row body are delivered only after setItemClickListener has set
                    // a listener; otherwise they do nothing.
                    if(itemClickListener!=null){
                        itemClickListener.onItemClickListener(item.getStrPhoto(),item.getPhoneNumber(),item.getDisplayName(),position);
                    }
                }
            });

        }


    }

    /**
     * Receives the tapped row's photo string, phone number, display name and position.
     */
    public interface ItemClickListener{
        public void onItemClickListener(String photoUrl,String number,String name,int position);
    }
}
