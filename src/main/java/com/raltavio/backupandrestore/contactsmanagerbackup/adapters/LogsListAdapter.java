/*
 * Binds a list of CallLogsData entries to RecyclerView rows. Header rows are drawn as plain text.
 * Call rows get a label, call-type icons, a call time, a profile image and an expandable action
 * panel. The label comes from the caller name, else the formatted number, else the raw number, and
 * the same label seeds the tile drawn when no photo loads. One shared expandedPos means that
 * expanding a row collapses the one expanded before, and both are rebound. Block taps go through
 * toggleBlockContact, which rewrites a JSON list of BlockData held by PreferenceManager, then
 * rebind the row so its block label is read again from CommonUtils.isContactBlocked.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.adapters;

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
import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.BlockData;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.CallLogsData;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LogsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int LINEAR = 0;
    private final Context mContext;
    /**
     * Index of the single expanded row, or -1 when none is expanded. Every row's click listener
     * writes it, and onBindViewHolder compares each position against it.
     */
    private int expandedPos = -1;
    /**
     * Pixel size read once from R.dimen.letter_tile_size and used as both width and height of
     * every generated tile.
     */
    private final int tileSize;

    /**
     * Values returned by getItemViewType. An entry flagged for an ad maps to VIEW_TYPE_AD even
     * when it is also a header.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_AD = 2;

    private final LetterTileProvider tileProvider;
    /**
     * The caller's own list. setData swaps the reference, and AdHolder can remove its first entry
     * in place, so the caller sees that removal too.
     */
    private ArrayList<CallLogsData> mItems;
    private boolean mMarginsFixed;

    /**
     * Keeps the given list reference as it is, without copying it, and builds one shared
     * LetterTileProvider for number tiles.
     */
    public LogsListAdapter(Context context, ArrayList<CallLogsData> itemList) {
        mContext = context;
        mItems = itemList;
        tileProvider = new LetterTileProvider(context);

        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Reads the entry at position directly, so a position outside the list throws
     * IndexOutOfBoundsException, as the next helper does too.
     */
    public boolean isItemHeader(int position) {
        return mItems.get(position).isHeader();
    }

    public String itemToString(int position) {
        return mItems.get(position).getCallerName();
    }

    /**
     * Replaces the list and rebinds every row. expandedPos is not reset, so the same index stays
     * expanded in the new data.
     */
    public void setData(ArrayList<CallLogsData> itemList) {
        mItems = itemList;
        notifyDataSetChanged();
    }


    /**
     * Header type inflates list_header_item. Every other type, VIEW_TYPE_AD included, inflates
     * callhistorylist_line_item into the same ViewHolder class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_header_item, parent, false);
            return new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.callhistorylist_line_item, parent, false);
            return new ViewHolder(v);
        }


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Returns without binding when position is past the end of the current list.
        if (position >= mItems.size()) {
            return;
        }

        // Ad-flagged entries get no binding here, so the holder's views keep whatever they showed
        // before.
        if (mItems.get(position).isShowAd()) {
            System.out.println(">>> load banner here.....");


        } else {

            final ViewHolder viewHolder = (ViewHolder) holder;
            final CallLogsData item = mItems.get(position);
            // k ends as 1 when the caller name became the label and 0 when a number did. It is
            // copied into type below to decide whether "add to contact" is offered.
            int k = 1;
            String contactLabel = "";
            // Example: with name "" and formatted number "", the label falls through to
            // getCallerNumber().
            if (item.getCallerName() != null && !item.getCallerName().equalsIgnoreCase("")) {
                contactLabel = item.getCallerName();
                if (item.isHeader()) {
                } else {
                    viewHolder.imgVerified.setVisibility(View.GONE);
                }
                k = 1;
            }else {
                if (item.getFormattedNumber() != null && !item.getFormattedNumber().equalsIgnoreCase("")){
                    contactLabel = item.getFormattedNumber();
                }else {
                    contactLabel = item.getCallerNumber();
                }
                if (item.isHeader()){}else {
                    viewHolder.imgVerified.setVisibility(View.GONE);
                }
                k = 0;
            }

            // Second fallback for labels that are still unusable, including a name stored as the
            // literal text "null". That name passes the first test, and here it is swapped for the
            // formatted or raw number.
            if (contactLabel == null || contactLabel.equalsIgnoreCase("") || contactLabel.equalsIgnoreCase("null")) {
                viewHolder.imgVerified.setVisibility(View.GONE);
                if (item.getFormattedNumber() != null && !item.getFormattedNumber().equalsIgnoreCase("")){
                    contactLabel = item.getFormattedNumber();
                }else {
                    contactLabel = item.getCallerNumber();
                }
            }

            viewHolder.mTextView.setText(contactLabel);

            // Header rows only get their text and a size of 16. None of the listeners, icons or
            // images below are set on them.
            if (item.isHeader()) {
                viewHolder.mTextView.setTextSize(16);
            } else {
                // The entry is stored as a tag under R.id.ivProfile. The async image callbacks
                // compare against it to tell whether this holder still shows the same entry.
                viewHolder.ivProfile.setTag(R.id.ivProfile, item);
                // Tapping toggles expansion. Example: row 2 expanded, then row 5 tapped: tmp_pos
                // is 2, expandedPos becomes 5, and both rows rebind. Tapping row 5 again sets -1
                // and rebinds row 5.
                viewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tmp_pos = expandedPos;
                        if (expandedPos == position) {
                            expandedPos = -1;
                        } else {
                            expandedPos = position;
                        }
                        if (tmp_pos >= 0) notifyItemChanged(tmp_pos);
                        notifyItemChanged(position);
                    }
                });
                // non-zero when the entry has a saved contact name
                final int type = k;
                // The add-to-contact option appears only when the label came from a number. The
                // block text uses the digits-only number, so "+1 (555) 010-2000" is checked as
                // "15550102000".
                if (position == expandedPos) {
                    viewHolder.optionLinear.setVisibility(View.VISIBLE);
                    viewHolder.option_divider.setVisibility(View.VISIBLE);
                    if (type != 0) {

                        viewHolder.addToContactLinear.setVisibility(View.GONE);
                    } else {
                        viewHolder.addToContactLinear.setVisibility(View.VISIBLE);
                    }
                    if (CommonUtils.isContactBlocked(mItems.get(position).getCallerNumber().replaceAll("[^0-9]",""))) {
                        viewHolder.txtBlock.setText("Unblock");
                    }
                    else {
                        viewHolder.txtBlock.setText("Block spam");
                    }
                } else {
                    viewHolder.optionLinear.setVisibility(View.GONE);
                    viewHolder.option_divider.setVisibility(View.GONE);
                }

                // Opens UserProfileActivity with the source tag "CallHistory", the raw caller
                // number and the row position. The detailLinear tap below sends the same extras.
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

                // Any exception from CommonUtils.makeCall is caught and printed, so a failed call
                // changes nothing in the list.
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


                // Opens the system contact-insert screen with the raw caller number filled in as a
                // mobile number. Failures, such as no activity handling the intent, are caught and
                // printed.
                viewHolder.addToContactLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, item.getCallerNumber());
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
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

                // Checks the same digits-only key as the bind code, then toggles the entry. The
                // text set here is only interim: notifyItemChanged rebinds the row, and bind sets
                // txtBlock again from the stored state.
                viewHolder.blockLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CommonUtils.isContactBlocked(mItems.get(position).getCallerNumber().replaceAll("[^0-9]",""))) {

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


                // A null or empty date leaves txtCallTime with the text it already holds.
                if (item.getCallDate() != null && !item.getCallDate().equalsIgnoreCase("")) {
                    viewHolder.txtCallTime.setText(item.getCallDate());
                }


                try {
                    // The count appears only above three calls, since there are just three icons.
                    // Example: 5 calls shows "(5),".
                    if (item.getCallTypes().size() > 3) {
                        viewHolder.txtCallCount.setVisibility(View.VISIBLE);
                        viewHolder.txtCallCount.setText("(" + item.getCallTypes().size() + "),");
                    } else {
                        viewHolder.txtCallCount.setVisibility(View.GONE);
                    }
                    // ends up true when the last of the (up to three) shown calls was missed
                    boolean colorChange = false;
                    // Each pass hides the icons above the current index and then shows icons up to
                    // it, so after the loop min(size, 3) icons are visible. Example with 2 calls:
                    // pass 0 shows icon 0, then pass 1 hides all three and shows icons 0 and 1.
                    // Any type other than "Outgoing" or "Incoming" gets the missed-call drawable.
                    for (int i = 0; i < item.getCallTypes().size(); i++) {

                        if (i < 3) {
                            if (i == 0) {
                                if (item.getCallTypes().get(i).equals("Outgoing")) {
                                    viewHolder.ivCallType0.setBackgroundResource(R.drawable.iv_outgoingcall);
                                } else if (item.getCallTypes().get(i).equals("Incoming")) {
                                    viewHolder.ivCallType0.setBackgroundResource(R.drawable.iv_incomingcall);
                                } else {
                                    colorChange = true;
                                    viewHolder.ivCallType0.setBackgroundResource(R.drawable.iv_misscalled);
                                }


                                viewHolder.ivCallType0.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.ivCallType1.setVisibility(View.GONE);
                                viewHolder.ivCallType2.setVisibility(View.GONE);
                                viewHolder.ivCallType0.setVisibility(View.GONE);
                            }

                            if (i == 1) {
                                if (item.getCallTypes().get(i).equals("Outgoing")) {
                                    colorChange = false;
                                    viewHolder.ivCallType1.setBackgroundResource(R.drawable.iv_outgoingcall);
                                } else if (item.getCallTypes().get(i).equals("Incoming")) {
                                    colorChange = false;
                                    viewHolder.ivCallType1.setBackgroundResource(R.drawable.iv_incomingcall);
                                } else {
                                    colorChange = true;
                                    viewHolder.ivCallType1.setBackgroundResource(R.drawable.iv_misscalled);
                                }

                                viewHolder.ivCallType0.setVisibility(View.VISIBLE);
                                viewHolder.ivCallType1.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.ivCallType2.setVisibility(View.GONE);
                                viewHolder.ivCallType1.setVisibility(View.GONE);
                            }

                            if (i == 2) {
                                if (item.getCallTypes().get(i).equals("Outgoing")) {
                                    colorChange = false;
                                    viewHolder.ivCallType2.setBackgroundResource(R.drawable.iv_outgoingcall);
                                } else if (item.getCallTypes().get(i).equals("Incoming")) {
                                    colorChange = false;
                                    viewHolder.ivCallType2.setBackgroundResource(R.drawable.iv_incomingcall);
                                } else {
                                    colorChange = true;
                                    viewHolder.ivCallType2.setBackgroundResource(R.drawable.iv_misscalled);


                                }
                                viewHolder.ivCallType0.setVisibility(View.VISIBLE);
                                viewHolder.ivCallType1.setVisibility(View.VISIBLE);
                                viewHolder.ivCallType2.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.ivCallType2.setVisibility(View.GONE);
                            }

                        }
                    }


                    // The missed-call colour is applied to the label, the time and the count
                    // together, and every other case resets all three to the normal colours.
                    if (colorChange) {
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

                // Image sources are tried in order: profile pic, then photo URI, then a tile built
                // from the label.
                if (item.getProfilePic() != null && !item.getProfilePic().equals("")) {
                    String contactUrl = "";
                    // Given the outer check, this condition is always true, so contactUrl always
                    // takes getProfilePic().
                    if (item.getProfilePic() != null && item.getProfilePic().length() > 0 || contactUrl == null || contactUrl.length() == 0) {
                        contactUrl = item.getProfilePic();
                    }

                    // The label is copied into an effectively final local so the listener can draw
                    // a tile from it on failure. Returning false from both callbacks lets Glide go
                    // on to notify the request's own target.
                    String finalContactLabel = contactLabel;
                    // Loads with submit() and sets the drawable in the listener instead of using
                    // into(). Nothing cancels the request when the holder is recycled, but a late
                    // result is ignored once the row has been bound to a different entry.
                    Glide.with(mContext).load(contactUrl).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (viewHolder.ivProfile.getTag(R.id.ivProfile) != item) {
                                return false;
                            }
                            try {
                                if (finalContactLabel != null) {
                                    String[] temp = finalContactLabel.split(" ");
                                    setProfileTile(temp, position, viewHolder);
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

                    }).submit();
                } else {
                    try {
                        // The photo URI is the second source and uses the same tag check and the
                        // same fallback to a tile.
                        if (item.getPhotoUri() != null) {
                            String finalContactLabel = contactLabel;
                            Glide.with(mContext).load(item.getPhotoUri()).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    if (viewHolder.ivProfile.getTag(R.id.ivProfile) != item) {
                                        return false;
                                    }

                                    try {
                                        if (finalContactLabel != null) {
                                            String[] temp = finalContactLabel.split(" ");
                                            setProfileTile(temp, position, viewHolder);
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

                            }).submit();
                        } else {
                            // With neither image source, the tile is built straight from the
                            // label, with no loading step.
                            if (contactLabel != null) {
                                String[] temp = contactLabel.split(" ");
                                setProfileTile(temp, position, viewHolder);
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
     * Splits the label into words and draws a tile. If the first word starts with a digit or '+',
     * it draws an image tile. Otherwise it draws initials of up to two words: "Mary Ann Smith"
     * gives "MA" and "Mary" gives "M". An empty array or any exception shows the default user
     * icon.
     */
    private void setProfileTile(String[] temp, int position, ViewHolder viewHolder) {
        if (temp.length > 0) {
            try {
                if (temp[0].length() > 0) {
                    char p = temp[0].charAt(0);
                    // numbers get an image tile, names get their initials
                    if ('0' <= p && p <= '9' || p == '+') {
                        try {
                            // The position, as a string, is passed as the tile key, so the same
                            // row index always passes the same key.
                            Bitmap myImg = tileProvider.getImageTile(position + "", tileSize, tileSize);
                            viewHolder.ivProfile.setImageBitmap(myImg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            viewHolder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        // A new LetterTileProvider is built on each call for initials, separate
                        // from the field used for number tiles.
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap letterTile;
                        if (temp.length >= 2 && temp[0].length() > 0 && temp[1].length() > 0) {
                            letterTile = tileProvider.getLetterTile(String.valueOf(temp[0].charAt(0)) + String.valueOf(temp[1].charAt(0)), position + "", tileSize, tileSize);
                        }else if(temp[0] != null && temp[0].length() > 0){
                            letterTile = tileProvider.getLetterTile(String.valueOf(temp[0].charAt(0)), position + "", tileSize, tileSize);
                        }else if(temp[1] != null && temp[1].length() > 0){
                            temp[1] = temp[1].replaceAll(" ", "");
                            letterTile = tileProvider.getLetterTile(String.valueOf(temp[1].charAt(0)), position + "", tileSize, tileSize);
                        } else {
                            letterTile = tileProvider.getLetterTile(String.valueOf("#") + String.valueOf("#"), position + "", tileSize, tileSize);
                        }

                        // The bitmap goes through Glide with into(). This ties the request to
                        // ivProfile, so Glide replaces any earlier request aimed at that view.
                        Glide.with(mContext).
                                load(letterTile).
                                into(viewHolder.ivProfile);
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
     * Ad flag is checked first, then header flag. All other entries are content rows.
     */
    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isShowAd() ? VIEW_TYPE_AD : mItems.get(position).isHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Stores the flag and rebinds every header row.
     */
    public void setMarginsFixed(boolean f) {
        mMarginsFixed = f;
        notifyHeaderChanges();
    }


    /**
     * Walks the whole list and issues one notifyItemChanged per header, so the cost grows with
     * list size, not with the number of headers.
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
     * One holder class serves both layouts. findViewById returns null for ids the inflated layout
     * lacks, so header holders can carry null fields that only content rows use.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView, search_flag, txtCallCount, txtCallTime, txtBlock;
        private ImageView ivProfile, imgVerified, imgCall;
        ImageView ivCallType0, ivCallType1, ivCallType2;
        private LinearLayout detailLayout, optionLinear, addToContactLinear, sendMessageLinear, blockLinear, detailLinear;
        private View option_divider;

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
            option_divider = (View) view.findViewById(R.id.option_divider);
            optionLinear = (LinearLayout) view.findViewById(R.id.optionsLinear);
            addToContactLinear = (LinearLayout) view.findViewById(R.id.addToContactLinear);
            sendMessageLinear = (LinearLayout) view.findViewById(R.id.sendMessageLinear);
            blockLinear = (LinearLayout) view.findViewById(R.id.blockReportLinear);
            detailLinear = (LinearLayout) view.findViewById(R.id.detailLinear);
        }

        /**
         * Returns the label currently shown in the row.
         */
        @Override
        public String toString() {
            return mTextView.getText().toString();
        }
    }

    /**
     * Wraps a banner AdView found under R.id.bannerAdView. The ad is requested as soon as the
     * holder is built.
     */
    class AdHolder extends RecyclerView.ViewHolder {
        private AdView adView;

        public AdHolder(View itemView) {
            super(itemView);
            adView = (AdView) itemView.findViewById(R.id.bannerAdView);

            System.out.println(">>> load banner ads....");

            // The request is built with a test device id. The banner stays hidden until onAdLoaded
            // makes it visible.
            if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B75B627161636D2592FF2A4837A8927C")
                        .build();

                adView.loadAd(adRequest);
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

                    // On failure, the entry is removed only when the first entry in the shared
                    // list is an ad; ad entries at other indices are left in place. The whole list
                    // is then rebound.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        System.out.println(">>> load banner ads onAdFailedToLoad....");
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
     * Loads the stored block list, adds or removes one BlockData built from this row's data, shows
     * a toast for the outcome, and writes the list back to PreferenceManager as JSON.
     */
    private void toggleBlockContact(final ViewHolder viewHolder, String contactNumber, String contactName, String photoUri, boolean isBlocking) {

        Type type = new TypeToken<List<BlockData>>() {
        }.getType();
        List<BlockData> list;
        try {
            // An empty stored string or a JSON parse failure both start from an empty list. Since
            // the list is saved at the end, unreadable stored data is replaced.
            if (!PreferenceManager.getBlockContacts().equals(""))
                list = new Gson().fromJson(PreferenceManager.getBlockContacts(), type);
            else
                list = new ArrayList<>();
        } catch (Exception e) {
            list = new ArrayList<>();
        }
        // The digits-only number is the key, matching the form the bind code passes to
        // isContactBlocked. The formatted field keeps the raw number as given.
        String number = contactNumber.replaceAll("[^0-9]", "");
        BlockData blockData = new BlockData();
        blockData.setNumber(number);
        blockData.setFormattedNumber(contactNumber);
        blockData.setContactID("");
        blockData.setPhoto(photoUri);
        blockData.setName(contactName);

        // contains and remove depend on BlockData's equals to match a stored entry against this
        // freshly built one.
        if (!list.contains(blockData) && isBlocking) {
            list.add(blockData);
            Toast.makeText(mContext, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else if (list.contains(blockData) && !isBlocking) {
            list.remove(blockData);
            Toast.makeText(mContext, "Contact unblocked.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "Contact already blocked.", Toast.LENGTH_SHORT).show();
        }

        for (BlockData blockData1 : list) {
            Log.d("", "blockContact: " + blockData1);
        }

        // The whole list is serialized and written back on every call, including calls that
        // changed nothing.
        PreferenceManager.setBlockContacts(new Gson().toJson(list));

    }



}
