/*
 * Shows a checklist of VCard entries to pick for restore. Each row has a letter tile, a name and
 * labelled phone numbers. A checkbox writes its state back into the VCard at that position, so the
 * list itself holds the selection. It then notifies a listener kept in a static field, which is
 * shared by every adapter instance.
 */
package com.raltavio.backupandrestore.contactbackupbackup.adapters;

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

import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.models.VCard;
import com.raltavio.backupandrestore.contactbackupbackup.utils.LetterTileProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RestoreContactsListAdapter extends RecyclerView.Adapter<RestoreContactsListAdapter.MyViewHolder> {

    Activity activity;
    /**
     * Static, so one listener serves all instances and stays set across adapters until replaced.
     */
    private static onListCheckChangedListener listCheckChangedListener;


    public static void setOnListCheckChangedListener(onListCheckChangedListener onListCheckChanged)
    {
        listCheckChangedListener = onListCheckChanged;
    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imgNameTile;
        TextView txtUserName,txtNumber;
        AppCompatCheckBox chkContact;
        public MyViewHolder(View view) {
            super(view);
            imgNameTile = view.findViewById(R.id.imgNameTile);
            txtUserName = view.findViewById(R.id.txtUserName);
            txtNumber = view.findViewById(R.id.txtNumber);
            chkContact = view.findViewById(R.id.chkContact);
        }
    }
    /**
     * Pixel size of the letter_tile_size dimension, used as both tile width and height.
     */
    int tileSize;


    ArrayList<VCard> contactList;


    public RestoreContactsListAdapter(Activity activity, ArrayList<VCard> contactsList) {

        this.contactList = contactsList;
        this.activity = activity;
        tileSize = activity.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity)
                .inflate(R.layout.restore_contact_list_item, parent, false);

        return new MyViewHolder(itemView);


    }

    @Override
    public void onBindViewHolder(MyViewHolder holder,final int position) {

        String name = "";
        // A non-empty full name is used as is and keeps its spaces.
        if (contactList.get(position).getFullName() != null && contactList.get(position).getFullName().length() > 0) {
            name = contactList.get(position).getFullName();
            Log.d("_name goes here,..11::", name);
        }else if(contactList.get(position).getFirstName() != null || contactList.get(position).getLastName() != null) {

            if (contactList.get(position).getFirstName() != null && contactList.get(position).getFirstName().length() > 0) {
                String str = contactList.get(position).getFirstName();
                 name = str.replaceAll(" ", "");
                Log.d("_name goes here,..22::", name);
            }
            if (contactList.get(position).getLastName() != null && contactList.get(position).getLastName().length() > 0) {
                String str = contactList.get(position).getLastName();
                String lastname = str.replaceAll(" ", "");
                if (name.length() > 0) {
                    name = name + lastname;
                } else
                    name = lastname;
                Log.d("_name goes here,..33::", name);


            }
        }
        // Only a non-empty name gets a letter tile; an empty one shows the default user icon.
        if (name.length() > 0) {
            try {
                String array[] = name.split(" ");

                LetterTileProvider tileProvider = new LetterTileProvider(activity);
                Bitmap b;


                // A full name like "John Smith" gives "JS". A name built from first and last parts
                // has no spaces, so it yields one word and a single letter.
                if (array.length >= 2 && array[0].length() > 0 && array[1].length() > 0) {
                    b = tileProvider.getLetterTile(array[0].charAt(0) + "" + array[1].charAt(0)
                            + "", position + "", tileSize, tileSize);


                } else if (array.length > 0 && array[0].length() > 0) {
                    b = tileProvider.getLetterTile(array[0].charAt(0) + "", position + "",
                            tileSize, tileSize);


                } else if (array.length > 1 && array[1].length() > 0) {
                    String text = array[1].replaceAll(" ", "");
                    b = tileProvider.getLetterTile(array[1].charAt(0) + "", position + "",
                            tileSize, tileSize);


                } else {

                    b = tileProvider.getLetterTile("##", position + "", tileSize, tileSize);


                }

                holder.imgNameTile.setImageBitmap(b);


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {

            holder.imgNameTile.setImageResource(R.drawable.ic_user_default_white);

        }

        holder.txtUserName.setText(name);
        // Each non-null number gets a label, and null ones are left out. For example, mobile "111"
        // plus home "222" gives "Mo : 111\nHome : 222".
        String number = "";
        if(contactList.get(position).getMobileNumber()!=null)
            number = "Mo : "+contactList.get(position).getMobileNumber()+"\n";
        if(contactList.get(position).getWorkNumber()!=null)
            number = number+"Work : "+contactList.get(position).getWorkNumber()+"\n";
        if(contactList.get(position).getHomeNumber()!=null)
            number = number+"Home : "+contactList.get(position).getHomeNumber();
        holder.txtNumber.setText(number);
        // detach the recycled listener so restoring the state doesn't write into another row
        holder.chkContact.setOnCheckedChangeListener(null);
        holder.chkContact.setChecked(contactList.get(position).isChecked());
        holder.chkContact.setOnCheckedChangeListener(new AppCompatCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The state is stored in the VCard before the listener fires, so the listener sees
                // the updated selection when it reads the list.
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


    /**
     * The callback carries no arguments, so receivers must read the checked flags from the VCard
     * list themselves.
     */
    public interface onListCheckChangedListener
    {
        void onListCheckChanged();
    }
}
