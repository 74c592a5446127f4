/*
 * Stand-in for the Google Drive Android API's OpenFileCallback: what DriveResourceClient.openFile
 * calls back on the main looper (onContents with the file's contents, or onError). The local
 * folder is read at once, so onProgress is not called.
 */
package com.google.android.gms.drive.events;

import com.google.android.gms.drive.DriveContents;

public abstract class OpenFileCallback {

    public abstract void onProgress(long bytesDownloaded, long bytesExpected);

    public abstract void onContents(DriveContents contents);

    public abstract void onError(Exception e);
}
