/*
 * Binds a list of call-log entries into a RecyclerView, where each entry is a section header, an
 * ad slot or a call row. A call row shows a caller label, up to three call-type icons, a call
 * time, a profile picture or generated letter tile, and an expandable option bar. A single
 * expandedPos field shared by all rows lets only one row show its options; clicking a row's detail
 * area moves that position and rebinds the old and new rows. The options start a call, an SMS, a
 * contact-insert screen or a profile screen, or toggle the number in a block list kept as JSON in
 * preferences through toggleBlockContact. Profile images load asynchronously with Glide, and each
 * holder keeps its pending request so a rebind can clear it first, while an item tag on the image
 * view stops late results from landing on a recycled row.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.adapters;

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
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.activity.UserProfileActivity;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.BlockData;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.CallLogsData;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter reads and mutates the list it is given directly rather than a copy, so the caller's
 * list and this adapter see the same items.
 */
public class LogsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    /**
     * Returned by getItemViewType for items flagged isShowAd; onCreateViewHolder has no branch for
     * it, so such items get the call-row layout like content rows.
     */
    private static final int VIEW_TYPE_AD = 2;
    private final Context mContext;

    private ArrayList<CallLogsData> mItems;

    /**
     * Set through setMarginsFixed, which also rebinds every header row when it changes.
     */
    private boolean mMarginsFixed;
    private static final int LINEAR = 0;
    /**
     * Shared provider used for number tiles; setProfileTile creates its own provider for letter
     * tiles.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Tile edge in pixels from a dimension resource, used as both width and height of every
     * generated tile.
     */
    private final int tileSize;
    /**
     * Adapter position of the one row whose option bar is open, or -1 when no row is expanded.
     */
    private int expandedPos = -1;

    /**
     * Both tile fields are built once here, so every bind reuses the same provider and size.
     */
    public LogsListAdapter(Context context, ArrayList<CallLogsData> items) {
        mContext = context;
        this.mItems = items;
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Position must lie within the current list; there is no bounds check here or in itemToString.
     */
    public boolean isItemHeader(int position) {
        return mItems.get(position).isHeader();
    }

    public String itemToString(int position) {
        return mItems.get(position).getCallerName();
    }

    /**
     * expandedPos is not reset, so whatever row lands at the old expanded index after the swap
     * opens its options.
     */
    public void setData(ArrayList<CallLogsData> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
            viewHolder = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.callhistorylist_line_item, parent, false);
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holde, final int position) {
        // Skips binding for a position past the end of the list, such as after the list has shrunk
        // before a pending bind runs.
        if (position >= mItems.size()) {
            return;
        }
        // Ad items receive no binding at all; the holder keeps whatever it showed before.
        if (mItems.get(position).isShowAd()) {
            System.out.println(">>> load banner here.....");

        } else {
            final ViewHolder viewHolder = (ViewHolder) holde;
            final CallLogsData item = mItems.get(position);
            View itemView = viewHolder.itemView;
            // True only when a non-empty caller name exists; it later decides whether the
            // add-to-contact option is shown.
            boolean isContactExists = false;
            String contactLabel = "";
            // Label precedence is caller name, then formatted number, then raw number; for
            // example, an empty name with formatted number "+1 555-0100" gives that formatted
            // text.
            if (item.getCallerName() != null && !item.getCallerName().equalsIgnoreCase("")) {
                contactLabel = item.getCallerName();
                isContactExists = true;
                if (!item.isHeader())
                    viewHolder.imgVerified.setVisibility(View.GONE);
            } else {

                if (item.getFormattedNumber() != null && !item.getFormattedNumber().equalsIgnoreCase("")) {
                    contactLabel = item.getFormattedNumber();
                } else {
                    contactLabel = item.getCallerNumber();
                }
                if (!item.isHeader())
                    viewHolder.imgVerified.setVisibility(View.GONE);
            }
            // Second pass for a name stored as the literal text "null", which passes the first
            // check; such a row falls back to the formatted or raw number here.
            if (contactLabel == null || contactLabel.equalsIgnoreCase("") || contactLabel.equalsIgnoreCase("null")) {
                viewHolder.imgVerified.setVisibility(View.GONE);
                if (item.getFormattedNumber() != null && !item.getFormattedNumber().equalsIgnoreCase("")) {
                    contactLabel = item.getFormattedNumber();
                } else {
                    contactLabel = item.getCallerNumber();
                }
            }
            viewHolder.mTextView.setText(contactLabel);
            // Header rows stop after setting the label and its 16sp size; everything below applies
            // only to call rows.
            if (item.isHeader()) {
                viewHolder.mTextView.setTextSize(16);
            } else {
                // Tags the image view with this item so the Glide listeners can tell whether the
                // holder has since been rebound to another item.
                viewHolder.ivProfile.setTag(R.id.ivProfile, item);
                viewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With row 2 expanded, clicking row 5 sets expandedPos to 5 and rebinds
                        // rows 2 and 5; clicking row 5 again sets -1 and rebinds row 5 twice,
                        // collapsing it.
                        int temp = expandedPos;
                        if (expandedPos == position)
                            expandedPos = -1;
                        else
                            expandedPos = position;
                        if (temp >= 0) {
                            notifyItemChanged(temp);
                        }
                        notifyItemChanged(position);
                    }
                });
                // Both branches set visibility explicitly because recycled holders may still show
                // the options of the row they last bound.
                if (position == expandedPos) {
                    viewHolder.optionLinear.setVisibility(View.VISIBLE);
                    viewHolder.option_divider.setVisibility(View.VISIBLE);
                    // The add-to-contact option appears only for callers without a stored name.
                    if (isContactExists) {
                        viewHolder.addToContactLinear.setVisibility(View.GONE);
                    } else {
                        viewHolder.addToContactLinear.setVisibility(View.VISIBLE);
                    }

                    // The block state is checked with only the digits of the number, so "+1 (555)
                    // 010-0" is looked up as "15550100"; the caller number must be non-null here.
                    if (CommonUtils.isContactBlocked(mItems.get(position).getCallerNumber().replaceAll("[^0-9]", ""))) {
                        viewHolder.txtBlock.setText("Unblock");
                    } else {
                        viewHolder.txtBlock.setText("Block spam");
                    }
                } else {
                    viewHolder.optionLinear.setVisibility(View.GONE);
                    viewHolder.option_divider.setVisibility(View.GONE);
                }
                // Opens the profile screen with extras From, contactNumber and position; the
                // detailLinear option below starts the same screen with the same extras.
                viewHolder.ivProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println(">>> number is 00::::" + item.getCallerNumber());
                        Intent intent = new Intent(mContext, UserProfileActivity.class);
                        intent.putExtra("From", "CallHistory");
                        intent.putExtra("contactNumber", item.getCallerNumber());
                        intent.putExtra("position", position);
                        mContext.startActivity(intent);

                    }
                });
                // Any exception from makeCall is caught and only printed, so a failed call leaves
                // the list untouched.
                viewHolder.imgCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            CommonUtils.makeCall(mContext, item.getCallerNumber());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // ACTION_INSERT with the RawContacts content type opens the contact editor
                // prefilled with the caller number as a mobile phone.
                viewHolder.addToContactLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_INSERT);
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
                    public void onClick(View v) {
                        CommonUtils.sendSms(mContext, item.getCallerNumber());
                    }
                });
                // Flips the label at once, passes the opposite of the current block state to
                // toggleBlockContact, then rebinds the row so the label is recomputed from the
                // stored block list.
                viewHolder.blockLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CommonUtils.isContactBlocked(mItems.get(position).getCallerNumber().replaceAll("[^0-9]", ""))) {
                            viewHolder.txtBlock.setText("Block Spam");
                            toggleBlockContact(viewHolder, item.getCallerNumber(), item.getCallerName(), item.getProfilePic(), false);
                        } else {
                            viewHolder.txtBlock.setText("Unblock");
                            toggleBlockContact(viewHolder, item.getCallerNumber(), item.getCallerName(), item.getProfilePic(), true);
                        }

                        notifyItemChanged(position);


                    }
                });
                viewHolder.detailLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, UserProfileActivity.class);
                        intent.putExtra("From", "CallHistory");
                        intent.putExtra("contactNumber", item.getCallerNumber());
                        intent.putExtra("position", position);
                        mContext.startActivity(intent);
                    }
                });
                // A missing or empty date writes an empty string so a recycled holder does not
                // keep the previous row's time.
                if (item.getCallDate() != null && !item.getCallDate().equalsIgnoreCase(""))
                    viewHolder.txtCallTime.setText(item.getCallDate());
                else
                    viewHolder.txtCallTime.setText("");
                try {
                    // The count shows only for more than three calls, for example five entries
                    // give "(5),", because up to three calls are already shown as icons.
                    if (item.getCallTypes().size() > 3) {
                        viewHolder.txtCallCount.setVisibility(View.VISIBLE);
                        viewHolder.txtCallCount.setText("(" + item.getCallTypes().size() + "),");
                    } else {
                        viewHolder.txtCallCount.setVisibility(View.GONE);
                    }
                    // tracks whether the last of the (up to three) shown calls was missed
                    boolean isMissedCall = false;
                    // Only the first three entries draw icons; each pass hides icons beyond the
                    // current index, so two entries end with icons 0 and 1 visible and icon 2
                    // hidden, and three entries show all three.
                    for (int i = 0; i < item.getCallTypes().size(); i++) {

                        if (i < 3) {
                            {
                                if (i == 0) {
                                    if (item.getCallTypes().get(i).equals("Outgoing"))
                                        viewHolder.ivCallType0.setBackgroundResource(R.drawable.iv_outgoingcall);
                                    else if (item.getCallTypes().get(i).equals("Incoming"))
                                        viewHolder.ivCallType0.setBackgroundResource(R.drawable.iv_incomingcall);
                                    else {
                                        // Any type other than "Outgoing" or "Incoming" is drawn
                                        // and counted as missed.
                                        viewHolder.ivCallType0.setBackgroundResource(R.drawable.iv_misscalled);
                                        isMissedCall = true;
                                    }
                                    viewHolder.ivCallType0.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.ivCallType1.setVisibility(View.GONE);
                                    viewHolder.ivCallType2.setVisibility(View.GONE);
                                    viewHolder.ivCallType0.setVisibility(View.GONE);
                                }
                                if (i == 1) {
                                    if (item.getCallTypes().get(i).equals("Outgoing")) {
                                        viewHolder.ivCallType1.setBackgroundResource(R.drawable.iv_outgoingcall);
                                        // Each later icon overwrites the flag, so it reflects the
                                        // last shown entry; for example Missed then Outgoing
                                        // leaves the row uncolored.
                                        isMissedCall = false;
                                    } else if (item.getCallTypes().get(i).equals("Incoming")) {
                                        viewHolder.ivCallType1.setBackgroundResource(R.drawable.iv_incomingcall);
                                        isMissedCall = false;
                                    } else {
                                        viewHolder.ivCallType1.setBackgroundResource(R.drawable.iv_misscalled);
                                        isMissedCall = true;
                                    }
                                    viewHolder.ivCallType0.setVisibility(View.VISIBLE);
                                    viewHolder.ivCallType1.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.ivCallType2.setVisibility(View.GONE);
                                    viewHolder.ivCallType1.setVisibility(View.GONE);
                                }
                                if (i == 2) {
                                    if (item.getCallTypes().get(i).equals("Outgoing")) {
                                        viewHolder.ivCallType2.setBackgroundResource(R.drawable.iv_outgoingcall);
                                        isMissedCall = false;
                                    } else if (item.getCallTypes().get(i).equals("Incoming")) {
                                        viewHolder.ivCallType2.setBackgroundResource(R.drawable.iv_incomingcall);
                                        isMissedCall = false;
                                    } else {
                                        viewHolder.ivCallType2.setBackgroundResource(R.drawable.iv_misscalled);
                                        isMissedCall = true;
                                    }
                                    viewHolder.ivCallType0.setVisibility(View.VISIBLE);
                                    viewHolder.ivCallType1.setVisibility(View.VISIBLE);
                                    viewHolder.ivCallType2.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.ivCallType2.setVisibility(View.GONE);
                                }

                            }

                        }

                    }
                    // Missed rows use the block color for the label, time and count; other rows
                    // restore the normal colors a recycled holder may have lost.
                    if (isMissedCall) {
                        viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.block));
                        viewHolder.txtCallTime.setTextColor(mContext.getResources().getColor(R.color.block));
                        viewHolder.txtCallCount.setTextColor(mContext.getResources().getColor(R.color.block));
                    } else {
                        viewHolder.mTextView.setTextColor(mContext.getResources().getColor(R.color.black));
                        viewHolder.txtCallTime.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                        viewHolder.txtCallCount.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
                    }
                } catch (Exception e) {
                }

                // Clears the holder's previous Glide request and image before starting a new one,
                // so a load begun for an earlier item cannot finish into this bind.
                if (viewHolder.imageTarget != null) {
                    viewHolder.ivProfile.setImageDrawable(null);
                    Glide.with(mContext).clear(viewHolder.imageTarget);
                    viewHolder.imageTarget = null;
                }
                // Image source order is the stored profile picture string, then the contact photo
                // URI, then a generated tile from the label.
                if (item.getProfilePic() != null && !item.getProfilePic().equals("")) {
                    String path = "";
                    // Whichever branch runs, path ends up holding the profile picture string.
                    if (item.getProfilePic() != null && item.getProfilePic().length() > 0) {
                        path = item.getProfilePic();
                    } else if (path == null || path.length() == 0) {
                        path = item.getProfilePic();
                    }
                    final String finalContactLabel = contactLabel;
                    // submit() returns a FutureTarget that is not attached to the view, so the
                    // listener places the drawable itself; returning false lets Glide also
                    // complete that target normally.
                    viewHolder.imageTarget = Glide.with(mContext)
                            .load(path)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                    // A failure for an item this holder no longer shows is
                                    // ignored, so the tile fallback never overwrites another row's
                                    // image.
                                    if (viewHolder.ivProfile.getTag(R.id.ivProfile) != item) {
                                        return false;
                                    }
                                    try {
                                        if (finalContactLabel != null) {
                                            // The label's space-separated words feed
                                            // setProfileTile, which takes initials from them.
                                            String name[] = finalContactLabel.split(" ");
                                            setProfileTile(name, position, viewHolder);
                                        } else {
                                            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                    } catch (Exception e1) {
                                        viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // The drawable is applied only while the holder is still bound
                                    // to the same item.
                                    if (viewHolder.ivProfile.getTag(R.id.ivProfile) == item) {
                                        viewHolder.ivProfile.setImageDrawable(resource);
                                    }
                                    return false;
                                }
                            })
                            .submit();

                } else {

                    try {
                        // Same load-and-fallback flow as the profile picture branch, with the
                        // contact photo URI as the source.
                        if (item.getPhotoUri() != null) {
                            final String finalContactLabel = contactLabel;
                            viewHolder.imageTarget = Glide.with(mContext)
                                    .load(item.getPhotoUri())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                            if (viewHolder.ivProfile.getTag(R.id.ivProfile) != item) {
                                                return false;
                                            }
                                            try {
                                                if (finalContactLabel != null) {
                                                    String name[] = finalContactLabel.split(" ");
                                                    setProfileTile(name, position, viewHolder);
                                                } else {
                                                    viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                                }
                                            } catch (Exception e1) {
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
                                    })
                                    .submit();

                        } else if (contactLabel != null) {
                            // Without any picture source the tile is built directly from the
                            // label.
                            String name[] = contactLabel.split(" ");
                            setProfileTile(name, position, viewHolder);
                        } else {
                            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception e) {
                        // Any exception while loading or building the tile falls back to the
                        // default user icon.
                        viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }

                }
            }
        }
    }

    /**
     * Labels starting with a digit or '+' get an image tile from the shared provider keyed by the
     * position string; other labels get a letter tile with one or two initials, rendered into the
     * view with Glide.
     */
    private void setProfileTile(String name[], int position, ViewHolder viewHolder) {
        // A label such as "" splits into one empty word, so neither branch sets an image and the
        // view keeps what it had.
        if (name.length > 0) {
            try {
                if (name[0].length() > 0) {
                    char firstChar = name[0].charAt(0);
                    if ((('0' <= firstChar && firstChar <= '9') || firstChar == '+')) {
                        try {
                            Bitmap bmp = tileProvider.getImageTile("" + position, tileSize, tileSize);
                            viewHolder.ivProfile.setImageBitmap(bmp);
                        } catch (Exception e) {
                            e.printStackTrace();
                            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap bmp;
                        // Two initials need two non-empty leading words, so "Jane Doe" gives "JD",
                        // while "Jane  Doe" with a double space splits into "Jane", "", "Doe" and
                        // gives only "J".
                        if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                            String letters = String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0));
                            bmp = tileProvider.getLetterTile(letters, "" + position, tileSize, tileSize);

                        } else if (name[0] != null && name[0].length() > 0) {
                            bmp = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)), "" + position, tileSize, tileSize);

                        } else if (name[1] != null && name[1].length() > 0) {
                            name[1].replaceAll(" ", "");
                            bmp = tileProvider.getLetterTile(String.valueOf(name[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else {
                            bmp = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);

                        }
                        // Unlike the listener loads in the bind code, this load is attached
                        // straight to the image view.
                        Glide.with(mContext)
                                .load(bmp)
                                .into(viewHolder.ivProfile);

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }

    }

    /**
     * The ad flag is checked first, so an item marked both ad and header is treated as an ad.
     */
    @Override
    public int getItemViewType(int position) {
        if (mItems.get(position).isShowAd()) {
            return VIEW_TYPE_AD;
        }
        return mItems.get(position).isHeader() ? VIEW_TYPE_HEADER
                : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setMarginsFixed(boolean marginsFixed) {
        mMarginsFixed = marginsFixed;
        notifyHeaderChanges();
    }

    /**
     * Sends one change notification per header row rather than refreshing the whole list.
     */
    private void notifyHeaderChanges() {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).isHeader()) {
                notifyItemChanged(i);
            }
        }
    }


    /**
     * Holds the views of one row; fields whose ids are absent from the inflated layout stay null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;
        private ImageView ivProfile;
        private ImageView imgCall;
        private ImageView imgVerified;
        private TextView txtCallTime;
        private TextView txtCallCount;
        private LinearLayout optionLinear;
        private TextView txtBlock;
        private TextView search_flag;
        private LinearLayout addToContactLinear;
        private LinearLayout sendMessageLinear;
        private LinearLayout blockLinear;
        private LinearLayout detailLinear;
        private View option_divider;
        private LinearLayout detailLayout;
        ImageView ivCallType0, ivCallType1, ivCallType2;
        /**
         * Pending Glide request for this holder's profile image, kept so the next bind can clear
         * it.
         */
        private FutureTarget<Drawable> imageTarget;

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

        @Override
        public String toString() {
            // Returns the label currently shown, which depends on the last bind of this holder.
            return mTextView.getText().toString();
        }

    }

    /**
     * Starts an ad request as soon as the holder is built and keeps the banner hidden until a load
     * succeeds.
     */
    class AdHolder extends RecyclerView.ViewHolder {
        private AdView adView;

        public AdHolder(View itemView) {
            super(itemView);
            adView = (AdView) itemView.findViewById(R.id.bannerAdView);
            System.out.println(">>> load banner ads....");
            if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("B75B627161636D2592FF2A4837A8927C").build();
                adView.loadAd(adRequest);
                adView.setVisibility(View.GONE);
                // The listener is attached after loadAd, so the ad callbacks come through it.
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
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        System.out.println(">>> load banner ads onAdFailedToLoad....");
                        // On failure only an ad item at index 0 is removed, which also removes it
                        // from the list passed in by the caller, and the whole list is then
                        // refreshed.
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
     * Reads the block list from preferences, adds or removes an entry for this number and writes
     * the whole list back as JSON; contains and remove depend on how BlockData defines equality.
     */
    private void toggleBlockContact(ViewHolder viewHolder, String number, String name, String photo, boolean isBlock) {
        ArrayList<BlockData> callLogsData = new ArrayList<>();
        // Anonymous TypeToken subclass captures the generic List type so Gson can rebuild
        // BlockData elements instead of raw maps.
        Type type = new TypeToken<List<BlockData>>() {
        }.getType();
        try {
            // An empty stored string or JSON that fails to parse both start from an empty list.
            if (!PreferenceManager.getBlockContacts().equals("")) {
                callLogsData = new Gson().fromJson(PreferenceManager.getBlockContacts(), type);
            } else {
                callLogsData = new ArrayList<>();
            }
        } catch (Exception e) {
            callLogsData = new ArrayList<>();
        }
        BlockData blockData = new BlockData();
        // Stores the number as digits only, the same form the bind code passes to
        // isContactBlocked, and keeps the original text as the formatted number.
        String digits = number.replaceAll("[^0-9]", "");
        blockData.setNumber(digits);
        blockData.setContactID("");
        blockData.setPhoto(photo);
        blockData.setName(name);
        blockData.setFormattedNumber(number);
        // Adds only when blocking a number not yet listed and removes only when unblocking a
        // listed one; any other combination leaves the list unchanged and shows the "already
        // blocked" message.
        if (!callLogsData.contains(blockData) && isBlock) {
            callLogsData.add(blockData);
            Toast.makeText(mContext, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else if (callLogsData.contains(blockData) && !isBlock) {
            callLogsData.remove(blockData);
            Toast.makeText(mContext, "Contact unblocked.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "Contact already blocked.", Toast.LENGTH_SHORT).show();
        }
        for (BlockData data : callLogsData) {
            Log.d("", "blockContact: " + data);
        }

        // The list is written back even when no entry changed.
        PreferenceManager.setBlockContacts(new Gson().toJson(callLogsData));
    }

}
