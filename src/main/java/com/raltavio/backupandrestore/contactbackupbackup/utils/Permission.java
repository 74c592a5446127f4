/*
 * Checks whether one runtime permission is held and, when it is not, starts the system request
 * dialog for it. Every check method follows the same path. On API 23 and above it asks the stored
 * Context through checkSelfPermission and returns true if granted. Otherwise it fires a request
 * tagged with one of the request-code constants and returns false at once, before the user
 * answers. Below API 23 each method returns true without checking. The answer arrives later in the
 * host's onRequestPermissionsResult, keyed by the request code, so a false return only means a
 * request was started, not that it was refused.
 */
package com.raltavio.backupandrestore.contactbackupbackup.utils;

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
     * Used by every check. The Activity-based request paths cast it to AppCompatActivity, so those
     * methods throw ClassCastException when the permission is missing and this is not such an
     * activity, for example an Application context.
     */
    public final Context mContext;
    /**
     * Request codes 101 to 107, one per permission. They are distinct so the result callback can
     * tell which request it is answering.
     */
    public static final int REQUEST_CODE_READ_CALL_LOG_ASK_PERMISSIONS = 101;
    public static final int REQUEST_CODE_WRITE_CALL_LOG_ASK_PERMISSIONS = 102;
    public static final int REQUEST_READ_CONTACTS_ASK_PERMISSIONS = 103;
    public static final int REQUEST_WRITE_CONTACTS_ASK_PERMISSIONS = 104;
    public static final int REQUEST_GET_ACCOUNTS_PERMISSIONS = 105;
    public static final int REQUEST_GET_FINE_LOCATION_PERMISSION = 106;
    public static final int REQUEST_GET_COARSE_LOCATION_PERMISSION = 107;


    public Permission(Context mContext) {
        this.mContext = mContext;
    }

    public boolean isCALL_LOG_ReadPermissionGranted() {
        // checkSelfPermission exists on Context only from API 23, and earlier versions grant
        // manifest permissions at install time, hence the split.
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_CALL_LOG)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Persion", "Permission is granted");
                return true;
            } else {

                Log.v("Contact Persion", "Permission is revoked");
                // The request is asynchronous: the dialog shows after this method has returned,
                // and the answer comes back with code 101 to the activity's result callback.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.READ_CALL_LOG}, REQUEST_CODE_READ_CALL_LOG_ASK_PERMISSIONS);

                // False here means the permission is not held yet and a request has just been
                // started.
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }

    }

    /**
     * Same flow as the read check, for WRITE_CALL_LOG, with code 102.
     */
    public boolean isCALL_LOG_WRITEPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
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
     * Activity-based contacts read check. It shares code 103 with the fragment variant at the end
     * of the class.
     */
    public boolean isCONTACT_READPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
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
     * Contacts write check with code 104, same flow as the others.
     */
    public boolean isCONTACT_WRITEPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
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
     * Fine location is requested on its own, separately from the coarse location check below.
     */
    public boolean isFineLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {

                Log.v("Contact write", "Permission is revoked");
                // The request code here is REQUEST_GET_FINE_LOCATION_PERMISSION (106), so the
                // result handler can tell it apart from the other requests.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_GET_FINE_LOCATION_PERMISSION);

                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }

    }

    public boolean isCoarseLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {

                Log.v("Contact write", "Permission is revoked");
                // This request uses code 107, its own coarse location code.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_GET_COARSE_LOCATION_PERMISSION);

                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }

    }

    /**
     * Accounts check with code 105. On API 23 and above GET_ACCOUNTS goes through the same runtime
     * request as the others.
     */
    public boolean isGET_ACCOUNTPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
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
     * Variant for fragments. It still checks through the stored Context, but sends the request
     * through the given fragment, so the answer arrives in that fragment's
     * onRequestPermissionsResult rather than the activity's. No AppCompatActivity cast is
     * involved.
     */
    public boolean isCONTACT_READPermissionGranted_Fragment(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                fragment.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS_ASK_PERMISSIONS);

                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            // In this variant the only log line is on the pre-23 path; the API 23 branch is
            // silent.
            Log.v("Contact Read", "Permission is granted");
            return true;
        }

    }

}
