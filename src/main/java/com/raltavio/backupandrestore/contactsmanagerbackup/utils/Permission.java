/*
 * Checks Android runtime permissions for the call log, contacts, location and accounts, and asks
 * the system to prompt the user when one is missing. Every check returns true at once when the
 * permission is held or the device runs below API 23. Otherwise it starts an asynchronous prompt
 * and returns false right away, so false means "not yet" rather than "denied". The caller has to
 * repeat its work from onRequestPermissionsResult, matching on the request code constants below.
 * The only shared state is the Context passed to the constructor.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class Permission {

    /**
     * Request codes handed to requestPermissions. The host's onRequestPermissionsResult gets the
     * same number back to tell which prompt was answered, so these values must not collide with
     * other request codes used in that host.
     */
    public static final int REQUEST_CODE_READ_CALL_LOG_ASK_PERMISSIONS = 101;
    public static final int REQUEST_CODE_WRITE_CALL_LOG_ASK_PERMISSIONS = 102;
    public static final int REQUEST_READ_CONTACTS_ASK_PERMISSIONS = 103;
    public static final int REQUEST_WRITE_CONTACTS_ASK_PERMISSIONS = 104;
    public static final int REQUEST_GET_ACCOUNTS_PERMISSIONS = 105;
    public static final int REQUEST_GET_FINE_LOCATION_PERMISSION = 106;
    public static final int REQUEST_GET_COARSE_LOCATION_PERMISSION = 107;
    /**
     * Used both for checkSelfPermission and, in the activity-based methods, cast to
     * AppCompatActivity to show the prompt. Whenever a permission may be missing it must therefore
     * be an AppCompatActivity, or the cast throws ClassCastException.
     */
    public final Context mContext;

    public Permission(Context mContext) {


        this.mContext = mContext;
    }

    /**
     * Checks READ_CALL_LOG and, when it is missing, prompts under code 101. The activity-based
     * methods below all follow this pattern with their own permission and code.
     */
    public boolean isCALL_LOG_ReadPermissionGranted() {
        // checkSelfPermission exists on Context only from API 23. This guard keeps older devices
        // off that call, and on those devices install-time grants make true correct.
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Persion", "Permission is granted");
                return true;
            } else {

                Log.v("Contact Persion", "Permission is revoked");
                // The request is asynchronous: the prompt appears later and the return below
                // happens before the user answers.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.READ_CALL_LOG}, REQUEST_CODE_READ_CALL_LOG_ASK_PERMISSIONS);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }

    }
    /**
     * Same flow for WRITE_CALL_LOG; the answer arrives with request code 102.
     */
    public boolean isCALL_LOG_WRITEPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Persion", "Permission is granted");
                return true;
            } else {

                Log.v("Contact Persion", "Permission is revoked");
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.WRITE_CALL_LOG}, REQUEST_CODE_WRITE_CALL_LOG_ASK_PERMISSIONS);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }

    }
    /**
     * Same flow for READ_CONTACTS; the answer arrives with request code 103.
     */
    public boolean isCONTACT_READPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Read", "Permission is granted");
                return true;
            } else {

                Log.v("Contact Read", "Permission is revoked");
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS_ASK_PERMISSIONS);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }

    }
    /**
     * Same flow for WRITE_CONTACTS; the answer arrives with request code 104.
     */
    public boolean isCONTACT_WRITEPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {

                Log.v("Contact write", "Permission is revoked");
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.WRITE_CONTACTS}, REQUEST_WRITE_CONTACTS_ASK_PERMISSIONS);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }

    }
    /**
     * Same flow for ACCESS_FINE_LOCATION; the answer arrives with request code 106.
     */
    public boolean isFineLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {

                Log.v("Contact write", "Permission is revoked");
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_GET_FINE_LOCATION_PERMISSION);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }

    }

    /**
     * Same flow for ACCESS_COARSE_LOCATION; the answer arrives with request code 107.
     */
    public boolean isCoarseLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {

                Log.v("Contact write", "Permission is revoked");
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_GET_COARSE_LOCATION_PERMISSION);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }

    }

    /**
     * Same flow for GET_ACCOUNTS; the answer arrives with request code 105.
     */
    public boolean isGET_ACCOUNTPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {

                Log.v("Contact write", "Permission is revoked");
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_GET_ACCOUNTS_PERMISSIONS);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }

    }

    /**
     * Fragment variant of the READ_CONTACTS check. It still checks through mContext, but prompts
     * through the given fragment, so the answer reaches the fragment's onRequestPermissionsResult
     * with code 103 instead of the activity's. Here mContext need not be an AppCompatActivity.
     */
    public boolean isCONTACT_READPermissionGranted_Fragment(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                fragment.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS_ASK_PERMISSIONS);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Contact Read", "Permission is granted");
            return true;
        }

    }
}
