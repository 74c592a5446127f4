/*
 * A hub screen that shows how many backups of types 1, 2 and 3 the database holds, opens
 * LocalBackupActivity for the type whose panel is tapped, and imports a VCF file from Google Drive
 * or Dropbox. Dropbox requests go through ServiceManager, which answers through the handler built
 * in initHandler. Message 1002 carries a JSON file listing that is filtered and shown in a picker
 * dialog, and message 1003 carries the chosen file's text, which is passed to
 * CommonUtils.rewriteContents with type 3. Drive sign-in and file picking come back in
 * onActivityResult with request codes 0 and 1, and a finished download arrives in onVCFDownloaded.
 * One ProgressDialog is shown before each Dropbox request and dismissed by the handler.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.tasks.Task;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.Database.DBAdapter;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.adapters.DropBoxFileSelectionAdapter;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.DropBoxFileData;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.DropBoxManager;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.GoogleDriveManager;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.ServiceManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Drive manager's listener so completed Drive downloads call back into this
 * activity; it is registered in onResume.
 */
public class MyBackupsActivity extends AppCompatActivity implements GoogleDriveManager.VCFFileListener {
    private FloatingActionButton addBackupFab;
    private TextView txtLocalBackupsCount, txtCloudBackupsCount, txtDropBoxBackupCount;
    private RelativeLayout localBackupsLayout, cloudBackupsLayout, dropBoxBackupLayout;
    private DBAdapter dbHelper;

    private AlertDialog backupSelectionAlert, dropBoxFileSelectionAlert;
    private GoogleDriveManager googleDriveManager;
    private DropBoxManager dropBoxManager;
    /**
     * Rebuilt on each 1002 message. The picker dialog indexes into it by the adapter's selected
     * position.
     */
    private ArrayList<DropBoxFileData> dropBoxFileDataList;

