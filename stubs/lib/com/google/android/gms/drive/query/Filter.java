/*
 * Stand-in for the Google Drive Android API's Filter: "MIME type equals value" (made by
 * Filters.eq; the MIME type is the only field the app filters on).
 */
package com.google.android.gms.drive.query;

public final class Filter {

    private final String value;

    Filter(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
