/*
 * Binds a list of contacts to RecyclerView rows that show the display name, a phone number and a
 * profile picture, and opens UserProfileActivity when the picture or the detail area is tapped.
 * When the contact has a photo string, the picture comes from an asynchronous Glide request. When
 * that request fails, or when there is no photo string, setProfileTile draws a tile from the words
 * of the display name using LetterTileProvider. Glide answers later, so bind tags the image view
 * with its contact before starting a load. Each Glide callback compares that tag with its own
 * contact before it touches the view.
 */
package com.raltavio.backupandrestore.contact.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contact.models.Contact;
import com.raltavio.backupandrestore.contact.utils.LetterTileProvider;

import java.util.ArrayList;

public class SearchContactsAdapter extends RecyclerView.Adapter<SearchContactsAdapter.ContactViewHolder> {

    private Context mContext;
    private ArrayList<Contact> mContacts;

    /**
     * Shared provider used only for number-style tiles; letter tiles build their own provider
     * inside setProfileTile.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Edge length in pixels of every generated tile, read once from the letter_tile_size dimension
     * and used for both width and height.
     */
    private final int tileSize;

    public SearchContactsAdapter(Context context, ArrayList<Contact> list) {
        this.mContacts = list;
        this.mContext = context;

        tileProvider = new LetterTileProvider(mContext);
        tileSize = mContext.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it keeps the root layout params, so the
        // row's width and height come from the layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_contact_item, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        final Contact item = getItem(position);

        String section = getSection(item);

        holder.bind(item, section, position, false);
    }

    private String getSection(Contact contact) {
        // Takes the first character of the display name in upper case, or an empty section when
        // the name is null or empty.
        String name = contact.getDisplayName();
        // Example: "anna" gives section "A"; upper casing follows the default locale.
        if (name == null || name.isEmpty()) {
            return "";
        }
        return name.substring(0, 1).toUpperCase();
    }

    /**
     * RecyclerView only asks for positions from 0 to getItemCount() minus one, so no bounds check
     * is made here.
     */
    private Contact getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView mName;
        private final ImageView ivProfile;
        private final TextView txtNumber;
        private final LinearLayout detailedLayout;

