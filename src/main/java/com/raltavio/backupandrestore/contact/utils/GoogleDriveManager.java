/*
 * Connects an activity to Google Drive through Play services: signIn either reuses the last
 * signed-in account when it already holds the Drive file and app-folder scopes or launches the
 * sign-in intent, and initializeDriveClient then creates the DriveClient and DriveResourceClient
 * that every other Drive call reads through the getters. Uploads copy a local VCF file into new
 * Drive contents and create a starred vCard file in the root folder; downloads open a given
 * DriveFile and pass its stream to CommonUtils.rewriteContents. Callers hear through
 * DriveReadyListener when the clients exist and through VCFFileListener after an upload or
 * download succeeds.
 */
package com.raltavio.backupandrestore.contact.utils;

import android.app.Activity;
import android.app.Dialog;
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
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.raltavio.backupandrestore.contact.Database.DBAdapter;
import com.raltavio.backupandrestore.contact.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

public class GoogleDriveManager {
  private static final String TAG = "BaseDriveActivity";
  /**
   * The hosting activity receives the sign-in and picker results under these two codes.
   */
  public static final int REQUEST_CODE_SIGN_IN = 0;
  public static final int REQUEST_CODE_OPEN_ITEM = 1;
  private static final String[] SCOPES = {
      "https://www.googleapis.com/auth/drive.metadata.readonly"
  };
  /**
   * Both Drive clients stay null until initializeDriveClient runs; createFile, pickItem,
   * getAllFiles and retrieveFileContents use them without checking.
   */
  public DriveClient mDriveClient;
  private DriveResourceClient mDriveResourceClient;
  private TaskCompletionSource<DriveId> mOpenItemTaskSource;
  private final int REQUEST_ACCOUNT_PICKER = 1000;
  private final int REQUEST_AUTHORIZATION = 1001;
  private final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
  private final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
  private Activity activity;
  private DriveReadyListener driveReadyListener;
  private VCFFileListener vcfFileListener;

  public GoogleDriveManager(Activity activity) {
    this.activity = activity;
  }

  /**
   * When nobody is signed in or the cached account lacks either scope, the sign-in intent requests
   * both and its result goes to the activity rather than back here, so initializeDriveClient has
   * to be called later with the resulting account.
   */
  public void signIn() {
    Set<Scope> requiredScopes = new HashSet<>(2);
    requiredScopes.add(Drive.SCOPE_FILE);
    requiredScopes.add(Drive.SCOPE_APPFOLDER);
    GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);

