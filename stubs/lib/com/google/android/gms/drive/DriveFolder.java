/*
 * Stand-in for the Google Drive Android API's DriveFolder: the root of the local Drive folder
 * (the only folder there is), and the MIME type of folders.
 */
package com.google.android.gms.drive;

public class DriveFolder {

    public static final String MIME_TYPE = "application/vnd.google-apps.folder";

    DriveFolder() {
    }
}
