package com.raltavio.backupandrestore.contact.utils;

public class Constants {

    public static final int FILE_UPLOAD = 1;
    public static final int FILE_DOWNLOAD = 2;
    public static final int FILE_LISTS = 3;

    /**
     * Upload and download go to the content host. list_folder is on the api host, so it is not
     * built from this base.
     */
    public static final String DROP_BOX_API_BASE_URL = System.getProperty("contact.dropbox.content.url", "https://content.dropboxapi.com/2/");
    public static final String DROP_BOX_UPLOAD_API = DROP_BOX_API_BASE_URL + "files/upload";
    public static final String DROP_BOX_DOWNLOAD_FILE_API = DROP_BOX_API_BASE_URL + "files/download";
    public static final String DROP_BOX_LIST_FOLERS_API = System.getProperty("contact.dropbox.api.url", "https://api.dropboxapi.com/2/") + "files/list_folder";

    /**
     * Bases of the two caller-ID lookups in GetCallerIdDetail. Like the Dropbox bases above, each is
     * read once from a Java system property, defaulting to the service's own host.
     */
    public static final String WHOSTHAT_API_BASE_URL = System.getProperty("contact.whosthat.url", "https://redirector.whosthat.mobi/");
    public static final String TRUE_SEARCH_API_BASE_URL = System.getProperty("contact.truesearch.url", "https://truesearch-v1.appspot.com/");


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
