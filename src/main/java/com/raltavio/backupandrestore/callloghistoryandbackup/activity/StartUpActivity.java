package com.raltavio.backupandrestore.callloghistoryandbackup.activity;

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

import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.ContactUploadService;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.PreferenceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry screen. Records screen size and, once logged in or after "Get started", checks the contact
 * and call-log permissions before opening MainActivity.
 */
public class StartUpActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1234;
    private static final int APP_REQUEST_CODE = 99;

    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private CardView btnCreateAccount;
    private TextView txtRegisterInfo;
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Logs a SHA digest of each signing certificate in Base64. The result is used only for
            // logging.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", "Key hash ::::::"+ Base64.encodeToString(md.digest(), Base64.DEFAULT));

            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The screen size is stored in static fields, so other classes reading them depend on this
        // activity having run first in the process.
        PreferenceManager.height = displayMetrics.heightPixels;
        PreferenceManager.width = displayMetrics.widthPixels;
        defineIds();
        System.out.println(">>>> openHomeScreen:::::" + PreferenceManager.isLoggedIn());
        if (PreferenceManager.isLoggedIn()) {
            btnCreateAccount.setVisibility(View.INVISIBLE);
            txtRegisterInfo.setVisibility(View.INVISIBLE);

            // The overlay check does not change the outcome: both branches do the same thing. Only
            // the checkPermission result decides between opening home and showing the dialog.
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

    }

    private void defineIds() {
        btnCreateAccount = (CardView) findViewById(R.id.btnGetStarted);
        txtRegisterInfo = (TextView) findViewById(R.id.txtRegisterInfo);

        String text = "By continuing, you accept our " + "" +
                "<a href=\""
                + "http://policy-site.example/privacy-policy.html"
                + "\"> <b> Privacy Policy</b></a>. We will never share your contact details.";
        txtRegisterInfo.setText(Html.fromHtml(text));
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
     * Returns true only when write contacts, read contacts and write call log are all granted. The
     * deny list is built but has no effect on the result.
     */
    public boolean checkPermission() {

        List<String> denyPermissionList = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<>();
        if (!addPermission1(permissionsNeeded, android.Manifest.permission.WRITE_CONTACTS))
            denyPermissionList.add("Write Contact");
        if (!addPermission1(permissionsNeeded, Manifest.permission.READ_CONTACTS))
            denyPermissionList.add("Read Contact");
        if (!addPermission1(permissionsNeeded, Manifest.permission.WRITE_CALL_LOG))
            denyPermissionList.add("Write Calllog");

        if (permissionsNeeded.size() == 0) {
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission1(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            // Check for Rationale Option
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openHomeScreen() {

        // Marks the user logged in only when the delayed task runs, 500 ms later. If the activity
        // finishes before then, the flag is never set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PreferenceManager.setLoggedIn(true);
                System.out.println(">>>> openHomeScreen:::::");
                Intent intent = new Intent(StartUpActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 500);
    }

    public void displayDialogue() {

        LayoutInflater inflater = LayoutInflater.from(StartUpActivity.this);
        View layout = inflater.inflate(R.layout.lout_permission, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(StartUpActivity.this);
        builder.setView(layout);

        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        Button btnYes = (Button) layout.findViewById(R.id.btnYes);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the overlay settings screen if needed, then after 100 ms requests runtime
                // permissions. Both screens may end up stacked.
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
        // The layout supplies its own buttons and the builder sets none. getButton may therefore
        // return null here, and calling setTextColor on it would then throw.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogue_text));
    }


    public void checkdrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                return;
            } else {
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void Get_Contact_Permission() {
        List<String> denyPermissionList = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<>();
        if (!addPermission(permissionsNeeded, android.Manifest.permission.WRITE_CONTACTS))
            denyPermissionList.add("Contact");
        if (!addPermission(permissionsNeeded, Manifest.permission.READ_CONTACTS))
            denyPermissionList.add("Contact");
        if (!addPermission(permissionsNeeded, Manifest.permission.WRITE_CALL_LOG))
            denyPermissionList.add("Write Calllog");
        if (!addPermission(permissionsNeeded, Manifest.permission.CALL_PHONE))
            denyPermissionList.add("call phone");
        if (!addPermission(permissionsNeeded, Manifest.permission.READ_CALL_LOG))
            denyPermissionList.add("read Calllog");

        if (permissionsNeeded.size() > 0) {
            if (denyPermissionList.size() > 0) {
                for (int i = 0; i < 1; i++) {
                    requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
                return;
            } else {
                requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            // Check for Rationale Option
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;

        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            Log.d("data", "onRequestPermissionsResult: "+grantResults.length);
            // Only the first result is checked. Proceeding therefore depends on the order of the
            // request array, where write contacts comes first when it is missing.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {

                // The contact upload service starts only when no contact cache exists yet, so a
                // later grant does not trigger another upload.
                if (PreferenceManager.getContactList().equals("")) {
                    ContactUploadService.running = true;
                    Intent intent = new Intent(Intent.ACTION_SYNC, null, this, ContactUploadService.class);
                    intent.putExtra("contactId","100");
                    startService(intent);
                }
                btnCreateAccount.setVisibility(View.INVISIBLE);
                txtRegisterInfo.setVisibility(View.INVISIBLE);
                openHomeScreen();

            }
        }
    }

}
