/*
 * Shows contacts read from a backup as VCard rows, each with an initials tile, a name, labelled
 * numbers and a checkbox that marks the contact for restore. onBindViewHolder builds the display
 * name, draws the tile, and writes checkbox changes straight back into that VCard's checked flag.
 * After each change it notifies the listener held in a static field. So one listener set through
 * setOnListCheckChangedListener serves every instance of this adapter.
 */
package com.raltavio.backupandrestore.contact.adapters;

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

import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.models.VCard;
import com.raltavio.backupandrestore.contact.utils.LetterTileProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RestoreContactsListAdapter extends RecyclerView.Adapter<RestoreContactsListAdapter.MyViewHolder> {
    /**
     * Kept by reference; the checked flags set from the rows are written into these VCard objects.
     */
    ArrayList<VCard> contactList;
    Activity activity;
    int tileSize;

    public RestoreContactsListAdapter(Activity activity, ArrayList<VCard> contactList) {
        this.contactList = contactList;
        this.activity = activity;
        // Pixel size used for both the width and the height of every tile.
        tileSize = activity.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.restore_contact_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Uses the full name when it is non-empty. Otherwise it joins the first and last names
        // with one space after removing all spaces inside each, so "Mary Ann" and "Lee" give
        // "MaryAnn Lee". If neither name is present, the name stays empty.
        String _name = "";
        if (contactList.get(position).getFullName() != null && contactList.get(position).getFullName().length() > 0) {
            _name = contactList.get(position).getFullName();
            Log.d("_name goes here,..11::", _name);
        } else if (contactList.get(position).getFirstName() != null || contactList.get(position).getLastName() != null) {
            if (contactList.get(position).getFirstName() != null && contactList.get(position).getFirstName().length() > 0) {
                _name = contactList.get(position).getFirstName().replaceAll(" ", "");
                Log.d("_name goes here,..22::", _name);
            }
            if (contactList.get(position).getLastName() != null && contactList.get(position).getLastName().length() > 0) {
                if (_name.length() > 0) {
                    _name += " " + contactList.get(position).getLastName().replaceAll(" ", "");
                } else {
                    _name = contactList.get(position).getLastName().replaceAll(" ", "");
                }
                Log.d("_name goes here,..33::", _name);
            }
        }
        // An exception while building the tile is logged, and the image view falls back to the
        // default user image.
        if (_name.length() > 0) {
            try {
                // Takes the initials of the first two words, so "MaryAnn Lee" gives "ML" and
                // "Cher" gives "C". The position string is passed along to the tile provider.
                String[] name = _name.split(" ");
                Bitmap result = null;

                LetterTileProvider tileProvider = new LetterTileProvider(activity);
                if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                    result = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)) + "" + String.valueOf(name[1].charAt(0)), "" + position, tileSize, tileSize);
                } else if (name[0] != null && name[0].length() > 0) {
                    result = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)), "" + position, tileSize, tileSize);
                } else if (name[1] != null && name[1].length() > 0) {
                    name[1].replaceAll(" ", "");
                    result = tileProvider.getLetterTile(String.valueOf(name[1].charAt(0)), "" + position, tileSize, tileSize);
                } else {
                    result = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);
                }
                holder.imgNameTile.setImageBitmap(result);
            } catch (Exception e) {
                e.printStackTrace();
                holder.imgNameTile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.imgNameTile.setImageResource(R.drawable.ic_user_default_white);
        }
        holder.txtUserName.setText(_name);

        // Each number that is not null adds a labelled line, so an empty string still prints its
        // label. The mobile and work lines end with a newline; the home line does not.
        String _number = "";
        if (contactList.get(position).getMobileNumber() != null) {
            _number = "Mo : " + contactList.get(position).getMobileNumber() + "\n";
        }

        if (contactList.get(position).getWorkNumber() != null) {
            _number += "Work : " + contactList.get(position).getWorkNumber() + "\n";
        }
        if (contactList.get(position).getHomeNumber() != null) {
            _number += "Home : " + contactList.get(position).getHomeNumber();
        }
        holder.txtNumber.setText(_number);

        // Detach the recycled holder's previous listener before restoring the checked state
        holder.chkContact.setOnCheckedChangeListener(null);
        // Without the detach above, this call could fire the listener from the holder's previous
        // bind and write the flag into another row's VCard.
        holder.chkContact.setChecked(contactList.get(position).isChecked());

        // Finds the VCard to update through the position captured at bind time, then reports the
        // change.
        holder.chkContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                contactList.get(position).setChecked(b);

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
        CircleImageView imgNameTile;
        TextView txtUserName;
        TextView txtNumber;
        AppCompatCheckBox chkContact;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgNameTile = (CircleImageView) itemView.findViewById(R.id.imgNameTile);
            txtUserName = (TextView) itemView.findViewById(R.id.txtUserName);
            txtNumber = itemView.findViewById(R.id.txtNumber);
            chkContact = itemView.findViewById(R.id.chkContact);
        }
    }

    /**
     * Static, so it is shared by all adapter instances and stays set until it is replaced; while
     * it is null, changes are not reported.
     */
    private static onListCheckChangedListener listCheckChangedListener;

    public static void setOnListCheckChangedListener(onListCheckChangedListener listener) {
        listCheckChangedListener = listener;
    }

    public interface onListCheckChangedListener {
        void onListCheckChanged();
    }
}
