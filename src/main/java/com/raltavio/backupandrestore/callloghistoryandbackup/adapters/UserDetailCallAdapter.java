/*
 * Binds a list of CallLogsData records to rows that show the call time, number, duration and a
 * call-type icon. The constructor and setData both store the caller's list reference as given.
 * setData then calls notifyDataSetChanged so that every row is bound again. getFormattedDate turns
 * a millisecond timestamp into "Today" plus the time when it falls on the current calendar day,
 * and into a full weekday, month, day, year and time string otherwise.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.CallLogsData;

import java.util.ArrayList;
import java.util.Calendar;

public class UserDetailCallAdapter extends RecyclerView.Adapter<UserDetailCallAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<CallLogsData> logsList;

    public UserDetailCallAdapter(Context context, ArrayList<CallLogsData> models) {
        this.mContext = context;
        this.logsList = models;
    }

    public void setData(ArrayList<CallLogsData> models) {
        this.logsList = models;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating with the parent and attachToRoot false gives the row the parent's layout
        // params, and RecyclerView attaches the row itself later.
        View view = inflater.inflate(R.layout.user_profile_calllog_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        CallLogsData model = logsList.get(position);
        holder.txtCallTime.setText(getFormattedDate(model.getDate()));
        holder.txtNumber.setText(model.getCallerNumber());
        holder.txtCallDuration.setText(model.getDurationStr());
        // The call-type strings are matched exactly and are case-sensitive. Any value other than
        // "Outgoing" or "Incoming" gets the missed-call icon.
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

        TextView txtNumber, txtCallTime, txtCallDuration;
        ImageView imgCallType;

        public MyViewHolder(View itemView) {
            super(itemView);

            txtCallTime = itemView.findViewById(R.id.txtCallTime);
            txtNumber = itemView.findViewById(R.id.txtNumber);
            txtCallDuration = itemView.findViewById(R.id.txtCallDuration);
            imgCallType = itemView.findViewById(R.id.icnCallType);
        }
    }

    /**
     * For a timestamp at 14:05 today this returns "Today 02:05 PM". Any other day uses the pattern
     * "EEEE, MMMM dd yyyy hh:mm a", which gives the weekday name, the month name, a two-digit day,
     * the year and a 12-hour time.
     */
    public String getFormattedDate(long timestamp) {

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(timestamp);

        Calendar now = Calendar.getInstance();

        final int day = now.get(Calendar.DAY_OF_YEAR);

        final int day_from_millis = calendar.get(Calendar.DAY_OF_YEAR);

        // The year is compared as well, because the day of the year alone would also match the
        // same date in any other year.
        if (day == day_from_millis && now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {

            String formattedDate = "Today " + DateFormat.format("hh:mm a", calendar);

            return formattedDate;
        } else {
            String formattedDate = DateFormat.format("EEEE, MMMM dd yyyy hh:mm a", calendar).toString();

            return formattedDate;
        }

    }

}