        public ContactViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.txtName);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            ivProfile = itemView.findViewById(R.id.ivProfile);
            detailedLayout = itemView.findViewById(R.id.detailLayout);
        }

        public void bind(final Contact item, String section, final int position, boolean displaySection) {

            // The tag is set before any load starts, so the identity checks in the callbacks below
            // compare against the current contact. Keying it by the ivProfile id leaves the view's
            // plain tag free.
            ivProfile.setTag(R.id.ivProfile, item);
            mName.setText(item.getDisplayName());
            // Prefers the formatted number; a null or empty formatted number falls back to the raw
            // phone number, which is shown as it is.
            String number_str = "";
            if (item.getFormattedNumber() != null && !item.getFormattedNumber().equalsIgnoreCase("")) {
                number_str = item.getFormattedNumber();
            } else {
                number_str = item.getPhoneNumber();
            }
            txtNumber.setText(number_str);

            // A non-empty photo string is loaded by Glide. If that load fails, the display name is
            // split into words and fed to the letter tile.
            if (item.getStrPhoto() != null && !item.getStrPhoto().equals("")) {
                String immediateDisplayThumbnail_str = "";
                if (item.getStrPhoto() != null && item.getStrPhoto().length() > 0) {
                    immediateDisplayThumbnail_str = item.getStrPhoto();
                } else {
                    immediateDisplayThumbnail_str = "";
                }
                // submit() gives Glide no view target, so the image reaches the row only through
                // onResourceReady. A late result for an earlier contact is ignored once the holder
                // has been bound to another contact.
                Glide.with(mContext).load(immediateDisplayThumbnail_str).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        if (ivProfile.getTag(R.id.ivProfile) != item) {
                            return false;
                        }
                        try {
                            if (item.getDisplayName() != null) {
                                String str = item.getDisplayName();
                                // Example: "Ann Lee" splits into ["Ann", "Lee"], which
                                // setProfileTile turns into the initials AL.
                                String[] arrOfStr = str.split(" ");
                                setProfileTile(arrOfStr, position, ContactViewHolder.this);
                            } else {
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception ee) {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        // image ready, view wont be null

                        if (ivProfile.getTag(R.id.ivProfile) == item) {
                            ivProfile.setImageDrawable(resource);
                        }

                        return false;
                    }
                }).submit();

            } else {

                // Reached when the photo string is null or empty. An empty string is still handed
                // to Glide, and here the tile comes only from its failure callback. Null skips
                // Glide and builds the tile at once.
                try {
                    if (item.getStrPhoto() != null) {
                        Glide.with(mContext).load(item.getStrPhoto()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                if (ivProfile.getTag(R.id.ivProfile) != item) {
                                    return false;
                                }
                                try {
                                    if (item.getDisplayName() != null) {
                                        String str = item.getDisplayName();
                                        String[] arrOfStr = str.split(" ");
                                        setProfileTile(arrOfStr, position, ContactViewHolder.this);
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception ee) {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                // image ready, view wont be null

                                if (ivProfile.getTag(R.id.ivProfile) == item) {
                                    ivProfile.setImageDrawable(resource);
                                }

                                return false;
                            }
                        }).submit();
                    } else {
                        // With no photo string, the tile is drawn straight away during bind, so no
                        // tag check is needed.
                        if (item.getDisplayName() != null) {
                            String str = item.getDisplayName();
                            String[] arrOfStr = str.split(" ");
                            setProfileTile(arrOfStr, position, ContactViewHolder.this);
                        } else {
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                } catch (Exception e) {
                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                }

            }

            // Both tap targets send the same extras: the raw phone number rather than the
            // formatted one, and the adapter position captured when this row was bound.
            ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", item.getContactID());
                    intent.putExtra("contactNumber", item.getPhoneNumber());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });

            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println(">>> number is 00::::" + item.getPhoneNumber());
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", item.getContactID());
                    intent.putExtra("contactNumber", item.getPhoneNumber());
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * Chooses the picture from the words of the display name. No words, or an empty first word,
     * give the default icon. A first word starting with a digit or '+' gives an image tile; any
     * other first word gives a letter tile of one or two initials. The position is passed to the
     * provider as a string key, such as "3" for position 3. Any exception falls back to the
     * default icon.
     */
    private void setProfileTile(String[] arrOfStr, int position, ContactViewHolder holder) {
        // A name made only of spaces splits into an empty array, because split drops trailing
        // empty strings, so it lands in the final else.
        if (arrOfStr.length > 0) {
            try {
                // split(" ") never returns empty leading strings for a leading space only when the
                // string has no leading space. A name like " Ann" yields an empty first word, and
                // then the default icon is shown.
                if (arrOfStr[0].length() > 0) {
                    char ch = arrOfStr[0].charAt(0);
                    // Example: "+44 20" starts with '+', so a number-style tile from the shared
                    // provider is shown instead of letters.
                    if (('0' <= ch && ch <= '9') || ch == '+') {
                        try {
                            Bitmap bitmap = tileProvider.getImageTile(position + "", tileSize, tileSize);
                            holder.ivProfile.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {

                        LetterTileProvider mLetterTileProvider = new LetterTileProvider(mContext);
                        Bitmap bitmap;
                        // Both of the first two words must be non-empty. "Ann  Lee" with two
                        // spaces splits into ["Ann", "", "Lee"], so only the initial A is used.
                        // Letters keep their case, so "ann lee" gives "al".
                        if (arrOfStr.length >= 2 && arrOfStr[0].length() > 0 && arrOfStr[1].length() > 0) {
                            char ch1 = arrOfStr[0].charAt(0);
                            char ch2 = arrOfStr[1].charAt(0);
                            String initials = String.valueOf(ch1) + String.valueOf(ch2);

                            bitmap = mLetterTileProvider.getLetterTile(initials, position + "", tileSize, tileSize);
                        } else {
                            if (arrOfStr[0] != null && arrOfStr[0].length() > 0) {
                                char ch1 = arrOfStr[0].charAt(0);
                                String initials = String.valueOf(ch1);
                                bitmap = mLetterTileProvider.getLetterTile(initials, position + "", tileSize, tileSize);
                            } else {
                                if (arrOfStr[1] != null && arrOfStr[1].length() > 0) {
                                    String str_name = arrOfStr[1].replaceAll(" ", "");
                                    char ch1 = str_name.charAt(0);
                                    String initials = String.valueOf(ch1);
                                    bitmap = mLetterTileProvider.getLetterTile(initials, position + "", tileSize, tileSize);
                                } else {
                                    bitmap = mLetterTileProvider.getLetterTile("##", position + "", tileSize, tileSize);
                                }

                            }
                        }

                        // The letter tile is loaded into the view through Glide, unlike the
                        // number-style tile above, which is set on the view directly.
                        Glide.with(mContext).load(bitmap).into(holder.ivProfile);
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
}
