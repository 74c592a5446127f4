/*
 * Lists the call log entries for one user in a RecyclerView, with a time, number, duration and a
 * call-type icon in each row. The list can be replaced through setData, which redraws all rows.
 * Timestamps are shown as "Today" plus a time when they fall on the current calendar day, and as a
 * full date otherwise.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.CallLogsData;

import java.util.ArrayList;
import java.util.Calendar;

public class UserDetailCallAdapter extends RecyclerView.Adapter<UserDetailCallAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<CallLogsData> logsList;

    public UserDetailCallAdapter(Context mContext, ArrayList<CallLogsData> list) {
        this.mContext = mContext;
        this.logsList = list;
    }

    /**
     * Swaps in the new list and refreshes every row, with no item-level change animations; the
     * list is not copied.
     */
    public void setData(ArrayList<CallLogsData> callLogs) {
        logsList = callLogs;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the parent but without attaching, so the row keeps the layout params from
        // its XML.
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_profile_calllog_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {
        CallLogsData callLogsData = logsList.get(position);
        myViewHolder.txtCallTime.setText(getFormattedDate(callLogsData.getDate()));
        myViewHolder.txtNumber.setText(callLogsData.getCallerNumber());
        myViewHolder.txtCallDuration.setText(callLogsData.getDurationStr());
        // Only the exact strings "Outgoing" and "Incoming" are matched; any other type, missed
        // calls included, gets the missed-call icon.
        if (callLogsData.getCallType().equals("Outgoing")) {
            myViewHolder.imgCallType.setImageResource(R.drawable.iv_outgoingcall);
        } else if (callLogsData.getCallType().equals("Incoming")) {
            myViewHolder.imgCallType.setImageResource(R.drawable.iv_incomingcall);
        } else {
            myViewHolder.imgCallType.setImageResource(R.drawable.iv_misscalled);
        }
    }

    @Override
    public int getItemCount() {
        return logsList.size();
    }

    /**
     * Compares year and day of year in the device's default time zone, so yesterday evening
     * already uses the long format. A same-day time gives something like "Today 09:05 PM"; older
     * times give weekday name, month name, day, year and a 12-hour time.
     */
    public String getFormattedDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);
        Calendar now = Calendar.getInstance();
        final String timeFormatString = "hh:mm a";
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format(timeFormatString, smsTime);
        } else {
            return DateFormat.format("EEEE, MMMM dd yyyy hh:mm a", smsTime).toString();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtCallTime;
        TextView txtNumber;
        TextView txtCallDuration;
        ImageView imgCallType;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtCallTime = itemView.findViewById(R.id.txtCallTime);
            txtNumber = itemView.findViewById(R.id.txtNumber);
            txtCallDuration = itemView.findViewById(R.id.txtCallDuration);
            imgCallType = itemView.findViewById(R.id.icnCallType);
        }
    }
}
