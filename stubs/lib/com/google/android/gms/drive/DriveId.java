/*
 * Stand-in for the Google Drive Android API's DriveId: names a file of the local Drive folder by
 * its title. Parcelable, so the host's file picker can hand it back in an Intent; the host makes
 * one with DriveId.forFile(title).
 */
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

public class DriveId implements Parcelable {

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel source) {
            return new DriveId(source.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };

    private final String title;

    private DriveId(String title) {
        this.title = title;
    }

    /** The DriveId of the file with this title (file name) in the local Drive folder. */
    public static DriveId forFile(String title) {
        return new DriveId(title);
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
    }
}
