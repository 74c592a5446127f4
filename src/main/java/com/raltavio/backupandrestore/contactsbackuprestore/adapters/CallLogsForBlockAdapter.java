/*
 * Shows call-log entries as a selectable list for blocking, with search filtering, plus a counter
 * and a done button that the caller owns. callLogsList is the visible list and filter changes it
 * in place, while filteredUserList keeps the full original set. Each row's label comes from the
 * entry's name, then from a name and image cached in PreferenceManager's searched-contacts JSON
 * and keyed by number, then from the formatted or raw number. Pictures load through Glide, and a
 * view tag stops late callbacks from painting a row that has been recycled.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.customViews.CustomTextView;
import com.raltavio.backupandrestore.contactsbackuprestore.models.BlockData;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call-log picker for blocking; selection is tracked per full-list index in isSelected, and a live
 * counter and done button reflect how many are chosen.
 */
public class CallLogsForBlockAdapter extends RecyclerView.Adapter<CallLogsForBlockAdapter.MyViewHolder>{
    private Context context;
    private ArrayList<BlockData> callLogsList;
    /**
     * Public so the caller can read which entries are chosen. Index i corresponds to
     * filteredUserList.get(i), not to a visible position.
     */
    public boolean[] isSelected;
    /**
     * Running count of selected entries, kept by checkSelection and never taken below zero.
     */
    private int selectionCount = 0;
    /**
     * Holds the full unfiltered set; filter copies matching entries from it into callLogsList.
     */
    private ArrayList<BlockData> filteredUserList;
    /**
     * JSON object keyed by raw number, read once when the adapter is constructed.
     */
    private JSONObject allSearchedData;
    private TextView txtSelectedCounts;
    private FloatingActionButton fabDone;
    private final LetterTileProvider tileProvider;
    private final int tileSize;

