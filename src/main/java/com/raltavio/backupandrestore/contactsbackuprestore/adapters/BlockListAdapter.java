/*
 * Lists blocked entries, each showing a number, an optional name, a picture and an unblock action.
 * Binding picks the number text, the label and the picture. Pattern entries (begin-with or
 * contains) get a fixed icon, and other entries get their photo through Glide or, with no photo or
 * a failed load, a tile built by setProfileTile. Unblocking reloads the blocked list from
 * PreferenceManager as JSON, removes the entry, refreshes mItems and saves the list again, so
 * unBlock keeps the stored preference and the rows in step.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.adapters;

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
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.models.BlockData;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.ViewHolder> {
    /**
     * Gson type token for a List of BlockData, needed because Java erases the element type at
     * runtime. unBlock parses the stored JSON with it.
     */
    Type emojiType = new TypeToken<List<BlockData>>() {
    }.getType();
    private final Context mContext;
    private final LetterTileProvider tileProvider;
    private final int tileSize;
    /**
     * Held by reference; unBlock clears this same list and refills it.
     */
    private ArrayList<BlockData> mItems;

    public BlockListAdapter(Context context, ArrayList<BlockData> items) {
        mContext = context;
        mItems = items;
        tileProvider = new LetterTileProvider(context);
        // Edge length in pixels of every generated tile, read once from resources.
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Provides a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView ivProfile;
        private TextView txt_name, txt_number;
        private TextView unblock;

        public ViewHolder(View ll) {
            super(ll);
            ivProfile = ll.findViewById(R.id.ivProfile);
            txt_number = ll.findViewById(R.id.txt_number);
            txt_name = ll.findViewById(R.id.txt_name);
            unblock = ll.findViewById(R.id.unblock);
        }

    }

    // Create new views (invoked by the layout manager)
    @Override
    public BlockListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.blocklist_select_item, parent, false);

        return new BlockListAdapter.ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        BlockData data = mItems.get(position);
        View v = holder.itemView;
        // A non-empty formatted number wins. Otherwise pattern entries show each '%' of the stored
        // number as '?', so "555%" displays "555?", and plain entries show the raw number.
        if (data.getFormattedNumber() != null && !data.getFormattedNumber().equalsIgnoreCase("")) {
            holder.txt_number.setText(data.getFormattedNumber());
        } else if (data.isBeginWith() || data.isContainsInNumber()) {
            holder.txt_number.setText(data.getNumber().replaceAll("%", "?"));
        } else {
            holder.txt_number.setText(data.getNumber());
        }

        // The label supplies the tile's initials. With no name it falls back to the formatted
        // number, which may be null and then gives the default icon.
        String contactLabel = "";
        if (data.getName() != null && !data.getName().equalsIgnoreCase("")) {
            holder.txt_name.setVisibility(View.VISIBLE);
            holder.txt_name.setText(data.getName());
            contactLabel = data.getName();
        } else {
            holder.txt_name.setVisibility(View.GONE);
            contactLabel = data.getFormattedNumber();
        }
        holder.unblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time as the index into the reversed stored
                // list.
                unBlock(position);
            }
        });

        // Cancels any Glide request still pending for this recycled view, so an earlier row's
        // photo cannot land in this row.
        Glide.with(mContext).clear(holder.ivProfile);
        // Pattern entries never load a photo; only plain numbers get a photo or a tile.
        if (!(data.isBeginWith() || data.isContainsInNumber())) {
            if (data.getPhoto() != null && !data.getPhoto().equals("")) {
                // Photos and tiles have no border, while the pattern icons below set the border
                // width to 1.
                holder.ivProfile.setBorderWidth(0);
                String finalContactLabel = contactLabel;
                // Glide draws the photo into the view; the failure path sets the image instead, by
                // building a letter tile from the label.
                Glide.with(mContext).load(data.getPhoto()).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            if (finalContactLabel != null) {
                                String[] s = finalContactLabel.split(" ");
                                setProfileTile(s, position, holder);

                            } else {
                                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception ex) {
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                        // Returning true stops Glide from clearing the view after the tile has been
                        // set.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into the view.
                        return false;
                    }
                }).into(holder.ivProfile);

            } else {
                try {
                    if (contactLabel != null) {
                        String[] s = contactLabel.split(" ");
                        setProfileTile(s, position, holder);
                    } else {
                        holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                    }
                } catch (Exception ex) {
                    holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }
                holder.ivProfile.setBorderWidth(0);
            }
        } else {
            if (data.isBeginWith()) {
                holder.ivProfile.setImageResource(R.drawable.icn_number_begins_with);

            } else {
                holder.ivProfile.setImageResource(R.drawable.icn_number_contains);
            }
            holder.ivProfile.setBorderWidth(1);
        }


    }

    /**
     * Builds the picture from the label's space-separated words. A first word starting with a
     * digit or '+' gets an image tile keyed by the position. Otherwise the row gets a letter tile
     * of up to two initials, so "Blue Team" gives "BT" and "Blue" gives "B". Any exception falls
     * back to the default icon.
     */
    private void setProfileTile(String[] s, int position, ViewHolder holder) {
        if (s.length > 0) {
            try {
                if (s[0].length() > 0) {
                    char c = s[0].charAt(0);
                    if ((('0' <= c && c <= '9')) || c == '+') {
                        try {
                            // Keying on the position string gives the same row the same tile on
                            // every bind.
                            Bitmap bitmap = tileProvider.getImageTile(position + "", tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(bitmap);
                        } catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        // A new provider is created for each letter tile; the tileProvider field
                        // is not used here.
                        LetterTileProvider tileProvider1 = new LetterTileProvider(mContext);
                        Bitmap letter;
                        if (s.length >= 2 && s[0].length() > 0 && s[1].length() > 0) {
                            letter = tileProvider1.getLetterTile(String.valueOf(s[0].charAt(0)) +
                                            String.valueOf(s[1].charAt(0)),
                                    position + "", tileSize, tileSize);
                        } else if (s[0] != null && s[0].length() > 0) {
                            letter = tileProvider1.getLetterTile(String.valueOf(s[0].charAt(0)),
                                    position + "", tileSize, tileSize);
                        } else if (s[1] != null && s[1].length() > 0) {
                            s[1].replaceAll(" ", "");
                            letter = tileProvider1.getLetterTile(String.valueOf(s[1].charAt(0)), position + "", tileSize, tileSize);
                        } else {
                            letter = tileProvider1.getLetterTile("##", position + "", tileSize, tileSize);
                        }
                        holder.ivProfile.setImageBitmap(letter);
                    }
                }
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
                holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }

        } else {
            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }


    /**
     * Removes one entry from the stored blocked list and from the rows, then saves the remaining
     * list as JSON. If the preference is empty or cannot be parsed, it starts from an empty list.
     */
    public void unBlock(int position) {

        ArrayList<BlockData> lst;
        try {
            if (!PreferenceManager.getBlockContacts().equals("")) {
                Gson gson = new Gson();
                lst = (ArrayList<BlockData>) gson.fromJson(PreferenceManager.getBlockContacts(), emojiType);
            } else {
                lst = new ArrayList<BlockData>();
            }
        } catch (Exception ex) {
            lst = new ArrayList<BlockData>();
        }
        // Reversing first means position counts from the end of the stored list. For example,
        // stored [A, B, C] with position 0 becomes [C, B, A] and then drops C.
        Collections.reverse(lst);
        lst.remove(position);
        // The rows are replaced by the reversed remainder, [B, A] in the example, and every row is
        // redrawn.
        mItems.clear();
        mItems.addAll(lst);
        notifyDataSetChanged();
        if (lst.size() >= 0) {
            // Reversed back to stored order before saving, so in the example the preference holds
            // [A, B].
            Collections.reverse(lst);
            Gson gson = new Gson();
            PreferenceManager.setBlockContacts((gson.toJson(lst)));
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mItems.size();
    }


}
