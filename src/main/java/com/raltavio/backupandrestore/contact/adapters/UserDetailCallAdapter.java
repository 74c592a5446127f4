/*
 * Lists the calls of one contact in a RecyclerView, with one row per CallLogsData showing its
 * time, number, duration and a call-type icon. setData swaps in a new list and redraws every row.
 * getFormattedDate turns each call's millisecond timestamp into the time text shown in the row.
 */
package com.raltavio.backupandrestore.contact.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.models.CallLogsData;

import java.util.ArrayList;
import java.util.Calendar;

public class UserDetailCallAdapter extends RecyclerView.Adapter<UserDetailCallAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<CallLogsData> logsList;

    public UserDetailCallAdapter(Context mContext, ArrayList<CallLogsData> logsList) {
        this.mContext = mContext;
        this.logsList = logsList;
    }

    /**
     * Replaces the list reference rather than copying the list. Then all rows are refreshed, since
     * no change positions are known.
     */
    public void setData(ArrayList<CallLogsData> logsList){
        this.logsList = logsList;
        UserDetailCallAdapter.this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.user_profile_calllog_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        CallLogsData item = logsList.get(position);
        holder.txtCallTime.setText(getFormattedDate(item.getDate()));
        holder.txtNumber.setText(item.getCallerNumber());
        holder.txtCallDuration.setText(item.getDurationStr());
        // Only the exact strings Outgoing and Incoming are matched, case included; any other value
        // gets the missed-call icon.
        if (item.getCallType().equals("Outgoing")){
            holder.imgCallType.setImageResource(R.drawable.iv_outgoingcall);
        }else if (item.getCallType().equals("Incoming")){
            holder.imgCallType.setImageResource(R.drawable.iv_incomingcall);
        }else {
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

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            txtCallTime = itemView.findViewById(R.id.txtCallTime);
            txtNumber = itemView.findViewById(R.id.txtNumber);
            txtCallDuration = itemView.findViewById(R.id.txtCallDuration);
            imgCallType = itemView.findViewById(R.id.icnCallType);
        }
    }

    /**
     * Uses the device's default time zone and locale. A call on the same calendar day as now reads
     * like "Today 09:05 PM". Any other day, including the same day of year in a different year,
     * shows the weekday, month name, day, year and 12-hour time.
     */
    public String getFormattedDate(long time) {
        Calendar old_cal = Calendar.getInstance();
        old_cal.setTimeInMillis(time);

        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(time);

        Calendar now = Calendar.getInstance();

        if (now.get(Calendar.YEAR) == old_cal.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == old_cal.get(Calendar.DAY_OF_YEAR)) {
            return "Today " + DateFormat.format("hh:mm a", smsTime);
        } else {
            return DateFormat.format("EEEE, MMMM dd yyyy hh:mm a", smsTime).toString();
        }
    }
}
