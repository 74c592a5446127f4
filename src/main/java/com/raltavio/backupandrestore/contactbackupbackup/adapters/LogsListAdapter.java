/*
 * Binds a list of call-log entries to RecyclerView rows and shows each entry as either a header
 * row or a content row. Content rows show a name or number, up to three call-type icons, a call
 * count, a time and an avatar. When a row's detail area is tapped, onBindViewHolder's click
 * handler updates expandedPos and refreshes the old and new rows, so at most one row has its
 * options panel open. The block and unblock actions read and rewrite a Gson-encoded list of
 * BlockData held by PreferenceManager. Avatars load through Glide from a profile-picture URL or a
 * photo URI, and setProfileTile supplies letter or image tiles when neither is available.
 */
package com.raltavio.backupandrestore.contactbackupbackup.adapters;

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
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contactbackupbackup.models.BlockData;
import com.raltavio.backupandrestore.contactbackupbackup.models.CallLogsData;
import com.raltavio.backupandrestore.contactbackupbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactbackupbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps the caller's list reference as given, so rows update only when a notify call
 * such as setData follows a change to that list.
 */
public class LogsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These codes come from getItemViewType. onCreateViewHolder inflates the header layout for
     * VIEW_TYPE_HEADER and the line-item layout for every other code.
     */
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_AD = 2;

    private final Context mContext;
    /**
     * Positions in this list are the adapter positions. setData replaces the list, and AdHolder's
     * failure listener removes index 0 from it.
     */
    private ArrayList<CallLogsData> mItems;

    /**
     * Holds the adapter position of the one row whose options panel is open, or -1 when no panel
     * is open. It stores a position rather than an item, so after the data changes it points at
     * whatever item now sits at that index.
     */
    private int expandedPos = -1;
    /**
     * Created once and shared by every image tile built for numeric labels. tileSize is a pixel
     * size read from a dimension resource and is used for both the width and the height of every
     * tile.
     */
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    /**
     * Only setMarginsFixed writes this flag, and that method also refreshes every header row.
     */
    private boolean mMarginsFixed;

    private static final int LINEAR = 0;

    /**
     * The stored context is used to start activities, to run Glide loads, to read colours and to
     * show toasts.
     */
    public LogsListAdapter(Context context, ArrayList<CallLogsData> items) {
        mContext = context;
        mItems = items;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, because it indexes mItems
     * directly.
     */
    public boolean isItemHeader(int position) {
        return mItems.get(position).isHeader();
    }

    /**
     * Returns the raw caller name, which can be null or empty for entries known only by number. It
     * can therefore differ from the label that onBindViewHolder shows.
     */
    public String itemToString(int position) {
        return mItems.get(position).getCallerName();
    }

    /**
     * Swaps the list and redraws every row. expandedPos is not reset, so an open panel stays at
     * the same index in the new data.
     */
    public void setData(ArrayList<CallLogsData> data) {
        this.mItems = data;
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Header rows reuse the ViewHolder class. For header items, onBindViewHolder sets the
        // label text and its size.
        if (viewType == VIEW_TYPE_HEADER) {
            /**
             * Creates a new header View
             */
            View headerView = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.list_header_item, viewGroup, false);

            return new ViewHolder(headerView);
        }
            /**
             * Create a new View
             */
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.callhistorylist_line_item, viewGroup, false);

            // Every code other than VIEW_TYPE_HEADER reaches this branch, including VIEW_TYPE_AD.
            ViewHolder vh = new ViewHolder(v);
            return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Returns without binding when the position is past the end of the list, and the recycled
        // view keeps whatever it showed before.
        if (position >= mItems.size()) {
            return;
        }

        // Ad items get no view binding here beyond a console line.
        if (mItems.get(position).isShowAd()) {
            /**
             * Ad data set
             */
            System.out.println(">>> load banner here.....");
        } else {
            // Get element from your dataset at this position and replace the contents of the view
            // with that element
            final ViewHolder holder = ((ViewHolder) viewHolder);
            final CallLogsData item = mItems.get(position);
            final View itemView = holder.itemView;

            // Takes the caller name when it is non-empty, otherwise the formatted number when that
            // is non-empty, otherwise the raw number, which may itself be null or empty. For
            // example, a name of "" with formatted number "+1 555 0100" gives "+1 555 0100".
            final String nameOrNumber;
            boolean hasName = false;
            if (item.getCallerName() != null && !item.getCallerName().equalsIgnoreCase("")) {
                nameOrNumber = item.getCallerName();
                hasName = true;
                // On content rows imgVerified is hidden whether or not a name was found.
                if (!item.isHeader()) {
                    ((ViewHolder) holder).imgVerified.setVisibility(View.GONE);
                }
            } else {
                if (item.getFormattedNumber() != null &&
                        !item.getFormattedNumber().equalsIgnoreCase("")) {
                    nameOrNumber = item.getFormattedNumber();
                } else {
                    nameOrNumber = item.getCallerNumber();
                }
                if (!item.isHeader()) {
                    ((ViewHolder) holder).imgVerified.setVisibility(View.GONE);
                }
            }
            final String contactLabel;
            // This second check also treats the literal text "null" as missing and falls back to
            // the formatted number and then the raw number. For example, a caller name of "null"
            // with formatted number "(555) 0100" gives the label "(555) 0100".
            if (nameOrNumber != null && !nameOrNumber.equalsIgnoreCase("") && !nameOrNumber.equalsIgnoreCase("null")) {
                contactLabel = nameOrNumber;
            } else {
                ((ViewHolder) holder).imgVerified.setVisibility(View.GONE);
                if (item.getFormattedNumber() != null &&
                        !item.getFormattedNumber().equalsIgnoreCase("")) {
                    contactLabel = item.getFormattedNumber();
                } else {
                    contactLabel = item.getCallerNumber();
                }
            }

            holder.mTextView.setText(contactLabel);

            // Header rows get only the 16sp label. All click handlers, icons and images are set up
            // for content rows alone.
            if (item.isHeader()) {
                holder.mTextView.setTextSize(16);
            } else {
                // Tags the profile view with the bound item. The Glide listeners compare against
                // this tag by identity and drop results that arrive after the holder has been
                // rebound to another item.
                holder.ivProfile.setTag(R.id.ivProfile, item);
                ((ViewHolder) holder).detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int prevExpandedPos = expandedPos;
                        if (expandedPos == position) {
                            expandedPos = -1;
                        } else {
                            expandedPos = position;
                        }

                        if (prevExpandedPos >= 0) {
                            notifyItemChanged(prevExpandedPos);
                        }

                        notifyItemChanged(position);
                    }
                });
                // The add-to-contact option appears only when the entry has no caller name. The
                // block label strips the number to digits before the lookup, so "+1 (555)
                // 010-2000" is checked as "15550102000".
                if (position == expandedPos) {
                    holder.optionLinear.setVisibility(View.VISIBLE);
                    holder.option_divider.setVisibility(View.VISIBLE);
                    if (hasName) {
                        holder.addToContactLinear.setVisibility(View.GONE);
                    } else {
                        holder.addToContactLinear.setVisibility(View.VISIBLE);
                    }
                    if (CommonUtils.isContactBlocked(mItems.get(position).getCallerNumber().
                            replaceAll("[^0-9]", ""))) {
                        holder.txtBlock.setText("Unblock");
                    } else {
                        holder.txtBlock.setText("Block spam");
                    }
                } else {
                    holder.optionLinear.setVisibility(View.GONE);
                    holder.option_divider.setVisibility(View.GONE);
                }

                // The avatar and detailLinear both open UserProfileActivity with the same extras.
                // The position sent is the adapter position captured when the row was bound.
                holder.ivProfile.setOnClickListener(new View.OnClickListener() {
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

                // Any exception from CommonUtils.makeCall is printed and the tap otherwise does
                // nothing.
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

                // ACTION_INSERT with the RawContacts content type asks a contacts app to open a
                // new-contact screen with the number filled in as a mobile phone. If the launch
                // fails, the exception is caught and printed.
                holder.addToContactLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent contactIntent = new Intent(Intent.ACTION_INSERT);
                            contactIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                            contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, item.getCallerNumber());
                            contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                            mContext.startActivity(contactIntent);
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

                // The block state is checked again when the tap happens, not taken from the label
                // bound earlier, so it reflects changes made since binding. The label is updated
                // at once, and notifyItemChanged then rebinds the row, which recomputes the label
                // from storage.
                holder.blockLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CommonUtils.isContactBlocked(mItems.get(position).getCallerNumber().
                                replaceAll("[^0-9]", ""))) {
                            holder.txtBlock.setText("Block Spam");
                            toggleBlockContact(holder, item.getCallerNumber(), item.getCallerName(),
                                    item.getProfilePic(), false);
                        } else {
                            holder.txtBlock.setText("Unblock");
                            toggleBlockContact(holder, item.getCallerNumber(), item.getCallerName(),
                                    item.getProfilePic(), true);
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

                // When the date is null or empty, the time text is left as it was rather than
                // cleared.
                if (item.getCallDate() != null && !item.getCallDate().equalsIgnoreCase("")) {
                    holder.txtCallTime.setText(item.getCallDate());
                }

                try {
                    // The count appears only when there are more than three call types. For
                    // example, five entries show "(5)," while only the first three get icons.
                    if (item.getCallTypes().size() > 3) {
                        holder.txtCallCount.setVisibility(View.VISIBLE);
                        holder.txtCallCount.setText("(" + item.getCallTypes().size() + "),");
                    } else {
                        holder.txtCallCount.setVisibility(View.GONE);
                    }

                    // Only the first three call types get an icon; the last one shown decides the missed colouring
                    boolean status = false;
                    // Tracing two types: at i=0 icon 0 is shown and icons 1 and 2 are hidden, and
                    // at i=1 all three are hidden and then icons 0 and 1 are shown. Any type other
                    // than "Outgoing" or "Incoming" is drawn as missed. An empty list changes no
                    // icon visibility and leaves status false.
                    for (int i = 0; i < item.getCallTypes().size(); i++) {
                        if (i < 3) {
                            if (i == 0) {
                                if (item.getCallTypes().get(i).equals("Outgoing")) {
                                    status = false;
                                    holder.ivCallType0.setBackgroundResource(R.drawable.iv_outgoingcall);
                                } else if (item.getCallTypes().get(i).equals("Incoming")) {
                                    status = false;
                                    holder.ivCallType0.setBackgroundResource(R.drawable.iv_incomingcall);
                                } else {
                                    status = true;
                                    holder.ivCallType0.setBackgroundResource(R.drawable.iv_misscalled);
                                }
                                holder.ivCallType0.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivCallType1.setVisibility(View.GONE);
                                holder.ivCallType2.setVisibility(View.GONE);
                                holder.ivCallType0.setVisibility(View.GONE);
                            }
                            if (i == 1) {
                                if (item.getCallTypes().get(i).equals("Outgoing")) {
                                    status = false;
                                    holder.ivCallType1.setBackgroundResource(R.drawable.iv_outgoingcall);
                                } else if (item.getCallTypes().get(i).equals("Incoming")) {
                                    status = false;
                                    holder.ivCallType1.setBackgroundResource(R.drawable.iv_incomingcall);
                                } else {
                                    status = true;
                                    holder.ivCallType1.setBackgroundResource(R.drawable.iv_misscalled);
                                }
                                holder.ivCallType0.setVisibility(View.VISIBLE);
                                holder.ivCallType1.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivCallType2.setVisibility(View.GONE);
                                holder.ivCallType1.setVisibility(View.GONE);
                            }
                            if (i == 2) {
                                if (item.getCallTypes().get(i).equals("Outgoing")) {
                                    status = false;
                                    holder.ivCallType2.setBackgroundResource(R.drawable.iv_outgoingcall);
                                } else if (item.getCallTypes().get(i).equals("Incoming")) {
                                    status = false;
                                    holder.ivCallType2.setBackgroundResource(R.drawable.iv_incomingcall);
                                } else {
                                    status = true;
                                    holder.ivCallType2.setBackgroundResource(R.drawable.iv_misscalled);
                                }
                                holder.ivCallType0.setVisibility(View.VISIBLE);
                                holder.ivCallType1.setVisibility(View.VISIBLE);
                                holder.ivCallType2.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivCallType2.setVisibility(View.GONE);
                            }
                        }
                    }
                    // When status is true, the name, time and count use the block colour;
                    // otherwise they use black and dark gray. Any exception in this block, for
                    // example from a null call-type list, skips the icons and colouring without a
                    // message.
                    if (status) {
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

                // A non-empty profile-picture URL takes priority over the photo URI. The load uses
                // submit() with no view target, so the listeners set the drawable on the image
                // view themselves.
                if (item.getProfilePic() != null && !item.getProfilePic().equals("")) {
                    String getImageUrl = "";
                    if (item.getProfilePic() != null && item.getProfilePic().length() > 0 || getImageUrl == null || getImageUrl.length() == 0) {
                        getImageUrl = item.getProfilePic();
                    }

                    // Loading image from below url into imageView
                    Glide
                            .with(mContext)
                            .load(getImageUrl)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                    // Stops here if the holder now shows a different item, so a
                                    // late failure cannot overwrite the avatar of a recycled row.
                                    if (holder.ivProfile.getTag(R.id.ivProfile) != item) {
                                        return false;
                                    }
                                    try {
                                        if (contactLabel != null) {

                                            // Splits the label on spaces so setProfileTile can
                                            // take initials. For example, "Jane Doe" becomes
                                            // ["Jane", "Doe"], which gives the tile text "JD".
                                            String[] aa = contactLabel.split(" ");
                                            setProfileTile(aa, position, holder);

                                        } else {
                                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                    } catch (Exception e1) {
                                        holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                    return false;
                                }

                                // Returning false leaves Glide's normal handling in place. The
                                // drawable is applied only while the tag still points at this
                                // row's item.
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // image is loaded
                                    if (holder.ivProfile.getTag(R.id.ivProfile) == item) {
                                        holder.ivProfile.setImageDrawable(resource);
                                    }
                                    return false;
                                }
                            })
                            .submit();
                } else {
                    try {
                        if (item.getPhotoUri() != null) {
                            Glide
                                    .with(mContext)
                                    .load(item.getPhotoUri())
                                    .listener(new RequestListener<Drawable>() {
                                        // This mirrors the URL listener's failure handling,
                                        // falling back to a tile built from the label or to the
                                        // default user icon.
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                            if (holder.ivProfile.getTag(R.id.ivProfile) != item) {
                                                return false;
                                            }
                                            try {
                                                if (contactLabel != null) {

                                                    String[] aa = contactLabel.split(" ");
                                                    setProfileTile(aa, position, holder);

                                                } else {
                                                    holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                                }
                                            } catch (Exception e1) {
                                                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            // image is loaded
                                            if (holder.ivProfile.getTag(R.id.ivProfile) == item) {
                                                holder.ivProfile.setImageDrawable(resource);
                                            }
                                            return false;
                                        }
                                    })
                                    .submit();
                        } else if (contactLabel != null) {
                            setProfileTile(contactLabel.split(" "), position, holder);
                        } else {
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception e) {
                        holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                }
            }
        }
    }

    /**
     * Labels that start with a digit or '+' get an image tile keyed by the position string. Other
     * labels get a letter tile built from initials and keyed the same way. An empty array, or any
     * exception, falls back to the default user icon.
     */
    private void setProfileTile(String[] aa, int position, ViewHolder holder) {
        if (aa.length > 0) {
            try {
                if (aa[0].length() > 0) {
                    char firstChar = aa[0].charAt(0);
                    if (('0' <= firstChar && firstChar <= '9') || firstChar == '+') {
                        try {
                            Bitmap bitmap = tileProvider.getImageTile("" + position, tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        // This local provider shadows the shared field, so each letter tile is
                        // built with a fresh LetterTileProvider.
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap bmp = null;
                        // Takes the first letters of the first two words. For example, "Mary Ann
                        // Lee" gives "MA", and "Cher" takes the next branch and gives "C".
                        if (aa.length >= 2 && aa[0].length() > 0 && aa[1].length() > 0) {
                            bmp = tileProvider.getLetterTile(String.valueOf(aa[0].charAt(0)) + String.valueOf(aa[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (aa[0] != null && aa[0].length() > 0) {
                            bmp = tileProvider.getLetterTile(String.valueOf(aa[0].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (aa[1] != null && aa[1].length() > 0) {
                            aa[1].replaceAll(" ", "");
                            bmp = tileProvider.getLetterTile(String.valueOf(aa[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else {
                            bmp = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                        }
                        // The letter bitmap goes into the view through Glide, without the tag
                        // check that the photo listeners perform.
                        Glide.with(mContext).load(bmp).into(holder.ivProfile);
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
     * The ad flag is checked before the header flag, so an item marked both ways is reported as
     * VIEW_TYPE_AD.
     */
    @Override
    public int getItemViewType(int position) {
        if (mItems.get(position).isShowAd()) {
            return VIEW_TYPE_AD;
        } else {
            return mItems.get(position).isHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count includes header and ad items as well as call entries.
        return mItems.size();
    }

    /**
     * One holder class serves both header and line-item layouts. findViewById returns null for any
     * id that the inflated layout does not contain.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTextView, search_flag, txtCallCount, txtCallTime, txtBlock;
        ImageView ivCallType0, ivCallType1, ivCallType2;
        private LinearLayout detailLayout;
        private ImageView ivProfile;
        private ImageView imgVerified, imgCall;
        private View option_divider;
        private LinearLayout optionLinear, addToContactLinear, sendMessageLinear, blockLinear, detailLinear;

        public ViewHolder(View v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.text);
            search_flag = (TextView) v.findViewById(R.id.search_flag);
            txtCallCount = (TextView) v.findViewById(R.id.txtCallCount);
            txtCallTime = (TextView) v.findViewById(R.id.txtCallTime);
            txtBlock = (TextView) v.findViewById(R.id.txtBlockReport);
            ivProfile = (ImageView) v.findViewById(R.id.ivProfile);
            detailLayout = (LinearLayout) v.findViewById(R.id.detailLayout);
            ivCallType0 = (ImageView) v.findViewById(R.id.ivCallType);
            ivCallType1 = (ImageView) v.findViewById(R.id.ivCallType1);
            ivCallType2 = (ImageView) v.findViewById(R.id.ivCallType2);

            imgVerified = (ImageView) v.findViewById(R.id.imgVerified);
            imgCall = (ImageView) v.findViewById(R.id.imgCall);
            option_divider = (View) v.findViewById(R.id.option_divider);
            optionLinear = (LinearLayout) v.findViewById(R.id.optionsLinear);
            addToContactLinear = (LinearLayout) v.findViewById(R.id.addToContactLinear);
            sendMessageLinear = (LinearLayout) v.findViewById(R.id.sendMessageLinear);
            blockLinear = (LinearLayout) v.findViewById(R.id.blockReportLinear);
            detailLinear = (LinearLayout) v.findViewById(R.id.detailLinear);
        }

        @Override
        public String toString() {
            // Returns the label currently shown on the row, not the underlying caller name.
            return mTextView.getText().toString();
        }
    }

    /**
     * Stores the flag and rebinds every header row.
     */
    public void setMarginsFixed(boolean enabled) {
        mMarginsFixed = enabled;
        notifyHeaderChanges();
    }

    /**
     * Walks the whole list on each call and issues one notifyItemChanged per header, so the cost
     * grows with the list length.
     */
    private void notifyHeaderChanges() {
        for (int i = 0; i < mItems.size(); i++) {
            final CallLogsData item = mItems.get(i);
            if (item.isHeader()) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Reads the stored JSON list. An empty string or a parse failure gives an empty list, which is
     * then written back over the stored value. The number is stored as digits only alongside the
     * original formatting, and matching in contains and remove relies on BlockData's equals.
     */
    private void toggleBlockContact(ViewHolder holder, String phone, String name, String pic, boolean block) {
        ArrayList<BlockData> blockDataArrayList;
        Type listType = new TypeToken<List<BlockData>>() {
        }.getType();

        try {
            if (!PreferenceManager.getBlockContacts().equals("")) {
                blockDataArrayList = new Gson().fromJson(PreferenceManager.getBlockContacts(), listType);
            } else {
                blockDataArrayList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockDataArrayList = new ArrayList<>();
        }
        String number = phone.replaceAll("[^0-9]", "");
        BlockData data = new BlockData();
        data.setNumber(number);
        data.setFormattedNumber(phone);
        data.setContactID("");
        data.setPhoto(pic);
        data.setName(name);
        // Adds the entry only when blocking and it is absent, and removes it only when unblocking
        // and it is present. Every other combination shows the "already blocked" toast and saves
        // the list unchanged.
        if (!blockDataArrayList.contains(data) && block) {
            blockDataArrayList.add(data);
            Toast.makeText(mContext, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else  if (blockDataArrayList.contains(data) && !block) {
            blockDataArrayList.remove(data);
            Toast.makeText(mContext, "Contact unblocked.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "Contact already blocked.", Toast.LENGTH_SHORT).show();
        }
        for (BlockData blockData : blockDataArrayList) {
            Log.d("", "blockContact: " + blockData);
        }
        // The list is written back on every call, including when nothing changed.
        PreferenceManager.setBlockContacts(new Gson().toJson(blockDataArrayList));
    }

    /**
     * The constructor requests a banner immediately and keeps the view hidden until onAdLoaded
     * shows it.
     */
    class AdHolder extends RecyclerView.ViewHolder {

        private AdView adView;

        public AdHolder(View itemView) {
            super(itemView);
            adView = (AdView) itemView.findViewById(R.id.bannerAdView);
            System.out.println(">>> load banner ads....");
            if (adView != null) {
                // The request names a test device by a placeholder string.
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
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

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        System.out.println(">>> load banner ads onAdFailedToLoad....");
                        // On failure only index 0 is checked. If that item is an ad, it is removed
                        // and every row is redrawn, which shifts every later position down by one.
                        if (mItems.get(0).isShowAd()) {
                            mItems.remove(0);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
