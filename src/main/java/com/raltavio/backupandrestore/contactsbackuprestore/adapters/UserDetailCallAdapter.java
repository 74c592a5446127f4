/*
 * Lists one user's call log entries, one row each showing the call time, the number, the duration
 * and an icon for the call type. setData can swap in a new list, which redraws every row.
 * getFormattedDate turns each entry's millisecond timestamp into the time text shown.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.models.CallLogsData;

import java.util.ArrayList;
import java.util.Calendar;

public class UserDetailCallAdapter extends RecyclerView.Adapter<UserDetailCallAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Replaced as a whole by setData, so the row count and positions always come from whichever
     * list is current.
     */
    private ArrayList<CallLogsData> logsList;

    public UserDetailCallAdapter(Context context, ArrayList<CallLogsData> logsList) {
        this.mContext = context;
        this.logsList = logsList;
    }

    public void setData(ArrayList<CallLogsData> logsList) {
        this.logsList = logsList;
        // notifyDataSetChanged redraws all rows, because no per-item changes are worked out.
        notifyDataSetChanged();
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


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with attach set to false applies the row's XML layout
        // params and leaves attaching the row to the RecyclerView.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.user_profile_calllog_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final CallLogsData pItem = logsList.get(position);
        holder.txtCallTime.setText(getFormattedDate(pItem.getDate()));
        holder.txtNumber.setText(pItem.getCallerNumber());
        holder.txtCallDuration.setText(pItem.getDurationStr());

        // Matching is exact and case-sensitive. "Outgoing" and "Incoming" get their own icons, and
        // every other value, such as "Missed" or "outgoing", gets the missed-call icon.
        if (pItem.getCallType().equals("Outgoing")) {
            holder.imgCallType.setImageResource(R.drawable.iv_outgoingcall);
        } else if (pItem.getCallType().equals("Incoming")) {
            holder.imgCallType.setImageResource(R.drawable.iv_incomingcall);
        } else {
            holder.imgCallType.setImageResource(R.drawable.iv_misscalled);
        }
    }

    @Override
    public int getItemCount() {
        return logsList.size();
    }

    /**
     * Returns "Today" plus a 12-hour time when the timestamp falls on the current day; otherwise
     * it returns the weekday, month name, day, year and time. Both the year and the day of year
     * must match, because the day of year alone repeats every year. For example, a call at 14:05
     * earlier today shows as "Today 02:05 PM" in an English locale.
     */
    public String getFormattedDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);
        String strConvertDate = "";

        Calendar now = Calendar.getInstance();

        boolean isEqualToToday;
        int timeDate = now.get(Calendar.DAY_OF_YEAR);
        int callDate = smsTime.get(Calendar.DAY_OF_YEAR);
        isEqualToToday = now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && timeDate == callDate;
        if (isEqualToToday) {
            strConvertDate = "Today " + DateFormat.format("hh:mm a", smsTime);
        } else {
            strConvertDate = DateFormat.format("EEEE, MMMM dd yyyy hh:mm a", smsTime).toString();
        }
        return strConvertDate;
    }
}
