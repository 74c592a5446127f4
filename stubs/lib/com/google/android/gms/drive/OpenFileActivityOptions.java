/*
 * Stand-in for the Google Drive Android API's OpenFileActivityOptions: what the host's file picker
 * is told (the selection filter's MIME type and the picker's title).
 */
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Filter;

public final class OpenFileActivityOptions {

    private final Filter selectionFilter;
    private final String activityTitle;

    private OpenFileActivityOptions(Filter selectionFilter, String activityTitle) {
        this.selectionFilter = selectionFilter;
        this.activityTitle = activityTitle;
    }

    String getMimeType() {
        return selectionFilter == null ? null : selectionFilter.getValue();
    }

    String getActivityTitle() {
        return activityTitle;
    }

    public static class Builder {

        private Filter selectionFilter;
        private String activityTitle;

        public Builder setSelectionFilter(Filter selectionFilter) {
            this.selectionFilter = selectionFilter;
            return this;
        }

        public Builder setActivityTitle(String activityTitle) {
            this.activityTitle = activityTitle;
            return this;
        }

        public OpenFileActivityOptions build() {
            return new OpenFileActivityOptions(selectionFilter, activityTitle);
        }
    }
}
