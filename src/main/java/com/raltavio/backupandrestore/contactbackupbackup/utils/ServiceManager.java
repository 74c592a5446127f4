package com.raltavio.backupandrestore.contactbackupbackup.utils;

import android.os.Handler;

import java.io.File;

/**
 * Entry points for the Dropbox calls. The codes 1001, 1002 and 1003 come back as msg.what, so one
 * handler can tell the three results apart.
 */
public class ServiceManager {

    /**
     * Method responsible for creating a file on dropbox
     */
    public static void createFile(Handler handler, File file) {
        new SendPostRequest(handler, file, "https://content.dropboxapi.com/2/files/upload", 1001, 1).execute();
    }

    /**
     * Method responsible for list of all file present on DropBox
     */
    public static void getAllFilesList(Handler handler) {
        // Lists only the top level of /DiallerBackup, without recursion or deleted entries.
        new SendPostRequest(handler, "{    \"path\": \"/DiallerBackup/\",    \"recursive\": false,    \"include_media_info\": false,    \"include_deleted\": false,    \"include_has_explicit_shared_members\": false,    \"include_mounted_folders\": true}",
                "https://api.dropboxapi.com/2/files/list_folder", 1002, 3).execute();
    }

    /**
     * Method responsible for downloading a file from DropBox
     */
    public static void downloadFile(Handler handler, String path) {
        // path must be a full Dropbox path, such as one taken from the listing result.
        new SendPostRequest(handler, path, "https://content.dropboxapi.com/2/files/download", 1003, 2).execute();
    }

}
