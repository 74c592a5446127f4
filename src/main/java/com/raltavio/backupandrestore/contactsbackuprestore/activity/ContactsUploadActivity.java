/*
 * Offers the backup file named in the launch extras for upload to Google Drive or Dropbox, or for
 * a preview. The launching intent must carry fileName, backupTime and totalContacts, which pick
 * the file and fill the header. The Drive path signs in, waits for the drive clients, creates the
 * file and then hears back through onVCFUploaded. The Dropbox path needs a stored token and hands
 * the file to ServiceManager, whose end arrives as message 1001 on the handler. Both paths show
 * the same progress dialog, which their completion callbacks dismiss.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.activity;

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
import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.DropBoxManager;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.GoogleDriveManager;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.PreferenceManager;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.ServiceManager;

import java.io.File;

public class ContactsUploadActivity extends AppCompatActivity implements View.OnClickListener, GoogleDriveManager.VCFFileListener {

    private LinearLayout googleDriveLayout, previewLayout, dropBoxLayout;
    private TextView txtTotalContacts, txtBackupTime;
    private GoogleDriveManager googleDriveManager;
    private String fileName = "";
    private String backupTime = "";
    private int totalContacts = 0;
    private DropBoxManager dropBoxManager;
    private ProgressDialog progressDialog;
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
            public void onClick(View view) {
                ContactsUploadActivity.this.finish();
            }
        });
        googleDriveManager = new GoogleDriveManager(this);
        dropBoxManager=new DropBoxManager(this);
        // getExtras() must not be null here, so launching this activity without extras throws.
        fileName = getIntent().getExtras().getString("fileName");
        backupTime = getIntent().getExtras().getString("backupTime");
        totalContacts = getIntent().getExtras().getInt("totalContacts");
        defineIds();
        // Must run before any Dropbox click, since the upload is given this handler.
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
        // A single dialog serves both uploads; the Dropbox path swaps in its own message.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading file...");
    }

    private void initHandler() {
        // Created on the main thread, so messages sent by ServiceManager are handled on the UI
        // thread, where the dialog can be dismissed. Returning false lets Handler.handleMessage
        // run as well.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // 1001: the drop box upload has finished
                if (msg.what == 1001) {
                    try {
                        progressDialog.dismiss();
                    }catch (Exception e){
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
        // Set again on every resume, so the Drive callbacks reach this instance.
        googleDriveManager.setVcfFileDownloadedListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == googleDriveLayout) {
            // The ready listener is registered before signIn, so it is in place when the drive
            // clients are ready; only then is progress shown and the file created.
            googleDriveManager.setDriveReadyListener(new GoogleDriveManager.DriveReadyListener() {
                @Override
                public void onDriveClientsReady() {
                   try {
                       progressDialog.show();
                   }catch (Exception e){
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
            // A null or empty stored token counts as not logged in. In that case the user is told
            // so and initDropBox is started instead of an upload.
            if (PreferenceManager.getDropBoxToken()!=null && !PreferenceManager.getDropBoxToken().equalsIgnoreCase("")) {
                try {
                    progressDialog.setMessage("Uploading file, Please wait...");
                    progressDialog.show();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The file is looked up in the app's external files directory under fileName;
                // getExternalFilesDir returns null when that storage is unavailable.
                File directory = getExternalFilesDir(null);
                File file =new File(directory,fileName);
                ServiceManager.createFile(handler,file);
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
            // Google sign-in result
            case 0:
                // Any result other than RESULT_OK, including backing out of the sign-in screen,
                // logs the failure and ends the activity.
                if (resultCode != RESULT_OK) {
                    Log.e("Drive", "Sign-in failed.");
                    finish();
                    return;
                }
                Task<GoogleSignInAccount> getAccountTask =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                if (getAccountTask.isSuccessful()) {
                    // A successful sign-in hands the account to initializeDriveClient; a failed
                    // task also closes the activity.
                    googleDriveManager.initializeDriveClient(getAccountTask.getResult());
                } else {
                    Log.e("Drive", "Sign-in failed.");
                    finish();
                }
                break;
            // Drive file picker result
            case 1:
                if (resultCode == RESULT_OK) {
                    // The picked file id comes back under the "response_drive_id" extra and is
                    // turned into a DriveFile whose contents the manager fetches.
                    DriveId driveId = (DriveId) data.getParcelableExtra("response_drive_id");
                    googleDriveManager.retrieveFileContents(driveId.asDriveFile());
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onVCFUploaded() {
        try {
            progressDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
        googleDriveManager.showMessage("File uploaded to google drive successfully.");
    }

    @Override
    public void onVCFDownloaded() {

    }
}
