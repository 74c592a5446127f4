/*
 * Checks Android runtime permissions one at a time. On API 23 and above, each method asks the
 * stored context whether a single permission is granted. If it is not, the method opens the system
 * request dialog with that permission's request code and returns false; below API 23 it returns
 * true without checking. The dialog reports back later, with the request code, in the host's
 * onRequestPermissionsResult. So false means "asked, answer not yet known", and callers must
 * repeat their action from that callback. The activity-based methods cast the context to
 * AppCompatActivity, so the instance must be built with such an activity; the fragment variant
 * sends the request through the fragment instead.
 */
package com.raltavio.backupandrestore.backupcontacts.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * Class to Check permissions
 */
public class Permission {

    /**
     * Request codes that requestPermissions echoes back to onRequestPermissionsResult, where the
     * host compares them to tell which check opened the prompt; 101 to 107 are all distinct.
     */
    public static final int REQUEST_CODE_READ_CALL_LOG_ASK_PERMISSIONS = 101;
    public static final int REQUEST_CODE_WRITE_CALL_LOG_ASK_PERMISSIONS = 102;
    public static final int REQUEST_READ_CONTACTS_ASK_PERMISSIONS = 103;
    public static final int REQUEST_WRITE_CONTACTS_ASK_PERMISSIONS = 104;
    public static final int REQUEST_GET_ACCOUNTS_PERMISSIONS = 105;
    public static final int REQUEST_GET_FINE_LOCATION_PERMISSION = 106;
    public static final int REQUEST_GET_COARSE_LOCATION_PERMISSION = 107;
    /**
     * Serves both as the source of checkSelfPermission and, after the cast, as the activity that
     * hosts the prompt; being final, it ties one instance to one context for its lifetime.
     */
    public final Context mContext;

    public Permission(Context context) {
        this.mContext = context;
    }

    /**
     * Function to check read call log permission
     *
     * @return True if permission is granted otherwise False.
     */
    public boolean isCALL_LOG_ReadPermissionGranted() {
        // Context.checkSelfPermission exists only from API 23, so this test both chooses the
        // runtime-permission path and keeps older devices from calling a method they lack.
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(android.Manifest.permission.READ_CALL_LOG)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Persion", "Permission is granted");
                return true;
            } else {
                Log.v("Contact Persion", "Permission is revoked");
                // requestPermissions only shows the dialog and returns at once, so this path
                // returns false even if the user grants a moment later; the answer arrives with
                // code 101.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{android.Manifest.permission.READ_CALL_LOG}, REQUEST_CODE_READ_CALL_LOG_ASK_PERMISSIONS);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            // Below API 23 every permission declared in the manifest is held from install, so no
            // check or prompt is needed.
            return true;
        }
    }

    /**
     * Function to check write call log permission
     *
     * @return True if permission is granted otherwise False.
     */
    public boolean isCALL_LOG_WRITEPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(android.Manifest.permission.WRITE_CALL_LOG)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Persion", "Permission is granted");
                return true;
            } else {
                Log.v("Contact Persion", "Permission is revoked");
                // The answer to this prompt arrives asynchronously with code 102; until then the
                // caller sees false.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.WRITE_CALL_LOG}, REQUEST_CODE_WRITE_CALL_LOG_ASK_PERMISSIONS);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }


    /**
     * Function to check read contact permission
     *
     * @return True if permission is granted otherwise False.
     */
    public boolean isCONTACT_READPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(android.Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Read", "Permission is granted");
                return true;
            } else {
                Log.v("Contact Read", "Permission is revoked");

                // The result is delivered to the activity's onRequestPermissionsResult with code
                // 103, not returned here.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{android.Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS_ASK_PERMISSIONS);

                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Function to check write contact permission
     *
     * @return True if permission is granted otherwise False.
     */
    public boolean isCONTACT_WRITEPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(android.Manifest.permission.WRITE_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {
                Log.v("Contact write", "Permission is revoked");
                // The result arrives with code 104; a caller that needs write access must retry
                // from that callback.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{android.Manifest.permission.WRITE_CONTACTS}, REQUEST_WRITE_CONTACTS_ASK_PERMISSIONS);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Function to check Fine location permission
     *
     * @return True if permission is granted else False.
     */
    public boolean isFineLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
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
     * Function to check Coarse location permission
     *
     * @return True if permission is granted else False.
     */
    public boolean isCoarseLocationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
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
     * Function to check account access permission
     *
     * @return True if permission is granted else False.
     */
    public boolean isGET_ACCOUNTPermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(Manifest.permission.GET_ACCOUNTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact write", "Permission is granted");
                return true;
            } else {
                Log.v("Contact write", "Permission is revoked");
                // The result arrives with code 105.
                ActivityCompat.requestPermissions((AppCompatActivity) mContext, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_GET_ACCOUNTS_PERMISSIONS);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Function to check read contact permission, requesting it through the given fragment
     *
     * @return True if permission is granted otherwise False.
     */
    public boolean isCONTACT_READPermissionGranted_Fragment(Fragment fragment) {
        // Same check as isCONTACT_READPermissionGranted, but the prompt is owned by the fragment
        // so its own onRequestPermissionsResult receives code 103. The granted test still uses
        // mContext, so no cast to AppCompatActivity happens here.
        if (Build.VERSION.SDK_INT >= 23) {
            if (mContext.checkSelfPermission(android.Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Fragment.requestPermissions routes the answer to this fragment rather than only
                // to the host activity; the method returns false right away.
                fragment.requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS_ASK_PERMISSIONS);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Contact Read", "Permission is granted");
            return true;
        }
    }
}
