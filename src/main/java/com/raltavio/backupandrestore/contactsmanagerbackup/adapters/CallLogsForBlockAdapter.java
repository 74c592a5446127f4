/*
 * Shows call-log entries as selectable rows for choosing numbers to block, with a live search
 * filter. A row's label comes from the contact name, then from a name cached in
 * PreferenceManager's searched-contacts JSON, then from the formatted number and finally the raw
 * number. The avatar is either a photo loaded by Glide or a tile from setProfileTile. Selection
 * lives in the public isSelected array, indexed by full-list index, and in selectionCount, which
 * drives the counter TextView and done button passed in by the caller. filter rebuilds the shown
 * list in place from a snapshot taken at construction.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.adapters;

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
import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.customViews.CustomTextView;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.BlockData;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLogsForBlockAdapter extends RecyclerView.Adapter<CallLogsForBlockAdapter.MyViewHolder> {

    private final LetterTileProvider tileProvider;
    private final int tileSize;
    /**
     * Public so the caller can read which rows were chosen. It is sized once from the initial list
     * and never resized, so it covers positions from 0 to that size minus one.
     */
    public boolean[] isSelected;
    private Context context;
    /**
     * Read once at construction: a JSONObject keyed by raw number whose values carry "name" and
     * "image". Later preference changes are not seen until a new adapter is created.
     */
    private JSONObject allSearchedData;
    /**
     * Despite its name, this is the unfiltered snapshot of every entry. filter always searches it,
     * while callLogsList is what is shown.
     */
    private ArrayList<BlockData> filteredUserList;
    /**
     * This is the same list object the caller passed in. filter clears and refills it, so the
     * caller also sees the filtered contents.
     */
    private ArrayList<BlockData> callLogsList;
    private TextView txtSelectedCounts;
    private FloatingActionButton fabDone;
    private int selectionCount = 0;

    public CallLogsForBlockAdapter(Context context, ArrayList<BlockData> callLogsList, TextView txtSelectedCounts, FloatingActionButton fabDone) {
        this.context = context;
        this.callLogsList = callLogsList;
        this.txtSelectedCounts = txtSelectedCounts;
        this.fabDone = fabDone;

        allSearchedData = PreferenceManager.getSearchedContactsByCall();

        filteredUserList = new ArrayList<>();
        filteredUserList.addAll(callLogsList);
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
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        BlockData cl = callLogsList.get(position);
        String contactLabel;
        String otherContactImage = "";
        // A non-empty contact name always wins; otherwise a cached lookup entry can supply both a
        // name and a photo.
        if (cl.getName() != null && !cl.getName().equalsIgnoreCase("")) {
            contactLabel = cl.getName();
        } else if (allSearchedData.has(cl.getNumber())) {
            try {
                JSONObject contactDetails = allSearchedData.getJSONObject(cl.getNumber());
                contactLabel = contactDetails.getString("name");
                otherContactImage = contactDetails.getString("image");
            } catch (JSONException e) {
                e.printStackTrace();
                if (cl.getFormattedNumber() != null && !cl.getFormattedNumber().equalsIgnoreCase("")) {
                    contactLabel = cl.getFormattedNumber();
                } else {
                    contactLabel = cl.getNumber();
                }
            }
        } else if (cl.getFormattedNumber() != null && !cl.getFormattedNumber().equalsIgnoreCase("")) {
            contactLabel = cl.getFormattedNumber();
        } else {
            contactLabel = cl.getNumber();
        }

        holder.txtNameOrNumber.setText(contactLabel);

        // The checkbox is always set from isSelected, so a recycled row never keeps another item's
        // tick.
        if (isSelected[fullIndex(position)]) {
            holder.chkContact.setChecked(true);
        } else {
            holder.chkContact.setChecked(false);
        }
        holder.imgProfile.setTag(R.id.ivProfile, cl);

        if (cl.getPhoto() != null && !cl.getPhoto().equals("")) {
            String photoToLoad;
            if (((cl.getPhoto() != null) && (cl.getPhoto().length() > 0)) || ((otherContactImage == null)) || (otherContactImage.length() == 0)) {
                photoToLoad = cl.getPhoto();
            } else {
                photoToLoad = otherContactImage;
            }

            final String finalContactLabel = contactLabel;
            // submit() loads into a detached target rather than the view, so on success the
            // listener is what puts the drawable into imgProfile. Returning false from both
            // callbacks leaves Glide's own handling in place.
            Glide.with(context)
                    .load(photoToLoad)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (holder.imgProfile.getTag(R.id.ivProfile) != cl) {
                                return false;
                            }
                            try {
                                if (finalContactLabel != null) {
                                    String[] names = finalContactLabel.split(" ");

                                    setProfileTile(names, position, holder);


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
                            if (holder.imgProfile.getTag(R.id.ivProfile) == cl) {
                                holder.imgProfile.setImageDrawable(resource);
                            }
                            return false;
                        }
                    }).submit();
        } else {
            try {
                if (contactLabel != null) {
                    String[] names = contactLabel.split(" ");

                    setProfileTile(names, position, holder);


                } else {
                    holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception ex) {
                holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        }


        holder.chkContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox and the whole row toggle in the same way. The box flips itself on
                // click, and checkSelection then rebinds the row from isSelected, keeping the box
                // and the array in step.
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
     * Toggles one row and updates the shared counter and button. For example, selecting two rows
     * shows "2 selected" with the done button visible; clearing both shows "0 selected" and hides
     * it. The count is never decremented below zero.
     */
    private void checkSelection(int position, MyViewHolder holder) {
        int index = fullIndex(position);
        isSelected[index] = !isSelected[index];
        if (isSelected[index]) {
            selectionCount++;
        } else if (selectionCount > 0) {
            selectionCount--;
        }

        if (selectionCount > 0) {
            fabDone.setVisibility(View.VISIBLE);
        } else {
            fabDone.setVisibility(View.GONE);
        }

        txtSelectedCounts.setText(selectionCount + " selected");
        // Rebinding only this row refreshes its checkbox from isSelected without redrawing the
        // whole list.
        notifyItemChanged(position);

    }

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
     * Chooses the avatar from the split label. A first character that is a digit or '+' gives an
     * image tile keyed by the position string; otherwise initials come from the first one or two
     * tokens, e.g. ["Mary", "Ann"] gives "MA". The letter tile is loaded through Glide into the
     * view instead of being set directly, while the image tile and the default icon are set
     * directly.
     */
    private void setProfileTile(String[] names, int position, MyViewHolder holder) {
        if (names.length > 0) {
            try {
                if (names[0].length() > 0) {
                    char firstChar = names[0].charAt(0);
                    if (('0' <= firstChar && firstChar <= '9') || firstChar == '+') {
                        try {
                            Bitmap bm = tileProvider.getImageTile(position + "",
                                    tileSize, tileSize);
                            holder.imgProfile.setImageBitmap(bm);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap bm = null;
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        if (names.length >= 2 && names[0].length() > 0 && names[1].length() > 0) {
                            bm = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0)) + String.valueOf(names[1].charAt(0)),
                                    position + "", tileSize, tileSize);
                        } else if (names[0] != null && names[0].length() > 0) {
                            bm = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0)), position + "",
                                    tileSize, tileSize);
                        } else if (names[1] != null && names[1].length() > 0) {
                            names[1].replaceAll(" ", "");
                            bm = tileProvider.getLetterTile(String.valueOf(names[1].charAt(0)), position + "",
                                    tileSize, tileSize);
                        } else {
                            bm = tileProvider.getLetterTile("##", position + "",
                                    tileSize, tileSize);
                        }
                        Glide.with(context).
                                load(bm).into(holder.imgProfile);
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
     * Matching is a case-insensitive substring test, using the default locale, against the
     * formatted number, the raw number or the name. For example, the query "55" keeps every entry
     * whose number contains "55". An empty query restores every entry, and null leaves the list
     * untouched.
     */
    public void filter(String text) {
        if (text == null) {
            return;
        }

        String query = text.toLowerCase(Locale.getDefault());
        // Clears the shown list in place; the removed entries survive only in the snapshot.
        callLogsList.clear();
        if (query.length() == 0) {
            callLogsList.addAll(filteredUserList);
        } else {
            for (BlockData c : filteredUserList) {
                if ((c.getFormattedNumber() != null && c.getFormattedNumber().toLowerCase(Locale.getDefault()).contains(query)) || (c.getName() != null && c.getName().toLowerCase(Locale.getDefault()).contains(query))) {
                    callLogsList.add(c);
                } else if ((c.getNumber() != null && c.getNumber().toLowerCase(Locale.getDefault()).contains(query)) || (c.getName() != null && c.getName().toLowerCase(Locale.getDefault()).contains(query))) {
                    callLogsList.add(c);
                }
            }
        }
        // A full refresh is used because any number of rows may appear or vanish at once.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return callLogsList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainLayout;
        CircleImageView imgProfile;
        CustomTextView txtNameOrNumber;
        CheckBox chkContact;

        public MyViewHolder(View view) {
            super(view);

            mainLayout = view.findViewById(R.id.mainLayout);
            imgProfile = view.findViewById(R.id.ivProfile);
            txtNameOrNumber = view.findViewById(R.id.txtNameOrNumber);
            chkContact = view.findViewById(R.id.chk_contact);
        }
    }
}
