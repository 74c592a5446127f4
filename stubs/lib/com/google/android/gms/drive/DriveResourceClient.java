/*
 * Stand-in for the Google Drive Android API's DriveResourceClient, doing the real work on the
 * local folder of LocalDrive: the root folder, new contents (a hidden temporary file in the
 * folder), creating a file (the contents become the file named by the title, with its MIME type
 * recorded), listing the files, and opening a file for reading. The file work is done at once; the
 * Tasks are real ones, and openFile's callback runs on the main looper.
 */
package com.google.android.gms.drive;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DriveResourceClient {

    DriveResourceClient() {
    }

    public Task<DriveFolder> getRootFolder() {
        LocalDrive.folder();
        return Tasks.forResult(new DriveFolder());
    }

    public Task<DriveContents> createContents() {
        try {
            return Tasks.forResult(new DriveContents(File.createTempFile(".contents-", ".tmp", LocalDrive.folder())));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        try {
            LocalDrive.putFile(changeSet.getTitle(), changeSet.getMimeType(), contents.getFile());
            return Tasks.forResult(DriveId.forFile(changeSet.getTitle()).asDriveFile());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** Lists every file of the folder (the app's queries have no filter). */
    public Task<MetadataBuffer> query(Query query) {
        List<Metadata> items = new ArrayList<>();
        for (String title : LocalDrive.titles(null)) {
            items.add(new Metadata(title, LocalDrive.mimeType(title)));
        }
        return Tasks.forResult(new MetadataBuffer(items));
    }

    /** Nothing is held open for the contents, so there is nothing to release. */
    public Task<Void> discardContents(DriveContents contents) {
        return Tasks.forResult(null);
    }

    /** Opens the file for reading (the only mode the app uses); the callback runs on the main looper. */
    public void openFile(DriveFile file, int openMode, OpenFileCallback callback) {
        File local = LocalDrive.file(file.getDriveId().getTitle());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (local.isFile()) {
                callback.onContents(new DriveContents(local));
            } else {
                callback.onError(new FileNotFoundException(local.getPath()));
            }
        });
    }
}
