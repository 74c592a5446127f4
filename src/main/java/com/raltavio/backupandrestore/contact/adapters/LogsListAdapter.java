/*
 * Binds a list of call-log entries to a RecyclerView, drawing each row with a caller label, up to
 * three call-type icons, a call time and an avatar, and turning header entries into plain section
 * labels. The adapter holds the caller's list and a single expanded position; tapping a row's
 * detail area moves that position and rebinds the old and new rows, which reveals the call,
 * add-contact, message, block and detail actions for the expanded row. Avatars come from Glide
 * loads of a profile picture or photo URI, with letter tiles from setProfileTile as the fallback.
 * Block and unblock rewrite a JSON list of BlockData kept through PreferenceManager.
 */
package com.raltavio.backupandrestore.contact.adapters;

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
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contact.models.BlockData;
import com.raltavio.backupandrestore.contact.models.CallLogsData;
import com.raltavio.backupandrestore.contact.utils.CommonUtils;
import com.raltavio.backupandrestore.contact.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LogsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; LINEAR is the same value as VIEW_TYPE_CONTENT,
     * so plain call rows report 0.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_AD = 2;
    private static final int LINEAR = VIEW_TYPE_CONTENT;
    /**
     * Shared provider for number-style tiles, and the pixel size that both tile kinds are drawn
     * at, read once from the letter_tile_size dimension.
     */
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    private final Context mContext;
    /**
     * Held by reference, not copied, so the removal in onAdFailedToLoad and any outside change act
     * on the caller's own list.
     */
    private ArrayList<CallLogsData> mItems;
    private boolean mMarginsFixed;
    /**
     * Adapter position of the one expanded row, or -1 when no row is expanded; only this row shows
     * its options panel.
     */
    private int expandedPos = -1;

    public LogsListAdapter(Context context, ArrayList<CallLogsData> items) {
        this.mContext = context;
        this.mItems = items;
        tileProvider = new LetterTileProvider(context);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Reads the entry at position; an out-of-range position throws from ArrayList.get.
     */
    public boolean isItemHeader(int position) {
        return mItems.get(position).isHeader();
    }

    /**
     * Returns the raw caller name, which may be null or empty for unsaved numbers; the number
     * fallback used when binding is not applied here.
     */
    public String itemToString(int position) {
        return mItems.get(position).getCallerName();
    }

    /**
     * Swaps in the new list without copying and redraws every row; expandedPos is kept, so the
     * same position stays expanded if the new list still reaches it.
     */
    public void setData(ArrayList<CallLogsData> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Header entries get the header layout; every other type, the ad type included, gets the
        // call row layout, and both are wrapped in ViewHolder.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
                return new ViewHolder(v);


            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.callhistorylist_line_item, parent, false);
                return new ViewHolder(view);

        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        // Guards against a position past the list end, then gives ad entries only a log line;
        // other entries go through label choice, options panel, listeners, call-type icons and
        // avatar loading, in that order.
        if (position >= mItems.size()) return;
        if (mItems.get(position).isShowAd()) {
            System.out.println(">>> load banner here.....");

        } else {
            final ViewHolder holder = (ViewHolder) viewHolder;
            final CallLogsData item = mItems.get(position);
            View child = holder.itemView;
            // Assigned empty and never changed, so the path choice below never falls back to it.
            String defaultPath = "";
            String contactLabel;
            boolean isSaved = false;
            // Label priority: a non-empty caller name, which also marks the row as saved;
            // otherwise the formatted number, then the raw number. isSaved later decides whether
            // Add to contact is offered.
            if (item.getCallerName() != null && !item.getCallerName().equalsIgnoreCase("")) {
                contactLabel = item.getCallerName();
                isSaved = true;
                if (!item.isHeader()) {
                    holder.imgVerified.setVisibility(View.GONE);
                }
            } else {
                if (item.getFormattedNumber() != null && !item.getFormattedNumber().equalsIgnoreCase("")) {
                    contactLabel = item.getFormattedNumber();
                } else {
                    contactLabel = item.getCallerNumber();
                }
                if (!item.isHeader()) {
                    holder.imgVerified.setVisibility(View.GONE);
                }
            }

            // A second pass catches a label that is still empty or the literal text "null"; a
            // caller name of "null" keeps isSaved true, but the row shows the formatted or raw
            // number instead.
            if (contactLabel == null || contactLabel.equalsIgnoreCase("") || contactLabel.equalsIgnoreCase("null")) {
                holder.imgVerified.setVisibility(View.GONE);
                if (item.getFormattedNumber() != null && !item.getFormattedNumber().equalsIgnoreCase("")) {
                    contactLabel = item.getFormattedNumber();
                } else {
                    contactLabel = item.getCallerNumber();
                }
            }

            holder.mTextView.setText(contactLabel);

            // Header rows stop after the text size and get no listeners, icons or avatar.
            if (item.isHeader()) {
                holder.mTextView.setTextSize(16);
            } else {

                // Toggles the single expanded row using the position captured at bind time. With
                // row 2 expanded, tapping row 5 sets expandedPos to 5 and rebinds rows 2 and 5;
                // tapping row 5 again sets it to -1 and rebinds row 5.
                holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int mPreviousPos = expandedPos;
                        if (expandedPos == position) {
                            expandedPos = -1;
                        } else {
                            expandedPos = position;
                        }
                        if (mPreviousPos >= 0) {
                            notifyItemChanged(mPreviousPos);
                        }
                        notifyItemChanged(position);
                    }
                });

                // The panel state is set on every bind because views are recycled; Add to contact
                // shows only for callers without a saved name.
                if (position == expandedPos) {
                    holder.optionLinear.setVisibility(View.VISIBLE);
                    holder.option_divider.setVisibility(View.VISIBLE);
                    if (isSaved) {
                        holder.addToContactLinear.setVisibility(View.GONE);
                    } else {
                        holder.addToContactLinear.setVisibility(View.VISIBLE);
                    }
                    // The block check uses digits only, so "+44 20-7946" is looked up as
                    // "44207946".
                    if (CommonUtils.isContactBlocked(mItems.get(position).getCallerNumber().replaceAll("[^0-9]", ""))) {
                        holder.txtBlock.setText("Unblock");
                    } else {
                        holder.txtBlock.setText("Block spam");
                    }
                } else {
                    holder.optionLinear.setVisibility(View.GONE);
                    holder.option_divider.setVisibility(View.GONE);
                }

                // Opens UserProfileActivity with the raw number, the source tag CallHistory and
                // the bound position; the detail option below starts the same screen with the same
                // extras.
                holder.ivProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println(">>> number is 00::::" + item.getCallerNumber());
                        Intent intent = new Intent(mContext, UserProfileActivity.class);
                        intent.putExtra("From", "CallHistory");
                        intent.putExtra("contactNumber", item.getCallerNumber());
                        intent.putExtra("position", position);
                        mContext.startActivity(intent);

                    }
                });

                // Failures from makeCall are printed and otherwise ignored, so a tap that cannot
                // place a call shows nothing here.
                holder.imgCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            CommonUtils.makeCall(mContext, item.getCallerNumber());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Opens the system insert-contact screen with the raw number prefilled as a mobile
                // phone; the contact itself is saved by that screen.
                holder.addToContactLinear.setOnClickListener(new View.OnClickListener() {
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

                holder.sendMessageLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CommonUtils.sendSms(mContext, item.getCallerNumber());
                    }
                });

                // Flips the block state from the current lookup: a blocked number is unblocked,
                // any other is blocked. The label is set at once, then notifyItemChanged rebinds
                // the row, which sets the label again from isContactBlocked.
                holder.blockLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CommonUtils.isContactBlocked(mItems.get(position).getCallerNumber().replaceAll("[^0-9]", ""))) {
                            holder.txtBlock.setText("Block Spam");
                            toggleBlockContact(holder, item.getCallerNumber(), item.getCallerName(), item.getProfilePic(), false);
                        } else {
                            holder.txtBlock.setText("Unblock");
                            toggleBlockContact(holder, item.getCallerNumber(), item.getCallerName(), item.getProfilePic(), true);
                        }
                        notifyItemChanged(position);
                    }
                });

                holder.detailLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(mContext, UserProfileActivity.class);
                        intent.putExtra("From", "CallHistory");
                        intent.putExtra("contactNumber", item.getCallerNumber());
                        intent.putExtra("position", position);
                        mContext.startActivity(intent);
                    }
                });

                // A null or empty date clears the text so a recycled row does not keep another
                // entry's time.
                if (item.getCallDate() != null && !item.getCallDate().equalsIgnoreCase("")) {
                    holder.txtCallTime.setText(item.getCallDate());
                } else {
                    holder.txtCallTime.setText("");
                }
                // Any exception in this block, such as from a null call-type list, is swallowed,
                // leaving icons and colours as the recycled view last had them.
                try {

                    // Counts above three are shown as, for example, "(5)," next to the three
                    // icons; three or fewer calls show no count.
                    if (item.getCallTypes().size() > 3) {
                        holder.txtCallCount.setVisibility(View.VISIBLE);
                        holder.txtCallCount.setText("(" + item.getCallTypes().size() + "),");
                    } else {
                        holder.txtCallCount.setVisibility(View.GONE);
                    }

                    // the most recent of the first three calls decides the missed-call colouring
                    boolean isMissed = false;
                    // Only indexes 0 to 2 are drawn. Each pass first hides the later icons, then
                    // its own branch shows icons up to its index, so 1 call shows one icon, 2 show
                    // two, and 3 or more show three. Anything other than "Outgoing" or "Incoming"
                    // counts as missed, and each branch overwrites isMissed, so the last drawn
                    // index decides it: ["Missed", "Outgoing"] ends false. An empty list runs no
                    // pass, leaving isMissed false.
                    for (int j = 0; j < item.getCallTypes().size(); j++) {
                        if (j < 3) {
                            if (j == 0) {
                                if (item.getCallTypes().get(j).equals("Outgoing")) {
                                    holder.ivCallType0.setBackgroundResource(R.drawable.iv_outgoingcall);
                                    isMissed = false;
                                } else if (item.getCallTypes().get(j).equals("Incoming")) {
                                    holder.ivCallType0.setBackgroundResource(R.drawable.iv_incomingcall);
                                    isMissed = false;
                                } else {
                                    holder.ivCallType0.setBackgroundResource(R.drawable.iv_misscalled);
                                    isMissed = true;
                                }
                                holder.ivCallType0.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivCallType1.setVisibility(View.GONE);
                                holder.ivCallType2.setVisibility(View.GONE);
                                holder.ivCallType0.setVisibility(View.GONE);

                            }
                            if (j == 1) {
                                if (item.getCallTypes().get(j).equals("Outgoing")) {
                                    holder.ivCallType1.setBackgroundResource(R.drawable.iv_outgoingcall);
                                    isMissed = false;
                                } else if (item.getCallTypes().get(j).equals("Incoming")) {
                                    holder.ivCallType1.setBackgroundResource(R.drawable.iv_incomingcall);
                                    isMissed = false;
                                } else {
                                    holder.ivCallType1.setBackgroundResource(R.drawable.iv_misscalled);
                                    isMissed = true;
                                }
                                holder.ivCallType0.setVisibility(View.VISIBLE);
                                holder.ivCallType1.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivCallType2.setVisibility(View.GONE);
                                holder.ivCallType1.setVisibility(View.GONE);
                            }
                            if (j == 2) {
                                if (item.getCallTypes().get(j).equals("Outgoing")) {
                                    holder.ivCallType2.setBackgroundResource(R.drawable.iv_outgoingcall);
                                    isMissed = false;
                                } else if (item.getCallTypes().get(j).equals("Incoming")) {
                                    holder.ivCallType2.setBackgroundResource(R.drawable.iv_incomingcall);
                                    isMissed = false;
                                } else {
                                    holder.ivCallType2.setBackgroundResource(R.drawable.iv_misscalled);
                                    isMissed = true;
                                }
                                holder.ivCallType0.setVisibility(View.VISIBLE);
                                holder.ivCallType1.setVisibility(View.VISIBLE);
                                holder.ivCallType2.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivCallType2.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Both branches set all three colours, so a recycled row does not keep the
                    // missed colouring of an earlier entry.
                    if (isMissed) {
                        holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.block));
                        holder.txtCallTime.setTextColor(mContext.getResources().getColor(R.color.block));
                        holder.txtCallCount.setTextColor(mContext.getResources().getColor(R.color.block));
                    } else {
                        holder.mTextView.setTextColor(mContext.getResources().getColor(R.color.black));
                        holder.txtCallTime.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                        holder.txtCallCount.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                    }
                } catch (Exception e) {
                }

                // A non-empty profile picture takes priority over photoUri. If the load fails, the
                // row falls back to a letter tile built from the label. The row's earlier load is
                // cleared first, once its image is off the view, so it neither lands late nor
                // stays held.
                if (holder.imageTarget != null) {
                    holder.ivProfile.setImageDrawable(null);
                    Glide.with(mContext).clear(holder.imageTarget);
                    holder.imageTarget = null;
                }
                if (item.getProfilePic() != null && !item.getProfilePic().equals("")) {
                    // The enclosing check already holds, so this condition is true and path is the
                    // profile picture.
                    String path = item.getProfilePic() != null && item.getProfilePic().length() > 0
                            || defaultPath == null || defaultPath.length() == 0
                            ? item.getProfilePic() : defaultPath;
                    final String finalContactLabel = contactLabel;
                    // submit() returns a FutureTarget kept on the holder so the next bind of this
                    // view can clear it; the listener sets the image itself, and returning false
                    // lets Glide continue its normal handling.
                    holder.imageTarget = Glide.with(mContext)
                            .load(path)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {

                                    try {
                                        // On failure the label is split on spaces for
                                        // setProfileTile; a null label or any exception there
                                        // shows the default user icon.
                                        if (finalContactLabel != null) {
                                            String[] tmpArray = finalContactLabel.split(" ");
                                            setProfileTile(tmpArray, position, holder);
                                        } else {
                                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                    } catch (Exception e1) {
                                        holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                    holder.ivProfile.setImageDrawable(drawable);
                                    return false;
                                }
                            })
                            .submit();
                } else {

                    try {
                        // Without a profile picture, a non-null photo URI is loaded the same way
                        // with the same tile fallback; with neither, the tile is drawn at once.
                        if (item.getPhotoUri() != null) {
                            final String finalContactLabel1 = contactLabel;
                            holder.imageTarget = Glide.with(mContext)
                                    .load(item.getPhotoUri())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {

                                            try {
                                                if (finalContactLabel1 != null) {
                                                    String[] tmpArray = finalContactLabel1.split(" ");
                                                    setProfileTile(tmpArray, position, holder);
                                                } else {
                                                    holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                                }
                                            } catch (Exception e1) {
                                                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                            holder.ivProfile.setImageDrawable(drawable);
                                            return false;
                                        }
                                    })
                                    .submit();
                        } else {

                            if (contactLabel != null) {
                                String[] tmpArray = contactLabel.split(" ");
                                setProfileTile(tmpArray, position, holder);
                            } else {
                                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        }
                    } catch (Exception e) {
                        holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                }
            }
        }
    }

    /**
     * Draws the avatar tile from the label's space-separated words, keyed by the row position. A
     * label starting with a digit or '+' gets the shared number tile; any other gets letter
     * initials. Every error path sets the default user icon.
     */
    private void setProfileTile(String[] tmpArray, int position, ViewHolder holder) {
        // Splitting drops trailing empty parts, so a label of " " yields no words and gets the
        // default icon; a label that starts with a space yields an empty first word and sets no
        // image in this method.
        if (tmpArray.length > 0) {

            try {
                if (tmpArray[0].length() > 0) {
                    char ch = tmpArray[0].charAt(0);
                    // Number-like labels, such as "+44 20" or "0207", get getImageTile with the
                    // position as key and no letters.
                    if (('0' <= ch && ch <= '9') || (ch == '+')) {
                        try {
                            Bitmap bitmapTile = tileProvider.getImageTile("" + position,
                                    tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(bitmapTile);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap bitmapTile;
                        final LetterTileProvider tileProvider1 = new LetterTileProvider(mContext);
                        // Two words give two initials, so "Ana Lopez" becomes "AL"; one word gives
                        // its first character; "##" is the last resort.
                        if (tmpArray.length >= 2 && tmpArray[0].length() > 0 && tmpArray[1].length() > 0) {
                            bitmapTile = tileProvider1.getLetterTile(
                                    String.valueOf(tmpArray[0].charAt(0)) + String.valueOf(tmpArray[1].charAt(0)),
                                    "" + position, tileSize, tileSize);
                        } else if (tmpArray[0] != null && tmpArray[0].length() > 0) {
                            bitmapTile = tileProvider1.getLetterTile(
                                    String.valueOf(tmpArray[0].charAt(0)),
                                    "" + position, tileSize, tileSize);
                        } else if (tmpArray[1] != null && tmpArray[1].length() > 0) {
                            tmpArray[1].replaceAll(" ", "");
                            bitmapTile = tileProvider1.getLetterTile(
                                    String.valueOf(tmpArray[1].charAt(0)),
                                    "" + position, tileSize, tileSize);
                        } else {

                            bitmapTile = tileProvider1.getLetterTile(
                                    "##",
                                    "" + position, tileSize, tileSize);
                        }
                        // The letter bitmap goes through Glide into the view, whereas the number
                        // tile above is set on the view directly.
                        Glide.with(mContext)
                                .load(bitmapTile)
                                .into(holder.ivProfile);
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
     * The ad flag is checked before the header flag, so an entry with both is treated as an ad.
     */
    @Override
    public int getItemViewType(int position) {

        if (mItems.get(position).isShowAd()) return VIEW_TYPE_AD;

        return mItems.get(position).isHeader()
                ? VIEW_TYPE_HEADER
                : LINEAR;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Stores the flag and rebinds every header row through notifyHeaderChanges.
     */
    public void setMarginsFixed(boolean marginsFixed) {
        this.mMarginsFixed = marginsFixed;
        notifyHeaderChanges();
    }

    private void notifyHeaderChanges() {
        // Scans the whole list, so the cost grows with its length; only header positions are
        // rebound.
        for (int i = 0; i < mItems.size(); i++) {
            CallLogsData item = mItems.get(i);
            if (item.isHeader()) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Caches the row's views once per inflated view so binding does no lookups. The same holder
     * serves the header layout, where ids missing from that layout leave their fields null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTextView;
        private TextView search_flag, txtCallCount, txtCallTime, txtBlock;
        private ImageView ivProfile;
        private LinearLayout detailLayout;

        ImageView ivCallType0, ivCallType1, ivCallType2;

        private LinearLayout optionLinear, addToContactLinear, sendMessageLinear,
                blockLinear, detailLinear;
        private View option_divider;
        private ImageView imgVerified, imgCall;
        /**
         * Glide future of the avatar load last started for this view, or null; onBindViewHolder
         * clears it before starting another.
         */
        private FutureTarget<Drawable> imageTarget;

        public ViewHolder(View view) {
            super(view);
            mTextView = (TextView) view.findViewById(R.id.text);
            search_flag = (TextView) view.findViewById(R.id.search_flag);
            txtCallCount = (TextView) view.findViewById(R.id.txtCallCount);
            txtCallTime = (TextView) view.findViewById(R.id.txtCallTime);
            txtBlock = (TextView) view.findViewById(R.id.txtBlockReport);
            ivProfile = (ImageView) view.findViewById(R.id.ivProfile);
            detailLayout = (LinearLayout) view.findViewById(R.id.detailLayout);

            ivCallType0 = (ImageView) view.findViewById(R.id.ivCallType);
            ivCallType1 = (ImageView) view.findViewById(R.id.ivCallType1);
            ivCallType2 = (ImageView) view.findViewById(R.id.ivCallType2);
            imgVerified = (ImageView) view.findViewById(R.id.imgVerified);
            imgCall = (ImageView) view.findViewById(R.id.imgCall);

            // options here
            option_divider = view.findViewById(R.id.option_divider);
            optionLinear = (LinearLayout) view.findViewById(R.id.optionsLinear);
            addToContactLinear = (LinearLayout) view.findViewById(R.id.addToContactLinear);
            sendMessageLinear = (LinearLayout) view.findViewById(R.id.sendMessageLinear);
            blockLinear = (LinearLayout) view.findViewById(R.id.blockReportLinear);
            detailLinear = (LinearLayout) view.findViewById(R.id.detailLinear);


        }

        /**
         * Returns the label text currently shown in the row.
         */
        @Override
        public String toString() {
            return mTextView.getText().toString();
        }

    }

    /**
     * Holds a banner ad view and starts its request as soon as the holder is built.
     */
    class AdHolder extends RecyclerView.ViewHolder {

        private AdView adView;

        public AdHolder(View itemView) {
            super(itemView);

            adView = (AdView) itemView.findViewById(R.id.bannerAdView);
            System.out.println(">>> load banner ads....");
            // When the layout has no bannerAdView, no request is made.
            if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build();
                adView.loadAd(adRequest);

                // The banner stays hidden until onAdLoaded makes it visible, so an empty slot
                // takes no visible space while loading.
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
                        // Only an ad entry at index 0 is removed, from the shared list, followed
                        // by a full redraw; an ad entry placed elsewhere stays.
                        if (mItems.get(0).isShowAd()) {
                            mItems.remove(0);
                            notifyDataSetChanged();
                        }

                    }
                });
            }

        }
    }

    /**
     * Adds or removes one number in the stored block list and writes the list back. isBlock true
     * means block, false means unblock.
     */
    private void toggleBlockContact(ViewHolder holder, String number, String name, String photo, boolean isBlock) {

        Type type = new TypeToken<List<BlockData>>() {
        }.getType();
        List<BlockData> blocklist = null;
        try {
            // An empty stored string, or one Gson cannot parse, starts from an empty list.
            if (!PreferenceManager.getBlockContacts().equals("")) {
                blocklist = new Gson().fromJson(PreferenceManager.getBlockContacts(), type);
            } else {
                blocklist = new ArrayList<BlockData>();
            }
        } catch (Exception e) {
            blocklist = new ArrayList<BlockData>();
        }
        // Entries are stored with the digits-only number and the original text as the formatted
        // number, with an empty contact ID; matching in contains and remove relies on BlockData's
        // equals.
        String digitsOnly = number.replaceAll("[^0-9]", "");
        BlockData blockData = new BlockData();
        blockData.setNumber(digitsOnly);
        blockData.setFormattedNumber(number);
        blockData.setContactID("");
        blockData.setPhoto(photo);
        blockData.setName(name);

        // The last branch covers both blocking an entry already in the list and unblocking one not
        // in it, and shows the same message for both.
        if (!blocklist.contains(blockData) && isBlock) {
            blocklist.add(blockData);
            Toast.makeText(mContext, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else if (blocklist.contains(blockData) && !isBlock) {
            blocklist.remove(blockData);
            Toast.makeText(mContext, "Contact unblocked.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "Contact already blocked.", Toast.LENGTH_SHORT).show();
        }


        // Logs each stored entry under an empty tag.
        for (BlockData block : blocklist) {
            Log.d("", "blockContact: " + block);
        }

        // The whole list is serialized and stored on every call, even when no entry was added or
        // removed.
        PreferenceManager.setBlockContacts(new Gson().toJson(blocklist));
    }
}
