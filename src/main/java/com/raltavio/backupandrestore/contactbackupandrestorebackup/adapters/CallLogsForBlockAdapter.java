/*
 * Shows a checkable list of call log entries, lets the user toggle them, and narrows the list by a
 * search text. The list handed in is the one shown, and a copy of its starting contents is kept.
 * Filtering clears the shown list and refills it from that copy. Selection flags sit in an array
 * indexed by each entry's place in the copy, so a row position is first mapped to that place by
 * object identity. Each toggle updates a running count, the caller's count label and the caller's
 * done button.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.adapters;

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
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.customViews.CustomTextView;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.BlockData;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLogsForBlockAdapter extends RecyclerView.Adapter<CallLogsForBlockAdapter.MyViewHolder> {
    private Context context;
    /**
     * Saved search results, read once at construction and keyed by raw number; each value is read
     * for "name" and "image" strings.
     */
    private JSONObject allSearchedData;
    /**
     * The caller's own list, shown as is; filter changes its contents in place, so the caller sees
     * the filtered entries too.
     */
    private ArrayList<BlockData> callLogsList;
    /**
     * The unfiltered copy taken at construction; filter reads from it but never changes it.
     */
    private ArrayList<BlockData> filteredUserList;
    private TextView txtSelectedCounts;
    private FloatingActionButton fabDone;
    /**
     * Count of flags currently true; toggling keeps it at zero or above.
     */
    private int selectionCount = 0;
    /**
     * Edge length in pixels of generated tiles, read from a dimension resource.
     */
    private final int tileSize;
    public boolean[] isSelected;
    private final LetterTileProvider tileProvider;

    public CallLogsForBlockAdapter(Context context, ArrayList<BlockData> callLogs, TextView txtSelectedCounts, FloatingActionButton fabDone) {
        this.context = context;
        this.callLogsList = callLogs;
        this.txtSelectedCounts = txtSelectedCounts;
        this.fabDone = fabDone;
        allSearchedData = PreferenceManager.getSearchedContactsByCall();
        filteredUserList = new ArrayList<>();
        filteredUserList.addAll(callLogs);
        // One flag per entry in the full list, read and toggled by the entry's index in that list.
        isSelected = new boolean[callLogs.size()];
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        CircleImageView imgProfile;
        CheckBox chkContact;
        CustomTextView txtNameOrNumber;

        public MyViewHolder(View view) {
            super(view);
            mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            imgProfile = (CircleImageView) view.findViewById(R.id.ivProfile);

            txtNameOrNumber = (CustomTextView) view.findViewById(R.id.txtNameOrNumber);
            chkContact = (CheckBox) view.findViewById(R.id.chk_contact);
        }
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.call_log_for_block_item, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Picks the label in this order: the entry's own non-empty name, then the saved search result
     * for its number, then a non-empty formatted number, then the raw number. For example, an
     * entry with no name, no saved result and an empty formatted number shows its raw number.
     */
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        final BlockData callLogs = callLogsList.get(position);
        String name = "";
        String imagePath = "";

        if (callLogs.getName() != null && !callLogs.getName().equalsIgnoreCase("")) {
            name = callLogs.getName();
        } else if (allSearchedData.has(callLogs.getNumber())) {

            // If either key is missing, the lookup throws and the label falls back to the numbers,
            // even when a name was already read.
            try {
                name = allSearchedData.getJSONObject(callLogs.getNumber()).getString("name");
                imagePath = allSearchedData.getJSONObject(callLogs.getNumber()).getString("image");

            } catch (JSONException e) {
                e.printStackTrace();
                if (callLogs.getFormattedNumber() != null && !callLogs.getFormattedNumber().equalsIgnoreCase("")) {
                    name = callLogs.getFormattedNumber();
                } else {
                    name = callLogs.getNumber();
                }
            }
        } else {
            if (callLogs.getFormattedNumber() != null && !callLogs.getFormattedNumber().equalsIgnoreCase("")) {
                name = callLogs.getFormattedNumber();
            } else {
                name = callLogs.getNumber();
            }
        }

        final String finalContactLabel = name;
        holder.txtNameOrNumber.setText(name);
        // Rows are reused, so the checkbox is always set from the flag rather than kept from a
        // previously bound entry.
        if (isSelected[fullIndex(position)]) {
            holder.chkContact.setChecked(true);

        } else {

            holder.chkContact.setChecked(false);

        }
        //Set Contact Image :START
        holder.imgProfile.setTag(R.id.ivProfile, callLogs);

        // The tag written just above ties the image view to this entry. The callbacks compare it
        // by reference, so a late result for an entry that has since scrolled away leaves the
        // reused row alone.
        if (callLogs.getPhoto() != null && !callLogs.getPhoto().equals("")) {
            String senderImage = (callLogs.getPhoto() != null && callLogs.getPhoto().length() > 0) ? callLogs.getPhoto() :
                    (imagePath != null && imagePath.length() != 0) ? imagePath : callLogs.getPhoto();
            // submit() starts the load without a target, so the listener below sets the image
            // itself, only while the row still shows this entry. Returning false lets Glide go on
            // with its own handling.
            Glide.with(context)
                    .load(senderImage)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A failed load falls back to a tile built from the label's words, or
                            // to the default icon if building the tile throws.
                            if (holder.imgProfile.getTag(R.id.ivProfile) != callLogs) {
                                return false;
                            }

                            try {
                                if (finalContactLabel != null) {
                                    String tiles[] = finalContactLabel.split(" ");
                                    setProfileTile(tiles, position, holder);
                                } else holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                            } catch (Exception e2) {
                                holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (holder.imgProfile.getTag(R.id.ivProfile) != callLogs) {
                                return false;
                            }
                            holder.imgProfile.setImageDrawable(resource);
                            return false;
                        }
                    }).submit();
        } else {

            // With no photo, the row gets the same tile fallback that a failed load gets.
            try {
                if (finalContactLabel != null) {
                    String tiles[] = finalContactLabel.split(" ");
                    setProfileTile(tiles, position, holder);
                } else holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
            } catch (Exception e) {
                holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        }

        // Both listeners use the position captured at bind time, so tapping the checkbox or the
        // whole row toggles the same flag.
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
     * Flips the flag for the entry at this visible position, then updates the counter, the button
     * and the label. Example: with two entries selected, unchecking one gives a count of 1, keeps
     * the button visible and shows "1 selected". Unchecking the last one hides the button.
     */
    private void checkSelection(final int position, MyViewHolder holder) {
        int index = fullIndex(position);
        isSelected[index] = !isSelected[index];
        if (isSelected[index]) {
            selectionCount++;

        } else {
            if (selectionCount > 0) {
                selectionCount--;
            }
        }
        if (selectionCount > 0) {
            fabDone.setVisibility(View.VISIBLE);
        } else {
            fabDone.setVisibility(View.GONE);
        }

        txtSelectedCounts.setText(selectionCount + " selected");

        // Rebinding the row sets the checkbox from the flag, so what is shown matches the array
        // after either kind of click.
        notifyItemChanged(position);

    }

    /**
     * Maps a visible position to the entry's index in the unfiltered copy, comparing by reference
     * rather than equals. Example: the copy holds A, B and C, and a filter leaves only C; position
     * 0 maps to 2, so C's flag survives filtering.
     */
    private int fullIndex(int position) {
        BlockData item = callLogsList.get(position);
        for (int i = 0; i < filteredUserList.size(); i++) {
            if (filteredUserList.get(i) == item) {
                return i;
            }
        }
        // Returned when the visible entry is not the same object as any entry in the copy.
        return -1;
    }

    /**
     * Draws the avatar from the words of the label. If the first word starts with a digit or '+',
     * it uses an image tile and passes the row position as text. Otherwise it uses the initials of
     * the first two words: "John Smith" gives "JS" and "Madonna" gives "M". An empty array, or any
     * exception, gives the default icon.
     */
    private void setProfileTile(String tiles[], int position, MyViewHolder holder) {
        if (tiles.length > 0) {
            try {
                if (tiles[0].length() > 0) {

                    char firstNameInitial = tiles[0].charAt(0);

                    if ((('0' <= firstNameInitial) && (firstNameInitial <= '9')) || firstNameInitial == '+') {
                        try {

                            Bitmap bitmap = tileProvider.getImageTile(position + "", tileSize, tileSize);
                            holder.imgProfile.setImageBitmap(bitmap);

                        } catch (Exception nfe) {
                            nfe.printStackTrace();
                            holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap bitmap;
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        if (tiles.length >= 2 && tiles[0].length() > 0 && tiles[1].length() > 0) {
                            bitmap = tileProvider.getLetterTile(String.valueOf(tiles[0].charAt(0)) + String.valueOf(tiles[1].charAt(0)), position + "", tileSize, tileSize);
                        } else if (tiles[0] != null && tiles[0].length() > 0) {
                            bitmap = tileProvider.getLetterTile(String.valueOf(tiles[0].charAt(0)), position + "", tileSize, tileSize);
                        } else if (tiles[1] != null && tiles[1].length() > 0) {
                            tiles[1] = tiles[1].replaceAll(" ", "");
                            bitmap = tileProvider.getLetterTile(String.valueOf(tiles[1].charAt(0)), position + "", tileSize, tileSize);
                        } else {
                            bitmap = tileProvider.getLetterTile("##", position + "", tileSize, tileSize);
                        }
                        // The generated bitmap goes through Glide into the row's image view.
                        Glide.with(context).load(bitmap).into(holder.imgProfile);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
    }

    /**
     * Null text leaves the list as it is. Matching is case-insensitive containment against the
     * formatted number, the name or the raw number, skipping any that is null. For example, "55"
     * keeps an entry whose number is 5551234. Empty text restores every entry from the copy.
     */
    public void filter(String s) {
        if (s == null) {
            return;
        }

        s = s.toLowerCase(Locale.getDefault());
        // The shown list is rebuilt from the copy on every call, so it is emptied first; because
        // it is the caller's list, the caller's contents are cleared as well.
        callLogsList.clear();

        if (s.length() == 0) {

            callLogsList.addAll(filteredUserList);

        } else {
            for (BlockData callLogs : filteredUserList) {

                if ((callLogs.getFormattedNumber() != null && callLogs.getFormattedNumber().toLowerCase(Locale.getDefault()).contains(s)) ||

                        (callLogs.getName() != null && callLogs.getName().toLowerCase(Locale.getDefault()).contains(s))) {

                    callLogsList.add(callLogs);

                } else if ((callLogs.getNumber() != null && callLogs.getNumber().toLowerCase(Locale.getDefault()).contains(s)) ||
                        (callLogs.getName() != null && callLogs.getName().toLowerCase(Locale.getDefault()).contains(s))) {

                    callLogsList.add(callLogs);
                }
            }
        }
        // A whole-list refresh, since any number of rows may have been added or removed.
        notifyDataSetChanged();
    }

    /**
     * Counts only the entries that pass the current filter, not the unfiltered copy.
     */
    @Override
    public int getItemCount() {
        return callLogsList.size();
    }
}
