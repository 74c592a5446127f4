/*
 * Stand-in for the Google Drive Android API's Metadata: the title and MIME type of a file of the
 * local Drive folder.
 */
package com.google.android.gms.drive;

public class Metadata {

    private final String title;
    private final String mimeType;

    Metadata(String title, String mimeType) {
        this.title = title;
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getMimeType() {
        return mimeType;
    }
}