    public CallLogsForBlockAdapter(Context context, ArrayList<BlockData> callLogsList, TextView txtSelectedCounts, FloatingActionButton fabDone) {
        super();
        this.context = context;
        this.callLogsList = callLogsList;
        this.txtSelectedCounts = txtSelectedCounts;
        this.fabDone = fabDone;
        allSearchedData = PreferenceManager.getSearchedContactsByCall();
        filteredUserList = new ArrayList<>();
        // A separate list, so clearing callLogsList in filter keeps the full set.
        filteredUserList.addAll(callLogsList);
        // Sized once from the initial list and indexed by the entry's index in it.
        isSelected = new boolean[callLogsList.size()];
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = (LayoutInflater.from(context)).inflate(R.layout.call_log_for_block_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final BlockData data = callLogsList.get(position);
        String contactLabel, imageUrl = "";
        if (data.getName() != null && !data.getName().equalsIgnoreCase("")) {
            contactLabel = data.getName();
        } else {
            // For unnamed entries, the cached search result under the raw number supplies a name
            // and an image. If a field is missing, JSONException falls back to the formatted or
            // raw number.
            if (allSearchedData.has(data.getNumber())) {
                try {
                    contactLabel = allSearchedData.getJSONObject(data.getNumber()).getString("name");
                    imageUrl = allSearchedData.getJSONObject(data.getNumber()).getString("image");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    if (data.getFormattedNumber() != null && !data.getFormattedNumber().equalsIgnoreCase("")) {
                        contactLabel = data.getFormattedNumber();
                    } else {
                        contactLabel = data.getNumber();
                    }
                }
            } else {
                if (data.getFormattedNumber() != null && !data.getFormattedNumber().equalsIgnoreCase("")) {
                    contactLabel = data.getFormattedNumber();
                } else {
                    contactLabel = data.getNumber();
                }
            }
        }
        holder.txtNameOrNumber.setText(contactLabel);
        // Read through the full-list index because position refers to the list as it is currently
        // filtered.
        if (isSelected[fullIndex(position)]) {
            holder.chkContact.setChecked(true);
        } else {
            holder.chkContact.setChecked(false);
        }
        // Tags the view with the bound entry so the Glide callbacks can check, by identity, that
        // the row still shows that entry.
        holder.imgProfile.setTag(R.id.ivProfile, data);

        if ((data.getPhoto() != null && !data.getPhoto().equals("")) || (imageUrl != null && imageUrl.length() > 0)) {
            // Prefer the contact's own photo, otherwise the image from the searched data
            String phtoto = (data.getPhoto() == null || data.getPhoto().length() <= 0) && imageUrl != null && imageUrl.length() > 0 ? imageUrl : data.getPhoto();
            String finalContactLabel = contactLabel;
            // submit() loads with no target, so the callbacks below set the image themselves.
            Glide.with(context).load(phtoto).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // A failure that arrives after the row was bound to another entry is ignored.
                    if (holder.imgProfile.getTag(R.id.ivProfile) != data) {
                        return false;
                    }
                    try {
                        if (finalContactLabel != null) {
                            String[] s = finalContactLabel.split(" ");
                            setProfileTile(s, position, holder);
                        } else {
                            holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception ex) {
                        holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Set from a Glide callback that can run after the holder is rebound, so it is
                    // set only while the row still shows this entry.
                    if (holder.imgProfile.getTag(R.id.ivProfile) == data) {
                        holder.imgProfile.setImageDrawable(resource);
                    }
                    return false;
                }
            }).submit();

        } else {
            try {
                if (contactLabel != null) {
                    String[] s = contactLabel.split(" ");

                    setProfileTile(s, position, holder);
                } else {
                    holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception ex) {
                holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        }
        // Both the checkbox and the whole row toggle selection through checkSelection, using the
        // position captured at bind time.
        holder.chkContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSelection(position, holder);
            }
        });

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSelection(position, holder);
            }
        });

    }

    /**
     * Flips the entry's flag at its full-list index and updates the count. The done button is
     * shown only while at least one entry is chosen, and a count of 3 shows "3 selected". The row
     * is then rebound so its checkbox matches.
     */
    private void checkSelection(int position, MyViewHolder holder) {
        int index = fullIndex(position);
        isSelected[index] = !(isSelected[index]);
        if (isSelected[index]) {
            selectionCount++;
        } else if (selectionCount > 0) {
            selectionCount--;
        }

        if (selectionCount > 0)
            fabDone.setVisibility(View.VISIBLE);
        else
            fabDone.setVisibility(View.GONE);

        txtSelectedCounts.setText(selectionCount + " selected");

        notifyItemChanged(position);
    }

    /**
     * Maps a visible position to the entry's index in the full list by comparing references,
     * scanning linearly on every call. It returns -1 when the item is not in the full list. After
     * filtering, visible row 0 might map to full index 7.
     */
    private int fullIndex(int position) {
        BlockData item = callLogsList.get(position);
        for (int i = 0; i < filteredUserList.size(); i++) {
            if (filteredUserList.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses a position-keyed image tile for labels that start with a digit or '+'. Otherwise it
     * uses a letter tile of up to two initials, so "Blue Team" gives "BT". A failure shows the
     * default icon.
     */
    private void setProfileTile(String[] s, int position, MyViewHolder holder) {
        if (s.length > 0) {
            try {
                if (s[0].length() > 0) {
                    char c = s[0].charAt(0);
                    if ((('0' <= c && c <= '9')) || c == '+') {
                        try {
                            Bitmap bitmap = tileProvider.getImageTile(position + "", tileSize, tileSize);
                            holder.imgProfile.setImageBitmap(bitmap);
                        } catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                            holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        LetterTileProvider tileProvider1 = new LetterTileProvider(context);
                        Bitmap letter;
                        if (s.length >= 2 && s[0].length() > 0 && s[1].length() > 0) {
                            letter = tileProvider1.getLetterTile(String.valueOf(s[0].charAt(0)) +
                                            String.valueOf(s[1].charAt(0)),
                                    position + "", tileSize, tileSize);
                        } else if (s[0] != null && s[0].length() > 0) {
                            letter = tileProvider1.getLetterTile(String.valueOf(s[0].charAt(0)),
                                    position + "", tileSize, tileSize);
                        } else if (s[1] != null && s[1].length() > 0) {
                            s[1].replaceAll(" ", "");
                            letter = tileProvider1.getLetterTile(String.valueOf(s[1].charAt(0)), position + "", tileSize, tileSize);
                        } else {
                            letter = tileProvider1.getLetterTile("##", position + "", tileSize, tileSize);
                        }
                        // The letter tile is set through Glide, while the image tile above is set
                        // on the view directly.
                        Glide.with(context).load(letter).into(holder.imgProfile);
                    }
                }
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
                holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
            }

        } else {
            holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainLayout;
        CheckBox chkContact;
        CircleImageView imgProfile;
        CustomTextView txtNameOrNumber;

        public MyViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.mainLayout);
            imgProfile = view.findViewById(R.id.ivProfile);
            txtNameOrNumber = view.findViewById(R.id.txtNameOrNumber);
            chkContact = view.findViewById(R.id.chk_contact);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the visible rows, which may be filtered.
        return callLogsList.size();
    }

    /**
     * Rebuilds callLogsList from the full set. Empty text restores every entry. Otherwise an entry
     * is kept when its formatted number, raw number or name contains the lower-cased text, so "55"
     * matches "+1 555 0100". Null text leaves the list unchanged.
     */
    public void filter(String charText) {
        if (charText == null) return;
        charText = charText.toLowerCase(Locale.getDefault());
        callLogsList.clear();
        if (charText.length() == 0) {
            callLogsList.addAll(filteredUserList);
        } else {
            for (BlockData vo : filteredUserList) {

                if ((vo.getFormattedNumber() != null && vo.getFormattedNumber().toLowerCase(Locale.getDefault()).contains(charText))
                        || (vo.getName() != null && vo.getName().toLowerCase(Locale.getDefault()).contains(charText))) {
                    callLogsList.add(vo);
                } else if ((vo.getNumber() != null && vo.getNumber().toLowerCase(Locale.getDefault()).contains(charText))
                        || (vo.getName() != null && vo.getName().toLowerCase(Locale.getDefault()).contains(charText))) {
                    callLogsList.add(vo);
                }

            }
        }
        // Every position may have changed, so all rows are rebound and fullIndex is worked out
        // again on each bind.
        notifyDataSetChanged();
    }

}
