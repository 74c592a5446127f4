/*
 * Serves as the backup hub: it shows how many backups DBAdapter holds for types 1, 2 and 3, opens
 * LocalBackupActivity for the type of the tapped card, and imports a VCF file from Google Drive
 * (type 2) or Dropbox (type 3). On the Drive path, sign-in and the file picker report back through
 * onActivityResult with request codes 0 and 1, and the downloaded file arrives through
 * onVCFDownloaded. On the Dropbox path, ServiceManager calls return through the shared handler as
 * message 1002 (file listing JSON) and 1003 (file contents). One progress dialog is shown before
 * each Dropbox request and dismissed when the matching message is handled.
 */
package com.raltavio.backupandrestore.backupcontacts.activity;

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
import com.raltavio.backupandrestore.backupcontacts.Database.DBAdapter;
import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.adapters.DropBoxFileSelectionAdapter;
import com.raltavio.backupandrestore.backupcontacts.models.DropBoxFileData;
import com.raltavio.backupandrestore.backupcontacts.utils.CommonUtils;
import com.raltavio.backupandrestore.backupcontacts.utils.DropBoxManager;
import com.raltavio.backupandrestore.backupcontacts.utils.GoogleDriveManager;
import com.raltavio.backupandrestore.backupcontacts.utils.PreferenceManager;
import com.raltavio.backupandrestore.backupcontacts.utils.ServiceManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBackupsActivity extends AppCompatActivity implements GoogleDriveManager.VCFFileListener
{

    private RelativeLayout localBackupsLayout;
    private RelativeLayout cloudBackupsLayout;
    private RelativeLayout dropBoxBackupLayout;
    private TextView txtLocalBackupsCount;
    private TextView txtCloudBackupsCount;
    private TextView txtDropBoxBackupCount;
    private FloatingActionButton addBackupFab;
    /**
     * Kept in a field so the click listeners inside the dialog's own view can dismiss it.
     */
    private AlertDialog backupSelectionAlert;
    private AlertDialog dropBoxFileSelectionAlert;
    private DropBoxManager dropBoxManager;
    private GoogleDriveManager googleDriveManager;
    /**
     * Built in onCreate with the Handler(Callback) constructor, so it uses the main thread's
     * Looper, and the callback's view and dialog updates run on the main thread.
     */
    private Handler handler;
    /**
     * Shared by the Dropbox listing and download steps; each step sets its own message before
     * show().
     */
    private ProgressDialog progressDialog;
    /**
     * Reused across listings; the selection dialog's adapter and the Select button both index into
     * this same list.
     */
    private ArrayList<DropBoxFileData> dropBoxFileDataList;
    private DBAdapter dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_backups);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setTitle("My backups");
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        googleDriveManager = new GoogleDriveManager(this);
        dropBoxManager = new DropBoxManager(this);
        defineIds();
        initHandler();
    }

    private void defineIds()
    {
        localBackupsLayout = findViewById(R.id.localBackupsLayout);
        cloudBackupsLayout = findViewById(R.id.cloudBackupsLayout);
        dropBoxBackupLayout = findViewById(R.id.dropBoxBackupLayout);

        txtLocalBackupsCount = findViewById(R.id.txtLocalBackkupsCount);
        txtCloudBackupsCount = findViewById(R.id.txtCloudBackupsCount);
        txtDropBoxBackupCount = findViewById(R.id.txtDropBoxBackukpsCount);

        addBackupFab = findViewById(R.id.addBackup);

        // All three cards open the same list screen and differ only in the backupType extra they
        // pass.
        localBackupsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
                intent.putExtra("backupType", 1);
                startActivity(intent);
            }
        });

        cloudBackupsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
                intent.putExtra("backupType", 2);
                startActivity(intent);
            }
        });

        dropBoxBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
                intent.putExtra("backupType", 3);
                startActivity(intent);
            }
        });

        addBackupFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showBackupPlaceSelection();
            }
        });

        // Counts are read once here and later refreshed only after an import, at the Dropbox and
        // Drive download handlers.
        dbHelper = new DBAdapter(this);
        int localBackupsCount = dbHelper.getBackupCountsFromType(1);
        int cloudBackupsCount = dbHelper.getBackupCountsFromType(2);
        int dropBoxBackupsCount = dbHelper.getBackupCountsFromType(3);

        txtLocalBackupsCount.setText(localBackupsCount+" Backups");
        txtCloudBackupsCount.setText(cloudBackupsCount+" Backups");
        txtDropBoxBackupCount.setText(dropBoxBackupsCount+" Backups");

        progressDialog = new ProgressDialog(MyBackupsActivity.this);
    }

    private void initHandler()
    {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg)
            {
                // 1002: Dropbox file list received
                if (msg.what == 1002)
                {

                    // Created lazily on the first listing and cleared on later ones, so repeated
                    // listings do not add duplicate rows.
                    if (dropBoxFileDataList == null)
                    {
                        dropBoxFileDataList = new ArrayList<>();
                    }
                    else dropBoxFileDataList.clear();

                    try
                    {
                        // Expects msg.obj to be JSON with an "entries" array. An entry qualifies
                        // when ".vcf" appears anywhere in its name, so "a.vcf" passes and so does
                        // "a.vcf.old". A missing id, name, path_display or size throws
                        // JSONException, which is caught below, and then no selection dialog is
                        // shown.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONArray jsonArray = jsonObject.getJSONArray("entries");
                        for (int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject fileJsonObject = jsonArray.getJSONObject(i);
                            if (fileJsonObject.getString("name").contains(".vcf")){
                                DropBoxFileData dropBoxFileData = new DropBoxFileData();
                                dropBoxFileData.setFileId(fileJsonObject.getString("id"));
                                dropBoxFileData.setFileName(fileJsonObject.getString("name"));
                                dropBoxFileData.setFilePath(fileJsonObject.getString("path_display"));
                                dropBoxFileData.setFileSize(fileJsonObject.getLong("size"));
                                dropBoxFileDataList.add(dropBoxFileData);
                            }
                        }

                        // Shown even when no entry matched, which gives an empty grid.
                        showDropBoxFileSelection();
                        try
                        {
                            // Wrapped because dismiss can throw if the dialog's window is no
                            // longer attached, for example after the activity has gone.
                            progressDialog.dismiss();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
                // 1003: Dropbox file contents downloaded
                else if(msg.what == 1003)
                {
                    // msg.obj carries the file text, which is turned back into bytes so
                    // rewriteContents can read it as a stream. StandardCharsets exists only from
                    // API 19, so older devices encode with the platform default charset.
                    String fileData = msg.obj.toString();
                    ByteArrayInputStream byteArrayInputStream;
                    if (Build.VERSION.SDK_INT >= 19)
                        byteArrayInputStream = new ByteArrayInputStream(fileData.getBytes(StandardCharsets.UTF_8));
                    else
                        byteArrayInputStream = new ByteArrayInputStream(fileData.getBytes());

                    try
                    {
                        // Type 3 marks the data as coming from Dropbox. The count is re-read
                        // afterwards so the label reflects whatever was stored, and the type 3
                        // list is opened. After an IOException the list is not opened, but the
                        // progress dialog is still dismissed below.
                        CommonUtils.rewriteContents(MyBackupsActivity.this,byteArrayInputStream, 3);
                        int dropBoxBackupsCount = dbHelper.getBackupCountsFromType(3);
                        txtDropBoxBackupCount.setText(dropBoxBackupsCount+" Backups");
                        Intent intent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
                        intent.putExtra("backupType", 3);
                        startActivity(intent);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        progressDialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // Returning false marks the message as unhandled, so Handler also runs its own
                // handleMessage, which a plain Handler leaves empty.
                return false;
            }
        });
    }

    private void showDropBoxFileSelection()
    {
        // Rebuilt on every listing so the dialog always binds to the current dropBoxFileDataList.
        dropBoxFileSelectionAlert = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select file from dropbox");
        View view = LayoutInflater.from(this).inflate(R.layout.drop_box_files_list_layout,null,false);
        builder.setView(view);
        RecyclerView dropBoxFileList = view.findViewById(R.id.dropBoxFilesList);
        // Shows the files as a three-column grid.
        dropBoxFileList.setLayoutManager(new GridLayoutManager(MyBackupsActivity.this,3));
        final DropBoxFileSelectionAdapter dropBoxFileSelectionAdapter = new DropBoxFileSelectionAdapter(this,dropBoxFileDataList);
        dropBoxFileList.setAdapter(dropBoxFileSelectionAdapter);

        builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                try
                {
                    progressDialog.setMessage("Downloading File, Please wait..");
                    progressDialog.show();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Reads the adapter's selectedPosition at click time and downloads that entry's
                // display path; the contents come back to the handler as message 1003.
                ServiceManager.downloadFile(handler, dropBoxFileDataList.get(dropBoxFileSelectionAdapter.selectedPosition).getFilePath());

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        dropBoxFileSelectionAlert = builder.create();
        dropBoxFileSelectionAlert.show();
    }

    private void showBackupPlaceSelection()
    {
        backupSelectionAlert = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Download VCF file");
        View view = LayoutInflater.from(this).inflate(R.layout.backup_place_selection,null,false);
        builder.setView(view);
        RelativeLayout cloudBackupLayout = view.findViewById(R.id.cloudBackupsLayout);
        RelativeLayout dropBoxBackupLayout = view.findViewById(R.id.dropBoxBackupLayout);
        cloudBackupLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                backupSelectionAlert.dismiss();
                // Set before signIn so the picker opens whenever the manager reports its Drive
                // clients ready; onActivityResult case 0 passes the signed-in account to
                // initializeDriveClient.
                googleDriveManager.setDriveReadyListener(new GoogleDriveManager.DriveReadyListener()
                {
                    @Override
                    public void onDriveClientsReady()
                    {
                        googleDriveManager.pickVCFFile();
                    }
                });
                googleDriveManager.signIn();
            }
        });

        dropBoxBackupLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                backupSelectionAlert.dismiss();
                // A null or empty token counts as not logged in: the user sees a message and
                // Dropbox login is started, and must tap Dropbox again to list files.
                if (PreferenceManager.getDropBoxToken() == null || PreferenceManager.getDropBoxToken().equalsIgnoreCase(""))
                {
                    googleDriveManager.showMessage("Please login to dropbox first.");
                    dropBoxManager.initDropBox();
                }
                else
                {
                    try
                    {
                        progressDialog.setMessage("Getting files, Please wait");
                        progressDialog.show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // The listing result returns to the handler as message 1002, which fills the
                    // list and opens the selection dialog.
                    ServiceManager.getAllFilesList(handler);
                }
            }
        });

        backupSelectionAlert = builder.create();
        backupSelectionAlert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(">>> task started......000::" + requestCode);

        switch (requestCode) {
            // Google sign-in result
            case 0:
                // Any failed or cancelled sign-in closes this whole screen, not just the import.
                if (resultCode != RESULT_OK) {
                    Log.e("Drive", "Sign-in failed.");
                    finish();
                } else {
                    Task<GoogleSignInAccount> getAccountTask =
                            GoogleSignIn.getSignedInAccountFromIntent(data);
                    // getSignedInAccountFromIntent returns an already finished Task, so
                    // isSuccessful can be checked right away without a listener.
                    if (getAccountTask.isSuccessful()) {
                        googleDriveManager.initializeDriveClient(getAccountTask.getResult());
                    } else {
                        Log.e("Drive", "Sign-in failed.");
                        finish();
                    }
                }
                break;

            // Drive file picker result
            case 1:
                // A cancelled pick is ignored; on success, the chosen file's DriveId read from the
                // "response_drive_id" extra is handed to the manager, which reports through
                // onVCFDownloaded.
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
    protected void onResume()
    {
        super.onResume();
        // Registered here rather than in onCreate so the Drive manager calls back into this
        // activity each time it returns to the foreground.
        googleDriveManager.setVcfFileDownloadedListener(this);
        dropBoxManager.onResume();
    }

    @Override
    public void onVCFDownloaded()
    {
        // Mirrors the Dropbox 1003 branch for type 2: refresh the Drive count label and open the
        // type 2 list.
        int cloudBackupsCount = dbHelper.getBackupCountsFromType(2);
        txtCloudBackupsCount.setText(cloudBackupsCount+" Backups");

        Intent intent = new Intent(MyBackupsActivity.this, LocalBackupActivity.class);
        intent.putExtra("backupType", 2);
        startActivity(intent);
    }

    @Override
    public void onVCFUploaded()
    {

    }
}
