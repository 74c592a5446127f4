/*
 * Lists blocked numbers and number patterns, each row showing the number, the name if there is
 * one, an avatar and an unblock control. Each bind chooses the number text and the avatar: a fixed
 * icon for begins-with or contains patterns, otherwise the stored photo loaded through Glide, or a
 * letter tile when there is no photo or the load fails. Unblocking reads the block list saved as
 * JSON through PreferenceManager, removes the tapped entry, rebuilds mItems from what is left and
 * writes the list back. mItems is therefore replaced from the stored list rather than edited
 * directly.
 */
package com.raltavio.backupandrestore.contactbackupbackup.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.models.BlockData;
import com.raltavio.backupandrestore.contactbackupbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Gson type that unBlock uses to decode the stored JSON array into a list of BlockData.
     */
    Type emojiType = new TypeToken<List<BlockData>>() {
    }.getType();
    private ArrayList<BlockData> mItems;
    /**
     * Used for numeric tiles; the letter branch of setProfileTile creates its own instance instead
     * of using this one.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Pixel size read from a dimension resource and passed as both width and height, so every tile
     * is square.
     */
    private final int tileSize;

    public BlockListAdapter(Context context, ArrayList<BlockData> items) {
        mContext = context;
        mItems = items;
        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.blocklist_select_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final BlockData model = mItems.get(position);

        View v = holder.itemView;

        String contactLabel = "";
        // The formatted number is preferred; null and an empty string both count as missing.
        if (model.getFormattedNumber() != null && !model.getFormattedNumber().equalsIgnoreCase("")) {
            holder.txt_number.setText(model.getFormattedNumber());
        } else if (model.isBeginWith() || model.isContainsInNumber()) {
            // In pattern entries each % is shown as ?, so 555% appears as 555?.
            holder.txt_number.setText(model.getNumber().replaceAll("%", "?"));
        } else
            holder.txt_number.setText(model.getNumber());

        if (model.getName() != null && !model.getName().equalsIgnoreCase("")) {
            holder.txt_name.setVisibility(View.VISIBLE);
            holder.txt_name.setText(model.getName());
            contactLabel = model.getName();
        } else {
            holder.txt_name.setVisibility(View.GONE);
            // With no name, the tile label falls back to the formatted number, which may be null;
            // the null branches below then show the default icon.
            contactLabel = model.getFormattedNumber();
        }

        // unBlock receives the position captured at bind time, which notifyDataSetChanged in
        // unBlock keeps current by rebinding every row.
        holder.unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unBlock(position);
            }
        });
        final String finalContactLabel = contactLabel;
        // Cancels any Glide load still pending on this recycled view, so a late result for an
        // earlier row cannot land on this one.
        Glide.with(mContext).clear(holder.ivProfile);
        // Only plain numbers get a photo or a tile; pattern entries always get a fixed icon drawn
        // with border width 1.
        if (!model.isBeginWith() && !model.isContainsInNumber()) {
            if (model.getPhoto() != null && !model.getPhoto().equals("")) {
                holder.ivProfile.setBorderWidth(0);
                // On a failed load the listener draws a tile and returns true, so Glide does not
                // clear the target with its own error handling.
                Glide.with(mContext).load(model.getPhoto()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            if (finalContactLabel != null) {
                                String[] parts = finalContactLabel.split(" ");
                                setProfileTile(parts, position, holder);
                            } else {
                                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception ex) {
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into ivProfile
                        // itself.
                        return false;
                    }
                }).into(holder.ivProfile);
            } else {
                try {
                    if (contactLabel != null) {
                        String[] parts = contactLabel.split(" ");
                        setProfileTile(parts, position, holder);
                    } else {
                        holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                } catch (Exception ignored) {
                    holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
                // Tiles and photos are drawn without a border; only pattern icons get one.
                holder.ivProfile.setBorderWidth(0);
            }
        } else {
            if (model.isBeginWith()) {
                holder.ivProfile.setImageResource(R.drawable.icn_number_begins_with);
            } else {
                holder.ivProfile.setImageResource(R.drawable.icn_number_contains);
            }
            holder.ivProfile.setBorderWidth(1);
        }
    }

    /**
     * Builds the avatar from the words of a label. If the first word starts with a digit or +, a
     * generic image tile is used; otherwise the tile holds initials from the first two words, so
     * "Blue Sky" gives "BS" and "Blue" gives "B". The position string is passed as the tile key.
     * An empty parts array or any exception shows ic_user_default_white, while an empty first
     * word, as from a label with a leading space, leaves the image unchanged.
     */
    private void setProfileTile(String[] parts, int position, ViewHolder holder) {
        if (parts.length > 0) {
            try {
                if (parts[0].length() > 0) {
                    Bitmap tile;
                    char displayChar = (parts[0]).charAt(0);
                    if (('0' <= displayChar && displayChar <= '9') || displayChar == '+') {
                        try {
                            tile = tileProvider.getImageTile("" + position, tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(tile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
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
                        holder.ivProfile.setImageBitmap(tile);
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
     * Works on the stored list, not on mItems. It decodes the saved JSON, with an empty or
     * unparsable value giving an empty list, reverses it to match the shown order, removes the
     * item at position and rebuilds mItems from the result. For example, stored [A, B, C] is shown
     * as [C, B, A], and position 0 removes C. A position outside the decoded list throws
     * IndexOutOfBoundsException.
     */
    public void unBlock(int position) {
        ArrayList<BlockData> modelAr;
        try {
            if (!PreferenceManager.getBlockContacts()
                    .equals("")) {
                modelAr = new Gson().fromJson(PreferenceManager.getBlockContacts(), emojiType);
            } else {
                modelAr = new ArrayList<>();
            }
        } catch (Exception e) {
            modelAr = new ArrayList<>();
        }
        // Stored list is oldest-first, the shown list is newest-first
        Collections.reverse(modelAr);
        modelAr.remove(position);
        mItems.clear();
        mItems.addAll(modelAr);
        // Rebinds every row, so the positions captured by the unblock listeners match the
        // shortened list.
        notifyDataSetChanged();

        if (modelAr.size() >= 0) {
            // Restores the oldest-first order before saving; an empty result is saved as "[]".
            Collections.reverse(modelAr);
            PreferenceManager.setBlockContacts(new Gson().toJson(modelAr));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivProfile;
        private TextView txt_number, txt_name, unblock;

        public ViewHolder(View view) {
            super(view);
            ivProfile = view.findViewById(R.id.ivProfile);
            txt_number = view.findViewById(R.id.txt_number);
            txt_name = view.findViewById(R.id.txt_name);
            unblock = view.findViewById(R.id.unblock);
        }
    }
}
