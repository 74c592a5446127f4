/*
 * Lets the user send a finished backup file, named in the launching intent, to Google Drive or
 * Dropbox, or open it in BackupRestoreActivity for a preview. A Drive upload takes several steps:
 * a tap registers a ready listener and starts sign-in, onActivityResult passes the signed-in
 * account to the Drive manager, the ready listener shows the progress dialog and creates the file,
 * and onVCFUploaded closes the dialog. A Dropbox upload goes through ServiceManager and reports
 * back on the handler with message 1001.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.activity;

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
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.DropBoxManager;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.GoogleDriveManager;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.PreferenceManager;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.ServiceManager;

import java.io.File;

public class ContactsUploadActivity extends AppCompatActivity implements View.OnClickListener, GoogleDriveManager.VCFFileListener {


    private GoogleDriveManager googleDriveManager;
    private DropBoxManager dropBoxManager;
    /**
     * Filled from intent extras in onCreate. fileName names a file in the app's external files
     * directory for Dropbox, and is also passed to the Drive manager and the preview screen.
     */
    private String fileName = "", backupTime = "";
    private int totalContacts = 0;

    private LinearLayout googleDriveLayout, previewLayout, dropBoxLayout;
    private ProgressDialog progressDialog;
    private Handler handler;
    private TextView txtBackupTime, txtTotalContacts;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_upload);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setTitle("Upload Contacts");

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        googleDriveManager = new GoogleDriveManager(ContactsUploadActivity.this);
        dropBoxManager = new DropBoxManager(ContactsUploadActivity.this);

        // getExtras() must be non-null, so this activity has to be launched with extras. A missing
        // totalContacts reads as 0 and a missing string as null.
        fileName = getIntent().getExtras().getString("fileName");
        backupTime = getIntent().getExtras().getString("backupTime");
        totalContacts = getIntent().getExtras().getInt("totalContacts");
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
        googleDriveLayout.setOnClickListener(ContactsUploadActivity.this);
        previewLayout.setOnClickListener(ContactsUploadActivity.this);
        dropBoxLayout.setOnClickListener(ContactsUploadActivity.this);
        progressDialog = new ProgressDialog(ContactsUploadActivity.this);
        progressDialog.setMessage("Uploading file...");

    }

    /**
     * Created in onCreate on the main thread, so handleMessage runs on the UI thread and can
     * dismiss the dialog. Message 1001 is treated as a finished Dropbox upload, and any other
     * message is ignored.
     */
    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1001) {
                    try {
                        // Guarded because dismissing throws if the dialog's window is no longer
                        // attached, for example after the activity has gone.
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
        // Registered on every resume so the Drive manager can report completion to onVCFUploaded.
        googleDriveManager.setVcfFileDownloadedListener(ContactsUploadActivity.this);

    }

    @Override
    public void onClick(View view) {
        if (view == googleDriveLayout) {

            // The upload waits for onDriveClientsReady after sign-in, and the progress dialog is
            // shown only then, not at the tap.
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
            Intent i = new Intent(ContactsUploadActivity.this, BackupRestoreActivity.class);
            i.putExtra("fileName", fileName);
            i.putExtra("backupTime", backupTime);
            startActivity(i);
        } else if (view == dropBoxLayout) {
            // A null or empty stored token means no Dropbox login yet. The user is told so and the
            // Dropbox login starts; this tap uploads nothing, so the user must tap again after
            // logging in.
            String dbToken = PreferenceManager.getDropBoxToken();
            if (dbToken == null || dbToken.equalsIgnoreCase("")) {
                googleDriveManager.showMessage("Please login to dropbox first.");
                dropBoxManager.initDropBox();
            } else {
                try {
                    progressDialog.setMessage("Uploading file, Please wait...");
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The file is looked up by name in getExternalFilesDir(null), so it must already
                // be written there. The progress dialog is closed by the handler's 1001 message.
                File file = new File(getExternalFilesDir(null), fileName);
                ServiceManager.createFile(handler, file);
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 carries the Google sign-in result: a cancelled or failed sign-in finishes
        // the activity, and a successful one hands the account to initializeDriveClient. Code 1
        // carries a picked Drive file, whose DriveId is used to read its contents.
        switch (requestCode) {
            case 0:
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

            case 1:
                if (resultCode == RESULT_OK) {
                    DriveId driveId = data.getParcelableExtra("response_drive_id");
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
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        googleDriveManager.showMessage("File uploaded to google drive successfully.");
    }

    @Override
    public void onVCFDownloaded() {

    }
}
