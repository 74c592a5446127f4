/*
 * Shows a list of contact-backup entries, with one row per BackupData giving the backup time, size
 * and a label that depends on backupType, plus a checkbox. Tapping a row opens
 * ContactsUploadActivity for local backups or BackupRestoreActivity otherwise, and passes the file
 * name and the formatted time as extras. Checkbox changes are written straight into the shared
 * data list and then reported through one static listener, so the hosting screen can re-read which
 * entries are checked.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.adapters;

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

import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.activity.BackupRestoreActivity;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.activity.ContactsUploadActivity;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.BackupData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BackupListAdapter extends RecyclerView.Adapter<BackupListAdapter.MyViewHolder> {

    private Activity activity;
    public ArrayList<BackupData> data;
    /**
     * Static, so one listener serves every adapter instance. The last call to
     * setOnListCheckChangedListener replaces any earlier one, and it stays set until replaced.
     */
    private static onListCheckChangedListener listCheckChangedListener;
    // 1 = local backup, 2 = Google Drive backup, anything else = Dropbox backup
    private int backupType = 1;

    public interface onListCheckChangedListener {
        void onListCheckChanged();
    }

    public static void setOnListCheckChangedListener(onListCheckChangedListener listCheckChangedListener1) {
        listCheckChangedListener = listCheckChangedListener1;
    }

    /**
     * The list is kept by reference, so the caller and the adapter share the same BackupData
     * objects and their check state.
     */
    public BackupListAdapter(Activity activity1, ArrayList<BackupData> datas, int backupType) {
        data = datas;
        activity = activity1;
        this.backupType = backupType;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_list_item, parent, false);
        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Calendar calendar = Calendar.getInstance();
        // The stored time is a string of epoch milliseconds, and a non-numeric value makes
        // Long.parseLong throw during binding.
        calendar.setTimeInMillis(Long.parseLong(data.get(position).getTimeInMillies()));
        // The pattern gives the abbreviated month, a two-digit day and the year, two spaces, then
        // 12-hour time with an AM/PM marker, in the default locale and time zone. A new formatter
        // is built on every bind.
        SimpleDateFormat format = new SimpleDateFormat("MMM, dd yyyy  hh:mm aa");
        final String formatedTime = format.format(calendar.getTime());
        holder.txtTime.setText(formatedTime);
        // The size is shown as stored with a " Kb" suffix, so 12 becomes "12 Kb". No unit
        // conversion happens here.
        holder.txtFileSize.setText(data.get(position).getFileSize() + " Kb");
        // The lambda captures the position and the formatted string from bind time, so the extras
        // describe the row as it was bound.
        holder.mainLayout.setOnClickListener(v -> {
            if (backupType == 1) {
                // Only local backups send totalContacts as an extra.
                Intent intent = new Intent(activity, ContactsUploadActivity.class);
                intent.putExtra("fileName", data.get(position).getFileName());
                intent.putExtra("backupTime", formatedTime);
                intent.putExtra("totalContacts", data.get(position).getTotalContacts());
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, BackupRestoreActivity.class);
                intent.putExtra("fileName", data.get(position).getFileName());
                intent.putExtra("backupTime", formatedTime);
                activity.startActivity(intent);
            }

        });
        // The stored check state is applied before the new listener is attached, so a recycled row
        // shows this item's state.
        holder.chkBackup.setOnCheckedChangeListener(null);
        holder.chkBackup.setChecked(data.get(position).isChecked());
        holder.chkBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model is updated before the listener is notified, so the listener sees the
                // new state when it reads data.
                data.get(position).setChecked(isChecked);
                if (listCheckChangedListener != null) {
                    listCheckChangedListener.onListCheckChanged();
                }
            }
        });
        // Local rows show the contact count, so 250 contacts gives "Full backup (250)".
        if (backupType == 1) {
            holder.txtBackup.setText("Full backup (" + data.get(position).getTotalContacts() + ")");
        } else if (backupType == 2) {
            holder.txtBackup.setText("Google Drive backup");
        } else holder.txtBackup.setText("Dropbox backup");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once per inflated layout so that binding does not repeat
     * findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtBackup, txtFileSize, txtTime;
        ImageView imgAccount;
        AppCompatCheckBox chkBackup;
        RelativeLayout mainLayout;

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
