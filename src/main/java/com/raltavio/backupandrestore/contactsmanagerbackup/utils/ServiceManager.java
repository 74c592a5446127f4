/*
 * Offers three one-call Dropbox operations, each starting a SendPostRequest with a fixed endpoint,
 * a result tag and an apiType. The tags are 1001 for upload, 1002 for folder listing and 1003 for
 * download. Each method returns immediately, and the outcome later reaches the given Handler as a
 * Message. Like any AsyncTask, these must be started from the main thread.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.utils;

import android.os.Handler;

import java.io.File;

public class ServiceManager {

    public static void createFile(Handler handler, File f) {
        SendPostRequest sendPostRequest = new SendPostRequest(handler, f, "https://content.dropboxapi.com/2/files/upload", 1001, 1);
        sendPostRequest.execute();
    }

    public static void getAllFilesList(Handler handler) {
        // The JSON body lists only the top level of /DiallerBackup/, without deleted entries or
        // media info.
        SendPostRequest sendPostRequest = new SendPostRequest(handler,
                "{    \"path\": \"/DiallerBackup/\",    \"recursive\": false,    \"include_media_info\": false,    \"include_deleted\": false,    \"include_has_explicit_shared_members\": false,    \"include_mounted_folders\": true}",
                "https://api.dropboxapi.com/2/files/list_folder", 1002, 3);
        sendPostRequest.execute();
    }

    public static void downloadFile(Handler handler, String filename) {
        // The file name is passed through unchanged as the Dropbox path, so it must already be a
        // full remote path.
        SendPostRequest sendPostRequest = new SendPostRequest(handler, filename, "https://content.dropboxapi.com/2/files/download", 1003, 2);
        sendPostRequest.execute();
    }

}
