/*
 * Shows a full-screen scanning screen while contacts are read from the phone, then moves on to
 * MainActivity. onCreate binds the views, starts the scanner animation and copies a bundled
 * database out of the assets on first run. It then starts the contact reader, or, on Android 6.0
 * and later when the checked permissions are missing, shows a dialog that leads to the overlay
 * settings and the runtime permission request. The background task reports each contact to the UI
 * thread, where a letter tile, the name and an i/total counter are drawn. When the task returns,
 * the activity starts MainActivity and finishes itself, and granting the first requested
 * permission restarts the loader through onRequestPermissionsResult.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.activity;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.Database.DBAdapter;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.FetchContacts;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.Permission;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSyncActivity extends AppCompatActivity {
    /**
     * Request code passed with the overlay-settings intent in checkdrawPermission.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1234;
    /**
     * Request code for the runtime permission request; onRequestPermissionsResult reacts only to
     * this code.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Gson needs a Type token to rebuild a generic List<Contact>; getData uses it to parse the
     * stored JSON.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    /**
     * Set to this in onCreate so the anonymous observer inside the task can call runOnUiThread and
     * build tiles against the activity.
     */
    ContactSyncActivity contactSyncActivity;
    private fetchContacts getContactList;
    private ImageView img_progress;
    private TextView tvcount, tvTotalCount;
    private RotateAnimation operatingAnim;
    /**
     * Width and height in pixels of each letter tile, read from resources in LoadingModuleInit.
     */
    private int tileSize;
    private Permission permission;
    private String geoIPData = "";

    private Handler handler;
    private ImageView ivProfile;
    private ValueAnimator scannerAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, otherwise the framework
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_contactsynced);
        // Views are bound first so the task callbacks and animations find them already set.
        LoadingModuleInit();
        contactSyncActivity = this;
        // Runs synchronously on the main thread and copies only when the target file is absent.
        copyDatabase();

        RelativeLayout uiLayout = (RelativeLayout) findViewById(R.id.activity_login);
        View view = findViewById(R.id.scanner_bar);
        moveAnimation(view);
        // Below Android 6.0 permissions are granted at install, so contacts load at once; on newer
        // versions loading waits until WRITE_CONTACTS, READ_CONTACTS and WRITE_CALL_LOG are all
        // granted, whatever the overlay state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (Settings.canDrawOverlays(this)) {
                if (checkPermission()) {

                    loadContacts();
                } else {

                    displayDialogue();
                }
            } else {
                if (checkPermission()) {
                    loadContacts();
                } else {
                    displayDialogue();
                }

            }
        } else {
            loadContacts();
        }
    }

    private void colorChangeAnimation(RelativeLayout uiLayout) {

        // ArgbEvaluator blends each color channel between neighbouring colors, so the background
        // fades through the four colors; REVERSE with INFINITE repeats plays the sequence forward
        // then backward forever, 8 seconds per pass.
        ObjectAnimator anim = ObjectAnimator.ofObject(uiLayout, "backgroundColor", new ArgbEvaluator(), ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.swipe_color2), ContextCompat.getColor(this, R.color.swipe_color3), ContextCompat.getColor(this, R.color.swipe_color1));
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setDuration(8000);
        anim.start();

    }

    private void moveAnimation(View view) {

        // Slides the scanner bar from its place down by a quarter of the stored screen height and
        // back, 1.5 s each way, forever; a height of 1920 gives a 480-pixel sweep.
        ValueAnimator animator = ValueAnimator.ofFloat(0, PreferenceManager.height / 4);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // ofFloat values arrive boxed as Float, so the cast is needed before using them as
                // a translation.
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                view.setTranslationY(animatedValue);
            }
        });
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1500);
        animator.start();
        scannerAnimator = animator;
    }

    private void copyDatabase() {
        dba = new DBAdapter(this);
        try {
            // The copy runs only when no database file exists at this path, so later launches keep
            // whatever was written there.
            String destPath = "/data/data/" + getApplicationContext().getPackageName() + "/databases/call2location.db";
            File f = new File(destPath);
            if (!f.exists()) {
                try {
                    // Opening and closing the adapter comes before the stream is opened, so the
                    // bytes copied below replace whatever the adapter left at that path.
                    dba.open();
                    dba.close();
                    System.out.println("copying database .... ");
                    InputStream myInput = getAssets().open("call2location.db");
                    // Path to the just created empty db
                    String outFileName = "/data/data/" + getPackageName() + "/databases/" + "call2location.db";
                    //Open the empty db as the output stream
                    OutputStream myOutput = new FileOutputStream(outFileName);
                    //transfer bytes from the inputfile to the outputfile
                    byte[] buffer = new byte[1024];
                    int length;
                    try {
                        // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the
                        // loop.
                        while ((length = myInput.read(buffer)) > 0) {
                            myOutput.write(buffer, 0, length);
                        }
                        //Close the streams
                        myInput.close();
                        myOutput.flush();
                        myOutput.close();
                    } catch (Exception e) {
                        // A failed read or write is logged and the partial file removed so a later
                        // launch copies again; the activity carries on and loads contacts anyway.
                        e.printStackTrace();
                        try {
                            myInput.close();
                        } catch (IOException ignored) {
                        }
                        try {
                            myOutput.close();
                        } catch (IOException ignored) {
                        }
                        new File(outFileName).delete();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any other exception is shown as a short toast of its text instead of stopping
            // onCreate.
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a dialog that cannot be dismissed by back or outside taps; Yes opens the overlay
     * settings if needed and then asks for the runtime permissions, while Cancel closes it and
     * this screen without loading contacts.
     */
    public void displayDialogue() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.lout_permission, null);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(promptView);

        alertDialog.setCancelable(false)
                .setPositiveButton("Yes, Sure", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        checkdrawPermission();
                        dialog.cancel();
                        // The permission request is posted 100 ms later, after the dialog is
                        // dismissed and the settings screen, if any, has been launched.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Get_Contact_Permission();
                            }
                        }, 100);
                    }

                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });

        // create an alert dialog
        AlertDialog alert = alertDialog.create();
        alert.show();
        // Dialog buttons exist only after show(), so their colors are set afterwards.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogue_text));
    }

    public void checkdrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only when overlay drawing is not yet allowed does this open the system settings
            // screen for this package, identified by the package: URI.
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSIONS);

            }
        }
    }

    private void loadContacts() {
        getContactList = new fetchContacts();
        if (getContactList != null) {
            // On Honeycomb and later execute() uses a serial executor shared by all tasks, so the
            // thread pool is chosen to run this task in parallel with any others.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getContactList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                getContactList.execute();

        }
    }

    /**
     * Created in copyDatabase and used there only for one open and close.
     */
    private DBAdapter dba;

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing happens.
        if (grantResults.length > 0) {
            Log.d("data", "onRequestPermissionsResult: " + grantResults.length);
            // Only the first result is read: it belongs to the first permission in the requested
            // array, which is WRITE_CONTACTS when that was missing, or otherwise the first
            // still-missing one in Get_Contact_Permission's order.
            int writecontactpermission = grantResults[0];

            switch (requestCode) {
                case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                    if (writecontactpermission == PackageManager.PERMISSION_GRANTED) {
                        loadContacts();
                    } else {
                        finish();
                    }
                }
            }
        }
    }

    public void LoadingModuleInit() {
        img_progress = (ImageView) findViewById(R.id.img_progress);
        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        tvcount = (TextView) findViewById(R.id.tvcount);
        tvTotalCount = (TextView) findViewById(R.id.tvTotalCount);
        // Going from 360 to 0 degrees turns the image counter-clockwise around its own center, one
        // turn every 2 s, and the linear interpolator keeps the speed constant instead of easing.
        operatingAnim = new RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        operatingAnim.setDuration(2000);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // Pixel size, rounded, used for both the width and the height of every letter tile.
        this.tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

    }

    // get permissions for write contacts, read, records, etc

    public boolean checkPermission() {

        // Returns true only when all three permissions are granted: addPermission1 puts each
        // missing one into permissionsList, and any entry there means false.
        List<String> permissionsNeeded = new ArrayList<>();
        List<String> permissionsList = new ArrayList<String>();


        if (!addPermission1(permissionsList, Manifest.permission.WRITE_CONTACTS))
            permissionsNeeded.add("Write Contact");
        if (!addPermission1(permissionsList, Manifest.permission.READ_CONTACTS))
            permissionsNeeded.add("Read Contact");
        if (!addPermission1(permissionsList, Manifest.permission.WRITE_CALL_LOG))
            permissionsNeeded.add("Write Calllog");
        if (permissionsList.size() > 0) {
            return false;
        } else {
            return true;
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission1(List<String> permissionsList, String permission) {
        // Returns false only for a missing permission whose rationale should not be shown, as
        // before the first request or after the user chose not to be asked again; a granted
        // permission, or a missing one that needs a rationale, returns true.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void Get_Contact_Permission() {

        // Collects each of the seven permissions not yet granted; permissionsList is what gets
        // requested, while permissionsNeeded only records the missing ones with no rationale
        // pending.
        List<String> permissionsList = new ArrayList<String>();
        List<String> permissionsNeeded = new ArrayList<>();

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
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("Fine Location");
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION))
            permissionsNeeded.add("Coarse Location");


        // Nothing is requested when everything is already granted; either branch sends one request
        // with code 124 for all missing permissions, and the answer arrives in
        // onRequestPermissionsResult.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                for (int i = 0; i < 1; i++) {
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
            } else {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        // Same test as addPermission1: false means missing with no rationale to show, true means
        // granted or rationale pending.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    private ArrayList<Contact> getData() {
        ArrayList<Contact> contacts = null;
        try {
            // Reads the saved contact list as JSON; an empty stored value or any parse error
            // yields an empty list instead of an exception.
            if (!PreferenceManager.getContactList().equals("")) {
                Gson gson = new Gson();
                contacts = gson.fromJson(PreferenceManager.getContactList(), contactType);
            } else {
                contacts = new ArrayList<>();
            }
        } catch (Exception e) {
            contacts = new ArrayList<>();
        }
        return contacts;
    }

    private JSONArray getJsonOfNumbers() throws JSONException {
        ArrayList<Contact> contacts = getData();
        // Each contact becomes an object whose only key is its phone number with an empty value,
        // e.g. numbers 111 and 222 give [{"111":""},{"222":""}]; duplicate numbers stay as
        // separate objects.
        JSONArray nummberArray = new JSONArray();
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put(contacts.get(i).getPhoneNumber(), "");
                nummberArray.put(jsonObject2);
            }
        }
        return nummberArray;
    }

    // Back navigation is disabled while contacts are scanned
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        scannerAnimator.cancel();
        super.onDestroy();
    }


    /*
    * This Class fetch a contact from phone
    * */
    public class fetchContacts extends AsyncTask<Void, Void, ArrayList<Contact>> {
        /**
         * Built in onPreExecute on the UI thread, then used by doInBackground on the worker
         * thread.
         */
        FetchContacts fetchContacts;
        Type contactType = new TypeToken<List<Contact>>() {
        }.getType();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fetchContacts = new FetchContacts(ContactSyncActivity.this);
            Log.d("Start", "Contacts fetcher start");
        }

        @Override
        protected ArrayList<Contact> doInBackground(Void... voids) {
            /*
            * This fetch contact function will fetch contacts from the phone
            * and report each one to the contact observer
            * */
            fetchContacts.fastestContactRead(new FetchContacts.contactObserver() {
                // Called with each contact, its position i and the total; it runs off the UI
                // thread, so every view change is posted through runOnUiThread.
                @Override
                public void contact(Contact contact, int i, final int total) {
                    final String name = contact.getDisplayName();
                    contactSyncActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (name != null) {
                                    // Initials come from the first two space-separated words:
                                    // "John Smith" gives "JS", "John" gives "J", and " Ann" splits
                                    // into "" and "Ann" and gives "A".
                                    String[] names = name.split(" ");
                                    // split drops trailing empty strings, so a name made only of
                                    // spaces gives length 0 and the default icon.
                                    if (names.length > 0) {

                                        try {
                                            LetterTileProvider tileProvider = new LetterTileProvider(contactSyncActivity);
                                            Bitmap letterTile =
                                                    null;
                                            // With two or more words, both first letters are used
                                            // when both words are non-empty, else the letter of
                                            // whichever is non-empty, else "##"; "a  b" splits as
                                            // "a", "", "b" and gives only "a".
                                            if (names.length >= 2) {
                                                if (names[0].length() > 0 && names[1].length() > 0) {
                                                    letterTile = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0)) + String.valueOf(names[1].charAt(0)), "" + name, tileSize, tileSize);
                                                } else if (names[0] != null && names[0].length() > 0) {
                                                    letterTile = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0)), "" + name, tileSize, tileSize);
                                                } else if (names[1] != null && names[1].length() > 0) {
                                                    names[1].replaceAll(" ", "");
                                                    letterTile = tileProvider.getLetterTile(String.valueOf(names[1].charAt(0)), "" + name, tileSize, tileSize);
                                                } else {
                                                    letterTile = tileProvider.getLetterTile("##", "" + name, tileSize, tileSize);
                                                }
                                            } else if (names[0] != null && names[0].length() > 0) {
                                                letterTile = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0)), "" + name, tileSize, tileSize);

                                            } else if (names[1] != null && names[1].length() > 0) {
                                                names[1].replaceAll(" ", "");
                                                letterTile = tileProvider.getLetterTile(String.valueOf(names[1].charAt(0)), "" + name, tileSize, tileSize);
                                            } else {
                                                letterTile = tileProvider.getLetterTile("##", "" + name, tileSize, tileSize);
                                            }
                                            // The tile replaces the previous contact's image; if
                                            // building it throws, the old image stays.
                                            ivProfile.setImageBitmap(letterTile);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                } else
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            } catch (Exception e) {
                                // Any other failure falls back to the default white user icon.
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                            tvcount.setText("Scanning " + name);
                            // Progress reads like 5/120, using the position and total passed by
                            // the reader.
                            tvTotalCount.setText(i + "/" + total);
                        }
                    });


                }

                @Override
                public void onFinish() {

                }
            });

            // No list is returned; onPostExecute runs once this returns and ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> restoredContacts) {
            super.onPostExecute(restoredContacts);
            Log.d("Start", "Contacts fetcher end");
            // Moves on to MainActivity and finishes, so the scan screen is not kept on the back
            // stack.
            Intent intent = new Intent(ContactSyncActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
