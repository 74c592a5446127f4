/*
 * Wraps Android runtime-permission checks for call log, contacts, accounts and location. Each
 * query method returns true at once below API 23, where these permissions are granted at install
 * time. From API 23 up, it checks the permission against mContext; if the permission is missing,
 * it starts the system request and returns false. The user's answer does not come back through
 * these methods. It arrives later in the activity's or fragment's onRequestPermissionsResult,
 * tagged with one of the request-code constants, so callers must match those codes there and retry
 * the blocked action.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.utils;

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
     * Id to identify READ_CALL_LOG permission request.
     */
    public static final int REQUEST_CODE_READ_CALL_LOG_ASK_PERMISSIONS = 101;

    /**
     * Id to identify WRITE_CALL_LOG permission request.
     */
    public static final int REQUEST_CODE_WRITE_CALL_LOG_ASK_PERMISSIONS = 102;

    /**
     * Id to identify READ_CONTACTS permission request.
     */
    public static final int REQUEST_READ_CONTACTS_ASK_PERMISSIONS = 103;

    /**
     * Id to identify WRITE_CONTACTS permission request.
     */
    public static final int REQUEST_WRITE_CONTACTS_ASK_PERMISSIONS = 104;


    /**
     * Id to identify GET_ACCOUNTS permission request.
     */
    public static final int REQUEST_GET_ACCOUNTS_PERMISSIONS = 105;


    /**
     * Id to identify ACCESS_FINE_LOCATION permission request.
     */
    public static final int REQUEST_GET_FINE_LOCATION_PERMISSION = 106;

    /**
     * Id to identify ACCESS_COARSE_LOCATION permission request.
     */
    public static final int REQUEST_GET_COARSE_LOCATION_PERMISSION = 107;

    /**
     * Used both to check permissions and, in every method except the fragment one, cast to
     * AppCompatActivity to launch the request. It must therefore be an AppCompatActivity whenever
     * a permission may be missing: an application or service context throws ClassCastException on
     * that path.
     */
    public final Context mContext;

    public Permission(Context context) {
        this.mContext = context;
    }

    /**
     * Checks the dynamically-controlled permission and asks the user for permission.
     */
    public boolean isCALL_LOG_ReadPermissionGranted() {
        // On API 22 and below no check is made and true is returned, since permissions there
        // cannot be missing at runtime.
        if (Build.VERSION.SDK_INT >= 23) {
            //Marshmallow+
            if (mContext.checkSelfPermission(Manifest.permission.READ_CALL_LOG)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Persion", "Permission is granted");
                return true;
            } else {

                Log.v("Contact Persion", "Permission is revoked");
                // Shows the system dialog asynchronously, so the false below means "not granted
                // yet" rather than "refused". The answer comes back under code 101.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.READ_CALL_LOG},
                        REQUEST_CODE_READ_CALL_LOG_ASK_PERMISSIONS);
                return false;
            }
        } else {
            return true;
        }

    }

    /**
     * Checks the dynamically-controlled permission and asks the user for permission.
     */
    public boolean isCALL_LOG_WRITEPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            //Marshmallow+
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_CALL_LOG)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Persion", "Permission is granted");
                return true;
            } else {

                Log.v("Contact Persion", "Permission is revoked");
                // Same flow as the read check; the answer comes back under code 102.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.WRITE_CALL_LOG},
                        REQUEST_CODE_WRITE_CALL_LOG_ASK_PERMISSIONS);
                return false;
            }
        } else {
            return true;
        }

    }

    /**
     * Checks the dynamically-controlled permission and asks the user for permission.
     */
    public boolean isCONTACT_READPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            //Marshmallow+
            if (mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Read", "Permission is granted");
                return true;
            } else {

                Log.v("Contact Read", "Permission is revoked");
                // The answer comes back under code 103, the same code the fragment variant uses,
                // so handlers cannot tell the two apart by code alone.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.READ_CONTACTS},
                        REQUEST_READ_CONTACTS_ASK_PERMISSIONS);
                return false;
            }
        } else {
            return true;
        }

    }

    /**
     * Checks the dynamically-controlled permission and asks the user for permission.
     */
    public boolean isCONTACT_WRITEPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            //Marshmallow+
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {

                Log.v("Contact write", "Permission is revoked");
                // The answer comes back under code 104.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.WRITE_CONTACTS},
                        REQUEST_WRITE_CONTACTS_ASK_PERMISSIONS);
                return false;
            }
        } else {
            return true;
        }

    }


    /**
     * Checks the dynamically-controlled permission and asks the user for permission.
     */
    public boolean isFineLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            //Marshmallow+
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {

                Log.v("Contact write", "Permission is revoked");
                // Reports under REQUEST_GET_FINE_LOCATION_PERMISSION (106).
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_GET_FINE_LOCATION_PERMISSION);
                return false;
            }
        } else {
            return true;
        }

    }


    /**
     * Checks the dynamically-controlled permission and asks the user for permission.
     */
    public boolean isCoarseLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            //Marshmallow+
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {

                Log.v("Contact write", "Permission is revoked");
                // Reports under REQUEST_GET_COARSE_LOCATION_PERMISSION (107).
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_GET_COARSE_LOCATION_PERMISSION);
                return false;
            }
        } else {
            return true;
        }

    }


    /**
     * Checks the dynamically-controlled permission and asks the user for permission.
     */
    public boolean isGET_ACCOUNTPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            //Marshmallow+
            if (mContext.checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {

                Log.v("Contact write", "Permission is revoked");
                // The answer comes back under code 105.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.GET_ACCOUNTS},
                        REQUEST_GET_ACCOUNTS_PERMISSIONS);
                return false;
            }
        } else {
            return true;
        }

    }

    /**
     * Checks the dynamically-controlled permission and asks the user for permission.
     */
    public boolean isCONTACT_READPermissionGranted_Fragment(Fragment fragment) {
        // Checks through mContext but asks through the given fragment, so mContext does not need
        // to be an AppCompatActivity here. The fragment must be attached to an activity for its
        // request call to work.
        if (Build.VERSION.SDK_INT >= 23) {
            //Marshmallow+
            if (mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else fragment.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_READ_CONTACTS_ASK_PERMISSIONS);
            // Reached only on the missing-permission path, because the granted branch already
            // returned. The answer goes to the fragment's onRequestPermissionsResult with code
            // 103, not to the activity's.
            return false;
        } else {
            Log.v("Contact Read", "Permission is granted");
            return true;
        }

    }
}
