/*
 * Shows a custom dialog asking the user to rate the app, and offers two date-string helpers.
 * displayRatingDialogue inflates the lout_rate layout, sets the title from the app name, wires the
 * rate and cancel views, then creates and shows the dialog. Any exception during that setup is
 * caught and printed instead of reaching the caller.
 */
package com.raltavio.backupandrestore.contact.utils;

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

import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RatingDialogue {
    public AlertDialog alertDialog;
    Context context;

    public RatingDialogue(Context context) {
        this.context = context;
    }

    public void displayRatingDialogue() {
        try {
            Button btnRate;
            TextView btnCancel, title;
            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogView = inflater.inflate(R.layout.lout_rate, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogView);
            title = dialogView.findViewById(R.id.title1);
            title.setText("Love " + context.getResources().getString(R.string.app_name) + "?");
            btnCancel = dialogView.findViewById(R.id.btnCancel);
            btnRate = dialogView.findViewById(R.id.btnRateNow);
            // Opens the app's Play Store listing by package name through ACTION_VIEW, letting
            // whichever app handles the link take it, then closes the dialog.
            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    context.startActivity(intent);
                    alertDialog.dismiss();
                }
            });
            // When the dialog was shown from MainActivity, cancelling finishes that activity and
            // ends the whole process. From any other context it only dismisses the dialog.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (context instanceof MainActivity) {
                            ((Activity) context).finish();
                            System.exit(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    alertDialog.dismiss();
                }
            });
            // The click listeners read alertDialog only when clicked, so the field must be
            // assigned here before show makes the views reachable.
            alertDialog = builder.create();
            alertDialog.show();
            Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(context.getResources().getColor(R.color.gray));
            }
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setTextColor(context.getResources().getColor(R.color.black));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        // Formats today in the device's default time zone as a two-digit day, a two-digit month
        // and a four-digit year joined by hyphens.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        return simpleDateFormat.format(calendar.getTime());
    }

    public String getCurrentDateWithAddDays(int days) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        calendar.setTime(new Date());
        // Calendar.add rolls over month and year boundaries, so one day added on the last day of a
        // month gives the first of the next. A negative count moves back.
        calendar.add(Calendar.DATE, days);
        return simpleDateFormat.format(calendar.getTime());
    }
}
