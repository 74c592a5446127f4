/*
 * Shows vCard contacts waiting to be restored as rows with a letter tile, a derived name, the
 * stored numbers and a checkbox. The checkbox state is kept in each VCard's checked flag rather
 * than in the views, so it survives row recycling. Every toggle calls one listener held in a
 * static field, which is shared by all instances and stays set until setOnListCheckChangedListener
 * replaces it.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.adapters;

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

import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.models.VCard;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.LetterTileProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RestoreContactsListAdapter extends RecyclerView.Adapter<RestoreContactsListAdapter.MyViewHolder> {

    Activity activity;
    ArrayList<VCard> contactList;
    int tileSize;
    /**
     * Static, so one registration serves every adapter instance; it may be null, and the toggle
     * handler checks for that.
     */
    private static onListCheckChangedListener listCheckChangedListener;

    public RestoreContactsListAdapter(Activity activity, ArrayList<VCard> contactList) {
        this.contactList = contactList;
        this.activity = activity;
        // Tile width and height in pixels, read once from the letter_tile_size dimension.
        tileSize = this.activity.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public RestoreContactsListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(activity).inflate(R.layout.restore_contact_list_item, parent, false);

        return new RestoreContactsListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RestoreContactsListAdapter.MyViewHolder holder, final int position) {
        // The name is the full name when that is non-empty. Otherwise the first and last names are
        // joined with their spaces removed, so first name "Mary Ann" and last name "Lee" give
        // "MaryAnnLee". If all of them are null or empty, the name stays empty and the default
        // image is shown.
        String name = "";
        if (contactList.get(position).getFullName() != null && contactList.get(position).getFullName().length() > 0) {
            name = contactList.get(position).getFullName();
            Log.d("_name goes here,..11::", name);
        } else {
            if (contactList.get(position).getFirstName() != null || contactList.get(position).getLastName() != null) {
                if (contactList.get(position).getFirstName() != null && contactList.get(position).getFirstName().length() > 0) {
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
        }
        if (name.length() > 0) {
            try {
                // Splitting on spaces gives initials from the first two words: "John Smith" yields
                // "JS", while a joined name such as "MaryAnnLee" has no spaces and yields "M". The
                // row position, as a string, goes to the provider with the text.
                String[] arrPhoto = name.split(" ");
                Bitmap bitmapLetterTile;

                LetterTileProvider letterTileProvider = new LetterTileProvider(activity);
                if (arrPhoto.length >= 2 && arrPhoto[0].length() > 0 && arrPhoto[1].length() > 0) {
                    bitmapLetterTile = letterTileProvider.getLetterTile(String.valueOf(arrPhoto[0].charAt(0)) + String.valueOf(arrPhoto[1].charAt(0)), position + "", tileSize, tileSize);
                } else if (arrPhoto[0] != null && arrPhoto[0].length() > 0) {
                    bitmapLetterTile = letterTileProvider.getLetterTile(String.valueOf(arrPhoto[0].charAt(0)), position + "", tileSize, tileSize);
                } else if (arrPhoto[1] != null && arrPhoto[1].length() > 0) {
                    String myFirstName = arrPhoto[1].replaceAll(" ", "");
                    bitmapLetterTile = letterTileProvider.getLetterTile(String.valueOf(arrPhoto[1].charAt(0)), position + "", tileSize, tileSize);
                } else {
                    bitmapLetterTile = letterTileProvider.getLetterTile("##", position + "", tileSize, tileSize);
                }

                holder.imgNameTile.setImageBitmap(bitmapLetterTile);

            } catch (Exception e) {
                // A failure while drawing the tile is only logged, and no image is set for this
                // row in that case.
                e.printStackTrace();
            }
        } else {

            holder.imgNameTile.setImageResource(R.drawable.ic_user_default_white);
        }

        holder.txtUserName.setText(name);
        // Each number that is present adds a labelled line. The mobile and work lines end with a
        // newline and the home line does not, so a contact with only mobile and work numbers ends
        // on an empty line.
        String phoneNumber = "";
        if (contactList.get(position).getMobileNumber() != null) {
            phoneNumber += "Mo : " + contactList.get(position).getMobileNumber() + "\n";
        }
        if (contactList.get(position).getWorkNumber() != null) {
            phoneNumber += "Work : " + contactList.get(position).getWorkNumber() + "\n";
        }
        if (contactList.get(position).getHomeNumber() != null) {
            phoneNumber += "Home : " + contactList.get(position).getHomeNumber();
        }

        holder.txtNumber.setText(phoneNumber);
        // The old listener is detached before the check state is set. Otherwise a recycled row's
        // old listener would fire and write this state into the previous contact.
        holder.chkContact.setOnCheckedChangeListener(null);
        holder.chkContact.setChecked(contactList.get(position).isChecked());
        // The new listener captures this bind's position, writes the state into that VCard, and
        // then notifies the shared listener.
        holder.chkContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                contactList.get(position).setChecked(b);
                if (listCheckChangedListener != null) listCheckChangedListener.onListCheckChanged();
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
     * Replaces the listener for every instance at once, since the field is static.
     */
    public static  void setOnListCheckChangedListener(onListCheckChangedListener listener){
        listCheckChangedListener = listener;
    }

    /**
     * Takes no arguments, so it reports that some row's checked flag changed but not which row.
     */
    public interface onListCheckChangedListener {
        void onListCheckChanged();
    }
}
