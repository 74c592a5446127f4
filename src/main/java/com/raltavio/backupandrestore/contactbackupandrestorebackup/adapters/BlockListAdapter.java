/*
 * Shows the blocked-number list, where each row has a number, an optional name, an avatar and an
 * unblock button. The avatar comes from one of three places: the stored photo loaded with Glide, a
 * fixed icon for prefix or contains rules, or a LetterTileProvider tile built from the name or
 * number when there is no photo or the load fails. Unblocking re-reads the block list from
 * PreferenceManager as JSON, removes the tapped entry, refreshes the adapter and writes the list
 * back. The stored JSON and mItems therefore hold the same entries in opposite order.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.adapters;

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
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.BlockData;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.ViewHolder> {

    /**
     * Held by reference, and unBlock clears and refills this same list, so the caller's list
     * changes too.
     */
    private ArrayList<BlockData> mItems;
    private final Context mContext;
    /**
     * Shared generator used for tiles with a numeric label. Letter tiles in setProfileTile build a
     * fresh provider each time.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Pixel size read from R.dimen.letter_tile_size and used as both the width and the height of
     * every generated tile.
     */
    private final int tileSize;

    /**
     * Gson needs this TypeToken to turn the stored JSON array into a List of BlockData, because
     * generic types are erased at runtime.
     */
    Type emojiType = new TypeToken<List<BlockData>>() {
    }.getType();

    public BlockListAdapter(Context context, ArrayList<BlockData> blockList) {
        mContext = context;
        mItems = blockList;
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }


    @Override
    public BlockListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.blocklist_select_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        BlockData blockData = mItems.get(position);
        View view = holder.itemView;
        String contactLabel = "";

        // Display order of preference is a non-empty formatted number, then a wildcard rule's
        // pattern, then the raw number.
        if (blockData.getFormattedNumber() != null && !blockData.getFormattedNumber().equalsIgnoreCase("")) {
            holder.txt_number.setText(blockData.getFormattedNumber());

        } else if (blockData.isBeginWith() || blockData.isContainsInNumber()) {
            // Wildcard rules store "%" in their pattern, and it is shown as "?", so "123%"
            // displays as "123?".
            holder.txt_number.setText(blockData.getNumber().replaceAll("%", "?"));
        } else {
            holder.txt_number.setText(blockData.getNumber());
        }


        // contactLabel feeds the avatar tile. It holds the name when there is one, otherwise the
        // formatted number, which may be null.
        if (blockData.getName() != null && !blockData.getName().equalsIgnoreCase("")) {
            holder.txt_name.setVisibility(View.VISIBLE);
            holder.txt_name.setText(blockData.getName());
            contactLabel = blockData.getName();

        } else {

            holder.txt_name.setVisibility(View.GONE);
            contactLabel = blockData.getFormattedNumber();

        }


        holder.unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position from bind time, and unBlock uses it as an index into the
                // reversed stored list.
                unBlock(position);
            }
        });

        // A prefix rule takes precedence over a contains rule when both flags are set. Both get a
        // 1px border, and the other branches reset it to 0 because views are recycled.
        Glide.with(mContext).clear(holder.ivProfile);
        if (blockData.isBeginWith() || blockData.isContainsInNumber()) {

            if (blockData.isBeginWith()) {

                holder.ivProfile.setImageResource(R.drawable.icn_number_begins_with);

            } else
                holder.ivProfile.setImageResource(R.drawable.icn_number_contains);

            holder.ivProfile.setBorderWidth(1);

        } else if (blockData.getPhoto() == null || blockData.getPhoto().equals("")) {

            try {


                // A null label gives the default icon, and so does any exception thrown while
                // building the tile.
                if (contactLabel != null) {
                    String[] parsedName = contactLabel.split(" ");
                    setProfileTile(parsedName, position, holder);
                } else {
                    holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);

                }
            } catch (Exception e) {
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }

            holder.ivProfile.setBorderWidth(0);

        } else {

            holder.ivProfile.setBorderWidth(0);
            String finalContactLabel = contactLabel;
            // The failure callback returns true so the fallback tile stays, and the success
            // callback returns false so Glide updates the target in its usual way.
            Glide.with(mContext)
                    .load(blockData.getPhoto())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A failed load falls back to the same tile logic that is used when
                            // there is no photo.
                            try {
                                if (finalContactLabel != null) {
                                    String[] parsedName = finalContactLabel.split(" ");
                                    setProfileTile(parsedName, position, holder);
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
                            return false;
                        }

                    })
                    .into(holder.ivProfile);

        }

    }

    /**
     * Builds the avatar from the space-separated words of the label. A first character that is a
     * digit or '+' marks a number, which gets an image tile keyed by position. Any other label
     * becomes a letter tile of initials, so "Jane Doe" gives "JD" and "Jane" gives "J". When the
     * first word is empty, nothing is set.
     */
    private void setProfileTile(String[] parsedName, int position, ViewHolder holder) {
        if (parsedName.length > 0) {
            try {
                if (parsedName[0].length() > 0) {
                    char firstLetter = parsedName[0].charAt(0);
                    if ('0' <= firstLetter && firstLetter <= '9' || firstLetter == '+') {

                        try {

                            Bitmap bitmap = tileProvider.getImageTile("" + position, tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        Bitmap bitmap;

                        // Two initials need two non-empty words. Splitting on single spaces yields
                        // empty words for doubled spaces, so "Jane  Doe" gives only "J".
                        if (parsedName.length >= 2 && parsedName[0].length() > 0 && parsedName[1].length() > 0) {
                            bitmap = tileProvider.getLetterTile(String.valueOf(parsedName[0].charAt(0)) + String.valueOf(parsedName[1].charAt(0)), position + "", tileSize, tileSize);
                        } else if (parsedName[0] != null && parsedName[0].length() > 0) {
                            bitmap = tileProvider.getLetterTile(String.valueOf(parsedName[0].charAt(0)), position + "", tileSize, tileSize);
                        } else if (parsedName[1] != null && parsedName[1].length() > 0) {
                            parsedName[1].replaceAll(" ", "");
                            bitmap = tileProvider.getLetterTile(String.valueOf(parsedName[1].charAt(0)), position + "", tileSize, tileSize);
                        } else {
                            bitmap = tileProvider.getLetterTile("##", position + "", tileSize, tileSize);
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

    /**
     * Works on a copy decoded from PreferenceManager rather than on mItems, and reverses it to
     * match the display order so that position points at the tapped row. An empty or unreadable
     * preference becomes an empty list, and remove then throws IndexOutOfBoundsException.
     */
    public void unBlock(int position) {
        ArrayList<BlockData> mITems;
        try {
            if (PreferenceManager.getBlockContacts().equals("")) {
                mITems = new ArrayList<>();
            } else {
                Gson gsons = new Gson();
                mITems = gsons.fromJson(PreferenceManager.getBlockContacts(), emojiType);
            }
        } catch (Exception e) {
            mITems = new ArrayList<>();
        }
        // The adapter shows the stored list in reverse order
        Collections.reverse(mITems);
        mITems.remove(position);
        // mItems is refilled in place rather than replaced, so the caller's reference stays in
        // step. notifyDataSetChanged then rebinds every row, which refreshes the positions the
        // listeners captured.
        mItems.clear();
        mItems.addAll(mITems);
        notifyDataSetChanged();

        if (mITems.size() >= 0) {
            // The list is reversed back before saving, so the stored JSON keeps its original order
            // without the removed entry.
            Collections.reverse(mITems);
            Gson gson = new Gson();
            PreferenceManager.setBlockContacts(gson.toJson(mITems));
        }

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    /**
     * Looks up the row views once per inflated layout. ivProfile is a CircleImageView, so its
     * border width can be set for each row.
     */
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


}
