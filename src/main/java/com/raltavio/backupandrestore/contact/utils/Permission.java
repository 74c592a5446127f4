/*
 * Checks one runtime permission at a time and, when it is missing, starts the system request for
 * it. Each check method returns true when the permission is already held or the device runs below
 * API 23, where permissions are granted at install. Otherwise it fires an asynchronous request and
 * returns false. The caller must then wait for the answer in onRequestPermissionsResult, matched
 * by request code, before trying the operation again. All methods use the context given to the
 * constructor both to check and, cast to an activity, to request.
 */
package com.raltavio.backupandrestore.contact.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * This is a class to get individual permission
 */
public class Permission {
    /**
     * Used for checkSelfPermission and, in the activity-based methods, cast to AppCompatActivity
     * to host the request. Passing any other kind of Context makes those methods throw
     * ClassCastException when a permission is missing.
     */
    public final Context mContext;
    /**
     * Request codes come back in onRequestPermissionsResult, so a single callback can tell which
     * request finished. Each must stay distinct from the other codes handled by the same activity.
     */
    public static final int REQUEST_CODE_READ_CALL_LOG_ASK_PERMISSIONS = 101;
    public static final int REQUEST_CODE_WRITE_CALL_LOG_ASK_PERMISSIONS = 102;
    public static final int REQUEST_READ_CONTACTS_ASK_PERMISSIONS = 103;
    public static final int REQUEST_WRITE_CONTACTS_ASK_PERMISSIONS = 104;
    public static final int REQUEST_GET_ACCOUNTS_PERMISSIONS = 105;
    public static final int REQUEST_GET_FINE_LOCATION_PERMISSION = 106;
    public static final int REQUEST_GET_COARSE_LOCATION_PERMISSION = 107;

    public Permission(Context context) {
        this.mContext = context;
    }

    /**
     * Returns true only when call log read access is already granted. False means a request was
     * just started and nothing is known yet, and calling again before the user answers starts
     * another request.
     */
    public boolean isCALL_LOG_ReadPermissionGranted() {
        // Context.checkSelfPermission exists only from API 23, which is also where runtime grants
        // begin, so the check must stay behind this guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_CALL_LOG)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Persion", "Permission is granted");
                return true;
            } else {

                Log.v("Contact Persion", "Permission is revoked");
                // The system dialog runs asynchronously. The user's answer arrives in the
                // activity's onRequestPermissionsResult with code 101, not as this method's return
                // value.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.READ_CALL_LOG}, REQUEST_CODE_READ_CALL_LOG_ASK_PERMISSIONS);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Same check-then-request flow as the read variant, for write access to the call log; the
     * answer comes back under code 102.
     */
    public boolean isCALL_LOG_WRITEPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_CALL_LOG)
                    == PackageManager.PERMISSION_GRANTED) {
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
     * Contacts read check with the same flow; the answer arrives under code 103.
     */
    public boolean isCONTACT_READPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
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
     * Contacts write check; the answer arrives under code 104.
     */
    public boolean isCONTACT_WRITEPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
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
     * Fine location check with the same flow: true when granted or below API 23, otherwise a
     * request is started and false is returned.
     */
    public boolean isFineLocationPermissionGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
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
     * Coarse location check, following the same grant-or-request flow as the fine location method.
     */
    public boolean isCoarseLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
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
     * Account list access check; the answer arrives under code 105.
     */
    public boolean isGET_ACCOUNTPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                    == PackageManager.PERMISSION_GRANTED) {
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
     * For callers inside a fragment. The check still uses mContext, but the request goes through
     * the fragment, so no cast of the context is needed. The answer is delivered to that
     * fragment's onRequestPermissionsResult.
     */
    public boolean isCONTACT_READPermissionGranted_Fragment(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {

                fragment.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS_ASK_PERMISSIONS);
                return false;
            }
        } else {
            Log.v("Contact Read", "Permission is granted");
            return true;
        }
    }

}
