/*
 * Stand-in for the Google Drive Android API's Filters: eq(SearchableField.MIME_TYPE, value) makes
 * a Filter on the MIME type.
 */
package com.google.android.gms.drive.query;

public final class Filters {

    private Filters() {
    }

    public static Filter eq(String field, String value) {
        return new Filter(value);
    }
}
