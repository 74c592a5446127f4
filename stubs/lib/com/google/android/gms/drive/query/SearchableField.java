/*
 * Stand-in for the Google Drive Android API's SearchableField: the one field the app filters on.
 */
package com.google.android.gms.drive.query;

public final class SearchableField {

    public static final String MIME_TYPE = "mimeType";

    private SearchableField() {
    }
}
