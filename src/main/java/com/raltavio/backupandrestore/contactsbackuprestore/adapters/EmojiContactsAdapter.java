/*
 * Binds a list of Contact objects to RecyclerView rows that show a letter header, name, number,
 * favourite icon and profile image. fillSections maps each uppercase first letter to the first
 * list position holding it, and onBindViewHolder compares a row's position with that map to decide
 * whether its header shows. The constructor and setData therefore rebuild the map whenever the
 * list is set. Images load through Glide listeners that check a tag on the image view before
 * drawing, and fall back to tiles from setProfileTile or a default drawable. Taps on the image
 * open UserProfileActivity, and taps on the detail area go to an optional ItemClickListener.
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
import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contactsbackuprestore.models.Contact;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class EmojiContactsAdapter extends RecyclerView.Adapter<EmojiContactsAdapter.ContactViewHolder> {

    private Context mContext;
    private ArrayList<Contact> mContacts;
    /**
     * Maps the uppercase first letter of a display name to the list position of the first contact
     * with that letter; entries are in list order, not sorted.
     */
    private LinkedHashMap<String, Integer> mMapIndex;
    /**
     * Sorted copies of the letters in mMapIndex, as an array and as a list, rebuilt together with
     * the map in fillSections.
     */
    private String[] mSections;
    private ArrayList<String> mSectionList;
    /**
     * Shared provider for the image tiles drawn for names starting with a digit or '+'; letter
     * tiles use a new provider on each call.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Width and height in pixels of every generated tile, read once from the letter_tile_size
     * dimension.
     */
    private final int tileSize;
    private ItemClickListener itemClickListener;

    /**
     * The map is rebuilt before the notify so that rows bound afterwards compare their positions
     * against headers for the new list, not the old one.
     */
    public void setData(ArrayList<Contact> mContacts) {
        this.mContacts = mContacts;
        fillSections();
        notifyDataSetChanged();
    }

    /**
     * The section map is built here because onBindViewHolder reads mMapIndex and would fail on a
     * null map if no setData call came first.
     */
    public EmojiContactsAdapter(Context context, ArrayList<Contact> contacts) {
        this.mContacts = contacts;
        this.mContext = context;
        tileProvider = new LetterTileProvider(this.mContext);
        tileSize = this.mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        fillSections();
    }

    /**
     * Walks the list once, and a letter already in the map keeps its earlier position: for "Ann",
     * "Amy", "Bob" the map ends as A -> 0, B -> 2. Names of length zero add no entry.
     */
    private void fillSections() {

        mMapIndex = new LinkedHashMap<>();

        for (int x = 0; x < mContacts.size(); x++) {
            Contact mContact = mContacts.get(x);
            String key = mContact.getDisplayName();
            if (key.length() > 0) {
                key = key.substring(0, 1).toUpperCase();
                // put into LinkedHashMap
                if (!mMapIndex.containsKey(key)) {
                    mMapIndex.put(key, x);
                }
            }
        }

        // Sorting affects only mSectionList and mSections; mMapIndex keeps list order.
        Set<String> sectionLetters = mMapIndex.keySet();
        mSectionList = new ArrayList<>(sectionLetters);
        Collections.sort(mSectionList);
        mSections = new String[mSectionList.size()];
        mSectionList.toArray(mSections);
    }

    /**
     * Gives an empty section for an empty display name, which fillSections skips too.
     */
    private String getSection(Contact contact) {
        String name = contact.getDisplayName();
        return name.length() > 0 ? name.substring(0, 1).toUpperCase() : "";
    }

    private Contact getItem(int position){
        return mContacts.get(position);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.emoji_contact_item, null);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // The header shows only when this row's position equals the first index stored for its
        // letter. For example, with "Al", "Bo", "Bea" at positions 0, 1, 2, the map holds B -> 1,
        // so only position 1 shows "B". A letter missing from the map shows no header.
        Contact contact = getItem(position);
        String section = getSection(contact);
        holder.bind(contact, section, position,Integer.valueOf(position).equals(mMapIndex.get(section)));
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout detailedLayout;
        private final TextView mName;
        private final TextView mSectionName;
        private final TextView txtNumber;
        private final ImageView ivProfile;
        private final ImageView ivFavorite;

        public ContactViewHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.txtName);
            mSectionName = itemView.findViewById(R.id.section_title);
            txtNumber=itemView.findViewById(R.id.txtNumber);
            ivProfile=itemView.findViewById(R.id.ivProfile);
            ivFavorite=itemView.findViewById(R.id.icnFavorite);
            detailedLayout =  itemView.findViewById(R.id.detailedLayout);
        }

        /**
         * Runs on every bind, including recycled holders, so each view state is set for both
         * cases, and click listeners are replaced with ones that capture this contact and
         * position.
         */
        public void bind(final Contact pItem,String section,final int position,boolean isBoundSection){
            // Tagging the image view with the contact lets the asynchronous Glide callbacks below
            // ignore results that arrive after the holder has been rebound to another contact.
            ivProfile.setTag(R.id.ivProfile, pItem);
            mName.setText(pItem.getDisplayName());
            mSectionName.setText(section);
            mSectionName.setVisibility(isBoundSection==true?View.VISIBLE:View.GONE);
            // The header's tag holds the starred flag as the text "true" or "false".
            mSectionName.setTag(pItem.isStarred()+"");
            // The favourite icon shows only on the first row, and only when that contact is
            // starred.
            if(position==0 && pItem.isStarred()){
                ivFavorite.setVisibility(View.VISIBLE);
            }else{
                ivFavorite.setVisibility(View.GONE);
            }

            // A null or empty formatted number falls back to the raw phone number.
            String theNumber=(pItem.getFormattedNumber()!=null && !pItem.getFormattedNumber().equalsIgnoreCase(""))?pItem.getFormattedNumber():
                    pItem.getPhoneNumber();

            txtNumber.setText(theNumber);

            // A non-empty photo string is loaded by Glide; if that fails, the tile is drawn from
            // the photo string split on spaces, not from the name.
            if(pItem.getStrPhoto()!=null && !pItem.getStrPhoto().equals("")){

                String strFb="";
                if(pItem.getStrPhoto()!=null && pItem.getStrPhoto().length()>0){
                    strFb=pItem.getStrPhoto();
                }

                // submit() loads without a view target, so the image reaches ivProfile only
                // through onResourceReady below; returning false from both callbacks leaves
                // Glide's own handling of the result unchanged.
                Glide.with(mContext).load(strFb)
                        .listener(new RequestListener<Drawable>() {   /*on failure, fall back to a tile*/
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                        boolean isFirstResource) {
                                // The holder now shows another contact, so this failure is
                                // ignored.
                                if (ivProfile.getTag(R.id.ivProfile) != pItem) {
                                    return false;
                                }
                                try {
                                    if(pItem.getStrPhoto()!=null){
                                        String[] arrPhoto = pItem.getStrPhoto().split(" ");
                                        setProfileTile(arrPhoto, position,ContactViewHolder.this);
                                    }else{
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception e1) {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                // Draws only if the holder still shows this contact.
                                if (ivProfile.getTag(R.id.ivProfile) == pItem) {
                                    ivProfile.setImageDrawable(resource);
                                }
                                return false;
                            }
                        }).submit();
            }else{
                // Here the photo string is null or empty. An empty one still goes to Glide, while
                // a null one skips loading and draws the name tile directly.
                try {
                    if(pItem.getStrPhoto()!=null){

                        //On failure, build the tile from the display name rather than strPhoto.
                        Glide.with(mContext).load(pItem.getStrPhoto())
                                .listener(new RequestListener<Drawable>() {   /*on failure, fall back to a tile*/
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                                boolean isFirstResource) {
                                        if (ivProfile.getTag(R.id.ivProfile) != pItem) {
                                            return false;
                                        }
                                        try {
                                            if(pItem.getDisplayName()!=null){
                                                String[] arrPhoto = pItem.getDisplayName().split(" ");
                                                setProfileTile(arrPhoto, position,ContactViewHolder.this);
                                            }else{
                                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        } catch (Exception e1) {
                                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                        return false;
                                    }
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                                   DataSource dataSource, boolean isFirstResource) {
                                        if (ivProfile.getTag(R.id.ivProfile) == pItem) {
                                            ivProfile.setImageDrawable(resource);
                                        }
                                        return false;
                                    }
                                }).submit();
                    }else{
                        if(pItem.getDisplayName()!=null){
                            String[] arrPhoto = pItem.getDisplayName().split(" ");
                            setProfileTile(arrPhoto, position,ContactViewHolder.this);
                        }else{
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                } catch (Exception e1) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            }


            // Opens the profile screen with the contact's ID, raw phone number and this row's
            // position as extras.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From","Contact");
                    intent.putExtra("contactID",pItem.getContactID());
                    intent.putExtra("contactNumber",pItem.getPhoneNumber());
                    intent.putExtra("position",position);
                    mContext.startActivity(intent);
                }
            });

            // Forwards the tap only if a listener was set through setItemClickListener; otherwise
            // the tap does nothing.
            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemClickListener!=null){
                        itemClickListener.onItemClickListener(pItem.getStrPhoto(),pItem.getPhoneNumber(),pItem.getDisplayName(),position);
                    }
                }
            });

        }
    }

    /**
     * Chooses the fallback image from the first character of the first token. A digit or '+' gives
     * an image tile from the shared provider, and anything else gives initials in a letter tile:
     * "John Smith" split on spaces gives "JS", and "John" gives "J". The row position, as a
     * string, is passed to the provider along with each tile.
     */
    private void setProfileTile(String[] myPhotoArr, int mPosition,ContactViewHolder contactViewHolder) {
        if(myPhotoArr.length>0){
            try{
                if(myPhotoArr[0].length()>0){
                    char[] characters =myPhotoArr[0].toCharArray();
                    char c =characters[0];
                    if (('0' <= c && c <= '9') || c == '+' /*means number*/) {
                        try {
                            // Any failure while drawing the numeric tile shows the default user
                            // image instead.
                            Bitmap bitmap=tileProvider.getImageTile(mPosition + "",tileSize, tileSize);
                            contactViewHolder.ivProfile.setImageBitmap(bitmap);
                        }catch (Exception e){
                            e.printStackTrace();
                            contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }else{
                        LetterTileProvider letterTileProvider=new LetterTileProvider(mContext);
                        Bitmap bitmapLetterTile;
                        if (myPhotoArr.length>=2 && myPhotoArr[0].length() > 0 && myPhotoArr[1].length() > 0) {
                            bitmapLetterTile= letterTileProvider.getLetterTile(String.valueOf(myPhotoArr[0].charAt(0)) + String.valueOf(myPhotoArr[1].charAt(0)), mPosition + "", tileSize, tileSize);
                        } else if (myPhotoArr[0] != null &&  myPhotoArr[0].length() > 0) {
                            bitmapLetterTile=letterTileProvider.getLetterTile(String.valueOf(myPhotoArr[0].charAt(0)), mPosition + "", tileSize, tileSize);
                        } else if ( myPhotoArr[1] != null && myPhotoArr[1].length() > 0) {
                            String myFirstName = myPhotoArr[1].replaceAll(" ", "");
                            bitmapLetterTile=letterTileProvider.getLetterTile(String.valueOf(myPhotoArr[1].charAt(0)), mPosition + "", tileSize, tileSize);
                        } else {
                            bitmapLetterTile=letterTileProvider.getLetterTile("##", mPosition + "", tileSize, tileSize);
                        }

                        // The letter tile goes into the view through Glide, unlike the numeric
                        // tile, which is set on the view directly.
                        Glide.with((Context) mContext).load(bitmapLetterTile).into(contactViewHolder.ivProfile);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        }else{
            // An empty token array gets the default user image.
            contactViewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }


    /**
     * Replaces any earlier listener; passing null makes taps on the detail area do nothing.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the photo string, raw phone number, display name and row position of the tapped
     * contact.
     */
    public interface ItemClickListener{
        void onItemClickListener(String myPhoto,String myNumber,String theName,int mPosition);
    }
}
