/*
 * Shows a custom rate-the-app dialog and provides day-month-year date strings. The dialog's rate
 * button opens the app's Play Store page and closes the dialog. Its cancel button closes the
 * dialog, and when the context is MainActivity it also finishes the activity and exits the
 * process. The date helpers format today, or today shifted by a number of days, as dd-MM-yyyy.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RatingDialogue {
    Context context;
    /**
     * Assigned only when the dialog is built. The click listeners dismiss through it, which works
     * because clicks can only happen after create has stored it.
     */
    public AlertDialog alertDialog;

    public RatingDialogue(Context context) {
        this.context = context;
    }

    public void displayRatingDialogue() {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.lout_rate, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogView);
            TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
            title1.setText("Love " + context.getResources().getString(R.string.app_name) + "?");

            TextView btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
            Button btnRateNow = (Button) dialogView.findViewById(R.id.btnRateNow);

            btnRateNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The store address is built from the running package name, so it follows
                    // whatever package this build installs as.
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                    context.startActivity(i);
                    alertDialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The exit path applies only when shown from MainActivity. From any other
                        // context, cancel just dismisses.
                        if (context instanceof MainActivity){
                            ((Activity) context).finish();
                            System.exit(0);
                        }
                    }catch (Exception e){e.printStackTrace();}
                    alertDialog.dismiss();
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.black));

        } catch (Exception e) {
            // Any failure while building or showing is printed here rather than passed to the
            // caller.
            e.printStackTrace();
        }
    }

    public String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();

        // SimpleDateFormat uses the device's default locale and time zone.
        java.text.SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        String date_now = dateFormatter.format(calendar.getTime());
        return date_now;
    }

    public String getCurrentDateWithAddDays(int i) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
        Date currentDate = new Date();
        calendar.setTime(currentDate);
        // Calendar.add rolls month and year over, and i may be negative. Adding 2 to the 30th of a
        // 31-day month gives the 1st of the next month.
        calendar.add(Calendar.DATE, i);
        String date_now = dateFormatter.format(calendar.getTime());
        return date_now;
    }

}
