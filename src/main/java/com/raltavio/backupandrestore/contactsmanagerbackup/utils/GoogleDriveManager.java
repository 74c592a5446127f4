/*
 * Connects an Activity to the Google Drive Android API. signIn either reuses an account that
 * already holds the file and app-folder scopes or launches the sign-in screen, and
 * initializeDriveClient then creates the two Drive clients and tells the DriveReadyListener. Once
 * the clients exist, createFile uploads a vCard file from the app's external files directory to
 * the Drive root, pickVCFFile opens Drive's picker for vCard files, and retrieveFileContents
 * downloads a chosen file and hands its stream to CommonUtils. Results that come back through the
 * activity use the request codes declared here, and VCFFileListener reports finished uploads and
 * downloads.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentSender;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.raltavio.backupandrestore.contactsmanagerbackup.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

public class GoogleDriveManager {
    private final int REQUEST_ACCOUNT_PICKER = 1000;
    private final int REQUEST_AUTHORIZATION = 1001;
    private final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    private final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    private static final String TAG = "BaseDriveActivity";
    public static final int REQUEST_CODE_OPEN_ITEM = 1;
    public static final int REQUEST_CODE_SIGN_IN = 0;
    private static final String[] SCOPES = {"https://www.googleapis.com/auth/drive.metadata.readonly"};

    private Activity activity;
    /**
     * Both clients stay null until initializeDriveClient runs; every Drive call here goes through
     * them, so sign-in must be complete first.
     */
    public DriveClient mDriveClient;
    private DriveResourceClient mDriveResourceClient;
    /**
     * Replaced on each pickItem call, so only the most recent picker request has a pending task.
     */
    private TaskCompletionSource<DriveId> mOpenItemTaskSource;

    private DriveReadyListener driveReadyListener;
    private VCFFileListener vcfFileListener;

    public GoogleDriveManager(Activity activity){
        this.activity = activity;
    }

    public void signIn() {
        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.SCOPE_FILE);
        requiredScopes.add(Drive.SCOPE_APPFOLDER);
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        // A cached account is reused only if it already grants both scopes; otherwise the sign-in
        // screen is shown so that the missing scopes can be requested.
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
            initializeDriveClient(signInAccount);
        } else {
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(Drive.SCOPE_FILE)
                            .requestScopes(Drive.SCOPE_APPFOLDER)
                            .build();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, signInOptions);
            // The chosen account comes back in the activity's result under REQUEST_CODE_SIGN_IN,
            // not from this method.
            activity.startActivityForResult(googleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
        }
    }

    public void initializeDriveClient(GoogleSignInAccount signInAccount) {
        mDriveClient = Drive.getDriveClient(activity, signInAccount);
        mDriveResourceClient = Drive.getDriveResourceClient(activity, signInAccount);

        // The listener is told only if one was set before this call; a listener set later misses
        // the notification.
        if (driveReadyListener != null)
            driveReadyListener.onDriveClientsReady();
    }

    public void createFile(String fileName) {
        final Task<DriveFolder> rootFolderTask = getDriveResourceClient().getRootFolder();
        final Task<DriveContents> createContentsTask = getDriveResourceClient().createContents();
        // Both tasks must finish before the continuation reads their results; if either one fails,
        // the chain fails and the failure listener logs it.
        Tasks.whenAll(rootFolderTask, createContentsTask)
                .continueWithTask(task -> {
                    DriveFolder parent = rootFolderTask.getResult();
                    DriveContents contents = createContentsTask.getResult();
                    OutputStream outputStream = contents.getOutputStream();
                    // Closing the writer flushes its buffered characters into the Drive contents
                    // before createFile commits them.
                    try (Writer writer = new OutputStreamWriter(outputStream)) {
                        readVCF(writer, fileName);
                    }

                    // The Drive title is the app name, an underscore and the local file name; for
                    // example, fileName contacts.vcf gives <app name>_contacts.vcf.
                    MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                            .setTitle(activity.getString(R.string.app_name)+"_"+fileName)
                            .setMimeType("text/x-vcard")
                            .setStarred(true)
                            .build();

                    return getDriveResourceClient().createFile(parent, changeSet, contents);
                })
                .addOnSuccessListener(activity,
                        driveFile -> {
                            // The upload is reported only after Drive has created the file;
                            // listeners tied to the activity are not called once the activity has
                            // stopped.
                            if(vcfFileListener != null)
                                vcfFileListener.onVCFUploaded();
                        })
                .addOnFailureListener(activity, e -> Log.e(TAG, "Unable to create file", e));
    }

    private void readVCF(Writer writer, String name) throws IOException {
        // The name is resolved inside the app-specific external files directory; if no such file
        // exists, FileReader throws and the upload task fails.
        File directory = new File(activity.getExternalFilesDir(null), name);
        try (FileReader fileReader = new FileReader(directory);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                Log.d("Line is :: 111",line);
                writer.append(line);
                // readLine strips line terminators, so each line is ended again with CRLF,
                // whatever ending the source file used.
                writer.append("\r\n");
            }
        }

    }

    public Task<DriveId> pickVCFFile() {
        // Limits the picker to the same vCard MIME type that createFile sets, so uploaded backups
        // can be selected.
        OpenFileActivityOptions openVCFOptions =
                new OpenFileActivityOptions.Builder()
                        .setSelectionFilter(Filters.eq(SearchableField.MIME_TYPE, "text/x-vcard"))
                        .setActivityTitle(activity.getString(R.string.select_file))
                        .build();
        return pickItem(openVCFOptions);
    }

    protected Task<DriveId> pickFolder() {
        OpenFileActivityOptions openOptions =
                new OpenFileActivityOptions.Builder()
                        .setSelectionFilter(Filters.eq(SearchableField.MIME_TYPE, DriveFolder.MIME_TYPE))
                        .setActivityTitle(activity.getString(R.string.select_folder))
                        .build();
        return pickItem(openOptions);
    }

    private Task<DriveId> pickItem(OpenFileActivityOptions openOptions) {
        // A new completion source replaces any earlier one, and its task is what callers receive.
        mOpenItemTaskSource = new TaskCompletionSource<>();
        getDriveClient()
                .newOpenFileActivityIntentSender(openOptions)
                .continueWith((Continuation<IntentSender, Void>) task -> {
                    // The picker is launched only after Drive has built the intent sender; the
                    // selection returns to the activity under REQUEST_CODE_OPEN_ITEM.
                    activity.startIntentSenderForResult(task.getResult(), REQUEST_CODE_OPEN_ITEM, null, 0, 0, 0);
                    return null;
                });
        return mOpenItemTaskSource.getTask();
    }

    public void showMessage(String message) {
        Toast.makeText(activity, message,Toast.LENGTH_LONG).show();
    }

    protected DriveClient getDriveClient() {
        return mDriveClient;
    }

    public DriveResourceClient getDriveResourceClient() {
        return mDriveResourceClient;
    }

    public void getAllFiles(){
        // A query with no filters matches every file the resource client can see.
        Query query = new Query.Builder().build();

        getDriveResourceClient().query(query)
                .addOnSuccessListener(activity, metadataBuffer -> {
                    System.out.println(">>>> resulted files::::" + metadataBuffer);
                    for (int counter = 0; counter < metadataBuffer.getCount(); counter++)
                        System.out.println(">>>> file + (" + counter + ")====" + metadataBuffer.get(counter).getMimeType());
                    // The buffer is released after the loop; its metadata must not be read after
                    // this.
                    metadataBuffer.release();
                })
                .addOnFailureListener(activity, e -> {
                    Log.e(TAG, "Error retrieving files", e);
                    showMessage(activity.getString(R.string.query_failed));
                });
    }

    public void retrieveFileContents(DriveFile driveFile) {
        OpenFileCallback openCallback = new OpenFileCallback() {
            @Override
            public void onProgress(long bytesDownloaded, long bytesExpected) {
                // Multiplying before dividing keeps the integer percentage precise: 512 of 2048
                // bytes gives 51200 / 2048 = 25, whereas dividing first would give 0.
                int progress = (int) (bytesDownloaded * 100 / bytesExpected);
                Log.d(TAG, String.format("Loading progress: %d percent", progress));
            }

            @Override
            public void onContents(@NonNull DriveContents driveContents) {
                try {
                    System.out.println(">>> task success......53463");
                    InputStream inputStream = driveContents.getInputStream();
                    // CommonUtils.rewriteContents reads the stream, which is closed here once it
                    // returns; the listener hears of the download only if no IOException occurred.
                    CommonUtils.rewriteContents(activity, inputStream,2);
                    inputStream.close();
                    if(vcfFileListener != null)
                        vcfFileListener.onVCFDownloaded();
                } catch (IOException e) {
                        e.printStackTrace();
                } finally {
                    // The contents were opened read-only, so they are discarded rather than
                    // committed, on success and on failure alike.
                    getDriveResourceClient().discardContents(driveContents);
                }
            }

            @Override
            public void onError(@NonNull Exception e) {
                System.out.println(">>> task error......53463");
            }
        };

        // Opening the file read-only drives the callback above: progress updates first, then
        // either onContents or onError.
        getDriveResourceClient().openFile(driveFile, DriveFile.MODE_READ_ONLY, openCallback);
    }

    void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The dialog's outcome returns to the activity under REQUEST_GOOGLE_PLAY_SERVICES.
        Dialog dialog = apiAvailability.getErrorDialog(activity, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    public void setDriveReadyListener(DriveReadyListener driveReadyListener) {
        this.driveReadyListener = driveReadyListener;
    }


    /**
     * The single listener set here receives both download and upload notifications, whatever the
     * method's name suggests.
     */
    public void setVcfFileDownloadedListener(VCFFileListener vcfFileDownloadedListener) {
        this.vcfFileListener = vcfFileDownloadedListener;
    }

    /**
     * Called from initializeDriveClient each time the Drive clients are created.
     */
    public interface DriveReadyListener{
        public void onDriveClientsReady();
    }

    /**
     * onVCFDownloaded fires after retrieveFileContents has rewritten the downloaded contents, and
     * onVCFUploaded fires after createFile has created the Drive file.
     */
    public interface VCFFileListener{
        public void onVCFDownloaded();
        public void onVCFUploaded();
    }
}
