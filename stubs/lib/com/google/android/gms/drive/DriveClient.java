/*
 * Stand-in for the Google Drive Android API's DriveClient: the file picker belongs to the host.
 * newOpenFileActivityIntentSender gives an IntentSender (from a PendingIntent) for an Intent with
 * the action PICK_FILE_ACTION and the extras EXTRA_MIME_TYPE (the selection filter's MIME type) and
 * EXTRA_TITLE. The host answers the app's startIntentSenderForResult with RESULT_OK and an Intent
 * whose Parcelable extra EXTRA_RESPONSE_DRIVE_ID is the chosen file's DriveId (DriveId.forFile).
 */
package com.google.android.gms.drive;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DriveClient {

    public static final String PICK_FILE_ACTION = "robohost.drive.PICK_FILE";
    public static final String EXTRA_MIME_TYPE = "mime_type";
    public static final String EXTRA_TITLE = "activity_title";
    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    private final Activity activity;

    DriveClient(Activity activity) {
        this.activity = activity;
    }

    public Task<IntentSender> newOpenFileActivityIntentSender(OpenFileActivityOptions options) {
        Intent intent = new Intent(PICK_FILE_ACTION)
                .putExtra(EXTRA_MIME_TYPE, options.getMimeType())
                .putExtra(EXTRA_TITLE, options.getActivityTitle());
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return Tasks.forResult(pendingIntent.getIntentSender());
    }
}
