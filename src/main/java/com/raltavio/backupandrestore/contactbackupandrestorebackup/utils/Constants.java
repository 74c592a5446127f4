/*
 * Shared constants for cloud backup: Dropbox endpoint strings for listing, uploading and
 * downloading files, the remote folder that backups go under, and integer codes that name an
 * operation and its matching response.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.utils;

/** Constants
 *
 */
public class Constants {
    public static final String DROP_BOX_API_BASE_URL = "https://content.dropboxapi.com/2/";
    public static final String DROP_BOX_LIST_FOLERS_API = "https://api.dropboxapi.com/2/files/list_folder";
    public static final String DROP_BOX_UPLOAD_API = "https://content.dropboxapi.com/2/files/upload";
    public static final String DROP_BOX_DOWNLOAD_FILE_API = "https://content.dropboxapi.com/2/files/download";

    /**
     * The leading and trailing slashes let a file name be appended directly to form a remote path.
     */
    public static final String DROP_BOX_FILE_PATH = "/DiallerBackup/";

    public static final int FILE_UPLOAD = 1;
    public static final int FILE_DOWNLOAD = 2;
    public static final int FILE_LISTS = 3;

    /**
     * Response code for upload,download, list of files
     */
    public static class ResponseCodes {
        /**
         * Response codes are kept in the 1000s, so they never collide with the operation codes 1
         * to 3.
         */
        public static final int UPLOAD_FILE = 1001;
        public static final int FILES_LIST = 1002;
        public static final int DOWNLOAD_FILE = 1003;
    }
}
