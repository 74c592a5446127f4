/*
 * Shows how many backups exist of types 1, 2 and 3 and opens LocalBackupActivity for a type when
 * its row is tapped. The floating button imports a VCF file from Google Drive or Dropbox. The
 * Drive path runs through GoogleDriveManager: sign-in and file picking return through
 * onActivityResult with request codes 0 and 1, and onVCFDownloaded then refreshes the type 2
 * count. The Dropbox path runs through ServiceManager, whose results arrive as messages on the
 * Handler: a file listing with what 1002, then file content with what 1003, which CommonUtils
 * stores as type 3. Each import path ends by refreshing a count and opening the list for its type.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.activity;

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
import com.raltavio.backupandrestore.callloghistoryandbackup.Database.DBAdapter;
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.adapters.DropBoxFileSelectionAdapter;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.DropBoxFileData;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.DropBoxManager;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.GoogleDriveManager;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.PreferenceManager;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.ServiceManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBackupsActivity extends AppCompatActivity implements GoogleDriveManager.VCFFileListener {
    private RelativeLayout localBackupsLayout, cloudBackupsLayout, dropBoxBackupLayout;
    private TextView txtLocalBackupsCount, txtCloudBackupsCount, txtDropBoxBackupCount;
    private FloatingActionButton addBackupFab;
    private GoogleDriveManager googleDriveManager;
    private DropBoxManager dropBoxManager;
    /**
     * Kept as fields so the click handlers inside each dialog can dismiss it. Each show method
     * builds its dialog anew.
     */
    private AlertDialog backupSelectionAlert, dropBoxFileSelectionAlert;
    /**
     * Created in onCreate on the main thread, so its callback runs there and may update views and
     * show dialogs.
     */
    private Handler handler;
    /**
     * One dialog shared by both Dropbox steps. Each step sets its message and shows it, and the
     * handler dismisses it when that step's message arrives.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on the first listing and then cleared and refilled on each later one. It is read by
     * the selection dialog and its Select button.
     */
    private ArrayList<DropBoxFileData> dropBoxFileDataList;
    /**
     * Opened in defineIds and used for every count refresh on this screen.
     */
    private DBAdapter dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_backups);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("My backups");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both managers are made before defineIds so they exist for the click handlers it wires.
        googleDriveManager = new GoogleDriveManager(this);
        dropBoxManager = new DropBoxManager(this);
        defineIds();
        // Sets up the handler that ServiceManager is given for every Dropbox request.
        initHandler();
    }

    /**
     * Binds the views and wires the three rows to LocalBackupActivity with types 1, 2 and 3. It
     * also opens the database, fills the three counts and creates the shared progress dialog.
     */
    private void defineIds() {
        localBackupsLayout = findViewById(R.id.localBackupsLayout);
        cloudBackupsLayout = findViewById(R.id.cloudBackupsLayout);
        dropBoxBackupLayout = findViewById(R.id.dropBoxBackupLayout);
        txtLocalBackupsCount = findViewById(R.id.txtLocalBackkupsCount);
        txtCloudBackupsCount = findViewById(R.id.txtCloudBackupsCount);
        txtDropBoxBackupCount = findViewById(R.id.txtDropBoxBackukpsCount);
        addBackupFab = findViewById(R.id.addBackup);
        localBackupsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
                intent.putExtra("backupType", 1);
                MyBackupsActivity.this.startActivity(intent);
            }
        });
        cloudBackupsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
                intent.putExtra("backupType", 2);
                MyBackupsActivity.this.startActivity(intent);
            }
        });
        dropBoxBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
                intent.putExtra("backupType", 3);
                MyBackupsActivity.this.startActivity(intent);
            }
        });
        addBackupFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showBackupPlaceSelection();
            }
        });
        // The counts are read at creation and again on every resume, so they follow a delete in
        // LocalBackupActivity. The import paths also refresh a count.
        dbHelper = new DBAdapter(this);
        int localCount = dbHelper.getBackupCountsFromType(1);
        int cloudCount = dbHelper.getBackupCountsFromType(2);
        int dropBoxCount = dbHelper.getBackupCountsFromType(3);
        txtLocalBackupsCount.setText("" + localCount + " Backups");
        txtCloudBackupsCount.setText("" + cloudCount + " Backups");
        txtDropBoxBackupCount.setText("" + dropBoxCount + " Backups");
        // Created once here and shared by every Dropbox step.
        progressDialog = new ProgressDialog(this);
    }

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {


            @Override
            public boolean handleMessage(Message msg) {
                // For what 1002, msg.obj holds the listing text. The list object is reused across
                // listings rather than replaced.
                if (msg.what == 1002) {
                    if (dropBoxFileDataList == null) {
                        dropBoxFileDataList = new ArrayList<>();
                    } else {
                        dropBoxFileDataList.clear();
                    }
                    try {
                        // Expects an object with an "entries" array. Each entry needs "name",
                        // "id", "path_display" and "size", or a JSONException skips the rest. On
                        // that error the catch below dismisses the progress dialog and shows a
                        // message.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("entries");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            // This is a suffix test. A name such as "a.vcf.bak" is not accepted.
                            if (jsonObj.getString("name").endsWith(".vcf")) {
                                DropBoxFileData data = new DropBoxFileData();
                                data.setFileId(jsonObj.getString("id"));
                                data.setFileName(jsonObj.getString("name"));
                                data.setFilePath(jsonObj.getString("path_display"));
                                data.setFileSize(jsonObj.getLong("size"));
                                dropBoxFileDataList.add(data);
                            }

                        }
                        // The dialog is shown even when no entry ended with ".vcf"; its grid is
                        // then empty.
                        showDropBoxFileSelection();
                        try {
                            // Dismiss is wrapped so that a failure there does not stop the
                            // handler.
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        googleDriveManager.showMessage("Could not read dropbox files.");
                    }
                } else if (msg.what == 1003) {
                    String content = msg.obj.toString();
                    InputStream inputStream = null;
                    // StandardCharsets exists from KitKat, so the text is encoded as UTF-8 there.
                    // Earlier releases use the no-argument getBytes, which encodes with the
                    // platform default charset.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        inputStream = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
                    } else {
                        inputStream = new ByteArrayInputStream(content.getBytes());
                    }
                    try {
                        // Stores the content as type 3. Only if that succeeds is the type 3 count
                        // refreshed and the list opened. On IOException nothing is opened, but the
                        // progress dialog is still dismissed below.
                        CommonUtils.rewriteContents(MyBackupsActivity.this, inputStream, 3);
                        int dropBoxCount = dbHelper.getBackupCountsFromType(3);
                        txtDropBoxBackupCount.setText("" + dropBoxCount + " Backups");
                        Intent intent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
                        intent.putExtra("backupType", 3);
                        MyBackupsActivity.this.startActivity(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
    }

    /**
     * Builds a new dialog each time, showing the current dropBoxFileDataList in a three-column
     * grid.
     */
    private void showDropBoxFileSelection() {
        dropBoxFileSelectionAlert = null;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Select file from dropbox");
        View parentView = LayoutInflater.from(this).inflate(R.layout.drop_box_files_list_layout, null, false);
        dialogBuilder.setView(parentView);
        RecyclerView dropboxFilesList = parentView.findViewById(R.id.dropBoxFilesList);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        dropboxFilesList.setLayoutManager(layoutManager);
        DropBoxFileSelectionAdapter adapter = new DropBoxFileSelectionAdapter(this, dropBoxFileDataList);
        dropboxFilesList.setAdapter(adapter);
        dialogBuilder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A selectedPosition outside 0 to size minus 1 stops here with a message. That
                // covers a negative value and any index when the list is empty.
                if (adapter.selectedPosition < 0 || adapter.selectedPosition >= dropBoxFileDataList.size()) {
                    googleDriveManager.showMessage("Please select a file.");
                    return;
                }
                try {
                    // The dialog is shown before the request is sent, so the 1003 handler has a
                    // dialog to dismiss.
                    progressDialog.setMessage("Downloading File, Please wait..");
                    progressDialog.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Uses the position the adapter holds as selected. It was checked above to be a
                // valid index.
                ServiceManager.downloadFile(handler, dropBoxFileDataList.get(adapter.selectedPosition).getFilePath());
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dropBoxFileSelectionAlert = dialogBuilder.create();
        dropBoxFileSelectionAlert.show();
    }

    /**
     * Offers the two import sources, and each choice first dismisses this dialog. The field is
     * assigned before show, so it is set by the time a row can be clicked.
     */
    private void showBackupPlaceSelection() {
        backupSelectionAlert = null;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Download VCF file");
        View parentView = LayoutInflater.from(this).inflate(R.layout.backup_place_selection, null, false);
        dialogBuilder.setView(parentView);
        RelativeLayout cloudLayout = parentView.findViewById(R.id.cloudBackupsLayout);
        RelativeLayout dropBoxLayout = parentView.findViewById(R.id.dropBoxBackupLayout);
        cloudLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupSelectionAlert.dismiss();
                // The ready listener is set before signIn, so the VCF picker opens once the Drive
                // clients are reported ready.
                googleDriveManager.setDriveReadyListener(new GoogleDriveManager.DriveReadyListener() {
                    @Override
                    public void onDriveClientsReady() {
                        googleDriveManager.pickVCFFile();
                    }
                });
                googleDriveManager.signIn();
            }
        });
        dropBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupSelectionAlert.dismiss();
                // A null or empty token sends the user to Dropbox login instead. This tap ends
                // there, and no listing request is made.
                if(PreferenceManager.getDropBoxToken()==null||PreferenceManager.getDropBoxToken().equalsIgnoreCase("")){
                    googleDriveManager.showMessage("Please login to dropbox first.");
                    dropBoxManager.initDropBox();
                }else {
                    try {
                        progressDialog.setMessage("Getting files, Please wait");
                        progressDialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The reply is delivered to handler and read in the what 1002 branch.
                    ServiceManager.getAllFilesList(handler);
                }
            }
        });
        backupSelectionAlert = dialogBuilder.create();
        backupSelectionAlert.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(">>> task started......000::" + requestCode);
        // Request code 0 carries the Google sign-in result and 1 carries the Drive file picker
        // result.
        switch (requestCode) {
            case 0:
                if (resultCode != RESULT_OK) {
                    // Sign-in may fail or be cancelled by the user; it is required here.
                    Log.e("Drive", "Sign-in failed.");
                    finish();
                    return;
                }

                // The account task is checked even after RESULT_OK, because it can still have
                // failed. A failure closes the screen, as a non-OK result does.
                Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (getAccountTask.isSuccessful()) {
                    googleDriveManager.initializeDriveClient(getAccountTask.getResult());
                } else {
                    Log.e("Drive", "Sign-in failed.");
                    finish();
                }
                break;
            case 1:
                // The picked file's DriveId comes in the "response_drive_id" extra, and its
                // contents are fetched through GoogleDriveManager. This activity is the download
                // listener registered in onResume.
                if (resultCode == RESULT_OK) {
                    DriveId driveId = data.getParcelableExtra("response_drive_id");
                    System.out.println(">>> task started......444::" + requestCode);
                    googleDriveManager.retrieveFileContents(driveId.asDriveFile());
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each resume, so the Drive manager's VCF listener is this activity
        // whenever it is in the foreground.
        googleDriveManager.setVcfFileDownloadedListener(this);
        // Lets the Dropbox manager run its own resume step each time this screen returns.
        dropBoxManager.onResume();
        txtLocalBackupsCount.setText("" + dbHelper.getBackupCountsFromType(1) + " Backups");
        txtCloudBackupsCount.setText("" + dbHelper.getBackupCountsFromType(2) + " Backups");
        txtDropBoxBackupCount.setText("" + dbHelper.getBackupCountsFromType(3) + " Backups");
    }

    @Override
    public void onVCFUploaded() {

    }

    /**
     * Refreshes the type 2 count, then opens the list of type 2 backups.
     */
    @Override
    public void onVCFDownloaded() {
        int cloudCount = dbHelper.getBackupCountsFromType(2);
        txtCloudBackupsCount.setText("" + cloudCount + " Backups");
        Intent intent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
        intent.putExtra("backupType", 2);
        MyBackupsActivity.this.startActivity(intent);
    }
}
