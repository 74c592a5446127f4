/*
 * Offers three actions for one backup file whose name, time and contact count come from the
 * launching Intent: upload to Google Drive, preview, or upload to Dropbox. Drive upload signs in
 * first and creates the file once the manager reports its clients ready; the sign-in result comes
 * back through onActivityResult and completion through onVCFUploaded. Dropbox upload needs a saved
 * token and reports completion through a main-thread Handler message UPLOAD_FILE. Both uploads
 * show the same progress dialog and close it when they report completion.
 */
package com.raltavio.backupandrestore.contact.activity;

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
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.utils.Constants;
import com.raltavio.backupandrestore.contact.utils.DropBoxManager;
import com.raltavio.backupandrestore.contact.utils.GoogleDriveManager;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;
import com.raltavio.backupandrestore.contact.utils.ServiceManager;

import java.io.File;

public class ContactsUploadActivity extends AppCompatActivity implements View.OnClickListener, GoogleDriveManager.VCFFileListener {

    private LinearLayout googleDriveLayout;
    private LinearLayout previewLayout;
    private LinearLayout dropBoxLayout;
    /**
     * These three values are filled from Intent extras in onCreate and passed on unchanged to the
     * views and the preview screen.
     */
    private String fileName = "";
    private String backupTime = "";
    private int totalContacts = 0;
    private GoogleDriveManager googleDriveManager;
    private DropBoxManager dropBoxManager;
    private Handler handler;
    private TextView txtBackupTime, txtTotalContacts;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contacts_upload);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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

        // Assumes the caller always supplies extras; fileName names a file in the app's external
        // files directory.
        fileName = getIntent().getExtras().getString("fileName");

        backupTime = getIntent().getExtras().getString("backupTime");

        totalContacts = getIntent().getExtras().getInt("totalContacts");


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
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading file...");

    }


    private void initHandler() {
        // Created in onCreate, so it delivers messages on the main thread and may touch the dialog
        // directly.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Message UPLOAD_FILE is the only one handled, and it means the Dropbox upload has
                // finished; any other message is ignored.
                if (msg.what == Constants.ResponseCodes.UPLOAD_FILE) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    googleDriveManager.showMessage("File uploaded to drop box successfully.");

                }
                // Returning false lets the Handler's own handleMessage also run; this callback
                // claims no message as fully handled.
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
        // Registered again on every resume so the Drive manager reports upload completion back to
        // this activity.
        googleDriveManager.setVcfFileListener(this);
        dropBoxManager.onResume();

    }

    @Override
    public void onClick(View v) {

        if (v == googleDriveLayout) {
            // The listener must be set before signIn so that file creation starts only once the
            // Drive clients exist.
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
        } else if (v == previewLayout) {
            Intent intent = new Intent(this, BackupRestoreActivity.class);
            intent.putExtra("fileName", fileName);
            intent.putExtra("backupTime", backupTime);
            startActivity(intent);
        } else if (v == dropBoxLayout) {

            // A null or empty token counts as not logged in; the user is told to log in and the
            // Dropbox login flow is started instead of an upload.
            if (PreferenceManager.getDropBoxToken() != null && !PreferenceManager.getDropBoxToken().equalsIgnoreCase("")) {
                try {
                    progressDialog.setMessage("Uploading file, Please wait...");
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The backup file is expected in the app-specific external files directory under
                // fileName.
                File file = new File(getExternalFilesDir(null), fileName);
                ServiceManager.createFile(handler, file);


            } else {
                googleDriveManager.showMessage("Please login to dropbox first.");
                dropBoxManager.initDropBox();
            }

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GoogleDriveManager.REQUEST_CODE_SIGN_IN:
                // A cancelled or failed sign-in closes this screen instead of staying without a
                // Drive client.
                if (resultCode != RESULT_OK) {
                    Log.e("Drive", "Sign-in failed.");
                    finish();
                    return;
                }

                Task<GoogleSignInAccount> getAccountTask =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                if (getAccountTask.isSuccessful()) {
                    // Initialising the client with the signed-in account is what leads to the
                    // ready callback set in onClick, which then creates the file.
                    googleDriveManager.initializeDriveClient(getAccountTask.getResult());
                } else {
                    Log.e("Drive", "Sign-in failed.");
                    finish();
                }

                break;
            case GoogleDriveManager.REQUEST_CODE_OPEN_ITEM:
                if (resultCode == RESULT_OK) {
                    // The picked file's DriveId comes back in the "response_drive_id" extra and
                    // its contents are then read by the manager.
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
