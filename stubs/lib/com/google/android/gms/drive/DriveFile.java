/*
 * Stand-in for the Google Drive Android API's DriveFile: a file of the local Drive folder,
 * known by its DriveId.
 */
package com.google.android.gms.drive;

public class DriveFile {

    public static final int MODE_READ_ONLY = 268435456;

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    DriveId getDriveId() {
        return driveId;
    }
}
