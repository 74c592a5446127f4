/*
 * Entry points that each start one SendPostRequest: upload, folder listing and download. Each
 * passes its apiType and a fixed result code (1001, 1002 or 1003) that comes back as Message.what
 * on the given handler.
 */
package com.raltavio.backupandrestore.backupcontacts.utils;

import android.os.Handler;

import java.io.File;

public class ServiceManager {

    public static void createFile(Handler handler, File file){
        new SendPostRequest(handler, file, "https://content.dropboxapi.com/2/files/upload", 1001, 1).execute();
    }

    public static void getAllFilesList(Handler handler){
       // Lists the direct contents of /DiallerBackup/, the same folder that createFile uploads
       // into.
       String data = "{    \"path\": \"/DiallerBackup/\",    \"recursive\": false,    \"include_media_info\": false,    \"include_deleted\": false,    \"include_has_explicit_shared_members\": false,    \"include_mounted_folders\": true}";
        new SendPostRequest(handler, data, "https://api.dropboxapi.com/2/files/list_folder", 1002, 3).execute();
    }
    public static void downloadFile(Handler handler, String filePath){
        new SendPostRequest(handler, filePath, "https://content.dropboxapi.com/2/files/download", 1003, 2).execute();
    }
}
