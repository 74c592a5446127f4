/*
 * Shows call log entries so the user can pick numbers to block, with text search, a checked flag
 * per entry, an "N selected" counter and a done button. callLogsList is the visible list and is
 * changed in place by filter(). filteredUserList is a full copy taken at construction, and it is
 * the list that search results and selection flags are based on. Names missing from an entry are
 * looked up by number in the searched-contacts JSON from PreferenceManager. The label then drives
 * either a Glide photo load or a letter or digit tile.
 */
package com.raltavio.backupandrestore.backupcontacts.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.customViews.CustomTextView;
import com.raltavio.backupandrestore.backupcontacts.models.BlockData;
import com.raltavio.backupandrestore.backupcontacts.utils.LetterTileProvider;
import com.raltavio.backupandrestore.backupcontacts.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLogsForBlockAdapter extends RecyclerView.Adapter<CallLogsForBlockAdapter.MyViewHolder> {

    private Context context;
    /**
     * callLogsList is the same list object the caller passed in, so filter() clearing and
     * refilling it also changes the caller's list.
     */
    private ArrayList<BlockData> callLogsList, filteredUserList;

    private TextView txtSelectedCounts;
    private FloatingActionButton fabDone;

    /**
     * A JSON object keyed by phone number whose values hold a "name" and an optional "image". It
     * is read once in the constructor, so later changes to the stored data do not show until a new
     * adapter is made.
     */
    private JSONObject allSearchedData;

    /**
     * Sized once from the starting list and indexed by position in filteredUserList, so after
     * filter() a flag stays with the entry it was set on.
     */
    public boolean[] isSelected;

    /**
     * The number of true flags in isSelected, updated one toggle at a time in checkSelection. It
     * drives the counter text and the done button.
     */
    private int selectionCount = 0;
    private final LetterTileProvider tileProvider;
    private final int tileSize;

    public CallLogsForBlockAdapter(Context context, ArrayList<BlockData> callLogsList, TextView txtSelectedCounts, FloatingActionButton fabDone) {
        this.context=context;
        this.callLogsList=callLogsList;
        this.txtSelectedCounts=txtSelectedCounts;
        this.fabDone=fabDone;

        allSearchedData= PreferenceManager.getSearchedContactsByCall();

        this.filteredUserList = new ArrayList<>();
        this.filteredUserList.addAll(callLogsList);

        isSelected=new boolean[callLogsList.size()];

        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view= LayoutInflater.from(context).inflate(R.layout.call_log_for_block_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        // Rows are bound from the visible list. The checked flag is then found through the entry's
        // index in the full copy.
        BlockData item = callLogsList.get(i);
        String name;
        String image = "";
        // The label comes from the first source that has a value: the entry's own name, then the
        // searched-contacts "name" for its number, then the formatted number, then the raw number.
        // For example, an entry with no name whose number is a key in the searched data shows that
        // stored name. The stored "image" is used only in that case.
        if (item.getName() != null && !item.getName().equalsIgnoreCase("")) {
            name = item.getName();
        } else if (allSearchedData.has(item.getNumber())) {
            try {
                name = allSearchedData.getJSONObject(item.getNumber()).getString("name");
                image = allSearchedData.getJSONObject(item.getNumber()).optString("image");
            } catch (JSONException e) {
                e.printStackTrace();
                if (item.getFormattedNumber() != null && !item.getFormattedNumber().equalsIgnoreCase("")) {
                    name = item.getFormattedNumber();
                } else {
                    name = item.getNumber();
                }
            }

        } else {
            if (item.getFormattedNumber() != null && !item.getFormattedNumber().equalsIgnoreCase("")) {
                name = item.getFormattedNumber();
            } else {
                name = item.getNumber();
            }
        }
        holder.txtNameOrNumber.setText(name);
        // The checked state is set on every bind, because a recycled checkbox would otherwise keep
        // the previous row's state.
        if (isSelected[filteredUserList.indexOf(item)])
            holder.chkContact.setChecked(true);
        else
            holder.chkContact.setChecked(false);
        if (item.getPhoto() != null && !item.getPhoto().equals("") || image != null && !image.equals("")) {

            // The entry's own photo wins when it is non-empty, otherwise the searched-contacts
            // image is used. For example, an empty photo with image "x" loads "x".
            String imageUrl = item.getPhoto() != null && item.getPhoto().length() > 0 ? item.getPhoto() : image == null || image.length() == 0 ? item.getPhoto() : image;
            String finalContactLabel = name;

            // into() binds the load to the row's image view, so a rebind cancels it and the
            // callbacks run on the main thread.
            Glide.with(context).load(imageUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // post queues the tile work on the view's message queue, so it runs after this
                    // failure callback returns. Returning true keeps Glide from applying its own
                    // error handling to the view.
                    holder.imgProfile.post(() -> {
                        try {
                            if (finalContactLabel != null) {
                                setProfileTile(finalContactLabel.split(" "), i, holder);
                            } else {
                                holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        }
                        catch (Exception ex) {
                            holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    });
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The drawable is set directly, and returning false also lets Glide deliver it
                    // to the target.
                    holder.imgProfile.setImageDrawable(resource);
                    return false;
                }
            }).into(holder.imgProfile);

        } else {
            // Cancels any load still pending on this recycled view so it cannot cover the tile.
            Glide.with(context).clear(holder.imgProfile);
            try {
                if (name != null) {
                    String[] contactName = name.split(" ");
                    setProfileTile(contactName, i, holder);

                } else {
                    holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        }

        // The checkbox and the whole row share the same toggle, so a tap on either flips the same
        // flag.
        holder.chkContact.setOnClickListener(view -> {
            checkSelection(i, holder);
        });

        holder.mainLayout.setOnClickListener(view -> {
            checkSelection(i, holder);

        });

    }

    /**
     * Toggles the flag of the entry shown at visible position i, found through its index in the
     * full copy. The count goes up on select and down on deselect, and never below zero. For
     * example, with 2 selected, deselecting one gives "1 selected" and the done button stays
     * visible. At 0 the button is hidden. notifyItemChanged rebinds the row so its checkbox shows
     * the new flag.
     */
    private void checkSelection(int i, MyViewHolder holder) {

        int index = filteredUserList.indexOf(callLogsList.get(i));
        isSelected[index] = !isSelected[index];
        if (isSelected[index]) {
            selectionCount = selectionCount + 1;
        } else if (selectionCount > 0) {
            selectionCount = selectionCount - 1;
        }

        if (selectionCount > 0) {
            fabDone.setVisibility(View.VISIBLE);
        } else {
            fabDone.setVisibility(View.GONE);
        }

        txtSelectedCounts.setText(selectionCount + " selected");
        notifyItemChanged(i);

    }

    /**
     * Builds the avatar from the label's words using the same rules as the block list: a digit or
     * '+' first character gives the provider's image tile keyed by position, otherwise initials
     * are used, such as "Ann Lee" giving "AL". Letter tiles are set through Glide here, which
     * replaces any earlier request on the view. Exceptions and empty input set the default user
     * icon.
     */
    private void setProfileTile(String[] splitName, int i, MyViewHolder holder) {
        if (splitName.length > 0) {
            try {

                if (splitName[0].length() > 0) {
                    char firstLetter = splitName[0].charAt(0);

                    if (('0' <= firstLetter && firstLetter <= '9') || (firstLetter == '+')) {

                        Bitmap bm = null;
                        try {
                            bm = tileProvider.getImageTile("" + i, tileSize, tileSize);
                            holder.imgProfile.setImageBitmap(bm);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.imgProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        Bitmap bitmap;

                        if (splitName.length >= 2 && splitName[0].length() > 0 && splitName[1].length() > 0) {
                            bitmap = tileProvider.getLetterTile(String.valueOf(splitName[0].charAt(0)) + String.valueOf(splitName[1].charAt(0)), "" + i, tileSize, tileSize);
                        } else if (splitName[0] != null && splitName[0].length() > 0) {
                            bitmap = tileProvider.getLetterTile(String.valueOf(splitName[0].charAt(0)), "" + i, tileSize, tileSize);
                        } else if (splitName[1] != null && splitName[1].length() > 0) {
                            splitName[1].replaceAll(" ", "");
                            bitmap = tileProvider.getLetterTile(String.valueOf(splitName[1].charAt(0)), "" + i, tileSize, tileSize);
                        } else {
                            bitmap = tileProvider.getLetterTile("##", "" + i, tileSize, tileSize);
                        }

                        Glide.with(context).load(bitmap).into(holder.imgProfile);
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
     * A null query leaves the visible list as it is. Matching is a case-insensitive substring
     * test, using the default locale, on the formatted number, the raw number or the name. Each
     * entry is added at most once, so "55" keeps every entry whose number contains 55. Results
     * keep the order of the full copy, and selection flags are untouched because they are indexed
     * by that copy.
     */
    public void filter(final String text) {

        if (text == null) {
            return;
        }
        final String value = text.toLowerCase(Locale.getDefault());
        // An empty search restores the full list
        if (TextUtils.isEmpty(value)) {
            callLogsList.clear();
            callLogsList.addAll(filteredUserList);
        }
        else {
            callLogsList.clear();
            for (BlockData book : filteredUserList) {

                if (book.getFormattedNumber() != null && book.getFormattedNumber().toLowerCase(Locale.getDefault()).contains(value) ||
                        book.getName() != null && book.getName().toLowerCase(Locale.getDefault()).contains(value)) {
                    callLogsList.add(book);
                } else if (book.getNumber() != null && book.getNumber().toLowerCase(Locale.getDefault()).contains(value) ||
                        book.getName() != null && book.getName().toLowerCase(Locale.getDefault()).contains(value)) {
                    callLogsList.add(book);
                }
            }
        }
        // The visible list was replaced as a whole, so every row is rebound.
        notifyDataSetChanged();

    }


    @Override
    public int getItemCount() {
        return callLogsList.size();
    }


    /**
     * Looks up the row's views once per inflated layout so later binds reuse them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        CircleImageView imgProfile;
        CustomTextView txtNameOrNumber;
        CheckBox chkContact;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.mainLayout);
            imgProfile = itemView.findViewById(R.id.ivProfile);
            txtNameOrNumber = itemView.findViewById(R.id.txtNameOrNumber);
            chkContact = itemView.findViewById(R.id.chk_contact);
        }
    }
}
