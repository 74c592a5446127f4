/*
 * Shows a "Love <app name>?" dialog from the lout_rate layout. Its rate button opens this app's
 * Play Store listing, and its cancel button closes the app when the host is MainActivity. Two
 * helpers format today's date, or today shifted by some days, as day-month-year text.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RatingDialogue {

    Context context;
    /**
     * Public and set by displayRatingDialogue. It is null until the first call, and each call
     * replaces it with the new dialog.
     */
    public AlertDialog alertDialog;


    public RatingDialogue(Context context) {
        this.context = context;
    }


    /**
     * The whole build is wrapped in one try, so any failure is only printed and the caller is not
     * told.
     */
    public void displayRatingDialogue() {
        try {

            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
            // Inflated with a null parent, because the AlertDialog attaches the view itself when
            // shown.
            View mView = layoutInflaterAndroid.inflate(R.layout.lout_rate, null);
            AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
            alertDialogBuilderUserInput.setView(mView);


            final TextView tvTitle = (TextView) mView.findViewById(R.id.title1);
            tvTitle.setText("Love " + context.getResources().getString(R.string.app_name) + "?");

            final TextView btnCancel = (TextView) mView.findViewById(R.id.btnCancel);
            final Button btnRate = (Button) mView.findViewById(R.id.btnRateNow);

            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the store link from this app's own package name, so it follows the
                    // build's package without edits.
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
                        // When the host is MainActivity, declining finishes it and ends the
                        // process through System.exit(0). That call does not return, so the
                        // dismiss below runs only for other hosts.
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).finish();
                            System.exit(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    alertDialog.dismiss();
                }
            });

            // Assigned after the listeners are registered but before any click is possible, so
            // both listeners see a non-null alertDialog.
            alertDialog = alertDialogBuilderUserInput.create();
            alertDialog.show();
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(context.getResources().getColor(R.color.gray));
            }
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setTextColor(context.getResources().getColor(R.color.black));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        // Uses the default locale and time zone: two-digit day, two-digit month and four-digit
        // year joined by hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        return sdf.format(calendar.getTime());
    }

    /**
     * days may be negative to go back. Calendar.add rolls over month and year, so adding 1 to the
     * 31st of a 31-day month gives the 01 of the next month.
     */
    public String getCurrentDateWithAddDays(int days) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date date1 = new Date();
        calendar.setTime(date1);
        calendar.add(Calendar.DATE, days);
        return sdf.format(calendar.getTime());
    }
}
