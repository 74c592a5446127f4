/*
 * Lists call-log entries, one row per CallLogsData, showing its time, caller number, duration text
 * and a call-type icon. The list is held by reference, and setData swaps it and redraws all rows.
 * getFormattedDate turns an entry's epoch-millisecond time into the row's time label.
 */
package com.raltavio.backupandrestore.contactbackupbackup.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.models.CallLogsData;

import java.util.ArrayList;
import java.util.Calendar;

public class UserDetailCallAdapter extends RecyclerView.Adapter<UserDetailCallAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<CallLogsData> logsList;

    public UserDetailCallAdapter(Context context, ArrayList<CallLogsData> userDetailsList) {
        mContext = context;
        logsList = userDetailsList;
    }

    public void setData(ArrayList<CallLogsData> userDetailsList) {
        logsList = userDetailsList;
        // notifyDataSetChanged redraws every row, since the adapter knows nothing about which
        // items changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params without attaching it; RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_profile_calllog_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        CallLogsData model = logsList.get(position);
        holder.txtCallTime.setText(getFormattedDate(model.getDate()));
        holder.txtNumber.setText(model.getCallerNumber());
        holder.txtCallDuration.setText(model.getDurationStr());
        // The type match is exact and case-sensitive. Only "Outgoing" and "Incoming" get their own
        // icons; any other value, such as "outgoing", shows the missed-call icon.
        if (model.getCallType().equals("Outgoing")) {
            holder.imgCallType.setImageResource(R.drawable.iv_outgoingcall);
        } else if (model.getCallType().equals("Incoming")) {
            holder.imgCallType.setImageResource(R.drawable.iv_incomingcall);
        } else {
            holder.imgCallType.setImageResource(R.drawable.iv_misscalled);
        }
    }

    @Override
    public int getItemCount() {
        return logsList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtCallTime, txtNumber, txtCallDuration;
        ImageView imgCallType;

        public MyViewHolder(View view) {
            super(view);
            txtCallTime = view.findViewById(R.id.txtCallTime);
            txtNumber = view.findViewById(R.id.txtNumber);
            txtCallDuration = view.findViewById(R.id.txtCallDuration);
            imgCallType = view.findViewById(R.id.icnCallType);
        }
    }

    public String getFormattedDate(long smsTM) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTM);
        Calendar now = Calendar.getInstance();
        // Year and day of year must both match, since day of year alone would also match the same
        // day in an earlier year. Both calendars use the device's default time zone.
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            // Entries from today show only the 12-hour time, e.g. "Today 03:15 PM". Older ones use
            // the long pattern with weekday, month name, day, year and time.
            return "Today " + DateFormat.format("hh:mm a", smsTime);
        } else
            return DateFormat.format("EEEE, MMMM dd yyyy hh:mm a", smsTime).toString();
    }
}
