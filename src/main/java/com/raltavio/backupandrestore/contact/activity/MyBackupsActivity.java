/*
 * Shows how many backups of each type DBAdapter holds, opens LocalBackupActivity for a chosen
 * type, and imports a VCF file from Google Drive or Dropbox as a new backup. The Dropbox path is
 * message driven: a listing arrives at the handler, fills dropBoxFileDataList and opens a
 * selection dialog, then the chosen file's content arrives and CommonUtils.rewriteContents stores
 * it as type DROP_BOX. The Drive path runs through GoogleDriveManager, with sign-in and picker
 * results coming back in onActivityResult and finished imports reaching onVCFDownloaded. One
 * ProgressDialog is shown before each Dropbox request and dismissed when that request's message is
 * handled.
 */
package com.raltavio.backupandrestore.contact.activity;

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
import com.raltavio.backupandrestore.contact.Database.DBAdapter;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.adapters.DropBoxFileSelectionAdapter;
import com.raltavio.backupandrestore.contact.models.DropBoxFileData;
import com.raltavio.backupandrestore.contact.utils.CommonUtils;
import com.raltavio.backupandrestore.contact.utils.Constants;
import com.raltavio.backupandrestore.contact.utils.DropBoxManager;
import com.raltavio.backupandrestore.contact.utils.GoogleDriveManager;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;
import com.raltavio.backupandrestore.contact.utils.ServiceManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hub screen showing how many backups exist per type (local, Google Drive, Dropbox) and
 * letting the user pull a VCF file from Drive or Dropbox into the app.
 */
public class MyBackupsActivity extends AppCompatActivity implements GoogleDriveManager.VCFFileListener {

    /**
     * The three tappable rows and their count labels; defineIds binds them in onCreate, before
     * onResume writes the counts.
     */
    private RelativeLayout localBackupsLayout, cloudBackupsLayout, dropBoxBackupLayout;
    private GoogleDriveManager googleDriveManager;
    private DropBoxManager dropBoxManager;
    private TextView txtLocalBackupsCount, txtCloudBackupsCount, txtDropBoxBackupCount;
    private DBAdapter dbHelper;
    private FloatingActionButton addBackupFab;
    /**
     * Kept in a field so the option click listeners, attached before the dialog exists, can
     * dismiss whichever dialog create() later assigns.
     */
    private AlertDialog backupSelectionAlert;
    private ProgressDialog progressDialog;
    private AlertDialog dropBoxFileSelectionAlert;
    /**
     * Created with the current looper during onCreate, so handleMessage runs on the main thread
     * and may update views and show dialogs.
     */
    private Handler handler;
    /**
     * Holds the .vcf entries of the latest Dropbox listing; the selection dialog refers to it by
     * position, so it must not change between showing the dialog and pressing Select.
     */
    private ArrayList<DropBoxFileData> dropBoxFileDataList;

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

