/*
 * Starts the three Dropbox calls the app makes, each as a fresh background request that reports to
 * the given handler with its own tag. AsyncTask.execute must be called from the main thread.
 */
package com.raltavio.backupandrestore.contact.utils;

import android.os.Handler;

import java.io.File;

public class ServiceManager {

    public static void createFile(Handler _handler, File _fileToUpload) {

        new SendPostRequest(_handler, _fileToUpload, Constants.DROP_BOX_UPLOAD_API, Constants.ResponseCodes.UPLOAD_FILE, Constants.FILE_UPLOAD).execute();
    }

    public static void getAllFilesList(Handler _handler) {
        // Lists only the direct entries of /DiallerBackup/, the folder that uploads go to.
        new SendPostRequest(_handler, "{    \"path\": \"/DiallerBackup/\",    \"recursive\": false,    \"include_media_info\": false,    \"include_deleted\": false,    \"include_has_explicit_shared_members\": false,    \"include_mounted_folders\": true}", Constants.DROP_BOX_LIST_FOLERS_API, Constants.ResponseCodes.FILES_LIST, Constants.FILE_LISTS).execute();
    }

    public static void downloadFile(Handler _handler, String _fileNameToDownload) {
        new SendPostRequest(_handler, _fileNameToDownload, Constants.DROP_BOX_DOWNLOAD_FILE_API, Constants.ResponseCodes.DOWNLOAD_FILE, Constants.FILE_DOWNLOAD).execute();
    }
}
