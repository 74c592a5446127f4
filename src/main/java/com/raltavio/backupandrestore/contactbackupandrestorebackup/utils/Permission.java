/*
 * Checks runtime permissions for call log, contacts, location and accounts, and starts a system
 * permission request when one is missing. Every check returns true at once on API levels below 23,
 * where permissions are granted at install. On 23 and up it asks the stored context, and on denial
 * it fires a request with the matching code and returns false without waiting. The user's answer
 * arrives later, through the activity's or fragment's permission result callback, keyed by the
 * request codes declared here. A false return therefore means "not granted yet", not "refused".
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.utils;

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
     * Used for every check. All request paths except the fragment variant cast it to
     * AppCompatActivity, so it must be such an activity whenever a permission may be missing.
     */
    public final Context mContext;

    /**
     * Request codes 101 to 107, one per permission. A result callback compares its requestCode
     * against these to tell which request it is answering.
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

    public boolean isCALL_LOG_ReadPermissionGranted() {
        // Runtime permissions start at API 23, and Context.checkSelfPermission only exists from
        // that level, so this branch also guards the call below.
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_CALL_LOG)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Persion", "Permission is granted");
                return true;
            } else {
                Log.v("Contact Persion", "Permission is revoked");
                // The request is asynchronous: the system dialog appears later and this method
                // returns false immediately. The outcome is delivered to the activity's
                // onRequestPermissionsResult with code 101.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.READ_CALL_LOG}, REQUEST_CODE_READ_CALL_LOG_ASK_PERMISSIONS);
                return false;
            }
        } else {
            return true;
        }
    }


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
        } else {
            return true;
        }
    }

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
        } else {
            // Permission is granted
            return true;
        }
    }

    /**
     * Checks through the context but requests through the fragment, so the answer reaches the
     * fragment's onRequestPermissionsResult instead of the activity's. It shares code 103 with the
     * activity variant, so a handler cannot tell the two apart by code alone.
     */
    public boolean isCONTACT_READPermissionGranted_Fragment(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // No cast of the context is needed here, so this variant works even when the
                // context is not an AppCompatActivity.
                fragment.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS_ASK_PERMISSIONS);
                return false;
            }
        } else {
            // Permission is granted
            Log.v("Contact Read", "Permission is granted");
            return true;
        }
    }

    public boolean isCONTACT_WRITEPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {
                Log.v("Contact write", "Permission is revoked");
                // Code 104 lets the result handler separate write-contacts replies from
                // read-contacts replies, which use 103.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.WRITE_CONTACTS}, REQUEST_WRITE_CONTACTS_ASK_PERMISSIONS);
                return false;
            }
        } else {
            return true;
        }
    }

    public boolean isFineLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {
                Log.v("Contact write", "Permission is revoked");
                // The request code passed here is 106, so a result handler sees this reply
                // under the fine location code.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_GET_FINE_LOCATION_PERMISSION);
                return false;
            }
        } else {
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
                // The request code passed here is 107, so fine, coarse and write-contacts
                // replies each arrive under their own code.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_GET_COARSE_LOCATION_PERMISSION);
                return false;
            }
        } else {
            return true;
        }
    }

    public boolean isGET_ACCOUNTPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {
                Log.v("Contact write", "Permission is revoked");
                // Code 105 identifies the accounts reply in the result callback.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_GET_ACCOUNTS_PERMISSIONS);
                return false;
            }
        }
        // The below-23 case falls through to this shared return instead of an else branch. The
        // outcome matches the other checks.
        return true;
    }
}
