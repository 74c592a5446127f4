/*
 * Lists saved backups as checkable rows. Each row shows the backup time, size in Kb and a label
 * that depends on backupType. The checked state is kept on each BackupData item, so callers read
 * the selection back from the public data list. A tap on a row opens one of two activities and
 * passes it the file name and the formatted time. A checkbox change notifies a single listener
 * shared by every instance.
 */
package com.raltavio.backupandrestore.backupcontacts.adapters;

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

import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.activity.BackupRestoreActivity;
import com.raltavio.backupandrestore.backupcontacts.activity.ContactsUploadActivity;
import com.raltavio.backupandrestore.backupcontacts.models.BackupData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BackupListAdapter extends RecyclerView.Adapter<BackupListAdapter.MyViewHolder> {

    private Activity activity;
    public ArrayList<BackupData> data;
    /**
     * A value of 1 labels rows as full backups with the contact count and opens
     * ContactsUploadActivity on tap. A value of 2 labels them Google Drive, and any other value
     * labels them Dropbox. Every value other than 1 opens BackupRestoreActivity on tap.
     */
    private int backupType = 1;

    public BackupListAdapter(Activity activity, ArrayList<BackupData> data, int backupType) {
        this.data = data;
        this.activity = activity;
        this.backupType = backupType;
    }

    public interface onListCheckChangedListener{
        void onListCheckChanged();
    }

    /**
     * This field is static, so it is shared by every adapter instance. Each call to
     * setOnListCheckChangedListener replaces the previous listener, and passing null turns
     * notifications off.
     */
    private static onListCheckChangedListener listCheckChangedListener;

    public static void setOnListCheckChangedListener(onListCheckChangedListener listener) {
        listCheckChangedListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_list_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Calendar cal = Calendar.getInstance();
        // The timestamp is stored as a string of epoch milliseconds. Long.parseLong throws
        // NumberFormatException on a non-numeric value, and nothing here catches it, so the error
        // leaves onBindViewHolder.
        cal.setTimeInMillis(Long.parseLong(data.get(position).getTimeInMillies()));
        // The pattern gives the abbreviated month, a comma, the day, the four-digit year, two
        // spaces, then 12-hour time with an AM/PM marker. The same string is shown in the row and
        // sent to the next screen as backupTime.
        String date=new SimpleDateFormat("MMM, dd yyyy  hh:mm aa").format(cal.getTime());

        holder.txtTime.setText(date);
        holder.txtFileSize.setText(data.get(position).getFileSize()+" Kb");

        // The lambda captures position and date as they were at bind time, so the tap reads the
        // item at that index in data.
        holder.mainLayout.setOnClickListener(view->{
            // Only the type-1 screen also receives totalContacts; the other screen gets just the
            // file name and time.
            if (backupType==1){
                Intent intent=new Intent(activity, ContactsUploadActivity.class);
                intent.putExtra("fileName",data.get(position).getFileName());
                intent.putExtra("backupTime",date);
                intent.putExtra("totalContacts",data.get(position).getTotalContacts());
                activity.startActivity(intent);
            }else{
                Intent intent=new Intent(activity, BackupRestoreActivity.class);
                intent.putExtra("fileName",data.get(position).getFileName());
                intent.putExtra("backupTime",date);
                activity.startActivity(intent);
            }
        });

        // The previous row's listener is detached before the checked state is set, so on a recycled
        // holder this call cannot write the value into another row's item.
        holder.chkBackup.setOnCheckedChangeListener(null);
        holder.chkBackup.setChecked(data.get(position).isChecked());
        holder.chkBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The item's flag is updated before the listener runs, so the listener sees the
                // new selection when it reads data.
                data.get(position).setChecked(checked);
                if (listCheckChangedListener!=null){
                    listCheckChangedListener.onListCheckChanged();
                }
            }
        });

         // For type 1 the count comes from the item, for example "Full backup (250)" when
         // getTotalContacts returns 250.
         if (backupType==1){
            holder.txtBackup.setText("Full backup ("+data.get(position).getTotalContacts()+")");
        }else if (backupType==2){
            holder.txtBackup.setText("Google Drive backup");
        }else {
            holder.txtBackup.setText("Dropbox backup");
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once per inflated layout so later binds reuse them. imgAccount is
     * looked up but this adapter never sets it.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainLayout;
        ImageView imgAccount;
        AppCompatCheckBox chkBackup;
        TextView txtBackup;
        TextView txtTime;
        TextView txtFileSize;

        public MyViewHolder(View itemView) {
            super(itemView);

            mainLayout=itemView.findViewById(R.id.mainLayout);

            imgAccount=itemView.findViewById(R.id.imgAccount);
            chkBackup=itemView.findViewById(R.id.chkBackup);
            txtBackup=itemView.findViewById(R.id.txtBackup);
            txtTime=itemView.findViewById(R.id.txtTimeOfBackup);
            txtFileSize=itemView.findViewById(R.id.txtFileSize);
        }
    }
}
