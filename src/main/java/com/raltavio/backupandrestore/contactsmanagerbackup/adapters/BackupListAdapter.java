/*
 * Shows saved backups as rows, each with a formatted time, a size, a label for the kind of backup
 * and a checkbox. The int backupType set at construction drives both the label and which activity
 * a row tap opens. Type 1 opens ContactsUploadActivity with the contact count, and any other value
 * opens BackupRestoreActivity. Checkbox changes are written straight into the BackupData items and
 * then announced through one static listener shared by every adapter instance.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.adapters;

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

import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.activity.BackupRestoreActivity;
import com.raltavio.backupandrestore.contactsmanagerbackup.activity.ContactsUploadActivity;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.BackupData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BackupListAdapter extends RecyclerView.Adapter<BackupListAdapter.MyViewHolder> {

    /**
     * Static, so it is shared across all instances and the last call to
     * setOnListCheckChangedListener wins. It may stay null, which the check handler allows for.
     */
    private static onListCheckChangedListener listCheckChangedListener;
    public ArrayList<BackupData> data;
    /**
     * 1 is a full local backup, 2 is Google Drive and anything else is Dropbox. The constructor
     * always overwrites this default.
     */
    private int backupType = 1;
    private Activity activity;

    public BackupListAdapter(Activity activity, ArrayList<BackupData> data, int backupType) {
        this.data = data;
        this.activity = activity;
        this.backupType = backupType;
    }

    public static void setOnListCheckChangedListener(onListCheckChangedListener listCheckChangedListener) {
        BackupListAdapter.listCheckChangedListener = listCheckChangedListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.backup_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        Calendar cal = Calendar.getInstance();
        // getTimeInMillies holds epoch milliseconds as text. A non-numeric value makes
        // Long.parseLong throw NumberFormatException while the row is being bound.
        cal.setTimeInMillis(Long.parseLong(data.get(position).getTimeInMillies()));
        // The pattern gives an abbreviated month, a comma, a two-digit day and four-digit year,
        // two spaces, then 12-hour time with an AM/PM marker. The same string is sent as the
        // backupTime extra, so the next screen shows exactly what the row shows.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM, dd yyyy  hh:mm aa");
        final String dateTxt = formatter.format(cal.getTime());

        holder.txtTime.setText(dateTxt);
        // The stored size is shown unchanged with " Kb" appended; no unit conversion happens here.
        holder.txtFileSize.setText(data.get(position).getFileSize() + " Kb");

        holder.mainLayout.setOnClickListener(v -> {
            // Only type 1 sends totalContacts; the restore screen gets just the file name and the
            // time.
            if (backupType == 1) {
                Intent intent = new Intent(activity, ContactsUploadActivity.class);
                intent.putExtra("fileName", data.get(position).getFileName());
                intent.putExtra("backupTime", dateTxt);
                intent.putExtra("totalContacts", data.get(position).getTotalContacts());
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, BackupRestoreActivity.class);
                intent.putExtra("fileName", data.get(position).getFileName());
                intent.putExtra("backupTime", dateTxt);
                activity.startActivity(intent);
            }
        });

        // The tick comes from the model so that a recycled row shows this item's state.
        holder.chkBackup.setOnCheckedChangeListener(null);
        holder.chkBackup.setChecked(data.get(position).isChecked());
        holder.chkBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model is updated before the listener fires, so the listener can read the
                // current checked states from data.
                data.get(position).setChecked(isChecked);
                if (listCheckChangedListener != null) {
                    listCheckChangedListener.onListCheckChanged();
                }
            }
        });

        // This uses the same type mapping as the click handler; only type 1 shows the count, e.g.
        // "Full backup (250)".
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

    public interface onListCheckChangedListener {
        void onListCheckChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainLayout;
        TextView txtBackup, txtTime, txtFileSize;
        ImageView imgAccount;
        AppCompatCheckBox chkBackup;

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
