/*
 * Static entry points for the three backup-storage calls, each starting one SendPostRequest
 * against a Dropbox API endpoint. Each call pairs a Handler message code (1001 upload, 1002 list,
 * 1003 download) with the apiType that selects how SendPostRequest builds the request.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.utils;

import android.os.Handler;

import java.io.File;

public class ServiceManager {

    public static void createFile(Handler handler, File file) {
        new SendPostRequest(handler,file, "https://content.dropboxapi.com/2/files/upload",1001, 1).execute();
    }
    public static void getAllFilesList(Handler handler) {
        // Lists only the top level of the folder that uploads write into, without recursing into
        // subfolders.
        new SendPostRequest(handler,"{" +
                "    \"path\": \"/DiallerBackup/\"," +
                "    \"recursive\": false," +
                "    \"include_media_info\": false," +
                "    \"include_deleted\": false," +
                "    \"include_has_explicit_shared_members\": false," +
                "    \"include_mounted_folders\": true" +
                "}", "https://api.dropboxapi.com/2/files/list_folder",1002, 3).execute();
    }
    public static void downloadFile(Handler handler, String path) {
        new SendPostRequest(handler,path , "https://content.dropboxapi.com/2/files/download",1003, 2).execute();
    }
}
