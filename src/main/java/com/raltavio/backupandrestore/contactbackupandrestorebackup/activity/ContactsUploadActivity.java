/*
 * Lets the user send one backup file, named in the starting intent, to Google Drive or Dropbox, or
 * open it in BackupRestoreActivity for preview, and shows the backup time and contact count from
 * the same intent. For Drive, a click sets a ready listener and signs in; the sign-in result comes
 * back in onActivityResult, which starts the Drive client, the listener then creates the file, and
 * GoogleDriveManager reports completion through onVCFUploaded. For Dropbox, a stored token is
 * required, and the upload goes through ServiceManager and ends with message 1001 on this
 * activity's handler. Both paths show the shared progress dialog, which their completion callbacks
 * dismiss.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.activity;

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
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.DropBoxManager;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.GoogleDriveManager;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.ServiceManager;

import java.io.File;

public class ContactsUploadActivity extends AppCompatActivity implements View.OnClickListener, GoogleDriveManager.VCFFileListener {

    private LinearLayout googleDriveLayout;
    private LinearLayout previewLayout;
    private LinearLayout dropBoxLayout;
    private GoogleDriveManager googleDriveManager;
    private DropBoxManager dropBoxManager;
    private TextView txtBackupTime;
    private TextView txtTotalContacts;
    private String fileName = "";
    private String backupTime = "";
    private int totalContacts = 0;
    private Handler handler;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_upload);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("Upload Contacts");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        googleDriveManager = new GoogleDriveManager(this);
        dropBoxManager = new DropBoxManager(this);
        // getExtras is null when the intent has no extras, so the starter must put fileName,
        // backupTime and totalContacts; a missing int reads as 0.
        fileName = getIntent().getExtras().getString("fileName");
        backupTime = getIntent().getExtras().getString("backupTime");
        totalContacts = getIntent().getExtras().getInt("totalContacts");
        // defineIds fills the labels from these values, so the extras must be read first.
        defineIds();
        initHandler();
    }

    private void defineIds() {
        googleDriveLayout = (LinearLayout) findViewById(R.id.googleDriveLayout);
        previewLayout = (LinearLayout) findViewById(R.id.previewLayout);
        dropBoxLayout = (LinearLayout) findViewById(R.id.dropBoxLayout);
        txtBackupTime = (TextView) findViewById(R.id.txtBackupTime);
        txtBackupTime.setText(backupTime);
        txtTotalContacts = (TextView) findViewById(R.id.txtContactsCounts);
        txtTotalContacts.setText(totalContacts + " Contacts");
        googleDriveLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        dropBoxLayout.setOnClickListener(this);
        // One dialog serves both uploads; the Dropbox path changes its message before showing it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading file...");
    }

    private void initHandler() {
        // Created on the main thread, so the upload's completion message is handled there and may
        // touch the dialog.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 1001 marks a finished Dropbox upload; other message codes are ignored.
                if (msg.what == 1001) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    googleDriveManager.showMessage("File uploaded to drop box successfully.");
                }
                // Returning false lets Handler.handleMessage also run, which does nothing by
                // default.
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
        // Registered on every resume so Drive upload results reach this instance.
        googleDriveManager.setVcfFileDownloadedListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == googleDriveLayout) {
            // The listener is set before signIn so it is in place once the Drive client is ready;
            // only then is the dialog shown and the file created.
            googleDriveManager.setDriveReadyListener(new GoogleDriveManager.DriveReadyListener() {
                @Override
                public void onDriveClientsReady() {
                    try {
                        progressDialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    googleDriveManager.createFile(fileName);
                }
            });
            googleDriveManager.signIn();
        } else if (v == previewLayout) {
            Intent intent = new Intent(ContactsUploadActivity.this, BackupRestoreActivity.class);
            intent.putExtra("fileName", fileName);
            intent.putExtra("backupTime", backupTime);
            startActivity(intent);
        } else if (v == dropBoxLayout) {
            // A null or empty stored token means no Dropbox login, so the user is told and the
            // login is started instead of an upload.
            if (PreferenceManager.getDropBoxToken() != null && !PreferenceManager.getDropBoxToken().equalsIgnoreCase(""))
            {
                try {
                    progressDialog.setMessage("Uploading file, Please wait...");
                    progressDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The Dropbox upload reads the file from this app's external files directory under
                // the given name.
                File file = new File(getExternalFilesDir(null), fileName);
                ServiceManager.createFile(handler, file);
            } else
            {
                googleDriveManager.showMessage("Please login to dropbox first.");
                dropBoxManager.initDropBox();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Google sign-in result
            case 0:
                // A cancelled or failed sign-in closes the whole screen.
                if (resultCode != RESULT_OK) {
                    Log.e("Drive", "Sign-in failed.");
                    finish();
                    return;
                }
                Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (getAccountTask.isSuccessful()) {
                    googleDriveManager.initializeDriveClient(getAccountTask.getResult());
                } else {
                    Log.e("Drive", "Sign-in failed.");
                    finish();
                }
                break;
            // Drive file picker result
            case 1:
                // Only an OK result carries the picked file's id; a cancelled picker leaves
                // nothing to read.
                if (resultCode == RESULT_OK) {
                    DriveId driveId = (DriveId) data.getParcelableExtra("response_drive_id");
                    googleDriveManager.retrieveFileContents(driveId.asDriveFile());
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onVCFUploaded() {
        try {
            // The dialog may already be gone, so dismiss errors are only logged.
            progressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        googleDriveManager.showMessage("File uploaded to google drive successfully.");
    }

    @Override
    public void onVCFDownloaded() {

    }
}
