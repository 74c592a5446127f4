/*
 * Binds each BackupData entry to a row showing its formatted backup time, its size in Kb, a
 * checkbox and a label chosen by the adapter's backup type. Tapping a row opens
 * ContactsUploadActivity for local backups (type 1), or BackupRestoreActivity for any other type,
 * passing the file name and the formatted time. Checkbox changes are written back into the entry
 * and reported through one static listener shared by every instance.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.adapters;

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

import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.activity.BackupRestoreActivity;
import com.raltavio.backupandrestore.callloghistoryandbackup.activity.ContactsUploadActivity;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.BackupData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BackupListAdapter extends RecyclerView.Adapter<BackupListAdapter.MyViewHolder> {
    /**
     * Static, so one registered listener serves every adapter instance, and a later
     * setOnListCheckChangedListener call replaces it for all of them.
     */
    private static onListCheckChangedListener listCheckChangedListender;
    /**
     * The constructor keeps the caller's list rather than a copy, so checked states written during
     * binding are seen by whoever holds that list.
     */
    public ArrayList<BackupData> data;
    private Activity activity;
    // 1: local backup, 2: Google Drive backup, anything else: Dropbox backup
    private int backupType = 1;

    public BackupListAdapter(Activity activity, ArrayList<BackupData> data, int backupType) {
        this.data = data;
        this.activity = activity;
        this.backupType = backupType;
    }

    public static void setOnListCheckChangedListener(onListCheckChangedListener listCheckChangedListender) {
        BackupListAdapter.listCheckChangedListender = listCheckChangedListender;
    }

    @Override
    public BackupListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.backup_list_item, parent, false);

        return new BackupListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BackupListAdapter.MyViewHolder holder, final int position) {
        Calendar calendar = Calendar.getInstance();
        // The stored time is a decimal string of epoch milliseconds; a non-numeric value makes
        // Long.parseLong throw during binding.
        calendar.setTimeInMillis(Long.parseLong(data.get(position).getTimeInMillies()));
        // Abbreviated month, day and year, then 12-hour time with an AM/PM marker; this
        // constructor formats in the device's default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM, dd yyyy  hh:mm aa");
        // Computed once per bind and reused as the backupTime extra, so the opened screen gets the
        // same text the row shows.
        final String sTime = dateFormat.format(calendar.getTime());
        holder.txtTime.setText(sTime);
        // The stored size is shown unchanged with " Kb" appended; no unit conversion happens here.
        holder.txtFileSize.setText(data.get(position).getFileSize() + " Kb");

        // The lambda calls data.get(position) at tap time, so it reads whatever entry then sits at
        // the bind-time position.
        holder.mainLayout.setOnClickListener(v -> {
            if (backupType == 1) {
                Intent intent = new Intent(activity, ContactsUploadActivity.class);
                intent.putExtra("fileName", data.get(position).getFileName());
                intent.putExtra("backupTime", sTime);
                // Only local backups pass totalContacts; the other branch leaves it out.
                intent.putExtra("totalContacts", data.get(position).getTotalContacts());
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, BackupRestoreActivity.class);
                intent.putExtra("fileName", data.get(position).getFileName());
                intent.putExtra("backupTime", sTime);
                activity.startActivity(intent);
            }
        });
        // Detaching the old listener before setting the checked state keeps a recycled view's old
        // listener from firing against this row.
        holder.chkBackup.setOnCheckedChangeListener(null);
        // Restores the row's state from the model so a recycled view does not keep another entry's
        // check.
        holder.chkBackup.setChecked(data.get(position).isChecked());
        holder.chkBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model is updated before the callback fires, so the list already holds the
                // new state when onListCheckChanged runs.
                data.get(position).setChecked(isChecked);
                if (listCheckChangedListender != null)
                    listCheckChangedListender.onListCheckChanged();
            }
        });
        // Type 1 shows the contact count, e.g. an entry with 120 contacts reads "Full backup
        // (120)"; type 2 and any other value get fixed labels.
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
     * The callback carries no arguments, so the receiver learns only that some check changed and
     * must scan the data itself.
     */
    public interface onListCheckChangedListener {
        public void onListCheckChanged();
    }

    /**
     * Looks up each row's views once at inflation, so binding only sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout;
        ImageView imgAccount;
        AppCompatCheckBox chkBackup;
        TextView txtBackup;
        TextView txtTime;
        TextView txtFileSize;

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
