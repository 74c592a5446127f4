/*
 * Entry screen that decides whether to move on to MainActivity. On API 23 and later it proceeds
 * only when WRITE_CONTACTS, READ_CONTACTS and WRITE_CALL_LOG are all granted. Otherwise a dialog
 * sends the user to the overlay settings and requests five runtime permissions, and a grant of the
 * first one requested opens the home screen, after starting ContactUploadService when no contact
 * list is stored. openHomeScreen marks the user logged in, so later launches hide the Get Started
 * card and check permissions at once.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.activity;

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

import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.ContactUploadService;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.PreferenceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class StartUpActivity extends AppCompatActivity {
    private CardView btnCreateAccount;
    /**
     * Request code for the overlay-permission settings screen; onActivityResult does not act on
     * it.
     */
    private final static int REQUEST_CODE_ASK_PERMISSIONS = 1234;
    /**
     * Request code for the runtime permission request; onRequestPermissionsResult reacts only to
     * this one.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private TextView txtRegisterInfo;
    /**
     * Shared by displayDialogue and its button listeners, which cancel the dialog through this
     * field.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);

            // For each signing certificate, logs the Base64 of its SHA digest under the tag
            // "KeyHash:". Lookup failures are swallowed and startup continues.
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
        // Screen height and width in pixels are stored in static PreferenceManager fields.
        PreferenceManager.height = displayMetrics.heightPixels;
        PreferenceManager.width = displayMetrics.widthPixels;

        defineIds();
        System.out.println(">>>> openHomeScreen:::::" + PreferenceManager.isLoggedIn());
        // Both overlay branches below act the same: home only when checkPermission passes,
        // otherwise the permission dialog. Below API 23 runtime permissions do not apply, so the
        // app goes straight home. When not logged in, nothing happens until the card is tapped.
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
        // The link in this HTML becomes tappable only through the LinkMovementMethod set below.
        String text = "By continuing, you accept our <a href=\"http://policy-host.example/privacy-policy.html\"> <b> Privacy Policy</b></a>. We will never share your contact details.";
        txtRegisterInfo.setText(Html.fromHtml(text));
        txtRegisterInfo.setClickable(true);
        txtRegisterInfo.setMovementMethod(LinkMovementMethod.getInstance());
        btnCreateAccount.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Same decision as in onCreate, run when the Get Started card is tapped.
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
     * Returns true only when none of the three permissions still needs granting. addPermission1
     * adds each ungranted one to permissionsList, and an empty list means all are granted. The
     * labels in permissionsNeeded do not affect the result.
     */
    public boolean checkPermission() {
        List<String> permissionsNeeded = new ArrayList<String>();
        List<String> permissionsList = new ArrayList<String>();

        if (!addPermission1(permissionsList, Manifest.permission.WRITE_CONTACTS))
            permissionsNeeded.add("Write Contact");

        if (!addPermission1(permissionsList, Manifest.permission.READ_CONTACTS))
            permissionsNeeded.add("Read Contact");
        if (!addPermission1(permissionsList, Manifest.permission.WRITE_CALL_LOG))
            permissionsNeeded.add("Write Calllog");

        return permissionsList.size() == 0 ? true : false;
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
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * After 500 ms on the main thread, the logged-in flag is saved before MainActivity starts, and
     * this activity finishes so Back does not return to it.
     */
    private void openHomeScreen() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PreferenceManager.setLoggedIn(true);
                System.out.println(">>>> openHomeScreen:::::");
                Intent homeScreen = new Intent(StartUpActivity.this, MainActivity.class);
                startActivity(homeScreen);
                finish();
            }
        }, 500);
    }

    public void displayDialogue() {

        View view = LayoutInflater.from(this).inflate(R.layout.lout_permission, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        Button cancel = (Button) view.findViewById(R.id.btnCancel);
        Button submit = (Button) view.findViewById(R.id.btnYes);

        // Yes opens the overlay settings if needed, closes the dialog, and after 100 ms asks for
        // the runtime permissions. The permission request does not wait for the settings screen to
        // return.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkdrawPermission();
                try {
                    alertDialog.cancel();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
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
        // The dialog is created and assigned here, before it is shown, so either button's listener
        // can cancel it through the field.
        alertDialog = builder.create();

        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray));

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogue_text));


    }


    public void checkdrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Opens the system screen for this package's overlay permission only when drawing over
            // other apps is not yet allowed.
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSIONS);
            }

        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void Get_Contact_Permission() {
        List<String> permissionsNeeded = new ArrayList<String>();
        List<String> permissionsList = new ArrayList<String>();

        if (!addPermission(permissionsList, Manifest.permission.WRITE_CONTACTS))
            permissionsNeeded.add("Contact");

        if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS))
            permissionsNeeded.add("Contact");

        if (!addPermission(permissionsList, Manifest.permission.WRITE_CALL_LOG))
            permissionsNeeded.add("Write Calllog");

        if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE))
            permissionsNeeded.add("call phone");

        if (!addPermission(permissionsList, Manifest.permission.READ_CALL_LOG)) {
            permissionsNeeded.add("read Calllog");
        }

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {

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

        // Only the first result is checked (0 is PackageManager.PERMISSION_GRANTED), so the flow
        // goes on when the first permission in the request was granted, whatever the others got.
        // For example, if WRITE_CONTACTS was already granted, permissionsList starts with
        // READ_CONTACTS, and that answer alone decides.
        if (grantResults.length > 0) {
            Log.d("data", "onRequestPermissionsResult: " + grantResults.length);
            if (grantResults[0] == 0) {


                if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
                    // With no stored contact list, the service's static running flag is set and
                    // ContactUploadService is started with an ACTION_SYNC intent carrying
                    // contactId "100".
                    if (PreferenceManager.getContactList().equals("")) {

                        ContactUploadService.running = true;
                        final Intent intent1 = new Intent(Intent.ACTION_SYNC, null, StartUpActivity.this, ContactUploadService.class);
                        intent1.putExtra("contactId", "100");
                        startService(intent1);

                    }

                    btnCreateAccount.setVisibility(View.INVISIBLE);
                    txtRegisterInfo.setVisibility(View.INVISIBLE);
                    openHomeScreen();
                }

            }
        }

    }


}
