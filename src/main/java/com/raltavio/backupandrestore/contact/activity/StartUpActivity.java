/*
 * Entry screen that decides whether to open MainActivity at once or to take the user through
 * permissions first. When PreferenceManager already reports a login, the start button and notice
 * are hidden. On Android 6 and up, home then opens only if checkPermission finds the needed
 * permissions granted; otherwise the permission dialog is shown. Tapping the start button runs the
 * same check. The dialog's Yes button opens the overlay settings screen when needed and then
 * requests the runtime permissions; their result can start the first contact upload and open home,
 * and openHomeScreen records the login for the next start.
 */
package com.raltavio.backupandrestore.contact.activity;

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

import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.utils.ContactUploadService;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class StartUpActivity extends AppCompatActivity {

    private CardView btnCreateAccount;
    private TextView txtRegisterInfo;
    /**
     * Request code for the overlay settings screen; the next constant is the code for the runtime
     * permission request, which onRequestPermissionsResult checks.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1234;
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private static final int APP_REQUEST_CODE = 99;
    /**
     * Held so the dialog's own buttons can cancel it; displayDialogue assigns it just before
     * showing it.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
        // Takes a Base64 SHA digest of each signing certificate and only logs it. A missing
        // package or algorithm is ignored and start-up goes on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", "Key hash ::::::" + hashKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        // The screen size in pixels is stored in PreferenceManager's static height and width
        // before any branch, so it is set even when this screen moves on at once.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        PreferenceManager.height = displaymetrics.heightPixels;
        PreferenceManager.width = displaymetrics.widthPixels;
        defineIds();
        System.out.println(">>>> openHomeScreen:::::" + PreferenceManager.isLoggedIn());
        // When no login is recorded nothing more happens here, and the user must tap the start
        // button.
        if (PreferenceManager.isLoggedIn()) {
            btnCreateAccount.setVisibility(View.INVISIBLE);
            txtRegisterInfo.setVisibility(View.INVISIBLE);
            // Both branches of the overlay test act alike, so only checkPermission decides between
            // home and the dialog; before Android 6 home opens with no check.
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
        btnCreateAccount = findViewById(R.id.btnGetStarted);
        txtRegisterInfo = findViewById(R.id.txtRegisterInfo);
        String termsNdCondition = "By continuing, you accept our <a href=" + '"' + "http://policy.example/privacy-policy.html" + '"' + "> <b> Privacy Policy" + "</b></a>. We will never share your contact details.";
        txtRegisterInfo.setText(Html.fromHtml(termsNdCondition));
        txtRegisterInfo.setClickable(true);
        // LinkMovementMethod makes the anchor in the notice respond to taps.
        txtRegisterInfo.setMovementMethod(LinkMovementMethod.getInstance());
        // Applies the same decision as a start with a recorded login, but on tap.
        btnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * check whether the contact and write call log permissions are granted
     */
    public boolean checkPermission() {
        // Only permissionsList, the missing permissions, decides the result: with READ_CONTACTS
        // denied it holds one entry and the method returns false. It checks three permissions,
        // fewer than Get_Contact_Permission requests.
        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();

        if (!addPermission1(permissionsList, Manifest.permission.WRITE_CONTACTS)) {
            permissionsNeeded.add("Write Contact");
        }

        if (!addPermission1(permissionsList, Manifest.permission.READ_CONTACTS)) {
            permissionsNeeded.add("Read Contact");
        }

        if (!addPermission1(permissionsList, Manifest.permission.WRITE_CALL_LOG)) {
            permissionsNeeded.add("Write Calllog");
        }


        return permissionsList.size() == 0;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission1(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // Check for Rationale Option
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * Results from the overlay settings screen reach only super; the flow goes on through the
     * permission request queued in displayDialogue.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void openHomeScreen() {
        // After 500 ms the login is recorded, MainActivity starts and this screen finishes, so
        // Back does not return to it.
        Handler handel = new Handler();
        handel.postDelayed(new Runnable() {
            @Override
            public void run() {
                PreferenceManager.setLoggedIn(true);
                System.out.println(">>>> openHomeScreen:::::");
                Intent i = new Intent(StartUpActivity.this, MainActivity.class);
                startActivity(i);
                StartUpActivity.this.finish();
            }
        }, 500);
    }

    public void displayDialogue() {
        // The inflated layout's own Yes and No buttons drive the dialog, since the builder is
        // given none.
        View dialogHeader = LayoutInflater.from(this).inflate(R.layout.lout_permission, null);
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(dialogHeader);
        Button btnNo = (Button) dialogHeader.findViewById(R.id.btnCancel);
        Button btnYes = (Button) dialogHeader.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay settings screen opens first when needed; the runtime request follows
                // 100 ms after the dialog is cancelled.
                checkdrawPermission();
                try {
                    alertDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Get_Contact_Permission();
                    }
                }, 100);

            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    alertDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog = alert.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogue_text));
    }

    /**
     * On Android 6 and up, opens the system overlay settings for this package when drawing over
     * other apps is not yet allowed; otherwise it does nothing.
     */
    public void checkdrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSIONS);
            }
        }

    }


    /**
     * request the contact, call log and phone permissions that are missing
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void Get_Contact_Permission() {
        // Collects every permission still missing, in the order checked; ANSWER_PHONE_CALLS is
        // included only where SDK_INT is at least O.
        List<String> permissionsNeeded = new ArrayList<String>();

        final List<String> permissionsList = new ArrayList<String>();


        if (!addPermission(permissionsList, Manifest.permission.WRITE_CONTACTS)) {
            permissionsNeeded.add("Contact");

        }

        if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS))
            permissionsNeeded.add("Contact");

        if (!addPermission(permissionsList, Manifest.permission.WRITE_CALL_LOG)) {
            permissionsNeeded.add("Write Calllog");
        }

        if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE)) {
            permissionsNeeded.add("call phone");
        }

        // Ending a blocked call (CommonUtils.disconnectPhoneItelephony) needs it from Android 9 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !addPermission(permissionsList, Manifest.permission.ANSWER_PHONE_CALLS)) {
            permissionsNeeded.add("answer calls");
        }

        if (!addPermission(permissionsList, Manifest.permission.READ_CALL_LOG)) {
            permissionsNeeded.add("read Calllog");
        }

        // Both branches send the same single request under the multiple-permissions code. Nothing
        // is requested when all are granted, and then no result callback follows.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                for (int i = 0; i < 1; i++) {
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // Check for Rationale Option
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array is ignored.
        if (grantResults.length > 0) {
            Log.d("data", "onRequestPermissionsResult: " + grantResults.length);
            // Home opens only when the permissions that checkPermission asks for are all granted,
            // as on a later start. The first contact upload starts only when no contact list is
            // cached yet.
            if (checkPermission() && requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
                if (PreferenceManager.getContactList().equals("")) {
                    // The service's static running flag is raised before the service is started
                    // with the sync action and a "contactId" extra.
                    ContactUploadService.running = true;
                    Intent msgIntent = new Intent("android.intent.action.SYNC", null, this, ContactUploadService.class);
                    msgIntent.putExtra("contactId", "100");
                    startService(msgIntent);
                }
                btnCreateAccount.setVisibility(View.INVISIBLE);
                txtRegisterInfo.setVisibility(View.INVISIBLE);
                openHomeScreen();
            }
        }
    }
}
