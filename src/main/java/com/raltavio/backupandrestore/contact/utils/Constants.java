package com.raltavio.backupandrestore.contact.utils;

public class Constants {

    public static final int FILE_UPLOAD = 1;
    public static final int FILE_DOWNLOAD = 2;
    public static final int FILE_LISTS = 3;

    /**
     * Upload and download go to the content host. list_folder is on the api host, so it is not
     * built from this base.
     */
    public static final String DROP_BOX_API_BASE_URL = "https://content.dropboxapi.com/2/";
    public static final String DROP_BOX_UPLOAD_API = DROP_BOX_API_BASE_URL + "files/upload";
    public static final String DROP_BOX_DOWNLOAD_FILE_API = DROP_BOX_API_BASE_URL + "files/download";
    public static final String DROP_BOX_LIST_FOLERS_API = "https://api.dropboxapi.com/2/files/list_folder";


    public static class ResponseCodes {
        public static final int UPLOAD_FILE = 1001;
        public static final int FILES_LIST = 1002;
        public static final int DOWNLOAD_FILE = 1003;
    }

    /**
     * The path starts and ends with a slash, so a file name can be appended directly.
     */
    public static final String DROP_BOX_FILE_PATH = "/DiallerBackup/";
}
