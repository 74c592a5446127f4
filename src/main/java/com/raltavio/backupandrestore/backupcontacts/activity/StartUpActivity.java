/*
 * Entry screen that decides when to move on to MainActivity. A user already marked logged in skips
 * the start button, and a user who presses it goes through the same check. On Android M and above,
 * home opens only once contacts read and write and call-log write are granted. Otherwise a dialog
 * leads to the overlay settings screen and a runtime permission request. The permission callback
 * starts a contact upload service when no contact list is stored yet, then opens home.
 */
package com.raltavio.backupandrestore.backupcontacts.activity;

import android.Manifest;
import android.Manifest.permission;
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
import android.support.annotation.NonNull;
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

import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.utils.ContactUploadService;
import com.raltavio.backupandrestore.backupcontacts.utils.PreferenceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class StartUpActivity extends AppCompatActivity {
    private CardView btnCreateAccount;
    private TextView txtRegisterInfo;
    /**
     * Request code for the runtime permission request. It is the only code acted on in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private static final int APP_REQUEST_CODE = 99;
    /**
     * Request code for the overlay settings screen. Its result reaches onActivityResult, which
     * only calls super.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1234;
    /**
     * Kept as a field so the dialog's own buttons can cancel it. It is reassigned each time
     * displayDialogue runs.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
        // Logs the SHA hash of each signing certificate
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", "Key hash ::::::" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The display size is saved into PreferenceManager's static height and width fields before
        // any navigation happens.
        PreferenceManager.height = displayMetrics.heightPixels;
        PreferenceManager.width = displayMetrics.widthPixels;
        defineIds();

        System.out.println(">>>> openHomeScreen:::::" + PreferenceManager.isLoggedIn());
        // Returning users have the sign-up controls hidden and go straight to the permission
        // check, while new users wait for the start button.
        if (PreferenceManager.isLoggedIn()) {
            btnCreateAccount.setVisibility(View.INVISIBLE);
            txtRegisterInfo.setVisibility(View.INVISIBLE);

            // The result of canDrawOverlays does not change the outcome here: both branches open
            // home if checkPermission passes and show the permission dialog otherwise. Below M
            // runtime permissions do not apply, so home opens directly.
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

    }

    private void defineIds() {
        btnCreateAccount = (CardView) findViewById(R.id.btnGetStarted);
        txtRegisterInfo = (TextView) findViewById(R.id.txtRegisterInfo);
        String str = "http://policy.example/privacy-policy.html";
        String text= "By continuing, you accept our <a href=\""+str+"\"> <b> Privacy Policy</b></a>"+". We will never share your contact details.";
        txtRegisterInfo.setText(Html.fromHtml(text));
        txtRegisterInfo.setClickable(true);
        txtRegisterInfo.setMovementMethod(LinkMovementMethod.getInstance());
        // Makes the same decision as for returning users, triggered by the start button.
        btnCreateAccount.setOnClickListener(new View.OnClickListener() {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Waits 500 ms, then marks the user logged in so the next launch skips the start button. It
     * then starts MainActivity and finishes this screen so that back does not return to it.
     */
    private void openHomeScreen() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PreferenceManager.setLoggedIn(true);
                System.out.println(">>>> openHomeScreen:::::");
                startActivity(new Intent(StartUpActivity.this, MainActivity.class));
                finish();
            }
        }, 500);
    }


    public void displayDialogue() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogueView = inflater.inflate(R.layout.lout_permission, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogueView);
        Button btnCancel = (Button) dialogueView.findViewById(R.id.btnCancel);
        // Despite its name this is the dialog's yes button. It opens overlay settings if needed,
        // closes the dialog, and 100 ms later asks for the runtime permissions.
        Button btnNo = (Button) dialogueView.findViewById(R.id.btnYes);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkdrawPermission();
                try {
                    alertDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Get_Contact_Permission();
                    }
                }, 100);


            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    alertDialog.cancel();

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });
        alertDialog = dialogBuilder.create();
        alertDialog.show();


        alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray));

        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogue_text));
    }


    /**
     * Opens the system overlay permission screen for this package, only on M and above and only
     * when overlay drawing is not yet allowed.
     */
    public void checkdrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(StartUpActivity.this)) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(myIntent, REQUEST_CODE_ASK_PERMISSIONS);
            }

        }
    }

    /**
     * Requests, in one call under REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, every permission among
     * contacts read and write, call-log read and write, and call phone that is not yet granted.
     * Whether any of them needs a rationale only decides which branch makes the call, because the
     * same array is requested either way. When all five are granted nothing is requested, so
     * onRequestPermissionsResult is not reached.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void Get_Contact_Permission() {
        final List<String> permissionsList = new ArrayList<String>();
        final List<String> permissionsNeeded = new ArrayList<String>();
        if (!addPermission(permissionsList, permission.WRITE_CONTACTS))
            permissionsNeeded.add("Contact");
        if (!addPermission(permissionsList, permission.READ_CONTACTS))
            permissionsNeeded.add("Contact");
        if (!addPermission(permissionsList, permission.WRITE_CALL_LOG))
            permissionsNeeded.add("Write Calllog");


        if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE))
            permissionsNeeded.add("call phone");

        if (!addPermission(permissionsList, Manifest.permission.READ_CALL_LOG))
            permissionsNeeded.add("read Calllog");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                for (int i = 0; i < 1; i++) {
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }

                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
    }

    /**
     * Adds a missing permission to the list and returns false when no rationale should be shown
     * for it. It returns true when the permission is already granted or when a rationale applies,
     * so a true result does not prove the permission is granted.
     */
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Home opens only when the permissions that checkPermission asks for are all granted, as on
        // a later start.
        if (grantResults.length > 0) {
            Log.d("data", "onRequestPermissionsResult: " + grantResults.length);
            if (checkPermission()) {

                switch (requestCode) {
                    case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                        // The upload service is started only when no contact list has been stored
                        // yet. Its running flag is set before it starts, and contactId 100 is
                        // passed as an extra.
                        if (PreferenceManager.getContactList().equals("")) {
                            ContactUploadService.running = true;
                            Intent intentSync = new Intent(Intent.ACTION_SYNC, null, this,
                                    ContactUploadService.class);
                            intentSync.putExtra("contactId", "100");
                            startService(intentSync);
                        }
                        btnCreateAccount.setVisibility(View.INVISIBLE);
                        txtRegisterInfo.setVisibility(View.INVISIBLE);
                        openHomeScreen();
                        break;
                }
            }
        }
    }

    /**
     * Returns true only when WRITE_CONTACTS, READ_CONTACTS and WRITE_CALL_LOG are all granted.
     * Call phone and call-log read, which Get_Contact_Permission also requests, are not required
     * for this check.
     */
    public boolean checkPermission() {
        final List<String> permissionsList = new ArrayList<String>();
        final List<String> permissionsNeeded = new ArrayList<String>();
        if (!addPermission1(permissionsList, permission.WRITE_CONTACTS))
            permissionsNeeded.add("Write Contact");
        if (!addPermission1(permissionsList, permission.READ_CONTACTS))
            permissionsNeeded.add("Read Contact");
        if (!addPermission1(permissionsList, permission.WRITE_CALL_LOG))
            permissionsNeeded.add("Write Calllog");


        if (permissionsList.size() == 0) {
            return true;
        } else {
            return false;

        }

    }

    /**
     * Follows the same rule as addPermission. Only whether the permission was added to the list
     * matters to checkPermission.
     */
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
}
