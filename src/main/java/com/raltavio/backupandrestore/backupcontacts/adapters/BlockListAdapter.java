/*
 * Shows the stored block list: plain numbers or named contacts, plus pattern entries that match
 * numbers that begin with or contain a value. Each row shows a number, an optional name and an
 * avatar. The avatar is a pattern icon, a photo loaded with Glide, or a tile built by
 * LetterTileProvider from the label. Unblocking a row rewrites the block list saved as JSON in
 * PreferenceManager and refreshes the rows from it. Rows are shown in the reverse of the stored
 * order.
 */
package com.raltavio.backupandrestore.backupcontacts.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.models.BlockData;
import com.raltavio.backupandrestore.backupcontacts.utils.LetterTileProvider;
import com.raltavio.backupandrestore.backupcontacts.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * One provider and one pixel size are made in the constructor and reused for every digit tile.
     * Letter tiles build their own provider on each call.
     */
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    private ArrayList<BlockData> mItems;
    /**
     * Holds the generic type List<BlockData> so Gson can turn the stored JSON array back into
     * BlockData objects in unBlock.
     */
    Type emojiType = new TypeToken<List<BlockData>>() {
    }.getType();

    public BlockListAdapter(Context mContext, ArrayList<BlockData> mItems) {
        this.mContext = mContext;
        this.mItems = mItems;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blocklist_select_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BlockData data = mItems.get(position);
        View v = holder.itemView;
        // The formatted number wins when it is non-empty. Pattern entries fall back to the raw
        // number with each "%" shown as "?", and other entries show the raw number as is.
        if (data.getFormattedNumber() != null && !data.getFormattedNumber().equalsIgnoreCase("")) {
            holder.txt_number.setText(data.getFormattedNumber());
        } else if (data.isBeginWith() || data.isContainsInNumber()) {
            String replace = data.getNumber().replaceAll("%","?");
            holder.txt_number.setText(replace);
        } else {
            holder.txt_number.setText(data.getNumber());
        }
        // The avatar label is the contact name when it is non-empty, otherwise the formatted
        // number. The formatted number may be null, which leads to the default user icon below.
        String name = "";
        if (data.getName() != null && !data.getName().equalsIgnoreCase("")) {
            holder.txt_name.setVisibility(View.VISIBLE);
            holder.txt_name.setText(data.getName());
            name = data.getName();
        } else {
            holder.txt_name.setVisibility(View.GONE);
            name = data.getFormattedNumber();
        }

        // The click captures the bind-time position, which unBlock uses as an index into the
        // reversed stored list.
        holder.unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unBlock(position);
            }
        });

        // Pattern entries get a fixed icon with a 1px border and never load a photo. When both
        // flags are set, the begins-with icon is used.
        if (data.isBeginWith() || data.isContainsInNumber()) {
            if (data.isBeginWith()) {
                holder.ivProfile.setImageResource(R.drawable.icn_number_begins_with);
            }else{
                holder.ivProfile.setImageResource(R.drawable.icn_number_contains);
            }
            holder.ivProfile.setBorderWidth(1);
        } else {

            // A non-empty photo value is loaded by Glide. The tile is only built if that load
            // fails.
            if (data.getPhoto() != null && !data.getPhoto().equals("")) {
            holder.ivProfile.setBorderWidth(0);
            String finalContactLabel = name;
            // The label is copied into an effectively final local so the anonymous listener can
            // read it.
            Glide.with(mContext).load(data.getPhoto()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    try {
                        if (finalContactLabel !=null) {
                            setProfileTile(finalContactLabel.split(" "),position,holder);
                        }else{
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }catch (Exception ex) {
                        holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                    // Returning true stops Glide's own failure handling on the target, so the
                    // tile set here stays.
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                    // Returning false lets Glide put the loaded drawable into the image view
                    // itself.
                    return false;
                }
            }).into(holder.ivProfile);
        }else{
            // Clearing any pending request first keeps an earlier photo load, started on this
            // recycled view, from replacing the tile set next.
            Glide.with(mContext).clear(holder.ivProfile);
            try {
                if (name!=null) {
                    setProfileTile(name.split(" "), position, holder);
                }else{
                    holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }

            holder.ivProfile.setBorderWidth(0);
        }

        }
    }

    /**
     * Builds an avatar from the label's space-separated words, keyed by the row position as a
     * string. If the first character is a digit or '+', it uses the provider's image tile.
     * Otherwise it uses initials: "Ann Lee" gives "AL" and "Ann" gives "A". Any exception, or an
     * empty array, sets the default user icon. When the first word is empty, as for a label that
     * starts with a space, no image is set.
     */
    private void setProfileTile(String splitName[], int i, ViewHolder holder) {
        if (splitName.length > 0) {
            try {
                if (splitName[0].length() > 0) {
                    char firstLetter = splitName[0].charAt(0);
                    // A label that starts with a digit or '+' is treated as a phone number, so no
                    // initials are drawn.
                    if (('0' <= firstLetter && firstLetter <= '9') || (firstLetter == '+')) {

                        Bitmap bm = null;
                        try {
                            bm = tileProvider.getImageTile("" + i, tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(bm);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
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
                        holder.ivProfile.setImageBitmap(bitmap);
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

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView ivProfile;
        private TextView txt_number;
        private TextView txt_name;
        private TextView unblock;

        public ViewHolder(View itemView) {
            super(itemView);

            ivProfile = itemView.findViewById(R.id.ivProfile);
            txt_number = itemView.findViewById(R.id.txt_number);
            txt_name = itemView.findViewById(R.id.txt_name);
            unblock = itemView.findViewById(R.id.unblock);
        }

    }

    /**
     * Reads the saved block list from preferences. An empty string or a JSON parse error gives an
     * empty list.
     */
    public void unBlock(int position) {
        ArrayList<BlockData> blockList = null;
        try {
            if (!PreferenceManager.getBlockContacts().equals("")) {
                blockList = new Gson().fromJson(PreferenceManager.getBlockContacts(), emojiType);
            } else {
                blockList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockList = new ArrayList<>();
        }

        // The list is reversed before the removal so position lines up with the displayed order.
        // For stored [A, B, C], the reversal gives [C, B, A], position 0 removes C, the rows show
        // [B, A], and [A, B] is saved.
        Collections.reverse(blockList);
        blockList.remove(position);
        // mItems is refilled from the edited list rather than by removing one item, so the rows
        // always mirror what is about to be saved.
        mItems.clear();

        mItems.addAll(blockList);
        notifyDataSetChanged();
        if (blockList.size() >= 0) {
            // The list is reversed back so the saved JSON keeps the stored order and only the
            // removed entry is missing.
            Collections.reverse(blockList);
            PreferenceManager.setBlockContacts(new Gson().toJson(blockList));

        }

    }
}
