/*
 * Stand-in for the Google Drive Android API's entry point: the two scopes the app asks for and
 * the two clients, which work on the local folder of LocalDrive. The account is not checked.
 */
package com.google.android.gms.drive;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive() {
    }

    public static DriveClient getDriveClient(Activity activity, GoogleSignInAccount account) {
        return new DriveClient(activity);
    }

    public static DriveResourceClient getDriveResourceClient(Activity activity, GoogleSignInAccount account) {
        return new DriveResourceClient();
    }
}
