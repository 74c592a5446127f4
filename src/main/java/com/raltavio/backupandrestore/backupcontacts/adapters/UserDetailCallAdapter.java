/*
 * Shows one contact's call-log entries in a RecyclerView, each row with a time, number, duration
 * and call-type icon. setData swaps the backing list and refreshes every row, and getFormattedDate
 * turns each entry's millisecond timestamp into the row's time text.
 */
package com.raltavio.backupandrestore.backupcontacts.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.models.CallLogsData;

import java.util.ArrayList;
import java.util.Calendar;

public class UserDetailCallAdapter extends RecyclerView.Adapter<UserDetailCallAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<CallLogsData> logsList;

    /**
     * Replaces the list reference and redraws every row; the adapter keeps using the caller's list
     * rather than a copy.
     */
    public void setData(ArrayList<CallLogsData> list){
        logsList=list;
        notifyDataSetChanged();
    }

    public UserDetailCallAdapter(Context context, ArrayList<CallLogsData> list) {
        mContext=context;
        logsList=list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.user_profile_calllog_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        CallLogsData data=logsList.get(position);
        holder.txtCallTime.setText(getFormattedDate(data.getDate()));
        holder.txtNumber.setText(data.getCallerNumber());
        holder.txtCallDuration.setText(data.getDurationStr());
        // Only the exact strings "Outgoing" and "Incoming" get their own icons; any other call
        // type value gets the missed-call icon.
        if (data.getCallType().equals("Outgoing")){
            holder.imgCallType.setImageResource(R.drawable.iv_outgoingcall);
        }else if (data.getCallType().equals("Incoming")){
            holder.imgCallType.setImageResource(R.drawable.iv_incomingcall);
        }else {
            holder.imgCallType.setImageResource(R.drawable.iv_misscalled);
        }
    }

    @Override
    public int getItemCount() {
        return logsList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView txtCallTime,txtNumber,txtCallDuration;
        ImageView imgCallType;

        public MyViewHolder(View itemView) {
            super(itemView);

            txtCallTime=itemView.findViewById(R.id.txtCallTime);
            txtNumber=itemView.findViewById(R.id.txtNumber);
            txtCallDuration=itemView.findViewById(R.id.txtCallDuration);
            imgCallType=itemView.findViewById(R.id.icnCallType);
        }
    }

    /**
     * Returns "Today " plus a 12-hour time such as "03:15 PM" when the timestamp falls on the
     * current calendar day in the device's default time zone. Any other day, including yesterday,
     * gets the full weekday, month name, day, year and time.
     */
    public String getFormattedDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        final String timeFormatString = "hh:mm a";
        final String dateTimeFormatString = "EEEE, MMMM dd yyyy hh:mm a";
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return  "Today " + DateFormat.format(timeFormatString, smsTime);
        } else {
            CharSequence formatDate = DateFormat.format(dateTimeFormatString, smsTime.getTimeInMillis());
            return formatDate.toString();
        }
    }
}
