/*
 * Starts each cloud storage request as a SendPostRequest with a fixed message code, 1001 for
 * upload, 1002 for folder listing and 1003 for download, so one Handler can serve all three and
 * tell the replies apart by what.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.utils;

import android.os.Handler;

import java.io.File;

public class ServiceManager {

    public static void createFile(Handler handler, File fileToUpload) {

        // execute must be called from the main thread, as AsyncTask requires.
        new SendPostRequest(handler, fileToUpload, "https://content.dropboxapi.com/2/files/upload", 1001, 1).execute();
    }

    public static void getAllFilesList(Handler handler) {
        // Lists only the direct entries of /DiallerBackup/, the folder uploads go to, leaving out
        // deleted items.
        String data = "{" +
                "    \"path\": \"/DiallerBackup/\"," +
                "    \"recursive\": false," +
                "    \"include_media_info\": false," +
                "    \"include_deleted\": false," +
                "    \"include_has_explicit_shared_members\": false," +
                "    \"include_mounted_folders\": true" +
                "}";
        new SendPostRequest(handler, data, "https://api.dropboxapi.com/2/files/list_folder", 1002, 3).execute();
    }

    public static void downloadFile(Handler handler, String key) {

        new SendPostRequest(handler, key, "https://content.dropboxapi.com/2/files/download", 1003, 2).execute();

    }
}
