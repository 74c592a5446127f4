/*
 * Lists one contact's call log entries in a RecyclerView; each row shows a friendly time, the
 * caller number, the duration text and an icon for the call direction. setData swaps in a new list
 * and redraws every row, and getFormattedDate turns each entry's timestamp into "Today" plus a
 * time, or into a full weekday and date.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.CallLogsData;

import java.util.ArrayList;
import java.util.Calendar;

public class UserDetailCallAdapter  extends RecyclerView.Adapter<UserDetailCallAdapter.MyViewHolder> {

    private Context mContext ;
    private ArrayList<CallLogsData> logsList ;

    /**
     * The list is held by reference and must be non-null, since getItemCount reads its size.
     */
    public UserDetailCallAdapter(Context context, ArrayList<CallLogsData> allCallLogList) {
        this.mContext = context ;
        this.logsList = allCallLogList ;
    }

    public void setData(ArrayList<CallLogsData> allCallLogList){
        this.logsList = allCallLogList ;
        // notifyDataSetChanged rebinds all visible rows, because the adapter cannot tell which
        // entries differ between the old and new lists.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
        // params while leaving the attaching to the RecyclerView.
        View view = inflater.inflate(R.layout.user_profile_calllog_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        CallLogsData data = logsList.get(position);

        holder.txtCallTime.setText(getFormattedDate(data.getDate()));
        holder.txtNumber.setText(data.getCallerNumber());
        holder.txtCallDuration.setText(data.getDurationStr());

        // The call type is matched as an exact, case-sensitive string; any value other than
        // "Outgoing" or "Incoming" shows the missed-call icon.
        if(data.getCallType().equals("Outgoing")){
            holder.imgCallType.setImageResource(R.drawable.iv_outgoingcall);
        }else if(data.getCallType().equals("Incoming")){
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

        public MyViewHolder(View view){
            super(view);

            txtCallTime = view.findViewById(R.id.txtCallTime);
            txtNumber = view.findViewById(R.id.txtNumber);
            txtCallDuration = view.findViewById(R.id.txtCallDuration);
            imgCallType = view.findViewById(R.id.icnCallType);

        }
    }

    /**
     * Both calendars use the device's default time zone. Matching year and day of year together
     * keeps a call from the same calendar day in an earlier year from showing as today. A time
     * from earlier today gives e.g. "Today 09:05 PM"; any other day gives the weekday, month name,
     * day, year and 12-hour time.
     */
    public  String getFormattedDate(long smsDateInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsDateInMilis);

        Calendar now = Calendar.getInstance();

        final String timeFormatString = "hh:mm a";
        final String dateTimeFormatString = "EEEE, MMMM dd yyyy hh:mm a";
        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today "+ DateFormat.format(timeFormatString, smsTime);
        }else{
            return DateFormat.format(dateTimeFormatString, smsTime).toString();
        }
    }
}
