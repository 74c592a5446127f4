/*
 * Binds VCard entries to checkbox rows that show a name tile, a name and labelled phone numbers.
 * onBindViewHolder builds the display name from the full name, or else from first and last names
 * stripped of spaces. It then draws a letter tile from the first one or two words and lists
 * whichever of the mobile, work and home numbers are present. Each checkbox writes its state back
 * into its VCard and then notifies one static listener shared by all instances, which is set
 * through setOnListCheckChangedListener.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.adapters;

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

import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.VCard;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.LetterTileProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RestoreContactsListAdapter extends RecyclerView.Adapter<RestoreContactsListAdapter.MyViewHolder> {

    /**
     * The list the caller passed in, not a copy; checkbox changes mutate its VCard objects in
     * place.
     */
    ArrayList<VCard> contactList;
    Activity activity;
    int tileSize;
    /**
     * Static, so one listener serves every instance of this adapter and stays set until it is
     * replaced.
     */
    private static onListCheckChangedListener listCheckChangedListener;


    public RestoreContactsListAdapter(Activity activity, ArrayList<VCard> contactList) {

        this.contactList = contactList;
        this.activity = activity;
        // Tile width and height in pixels, read once from the letter_tile_size dimension.
        tileSize = activity.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public RestoreContactsListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View viewItem = LayoutInflater.from(activity).inflate(R.layout.restore_contact_list_item, parent, false);
        return new MyViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Uses the full name if present. Otherwise first and last names are stripped of spaces and
        // joined with one space, e.g. "Ann Marie" and "Lee" become "AnnMarie Lee", giving a
        // two-letter tile.
        String name = "";
        if (contactList.get(position).getFullName() != null && contactList.get(position).getFullName().length() > 0) {

            name = contactList.get(position).getFullName();
            Log.d("_name goes here,..11::", name);

        } else if (contactList.get(position).getFirstName() != null || contactList.get(position).getLastName() != null) {

            if (contactList.get(position).getFirstName() != null && contactList.get(position).getFirstName().length() > 0) {

                name = contactList.get(position).getFirstName();
                name = name.replaceAll(" ", "");
                Log.d("_name goes here,..22::", name);
            }
            if (contactList.get(position).getLastName() != null && contactList.get(position).getLastName().length() > 0) {

                String aName = contactList.get(position).getLastName();
                aName = aName.replaceAll(" ", "");
                if (name.length() > 0)
                    name += " " + aName;
                else
                    name = aName;
                Log.d("_name goes here,..33::", name);
            }
        }


        // An empty name, which means no name field had text, gets the default image and an empty
        // name label.
        if (name.length() > 0) {

            try {

                // A full name may hold more than two words, but only the first two give initials.
                String[] strings = name.split(" ");
                LetterTileProvider letterTileProvider = new LetterTileProvider(activity);

                Bitmap bitmap;
                // The full name "Mary Ann Lee" gives "MA", and a single word such as "Lee" gives
                // "L".
                if (strings.length >= 2 && strings[0].length() > 0 && strings[1].length() > 0) {

                    bitmap = letterTileProvider.getLetterTile(String.valueOf(strings[0].charAt(0)) + String.valueOf(strings[1].charAt(0)), position + "", tileSize, tileSize);
                } else {

                    if (strings[0] != null && strings[0].length() > 0) {
                        bitmap = letterTileProvider.getLetterTile(String.valueOf(strings[0].charAt(0)), position + "", tileSize, tileSize);

                    } else if (strings[1] != null && strings[1].length() > 0) {
                        strings[1].replaceAll(" ", "");
                        bitmap = letterTileProvider.getLetterTile(String.valueOf(strings[1].charAt(0)), position + "", tileSize, tileSize);
                    } else {
                        bitmap = letterTileProvider.getLetterTile("##", position + "", tileSize, tileSize);

                    }
                }


                // The bitmap is set directly with no image request involved, so nothing needs
                // clearing when the row is reused.
                holder.imgNameTile.setImageBitmap(bitmap);

            } catch (Exception e) {

                // A failed tile falls back to the default image.
                e.printStackTrace();
                holder.imgNameTile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {


            holder.imgNameTile.setImageResource(R.drawable.ic_user_default_white);
        }

        // The label shows the same built name that fed the tile, so space-stripped first and last
        // names appear here stripped as well.
        holder.txtUserName.setText(name);

        String number = "";

        // Only non-null numbers appear, each with a label. A mobile "123" and a home "456" give
        // "Mo : 123\nHome : 456", and with no numbers the text is empty.
        if (contactList.get(position).getMobileNumber() != null)
            number += "Mo : " + contactList.get(position).getMobileNumber() + "\n";

        if (contactList.get(position).getWorkNumber() != null)
            number += "Work : " + contactList.get(position).getWorkNumber() + "\n";

        if (contactList.get(position).getHomeNumber() != null)
            number += "Home : " + contactList.get(position).getHomeNumber();

        holder.txtNumber.setText(number);

        // The previous bind's listener is detached before this is set. Otherwise it would fire and
        // write this state into another row's item.
        holder.chkContact.setOnCheckedChangeListener(null);
        holder.chkContact.setChecked(contactList.get(position).isChecked());

        holder.chkContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {

                // Uses the position captured at bind time to update that VCard's checked flag,
                // then notifies the shared listener.
                contactList.get(position).setChecked(b);

                if (listCheckChangedListener != null){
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
     * Caches the row's tile, name, number and checkbox views so each bind avoids repeated lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        CircleImageView imgNameTile;
        TextView txtUserName, txtNumber;
        AppCompatCheckBox chkContact;

        public MyViewHolder(View itemView) {
            super(itemView);

            imgNameTile = (CircleImageView) itemView.findViewById(R.id.imgNameTile);
            txtUserName = (TextView) itemView.findViewById(R.id.txtUserName);
            txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
            chkContact = (AppCompatCheckBox) itemView.findViewById(R.id.chkContact);

        }
    }


    /**
     * Replaces the listener for every instance at once, and passing null stops the notifications.
     */
    public static void setOnListCheckChangedListener(onListCheckChangedListener listener)
    {
        listCheckChangedListener = listener;
    }


    public interface onListCheckChangedListener
    {
        void onListCheckChanged();

    }
}
