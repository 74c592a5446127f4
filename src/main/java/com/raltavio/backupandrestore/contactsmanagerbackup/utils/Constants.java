/*
 * Shared constants: request-kind codes, listener response codes, and the Dropbox API v2 endpoints
 * and app folder path for uploading, downloading and listing backup files.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.utils;

public class Constants {

    public static final int FILE_UPLOAD = 0x01;
    public static final int FILE_DOWNLOAD = 0x02;
    public static final int FILE_LISTS = 0x03;

    /**
     * response code that is returned as a listener for result
     */
    public static class ResponseCodes {
        public static final int UPLOAD_FILE = 1001;
        public static final int FILES_LIST = 1002;
        public static final int DOWNLOAD_FILE = 1003;
    }

    /**
     * Upload and download go to the content host, while folder listing uses the api host and so
     * does not build on this base.
     */
    public static final String DROP_BOX_API_BASE_URL = "https://content.dropboxapi.com/2/";


    public static final String DROP_BOX_UPLOAD_API = DROP_BOX_API_BASE_URL + "files/upload";


    public static final String DROP_BOX_FILE_PATH = "/DiallerBackup/";


    public static final String DROP_BOX_DOWNLOAD_FILE_API = DROP_BOX_API_BASE_URL + "files/download";

    public static final String DROP_BOX_LIST_FOLERS_API = "https://api.dropboxapi.com/2/files/list_folder";


}
