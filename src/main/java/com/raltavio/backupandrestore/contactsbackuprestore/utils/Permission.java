/*
 * Checks runtime permissions for call log, contacts, location and accounts and, when one is
 * missing, starts the system request for it. The activity-based checks share one flow: on API 23
 * and up they ask the stored context, return true if the permission is granted, and otherwise fire
 * a request with their own code and return false; below API 23 they return true. The fragment
 * variant follows the same flow but sends the request through a fragment. A false result means a
 * request is pending, not that the user refused; the answer arrives later in
 * onRequestPermissionsResult with the matching code.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.utils;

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
     * Request codes 101 to 107 are all different, so a result handler can tell which permission an
     * answer belongs to from the code alone.
     */
    public static final int REQUEST_CODE_READ_CALL_LOG_ASK_PERMISSIONS = 101;
    public static final int REQUEST_CODE_WRITE_CALL_LOG_ASK_PERMISSIONS = 102;

    public static final int REQUEST_READ_CONTACTS_ASK_PERMISSIONS = 103;
    public static final int REQUEST_WRITE_CONTACTS_ASK_PERMISSIONS = 104;
    public static final int REQUEST_GET_ACCOUNTS_PERMISSIONS = 105;
    public static final int REQUEST_GET_FINE_LOCATION_PERMISSION = 106;
    public static final int REQUEST_GET_COARSE_LOCATION_PERMISSION = 107;

    /**
     * Used for every permission check and, in the activity-based methods, cast to
     * AppCompatActivity to issue the request, so those methods need an AppCompatActivity here; any
     * other context fails the cast when a permission is missing.
     */
    public final Context mContext;

    public Permission(Context context) {
        this.mContext = context;
    }


    /**
     * Returns true when READ_CALL_LOG is held; otherwise shows the request with code 101 and
     * returns false, leaving the real answer to onRequestPermissionsResult.
     */
    public boolean isCALL_LOG_ReadPermissionGranted() {
        // Runtime permissions start at API 23; earlier releases grant manifest permissions at
        // install time, so the else branch returns true without checking.
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_CALL_LOG)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Persion", "Permission is granted");
                return true;
            } else {
                Log.v("Contact Persion", "Permission is revoked");
                // Only reached on a failed check, so an already-granted permission never
                // re-prompts.
                ActivityCompat.requestPermissions(((AppCompatActivity) mContext),
                        new String[]{Manifest.permission.READ_CALL_LOG}, REQUEST_CODE_READ_CALL_LOG_ASK_PERMISSIONS);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Same flow as the read check, for WRITE_CALL_LOG with code 102.
     */
    public boolean isCALL_LOG_WRITEPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_CALL_LOG)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Persion", "Permission is granted");
                return true;
            } else {
                Log.v("Contact Persion", "Permission is revoked");
                ActivityCompat.requestPermissions(((AppCompatActivity) mContext),
                        new String[]{Manifest.permission.WRITE_CALL_LOG}, REQUEST_CODE_WRITE_CALL_LOG_ASK_PERMISSIONS);
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * Same flow for READ_CONTACTS with code 103, requested through the activity.
     */
    public boolean isCONTACT_READPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Read", "Permission is granted");
                return true;
            } else {
                Log.v("Contact Read", "Permission is revoked");
                ActivityCompat.requestPermissions(((AppCompatActivity) mContext),
                        new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS_ASK_PERMISSIONS);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Same flow for WRITE_CONTACTS with code 104.
     */
    public boolean isCONTACT_WRITEPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {
                Log.v("Contact write", "Permission is revoked");
                ActivityCompat.requestPermissions(((AppCompatActivity) mContext),
                        new String[]{Manifest.permission.WRITE_CONTACTS}, REQUEST_WRITE_CONTACTS_ASK_PERMISSIONS);
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * Requests with code 106, distinct from the contacts-write request, so a result handler
     * can tell these two apart by code alone.
     */
    public boolean isFineLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {
                Log.v("Contact write", "Permission is revoked");
                ActivityCompat.requestPermissions(((AppCompatActivity) mContext),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_GET_FINE_LOCATION_PERMISSION);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Uses code 107, so its result arrives distinct from a contacts-write
     * result.
     */
    public boolean isCoarseLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {
                Log.v("Contact write", "Permission is revoked");
                ActivityCompat.requestPermissions(((AppCompatActivity) mContext),
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_GET_COARSE_LOCATION_PERMISSION);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Same flow for GET_ACCOUNTS with code 105.
     */
    public boolean isGET_ACCOUNTPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {
                Log.v("Contact write", "Permission is revoked");
                ActivityCompat.requestPermissions(((AppCompatActivity) mContext),
                        new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_GET_ACCOUNTS_PERMISSIONS);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Checks READ_CONTACTS through the stored context but asks through the given fragment, so the
     * answer with code 103 is delivered to that fragment's onRequestPermissionsResult. Unlike the
     * other checks it does not cast the context, so it needs no AppCompatActivity, and it logs
     * only on the pre-23 path.
     */
    public boolean isCONTACT_READPermissionGranted_Fragment(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                String[] perms = {Manifest.permission.READ_CONTACTS,};
                fragment.requestPermissions(perms, REQUEST_READ_CONTACTS_ASK_PERMISSIONS);
                return false;
            }
        } else {
            Log.v("Contact Read", "Permission is granted");
            return true;
        }
    }

}
