/*
 * Starts the three Dropbox calls, each as a new SendPostRequest that pairs an endpoint with a
 * result tag and an apiType: upload uses 1001 and 1, folder listing 1002 and 3, download 1003 and
 * 2. Results arrive on the given Handler with Message.what set to the tag, so its handler should
 * switch on 1001 to 1003. Each call runs once, asynchronously, and returns at once.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.utils;

import android.os.Handler;

import java.io.File;

public class ServiceManager {
    public static void createFile(Handler handler, File file) {
        SendPostRequest sendPostRequest = new SendPostRequest(handler, file, "https://content.dropboxapi.com/2/files/upload", 1001, 1);
        sendPostRequest.execute();
    }

    public static void getAllFilesList(Handler handler) {
        // Lists only the top level of /DiallerBackup/, leaving out deleted entries.
        String data = "{    \"path\": \"/DiallerBackup/\",    \"recursive\": false,    \"include_media_info\": false,    \"include_deleted\": false,    \"include_has_explicit_shared_members\": false,    \"include_mounted_folders\": true}";
        SendPostRequest sendPostRequest = new SendPostRequest(handler, data, "https://api.dropboxapi.com/2/files/list_folder", 1002, 3);
        sendPostRequest.execute();
    }

    public static void downloadFile(Handler handler, String data) {
        // data is the remote file path, and it is sent in the request header rather than in the
        // body.
        SendPostRequest sendPostRequest = new SendPostRequest(handler, data, "https://content.dropboxapi.com/2/files/download", 1003, 2);
        sendPostRequest.execute();
    }

}
