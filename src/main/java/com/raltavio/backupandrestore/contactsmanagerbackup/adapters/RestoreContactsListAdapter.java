/*
 * Shows contacts parsed into VCard objects as checkable rows for choosing which ones to restore.
 * Each bind builds a display name from the full name or, failing that, from the first and last
 * names with their spaces removed. It then draws an initials tile from that name, lists whichever
 * mobile, work and home numbers exist, and syncs the checkbox with the VCard's checked flag.
 * Toggling a checkbox writes the new state back into the shared list and notifies one static
 * listener, so the most recent registration from any instance receives every change.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.VCard;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.LetterTileProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RestoreContactsListAdapter extends RecyclerView.Adapter<RestoreContactsListAdapter.MyViewHolder> {

    /**
     * Static, so it is shared by every instance of this adapter rather than held per list.
     */
    private static onListCheckChangedListener listCheckChangedListener;
    ArrayList<VCard> contactList;
    Activity activity;
    /**
     * Pixel size read from a dimension resource and used as both the width and the height of each
     * letter tile.
     */
    int tileSize = 0;

    public RestoreContactsListAdapter(Activity context, ArrayList<VCard> arrayList) {
        this.contactList = arrayList;
        this.activity = context;
        tileSize = context.getResources()
                .getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the item's layout params apply
        // while RecyclerView still does the attaching.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.restore_contact_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The full name wins. Otherwise the first and last names are joined with no space between
        // them, so "Mary Ann" and "Lee" give "MaryAnnLee".
        String str_name = "";
        if (contactList.get(position).getFullName() != null && contactList.get(position).getFullName().length() > 0) {
            str_name = contactList.get(position).getFullName();
            Log.d("_name goes here,..11::", str_name);
        } else if (contactList.get(position).getFirstName() != null || contactList.get(position).getLastName() != null) {
            if (contactList.get(position).getFirstName() != null && contactList.get(position).getFirstName().length() > 0) {
                str_name = contactList.get(position).getFirstName().replaceAll(" ", "");
                Log.d("_name goes here,..22::", str_name);
            }
            if (contactList.get(position).getLastName() != null && contactList.get(position).getLastName().length() > 0) {
                String last = contactList.get(position).getLastName().replaceAll(" ", "");

                if (str_name.length() > 0)
                    str_name += last;
                else
                    str_name = last;

                Log.d("_name goes here,..33::", str_name);
            }
        }

        if (str_name.length() > 0) {
            try {
                // A full name is split into words for initials, so "John Smith" gives "JS". A name
                // built from first and last parts has no spaces and yields a single initial, such
                // as "M" for "MaryAnnLee".
                String[] str = str_name.split(" ");
                Bitmap bitmap = null;
                LetterTileProvider tileProvider = new LetterTileProvider(activity);
                if (str.length >= 2 && str[0].length() > 0 && str[1].length() > 0) {
                    bitmap = tileProvider.getLetterTile(String.valueOf(str[0].charAt(0)) + String.valueOf(str[1].charAt(0)),
                            "" + position,
                            tileSize,
                            tileSize);
                } else if (str[0] != null && str[0].length() > 0) {
                    bitmap = tileProvider.getLetterTile(String.valueOf(str[0].charAt(0)),
                            "" + position,
                            tileSize,
                            tileSize);

                } else if (str[1] != null && str[1].length() > 0) {
                    str[1].replaceAll(" ", "");

                    bitmap = tileProvider.getLetterTile(String.valueOf(str[1].charAt(0)),
                            "" + position,
                            tileSize,
                            tileSize);
                } else {
                    bitmap = tileProvider.getLetterTile("##",
                            "" + position,
                            tileSize,
                            tileSize);
                }
                holder.imgNameTile.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                holder.imgNameTile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            // Rows with no usable name show the default white user icon.
            holder.imgNameTile.setImageResource(R.drawable.ic_user_default_white);
        }
        holder.txtUserName.setText(str_name);

        // Each number that is not null gets a label, and the mobile and work lines end with a
        // newline. An empty number still shows its label with nothing after it.
        String strNumber = "";
        if (contactList.get(position).getMobileNumber() != null) {
            strNumber = strNumber + "Mo : " + contactList.get(position).getMobileNumber() + "\n";
        }
        if (contactList.get(position).getWorkNumber() != null) {
            strNumber = strNumber + "Work : " + contactList.get(position).getWorkNumber() + "\n";
        }
        if (contactList.get(position).getHomeNumber() != null) {
            strNumber = strNumber + "Home : " + contactList.get(position).getHomeNumber();
        }
        holder.txtNumber.setText(strNumber);

        // detach the recycled row's listener so it does not update another item
        holder.chkContact.setOnCheckedChangeListener(null);
        // Shows the stored state, which is safe to set only after the old listener has been
        // detached.
        holder.chkContact.setChecked(contactList.get(position).isChecked());

        holder.chkContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                // Uses the position captured at bind. The checked state is stored on the VCard
                // itself, so it survives recycling and can be read back from the same list.
                contactList.get(position).setChecked(isCheck);
                if (listCheckChangedListener != null) {
                    listCheckChangedListener.onListCheckChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    /**
     * Replaces the listener for all instances at once. Passing null stops the notifications.
     */
    public static void setOnListCheckChangedListener(onListCheckChangedListener listener) {
        listCheckChangedListener = listener;
    }

    public interface onListCheckChangedListener {
        void onListCheckChanged();
    }

    /**
     * Holds the row's views so they are looked up once when the holder is created, not on every
     * bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imgNameTile;
        TextView txtUserName;
        TextView txtNumber;
        AppCompatCheckBox chkContact;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgNameTile = itemView.findViewById(R.id.imgNameTile);
            txtUserName = itemView.findViewById(R.id.txtUserName);
            txtNumber = itemView.findViewById(R.id.txtNumber);
            chkContact = itemView.findViewById(R.id.chkContact);
        }
    }
}
