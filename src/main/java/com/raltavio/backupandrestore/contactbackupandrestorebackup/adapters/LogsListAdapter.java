/*
 * Binds a list of call-log entries to a RecyclerView, where each entry is a header row, an ad
 * placeholder or a call row. onBindViewHolder picks a display label, draws up to three call-type
 * icons, loads a profile image through Glide with a generated tile as fallback, and wires the
 * row's action buttons. The expandedPos field records which call row shows its options panel, and
 * each row tap refreshes both the old and the new expanded row. Block and unblock go through
 * toggleBlockContact, which reads a JSON list of BlockData from PreferenceManager, edits it and
 * writes it back.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.BlockData;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.CallLogsData;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose rows all come from mItems; every lookup is by adapter position, so positions
 * captured in click listeners refer to the list as it was at bind time.
 */
public class LogsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * LINEAR has the same value as VIEW_TYPE_CONTENT, so the two are interchangeable wherever a
     * view type is compared.
     */
    private static final int LINEAR = 0;
    /**
     * Content, header and ad types are what getItemViewType returns; onCreateViewHolder only tests
     * for the header type and inflates the call-row layout for every other value.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_AD = 2;

    /**
     * The adapter keeps the very list reference it is given, so removals made here, such as the ad
     * row dropped by AdHolder, are also seen by the caller's list.
     */
    private ArrayList<CallLogsData> mItems;

    private final Context mContext;
    private boolean mMarginsFixed;
    /**
     * Index of the one expanded call row, or -1 when none is expanded.
     */
    private int expandedPos=-1;
    /**
     * Created once and reused for the number tiles; setProfileTile builds its own provider for
     * letter tiles.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Pixel size from R.dimen.letter_tile_size, used as both width and height of every generated
     * tile.
     */
    private final int tileSize;

    public LogsListAdapter(Context context, ArrayList<CallLogsData> items) {

        mContext = context;
        mItems = items;
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Delegates to ArrayList.get, so a position outside the list throws IndexOutOfBoundsException.
     */
    public boolean isItemHeader(int position) {
        return mItems.get(position).isHeader();
    }

    /**
     * Returns the raw caller name, which may be null or empty for unknown numbers.
     */
    public String itemToString(int position) {
        return mItems.get(position).getCallerName();
    }

    /**
     * Replaces the list and redraws everything; expandedPos is not reset, so the row at the same
     * index in the new list stays expanded.
     */
    public void setData(ArrayList<CallLogsData> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers get their own layout; the ad type falls through to the call-row layout like
        // normal content.
        if (viewType == VIEW_TYPE_HEADER) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.callhistorylist_line_item, parent, false);
            return new ViewHolder(view);

        }
    }

    /**
     * Used for both layouts; on a header row the call-row views are not in the inflated layout, so
     * findViewById leaves them null and the header bind path only touches mTextView.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;
        private TextView txtCallCount,txtCallTime,txtBlock,search_flag;
        private ImageView ivProfile,imgVerified;
        ImageView ivCallType0,ivCallType1,ivCallType2;
        private LinearLayout detailLayout;
        private View option_divider;
        private LinearLayout optionLinear,addToContactLinear,sendMessageLinear,blockLinear,detailLinear;
        private ImageView imgCall;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.text);
            search_flag = (TextView) itemView.findViewById(R.id.search_flag);
            txtCallCount = (TextView) itemView.findViewById(R.id.txtCallCount);
            txtCallTime = (TextView) itemView.findViewById(R.id.txtCallTime);
            txtBlock = (TextView) itemView.findViewById(R.id.txtBlockReport);
            ivProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.detailLayout);
            ivCallType0 = (ImageView) itemView.findViewById(R.id.ivCallType);
            ivCallType1 = (ImageView) itemView.findViewById(R.id.ivCallType1);
            ivCallType2 = (ImageView) itemView.findViewById(R.id.ivCallType2);
            imgVerified = (ImageView) itemView.findViewById(R.id.imgVerified);
            imgCall = (ImageView) itemView.findViewById(R.id.imgCall);
            option_divider = (View) itemView.findViewById(R.id.option_divider);
            optionLinear = (LinearLayout) itemView.findViewById(R.id.optionsLinear);
            addToContactLinear = (LinearLayout) itemView.findViewById(R.id.addToContactLinear);
            sendMessageLinear = (LinearLayout) itemView.findViewById(R.id.sendMessageLinear);
            blockLinear = (LinearLayout) itemView.findViewById(R.id.blockReportLinear);
            detailLinear = (LinearLayout) itemView.findViewById(R.id.detailLinear);

        }

        /**
         * Returns the label currently shown, which onBindViewHolder sets for headers and call rows
         * alike.
         */
        @Override
        public String toString() {
            return mTextView.getText().toString();
        }
    }


    /**
     * Banner row holder: it starts an ad request as soon as it is created and keeps the banner
     * hidden until an ad arrives.
     */
    class AdHolder extends RecyclerView.ViewHolder {
        private AdView adView;

        public AdHolder(View itemView) {
            super(itemView);

            adView = (AdView) itemView.findViewById(R.id.bannerAdView);
            System.out.println(">>> load banner ads....");
            if (adView != null) {
                // The request is started first and the view hidden right after; onAdLoaded later
                // makes it visible, so a failed load never shows an empty banner.
                final AdRequest request = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
                adView.loadAd(request);
                adView.setVisibility(View.GONE);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        System.out.println(">>> load banner ads onAdOpened....");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adView.setVisibility(View.VISIBLE);
                        System.out.println(">>> load banner ads onAdOpened....");
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        System.out.println(">>> load banner ads onAdFailedToLoad....");
                        // Drop the ad placeholder row when the banner cannot be shown
                        if (mItems.get(0).isShowAd()) {
                            // Removing index 0 shifts every later row up by one, so the whole list
                            // is redrawn rather than a single item.
                            mItems.remove(0);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Skips a bind for a position past the end, which can happen while the list shrinks, for
        // example after the ad row is removed.
        if (position >= mItems.size()) {
            return;
        }
        // Ad rows need no binding here; all their work happens in AdHolder.
        if (mItems.get(position).isShowAd()) {
            System.out.println(">>> load banner here.....");
        } else {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final CallLogsData item = mItems.get(position);
            final View itemView = holder.itemView;
            // The label prefers the caller name, then the formatted number, then the raw number;
            // e.g. name "" and formatted "+1 555 0100" give "+1 555 0100" with isVerified false.
            String contactLabel = "";
            boolean isVerified = false;
            if(item.getCallerName() != null && !item.getCallerName().equalsIgnoreCase("")){
                contactLabel = item.getCallerName();
                if(!item.isHeader()) {
                    viewHolder.imgVerified.setVisibility(View.GONE);
                }
                // isVerified is true only when a non-empty caller name exists; it later hides the
                // add-to-contact option for that row.
                isVerified =true;
            }else if(item.getFormattedNumber() != null && !item.getFormattedNumber().equalsIgnoreCase("")){
                contactLabel = item.getFormattedNumber();
                if(!item.isHeader()) {
                    viewHolder.imgVerified.setVisibility(View.GONE);
                }
            }else{
                contactLabel = item.getCallerNumber();
                if(!item.isHeader())  {
                    viewHolder.imgVerified.setVisibility(View.GONE);
                }
            }
            // A label that came back empty, null or the literal text "null" falls back to the
            // formatted or raw number; isVerified is not reset here, so a name of "null" still
            // counts as verified.
            if(contactLabel == null || contactLabel.equalsIgnoreCase("") || contactLabel.equalsIgnoreCase("null")){
                viewHolder.imgVerified.setVisibility(View.GONE);
                if(item.getFormattedNumber() != null && !item.getFormattedNumber().equalsIgnoreCase("")){
                    contactLabel = item.getFormattedNumber();
                }else{
                    contactLabel = item.getCallerNumber();
                }
            }
            viewHolder.mTextView.setText(contactLabel);

            // Header rows get only their label, drawn at 16sp; none of the call-row views exist
            // for them.
            if (item.isHeader()) {
                viewHolder.mTextView.setTextSize(16);
            } else {
                // Tags the avatar with this item so the Glide callbacks below can tell whether the
                // recycled holder still shows the same entry when a load finishes.
                viewHolder.ivProfile.setTag(R.id.ivProfile, item);
                // Toggle example: expandedPos 3 and row 5 tapped gives temp 3, expandedPos 5 and
                // refreshes of rows 3 and 5; tapping 5 again sets -1 and refreshes row 5 only.
                viewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only one row is expanded at a time; refresh the previous and the current row
                        int temp = expandedPos;
                        if(expandedPos == position){
                            expandedPos = -1;
                        }else{
                            expandedPos = position;
                        }
                        if (temp >= 0) {
                            notifyItemChanged(temp);
                        }
                        notifyItemChanged(position);
                    }
                });
                // Panel visibility is set on every bind because holders are recycled; a collapsed
                // row must explicitly hide what an earlier expanded row showed.
                if( position==expandedPos ) {
                    viewHolder.optionLinear.setVisibility(View.VISIBLE);
                    viewHolder.option_divider.setVisibility(View.VISIBLE);

                    if(isVerified){
                        viewHolder.addToContactLinear.setVisibility(View.GONE);
                    }else{
                        viewHolder.addToContactLinear.setVisibility(View.VISIBLE);
                    }
                    // The lookup strips everything but digits, e.g. "+1 (555) 010-2000" becomes
                    // "15550102000", matching the digits-only number toggleBlockContact stores.
                    if(CommonUtils.isContactBlocked(mItems.get(position).getCallerNumber().replaceAll("[^0-9]", ""))){
                        viewHolder.txtBlock.setText("Unblock");
                    }else{
                        viewHolder.txtBlock.setText("Block spam");
                    }

                } else {
                    viewHolder.optionLinear.setVisibility(View.GONE);
                    viewHolder.option_divider.setVisibility(View.GONE);
                }
                // The avatar and the detail option open the same profile screen with identical
                // extras: a source tag, the raw caller number and the bound position.
                viewHolder.ivProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println(">>> number is 00::::"+item.getCallerNumber());
                        Intent i = new Intent(mContext, UserProfileActivity.class);
                        i.putExtra("From", "CallHistory");
                        i.putExtra("contactNumber", item.getCallerNumber());
                        i.putExtra("position", position);
                        mContext.startActivity(i);
                    }
                });

                // Any exception from placing the call is printed and otherwise ignored, so the tap
                // simply does nothing.
                viewHolder.imgCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            CommonUtils.makeCall(mContext,item.getCallerNumber());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                // Opens the system insert-contact screen prefilled with the caller number typed as
                // a mobile phone.
                viewHolder.addToContactLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, item.getCallerNumber());
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                viewHolder.sendMessageLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.sendSms(mContext,item.getCallerNumber());
                    }
                });
                // The label is set at once for feedback; the rebind below then recomputes it from
                // the stored block list when the row is expanded.
                viewHolder.blockLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(CommonUtils.isContactBlocked(mItems.get(position).getCallerNumber().replaceAll("[^0-9]", ""))){
                            viewHolder.txtBlock.setText("Block Spam");
                            toggleBlockContact(viewHolder,item.getCallerNumber(), item.getCallerName(), item.getProfilePic(), false);
                        }else{
                            viewHolder.txtBlock.setText("Unblock");
                            toggleBlockContact(viewHolder,item.getCallerNumber(), item.getCallerName(), item.getProfilePic(), true);
                        }

                        // Rebinding this row makes the option text follow the block list as saved
                        // by toggleBlockContact.
                        notifyItemChanged(position);
                    }
                });
                viewHolder.detailLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(mContext, UserProfileActivity.class);
                        i.putExtra("From", "CallHistory");
                        i.putExtra("contactNumber", item.getCallerNumber());
                        i.putExtra("position", position);
                        mContext.startActivity(i);
                    }
                });

                // An empty or null date leaves whatever text the recycled view already holds.
                if(item.getCallDate() != null && !item.getCallDate().equalsIgnoreCase("")){
                    viewHolder.txtCallTime.setText(item.getCallDate());
                }

                // Any exception inside this block, such as a null call-type list, is swallowed,
                // leaving icons and colors as the previous bind set them.
                try {
                    // The count appears only above three calls, e.g. five calls show "(5),"; up to
                    // three calls are fully shown by the icons.
                    if (item.getCallTypes().size() > 3) {
                        viewHolder.txtCallCount.setVisibility(View.VISIBLE);
                        viewHolder.txtCallCount.setText("(" + item.getCallTypes().size() + "),");
                    } else {
                        viewHolder.txtCallCount.setVisibility(View.GONE);
                    }
                    boolean isMissedCall = false;
                    // Every call type is visited but only the first three draw icons; the final
                    // visibility traces to one list entry showing only icon 0, two showing icons 0
                    // and 1, and three or more showing all three, while an empty list leaves the
                    // icons as they were.
                    for(int j=0;j<item.getCallTypes().size();j++){
                        if(j<3){
                            if(j == 0){
                                if(item.getCallTypes().get(j).equals("Outgoing")) {
                                    viewHolder.ivCallType0.setBackgroundResource(R.drawable.iv_outgoingcall);
                                } else if(item.getCallTypes().get(j).equals("Incoming")) {
                                    viewHolder.ivCallType0.setBackgroundResource(R.drawable.iv_incomingcall);
                                } else{
                                    viewHolder.ivCallType0.setBackgroundResource(R.drawable.iv_misscalled);
                                    // Any type that is neither "Outgoing" nor "Incoming" is drawn
                                    // and counted as missed; later entries overwrite this flag, so
                                    // it ends up reflecting the last of the first three, e.g.
                                    // ["Missed", "Outgoing"] ends false.
                                    isMissedCall = true;
                                }
                                viewHolder.ivCallType0.setVisibility(View.VISIBLE);

                            } else{
                                viewHolder.ivCallType1.setVisibility(View.GONE);
                                viewHolder.ivCallType2.setVisibility(View.GONE);
                                viewHolder.ivCallType0.setVisibility(View.GONE);
                            }
                            if(j == 1){
                                if(item.getCallTypes().get(j).equals("Outgoing")) {
                                    viewHolder.ivCallType1.setBackgroundResource(R.drawable.iv_outgoingcall);
                                    isMissedCall = false;
                                } else if(item.getCallTypes().get(j).equals("Incoming")) {
                                    viewHolder.ivCallType1.setBackgroundResource(R.drawable.iv_incomingcall);
                                    isMissedCall = false;
                                } else{
                                    viewHolder.ivCallType1.setBackgroundResource(R.drawable.iv_misscalled);
                                    isMissedCall = true;
                                }
                                viewHolder.ivCallType0.setVisibility(View.VISIBLE);
                                viewHolder.ivCallType1.setVisibility(View.VISIBLE);

                            } else{
                                viewHolder.ivCallType2.setVisibility(View.GONE);
                                viewHolder.ivCallType1.setVisibility(View.GONE);
                            }
                            if(j == 2){
                                if(item.getCallTypes().get(j).equals("Outgoing")) {
                                    viewHolder.ivCallType2.setBackgroundResource(R.drawable.iv_outgoingcall);
                                    isMissedCall = false;
                                } else if(item.getCallTypes().get(j).equals("Incoming")) {
                                    viewHolder.ivCallType2.setBackgroundResource(R.drawable.iv_incomingcall);
                                    isMissedCall = false;
                                } else{
                                    viewHolder.ivCallType2.setBackgroundResource(R.drawable.iv_misscalled);
                                    isMissedCall = true;
                                }
                                viewHolder.ivCallType0.setVisibility(View.VISIBLE);
                                viewHolder.ivCallType1.setVisibility(View.VISIBLE);
                                viewHolder.ivCallType2.setVisibility(View.VISIBLE);

                            } else{
                                viewHolder.ivCallType2.setVisibility(View.GONE);
                            }
                        }
                    }
                    // A missed last-drawn call colors the name, time and count with R.color.block;
                    // otherwise they get the normal black and dark gray, resetting colors a
                    // recycled view may carry.
                    if(isMissedCall) {
                        viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.block));
                        viewHolder.txtCallTime.setTextColor(mContext.getResources().getColor(R.color.block));
                        viewHolder.txtCallCount.setTextColor(mContext.getResources().getColor(R.color.block));
                    } else{
                        viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.black));
                        viewHolder.txtCallTime.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                        viewHolder.txtCallCount.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                    }
                }catch (Exception e){

                }

                // Image priority is the profile picture URL, then the contact photo URI, then a
                // generated tile from the label.
                if(item.getProfilePic() != null && !item.getProfilePic().equals("")){
                    String pic = "";
                    if(item.getProfilePic() != null && item.getProfilePic().length()>0 || pic != null && pic.length() != 0) {
                        pic = item.getProfilePic();
                    }
                    final String finalcontactLabel = contactLabel;
                    // submit() loads without binding to a view, so the listener places the
                    // drawable itself; returning false from both callbacks leaves Glide's own
                    // handling unchanged.
                    Glide.with(mContext).load(pic).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A stale result for a holder now bound to another item is dropped so
                            // it cannot overwrite the newer row's avatar.
                            if (viewHolder.ivProfile.getTag(R.id.ivProfile) != item) {
                                return false;
                            }
                            try {
                                if (finalcontactLabel != null) {
                                    // The label is split on spaces so setProfileTile can take
                                    // initials from its first two words.
                                    String[] displayName = finalcontactLabel.split(" ");
                                    setProfileTile(displayName, position, viewHolder);
                                } else {
                                    viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                            } catch (Exception exc) {
                                viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (viewHolder.ivProfile.getTag(R.id.ivProfile) == item) {
                                viewHolder.ivProfile.setImageDrawable(resource);
                            }
                            return false;
                        }
                    }).submit();
                }else {
                    try {
                        // Same load and fallback as the profile-picture path, using the contact
                        // photo URI instead.
                        if (item.getPhotoUri() != null) {
                            final String finalcontactLabel = contactLabel;
                            Glide.with(mContext).load(item.getPhotoUri()).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    if (viewHolder.ivProfile.getTag(R.id.ivProfile) != item) {
                                        return false;
                                    }
                                    try {
                                        if (finalcontactLabel != null) {
                                            String[] displayName = finalcontactLabel.split(" ");
                                            setProfileTile(displayName, position, viewHolder);
                                        } else {
                                            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                    } catch (Exception exc) {
                                        viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    if (viewHolder.ivProfile.getTag(R.id.ivProfile) == item) {
                                        viewHolder.ivProfile.setImageDrawable(resource);
                                    }
                                    return false;
                                }
                            }).submit();

                        } else {
                            // With no image source at all, the tile is drawn straight away without
                            // a Glide request.
                            if (contactLabel != null) {
                                String[] displayName = contactLabel.split(" ");
                                setProfileTile(displayName, position, viewHolder);
                            } else {
                                viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        }
                    } catch (Exception e) {
                        viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                }

            }
        }
    }

    /**
     * Chooses a tile from the first character of the label: a digit or '+' gets the number image
     * tile, anything else gets initials, e.g. ["Jane", "Doe"] gives "JD" and ["Jane"] gives "J";
     * both kinds are keyed by the position as a string.
     */
    private void setProfileTile(String[] displayName, int position, ViewHolder viewHolder){
        // An empty array falls back to the default icon; an empty label splits into one empty
        // word, which passes this check but fails the next, so no image is set.
        if (displayName.length > 0) {
            try {
                if (displayName[0].length() > 0) {
                    char name = displayName[0].charAt(0);
                    // Numbers get an image tile, names get a letter tile
                    if('0'<=name && name <= '9' || name=='+'){
                        Bitmap letterTile = null;
                        try {
                            letterTile = tileProvider.getImageTile(position + "", tileSize, tileSize);
                            viewHolder.ivProfile.setImageBitmap(letterTile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }else {
                        Bitmap letterTile = null;
                        // This local provider shadows the field, so letter tiles come from a fresh
                        // instance on every call.
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        // Two initials are used only when both of the first two words are
                        // non-empty; otherwise the single-initial branch below applies.
                        if (displayName.length >= 2 && displayName[0].length() > 0 && displayName[1].length() > 0) {
                            letterTile = tileProvider.getLetterTile(String.valueOf(displayName[0].charAt(0)) + String.valueOf(displayName[1].charAt(0)), position + "", tileSize, tileSize);
                        } else if (displayName[0] != null && displayName[0].length() > 0) {
                            letterTile = tileProvider.getLetterTile(String.valueOf(displayName[0].charAt(0)), position + "", tileSize, tileSize);

                        } else if (displayName[1] != null && displayName[1].length() > 0) {
                            displayName[1].replaceAll(" ", "");
                            letterTile = tileProvider.getLetterTile(String.valueOf(displayName[1].charAt(0)), position + "", tileSize, tileSize);

                        } else {
                            letterTile = tileProvider.getLetterTile("##", position + "", tileSize, tileSize);
                        }

                        // The letter bitmap goes through Glide into the view, whereas the number
                        // tile above is set on the view directly.
                        Glide.with(mContext).load(letterTile).into(viewHolder.ivProfile);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mItems.get(position).isShowAd()) {
            return VIEW_TYPE_AD;
        } else {
            return mItems.get(position).isHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Stores the flag and rebinds every header row.
     */
    public void setMarginsFixed(boolean isFixed) {
        mMarginsFixed = isFixed;
        notifyHeaderChanges();
    }

    /**
     * Walks the whole list and notifies each header position separately, leaving content and ad
     * rows untouched.
     */
    private void notifyHeaderChanges() {
        for (int i = 0; i < mItems.size(); i++) {
            CallLogsData item = mItems.get(i);
            if (item.isHeader()) {
                notifyItemChanged(i);
            }
        }
    }



    /**
     * Loads the block list, adds or removes this number depending on block, and saves the whole
     * list back; an empty stored string or a JSON parse failure starts from an empty list.
     */
    private void toggleBlockContact(ViewHolder viewHolder,String number,String name,String photo, boolean block) {
        Type listOfTestObject = new TypeToken<List<BlockData>>() {
        }.getType();
        ArrayList<BlockData> block_array = null;

        try {
            if (!PreferenceManager.getBlockContacts().equals("")) {
                block_array = new Gson().fromJson(PreferenceManager.getBlockContacts(), listOfTestObject);
            } else {
                block_array = new ArrayList<>();
            }
        } catch (Exception e) {
            block_array = new ArrayList<>();
        }

        // Digits only, the same form isContactBlocked is queried with during binding.
        String fNo = number.replaceAll("[^0-9]", "");
        BlockData blockData = new BlockData();
        blockData.setNumber(fNo);
        blockData.setFormattedNumber(number);
        blockData.setContactID("");
        blockData.setPhoto(photo);
        blockData.setName(name);

        // contains and remove depend on BlockData.equals; e.g. block true for an absent number
        // adds it, block false for a present number removes it, and any other case toasts "Contact
        // already blocked." and saves the list unchanged.
        if (!block_array.contains(blockData) && block) {
            block_array.add(blockData);
            Toast.makeText(mContext, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else if (block_array.contains(blockData) && !block) {
            block_array.remove(blockData);
            Toast.makeText(mContext, "Contact unblocked.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "Contact already blocked.", Toast.LENGTH_SHORT).show();
        }

        // Logs each entry with an empty tag after the change.
        for (BlockData bd : block_array)
            Log.d("", "blockContact: " + bd);

        // The serialized list replaces the stored value completely, so the saved block list always
        // matches what was just edited.
        PreferenceManager.setBlockContacts(new Gson().toJson(block_array));
    }

}
