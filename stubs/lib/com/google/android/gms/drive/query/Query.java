/*
 * Stand-in for the Google Drive Android API's Query: the app only builds an empty query, which
 * DriveResourceClient.query answers with every file of the local Drive folder.
 */
package com.google.android.gms.drive.query;

public final class Query {

    private Query() {
    }

    public static class Builder {

        public Query build() {
            return new Query();
        }
    }
}