    if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
      initializeDriveClient(signInAccount);
    } else {
      GoogleSignInOptions driveSignInOptions =
          new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
              .requestScopes(Drive.SCOPE_FILE)
              .requestScopes(Drive.SCOPE_APPFOLDER)
              .build();
      GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, driveSignInOptions);
      activity.startActivityForResult(signInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }
  }

  /**
   * Replaces both clients for the given account and only then notifies the ready listener, so a
   * listener set after this call is not told.
   */
  public void initializeDriveClient(GoogleSignInAccount signInAccount) {
    mDriveClient = Drive.getDriveClient(activity, signInAccount);
    mDriveResourceClient = Drive.getDriveResourceClient(activity, signInAccount);
    if (driveReadyListener != null) {
      driveReadyListener.onDriveClientsReady();
    }
  }

  public void createFile(String vcfFileName) {
    // The parent is the Drive root folder; it and the empty contents are requested together, and
    // whenAll waits for both before the continuation runs.
    final Task<DriveFolder> appFolderTask = getDriveResourceClient().getRootFolder();
    final Task<DriveContents> createContentsTask = getDriveResourceClient().createContents();

    Tasks.whenAll(appFolderTask, createContentsTask)
        .continueWithTask(task -> {
          DriveFolder parent = appFolderTask.getResult();
          DriveContents contents = createContentsTask.getResult();
          // The try-with-resources closes the writer before createFile so the copied text is
          // flushed into the contents; an IOException from readVCF, or a failed getResult, fails
          // the chained task and reaches the failure listener.
          try (Writer writer = new OutputStreamWriter(contents.getOutputStream())) {
            readVCF(writer, vcfFileName);
          }
          // The title is the app name, an underscore and vcfFileName, so an app name of Backup
          // with contacts.vcf gives Backup_contacts.vcf; the MIME type matches the filter
          // pickVCFFile uses.
          MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
              .setTitle(activity.getString(R.string.app_name) + "_" + vcfFileName)
              .setMimeType("text/x-vcard")
              .setStarred(true).build();
          return getDriveResourceClient().createFile(parent, changeSet, contents);
        })
        .addOnSuccessListener(activity, driveFile -> {
          if (vcfFileListener != null) {
            vcfFileListener.onVCFUploaded();
          }
        })
        .addOnFailureListener(activity, e -> {
          Log.e(TAG, "Unable to create file", e);
        });
  }

  /**
   * Copies the file named vcfFileName from the app's external files directory line by line, ending
   * every line, the last included, with CRLF whatever endings the source used; the writer is left
   * open for the caller to close.
   */
  private void readVCF(Writer writer, String vcfFileName) throws IOException {
    File vcardApp = new File(activity.getExternalFilesDir(null), vcfFileName);
    FileReader fr = new FileReader(vcardApp);
    try (BufferedReader br = new BufferedReader(fr)) {
      String sCurrentLine;
      while ((sCurrentLine = br.readLine()) != null) {
        Log.d("Line is :: 111", sCurrentLine);
        writer.append(sCurrentLine);
        writer.append("\r\n");
      }
    }
  }

  /**
   * The two pickers differ only in their MIME type filter and title; both hand the options to
   * pickItem and return its task.
   */
  public Task<DriveId> pickVCFFile() {
    OpenFileActivityOptions openOptions = new OpenFileActivityOptions.Builder()
        .setSelectionFilter(Filters.eq(SearchableField.MIME_TYPE, "text/x-vcard"))
        .setActivityTitle(activity.getString(R.string.select_file))
        .build();
    return pickItem(openOptions);
  }

  protected Task<DriveId> pickFolder() {
    OpenFileActivityOptions openOptions = new OpenFileActivityOptions.Builder()
        .setSelectionFilter(Filters.eq(SearchableField.MIME_TYPE, DriveFolder.MIME_TYPE))
        .setActivityTitle(activity.getString(R.string.select_folder))
        .build();
    return pickItem(openOptions);
  }

  /**
   * Each call installs a fresh TaskCompletionSource and returns its task, which finishes only when
   * something sets that source's result or error; the picker itself starts asynchronously once the
   * intent sender is ready, with its result going to the activity under REQUEST_CODE_OPEN_ITEM.
   */
  private Task<DriveId> pickItem(OpenFileActivityOptions openOptions) {
    mOpenItemTaskSource = new TaskCompletionSource<>();
    getDriveClient()
        .newOpenFileActivityIntentSender(openOptions)
        .continueWith(task -> {
          activity.startIntentSenderForResult(task.getResult(), REQUEST_CODE_OPEN_ITEM, null, 0, 0, 0);
          return null;
        });
    return mOpenItemTaskSource.getTask();
  }

  public void showMessage(String message) {
    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
  }

  protected DriveClient getDriveClient() {
    return mDriveClient;
  }

  public DriveResourceClient getDriveResourceClient() {
    return mDriveResourceClient;
  }

  /**
   * An empty query matches everything the resource client can see; each result's MIME type is
   * printed and the buffer is then released, since a MetadataBuffer holds resources until
   * released. Failures are logged and shown as a toast.
   */
  public void getAllFiles() {
    Query query = new Query.Builder().build();
    Task<MetadataBuffer> queryTask = getDriveResourceClient().query(query);
    queryTask.addOnSuccessListener(activity, metadataBuffer -> {
      System.out.println(">>>> resulted files::::" + metadataBuffer);
      for (int i = 0; i < metadataBuffer.getCount(); i++) {
        System.out.println(">>>> file + (" + i + ")====" + metadataBuffer.get(i).getMimeType());
      }
      metadataBuffer.release();
        }).addOnFailureListener(activity, e -> {
      Log.e(TAG, "Error retrieving files", e);
      showMessage(activity.getString(R.string.query_failed));
    });
  }

  public void retrieveFileContents(DriveFile vcfFile) {
    OpenFileCallback openFileCallback = new OpenFileCallback() {
      @Override
      public void onProgress(long bytesDownloaded, long bytesExpected) {
        // Multiplying by 100 before dividing keeps integer division from truncating to zero: 512
        // of 2048 bytes gives 51200 / 2048 = 25 percent.
        Log.d(TAG, String.format("Loading progress: %d percent",
            (int) (bytesDownloaded * 100 / bytesExpected)));
      }

      @Override
      public void onContents(@NonNull DriveContents driveContents) {
        try {
          System.out.println(">>> task success......53463");
          // The downloaded stream goes to CommonUtils.rewriteContents tagged with
          // DBAdapter.GOOGLE_DRIVE; the download listener fires only if that does not throw, and
          // the finally block discards the contents on both paths.
          CommonUtils.rewriteContents(activity, driveContents.getInputStream(), DBAdapter.GOOGLE_DRIVE);
          if (vcfFileListener != null) {
            vcfFileListener.onVCFDownloaded();
          }
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          getDriveResourceClient().discardContents(driveContents);
        }
      }

      @Override
      public void onError(@NonNull Exception e) {
        // Open errors are only printed; neither listener is notified.
        System.out.println(">>> task error......53463");
      }
    };
    getDriveResourceClient().openFile(vcfFile, DriveFile.MODE_READ_ONLY, openFileCallback);
  }

  /**
   * Shows the Play services error dialog for the given status code, with
   * REQUEST_GOOGLE_PLAY_SERVICES as the code its resolution result comes back under.
   */
  void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
    GoogleApiAvailability apiAvailability =
        GoogleApiAvailability.getInstance();
    Dialog dialog = apiAvailability.getErrorDialog(activity,
        connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES);
    dialog.show();
  }

  public void setDriveReadyListener(DriveReadyListener driveReadyListener) {
    this.driveReadyListener = driveReadyListener;
  }

  public void setVcfFileListener(VCFFileListener vcfFileListener) {
    this.vcfFileListener = vcfFileListener;
  }

  /**
   * Fired from initializeDriveClient once both clients are set.
   */
  public interface DriveReadyListener {
    void onDriveClientsReady();
  }

  /**
   * onVCFUploaded follows a successful createFile, and onVCFDownloaded follows a successful
   * rewrite of a downloaded file.
   */
  public interface VCFFileListener {
    void onVCFUploaded();

    void onVCFDownloaded();
  }
}
