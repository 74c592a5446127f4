/*
 * Entry screen that decides when to open MainActivity. onCreate logs a hash of each signing
 * certificate, saves the display's pixel size in PreferenceManager, and, if already logged in,
 * runs the same check the Get Started card runs on click. On API 23 and up, the home screen opens
 * only when the contact and call-log write permissions are all granted; otherwise a dialog leads
 * to the overlay settings screen and then a runtime permission request. A granted result starts
 * ContactUploadService when no contacts are stored yet and opens the home screen, while below API
 * 23 it opens directly.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.activity;

import android.Manifest;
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

import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.ContactUploadService;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class StartUpActivity extends AppCompatActivity {
    private CardView btnCreateAccount;
    /**
     * Held as a field so the dialog's own buttons, wired before the dialog is created, can cancel
     * it when clicked.
     */
    AlertDialog alertDialog;

    private TextView txtRegisterInfo;
    /**
     * Request code for the overlay settings screen; onActivityResult only passes results on to
     * super.
     */
    private final static int REQUEST_CODE_ASK_PERMISSIONS = 1234;
    /**
     * onRequestPermissionsResult acts on a grant only when it carries this code.
     */
    private final static int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private static final int APP_REQUEST_CODE = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            // Logs a Base64 SHA-1 digest of each signing certificate; lookup and digest exceptions
            // are ignored, so startup goes on either way.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", "Key hash ::::::" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {


        } catch (NoSuchAlgorithmException e) {

        }

        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Kept in static fields of PreferenceManager, so these values last only as long as the
        // process.
        PreferenceManager.height = dm.heightPixels;
        PreferenceManager.width = dm.widthPixels;

        defineIds();
        System.out.println(">>>> openHomeScreen:::::" + PreferenceManager.isLoggedIn());
        // When already logged in, the card and policy text are hidden and the permission check
        // runs without a tap.
        if (PreferenceManager.isLoggedIn()) {
            btnCreateAccount.setVisibility(View.INVISIBLE);
            txtRegisterInfo.setVisibility(View.INVISIBLE);


            if (Build.VERSION.SDK_INT >= 23) {
                // Both overlay branches do the same thing: whether the home screen opens depends
                // only on the runtime permissions.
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
    }

    private void defineIds() {
        btnCreateAccount = findViewById(R.id.btnGetStarted);
        txtRegisterInfo = findViewById(R.id.txtRegisterInfo);
        String temp = "By continuing, you accept our <a href=\"" + "http://policy-site.example/privacy.html" + "\"> <b> Privacy Policy</b></a>. We will never share your contact details.";
        txtRegisterInfo.setText(Html.fromHtml(temp));
        txtRegisterInfo.setClickable(true);
        txtRegisterInfo.setMovementMethod(LinkMovementMethod.getInstance());
        btnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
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
     * Returns true only when WRITE_CONTACTS, READ_CONTACTS and WRITE_CALL_LOG are all granted,
     * since addPermission1 adds every ungranted one to permissionsList; the labels in
     * permissionsNeeded do not affect the result. Called only on API 23 and above.
     */
    public boolean checkPermission() {
        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission1(permissionsList, Manifest.permission.WRITE_CONTACTS))
            permissionsNeeded.add("Write Contact");
        if (!addPermission1(permissionsList, Manifest.permission.READ_CONTACTS))
            permissionsNeeded.add("Read Contact");
        if (!addPermission1(permissionsList, Manifest.permission.WRITE_CALL_LOG))
            permissionsNeeded.add("Write Calllog");

        if (permissionsList.size() == 0) {
            return true;
        } else {
            return false;
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission1(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Waits 500 ms, then marks the user logged in, starts MainActivity and finishes this screen so
     * Back does not return to it. Each call posts its own delayed launch.
     */
    private void openHomeScreen() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PreferenceManager.setLoggedIn(true);
                System.out.println(">>>> openHomeScreen:::::");
                Intent i = new Intent(StartUpActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        }, 500);
    }

    public void displayDialogue() {
        final View dialogView = LayoutInflater.from(StartUpActivity.this).inflate(R.layout.lout_permission, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(StartUpActivity.this);
        builder.setView(dialogView);

        Button cancel = dialogView.findViewById(R.id.btnCancel);
        Button ok = dialogView.findViewById(R.id.btnYes);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the overlay settings first, then asks for runtime permissions 100 ms
                // later, after this dialog has been cancelled.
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
        cancel.setOnClickListener(new View.OnClickListener() {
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

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogue_text));

    }

    /**
     * Opens the system overlay settings for this package only when the permission is not yet
     * granted; does nothing below API 23.
     */
    public void checkdrawPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    /*
     * Request contact, call and call log permissions
     * */
    @TargetApi(Build.VERSION_CODES.M)
    private void Get_Contact_Permission() {
        // Requests, in one call, whichever of WRITE_CONTACTS, READ_CONTACTS, WRITE_CALL_LOG,
        // CALL_PHONE and READ_CALL_LOG are not granted; both branches make the same single
        // request. If all five are already granted nothing is requested, so
        // onRequestPermissionsResult is not called and the home screen is not opened from here.
        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.WRITE_CONTACTS))
            permissionsNeeded.add("Contact");


        if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS))
            permissionsNeeded.add("Contact");

        if (!addPermission(permissionsList, Manifest.permission.WRITE_CALL_LOG))
            permissionsNeeded.add("Write Calllog");
        if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE))
            permissionsNeeded.add("call phone");
        if (!addPermission(permissionsList, Manifest.permission.READ_CALL_LOG))
            permissionsNeeded.add("read Calllog");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                for (int i = 0; i < 1; i++) {
                    requestPermissions(
                            permissionsList.toArray(new String[permissionsList.size()]),
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }

                return;
            }

            requestPermissions(
                        permissionsList.toArray(new String[permissionsList.size()]),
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
        // Only the first result is checked, which belongs to the first permission in the request
        // array, WRITE_CONTACTS when it was missing; the others may still be denied. An
        // interrupted request gives an empty array, and nothing happens.
        if (grantResults.length > 0) {
            Log.d("data", "onRequestPermissionsResult: " + grantResults.length);
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
                    // The upload service starts only when no contact list has been stored yet;
                    // running is set to true before the start call, and the "contactId" extra is
                    // "100".
                    if (PreferenceManager.getContactList().equals("")) {

                        ContactUploadService.running = true;
                        Intent intent = new Intent("android.intent.action.SYNC", null, this, ContactUploadService.class);
                        intent.putExtra("contactId", "100");
                        startService(intent);

                    }

                    btnCreateAccount.setVisibility(View.INVISIBLE);
                    txtRegisterInfo.setVisibility(View.INVISIBLE);
                    openHomeScreen();
                }
            }
        }

    }

}
