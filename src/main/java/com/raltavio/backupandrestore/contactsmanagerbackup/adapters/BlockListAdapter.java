/*
 * Lists blocked entries and lets the user unblock one. An entry is either a concrete number or a
 * pattern flagged as begins-with or contains. Binding picks the number text and shows the name
 * when present. It then picks an avatar in priority order: a fixed icon for patterns, the stored
 * photo through Glide, or else a tile that setProfileTile builds with LetterTileProvider. unBlock
 * treats the block list saved as JSON in PreferenceManager as the source of truth: it reloads that
 * list, removes the entry, and rewrites both the preference and the displayed items.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.adapters;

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
import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.BlockData;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.ViewHolder> {


    /**
     * Gson needs this runtime type to deserialize the stored JSON array into BlockData objects
     * rather than generic maps.
     */
    Type emojiType = new TypeToken<List<BlockData>>() {
    }.getType();
    private final Context mContext;
    private final LetterTileProvider tileProvider;
    /**
     * Read once from dimens; every tile is a square of this pixel size.
     */
    private final int tileSize;
    /**
     * Held by reference and cleared and refilled in place by unBlock, so the caller's list changes
     * as well.
     */
    private ArrayList<BlockData> mItems;

    public BlockListAdapter(Context context, ArrayList<BlockData> items) {
        mContext = context;
        mItems = items;
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup listener, int viewType) {

        View view = LayoutInflater.from(listener.getContext())
                .inflate(R.layout.blocklist_select_item, listener, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final BlockData cl = mItems.get(position);
        View rowView = holder.itemView;
        String contactLabel = null;
        // A non-empty formatted number always wins; the raw number is used only when there is
        // none.
        if (cl.getFormattedNumber() != null && !cl.getFormattedNumber().equalsIgnoreCase("")) {
            holder.txt_number.setText(cl.getFormattedNumber());
        } else {
            if (!cl.isBeginWith() && !cl.isContainsInNumber()) {
                holder.txt_number.setText(cl.getNumber());
            } else {
                // For pattern entries every '%' is displayed as '?'; for example, a stored "0800%"
                // appears as "0800?".
                holder.txt_number.setText(cl.getNumber().replaceAll("%", "?"));
            }
        }

        if (cl.getName() != null && !cl.getName().equalsIgnoreCase("")) {

            holder.txt_name.setVisibility(View.VISIBLE);
            holder.txt_name.setText(cl.getName());

            contactLabel = cl.getName();

        } else {
            holder.txt_name.setVisibility(View.GONE);
            // Without a name, the tile label falls back to the formatted number, which may be null
            // or empty. A null label gets the default user icon further down.
            contactLabel = cl.getFormattedNumber();
        }

        holder.unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's bound position is passed on. It must match the index in the reversed
                // stored list, or a different entry is removed.
                unBlock(position);
            }
        });


        // Pattern rows get a fixed icon with a one-pixel border and return early, skipping the
        // photo and tile logic. Other rows set the border back to 0, which matters because holders
        // are recycled between both kinds.
        Glide.with(mContext).clear(holder.ivProfile);
        if (cl.isBeginWith() || cl.isContainsInNumber()) {
            if (cl.isBeginWith()) {
                holder.ivProfile.setImageResource(R.drawable.icn_number_begins_with);
            } else {
                holder.ivProfile.setImageResource(R.drawable.icn_number_contains);
            }
            holder.ivProfile.setBorderWidth(1);
            return;
        }


        if (cl.getPhoto() != null && !cl.getPhoto().equals("")) {

            holder.ivProfile.setBorderWidth(0);


            final String finalContactLabel = contactLabel;
            Glide.with(mContext)
                    .load(cl.getPhoto())
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            try {
                                if (finalContactLabel != null) {
                                    String[] names = finalContactLabel.split(" ");

                                    setProfileTile(names, position, holder);


                                } else {
                                    holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                            } catch (Exception ex) {
                                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                            // true keeps Glide from clearing the tile with its own error handling
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.ivProfile);
        } else {

            try {
                if (contactLabel != null) {
                    // Splitting on single spaces turns "Mary Ann" into ["Mary", "Ann"], which
                    // setProfileTile draws as "MA".
                    String[] names = contactLabel.split(" ");

                    setProfileTile(names, position, holder);


                } else {
                    holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception ex) {
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }

            holder.ivProfile.setBorderWidth(0);
        }
    }

    /**
     * Chooses the avatar from the first token. If it starts with a digit or '+', the label is
     * treated as a number and gets a getImageTile bitmap keyed by the position string; otherwise
     * up to two initials are drawn. For example, ["+1", "555"] gives the image tile, ["Mary",
     * "Ann"] gives "MA" and ["Mary"] gives "M". An empty first token leaves the current image as
     * it is, and an empty array gives the default icon.
     */
    private void setProfileTile(String[] names, int position, ViewHolder holder) {
        if (names.length > 0) {
            try {
                if (names[0].length() > 0) {
                    char firstChar = names[0].charAt(0);
                    if (('0' <= firstChar && firstChar <= '9') || firstChar == '+') {
                        try {
                            Bitmap bm = tileProvider.getImageTile(position + "",
                                    tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(bm);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap bm;
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        // Two initials are used only when both of the first two tokens are
                        // non-empty. Splitting on consecutive spaces can produce empty tokens.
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
                        holder.ivProfile.setImageBitmap(bm);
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
     * Reloads the list from preferences instead of trusting mItems. Both an empty stored string
     * and unparseable JSON give an empty list.
     */
    public void unBlock(int position) {

        ArrayList<BlockData> emojiList = null;
        try {
            emojiList = !PreferenceManager.getBlockContacts().equals("") ? new Gson().fromJson(PreferenceManager.getBlockContacts(), emojiType) : new ArrayList<>();
        } catch (Exception e) {
            emojiList = new ArrayList<>();
        }

        // The stored list is kept in reverse display order
        Collections.reverse(emojiList);

        // If position is outside the reloaded list, remove throws IndexOutOfBoundsException. This
        // can happen when mItems and the preference have drifted apart.
        emojiList.remove(position);
        mItems.clear();
        // mItems is replaced by the whole reloaded list, so after an unblock the display mirrors
        // storage exactly.
        mItems.addAll(emojiList);
        notifyDataSetChanged();

        if (emojiList.size() >= 0) {
            // The list is reversed back to storage order before saving. For example, stored [A, B,
            // C] displays as [C, B, A]; unblocking position 0 removes C and saves [A, B].
            Collections.reverse(emojiList);
            PreferenceManager.setBlockContacts(new Gson().toJson(emojiList));
        }


    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView ivProfile;
        private TextView txt_number, txt_name;
        private TextView unblock;

        public ViewHolder(View itemView) {
            super(itemView);
            ivProfile = (CircleImageView) itemView.findViewById(R.id.ivProfile);

            txt_number = (TextView) itemView.findViewById(R.id.txt_number);
            txt_name = (TextView) itemView.findViewById(R.id.txt_name);
            unblock = (TextView) itemView.findViewById(R.id.unblock);

        }
    }

}
