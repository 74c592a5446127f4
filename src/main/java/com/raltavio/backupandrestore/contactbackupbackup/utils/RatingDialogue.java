/*
 * Shows a custom rate-the-app dialog and offers two date-string helpers. displayRatingDialogue
 * inflates the layout, puts the app name into the title, and wires two views. The rate button
 * opens the app's store page; the cancel text closes the dialog, ending the process first when the
 * context is MainActivity. Exceptions raised while building or showing the dialog are caught and
 * printed rather than passed to the caller.
 */
package com.raltavio.backupandrestore.contactbackupbackup.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RatingDialogue {

    /**
     * Assigned only when the dialog is built. The click listeners read it, which works because a
     * click can only happen after show.
     */
    public AlertDialog alertDialog;
    Context context;

    public RatingDialogue(Context context) {
        this.context = context;
    }

    public void displayRatingDialogue() {
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.lout_rate, null);
            AlertDialog.Builder alertDialogbuilder = new AlertDialog.Builder(context);
            alertDialogbuilder.setView(view);
            TextView txtTitle = (TextView) view.findViewById(R.id.title1);
            txtTitle.setText("Love " + context.getResources().getString(R.string.app_name) + "?");
            TextView txtTitle2 = (TextView) view.findViewById(R.id.btnCancel);
            Button btnRate = (Button) view.findViewById(R.id.btnRateNow);


            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                    alertDialog.dismiss();

                }
            });

            txtTitle2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The cast runs before the instanceof test, so a non-Activity context
                        // throws ClassCastException here. The catch absorbs it and the dialog is
                        // then dismissed.
                        if ((Activity) context instanceof MainActivity) {
                            ((Activity) context).finish();
                            // System.exit ends the whole process right after finishing the
                            // activity, so the dismiss below does not run in that case.
                            System.exit(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    alertDialog.dismiss();

                }
            });
            alertDialog = alertDialogbuilder.create();
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray));
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.black));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        // Day-month-year with two-digit day and month and a four-digit year, in the device's
        // default time zone.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    public String getCurrentDateWithAddDays(int days) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        Date newDate = new Date();
        c.setTime(newDate);
        // Calendar.add rolls over month and year boundaries, and a negative count moves back.
        c.add(Calendar.DATE, days);
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }
}
