/*
 * Stand-in for the Google Drive Android API's MetadataChangeSet: the title and MIME type of a file
 * to create. Starring is accepted and not kept.
 */
package com.google.android.gms.drive;

public final class MetadataChangeSet {

    private final String title;
    private final String mimeType;

    private MetadataChangeSet(String title, String mimeType) {
        this.title = title;
        this.mimeType = mimeType;
    }

    String getTitle() {
        return title;
    }

    String getMimeType() {
        return mimeType;
    }

    public static class Builder {

        private String title;
        private String mimeType;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setStarred(boolean starred) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title, mimeType);
        }
    }
}
