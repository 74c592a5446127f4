/*
 * Shows a custom rating prompt whose rate button opens the app's store listing and whose cancel
 * button closes the app when raised from MainActivity. It also formats the current date,
 * optionally shifted by a number of days, as dd-MM-yyyy text. The dialog is built from a layout,
 * and its click listeners reach it through the alertDialog field at click time.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RatingDialogue {

    /**
     * Assigned only after both listeners are attached; they read it when clicked, which comes
     * after create, so it is set by then.
     */
    public AlertDialog alertDialog;
    Context context;

    public RatingDialogue(Context context) {
        this.context = context;

    }

    /**
     * Any exception while inflating or showing is printed and swallowed, so the caller never sees
     * a failure and the dialog may not appear.
     */
    public void displayRatingDialogue() {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View yourCustomView = inflater.inflate(R.layout.lout_rate, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);


            alertDialogBuilder.setView(yourCustomView);
            TextView txtTitle1 = (TextView) yourCustomView.
                    findViewById(R.id.title1);
            txtTitle1.setText("Love " +
                    context.getResources().getString(R.string.app_name) + "?");
            TextView txtCancel = (TextView) yourCustomView.
                    findViewById(R.id.btnCancel);
            Button btnRate = (Button) yourCustomView.
                    findViewById(R.id.btnRateNow);


            btnRate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Builds the store listing address from this app's package name and opens it
                    // with a view intent before closing the dialog.
                    String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                    alertDialog.dismiss();
                }
            });
            txtCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    try {
                        // On MainActivity, finish and System.exit end the process, so the dismiss
                        // below runs only for other contexts; a context that is not an Activity
                        // fails the cast, which is caught and printed before the dismiss.
                        if(((Activity)context) instanceof MainActivity){
                            ((Activity)context).finish();
                            System.exit(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    alertDialog.dismiss();
                }
            });


            alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray));
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.black));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats today in the device's default time zone and locale as two-digit day, two-digit month
     * and four-digit year joined by hyphens.
     */
    public String getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy");
        String format = s.format(cal.getTime());
        return format;
    }

    public String getCurrentDateWithAddDays(int days) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String newDate = null;
        c.setTime(new Date());
        // Calendar.add carries across month and year ends, e.g. 3 days added to the 30th of a
        // 31-day month lands on the 2nd of the next; a negative count moves back.
        c.add(Calendar.DATE, days);
        newDate = dateFormat.format(c.getTime());
        return newDate;
    }

}
