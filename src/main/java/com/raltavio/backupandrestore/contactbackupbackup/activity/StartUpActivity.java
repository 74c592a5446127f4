/*
 * Entry screen that either moves on to MainActivity or keeps the user here until permissions are
 * granted. On creation it logs a Base64 SHA digest of each signing certificate and stores the
 * screen size in PreferenceManager. A user already marked logged in goes on when checkPermission
 * passes and sees the permission dialog otherwise; on API levels below M that user goes straight
 * on. New users tap the start card, which runs the same check. The dialog's accept button may open
 * the overlay setting and then requests the contact, call and call-log permissions; when the first
 * of those is granted, an upload service may start and the home screen opens.
 */
package com.raltavio.backupandrestore.contactbackupbackup.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.utils.ContactUploadService;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class StartUpActivity extends AppCompatActivity {
    private CardView btnCreateAccount;
    private TextView txtRegisterInfo;

    /**
     * Request code for the runtime permission request, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Request code for the overlay settings screen. onActivityResult only forwards results to
     * super.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1234;
    private static final int APP_REQUEST_CODE = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);

        try {
            PackageInfo info;
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);

            // Each signing certificate is hashed with SHA and logged in Base64. Flag 0 is
            // Base64.DEFAULT, so the logged string ends with a newline. Lookup or digest errors
            // are ignored and startup continues.
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String something = new String(Base64.encode(md.digest(), 0));
                Log.d("KeyHash:", "Key hash ::::::" + something);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Saved into PreferenceManager's static fields before any navigation, so they are already
        // set when MainActivity opens.
        PreferenceManager.height = displaymetrics.heightPixels;
        PreferenceManager.width = displaymetrics.widthPixels;
        defineIds();
        System.out.println(">>>> openHomeScreen:::::" + PreferenceManager.isLoggedIn());
        // The flag is set only by openHomeScreen, so any later launch takes this path. The start
        // card and notice are hidden and the permission check runs without a tap.
        if (PreferenceManager.isLoggedIn()) {
            btnCreateAccount.setVisibility(View.INVISIBLE);
            txtRegisterInfo.setVisibility(View.INVISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    if (checkPermission()) {
                        openHomeScreen();
                    } else {
                        displayDialogue();
                    }
                } else {
                    if (checkPermission()) {
                        openHomeScreen();
                    } else {
                        displayDialogue();
                    }
                }
            } else {
                openHomeScreen();
            }
        }

    }


    private void defineIds() {
        btnCreateAccount = (CardView) findViewById(R.id.btnGetStarted);
        txtRegisterInfo = (TextView) findViewById(R.id.txtRegisterInfo);
        String mainText = "";
        mainText = "By continuing, you accept our <a href=\""
                + "http://legal.example/statement.html" + "\"> <b> Privacy Policy</b></a>. We will never share your contact details.";

        txtRegisterInfo.setText(Html.fromHtml(mainText));
        txtRegisterInfo.setClickable(true);
        // LinkMovementMethod makes the anchor in the HTML text respond to taps.
        txtRegisterInfo.setMovementMethod(LinkMovementMethod.getInstance());
        btnCreateAccount.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(StartUpActivity.this)) {
                        if (checkPermission()) {
                            openHomeScreen();
                        } else {
                            displayDialogue();
                        }
                    } else {
                        if (checkPermission()) {
                            openHomeScreen();
                        } else {
                            displayDialogue();
                        }
                    }
                } else {
                    openHomeScreen();
                }
            }
        });
    }

    /**
     * Returns true only when write contacts, read contacts and write call log are all granted.
     * addPermission1 adds each ungranted permission to permissionList whatever it returns, so the
     * list size alone decides the result. Callers reach this only on API level M or later.
     */
    public boolean checkPermission() {
        List<String> permissionsNeeded = new ArrayList<String>();
        List<String> permissionList = new ArrayList<String>();
        if (!addPermission1(permissionList, android.Manifest.permission.WRITE_CONTACTS)) {
            permissionsNeeded.add("Write Contact");
        }
        if (!addPermission1(permissionList, android.Manifest.permission.READ_CONTACTS)) {
            permissionsNeeded.add("Read Contact");
        }
        if (!addPermission1(permissionList, android.Manifest.permission.WRITE_CALL_LOG)) {
            permissionsNeeded.add("Write Calllog");
        }

        // An empty list means every permission is already granted
        return permissionList.size() == 0;
    }

    /**
     * Returns false only for an ungranted permission where no rationale should be shown. A granted
     * permission, or one that should show a rationale, returns true.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission1(List<String> permissionlist,
                                   String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionlist.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * After a 500 ms delay it sets the logged-in flag, starts MainActivity and finishes this
     * activity, so pressing back does not return to this screen.
     */
    private void openHomeScreen() {
        new Handler().

                postDelayed(new Runnable() {

                    @Override

                    public void run() {
                        PreferenceManager.setLoggedIn(true);
                        System.out.println(">>>> openHomeScreen:::::");
                        Intent i = new Intent(StartUpActivity.this, MainActivity.class);
                        startActivity(i);

                        // close this activity

                        finish();

                    }

                }, 500);

    }

    /**
     * Kept as a field so the button listeners, created before builder.create, can cancel the
     * dialog. It is assigned before show, so it is set by the time either button can be clicked.
     */
    AlertDialog alertDialog;

    public void displayDialogue() {
        LayoutInflater factory = LayoutInflater.from(this);
        // The layout supplies its own Yes and Cancel buttons, which are wired below.
        final View deleteDialogView = factory.inflate(R.layout.lout_permission, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(deleteDialogView);
        Button btnCancel = deleteDialogView.findViewById(R.id.btnCancel);
        Button btnYes = deleteDialogView.findViewById(R.id.btnYes);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay settings screen is launched first, then the dialog closes. The
                // permission request follows 100 ms later.
                checkdrawPermission();
                try {
                    alertDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new Handler().postDelayed(new Runnable() {

                    @Override

                    public void run() {
                        Get_Contact_Permission();
                    }
                }, 100);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    alertDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog = builder.create();

        alertDialog.show();
        alertDialog.getButton(alertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray));
        alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogue_text));
    }

    public void checkdrawPermission() {
        // Opens the system overlay setting for this package only when the permission is missing on
        // API level M or later. Otherwise nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }


    /**
     * Collects the five permissions not yet granted and requests them in one call with code 124.
     * Both branches request the same array, so the rationale results do not change what is asked.
     * When everything is already granted, nothing is requested.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void Get_Contact_Permission() {
        List<String> permissionsNeeded = new ArrayList<String>();
        List<String> permissionList = new ArrayList<String>();
        if (!addPermission(permissionList, android.Manifest.permission.WRITE_CONTACTS)) {
            permissionsNeeded.add("Contact");
        }
        if (!addPermission(permissionList, android.Manifest.permission.READ_CONTACTS)) {
            permissionsNeeded.add("Contact");
        }
        if (!addPermission(permissionList, android.Manifest.permission.WRITE_CALL_LOG)) {
            permissionsNeeded.add("Write Calllog");
        }
        if (!addPermission(permissionList, android.Manifest.permission.CALL_PHONE)) {
            permissionsNeeded.add("call phone");
        }
        if (!addPermission(permissionList, android.Manifest.permission.READ_CALL_LOG)) {
            permissionsNeeded.add("read Calllog");
        }
        if (permissionList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                for (int i = 0; i < 1; i++) {
                    requestPermissions(permissionList.toArray(new String[permissionList.size()]),
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
                return;
            }
            requestPermissions(permissionList.toArray(new String[permissionList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, is ignored.
        if (grantResults.length > 0) {
            Log.d("data", "onRequestPermissionsResult: " + grantResults.length);
            switch (requestCode) {


                case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                    // Only the first result is checked. That is the first missing permission in
                    // request order, for example write contacts if it was not yet granted.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // An empty stored contact list means nothing is cached yet, so the upload
                        // service is started. Its static running flag is set before startService.
                        if (PreferenceManager.getContactList().equals("")) {
                            ContactUploadService.running = true;
                            Intent syncService = new Intent(Intent.ACTION_SYNC, null, this, ContactUploadService.class);
                            syncService.putExtra("contactId", "100");
                            startService(syncService);
                        }
                        btnCreateAccount.setVisibility(View.INVISIBLE);
                        txtRegisterInfo.setVisibility(View.INVISIBLE);
                        openHomeScreen();
                    }
                }
            }
        }
    }
}
