/*
 * Shows saved backups as RecyclerView rows, one per BackupData, each with the backup time, the
 * file size in Kb, a label chosen by backupType and a checkbox. Tapping a row opens
 * ContactsUploadActivity when backupType is 1 and BackupRestoreActivity otherwise, passing the
 * file name and the formatted time. Checkbox changes are written into the data list, which callers
 * can read through the public field, and are then reported through a static listener that every
 * instance of this adapter shares.
 */
package com.raltavio.backupandrestore.contactbackupbackup.adapters;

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

import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.activity.BackupRestoreActivity;
import com.raltavio.backupandrestore.contactbackupbackup.activity.ContactsUploadActivity;
import com.raltavio.backupandrestore.contactbackupbackup.models.BackupData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BackupListAdapter extends RecyclerView.Adapter<BackupListAdapter.MyViewHolder> {
    private Activity activity;
    public ArrayList<BackupData> data;
    /**
     * Static, so the last listener set applies to every adapter instance until it is replaced;
     * onCheckedChanged checks it for null before calling it.
     */
    private static onListCheckChangedListener listCheckChangedListener;
    /**
     * Chooses both the row label and the screen a tap opens: 1 gives "Full backup (n)" rows that
     * open ContactsUploadActivity, 2 gives "Google Drive backup", and any other value gives
     * "Dropbox backup".
     */
    private int backupType = 1;

    public interface onListCheckChangedListener {
        void onListCheckChanged();
    }

    public static void setOnListCheckChangedListener(onListCheckChangedListener l) {
        listCheckChangedListener = l;
    }

    public BackupListAdapter(Activity activity, ArrayList<BackupData> data, int backupType) {
        this.data = data;
        this.activity = activity;
        this.backupType = backupType;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.backup_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Calendar calendar = Calendar.getInstance();
        // The stored time is a string of epoch milliseconds; a value that does not parse as a long
        // throws NumberFormatException here and the row is not bound.
        calendar.setTimeInMillis(Long.parseLong(data.get(position).getTimeInMillies()));
        // Formatted once per bind with the default locale and time zone, and the same string is
        // both shown and sent as the backupTime extra, so both screens show identical text.
        final String backupTime = new SimpleDateFormat("MMM, dd yyyy  hh:mm aa").format(calendar.getTime());
        holder.txtTime.setText(backupTime);
        // The stored size is shown as it is, with " Kb" appended and no unit conversion.
        holder.txtFileSize.setText(data.get(position).getFileSize() + " Kb");
        // The click reads data at the position captured during this bind.
        holder.mainLayout.setOnClickListener(view -> {
            if (backupType == 1) {
                Intent intent = new Intent(activity, ContactsUploadActivity.class);
                intent.putExtra("fileName", data.get(position).getFileName());
                intent.putExtra("backupTime", backupTime);
                // Only the contacts path sends totalContacts; the other branch sends just the file
                // name and the time.
                intent.putExtra("totalContacts", data.get(position).getTotalContacts());
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, BackupRestoreActivity.class);
                intent.putExtra("fileName", data.get(position).getFileName());
                intent.putExtra("backupTime", backupTime);
                activity.startActivity(intent);
            }
        });
        // Detach the recycled listener so it doesn't write into the previously bound item
        holder.chkBackup.setOnCheckedChangeListener(null);
        // The listener is still detached at this point, so restoring the stored state does not
        // fire onCheckedChanged and does not notify the shared listener.
        holder.chkBackup.setChecked(data.get(position).isChecked());
        holder.chkBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model is updated in place, so the checked state survives view recycling, and
                // a caller notified by the listener can scan data for checked entries.
                data.get(position).setChecked(isChecked);
                if (listCheckChangedListener != null) {
                    listCheckChangedListener.onListCheckChanged();
                }
            }
        });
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

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTime, txtFileSize, txtBackup;
        AppCompatCheckBox chkBackup;
        ImageView imgAccount;
        RelativeLayout mainLayout;

        public MyViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.mainLayout);
            imgAccount = view.findViewById(R.id.imgAccount);
            chkBackup = view.findViewById(R.id.chkBackup);
            txtBackup = view.findViewById(R.id.txtBackup);
            txtTime = view.findViewById(R.id.txtTimeOfBackup);
            txtFileSize = view.findViewById(R.id.txtFileSize);
        }
    }
}
