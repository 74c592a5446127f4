/*
 * Shows contacts parsed from VCard objects as a checkable restore list. onBindViewHolder builds a
 * display name from the full name or from the first and last names, draws an initials tile, and
 * lists the mobile, work and home numbers. It also mirrors each row's checkbox into the VCard's
 * checked flag. Every check change is reported through a listener held in a static field, so one
 * listener serves all instances of the adapter.
 */
package com.raltavio.backupandrestore.backupcontacts.adapters;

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

import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.models.VCard;
import com.raltavio.backupandrestore.backupcontacts.utils.LetterTileProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RestoreContactsListAdapter extends RecyclerView.Adapter<RestoreContactsListAdapter.MyViewHolder> {
    ArrayList<VCard> contactList;
    Activity activity;
    /**
     * Static, so setOnListCheckChangedListener affects every instance and the listener outlives
     * any single adapter.
     */
    private static onListCheckChangedListener listCheckChangedListener;
    /**
     * Tile size in pixels, read from letter_tile_size in the constructor.
     */
    int tileSize = 0;

    public RestoreContactsListAdapter(Activity activity, ArrayList<VCard> contacts) {
        this.contactList = contacts;
        this.activity = activity;
        this.tileSize = activity.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.restore_contact_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        String name = "";
        // A non-empty full name is used as is; otherwise the first and last names are joined.
        if ((contactList.get(position).getFullName() != null) && (contactList.get(position).getFullName().length() > 0)) {
            name = contactList.get(position).getFullName();
            Log.d("_name goes here,..11::", name);
        } else if (contactList.get(position).getFirstName() != null || contactList.get(position).getLastName() != null) {
            if (contactList.get(position).getFirstName() != null && contactList.get(position).getFirstName().length() > 0) {
                // Spaces are stripped from both names and they are joined with no separator, e.g.
                // first "Mary Ann" and last "Lee" give "MaryAnnLee".
                name = contactList.get(position).getFirstName().replaceAll(" ", "");
                Log.d("_name goes here,..22::", name);
            }
            if (contactList.get(position).getLastName() != null && contactList.get(position).getLastName().length() > 0) {
                String lastName = contactList.get(position).getLastName().replaceAll(" ", "");
                if (name.length() > 0) {
                    name += lastName;
                } else {
                    name = lastName;
                }
                Log.d("_name goes here,..33::", name);
            }
        }

        // Only a full name can contain spaces; names built from first and last have none, so they
        // always get a single-letter tile.
        if (name.length() > 0) {
            try {
                String imageName = name;
                // "John Smith" splits into two parts and gives the tile "JS"; "MaryAnnLee" gives
                // "M".
                String[] parts = imageName.split(" ");

                LetterTileProvider tileProvider = new LetterTileProvider(activity);
                Bitmap letterImg = null;
                if (parts.length >= 2 && parts[0].length() > 0 && parts[1].length() > 0) {
                    String combine = String.valueOf(parts[0].charAt(0)) + String.valueOf(parts[1].charAt(0));
                    letterImg = tileProvider.getLetterTile(combine, position + "", tileSize, tileSize);
                } else if ((parts[0] != null) && (parts[0].length() > 0)) {
                    letterImg = tileProvider.getLetterTile(String.valueOf(parts[0].charAt(0)), position + "", tileSize, tileSize);
                } else if (parts[1] != null && parts[1].length() > 0) {
                    parts[1] = parts[1].replaceAll(" ", "");
                    letterImg = tileProvider.getLetterTile(String.valueOf(parts[1].charAt(0)), position + "", tileSize, tileSize);
                } else
                    letterImg = tileProvider.getLetterTile("##", position + "", tileSize, tileSize);

                // If tile creation throws, the exception is printed and the default user icon is
                // shown instead.
                holder.imgNameTile.setImageBitmap(letterImg);
            } catch (Exception e) {
                e.printStackTrace();
                holder.imgNameTile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            // Rows with no usable name get the default white user icon and an empty name text.
            holder.imgNameTile.setImageResource(R.drawable.ic_user_default_white);
        }


        holder.txtUserName.setText(name);

        String number = "";

        // Each present number adds a labeled line; the home line has no trailing newline, so with
        // only the mobile and work numbers set the text ends in a newline.
        if (contactList.get(position).getMobileNumber() != null) {
            number = "Mo : " + contactList.get(position).getMobileNumber() + "\n";
        }
        if (contactList.get(position).getWorkNumber() != null) {
            number += "Work : " + contactList.get(position).getWorkNumber() + "\n";
        }
        if (contactList.get(position).getHomeNumber() != null) {
            number += "Home : " + contactList.get(position).getHomeNumber();
        }
        holder.txtNumber.setText(number);

        // The checkbox is set from the VCard's checked flag before this row's listener is
        // attached.
        holder.chkContact.setOnCheckedChangeListener(null);
        holder.chkContact.setChecked(contactList.get(position).isChecked());

        holder.chkContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the new state back to the VCard at the bound position, then tells the
                // listener that a check changed without saying which row.
                contactList.get(position).setChecked(isChecked);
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

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtNumber;
        TextView txtUserName;
        CircleImageView imgNameTile;
        AppCompatCheckBox chkContact;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgNameTile = (CircleImageView) itemView.findViewById(R.id.imgNameTile);
            txtUserName = (TextView) itemView.findViewById(R.id.txtUserName);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            chkContact = (AppCompatCheckBox) itemView.findViewById(R.id.chkContact);
        }
    }

    public interface onListCheckChangedListener {
        void onListCheckChanged();
    }

    /**
     * Static setter: the listener is shared by all instances, and passing null turns notification
     * off.
     */
    public static void setOnListCheckChangedListener(onListCheckChangedListener mlistCheckChangedListener) {
        listCheckChangedListener = mlistCheckChangedListener;
    }
}
