/*
 * Shows a custom rating dialog inflated from lout_rate. The rate button opens the app's store page
 * with ACTION_VIEW and dismisses. The cancel button, when the context is MainActivity, finishes it
 * and ends the process; otherwise it only dismisses. Also formats today, or today plus n days, as
 * dd-MM-yyyy strings.
 */
package com.raltavio.backupandrestore.backupcontacts.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Class to show the rating dialog and to get dates in String data type
 */
public class RatingDialogue {

    Context context;
    /**
     * Assigned only in displayRatingDialogue; the click listeners read it when clicked, by which
     * time create() has set it.
     */
    public AlertDialog alertDialog;

    /**
     * Constructor
     *
     * @param context context for screen
     */
    public RatingDialogue(Context context) {
        this.context = context;
    }

    /**
     * Function to display rating dialog to Ask user if user want to rate the app
     */
    public void displayRatingDialogue() {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View deleteDialog = inflater.inflate(R.layout.lout_rate, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(deleteDialog);
            TextView txtTitle1 = (TextView) deleteDialog.findViewById(R.id.title1);
            // The title reads "Love <app name>?", built from the app_name string.
            txtTitle1.setText("Love " + context.getResources().getString(R.string.app_name) + "?");
            TextView btnCancel = (TextView) deleteDialog.findViewById(R.id.btnCancel);
            Button btnDelete = (Button) deleteDialog.findViewById(R.id.btnRateNow);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store address is built from this app's own package name, so it follows
                    // the package without a hard-coded id.
                    String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                    alertDialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only when shown over MainActivity does cancel close the app. System.exit
                        // ends the process right after finish, so nothing after it runs on that
                        // path.
                        if (context instanceof MainActivity) {
                            ((Activity) context).finish();
                            System.exit(0);
                        }
                    } catch (Exception exe) {
                        exe.printStackTrace();
                    }
                    alertDialog.dismiss();

                }
            });

            alertDialog = builder.create();

            alertDialog.show();
            // The dialog's buttons are only created once it is shown, so the colors are set after
            // show().
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.black));
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    /**
     * Function to get Current date in format
     *
     * @return String date
     */
    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        // The pattern gives a two-digit day, a two-digit month and a four-digit year, separated by
        // hyphens, using the default time zone and locale.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        return df.format(c.getTime());
    }

    /**
     * Function to get currentDate added with some days to current Date
     *
     * @param days no of days to be added on current data
     * @return String Date which is future date
     */
    public String getCurrentDateWithAddDays(int days) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date currentDate = new Date();
        cal.setTime(currentDate);
        // Calendar.add carries across month and year ends, so adding 3 days to the 30th of a
        // 31-day month gives the 2nd of the next month; a negative days value moves backward.
        cal.add(Calendar.DATE, days);
        String convertedDate = sdf.format(cal.getTime());
        return convertedDate;
    }


}
