/*
 * Shows saved backups as a RecyclerView list, one row per BackupData entry, with its time, size, a
 * kind label and a checkbox. The backupType chosen at construction decides both the row label and
 * which activity a row tap opens; the tap passes the file name and the formatted time as extras.
 * Checkbox changes are written straight into the shared data list and then reported through a
 * single static listener. Because that listener is static, every adapter instance reports to
 * whichever listener was set last.
 */
package com.raltavio.backupandrestore.contact.adapters;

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

import com.raltavio.backupandrestore.contact.Database.DBAdapter;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.activity.BackupRestoreActivity;
import com.raltavio.backupandrestore.contact.activity.ContactsUploadActivity;
import com.raltavio.backupandrestore.contact.models.BackupData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BackupListAdapter extends RecyclerView.Adapter<BackupListAdapter.MyViewHolder> {
    private Activity activity;
    /**
     * Static, so it is shared by all adapter instances and outlives any one of them; until a
     * listener is set, a check change updates only the model.
     */
    private static onListCheckChangedListener listCheckChangedListener;
    /**
     * Public and held by reference, so checked state written into these entries is visible to the
     * owner of the list when the listener fires.
     */
    public ArrayList<BackupData> data;
    private int backupType=DBAdapter.LOCAL;//LOCAL for full backup, GOOGLE_DRIVE for google drive, otherwise dropbox

    public BackupListAdapter(Activity activity, ArrayList<BackupData> data,int type) {
        this.data = data;
        this.activity = activity;
        backupType = type;
    }

    public static void setOnListCheckChangedListener(onListCheckChangedListener listener) {
        listCheckChangedListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.backup_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Calendar cal = Calendar.getInstance();
        // The stored time is a string of epoch milliseconds; a non-numeric value makes
        // Long.parseLong throw NumberFormatException and the bind fails.
        cal.setTimeInMillis(Long.parseLong(data.get(position).getTimeInMillies()));

        // A new formatter is built on every bind with the device's default locale; hh gives a
        // 12-hour clock and aa the AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM, dd yyyy  hh:mm aa");

        final String dateVal = sdf.format(cal.getTime());

        holder.txtTime.setText(dateVal);
        // The size is shown as stored with a " Kb" suffix, so a stored 512 displays as "512 Kb";
        // no unit conversion happens here.
        holder.txtFileSize.setText(data.get(position).getFileSize() + " Kb");
        holder.mainLayout.setOnClickListener(view -> {
            // Full backups (LOCAL) open ContactsUploadActivity and also pass totalContacts; every
            // other type opens BackupRestoreActivity with only the file name and time.
            if (backupType == DBAdapter.LOCAL) {
                Intent intent = new Intent(activity, ContactsUploadActivity.class);
                intent.putExtra("fileName", data.get(position).getFileName());
                intent.putExtra("backupTime",dateVal);
                intent.putExtra("totalContacts",data.get(position).getTotalContacts());
                activity.startActivity(intent);
            }else{
                Intent intent = new Intent(activity, BackupRestoreActivity.class);
                intent.putExtra("fileName", data.get(position).getFileName());
                intent.putExtra("backupTime",dateVal);
                activity.startActivity(intent);
            }

        });

        // drop the recycled view's listener so it doesn't fire for its old position
        holder.chkBackup.setOnCheckedChangeListener(null);
        holder.chkBackup.setChecked(data.get(position).isChecked());
        holder.chkBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model is written first so that a listener reading data sees the new state,
                // and so that the row shows the right state when it is rebound.
                data.get(position).setChecked(isChecked);
                if (listCheckChangedListener != null) {
                    listCheckChangedListener.onListCheckChanged();
                }
            }
        });
        // Only full backups show a contact count; for example, 120 contacts gives "Full backup
        // (120)".
        if(backupType ==DBAdapter.LOCAL){
            holder.txtBackup.setText("Full backup ("+data.get(position).getTotalContacts()+")");
        }else if(backupType == DBAdapter.GOOGLE_DRIVE){
            holder.txtBackup.setText("Google Drive backup");
        }else{
            holder.txtBackup.setText("Dropbox backup");
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainLayout;
        TextView txtTime, txtFileSize,txtBackup;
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

    /**
     * The callback carries no arguments, so receivers must scan data for isChecked to learn the
     * current selection.
     */
    public interface onListCheckChangedListener {
        void onListCheckChanged();
    }
}
