/*
 * Shows a custom rating dialog. Its "rate now" button opens the app's Play Store page; its other
 * button, when shown over MainActivity, finishes that activity and ends the process. Both buttons
 * then dismiss the dialog. Two helpers format today's date, or today shifted by a number of days,
 * as dd-MM-yyyy.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RatingDialogue {
    Context context;
    /**
     * Assigned in displayRatingDialogue before show, so the click listeners, which can only fire
     * after that, always find it set.
     */
    public AlertDialog alertDialog;

    public RatingDialogue(Context context) {
        this.context = context;
    }

    public void displayRatingDialogue() {

        // Any failure while building or showing the dialog is printed and swallowed, so the caller
        // gets no signal that nothing appeared.
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.lout_rate, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            TextView title = (TextView) view.findViewById(R.id.title1);
            title.setText("Love " + context.getResources().getString(R.string.app_name)+"?");
            TextView rateLater = (TextView) view.findViewById(R.id.btnCancel);
            final Button btnRateNow = (Button) view.findViewById(R.id.btnRateNow);
            btnRateNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the store page address from this app's own package name, so it always
                    // points at the installed app.
                    String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                    alertDialog.dismiss();

                }
            });
            rateLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // If context is not an Activity, the cast throws, the catch below prints
                        // it, and only the dismiss runs. System.exit ends the whole process, not
                        // just the activity.
                        if ((Activity) context instanceof MainActivity) {
                            ((Activity) context).finish();
                            System.exit(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    alertDialog.dismiss();
                }
            });

            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.black));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }
    public String getCurrentDateWithAddDays(int days) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat inputFormat_date = new SimpleDateFormat("dd-MM-yyyy");
        calendar.setTime(new Date());
        // Calendar.add carries over month and year ends, and a negative days value moves backward.
        calendar.add(Calendar.DATE, days);
        String currentDateIs = inputFormat_date.format(calendar.getTime());
        return currentDateIs;
    }
}
