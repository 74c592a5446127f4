/*
 * Lists call-log entries as selectable rows with a label and an avatar, supports text filtering,
 * and tracks which entries the user picked. callLogsList is the visible list and is rewritten by
 * filter; filteredUserList is a copy of all entries taken in the constructor, and isSelected is
 * indexed by an entry's place in that copy, so selections survive filtering. Each toggle updates
 * selectionCount, the "N selected" text and the visibility of the done button passed in by the
 * caller. Labels come from the entry's name, then a searched-contacts JSON from PreferenceManager,
 * then the formatted or raw number, and avatars load with Glide or fall back to tiles.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.adapters;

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
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.customViews.CustomTextView;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.BlockData;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLogsForBlockAdapter extends RecyclerView.Adapter<CallLogsForBlockAdapter.MyViewHolder> {
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    private Context context;
    private ArrayList<BlockData> callLogsList;
    /**
     * Map from a raw number to an object with "name" and "image" keys, read once when the adapter
     * is created.
     */
    private JSONObject allSearchedData;
    private TextView txtSelectedCounts;
    private FloatingActionButton fabDone;
    /**
     * Holds every entry given at construction and is not changed afterwards; filter reads from it
     * to rebuild callLogsList.
     */
    private ArrayList<BlockData> filteredUserList;
    /**
     * Slot i is the selection of filteredUserList entry i; its length and that list's order are
     * fixed at construction.
     */
    public boolean[] isSelected;
    /**
     * Count of true slots in isSelected, kept in step by checkSelection and not allowed below
     * zero.
     */
    private int selectionCount = 0;

    public CallLogsForBlockAdapter(Context context, ArrayList<BlockData> callLogsList, TextView txtSelectedCounts, FloatingActionButton fabDone) {
        this.context = context;
        this.callLogsList = callLogsList;
        this.txtSelectedCounts = txtSelectedCounts;
        this.fabDone = fabDone;
        allSearchedData = PreferenceManager.getSearchedContactsByCall();
        filteredUserList = new ArrayList<>();
        // Copied before any filtering, so it keeps the full list after filter clears callLogsList,
        // which is the caller's own list.
        filteredUserList.addAll(callLogsList);
        // Sized to the full list and indexed by the entry's index in that list.
        isSelected = new boolean[callLogsList.size()];
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.call_log_for_block_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        BlockData blockData = callLogsList.get(position);
        String contactLabel = "";

        String profilePhoto = "";
        // Label order: non-empty name, then the searched-contact name for this raw number, then a
        // non-empty formatted number, then the raw number.
        if (blockData.getName() != null && !blockData.getName().equalsIgnoreCase("")) {
            contactLabel = blockData.getName();
        } else {
            if (allSearchedData.has(blockData.getNumber())) {
                try {
                    contactLabel = allSearchedData.getJSONObject(blockData.getNumber()).getString("name");
                    profilePhoto = allSearchedData.getJSONObject(blockData.getNumber()).getString("image");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (blockData.getFormattedNumber() != null && !blockData.getFormattedNumber().equalsIgnoreCase("")) {
                        contactLabel = blockData.getFormattedNumber();
                    } else {
                        contactLabel = blockData.getNumber();
                    }
                }

            } else {
                if (blockData.getFormattedNumber() != null && !blockData.getFormattedNumber().equalsIgnoreCase("")) {
                    contactLabel = blockData.getFormattedNumber();
                } else {
                    contactLabel = blockData.getNumber();
                }
            }
        }
        holder.txtNameOrNumber.setText(contactLabel);

        // The checkbox follows the entry's slot in the full list, not its visible position, so a
        // filtered view shows the right checks.
        if (isSelected[fullIndex(position)]) {
            holder.chkContact.setChecked(true);
        } else {
            holder.chkContact.setChecked(false);
        }
        // Tags the image view with the entry it is bound to, so the asynchronous Glide callbacks
        // can tell whether the view has since been rebound.
        holder.imgProfile.setTag(R.id.ivProfile, blockData);
        if (blockData.getPhoto() != null && !blockData.getPhoto().equals("")) {
            String profileP = blockData.getPhoto();
            if (blockData.getPhoto() == null || blockData.getPhoto().length() <= 0) {
                if (profilePhoto != null && profilePhoto.length() > 0) {
                    profileP = profilePhoto;
                } else {
                    profileP = blockData.getPhoto();
                }
            } else {
                profileP = blockData.getPhoto();
            }

            final String finalContactLabel = contactLabel;
            // submit() loads into a detached target rather than the view, so the listener below
            // places the image itself, and only while the tag still matches.
            Glide.with(context)
                    .load(profileP)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The row has been recycled for another entry, so this entry's failure
                            // must not draw over it.
                            if (holder.imgProfile.getTag(R.id.ivProfile) != blockData) {
                                return false;
                            }
                            try {
                                if (finalContactLabel != null) {
                                    String[] names = finalContactLabel.split(" ");
                                    setProfileTile(names, position, holder);
                                } else {
                                    holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                                return false;
                            } catch (Exception ex) {
                                holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                                return false;
                            }
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Identity check on the tag; a result for a view now bound to another
                            // entry is dropped.
                            if (holder.imgProfile.getTag(R.id.ivProfile) == blockData) {
                                holder.imgProfile.setImageDrawable(resource);
                            }
                            return false;
                        }
                    }).submit();
        } else {
            // No photo: the avatar comes straight from the label's words.
            try {
                if (contactLabel != null) {
                    String[] names = contactLabel.split(" ");
                    setProfileTile(names, position, holder);
                } else {
                    holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        }

        holder.chkContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox and the whole row both call checkSelection; the rebind it triggers
                // sets the checkbox from isSelected, so the two agree.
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
     * Toggles the entry's slot, adjusts the count, shows the done button while at least one entry
     * is picked and refreshes the counter text. Example: with two picked, a tap on a third shows
     * "3 selected"; unpicking all three hides the button.
     */
    private void checkSelection(int position, MyViewHolder myViewHolder) {
        int index = fullIndex(position);
        isSelected[index] = !isSelected[index];
        if (isSelected[index]) {
            selectionCount = selectionCount + 1;
        } else {
            if (selectionCount > 0) {
                selectionCount = selectionCount - 1;
            }
        }
        if (selectionCount > 0) {
            fabDone.setVisibility(View.VISIBLE);
        } else {
            fabDone.setVisibility(View.GONE);
        }
        txtSelectedCounts.setText(selectionCount + " selected");
        // Rebinds only this row so its checkbox is redrawn from isSelected.
        notifyItemChanged(position);
    }

    /**
     * Maps a visible position to the entry's index in the full list by reference identity, with a
     * linear scan per call. It returns -1 for an entry not in the full list, which makes the
     * isSelected lookups throw; filter only copies entries from the full list, so visible entries
     * are found.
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
     * Same choice as in the block list: a digit or '+' first character gives an image tile keyed
     * by position, otherwise a letter tile of up to two initials; an empty word array or any
     * exception falls back to the default icon. Here the letter tile is passed through Glide into
     * the view, while the image tile is set directly.
     */
    private void setProfileTile(String[] names, int position, MyViewHolder holder) {
        if (names.length > 0) {
            try {
                if (names[0].length() > 0) {

                    char c = names[0].charAt(0);
                    // '+' counts as a digit, so "+1 555" gets the image tile rather than a "+"
                    // letter.
                    boolean isDigit = '0' <= c && c <= '9' || c == '+';
                    if (isDigit) {
                        Bitmap letter = null;
                        try {
                            letter = tileProvider.getImageTile("" + position, tileSize, tileSize);

                            holder.imgProfile.setImageBitmap(letter);


                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);

                        }

                    } else {
                        Bitmap letter = null;
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        // "Ana Lee" yields "AL"; a single word such as "Ana" yields "A".
                        if (names.length >= 2 && names[0].length() > 0 && names[1].length() > 0) {
                            letter = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0))
                                    + String.valueOf(names[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (names[0] != null && names[0].length() > 0) {
                            letter = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (names[1] != null && names[1].length() > 0) {
                            names[1] = names[1].replaceAll(" ", "");
                            letter = tileProvider.getLetterTile(String.valueOf(names[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else {
                            letter = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                        }

                        Glide.with(context)
                                .load(letter)
                                .into(holder.imgProfile);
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
     * Rebuilds the visible list from the full copy: a null prefix does nothing, an empty one
     * restores every entry, and otherwise only entries whose formatted number, raw number or
     * non-empty name contains the prefix are kept, in their original order. Matching lowercases
     * both sides in the default locale, e.g. "ana" matches "Ana Lee" and "55" matches a number
     * containing "555".
     */
    public void filter(String prefix) {
        if (prefix == null) {
            return;
        }
        String filterPattern = prefix.toLowerCase(Locale.getDefault());
        // Clears the caller's list itself, since callLogsList is the constructor's reference, not
        // a copy.
        callLogsList.clear();
        if (filterPattern.length() == 0) {
            callLogsList.addAll(filteredUserList);
        } else {
            for (BlockData blockData : filteredUserList) {
                // The first test covers formatted number or name, the second raw number or name;
                // an entry passing either is added once.
                if (blockData.getFormattedNumber() != null && blockData.getFormattedNumber().toLowerCase(Locale.getDefault())
                        .contains(filterPattern) || (blockData.getName() != null && !blockData.getName().equalsIgnoreCase("") &&
                        blockData.getName().toLowerCase(Locale.getDefault()).contains(filterPattern))) {
                    callLogsList.add(blockData);
                } else if (blockData.getNumber() != null && blockData.getNumber().toLowerCase(Locale.getDefault())
                        .contains(filterPattern) || (blockData.getName() != null && !blockData.getName().equalsIgnoreCase("") &&
                        blockData.getName().toLowerCase(Locale.getDefault()).contains(filterPattern))) {
                    callLogsList.add(blockData);
                }
            }
        }
        // Positions all shift after filtering, so every row is rebound.
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return callLogsList.size();
    }


    /**
     * Row views looked up once at inflation.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        CircleImageView imgProfile;
        CustomTextView txtNameOrNumber;
        CheckBox chkContact;

        public MyViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            imgProfile = itemView.findViewById(R.id.ivProfile);
            txtNameOrNumber = itemView.findViewById(R.id.txtNameOrNumber);
            chkContact = itemView.findViewById(R.id.chk_contact);
        }
    }
}
