/*
 * Shows the stored block list as rows with a number or pattern, an optional name and an avatar,
 * and lets the user remove entries. Pattern entries (begins-with or contains) get a fixed icon;
 * other entries load their photo with Glide and fall back to a letter or image tile drawn by
 * LetterTileProvider. Unblocking reads the JSON list saved in PreferenceManager, removes the
 * tapped row, refreshes mItems and writes the shorter list back, keeping the preference string and
 * the shown list in step. The shown order is the reverse of the stored order.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.adapters;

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
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.BlockData;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.ViewHolder> {
    /**
     * Gson needs this runtime type to rebuild a List of BlockData from the saved JSON; a plain
     * class literal would lose the element type.
     */
    Type blockListType = new TypeToken<List<BlockData>>() {
    }.getType();
    private final Context mContext;
    private final LetterTileProvider tileProvider;
    /**
     * Pixel size read once from resources and used for both tile width and height.
     */
    private final int tileSize;
    private ArrayList<BlockData> mItems;

    public BlockListAdapter(Context context, ArrayList<BlockData> mItems) {
        mContext = context;
        this.mItems = mItems;
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.blocklist_select_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final BlockData blockData = mItems.get(position);
        final View itemView = holder.itemView;
        // A non-empty formatted number wins; only when it is null or empty is the raw number
        // shown.
        if (blockData.getFormattedNumber() != null && !blockData.getFormattedNumber().equalsIgnoreCase("")) {
            holder.txt_number.setText(blockData.getFormattedNumber());
        } else {
            if (blockData.isBeginWith() || blockData.isContainsInNumber()) {
                // pattern entries store '%' wildcards, shown to the user as '?'
                holder.txt_number.setText(blockData.getNumber().replaceAll("%", "?"));
            } else {
                holder.txt_number.setText(blockData.getNumber());

            }
        }
        // Label for avatar tiles: the name when present, otherwise the formatted number, which can
        // be null.
        String n = "";
        if (blockData.getName() != null && !blockData.getName().equalsIgnoreCase("")) {
            holder.txt_name.setVisibility(View.VISIBLE);
            holder.txt_name.setText(blockData.getName());
            n = blockData.getName();
        } else {
            holder.txt_name.setVisibility(View.GONE);
            n = blockData.getFormattedNumber();
        }
        // Copied into a final local so the Glide callback, which can run after this method
        // returns, can read it.
        final String finalContactLabel = n;
        holder.unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the bind-time index; notifyDataSetChanged in unBlock rebinds every
                // row, so listeners get fresh positions after each removal.
                unBlock(position);
            }
        });
        // Pattern entries never load a photo and get a border width of 1 around their icon; other
        // entries use 0.
        if (blockData.isBeginWith() || blockData.isContainsInNumber()) {
            if (blockData.isBeginWith()) {
                holder.ivProfile.setImageResource(R.drawable.icn_number_begins_with);
            } else {
                holder.ivProfile.setImageResource(R.drawable.icn_number_contains);
            }
            holder.ivProfile.setBorderWidth(1);
        } else {
            if (blockData.getPhoto() != null && !blockData.getPhoto().equals("")) {
                holder.ivProfile.setBorderWidth(0);
                // Glide targets the image view directly, so a new load into the same recycled view
                // replaces the earlier request.
                Glide.with(mContext)
                        .load(blockData.getPhoto())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    if (finalContactLabel != null) {
                                        // Split on single spaces so setProfileTile can build
                                        // initials, e.g. "Ana Lee" gives ["Ana", "Lee"].
                                        String[] names = finalContactLabel.split(" ");
                                        setProfileTile(names, position, holder);
                                    } else {
                                        holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                    // Returning false lets Glide carry on with its normal failure
                                    // handling after the tile has been set.
                                    return false;
                                } catch (Exception ex) {
                                    holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    return false;
                                }
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false leaves Glide to place the drawable into the view
                                // itself.
                                return false;
                            }
                        }).into(holder.ivProfile);
            } else {
                // Cancels any earlier Glide request on this recycled view so a late result cannot
                // overwrite the tile set below.
                Glide.with(mContext).clear(holder.ivProfile);
                try {
                    if (n != null) {
                        String[] names = n.split(" ");
                        setProfileTile(names, position, holder);
                    } else {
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
     * Chooses the avatar from the first word's first character: a digit or '+' gives an image
     * tile, anything else a letter tile of initials, both keyed by the row position as a string.
     * An empty word array or any exception falls back to the default user icon, while an empty
     * first word leaves the view as it was.
     */
    private void setProfileTile(String[] names, int position, ViewHolder holder) {
        if (names.length > 0) {
            try {
                if (names[0].length() > 0) {

                    char c = names[0].charAt(0);
                    // '+' counts as a digit, so a number such as "+1 555" gets the image tile
                    // instead of a "+" letter.
                    boolean isDigit = '0' <= c && c <= '9' || c == '+';
                    if (isDigit) {
                        Bitmap letter = null;
                        try {
                            letter = tileProvider.getImageTile("" + position, tileSize, tileSize);

                            holder.ivProfile.setImageBitmap(letter);


                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        Bitmap letter = null;
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        // Two non-empty words give two initials, e.g. "Ana Lee" gives "AL";
                        // otherwise the first word's initial is used.
                        if (names.length >= 2 && names[0].length() > 0 && names[1].length() > 0) {
                            letter = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0)) + String.valueOf(names[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (names[0] != null && names[0].length() > 0) {
                            letter = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (names[1] != null && names[1].length() > 0) {
                            names[1] = names[1].replaceAll(" ", "");
                            letter = tileProvider.getLetterTile(String.valueOf(names[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else {
                            letter = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                        }
                        holder.ivProfile.setImageBitmap(letter);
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
     * Removes the entry at position from the saved block list and refreshes the adapter. An empty
     * preference or unparsable JSON is treated as an empty list, and remove then throws
     * IndexOutOfBoundsException. position indexes the reversed stored list, so it matches the
     * tapped row only while mItems mirrors that reversed list.
     */
    public void unBlock(int position) {
        ArrayList<BlockData> blockDatas;
        try {
            if (!PreferenceManager.getBlockContacts().equals("")) {
                blockDatas = new Gson().fromJson(PreferenceManager.getBlockContacts(), blockListType);
            } else {
                blockDatas = new ArrayList<>();
            }
        } catch (Exception e) {
            blockDatas = new ArrayList<>();
        }

        // the list is shown newest first, while it is stored oldest first
        Collections.reverse(blockDatas);
        // Example: stored [A, B, C] is shown as [C, B, A]; tapping row 0 removes C here, leaving
        // [B, A].
        blockDatas.remove(position);
        mItems.clear();
        // addAll copies the references in newest-first order, so reversing blockDatas below does
        // not reorder mItems.
        mItems.addAll(blockDatas);
        notifyDataSetChanged();
        if (blockDatas.size() >= 0) {
            // Restores oldest-first order before saving, so the stored example becomes [A, B].
            Collections.reverse(blockDatas);
            PreferenceManager.setBlockContacts(new Gson().toJson(blockDatas));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    /**
     * Holds the row's views, found once at inflation.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivProfile;

        private TextView txt_number;
        private TextView txt_name;
        private TextView unblock;

        public ViewHolder(View view) {
            super(view);
            ivProfile = view.findViewById(R.id.ivProfile);
            txt_number = view.findViewById(R.id.txt_number);
            txt_name = view.findViewById(R.id.txt_name);
            unblock = view.findViewById(R.id.unblock);

        }
    }
}
