/*
 * Shows saved backups as rows with the backup time, size, a checkbox and a type label, and opens a
 * detail screen when a row is tapped. The backupType given to the constructor decides both the
 * label text and which activity a tap starts. Type 1 opens ContactsUploadActivity and passes the
 * contact count, and every other type opens BackupRestoreActivity. Checkbox changes are written
 * straight into the BackupData list and then reported through a static listener that all instances
 * share, so only the most recently registered listener is told.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.activity.BackupRestoreActivity;
import com.raltavio.backupandrestore.contactsbackuprestore.activity.ContactsUploadActivity;
import com.raltavio.backupandrestore.contactsbackuprestore.models.BackupData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BackupListAdapter extends RecyclerView.Adapter<BackupListAdapter.MyViewHolder> {
    /**
     * Public and held by reference, so outside code can read the checked flags that the rows write
     * back. Rows index this list by adapter position.
     */
    public ArrayList<BackupData> data;
    private Activity activity;
    // List Model
    // 1- Full backup
    // 2- Google Drive backup
    // any other value - Dropbox backup
    private int backupType = 1;
    /**
     * Static, so one registration serves every instance of this adapter. While it is null,
     * checkbox changes are still stored in the models but nobody is notified.
     */
    private static onListCheckChangedListener listCheckChangedListener;

    public interface onListCheckChangedListener {
        void onListCheckChanged();
    }

    public BackupListAdapter(Activity activity, ArrayList<BackupData> data, int backupType) {
        this.data = data;
        this.activity = activity;
        this.backupType = backupType;

    }

    /**
     * Replaces any listener registered before; passing null turns notifications off.
     */
    public static void setOnListCheckChangedListener(onListCheckChangedListener myListenerIn) {
        listCheckChangedListener = myListenerIn;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.backup_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        Calendar calendar = Calendar.getInstance();
        // The stored time is a string of epoch milliseconds. A non-numeric value makes
        // Long.parseLong throw NumberFormatException while the row is being bound.
        calendar.setTimeInMillis(Long.parseLong(data.get(position).getTimeInMillies()));
        // Shows the month abbreviation, day and year, then a 12-hour clock with an AM/PM marker.
        // SimpleDateFormat formats with the device's default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("MMM, dd yyyy  hh:mm aa");
        String time = format.format(calendar.getTime());
        holder.txtTime.setText(time);

        // The size is shown exactly as stored with a Kb suffix, so a stored value of 120 reads
        // "120 Kb".
        holder.txtFileSize.setText(data.get(position).getFileSize() + " Kb");
        // The lambda captures this bind's position and formatted time, so the extras carry the
        // same time text the row shows.
        holder.mainLayout.setOnClickListener(v -> {
            if (backupType == 1) {
                Intent intent = new Intent(activity, ContactsUploadActivity.class);
                intent.putExtra("fileName", data.get(position).getFileName());
                intent.putExtra("backupTime", time);
                intent.putExtra("totalContacts", data.get(position).getTotalContacts());
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, BackupRestoreActivity.class);
                intent.putExtra("fileName", data.get(position).getFileName());
                intent.putExtra("backupTime", time);
                activity.startActivity(intent);
            }
        });

        // Detach the listener of a recycled row so setChecked doesn't update the previous item
        holder.chkBackup.setOnCheckedChangeListener(null);
        holder.chkBackup.setChecked(data.get(position).isChecked());
        holder.chkBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the state into the model so it survives recycling and is applied again on
                // the next bind.
                data.get(position).setChecked(isChecked);
                if (listCheckChangedListener != null) {
                    listCheckChangedListener.onListCheckChanged();
                }
            }
        });

        // Type 1 labels include the contact count, so a backup holding 250 contacts reads "Full
        // backup (250)".
        if (backupType == 1) {
            holder.txtBackup.setText("Full backup (" + data.get(position).getTotalContacts() + ")");
        } else if (backupType == 2) {
            holder.txtBackup.setText("Google Drive backup");
        } else {
            holder.txtBackup.setText("Dropbox backup");
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's child views once per inflated row so binding does no findViewById calls.
     * imgAccount is looked up, but this adapter never sets it.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        ImageView imgAccount;
        AppCompatCheckBox chkBackup;
        TextView txtBackup, txtTime, txtFileSize;

        public MyViewHolder(View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            imgAccount = (ImageView) itemView.findViewById(R.id.imgAccount);
            chkBackup = (AppCompatCheckBox) itemView.findViewById(R.id.chkBackup);
            txtBackup = (TextView) itemView.findViewById(R.id.txtBackup);
            txtTime = (TextView) itemView.findViewById(R.id.txtTimeOfBackup);
            txtFileSize = (TextView) itemView.findViewById(R.id.txtFileSize);
        }
    }
}
