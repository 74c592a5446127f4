/*
 * Uploads one backup file to Google Drive or Dropbox, or opens it for preview in
 * BackupRestoreActivity; the launching intent supplies the file name, its backup time and its
 * contact count. For Drive, onClick registers a ready listener and then signs in, and the sign-in
 * result comes back to onActivityResult with request code 0. That code passes the account to
 * initializeDriveClient, the listener then shows the progress dialog and calls createFile, and
 * onVCFUploaded closes the dialog. For Dropbox a stored token is required: the file from the
 * external files directory goes to ServiceManager.createFile, and message 1001 on handler closes
 * the shared progress dialog.
 */
package com.raltavio.backupandrestore.backupcontacts.activity;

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
import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.utils.DropBoxManager;
import com.raltavio.backupandrestore.backupcontacts.utils.GoogleDriveManager;
import com.raltavio.backupandrestore.backupcontacts.utils.PreferenceManager;
import com.raltavio.backupandrestore.backupcontacts.utils.ServiceManager;

import java.io.File;

public class ContactsUploadActivity extends AppCompatActivity implements View.OnClickListener, GoogleDriveManager.VCFFileListener {

    private LinearLayout googleDriveLayout, previewLayout, dropBoxLayout;
    private TextView txtBackupTime, txtTotalContacts;
    private ProgressDialog progressDialog;
    private GoogleDriveManager googleDriveManager;
    private String fileName = "", backupTime = "";
    private Handler handler;
    private int totalContacts = 0;
    private DropBoxManager dropBoxManager;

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
        // The launching intent must carry extras with fileName, backupTime and totalContacts; a
        // missing string becomes null and a missing count becomes 0.
        fileName = getIntent().getExtras().getString("fileName");
        backupTime = getIntent().getExtras().getString("backupTime");
        totalContacts = getIntent().getExtras().getInt("totalContacts");
        // defineIds writes backupTime and totalContacts into the views, so the extras have to be
        // read first.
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
        // The handler is built without an explicit looper in onCreate, so it runs on the main
        // thread, where the progress dialog can be dismissed.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 1001: the drop box upload has finished
                if (msg.what == 1001) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    googleDriveManager.showMessage("File uploaded to drop box successfully.");
                }
                // Returning false lets Handler's own handleMessage run as well; every other
                // message code is ignored.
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
        // The VCF listener is set again on every resume, so onVCFUploaded reaches this instance.
        googleDriveManager.setVcfFileDownloadedListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == googleDriveLayout) {
            // The listener is registered before signIn so that it is in place when the manager
            // reports the Drive clients ready.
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
            // A non-null, non-empty Dropbox token is required; equalsIgnoreCase against an empty
            // string matches only the empty string.
            if (PreferenceManager.getDropBoxToken() != null && !PreferenceManager.getDropBoxToken().equalsIgnoreCase("")) {
                try {
                    progressDialog.setMessage("Uploading file, Please wait...");
                    progressDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The backup is expected in the app's external files directory under fileName.
                File file = new File(getExternalFilesDir(null), fileName);
                ServiceManager.createFile(handler, file);
            } else {
                googleDriveManager.showMessage("Please login to dropbox first.");
                // initDropBox starts the Dropbox login; no upload is made on this tap.
                dropBoxManager.initDropBox();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // sign-in request
            case 0:
                // A sign-in that does not return RESULT_OK, or whose account task did not succeed,
                // closes this whole screen.
                if (resultCode != RESULT_OK) {
                    Log.e("Drive", "Sign-in failed.");
                    finish();
                    return;
                }

                Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (getAccountTask.isSuccessful()) {
                    // The signed-in account goes to initializeDriveClient, and the Drive upload
                    // continues from the listener registered in onClick.
                    googleDriveManager.initializeDriveClient(getAccountTask.getResult());
                } else {
                    Log.e("Drive", "Sign-in failed.");
                    finish();
                }
                break;
            // open item request
            case 1:
                if (resultCode == RESULT_OK) {
                    // The chosen item's DriveId comes back in the response_drive_id extra, and its
                    // contents are read through retrieveFileContents.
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
