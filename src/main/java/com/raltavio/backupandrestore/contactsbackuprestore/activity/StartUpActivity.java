/*
 * Shows the start screen and routes the user to MainActivity once contact and call-log permissions
 * are in place. onCreate logs a hash of the app's signing certificates, stores the screen size in
 * PreferenceManager's static fields, and wires up the privacy notice and the get-started card. The
 * saved logged-in flag and a tap on the card both go through the same check: below API 23 the app
 * opens directly, otherwise checkPermission picks between opening home and showing an explanatory
 * dialog. The dialog's continue button opens overlay settings when needed and then requests
 * runtime permissions. A granted result may start ContactUploadService before openHomeScreen,
 * which sets the logged-in flag after a short delay.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.activity;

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

import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.ContactUploadService;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.PreferenceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class StartUpActivity extends AppCompatActivity{


    private CardView btnCreateAccount;
    private TextView txtRegisterInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
        try {
            // Each signing certificate is digested with SHA and logged in Base64. Lookup and
            // algorithm errors are ignored, so startup continues either way.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", "Key hash ::::::" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        // Screen dimensions in pixels are stored in PreferenceManager's static height and width
        // fields.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        PreferenceManager.height = displayMetrics.heightPixels;
        PreferenceManager.width = displayMetrics.widthPixels;

        defineIds();
        System.out.println(">>>> openHomeScreen:::::" + PreferenceManager.isLoggedIn());
        // A returning user skips the card. It and the notice are hidden with INVISIBLE, which
        // keeps their layout space, and the same permission route as the card's click runs at
        // once. Both overlay branches make the same decision, so the overlay setting does not
        // change the outcome here.
        if (PreferenceManager.isLoggedIn()) {
            btnCreateAccount.setVisibility(View.INVISIBLE);
            txtRegisterInfo.setVisibility(View.INVISIBLE);
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.canDrawOverlays(this)) {
                    // permission granted...
                    if (checkPermission()) {
                        openHomeScreen();
                    } else {
                        displayDialogue();
                    }
                } else {
                    // permission not granted...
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
        // HTML notice with a privacy-policy anchor; the LinkMovementMethod set below is what makes
        // the anchor respond to taps.
        String userString = "By continuing, you accept our <a href=\""
                + "http://privacy-policy.example/privacy-policy.html"
                + "\"> <b> Privacy Policy" + "</b></a>. We will never share your contact details.";
        txtRegisterInfo.setText(Html.fromHtml(userString));
        txtRegisterInfo.setClickable(true);
        txtRegisterInfo.setMovementMethod(LinkMovementMethod.getInstance());

        btnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (Settings.canDrawOverlays(StartUpActivity.this)) {
                        // permission granted...
                        if (checkPermission()) {
                            openHomeScreen();
                        } else {
                            displayDialogue();

                        }
                    } else {
                        // permission not granted...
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
     * since addPermission1 appends each ungranted one to permissionsList. CALL_PHONE and
     * READ_CALL_LOG, which Get_Contact_Permission also requests, are not checked. It is only
     * called on API 23 or higher, where checkSelfPermission exists.
     */
    public boolean checkPermission() {
        List<String> permission = new ArrayList<>();
        List<String> permissionsList = new ArrayList<>();
        if (!addPermission1(permissionsList, Manifest.permission.WRITE_CONTACTS)) {
            permission.add("Write Contact");
        }
        if (!addPermission1(permissionsList, Manifest.permission.READ_CONTACTS)) {
            permission.add("Read Contact");
        }
        if (!addPermission1(permissionsList, Manifest.permission.WRITE_CALL_LOG)) {
            permission.add("Write Calllog");
        }
        return permissionsList.size() == 0;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission1(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    /**
     * Request code for the overlay settings screen; onActivityResult only passes it to super.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1234;
    /**
     * Request code that onRequestPermissionsResult checks before starting the upload and opening
     * the home screen.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private static final int APP_REQUEST_CODE = 99;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Waits 500 ms on the main thread, then marks the user logged in, starts MainActivity and
     * finishes this activity so Back does not return here.
     */
    private void openHomeScreen() {
        new Handler().postDelayed(new Runnable() {

                                      @Override
                                      public void run() {
                                          PreferenceManager.setLoggedIn(true);
                                          System.out.println(">>>> openHomeScreen:::::");
                                          Intent intent = new Intent(StartUpActivity.this, MainActivity.class);
                                          startActivity(intent);
                                          finish();
                                      }
                                  }
                , 500);
    }

    /**
     * Assigned in displayDialogue before show. The button listeners created earlier can therefore
     * cancel it when clicked.
     */
    AlertDialog alertDialog;

    public void displayDialogue() {
        // Inflated with a null parent because the dialog supplies its own container.
        View view = LayoutInflater.from(this).inflate(R.layout.lout_permission, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(view);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        Button btnContinue = (Button) view.findViewById(R.id.btnYes);
        // Opens overlay settings if that permission is missing, closes the dialog, then requests
        // runtime permissions after 100 ms through a new Handler on the main thread.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogue_text));
    }

    /**
     * On API 23 or higher without overlay permission, opens the system settings screen for this
     * package, with the result returned under REQUEST_CODE_ASK_PERMISSIONS. If the permission is
     * already granted, it does nothing.
     */
    public void checkdrawPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void Get_Contact_Permission() {

        List<String> permission = new ArrayList<>();
        List<String> permissionsList = new ArrayList<>();
        if (!addPermission(permissionsList, Manifest.permission.WRITE_CONTACTS)) {
            permission.add("Contact");
        }
        if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS)) {
            permission.add("Contact");
        }
        if (!addPermission(permissionsList, Manifest.permission.WRITE_CALL_LOG)) {
            permission.add("Write Calllog");
        }
        if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE)) {
            permission.add("call phone");
        }
        if (!addPermission(permissionsList, Manifest.permission.READ_CALL_LOG)) {
            permission.add("read Calllog");
        }

        if (permissionsList.size() > 0) {
            if (permission.size() > 0) {
                for (int z = 0; z < 1; z++) {
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
            } else {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as when the request is interrupted, leaves the user on this
        // screen.
        if (grantResults.length > 0) {
            Log.d("data", "onRequestPermissionsResult: " + grantResults.length);
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
                    if (PreferenceManager.getContactList().equals("")) {
                        ContactUploadService.running = true;
                        Intent service = new Intent(Intent.ACTION_SYNC, null, this, ContactUploadService.class);
                        service.putExtra("contactId", "100");
                        startService(service);
                    }
                    btnCreateAccount.setVisibility(View.INVISIBLE);
                    txtRegisterInfo.setVisibility(View.INVISIBLE);
                    openHomeScreen();
                }
            }
        }

    }

}
