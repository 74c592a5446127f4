/*
 * Shows a full-screen scanning screen while the device contacts are read in the background, then
 * moves on to MainActivity. onCreate looks up the views, starts the scanner animation, copies a
 * bundled database out of the assets on first run, and then takes one of two paths. Either it
 * starts the fetchContacts task at once, or, when contact or call-log permissions are missing, it
 * shows a dialog that leads to the overlay settings and a runtime permission request.
 * onRequestPermissionsResult starts the same task once the first requested permission is granted.
 * The task posts each contact to the UI thread, where a letter tile and a counter are drawn, and
 * its end opens MainActivity and closes this screen.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.activity;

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
import android.support.annotation.Nullable;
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
import com.raltavio.backupandrestore.contactsbackuprestore.Database.DBAdapter;
import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.models.Contact;
import com.raltavio.backupandrestore.contactsbackuprestore.models.FetchContacts;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.Permission;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.PreferenceManager;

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
     * Request code for the runtime permission request made by Get_Contact_Permission;
     * onRequestPermissionsResult loads contacts only for this code.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Request code passed along with the overlay settings screen opened by checkdrawPermission.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1234;
    private ImageView img_progress, ivProfile;
    private RotateAnimation operatingAnim;
    private DBAdapter dba;
    private fetchContacts getContactList;
    private Handler handler;
    /**
     * Edge length in pixels of the letter tiles drawn for each scanned contact, read from
     * resources in LoadingModuleInit.
     */
    private int tileSize;
    /**
     * Set in onCreate to this activity; the background callback uses it to post work to the UI
     * thread and to build each LetterTileProvider.
     */
    ContactSyncActivity contactSyncActivity;
    private TextView tvcount, tvTotalCount;
    private Permission permission;
    private ValueAnimator scanAnimator;
    /**
     * Gson needs a TypeToken to keep the generic List<Contact> type when getData parses the stored
     * contact list.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    private String geoIPData = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_contactsynced);
        // Must run after setContentView, because it looks up the views that the fetch callback
        // later writes to.
        LoadingModuleInit();
        contactSyncActivity = ContactSyncActivity.this;
        // Runs before any contacts are loaded, so the database file is in place on first launch.
        copyDatabase();
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_login);

        View scannerBar = findViewById(R.id.scanner_bar);
        moveAnimation(scannerBar);

        // Before API 23, permissions are granted at install time, so contacts load at once. From
        // 23 on, both overlay branches act the same: load if checkPermission passes, otherwise
        // show the permission dialog.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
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

    /**
     * Cycles the layout background through four colours over 8 seconds and back in reverse, with
     * no end.
     */
    private void colorChangeAnimation(RelativeLayout layout) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofObject(layout,
                "backgroundColor",
                new ArgbEvaluator(),
                ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.swipe_color2),
                ContextCompat.getColor(this, R.color.swipe_color3),
                ContextCompat.getColor(this, R.color.swipe_color1));
        objectAnimator.setRepeatCount(Animation.INFINITE);
        objectAnimator.setRepeatMode(Animation.REVERSE);
        objectAnimator.setDuration(8000);
        objectAnimator.start();
    }

    private void moveAnimation(final View scannerBar) {
        ValueAnimator valueAnimator;
        // The bar slides from its place down by a quarter of PreferenceManager.height and back,
        // 1.5 seconds each way, forever; with a height of 1920 it moves between 0 and 480 pixels.
        valueAnimator = ValueAnimator.ofFloat(0.0f, PreferenceManager.height / 4);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                scannerBar.setTranslationY(val);
            }
        });
        valueAnimator.setRepeatMode(Animation.REVERSE);
        valueAnimator.setRepeatCount(Animation.INFINITE);
        valueAnimator.setDuration(1500);
        valueAnimator.start();
        scanAnimator = valueAnimator;
    }

    /**
     * Together with DBN_NAME, this forms the path under the app's private data folder where the
     * bundled database is placed.
     */
    static final String DB_PATH = "databases";
    static final String DBN_NAME = "call2location.db";

    // Copies the bundled database from the assets when it is not there yet
    private void copyDatabase() {
        dba = new DBAdapter(this);

        try {
            String destPath = getApplicationInfo().dataDir + "/" + DB_PATH + "/" + DBN_NAME;
            File f = new File(destPath);
            // Only the existence of the file is checked, so a file already at destPath is never
            // replaced by the asset copy.
            if (!f.exists()) {
                try {

                    // The adapter is opened and closed once before the stream copy.
                    // FileOutputStream then truncates whatever file is at destPath and writes the
                    // asset bytes over it.
                    dba.open();
                    dba.close();
                    System.out.println("copying database .... ");
                    InputStream inputStream = getAssets().open(DBN_NAME);
                    OutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(destPath);
                        byte[] buffer = new byte[1024];
                        int length;
                        // Copies in 1 KB chunks until read returns -1 at the end of the asset.
                        while ((length = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, length);
                        }
                        outputStream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        inputStream.close();
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Any other failure, such as in building the path, is shown to the user as a short
            // toast with the exception text.
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows a non-cancelable dialog with a custom layout. "Yes, Sure" opens the overlay settings
     * if needed, then asks for the runtime permissions 100 ms later. "Cancel" closes the dialog
     * and this screen, leaving the contacts unloaded.
     */
    public void displayDialogue() {
        View view = LayoutInflater.from(this).inflate(R.layout.lout_permission, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false)
                .setPositiveButton("Yes, Sure", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        checkdrawPermission();
                        dialog.cancel();

                        // The delay lets the permission request come after the dialog is dismissed
                        // and the settings intent has been started.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Get_Contact_Permission();
                            }
                        }, 100);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Dialog buttons exist only after show(), so their colours are set after it.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogue_text));
    }

    /**
     * Asks for the overlay permission if it is not granted yet
     */
    public void checkdrawPermission() {
        // Settings.canDrawOverlays exists only from API 23, hence the version check; below it
        // nothing happens.
        if (Build.VERSION.SDK_INT >= 23) {

            if (!Settings.canDrawOverlays(this)) {
                /*
                 * If permission is not given, create the Intent that launches to the screen that displays
                 * system overlay settings.
                 */

                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())), REQUEST_CODE_ASK_PERMISSIONS);

            }
        }
    }

    /**
     * Starts a new fetchContacts task. On API 11 and above it runs on the shared thread pool, so
     * it is not queued behind other AsyncTasks on the serial executor.
     */
    private void loadContacts() {
        getContactList = new fetchContacts();
        if (getContactList != null) {
            if (Build.VERSION.SDK_INT >= 11)
                getContactList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                getContactList.execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Load the contacts once the requested permissions are granted
        if (grantResults.length > 0) {
            Log.d("data", "onRequestPermissionsResult: " + grantResults.length);
            // Only the first result is checked, so the task starts when the first permission in
            // the request is granted, even if later ones were denied. If the first is denied,
            // this screen closes.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
                    loadContacts();
                }
                return;
            } else if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
                finish();
            }
        }
    }

    /**
     * Looks up the progress views and builds a rotation from 360 to 0 degrees around the view
     * centre, so it turns counter-clockwise, every 2 seconds at constant speed. tileSize is read
     * here too.
     */
    public void LoadingModuleInit() {
        img_progress = (ImageView) findViewById(R.id.img_progress);
        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        tvcount = (TextView) findViewById(R.id.tvcount);
        tvTotalCount = (TextView) findViewById(R.id.tvTotalCount);

        operatingAnim = new RotateAnimation(360.0f, 0.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        operatingAnim.setDuration(2000);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);


    }

    /**
     * Returns true only when WRITE_CONTACTS, READ_CONTACTS and WRITE_CALL_LOG are all granted; any
     * one that is not granted lands in permissionsNeeded and makes the result false.
     */
    public boolean checkPermission() {
        List<String> missingMessage = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<String>();
        if (!addPermission1(permissionsNeeded, Manifest.permission.WRITE_CONTACTS)) {
            missingMessage.add("Write Contact");
        }
        if (!addPermission1(permissionsNeeded, Manifest.permission.READ_CONTACTS)) {
            missingMessage.add("Read Contact");
        }
        if (!addPermission1(permissionsNeeded, Manifest.permission.WRITE_CALL_LOG)) {
            missingMessage.add("Write Calllog");
        }


        return !(permissionsNeeded.size() > 0);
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

    @TargetApi(Build.VERSION_CODES.M)
    private void Get_Contact_Permission() {
        List<String> missingMessage = new ArrayList<>();
        List<String> permissionsList = new ArrayList<String>();

        if (!addPermission(permissionsList, Manifest.permission.WRITE_CONTACTS)) {
            missingMessage.add("Contact");
        }
        if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS)) {
            missingMessage.add("Contact");
        }
        if (!addPermission(permissionsList, Manifest.permission.WRITE_CALL_LOG)) {
            missingMessage.add("Write Calllog");
        }
        if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE)) {
            missingMessage.add("call phone");
        }
        if (!addPermission(permissionsList, Manifest.permission.READ_CALL_LOG)) {
            missingMessage.add("read Calllog");
        }
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION)) {
            missingMessage.add("Fine Location");
        }
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            missingMessage.add("Coarse Location");
        }


        if (permissionsList.size() > 0) {
            if (missingMessage.size() > 0) {

                for (int i = 0; i < 1; i++) {
                    String[] permissions = permissionsList.toArray(new String[permissionsList.size()]);
                    requestPermissions(permissions, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
            } else {
                String[] permissions = permissionsList.toArray(new String[permissionsList.size()]);
                requestPermissions(permissions, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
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

    /**
     * Background task that walks the device contacts through FetchContacts and hands each one to
     * the UI. It returns null, so onPostExecute gets no list and only moves on.
     */
    public class fetchContacts extends AsyncTask<Void, Void, ArrayList<Contact>> {
        Type contactType = new TypeToken<List<Contact>>() {
        }.getType();
        FetchContacts contactManager;

        public fetchContacts() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // FetchContacts is built on the UI thread before doInBackground uses it.
            contactManager = new FetchContacts(ContactSyncActivity.this);
            Log.d("Start", "Contacts fetcher start");
        }

        @Override
        protected ArrayList<Contact> doInBackground(Void... params) {
            // The task ends when fastestContactRead returns. Each reported contact is posted to
            // the UI thread, because the views may only be changed there.
            contactManager.fastestContactRead(new FetchContacts.contactObserver() {
                @Override
                public void contact(Contact contact, final int contactIndex, final int totalContacts) {
                    // The contact parameter is not final, so its name is copied into a final local
                    // that the anonymous Runnable can use.
                    final String name = contact.getDisplayName();
                    contactSyncActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (name != null) {
                                    // The name is split on single spaces. "Ann Lee" gives the tile
                                    // "AL" and "Ann" gives "A". " Lee" gives ["", "Lee"], which
                                    // falls to the third branch for "L". A name made only of
                                    // spaces splits to an empty array and shows the default icon.
                                    String nameSurname[] = name.split(" ");
                                    if (nameSurname.length > 0) {
                                        try {
                                            Bitmap b;
                                            LetterTileProvider tileProvider = new LetterTileProvider(contactSyncActivity);
                                            if (nameSurname.length >= 2 && nameSurname[0].length() > 0 && nameSurname[1].length() > 0) {
                                                b = tileProvider.getLetterTile(String.valueOf(nameSurname[0].charAt(0)) + String.valueOf(nameSurname[1].charAt(0)), "" + name, tileSize, tileSize);
                                            } else if (nameSurname[0] != null && nameSurname[0].length() > 0) {
                                                b = tileProvider.getLetterTile(String.valueOf(nameSurname[0].charAt(0)), "" + name,
                                                        tileSize,
                                                        tileSize);
                                            } else if (nameSurname.length >= 2 && nameSurname[1] != null && nameSurname[1].length() > 0) {
                                                nameSurname[1] = nameSurname[1].replaceAll(" ", "");
                                                b = tileProvider.getLetterTile(String.valueOf(nameSurname[1].charAt(0)), "" + name,
                                                        tileSize,
                                                        tileSize);
                                            } else {
                                                // Reached when the first two split parts are both
                                                // empty, as with "  Lee", which splits to ["", "",
                                                // "Lee"].
                                                b = tileProvider.getLetterTile("##", "" + name,
                                                        tileSize,
                                                        tileSize);
                                            }

                                            ivProfile.setImageBitmap(b);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } else {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                            } catch (Exception e) {
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                            // A null name is shown as "Scanning null" through string
                            // concatenation.
                            tvcount.setText("Scanning " + name);
                            // Shows the index and total passed in by FetchContacts, for example
                            // "12/250".
                            tvTotalCount.setText(contactIndex + "/" + totalContacts);
                        }
                    });


                }

                @Override
                public void onFinish() {

                }
            });

            return null;
        }


        @Override
        protected void onPostExecute(ArrayList<Contact> numbers) {
            super.onPostExecute(numbers);
            Log.d("Start", "Contacts fetcher end");
            Intent intent = new Intent(ContactSyncActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Parses the contact list stored as a JSON string in PreferenceManager with Gson. An empty
     * stored string or any exception during parsing gives an empty list instead.
     */
    private ArrayList<Contact> getData() {
        ArrayList<Contact> contactList;
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                contactList = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
            } else {
                contactList = new ArrayList<>();
            }
        } catch (Exception e) {
            contactList = new ArrayList<>();
        }
        return contactList;
    }

    /**
     * Builds one JSON object per stored contact, keyed by its phone number with an empty value,
     * such as [{"<number>":""}]; a null number makes put throw a JSONException, which goes to the
     * caller.
     */
    private JSONArray getJsonOfNumbers() throws JSONException {
        ArrayList<Contact> numberList = getData();
        JSONArray jArr = new JSONArray();

        if (numberList != null) {
            for (int i = 0; i < numberList.size(); i++) {
                JSONObject jobj = new JSONObject();
                jobj.put(numberList.get(i).getPhoneNumber(), "");
                jArr.put(jobj);
            }
        }

        return jArr;
    }

    @Override
    protected void onDestroy() {
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        super.onDestroy();
    }

    /**
     * The back key is ignored, so the user cannot leave the scan with it.
     */
    @Override
    public void onBackPressed() {
    }
}
