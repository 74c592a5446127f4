/*
 * Lets the user send an already written backup file to Google Drive or Dropbox, or preview it. The
 * file name, backup time and contact count come from the launching intent and are shown in the
 * layout. For Drive, signIn leads to onActivityResult, which initializes the client; the ready
 * listener then creates the file, and onVCFUploaded dismisses the shared progress dialog. For
 * Dropbox, ServiceManager uploads the file and sends message 1001 to this activity's handler when
 * done.
 */
package com.raltavio.backupandrestore.contactbackupbackup.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.tasks.Task;
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.utils.DropBoxManager;
import com.raltavio.backupandrestore.contactbackupbackup.utils.GoogleDriveManager;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;
import com.raltavio.backupandrestore.contactbackupbackup.utils.ServiceManager;

import java.io.File;

public class ContactsUploadActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleDriveManager.VCFFileListener {

    private LinearLayout googleDriveLayout, previewLayout, dropBoxLayout;
    private GoogleDriveManager googleDriveManager;
    private DropBoxManager dropBoxManager;
    /**
     * Both fields start as empty strings and are replaced by the intent extras in onCreate.
     */
    private String fileName = "", backupTime = "";
    private int totalContacts = 0;
    private ProgressDialog progressDialog;
    private TextView txtBackupTime;
    private TextView txtTotalContacts;
    /**
     * Receives the Dropbox completion message; it is created in onCreate, so it runs its callback
     * on the main thread.
     */
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_upload);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("Upload Contacts");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsUploadActivity.this.finish();
            }
        });
        googleDriveManager = new GoogleDriveManager(this);
        dropBoxManager = new DropBoxManager(this);
        // The launching intent must carry extras: getExtras() is called with no null check, and
        // fileName is later used to locate the file to upload.
        fileName = getIntent().getExtras().getString("fileName");
        backupTime = getIntent().getExtras().getString("backupTime");
        totalContacts = getIntent().getExtras().getInt("totalContacts");
        // defineIds reads backupTime and totalContacts, so it must run after the extras are read.
        defineIds();
        initHandler();
    }

    private void defineIds() {
        googleDriveLayout = findViewById(R.id.googleDriveLayout);
        previewLayout = findViewById(R.id.previewLayout);
        dropBoxLayout = findViewById(R.id.dropBoxLayout);
        txtBackupTime = findViewById(R.id.txtBackupTime);
        txtBackupTime.setText(backupTime);
        txtTotalContacts = findViewById(R.id.txtContactsCounts);
        txtTotalContacts.setText(totalContacts + " Contacts");
        googleDriveLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        dropBoxLayout.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading file...");
    }

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 1001 is the only message handled, meaning the Dropbox upload finished. The
                // method returns false, so the message is not marked as consumed.
                if (msg.what == 1001) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    googleDriveManager.showMessage("File uploaded to drop box successfully.");
                }
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered again on every resume so upload callbacks from
        // GoogleDriveManager reach onVCFUploaded.
        googleDriveManager.setVcfFileDownloadedListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == googleDriveLayout) {
            // The ready listener is set before signIn, so it is already in place when the Drive
            // client becomes ready after sign-in.
            googleDriveManager.setDriveReadyListener(new GoogleDriveManager.DriveReadyListener() {
                @Override
                public void onDriveClientsReady() {
                    try {
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    googleDriveManager.createFile(fileName);
                }
            });
            googleDriveManager.signIn();
        } else if (view == previewLayout) {
            Intent intent = new Intent(this, BackupRestoreActivity.class);
            intent.putExtra("fileName", fileName);
            intent.putExtra("backupTime", backupTime);
            startActivity(intent);
        } else if (view == dropBoxLayout) {
            // A token that is null or empty counts as not logged in, which starts the Dropbox
            // login flow instead of an upload.
            if (PreferenceManager.getDropBoxToken() != null &&
                    !PreferenceManager.getDropBoxToken().equalsIgnoreCase("")) {
                try {
                    progressDialog.setMessage("Uploading file, Please wait...");
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The source file is looked up by name in the app's external files directory.
                File srcFile = new File(getExternalFilesDir(null), fileName);
                ServiceManager.createFile(handler, srcFile);
            } else {
                googleDriveManager.showMessage("Please login to dropbox first.");
                dropBoxManager.initDropBox();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 returns the Google sign-in result. Request 1 returns a Drive file pick, whose
        // DriveId arrives in the "response_drive_id" extra and whose contents are then fetched.
        switch (requestCode) {
            case 0:
                if (resultCode != RESULT_OK) {
                    // Sign-in is required here, so a failed or cancelled sign-in closes the screen
                    Log.e("Drive", "Sign-in failed.");
                    finish();
                    return;
                }
                Task<GoogleSignInAccount> getAccountTask =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                // The result code can be OK while the account task still failed; that case also
                // closes the screen.
                if (getAccountTask.isSuccessful()) {
                    googleDriveManager.initializeDriveClient(getAccountTask.getResult());
                } else {
                    Log.e("Drive", "Sign-in failed.");
                    finish();
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    DriveId driveId = (DriveId) data.getParcelableExtra("response_drive_id");
                    googleDriveManager.retrieveFileContents(driveId.asDriveFile());
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onVCFDownloaded() {

    }

    /**
     * Called after a Drive upload; the dismiss is wrapped in a try block so a failure there does
     * not stop the success message.
     */
    @Override
    public void onVCFUploaded() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        googleDriveManager.showMessage("File uploaded to google drive successfully.");
    }
}
