/*
 * Stand-in for Play services' GoogleApiAvailability: getErrorDialog gives a plain alert that
 * names the error code; there is no store to repair anything.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