        googleDriveManager = new GoogleDriveManager(this);
        dropBoxManager = new DropBoxManager(this);
        defineIds();
        // The handler receives the Dropbox results posted by ServiceManager: FILES_LIST for a
        // file listing and DOWNLOAD_FILE for downloaded file content.
        initHandler();
    }

    private void defineIds() {
        localBackupsLayout = findViewById(R.id.localBackupsLayout);
        cloudBackupsLayout = findViewById(R.id.cloudBackupsLayout);
        dropBoxBackupLayout = findViewById(R.id.dropBoxBackupLayout);
        txtLocalBackupsCount = findViewById(R.id.txtLocalBackkupsCount);
        txtCloudBackupsCount = findViewById(R.id.txtCloudBackupsCount);
        txtDropBoxBackupCount = findViewById(R.id.txtDropBoxBackukpsCount);
        addBackupFab = findViewById(R.id.addBackup);
        // All three rows open the same LocalBackupActivity and differ only in the backupType
        // extra, which selects the rows that screen loads.
        localBackupsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
                intent.putExtra("backupType", DBAdapter.LOCAL);
                startActivity(intent);
            }
        });
        cloudBackupsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
                intent.putExtra("backupType", DBAdapter.GOOGLE_DRIVE);
                startActivity(intent);
            }
        });
        dropBoxBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
                intent.putExtra("backupType", DBAdapter.DROP_BOX);
                startActivity(intent);
            }
        });
        addBackupFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackupPlaceSelection();
            }
        });

        dbHelper = new DBAdapter(this);
        // Counts are read here and again on every resume, so they follow a delete in
        // LocalBackupActivity; an import also refreshes its count.
        int localCount = dbHelper.getBackupCountsFromType(DBAdapter.LOCAL);
        int cloudCount = dbHelper.getBackupCountsFromType(DBAdapter.GOOGLE_DRIVE);
        int dropBoxCount = dbHelper.getBackupCountsFromType(DBAdapter.DROP_BOX);

        // Example: a count of 3 shows as "3 Backups", and zero shows as "0 Backups".
        txtLocalBackupsCount.setText(localCount + " Backups");
        txtCloudBackupsCount.setText(cloudCount + " Backups");
        txtDropBoxBackupCount.setText(dropBoxCount + " Backups");

        // One dialog instance serves both the listing and the download; only its message is
        // changed.
        progressDialog = new ProgressDialog(this);
    }

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == Constants.ResponseCodes.FILES_LIST) {
                    // Dropbox file listing received
                    if (dropBoxFileDataList == null) {
                        dropBoxFileDataList = new ArrayList<>();
                    } else {
                        // An existing list is cleared in place, so a second listing replaces the
                        // first instead of adding to it.
                        dropBoxFileDataList.clear();
                    }
                    try {
                        // msg.obj is read as the listing's JSON text; a missing "entries" array or
                        // a missing id, name, path_display or size field throws JSONException and
                        // ends in the catch.
                        JSONArray filesArray = new JSONObject(msg.obj.toString()).getJSONArray("entries");
                        // Example: entries named a.vcf, notes.txt and B.VCF leave one item,
                        // because the suffix test is case-sensitive.
                        for (int i = 0; i < filesArray.length(); i++) {
                            JSONObject file = filesArray.getJSONObject(i);
                            // Keeps only entries whose name ends with ".vcf"; every other file in
                            // the listing is skipped.
                            if (file.getString("name").endsWith(".vcf")) {
                                DropBoxFileData dropBoxFileData = new DropBoxFileData();
                                dropBoxFileData.setFileId(file.getString("id"));
                                dropBoxFileData.setFileName(file.getString("name"));
                                dropBoxFileData.setFilePath(file.getString("path_display"));
                                dropBoxFileData.setFileSize(file.getLong("size"));
                                dropBoxFileDataList.add(dropBoxFileData);
                            }
                        }
                        // If the JSON is malformed, the catch below dismisses the progress dialog
                        // and shows a message instead.
                        showDropBoxFileSelection();
                        try {
                            // Dismiss is guarded so that an exception from it cannot skip the rest
                            // of the handling; every dismiss in this class uses the same guard.
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // googleDriveManager is used here only for its showMessage helper, even
                        // though the error is a Dropbox one.
                        googleDriveManager.showMessage("Could not read dropbox files.");
                    }
                } else if (msg.what == Constants.ResponseCodes.DOWNLOAD_FILE) {
                    // Downloaded Dropbox file content received
                    String fileContentStr = msg.obj.toString();
                    ByteArrayInputStream inputStream;
                    // StandardCharsets needs API 19 (KITKAT), so older devices encode with the
                    // platform default charset.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        inputStream = new ByteArrayInputStream(fileContentStr.getBytes(StandardCharsets.UTF_8));
                    } else {
                        inputStream = new ByteArrayInputStream(fileContentStr.getBytes());
                    }
                    try {
                        // Imports the VCF as backup type DROP_BOX, then refreshes the Dropbox count
                        // and opens that list.
                        CommonUtils.rewriteContents(MyBackupsActivity.this, inputStream, DBAdapter.DROP_BOX);
                        int dropBoxCount = dbHelper.getBackupCountsFromType(DBAdapter.DROP_BOX);
                        txtDropBoxBackupCount.setText(dropBoxCount + " Backups");
                        Intent intent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
                        intent.putExtra("backupType", DBAdapter.DROP_BOX);
                        startActivity(intent);
                    } catch (IOException e) {
                        // On IOException the import is only logged: the count is not refreshed and
                        // no list opens, but the dismiss below still runs.
                        e.printStackTrace();
                    }

                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning false leaves the message unconsumed, so Handler's own handleMessage
                // also runs, and its default does nothing.
                return false;
            }
        });
    }

    private void showDropBoxFileSelection() {
        // Each call builds a new dialog and a new adapter over the current list.
        dropBoxFileSelectionAlert = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select file from dropbox");
        View layoutView = LayoutInflater.from(this).inflate(R.layout.drop_box_files_list_layout, null, false);
        builder.setView(layoutView);
        RecyclerView dropBoxFilesList = layoutView.findViewById(R.id.dropBoxFilesList);
        // Files are laid out in a 3-column grid.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        dropBoxFilesList.setLayoutManager(mLayoutManager);
        final DropBoxFileSelectionAdapter dropBoxFileSelectionAdapter = new DropBoxFileSelectionAdapter(this, dropBoxFileDataList);
        dropBoxFilesList.setAdapter(dropBoxFileSelectionAdapter);
        builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Any selectedPosition at or past the list size counts as no selection; with an
                // empty listing every position does, so Select only shows the prompt.
                if (dropBoxFileSelectionAdapter.selectedPosition >= dropBoxFileDataList.size()) {
                    googleDriveManager.showMessage("Please select a file.");
                    return;
                }
                try {
                    // The message is set on every download because the same dialog earlier showed
                    // the listing text.
                    progressDialog.setMessage("Downloading File, Please wait..");
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Downloads the file at the selected position's Dropbox path; the result comes
                // back to the handler as message DOWNLOAD_FILE.
                ServiceManager.downloadFile(handler, dropBoxFileDataList.get(dropBoxFileSelectionAdapter.selectedPosition).getFilePath());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dropBoxFileSelectionAlert = builder.create();
        dropBoxFileSelectionAlert.show();

    }

    private void showBackupPlaceSelection() {
        // A fresh dialog is built on each tap; the listeners below dismiss whichever one create()
        // assigns to the field.
        backupSelectionAlert = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Download VCF file");
        View layoutView = LayoutInflater.from(this).inflate(R.layout.backup_place_selection, null, false);
        builder.setView(layoutView);
        RelativeLayout googleDriveSelection, dropBoxSelection;
        googleDriveSelection = layoutView.findViewById(R.id.cloudBackupsLayout);
        dropBoxSelection = layoutView.findViewById(R.id.dropBoxBackupLayout);
        googleDriveSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupSelectionAlert.dismiss();
                // The ready listener is set before signIn, so it is already in place when any
                // ready callback follows the sign-in result handled in onActivityResult.
                googleDriveManager.setDriveReadyListener(new GoogleDriveManager.DriveReadyListener() {
                    @Override
                    public void onDriveClientsReady() {
                        googleDriveManager.pickVCFFile();
                    }
                });
                googleDriveManager.signIn();
            }
        });
        dropBoxSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backupSelectionAlert.dismiss();
                // A null or empty stored token counts as not logged in to Dropbox.
                if (PreferenceManager.getDropBoxToken() != null && !PreferenceManager.getDropBoxToken().equalsIgnoreCase("")) {
                    try {
                        progressDialog.setMessage("Getting files, Please wait");
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The listing result comes back to the handler as message FILES_LIST.
                    ServiceManager.getAllFilesList(handler);
                } else {
                    // Without a token, no listing is requested; the user gets a prompt and
                    // initDropBox is started instead.
                    googleDriveManager.showMessage("Please login to dropbox first.");
                    dropBoxManager.initDropBox();
                }
            }
        });
        backupSelectionAlert = builder.create();
        backupSelectionAlert.show();
    }

    @Override
    protected void onActivityResult(final int request, final int response, final Intent data) {
        super.onActivityResult(request, response, data);
        System.out.println(">>> task started......000::" + request);
        // Only the two Drive request codes are handled; any other result goes only to super.
        switch (request) {
            // A cancelled or failed sign-in finishes this whole screen, not just the Drive flow.
            case GoogleDriveManager.REQUEST_CODE_SIGN_IN:
                // Google sign-in result
                if (response != RESULT_OK) {
                    Log.e("Drive", "Sign-in failed.");
                    finish();
                    return;
                }
                Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                // A successful account task hands its account to initializeDriveClient; a failed
                // task also finishes the activity.
                if (getAccountTask.isSuccessful()) {
                    googleDriveManager.initializeDriveClient(getAccountTask.getResult());
                } else {
                    Log.e("Drive", "Sign-in failed.");
                    finish();
                }
                break;

            case GoogleDriveManager.REQUEST_CODE_OPEN_ITEM:
                // Drive file picker result
                if (response == RESULT_OK) {
                    // A cancelled picker (any result other than RESULT_OK) does nothing. Otherwise
                    // the picked item's DriveId comes from the "response_drive_id" extra, and its
                    // contents are fetched as a DriveFile.
                    DriveId driveId = data.getParcelableExtra("response_drive_id");
                    System.out.println(">>> task started......444::" + request);


                    googleDriveManager.retrieveFileContents(driveId.asDriveFile());
                }
                break;
        }
        super.onActivityResult(request, response, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The VCF file listener is registered again on every resume, so this instance stays the
        // active callback.
        googleDriveManager.setVcfFileListener(this);
        // dropBoxManager receives this activity's resume through its own onResume before the
        // counts are reread for all three types.
        dropBoxManager.onResume();
        txtLocalBackupsCount.setText(dbHelper.getBackupCountsFromType(DBAdapter.LOCAL) + " Backups");
        txtCloudBackupsCount.setText(dbHelper.getBackupCountsFromType(DBAdapter.GOOGLE_DRIVE) + " Backups");
        txtDropBoxBackupCount.setText(dbHelper.getBackupCountsFromType(DBAdapter.DROP_BOX) + " Backups");
    }

    @Override
    public void onVCFDownloaded() {
        // The Drive import is stored as type GOOGLE_DRIVE, so only the cloud count is refreshed
        // before opening that list.
        int cloudCount = dbHelper.getBackupCountsFromType(DBAdapter.GOOGLE_DRIVE);
        txtCloudBackupsCount.setText(cloudCount + " Backups");
        Intent intent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
        intent.putExtra("backupType", DBAdapter.GOOGLE_DRIVE);
        startActivity(intent);
    }

    /**
     * Required by GoogleDriveManager.VCFFileListener; this screen only imports files, so an upload
     * needs no action here.
     */
    @Override
    public void onVCFUploaded() {

    }
}