    /**
     * Created in onCreate on the main thread, so its callback runs on the main looper and may
     * update views and dialogs directly.
     */
    private Handler handler;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_backups);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setTitle("My backups");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        googleDriveManager = new GoogleDriveManager(this);
        dropBoxManager = new DropBoxManager(this);
        // defineIds creates dbHelper and progressDialog, which the handler callback and the
        // dialogs use later.
        defineIds();
        initHandler();
    }

    private void defineIds() {
        localBackupsLayout = (RelativeLayout) findViewById(R.id.localBackupsLayout);
        cloudBackupsLayout = (RelativeLayout) findViewById(R.id.cloudBackupsLayout);
        dropBoxBackupLayout = (RelativeLayout) findViewById(R.id.dropBoxBackupLayout);
        txtLocalBackupsCount = (TextView) findViewById(R.id.txtLocalBackkupsCount);
        txtCloudBackupsCount = (TextView) findViewById(R.id.txtCloudBackupsCount);
        txtDropBoxBackupCount = (TextView) findViewById(R.id.txtDropBoxBackukpsCount);
        addBackupFab = (FloatingActionButton) findViewById(R.id.addBackup);

        localBackupsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent backupIntent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
                backupIntent.putExtra("backupType", 1);
                startActivity(backupIntent);
            }
        });

        cloudBackupsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent backupIntent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
                backupIntent.putExtra("backupType", 2);
                startActivity(backupIntent);
            }
        });

        dropBoxBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent backupIntent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
                backupIntent.putExtra("backupType", 3);
                startActivity(backupIntent);
            }
        });

        addBackupFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBackupPlaceSelection();
            }
        });


        // The three counts are read here and refreshed only after an import of type 2 or type 3.
        dbHelper = new DBAdapter(this);
        int localBackupsCount = dbHelper.getBackupCountsFromType(1);
        int cloudBackupsCount = dbHelper.getBackupCountsFromType(2);
        int dropBoxBackupCount = dbHelper.getBackupCountsFromType(3);
        txtLocalBackupsCount.setText(localBackupsCount + " Backups");
        txtCloudBackupsCount.setText(cloudBackupsCount + " Backups");
        txtDropBoxBackupCount.setText(dropBoxBackupCount + " Backups");
        // Created once and reused for both the listing and the download progress messages.
        progressDialog = new ProgressDialog(this);
    }

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // 1002 is a Dropbox listing. Its "entries" array is parsed, keeping entries whose
                // name contains ".vcf" anywhere; "a.vcf.bak", for example, passes the check.
                if (message.what == 1002) {
                    // The list is reused rather than replaced, so it is cleared before the new
                    // listing is added.
                    if (dropBoxFileDataList == null)
                        dropBoxFileDataList = new ArrayList<>();
                    else
                        dropBoxFileDataList.clear();
                    try {
                        JSONObject filesJsonObject = new JSONObject(message.obj.toString());
                        JSONArray filesJsonArray = filesJsonObject.getJSONArray("entries");
                        for (int i = 0; i < filesJsonArray.length(); i++) {
                            // A missing "id", "name", "path_display" or "size" key throws
                            // JSONException, which drops the whole listing instead of only that
                            // entry.
                            JSONObject object = filesJsonArray.getJSONObject(i);
                            if (object.getString("name").contains(".vcf")) {
                                DropBoxFileData dropBoxFileData = new DropBoxFileData();
                                dropBoxFileData.setFileId(object.getString("id"));
                                dropBoxFileData.setFileName(object.getString("name"));
                                dropBoxFileData.setFilePath(object.getString("path_display"));
                                dropBoxFileData.setFileSize(object.getLong("size"));
                                dropBoxFileDataList.add(dropBoxFileData);
                            }
                        }
                        // If parsing fails, the JSON catch skips the file dialog and dismisses
                        // the progress dialog.
                        showDropBoxFileSelection();
                        // Any exception from dismiss is logged and ignored, so the handler keeps
                        // running.
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (message.what == 1003) {
                    String contacts = message.obj.toString();
                    ByteArrayInputStream inputStream;
                    // StandardCharsets exists only from API 19 (KITKAT). Older versions use
                    // String.getBytes() with the platform default charset.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        inputStream = new ByteArrayInputStream(contacts.getBytes(StandardCharsets.UTF_8));
                    } else {
                        inputStream = new ByteArrayInputStream(contacts.getBytes());
                    }
                    try {
                        // On IOException the count is not refreshed and no list is opened, but the
                        // progress dialog is still dismissed below.
                        CommonUtils.rewriteContents(MyBackupsActivity.this, inputStream, 3);
                        int dropBoxBackupCount = dbHelper.getBackupCountsFromType(3);
                        txtDropBoxBackupCount.setText(dropBoxBackupCount + " Backups");
                        Intent backupIntent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
                        backupIntent.putExtra("backupType", 3);
                        startActivity(backupIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning false lets the Handler also run its own handleMessage after this
                // callback.
                return false;
            }
        });
    }

    private void showDropBoxFileSelection() {
        // A fresh dialog and adapter are built on each call, using the current
        // dropBoxFileDataList.
        dropBoxFileSelectionAlert = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(MyBackupsActivity.this);
        builder.setTitle("Select file from dropbox");
        View view1 = LayoutInflater.from(MyBackupsActivity.this).inflate(R.layout.drop_box_files_list_layout, null, false);
        builder.setView(view1);
        RecyclerView dropBoxFilesList = (RecyclerView) view1.findViewById(R.id.dropBoxFilesList);
        // The files are laid out in a 3-column grid.
        dropBoxFilesList.setLayoutManager(new GridLayoutManager(MyBackupsActivity.this, 3));
        DropBoxFileSelectionAdapter dropBoxFileSelectionAdapter = new DropBoxFileSelectionAdapter(MyBackupsActivity.this, dropBoxFileDataList);
        dropBoxFilesList.setAdapter(dropBoxFileSelectionAdapter);

        builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The adapter's selectedPosition is read when Select is pressed, so the last
                // tapped file is the one that gets downloaded.
                int position = dropBoxFileSelectionAdapter.selectedPosition;
                if (position < 0 || position >= dropBoxFileDataList.size()) {
                    // The Drive manager's showMessage is also used for this Dropbox prompt.
                    googleDriveManager.showMessage("Please select a file.");
                    return;
                }
                try {
                    progressDialog.setMessage("Downloading File, Please wait..");
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // selectedPosition is read when Select is pressed; an index outside the list is
                // ignored above.
                ServiceManager.downloadFile(handler, dropBoxFileDataList.get(position).getFilePath());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dropBoxFileSelectionAlert = builder.create();
        dropBoxFileSelectionAlert.show();
    }

    /**
     * Offers Drive or Dropbox as the import source. Each choice closes this dialog first, then
     * starts its own flow.
     */
    private void showBackupPlaceSelection() {
        backupSelectionAlert = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(MyBackupsActivity.this);
        builder.setTitle("Download VCF file");
        View view1 = LayoutInflater.from(MyBackupsActivity.this).inflate(R.layout.backup_place_selection, null, false);
        builder.setView(view1);
        RelativeLayout cloudBackup = (RelativeLayout) view1.findViewById(R.id.cloudBackupsLayout);
        RelativeLayout dropBoxBackup = (RelativeLayout) view1.findViewById(R.id.dropBoxBackupLayout);
        cloudBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // backupSelectionAlert is assigned before the dialog is shown, so it is non-null
                // by the time either panel can be tapped.
                backupSelectionAlert.dismiss();
                // The ready listener is installed before signIn, so the Drive file picker opens
                // once the clients are ready. The sign-in result returns through onActivityResult
                // with request code 0.
                googleDriveManager.setDriveReadyListener(new GoogleDriveManager.DriveReadyListener() {
                    @Override
                    public void onDriveClientsReady() {
                        googleDriveManager.pickVCFFile();
                    }
                });
                googleDriveManager.signIn();
            }
        });
        dropBoxBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backupSelectionAlert.dismiss();
                // A stored token that is non-null and not empty starts the file listing. A null or
                // "" token shows a message and starts the Dropbox login instead.
                if (PreferenceManager.getDropBoxToken() != null && !PreferenceManager.getDropBoxToken().equalsIgnoreCase("")) {
                    try {
                        progressDialog.setMessage("Getting files, Please wait");
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ServiceManager.getAllFilesList(handler);
                } else {
                    googleDriveManager.showMessage("Please login to dropbox first.");
                    dropBoxManager.initDropBox();
                }

            }
        });
        backupSelectionAlert = builder.create();
        backupSelectionAlert.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(">>> task started......000::" + requestCode);
        switch (requestCode) {
            case 0:
                // Sign-in is required here; a failed or cancelled sign-in closes the screen.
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

            // Request code 1 is the Drive file picker. A result other than RESULT_OK is ignored,
            // and the picked file's contents are fetched by the Drive manager.
            case 1:
                if (resultCode == RESULT_OK) {
                    // The picked file's DriveId comes back in the "response_drive_id" extra.
                    DriveId driveId = (DriveId) data.getParcelableExtra("response_drive_id");
                    System.out.println(">>> task started......444::" + requestCode);
                    googleDriveManager.retrieveFileContents(driveId.asDriveFile());

                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so Drive download callbacks reach this activity.
        // dropBoxManager.onResume runs here as well.
        googleDriveManager.setVcfFileDownloadedListener(this);
        dropBoxManager.onResume();
    }

    @Override
    public void onVCFDownloaded() {
        // Refreshes the type-2 count and then opens the type-2 list that now includes the imported
        // file.
        int cloudBackupsCount = dbHelper.getBackupCountsFromType(2);
        txtCloudBackupsCount.setText(cloudBackupsCount + " Backups");
        Intent backupIntent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
        backupIntent.putExtra("backupType", 2);
        startActivity(backupIntent);
    }

    @Override
    public void onVCFUploaded() {

    }
}
