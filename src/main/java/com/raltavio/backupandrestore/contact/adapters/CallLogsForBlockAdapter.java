/*
 * Shows call log entries as a selectable list for choosing numbers to block. Each row label comes,
 * in order, from the entry's name, a name cached in PreferenceManager's searched-contacts JSON
 * keyed by number, the formatted number, or the raw number. Selection is tracked in the public
 * isSelected array indexed by full-list index, with a running count. That count drives the
 * "N selected" text and shows the done button only while something is selected. filter narrows the
 * caller's list in place, working from a full copy taken at construction.
 */
package com.raltavio.backupandrestore.contact.adapters;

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
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.customViews.CustomTextView;
import com.raltavio.backupandrestore.contact.models.BlockData;
import com.raltavio.backupandrestore.contact.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLogsForBlockAdapter extends RecyclerView.Adapter<CallLogsForBlockAdapter.MyViewHolder> {
    private ArrayList<BlockData> callLogsList;
    /**
     * A full copy of the unfiltered entries taken at construction;
     * filter rebuilds callLogsList from it.
     */
    private ArrayList<BlockData> fullList;
    private Context context;
    private TextView txtSelectedCounts;
    private FloatingActionButton fabDone;
    /**
     * Number of true entries in isSelected. checkSelection keeps it in step on each toggle instead
     * of recounting.
     */
    private int selectionCount = 0;
    /**
     * One flag per entry of the list as given to the constructor, indexed by the entry's index in
     * that full list; it is public so the owner can read the choices.
     */
    public boolean[] isSelected;
    private final int tileSize;
    private final LetterTileProvider tileProvider;
    /**
     * Read once at construction, so names cached after the adapter is created do not appear until
     * a new adapter is built.
     */
    private JSONObject allSearchedData;

    public CallLogsForBlockAdapter(Context context, ArrayList<BlockData> callLogsList,
                                   TextView textView, FloatingActionButton fabDone) {
        this.context = context;
        this.callLogsList = callLogsList;
        txtSelectedCounts = textView;
        this.fabDone = fabDone;
        allSearchedData = PreferenceManager.getSearchedContactsByCall();
        fullList = new ArrayList<>();
        fullList.addAll(callLogsList);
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
        final BlockData data = callLogsList.get(position);
        String label = "";
        String photoPath = "";
        if (data.getName() != null && !data.getName().equalsIgnoreCase("")) {
            label = data.getName();
        } else if (allSearchedData.has(data.getNumber())) {
            try {
                label = allSearchedData.getJSONObject(data.getNumber()).getString("name");
                photoPath = allSearchedData.getJSONObject(data.getNumber()).optString("image");
            } catch (JSONException e) {
                e.printStackTrace();
                if (data.getFormattedNumber() != null && !data.getFormattedNumber().equalsIgnoreCase("")) {
                    label = data.getFormattedNumber();
                } else {
                    label = data.getNumber();
                }
            }
        } else if (data.getFormattedNumber() != null && !data.getFormattedNumber().equalsIgnoreCase("")) {
            label = data.getFormattedNumber();
        } else {
            label = data.getNumber();
        }

        holder.txtNameOrNumber.setText(label);
        // The checkbox state always comes from isSelected, so a recycled row shows this position's
        // state rather than its previous one.
        if (isSelected[fullIndex(position)]) {
            holder.chkContact.setChecked(true);
        } else {
            holder.chkContact.setChecked(false);
        }
        holder.imgProfile.setTag(R.id.ivProfile, data);
        if (data.getPhoto() != null && !data.getPhoto().equals("")) {
            String path = "";
            if ((data.getPhoto() != null && data.getPhoto().length() > 0)) {
                path = data.getPhoto();
            } else if (photoPath != null && photoPath.length() > 0) {
                path = photoPath;
            }

            final String finalContactLabel = label;
            // submit() loads in the background without a view target, so onResourceReady sets the
            // drawable on the view itself; onLoadFailed draws a tile from the label instead.
            Glide.with(context).load(path).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (holder.imgProfile.getTag(R.id.ivProfile) != data) {
                        return false;
                    }
                    try {
                        if (finalContactLabel != null) {
                            String[] splittingName = finalContactLabel.split(" ");
                            setProfileTile(splittingName, position, holder);
                        } else {
                            holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception e2) {
                        holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    if (holder.imgProfile.getTag(R.id.ivProfile) == data) {
                        holder.imgProfile.setImageDrawable(resource);
                    }
                    return false;
                }
            }).submit();

        } else {
            // With no photo, the label is split on spaces: "Jane Doe" gives initials "JD", while
            // "+15551234" starts with '+' and gets a number tile.
            try {
                if (label != null) {
                    String[] splittingName = label.split(" ");
                    setProfileTile(splittingName, position, holder);
                } else {
                    holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
            }

        }

        // The checkbox and the whole row both toggle the selection. Any state the checkbox sets on
        // its own is replaced when notifyItemChanged rebinds the row from isSelected.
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
     * Flips the flag at position and moves the count up or down, never below zero. It shows the
     * done button while the count is above zero, updates the text and rebinds the row. For
     * example, selecting two rows gives "2 selected" with the button visible, and unselecting both
     * hides it again.
     */
    private void checkSelection(int position, MyViewHolder holder) {
        int index = fullIndex(position);
        isSelected[index] = !isSelected[index];

        if (isSelected[index]) {
            selectionCount++;
        } else {
            if (selectionCount > 0)
                selectionCount--;
        }
        if (selectionCount > 0) {
            fabDone.setVisibility(View.VISIBLE);
        } else {
            fabDone.setVisibility(View.GONE);
        }
        txtSelectedCounts.setText(selectionCount + " selected");
        notifyItemChanged(position);
    }

    private int fullIndex(int position) {
        BlockData item = callLogsList.get(position);
        for (int i = 0; i < fullList.size(); i++) {
            if (fullList.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses the same tile rules as the block list: a digit or '+' first gives a number tile keyed
     * by position, otherwise up to two initials, and the default icon on any exception.
     */
    private void setProfileTile(String[] splittingName, int position, MyViewHolder holder) {
        if (splittingName.length > 0) {
            try {
                if (splittingName[0].length() > 0) {
                    char c = splittingName[0].charAt(0);
                    if (('0' <= c && c <= '9') || c == '+') {
                        try {
                            final Bitmap letterTile = tileProvider.getImageTile(position + "", tileSize, tileSize);
                            holder.imgProfile.setImageBitmap(letterTile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        Bitmap letterTile = null;
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        if (splittingName.length >= 2 && splittingName[0].length() > 0 && splittingName[1].length() > 0) {
                            letterTile = tileProvider.getLetterTile(String.valueOf(splittingName[0].charAt(0)) + String.valueOf(splittingName[1].charAt(0)), position + "", tileSize, tileSize);
                        } else if (splittingName[0] != null && splittingName[0].length() > 0) {
                            letterTile = tileProvider.getLetterTile(String.valueOf(splittingName[0].charAt(0)), position + "", tileSize, tileSize);
                        } else if (splittingName[1] != null && splittingName[1].length() > 0) {
                            splittingName[1].replaceAll(" ", "");
                            letterTile = tileProvider.getLetterTile(String.valueOf(splittingName[1].charAt(0)), position + "", tileSize, tileSize);

                        } else {
                            letterTile = tileProvider.getLetterTile("##", position + "", tileSize, tileSize);
                        }
                        // Letter tiles here go through Glide, which loads the generated bitmap
                        // into the view, while number tiles above are set directly.
                        Glide.with(context).load(letterTile).into(holder.imgProfile);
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

    @Override
    public int getItemCount() {
        return callLogsList.size();
    }

    /**
     * A null query changes nothing. The query is lowercased with the default locale, and an empty
     * query restores every entry. Otherwise an entry is kept when its formatted number, raw number
     * or name contains the query, so "55" matches "+1 555 0100". Each entry is added at most once,
     * because the second test runs only when the first one fails.
     */
    public void filter(String query) {
        if (query == null) {
            return;
        }

        query = query.toLowerCase(Locale.getDefault());
        // callLogsList is the list the caller passed in, so clearing and refilling it changes the
        // caller's list too.
        callLogsList.clear();
        if (query.length() == 0) {
            callLogsList.addAll(fullList);
        } else {

            for (BlockData entry : fullList) {

                if ((entry.getFormattedNumber() != null && entry.getFormattedNumber().toLowerCase(Locale.getDefault()).contains(query)) || (entry.getName() != null && entry.getName().toLowerCase(Locale.getDefault()).contains(query))) {
                    callLogsList.add(entry);
                } else if ((entry.getNumber() != null && entry.getNumber().toLowerCase(Locale.getDefault()).contains(query)) || (entry.getName() != null && entry.getName().toLowerCase(Locale.getDefault()).contains(query))) {
                    callLogsList.add(entry);
                }
            }
        }

        // A full refresh is used because both which entries appear and their positions change.
        notifyDataSetChanged();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainLayout;
        CheckBox chkContact;
        CustomTextView txtNameOrNumber;
        CircleImageView imgProfile;

        public MyViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.mainLayout);
            imgProfile = view.findViewById(R.id.ivProfile);
            txtNameOrNumber = view.findViewById(R.id.txtNameOrNumber);
            chkContact = view.findViewById(R.id.chk_contact);
        }
    }
}
