/*
 * Lists blocked numbers and number patterns, each row with an unblock button and an avatar drawn
 * from a photo URL, a letter tile or a pattern icon. The displayed list mItems and the block list
 * saved as JSON in PreferenceManager are kept in step by unBlock, which rereads the saved list,
 * removes the tapped entry and writes the list back. The saved list is taken to hold the same
 * entries as mItems in reverse order, because unBlock reverses it before using the adapter
 * position as an index. Avatars fall back from photo, to initials or a number tile from
 * setProfileTile, to a default user icon when an error occurs.
 */
package com.raltavio.backupandrestore.contact.adapters;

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
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.models.BlockData;
import com.raltavio.backupandrestore.contact.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.ViewHolder> {
    private final Context mContext;
    private ArrayList<BlockData> mItems;
    /**
     * Tile width and height in pixels, read once from the letter_tile_size dimension and used for
     * every generated bitmap.
     */
    private final int tileSize;
    private final LetterTileProvider tileProvider;

    public BlockListAdapter(Context context, ArrayList<BlockData> mItems) {
        mContext = context;
        this.mItems = mItems;
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Gson type token for a List of BlockData; it is needed because generic type arguments are
     * erased at run time, so Gson could not otherwise learn the element type.
     */
    Type blockType = new TypeToken<List<BlockData>>() {
    }.getType();


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.blocklist_select_item, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        BlockData user = mItems.get(position);
        View row = holder.itemView;
        String contactLabel;
        // The number text prefers the formatted number. Pattern entries store '%' as a wildcard
        // and show it as '?', so a begins-with pattern "555%" displays as "555?".
        if (user.getFormattedNumber() != null && !user.getFormattedNumber().equalsIgnoreCase("")) {
            holder.txt_number.setText(user.getFormattedNumber());
        } else if (user.isBeginWith() || user.isContainsInNumber()) {
            holder.txt_number.setText(user.getNumber().replaceAll("%", "?"));
        } else {
            holder.txt_number.setText(user.getNumber());
        }
        if (user.getName() != null && !user.getName().equalsIgnoreCase("")) {
            holder.txt_name.setVisibility(View.VISIBLE);
            holder.txt_name.setText(user.getName());
            contactLabel = user.getName();
        } else {
            holder.txt_name.setVisibility(View.GONE);
            // Without a name, the label falls back to the formatted number, which may be null or
            // empty; the tile code below turns a null label into the default icon.
            contactLabel = user.getFormattedNumber();
        }

        // unBlock receives the position captured at this bind and uses it as the index into the
        // saved list.
        holder.unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unBlock(position);
            }
        });


        // Pattern entries never load a photo; they get a fixed icon for begins-with or for
        // contains, with a border width of 1 instead of 0.
        Glide.with(mContext).clear(holder.ivProfile);
        if (user.isBeginWith() || user.isContainsInNumber()) {
            if (user.isBeginWith()) {
                holder.ivProfile.setImageResource(R.drawable.icn_number_begins_with);
            } else {
                holder.ivProfile.setImageResource(R.drawable.icn_number_contains);
            }
            holder.ivProfile.setBorderWidth(1);

        } else {

            if (user.getPhoto() != null && !user.getPhoto().equals("")) {
                holder.ivProfile.setBorderWidth(0);

                final String finalContactLabel = contactLabel;
                // Glide loads the photo straight into the view. On failure, the listener draws a
                // tile from the label, and returning true keeps Glide from applying its own failure
                // handling to the target.
                Glide.with(mContext).load(user.getPhoto()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            if (finalContactLabel != null) {
                                String[] splittingName = finalContactLabel.split(" ");
                                setProfileTile(splittingName, position, holder);
                            } else {
                                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception e2) {
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        return false;
                    }
                }).into(holder.ivProfile);

            } else {
                // With no photo, the label is split on spaces, so "John Smith" becomes ["John",
                // "Smith"] and setProfileTile can take the initials.
                try {
                    if (contactLabel != null) {

                        String[] splittingName = contactLabel.split(" ");
                        setProfileTile(splittingName, position, holder);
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
     * Picks the avatar from the first word: a label that starts with a digit or '+' is treated as
     * a number and gets an image tile keyed by position, otherwise up to two initials are drawn as
     * a letter tile. Any exception falls back to the default icon. An empty first word, as from
     * splitting an empty label, also gets the default icon.
     */
    private void setProfileTile(String[] splittingName, int position, ViewHolder holder) {
        if (splittingName.length > 0) {
            try {
                if (splittingName[0].length() > 0) {
                    char c = splittingName[0].charAt(0);
                    if (('0' <= c && c <= '9') || c == '+') {
                        try {
                            final Bitmap letterTile = tileProvider.getImageTile(position + "", tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(letterTile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap letterTile = null;
                        LetterTileProvider tileProvider = new LetterTileProvider(mContext);
                        // Two initials are used when the first two words are both non-empty, so
                        // "John Smith" gives "JS"; otherwise the first letter of the first word is
                        // used, so "John" gives "J".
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
                        holder.ivProfile.setImageBitmap(letterTile);
                    }
                } else {
                    holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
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
     * Rebuilds the block list from preferences rather than from mItems; a missing, empty or
     * unparseable value yields an empty list. The saved order is the reverse of the displayed
     * order, so the list is reversed, the item at the displayed position is removed, the result is
     * shown, and then the list is reversed back and saved. For a saved [A, B, C] shown as C, B, A,
     * tapping row 0 removes C and saves [A, B]. A pos outside the list makes remove throw
     * IndexOutOfBoundsException.
     */
    public void unBlock(int pos) {
        ArrayList<BlockData> blockData;

        try {
            if (!PreferenceManager.getBlockContacts().equals("")) {
                blockData = new Gson().fromJson(PreferenceManager.getBlockContacts(), blockType);
            } else {
                blockData = new ArrayList<BlockData>();
            }

        } catch (Exception e) {
            blockData = new ArrayList<BlockData>();
        }

        Collections.reverse(blockData);
        blockData.remove(pos);
        // mItems is cleared and refilled in place rather than replaced, so the list object the
        // caller passed in remains the one the adapter shows.
        mItems.clear();

        mItems.addAll(blockData);
        // A full refresh is used because every row after the removed one shifts position.
        notifyDataSetChanged();

        if (blockData.size() >= 0) {
            Collections.reverse(blockData);
            PreferenceManager.setBlockContacts(new Gson().toJson(blockData));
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
