/*
 * Starts the three Dropbox calls the app makes, each as a fresh background request that reports to
 * the given handler with its own tag. The tags are 1001 for upload, 1002 for listing the backup
 * folder and 1003 for download. AsyncTask.execute must be called from the main thread.
 */
package com.raltavio.backupandrestore.contact.utils;

import android.os.Handler;

import java.io.File;

public class ServiceManager {

    public static void createFile(Handler _handler, File _fileToUpload) {

        new SendPostRequest(_handler, _fileToUpload, Constants.DROP_BOX_UPLOAD_API, 1001, 1).execute();
    }

    public static void getAllFilesList(Handler _handler) {
        // Lists only the direct entries of /DiallerBackup/, the folder that uploads go to.
        new SendPostRequest(_handler, "{    \"path\": \"/DiallerBackup/\",    \"recursive\": false,    \"include_media_info\": false,    \"include_deleted\": false,    \"include_has_explicit_shared_members\": false,    \"include_mounted_folders\": true}", Constants.DROP_BOX_LIST_FOLERS_API, 1002, 3).execute();
    }

    public static void downloadFile(Handler _handler, String _fileNameToDownload) {
        new SendPostRequest(_handler, _fileNameToDownload, Constants.DROP_BOX_DOWNLOAD_FILE_API, 1003, 2).execute();
    }
}
