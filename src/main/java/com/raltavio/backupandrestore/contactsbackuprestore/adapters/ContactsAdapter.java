/*
 * Shows a list of contacts in a RecyclerView, each row with a name, a number, an optional letter
 * header and a profile image, and gives the fast-scroller a title for each row. fillSections
 * builds mMapIndex from the list, mapping each uppercased first letter to the index of the first
 * contact with that letter, and onBindViewHolder uses it so only that row shows its header. Each
 * ContactViewHolder loads the contact photo through Glide off-screen; when there is no photo or
 * loading fails, setProfileTile draws a letter or number tile instead. Taps on a row open
 * UserProfileActivity, place a call, or pass the contact's data to the ItemClickListener the host
 * has set.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.adapters;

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
import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contactsbackuprestore.models.Contact;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.CommonUtils;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionTitleProvider {

    /**
     * VIEW_TYPE_HEADER is never returned by getItemViewType, and onCreateViewHolder ignores the
     * view type, so every row, ad rows included, gets the same contact layout.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_AD = 2;
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    private ArrayList<Contact> mContacts;
    /**
     * Maps an uppercased first letter to the list index of the first contact starting with it;
     * LinkedHashMap keeps the letters in list order until fillSections sorts them into
     * mSectionList.
     */
    private LinkedHashMap<String, Integer> mMapIndex;
    private Context mContext;
    private String[] mSections;
    private ArrayList<String> mSectionList;
    private ItemClickListener itemClickListener;

    /**
     * Section index is built once here from the initial list, so the list must be non-null.
     */
    public ContactsAdapter(Context context, ArrayList<Contact> pItems) {
        mContacts = pItems;
        mContext = context;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        fillSections();
    }

    /**
     * Rebuilds the index from mContacts and can be called again after the list changes. Example:
     * names "bob", "Alice", "Ben" give {B:0, A:1}, since "bob" and "Ben" share "B", and mSections
     * becomes ["A", "B"].
     */
    public void fillSections() {
        if (mMapIndex == null)
            mMapIndex = new LinkedHashMap<>();
        else
            mMapIndex.clear();
        for (int i = 0; i < mContacts.size(); i++) {
            String name = mContacts.get(i).getDisplayName();
            // Every non-null, non-empty name may open the section of its first letter.
            if (name != null && name.length() > 0) {
                String ch = name.substring(0, 1);
                ch = ch.toUpperCase();
                // Only the first occurrence is stored, so the header lands on the first row of
                // each letter; this assumes contacts with the same letter sit next to each other
                // in the list.
                if (!mMapIndex.containsKey(ch))
                    mMapIndex.put(ch, i);
            }
        }
        Set<String> sectionLetters = mMapIndex.keySet();
        mSectionList = new ArrayList<>(sectionLetters);
        Collections.sort(mSectionList);
        mSections = new String[mSectionList.size()];
        mSectionList.toArray(mSections);
    }

    /**
     * Only swaps the list reference. The section index keeps describing the old list until
     * fillSections is called, so header rows would not match the new data without that call.
     */
    public void setData(ArrayList<Contact> contactList) {
        mContacts = contactList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // No parent is passed to inflate, so the root layout parameters of contact_item are
            // not applied against the RecyclerView.
            View v = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
            return new ContactViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        Contact pItem = getItem(position);
        String section = getSection(pItem);
        boolean showSection = false;
        try {
            // For the empty section of a nameless contact, get returns null and unboxing it into
            // an int throws, so control falls into the catch below.
            int sectionPosition = mMapIndex.get(section);
            if (sectionPosition == position) {
                showSection = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // unknown section falls back to index 0
            showSection = position == 0;
        }
        ((ContactViewHolder) vh).bind(pItem, section, position, showSection);

    }

    @Override
    public int getItemViewType(int position) {
        // Throws if position is outside the list; the RecyclerView only asks for positions below
        // getItemCount.
        Contact contactData=mContacts.get(position);
        if (contactData.isNativeAd()) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_CONTENT;
        }

    }

    /**
     * Gives an empty section for an empty or null display name, which has no entry in mMapIndex.
     */
    private String getSection(Contact item) {
        if (item.getDisplayName() == null || item.getDisplayName().isEmpty()) {
            return "";
        }
        String mSection = item.getDisplayName().substring(0, 1);
        return mSection.toUpperCase();
    }

    private Contact getItem(int pPosition) {
        return mContacts.get(pPosition);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    /**
     * Title for the fast-scroll bubble. Unlike getSection, the letter is not uppercased, and a
     * null or empty name shows "...".
     */
    @Override
    public String getSectionTitle(int i) {
        if (mContacts.get(i).getDisplayName() != null && !mContacts.get(i).getDisplayName().isEmpty())
        return mContacts.get(i).getDisplayName().substring(0, 1);
        else
            return "...";
    }

    /**
     * Sets ivProfile from the words of the display name. A first character that is a digit or '+'
     * gives an image tile; otherwise the first letters of the first two words are used, e.g. "John
     * Smith" gives "JS" and "Madonna" gives "M". The adapter position, as a string, is passed to
     * the tile provider as the key. Any exception falls back to the default user icon.
     */
    private void  setProfileTile(String[] name, int position, ContactViewHolder holder){
        if (name.length>0){
            try {
            // If the first word is empty, for example a name that starts with a space, none of the
            // branches run and ivProfile keeps whatever image it already had.
            if (name[0].length() > 0) {
                    char c = name[0].charAt(0);
                if (('0' <= c && c <= '9')||c=='+') {
                    try {
                        Bitmap bitmap = tileProvider.getImageTile(position + "", tileSize, tileSize);
                        holder.ivProfile.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                } else {
                    LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                    Bitmap bitmap = null;
                    // name[0] is already known to be non-empty here, so this branch needs two
                    // words with a non-empty second word; otherwise the next branch uses the first
                    // letter alone.
                    if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                        bitmap = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0)), position + "", tileSize, tileSize);
                    }
                    else if (name[0]!=null && name[0].length()>0){
                        bitmap = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)), position + "", tileSize, tileSize);
                    }
                    else if (name[1]!=null && name[1].length()>0){
                        name[1].replaceAll(" ","");
                        bitmap = tileProvider.getLetterTile(String.valueOf(name[1].charAt(0)), position + "", tileSize, tileSize);
                    }
                    else {
                        bitmap = tileProvider.getLetterTile("##", position + "", tileSize, tileSize);
                    }
                    // Glide loads the generated bitmap into the view, which also replaces any
                    // earlier request on that view.
                    Glide.with(mContext).load(bitmap).into(holder.ivProfile);
                }
            }
            } catch (Exception e) {
                e.printStackTrace();
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        }
        else {
            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }



    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClickListener(String photoUrl, String phoneNumber, String displayName, int position);
    }

    /**
     * boundItem records which contact this recycled holder currently shows, so Glide callbacks
     * that finish after a rebind can tell they are stale and leave the image alone.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView mName, mSectionName,txtNumber;
        private final ImageView ivProfile,ivFavorite,imgDetail,imgCall;
        private final LinearLayout detailedLayout;
        private Contact boundItem;

        public ContactViewHolder(View pItemView) {
            super(pItemView);
            mName = (TextView) pItemView.findViewById(R.id.txtName);
            mSectionName = (TextView) pItemView.findViewById(R.id.section_title);
            txtNumber=pItemView.findViewById(R.id.txtNumber);
            ivProfile = pItemView.findViewById(R.id.ivProfile);
            ivFavorite=pItemView.findViewById(R.id.icnFavorite);
            detailedLayout=pItemView.findViewById(R.id.detailedLayout);
            imgCall=pItemView.findViewById(R.id.imgCall);
            imgDetail=pItemView.findViewById(R.id.imgDetail);

        }

        public void bind(Contact pItem, String section, int position, boolean showSection) {
            boundItem = pItem;
            mName.setText(pItem.getDisplayName());
            mSectionName.setText(section);
            mSectionName.setVisibility(showSection ? View.VISIBLE : View.GONE);
            // The starred flag is stored on the header view as the string "true" or "false".
            mSectionName.setTag(pItem.isStarred()+"");
            // The favourite icon shows only on the first row, and only when that contact is
            // starred.
            if (position==0 && pItem.isStarred()){
                ivFavorite.setVisibility(View.VISIBLE);
            }
            else
                ivFavorite.setVisibility(View.GONE);

            // The formatted number is preferred; an empty or null one falls back to the raw phone
            // number.
            if (pItem.getFormattedNumber()!=null && !pItem.getFormattedNumber().equalsIgnoreCase("")){
                txtNumber.setText(pItem.getFormattedNumber());
            }
            else {
                txtNumber.setText(pItem.getPhoneNumber());
            }

            // This path runs only for a non-empty photo string, so the url assignment below always
            // copies getStrPhoto.
            if(pItem.getStrPhoto() != null && !pItem.getStrPhoto().equals("")) {
                String url="";
                if (pItem.getStrPhoto()!=null && pItem.getStrPhoto().length()>0)
                    url=pItem.getStrPhoto();

                // submit() loads off-screen without a view target; the listener sets the image
                // itself, and only while the holder still shows this contact.
                Glide.with(mContext).load(url).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@android.support.annotation.Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (boundItem != pItem) {
                            // Returning false lets Glide carry on with its own handling; since
                            // submit() has no view target, nothing else writes to ivProfile.
                            return false;
                        }
                        try {
                            if (pItem.getDisplayName() != null) {
                                String[] name = pItem.getDisplayName().split(" ");
                                // Splitting on single spaces means repeated spaces yield empty
                                // words, which setProfileTile treats by its empty-word rules.
                                setProfileTile(name, position, ContactsAdapter.ContactViewHolder.this);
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
                        if (boundItem == pItem) {
                            ivProfile.setImageDrawable(resource);
                        }
                        return false;
                    }
                }).submit();
            }
            else {
                //set text image using letter tiles
                try {
                    // In this branch a non-null photo string can only be empty; the request still
                    // goes through Glide, and its failure callback falls back to the letter tile.
                    if (pItem.getStrPhoto()!=null){
                        Glide.with(mContext).load(pItem.getStrPhoto()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@android.support.annotation.Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (boundItem != pItem) {
                                    return false;
                                }
                                try {
                                    if (pItem.getDisplayName()!=null){
                                        String [] name=pItem.getDisplayName().split(" ");
                                    setProfileTile(name,position,ContactsAdapter.ContactViewHolder.this);
                                    }
                                    else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }

                                } catch (Exception ex) {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (boundItem == pItem) {
                                    ivProfile.setImageDrawable(resource);
                                }
                                return false;
                            }
                        }).submit();
                    }
                    else if (pItem.getDisplayName()!=null){
                        String [] name=pItem.getDisplayName().split(" ");
                    setProfileTile(name,position,ContactsAdapter.ContactViewHolder.this);
                    }
                    else {
                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                }
                catch (Exception e){
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }

            }

            // The profile image and the detail icon start the same activity with the same extras;
            // position is the adapter position captured when the row was bound.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID",  pItem.getContactID());
                    intent.putExtra("contactNumber", pItem.getPhoneNumber());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });

            imgDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println(">>> number is 00::::"+pItem.getPhoneNumber());
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID",  pItem.getContactID());
                    intent.putExtra("contactNumber", pItem.getPhoneNumber());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });

            imgCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Call failures are only printed, so a tap that cannot place a call does
                        // nothing visible.
                        CommonUtils.makeCall(mContext,pItem.getPhoneNumber());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No callback is made until the host has called setItemClickListener; the
                    // photo string passed may be null or empty.
                    if (itemClickListener!=null){
                        itemClickListener.onItemClickListener(pItem.getStrPhoto(),pItem.getPhoneNumber(),pItem.getDisplayName(),position);
                    }
                }
            });

        }
    }
}
