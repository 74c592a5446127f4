/*
 * Lists VCard entries for restoring, each row showing a generated letter tile, a name, the
 * non-null phone numbers and a checkbox. onBindViewHolder derives the name, builds the tile from
 * it, and writes checkbox changes straight back into the VCard's checked flag. Every check change
 * also calls one static onListCheckChangedListener shared by all instances of this adapter, so
 * whichever caller set it last receives the events.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.adapters;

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

import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.VCard;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.LetterTileProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RestoreContactsListAdapter extends RecyclerView.Adapter<RestoreContactsListAdapter.MyViewHolder> {

    /**
     * Held by reference, so checked flags written here are visible in the caller's list.
     */
    ArrayList<VCard> contactList;
    Activity activity;
    int tileSize = 0;

    public RestoreContactsListAdapter(Activity activity, ArrayList<VCard> contactList) {
        this.contactList = contactList;
        this.activity = activity;
        // The tile size is read once from the letter_tile_size dimension and used for both tile
        // width and height.
        tileSize = activity.getResources()
                .getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.restore_contact_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        String _name = "";

        // A non-empty full name wins. Otherwise first and last names are stripped of spaces and
        // joined with no separator. Example: first "Mary Ann" and last "Lee" give "MaryAnnLee".
        if (contactList.get(position).getFullName() != null && contactList.get(position).getFullName().length() > 0) {
            _name = contactList.get(position).getFullName();
            Log.d("_name goes here,..11::", _name);

        } else if (contactList.get(position).getFirstName() != null || contactList.get(position).getLastName() != null) {
            if (contactList.get(position).getFirstName() != null
                    && contactList.get(position).getFirstName().length() > 0) {
                _name = contactList.get(position).getFirstName().replaceAll(" ", "");
                Log.d("_name goes here,..22::", _name);
            }
            if (contactList.get(position).getLastName() != null
                    && contactList.get(position).getLastName().length() > 0) {
                String _lastName = contactList.get(position).getLastName().replaceAll(" ", "");
                if (_name.length() > 0) {
                    _name += _lastName;
                } else {
                    _name = _lastName;
                }
                Log.d("_name goes here,..33::", _name);
            }
        }

        // A joined first and last name has no spaces, so it splits into one word and gets a
        // single-letter tile; a full name such as "John Smith" gets "JS". The tile key is the row
        // position as text.
        if (_name.length() > 0) {
            try {
                String[] userName = _name.split(" ");
                Bitmap letterTitleBitmap;
                LetterTileProvider tileProvider = new LetterTileProvider(activity);
                if (userName.length >= 2 && userName[0].length() > 0 && userName[1].length() > 0) {
                    letterTitleBitmap = tileProvider.getLetterTile(
                            String.valueOf(userName[0].charAt(0)) + String.valueOf(userName[1].charAt(0)), "" + position, tileSize, tileSize);
                } else {
                    if (userName.length > 0 && !(userName[0] == null || userName[0].length() <= 0)) {
                        letterTitleBitmap = tileProvider.getLetterTile(
                                String.valueOf(userName[0].charAt(0)), "" + position, tileSize, tileSize);

                    } else if (userName.length > 1 && !(userName[1] == null || userName[1].length() <= 0)) {
                        String contactNumber = userName[1].replaceAll(" ", "");
                        letterTitleBitmap = tileProvider.getLetterTile(
                                String.valueOf(userName[1].charAt(0)), "" + position, tileSize, tileSize);
                    } else {
                        letterTitleBitmap = tileProvider.getLetterTile(
                                "##", "" + position, tileSize, tileSize);
                    }
                }

                holder.imgNameTile.setImageBitmap(letterTitleBitmap);
            } catch (Exception e1) {
                // On an exception the tile view keeps whatever image it showed before.
                e1.printStackTrace();

            }
        } else {
            // With no name the row shows the default user icon and an empty name.
            holder.imgNameTile.setImageResource(R.drawable.ic_user_default_white);
        }

        holder.txtUserName.setText(_name);


        // Each non-null number gets a label and a trailing newline, except the home number, which
        // ends the text. With all three null the text is empty. Example: mobile 123 and home 456
        // give "Mo : 123", a newline, then "Home : 456".
        String number = "";

        if (contactList.get(position).getMobileNumber() != null)
            number = "Mo : " + contactList.get(position).getMobileNumber() + "\n";


        if (contactList.get(position).getWorkNumber() != null)
            number = number + "Work : " + contactList.get(position).getWorkNumber() + "\n";
        if (contactList.get(position).getHomeNumber() != null)
            number = number + "Home : " + contactList.get(position).getHomeNumber();

        holder.txtNumber.setText(number);

        // Detach the listener of a recycled holder so it does not update the previous item
        holder.chkContact.setOnCheckedChangeListener(null);
        holder.chkContact.setChecked(contactList.get(position).isChecked());

        // Stores the new state in the VCard at the bound position, then notifies the shared
        // listener. The listener gets no arguments, so it must read the list itself to learn what
        // changed.
        holder.chkContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
        CircleImageView imgNameTile;
        TextView txtUserName, txtNumber;
        AppCompatCheckBox chkContact;

        public MyViewHolder(View itemView) {
            super(itemView);

            imgNameTile = itemView.findViewById(R.id.imgNameTile);
            txtUserName = itemView.findViewById(R.id.txtUserName);
            txtNumber = itemView.findViewById(R.id.txtNumber);
            chkContact = itemView.findViewById(R.id.chkContact);

        }
    }

    /**
     * Static, so one listener serves every adapter instance and outlives any single adapter; while
     * it is null, check changes are only stored in the VCards.
     */
    private static onListCheckChangedListener listCheckChangedListener;

    public interface onListCheckChangedListener {
        void onListCheckChanged();
    }

    /**
     * Replaces the shared listener for all instances; passing null stops notifications.
     */
    public static void setOnListCheckChangedListener(onListCheckChangedListener listener) {
        listCheckChangedListener = listener;
    }

}
