/*
 * Shows call-log entries as checkable rows for choosing numbers to block, keeping a running count
 * in a supplied TextView and showing a done button only while something is selected. callLogsList
 * is the list the rows display, and filter rewrites it in place, while filteredUserList keeps a
 * copy of every entry passed in and is the source each filter pass reads. Selection is stored in
 * isSelected, and fullIndex maps a displayed position to the entry's index in that copy by
 * identity, so checks survive filtering. When an entry has no name, the label and the photo fall
 * back to the searched-contacts JSON read from PreferenceManager.
 */
package com.raltavio.backupandrestore.contactbackupbackup.adapters;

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
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.customViews.CustomTextView;
import com.raltavio.backupandrestore.contactbackupbackup.models.BlockData;
import com.raltavio.backupandrestore.contactbackupbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Selectable call-log entries for blocking. The shown list can be filtered, while isSelected is
 * indexed by the entry's index in the full list.
 */
public class CallLogsForBlockAdapter extends RecyclerView.Adapter<CallLogsForBlockAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<BlockData> callLogsList;
    /**
     * One flag per entry passed to the constructor, fixed in size; public so callers can read
     * which entries were picked, by their index in that original list.
     */
    public boolean[] isSelected;
    /**
     * Kept in step with isSelected by checkSelection and never drops below zero; it sets the count
     * text and whether fabDone is visible.
     */
    private int selectionCount = 0;
    private TextView txtSelectedCounts;
    private FloatingActionButton fabDone;
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    /**
     * Holds every entry passed in, in constructor order; filter reads from it but never narrows
     * it.
     */
    private ArrayList<BlockData> filteredUserList;
    /**
     * Searched contacts keyed by number, each holding "name" and "image" strings; read once here,
     * so later changes to the stored data do not reach this adapter.
     */
    private JSONObject allSearchedData;

    public CallLogsForBlockAdapter(Context context, ArrayList<BlockData> callLogsList, TextView txtSelectedCounts, FloatingActionButton fabDone) {
        this.context = context;
        this.callLogsList = callLogsList;
        this.txtSelectedCounts = txtSelectedCounts;
        this.fabDone = fabDone;
        allSearchedData = PreferenceManager.getSearchedContactsByCall();
        filteredUserList = new ArrayList<>();
        // The copy must be taken before any filtering, because filter clears callLogsList, which
        // is the caller's own list object.
        filteredUserList.addAll(callLogsList);
        // Sized from the unfiltered list and indexed by the entry's index in it.
        isSelected = new boolean[callLogsList.size()];
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.call_log_for_block_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        final BlockData model = callLogsList.get(position);
        // The tag marks which entry this row currently shows; the Glide listener compares it by
        // identity to drop results for a row that has since been rebound.
        holder.itemView.setTag(model);
        String contactLabel = "";
        String image = "";
        if (model.getName() != null && !model.getName().equalsIgnoreCase("")) {
            contactLabel = model.getName();
        } else {
            // A JSONException, such as a missing "name" or "image" key, falls back to the
            // formatted number or the raw number, replacing a name that was already read.
            if (allSearchedData.has(model.getNumber())) {
                try {
                    contactLabel = allSearchedData.getJSONObject(model.getNumber()).getString("name");
                    image = allSearchedData.getJSONObject(model.getNumber()).getString("image");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (model.getFormattedNumber() != null && !model.getFormattedNumber().equalsIgnoreCase("")) {
                        contactLabel = model.getFormattedNumber();
                    } else {
                        contactLabel = model.getNumber();
                    }
                }
            } else {
                if (model.getFormattedNumber() != null && !model.getFormattedNumber().equalsIgnoreCase("")) {
                    contactLabel = model.getFormattedNumber();
                } else {
                    contactLabel = model.getNumber();
                }
            }
        }

        holder.txtNameOrNumber.setText(contactLabel);

        // The checked state is read through fullIndex, so a row keeps its check when filtering
        // moves it to another position.
        if (isSelected[fullIndex(position)]) {
            holder.chkContact.setChecked(true);
        } else {
            holder.chkContact.setChecked(false);
        }

        final String finalContactLabel = contactLabel;
        // The entry's own photo takes precedence over the searched image; a non-empty value in
        // either one starts a Glide load.
        if ((model.getPhoto() != null && !model.getPhoto().equals("")) || !image.equals("")) {
            String photoUrl = "";
            if (model.getPhoto() != null && model.getPhoto().length() > 0) {
                photoUrl = model.getPhoto();
            } else {
                // Used when the entry has no photo of its own but the searched data supplies an
                // image.
                photoUrl = image;
            }
            final BlockData boundItem = model;
            // submit() loads off any view target, so the result reaches the row only through the
            // listener, which first checks that the row still shows this entry.
            Glide.with(context).load(photoUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // The row was rebound to another entry while this load ran, so the result is
                    // ignored.
                    if (holder.itemView.getTag() != boundItem) {
                        return false;
                    }
                    try {
                        if (finalContactLabel != null) {
                            String[] parts = finalContactLabel.split(" ");
                            setProfileTile(parts, position, holder);
                        } else {
                            holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception ex) {
                        holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                    // Both callbacks return false, so Glide completes the submitted request
                    // normally; the row has already been updated here.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (holder.itemView.getTag() != boundItem) {
                        return false;
                    }
                    holder.imgProfile.setImageDrawable(resource);
                    return false;
                }
            }).submit();

        } else {
            try {
                if (contactLabel != null) {
                    String[] parts = contactLabel.split(" ");
                    setProfileTile(parts, position, holder);
                } else {
                    holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception ignored) {
                holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        }

        holder.chkContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox and the whole row both toggle through checkSelection with the
                // position captured at bind time.
                checkSelection(position, holder);
            }
        });

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSelection(position, holder);
            }
        });

    }

    /**
     * Flips the entry's flag, moves selectionCount with it, shows fabDone while the count is above
     * zero and rebinds the row so it shows the stored flag. For example, checking two rows shows
     * "2 selected" with the button visible, and unchecking both shows "0 selected" and hides the
     * button.
     */
    private void checkSelection(int position, MyViewHolder holder) {
        int index = fullIndex(position);
        isSelected[index] = !isSelected[index];

        if (isSelected[index]) {
            selectionCount += 1;
        } else {
            if (selectionCount > 0) {
                selectionCount -= 1;
            }
        }

        if (selectionCount > 0) {
            fabDone.setVisibility(View.VISIBLE);
        } else {
            fabDone.setVisibility(View.GONE);
        }

        txtSelectedCounts.setText(selectionCount + " selected");
        notifyItemChanged(position);
    }

    /**
     * Finds the displayed entry in the full copy by reference, so two entries with equal fields
     * stay distinct. It scans linearly, so each call can cost the size of the full list, and it
     * returns -1 when the entry is not found.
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
     * Same initials rules as the tile code for blocked numbers, but the letter-tile bitmap is
     * passed through Glide instead of being set directly, which also replaces any earlier Glide
     * request made into this view.
     */
    private void setProfileTile(String[] parts, int position, MyViewHolder holder) {
        if (parts.length > 0) {
            try {
                if (parts[0].length() > 0) {
                    Bitmap tile;
                    char displayChar = (parts[0]).charAt(0);
                    if (('0' <= displayChar && displayChar <= '9') || displayChar == '+') {
                        try {
                            tile = tileProvider.getImageTile("" + position, tileSize, tileSize);
                            holder.imgProfile.setImageBitmap(tile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        if (parts.length >= 2 && parts[0].length() > 0 && parts[1].length() > 0) {
                            char firstChar = parts[0].charAt(0);
                            char secondChar = parts[1].charAt(0);
                            String name = String.valueOf(firstChar) + String.valueOf(secondChar);
                            tile = tileProvider.getLetterTile(name, "" + position, tileSize,
                                    tileSize);
                        } else if (parts[0] != null && parts[0].length() > 0) {
                            char firstChar = parts[0].charAt(0);
                            tile = tileProvider.getLetterTile(String.valueOf(firstChar), "" + position,
                                    tileSize,
                                    tileSize);
                        } else if (parts[1] != null && parts[1].length() > 0) {
                            parts[1] = parts[1].replaceAll(" ", "");
                            char firstChar = parts[1].charAt(0);
                            tile = tileProvider.getLetterTile(String.valueOf(firstChar), "" + position,
                                    tileSize,
                                    tileSize);
                        } else {
                            tile = tileProvider.getLetterTile("##", "" + position, tileSize,
                                    tileSize);
                        }
                        Glide.with(context).load(tile).into(holder.imgProfile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
            }

        } else {
            holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Rebuilds callLogsList from the full copy. Null text changes nothing, empty text restores
     * every entry, and any other text keeps an entry whose formatted number, raw number or name
     * contains it, with both sides lower-cased in the default locale. For example, "55" keeps an
     * entry numbered 0155 1234. Because selection is stored by full index, checks made before
     * filtering still show afterward.
     */
    public void filter(String text) {
        if (text == null) {
            return;
        }
        text = text.toLowerCase(Locale.getDefault());

        // Clears the caller's list in place; the displayed rows come from this same object.
        callLogsList.clear();

        if (text.length() == 0) {
            callLogsList.addAll(filteredUserList);
        } else {

            for (BlockData item : filteredUserList) {
                if ((item.getFormattedNumber() != null && item.getFormattedNumber().toLowerCase(Locale.getDefault()).contains(text)) || (item.getName() != null && item.getName().toLowerCase(Locale.getDefault()).contains(text))) {
                    callLogsList.add(item);
                } else if ((item.getNumber() != null && item.getNumber().toLowerCase(Locale.getDefault()).contains(text)) || (item.getName() != null && item.getName().toLowerCase(Locale.getDefault()).contains(text))) {
                    callLogsList.add(item);
                }
            }
        }

        // Every row is rebound, because positions shift arbitrarily between filter passes.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return callLogsList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imgProfile;
        CustomTextView txtNameOrNumber;
        CheckBox chkContact;
        RelativeLayout mainLayout;

        public MyViewHolder(View view) {
            super(view);

            mainLayout = view.findViewById(R.id.mainLayout);
            imgProfile = view.findViewById(R.id.ivProfile);
            txtNameOrNumber = view.findViewById(R.id.txtNameOrNumber);
            chkContact = view.findViewById(R.id.chk_contact);
        }
    }
}
