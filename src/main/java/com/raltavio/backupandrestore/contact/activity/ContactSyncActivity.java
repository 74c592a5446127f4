/*
 * Shows a full-screen scanning animation while contacts are read in the background, then opens
 * MainActivity and closes itself. onCreate sets up the views and animations, copies a bundled
 * SQLite database into place if needed, and then decides whether it can load contacts. If runtime
 * permissions are missing, a dialog leads to the overlay settings screen and then to a permission
 * request. A granted result starts the fetchContacts task, which updates the avatar, name and
 * counter for each contact on the UI thread. Back navigation is disabled, so leaving this screen
 * depends on the task finishing, on the permission request being denied or on Cancel.
 */
package com.raltavio.backupandrestore.contact.activity;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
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
import com.raltavio.backupandrestore.contact.Database.DBAdapter;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.models.Contact;
import com.raltavio.backupandrestore.contact.models.FetchContacts;
import com.raltavio.backupandrestore.contact.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contact.utils.Permission;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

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
     * The running contact-reading task; a new one is created on every loadContacts call.
     */
    private fetchContacts fetchContactsTask;
    /**
     * Gson needs this captured generic type to turn the stored JSON back into a List of Contact
     * rather than raw maps.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    private DBAdapter dba;
    private Permission permission;
    private RotateAnimation operatingAnim;
    private ImageView img_progress;
    private ImageView ivProfile;
    private TextView tvcount;
    private TextView tvTotalCount;
    private Handler handler;
    private ValueAnimator scannerAnimator;
    private int tileSize;
    /**
     * Request code for the runtime permission request; only this code starts contact loading in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private String geoIPData = "";
    /**
     * Request code for the overlay settings screen opened by checkdrawPermission.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1234;
    /**
     * Set to this in onCreate before loadContacts runs, so the task's callbacks always find it
     * non-null when they post UI updates.
     */
    ContactSyncActivity contactSyncActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call and the fullscreen
        // flags have to stay ahead of the layout being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(

                //hide status bar
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_contactsynced);
        // Must run after setContentView because it looks up views, and before loadContacts because
        // the task reads tileSize and the text views it fills.
        LoadingModuleInit();
        contactSyncActivity = this;
        // Runs on the main thread before contacts load, so the asset copy finishes before this
        // method goes on.
        copyDatabase();
        RelativeLayout myLayout = (RelativeLayout) findViewById(R.id.activity_login);
        moveAnimation(findViewById(R.id.scanner_bar));
        // On Android 6.0 and later, whether or not overlay drawing is allowed, the choice between
        // loading now and showing the permission dialog rests only on checkPermission.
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
            // Below Android 6.0, permissions are granted at install time, so loading starts
            // straight away.
            loadContacts();
        }
    }

    /**
     * Fades the layout background through four colours over 8 seconds and then back again,
     * repeating forever.
     */
    private void colorChangeAnimation(RelativeLayout myLayout) {
        ObjectAnimator childViewAnimator =
                ObjectAnimator.ofObject(myLayout, "backgroundColor",
                        new ArgbEvaluator(),
                        ContextCompat.getColor(this, R.color.colorPrimary),
                        ContextCompat.getColor(this, R.color.swipe_color2),
                        ContextCompat.getColor(this, R.color.swipe_color3),
                        ContextCompat.getColor(this, R.color.swipe_color1));
        childViewAnimator.setRepeatCount(ValueAnimator.INFINITE);
        childViewAnimator.setRepeatMode(ValueAnimator.REVERSE);
        childViewAnimator.setDuration(8000);
        childViewAnimator.start();
    }

    private void moveAnimation(View view) {
        // Slides the view down by a quarter of PreferenceManager.height and back again, 1.5
        // seconds each way, forever; for example, a height of 1920 gives a travel of 480 pixels.
        ValueAnimator animator = ValueAnimator.ofFloat(0, PreferenceManager.height / 4);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                view.setTranslationY(currentValue);
            }
        });
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1500);
        animator.start();
        scannerAnimator = animator;
    }


    /**
     * Installs call2location.db from the app assets into the app's databases folder, but only on
     * first run when no file is there yet.
     */
    private void copyDatabase() {
        dba = new DBAdapter(this);

        try {
            String destPath = "/data/data/" + getApplicationContext().getPackageName() + "/databases/call2location.db";
            File f = new File(destPath);
            // An existing file is never overwritten, so a newer asset will not replace a database
            // that is already installed.
            if (!f.exists()) {
                try {
                    // The adapter is opened and closed before the copy, so whatever DBAdapter sets
                    // up on open happens before the asset bytes are written over that path.
                    dba.open();
                    dba.close();
                    System.out.println("copying database .... ");
                    InputStream in = getAssets().open("call2location.db");

                    try {
                        OutputStream out = new FileOutputStream("/data/data/" + getPackageName() + "/databases/call2location.db");
                        byte[] buff = new byte[1024];
                        int len;
                        // Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is
                        // written as 1024, 1024 and 452 bytes.
                        while ((len = in.read(buff)) > 0) {
                            out.write(buff, 0, len);
                        }
                        in.close();
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * A modal explanation dialog that cannot be dismissed by tapping outside; only its buttons
     * close it.
     */
    public void displayDialogue() {
        View mView = LayoutInflater.from(this).inflate(R.layout.lout_permission, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(mView);
        alertDialog.setCancelable(false).setPositiveButton("Yes, Sure", new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(DialogInterface dialog, int id) {
                // Opens the overlay settings first; the permission request is posted 100 ms later
                // so it starts after this dialog has been cancelled.
                checkdrawPermission();
                dialog.cancel();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Get_Contact_Permission();
                    }
                }, 100);
            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel makes no request, so this screen closes as on a denied request.
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
        // getButton returns the buttons only after show has built the dialog, so the colours are
        // set after show.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogue_text));
    }

    /**
     * Sends the user to this app's overlay permission page, but only on Android 6.0 and later when
     * overlay drawing is not yet allowed.
     */
    public void checkdrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSIONS);
            }
        }

    }

    /**
     * Starts a new fetchContacts task; its onPostExecute is what moves the app on to MainActivity.
     */
    private void loadContacts() {
        fetchContactsTask = new fetchContacts();
        if (fetchContactsTask != null) {
            // Uses the shared thread pool so this task runs without waiting behind other
            // AsyncTasks on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                fetchContactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                fetchContactsTask.execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array is ignored, so no contact loading happens in that case.
        if (grantResults.length > 0) {
            Log.d("data", "onRequestPermissionsResult: " + grantResults.length);
            // Only the first result is checked; if the first permission in the request was
            // granted, loading starts even if later ones were denied. If it was denied, this
            // screen closes.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS){
                    loadContacts();
                }

            } else if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
                finish();
            }
        }


    }

    @Override
    protected void onDestroy() {
        scannerAnimator.cancel();
        super.onDestroy();
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {
    }

    /**
     * Caches the loading views and prepares a counter-clockwise spin around the image centre, one
     * turn every 2 seconds at a steady speed; the animation is built here but not started.
     */
    public void LoadingModuleInit() {
        img_progress = (ImageView) findViewById(R.id.img_progress);
        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        tvcount = (TextView) findViewById(R.id.tvcount);
        tvTotalCount = (TextView) findViewById(R.id.tvTotalCount);

        operatingAnim = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        operatingAnim.setDuration(2000);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        // Pixel size used for both width and height of each letter tile drawn by the task.
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Returns true only when contacts read and write and call log write are all already granted,
     * since any ungranted one is added to permissionsList.
     */
    public boolean checkPermission() {
        List<String> permissionsList = new ArrayList<String>();
        List<String> permissionsNeeded = new ArrayList<String>();
        if (!addPermission1(permissionsList, Manifest.permission.WRITE_CONTACTS))
            permissionsNeeded.add("Write Contact");
        if (!addPermission1(permissionsList, Manifest.permission.READ_CONTACTS))
            permissionsNeeded.add("Read Contact");
        if (!addPermission1(permissionsList, Manifest.permission.WRITE_CALL_LOG))
            permissionsNeeded.add("Write Calllog");

        if (permissionsList.size() == 0)
            return true;
        else
            return false;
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

    @TargetApi(Build.VERSION_CODES.M)
    private void Get_Contact_Permission() {
        List<String> permissionsList = new ArrayList<String>();
        List<String> permissionsNeeded = new ArrayList<String>();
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

    /**
     * Reads contacts in the background and reports progress for each contact to the loading views.
     */
    public class fetchContacts extends AsyncTask<Void, Void, ArrayList<Contact>> {
        Type contactType = new TypeToken<List<Contact>>() {
        }.getType();
        FetchContacts fetchContacts;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built in onPreExecute, so it is created on the UI thread with the activity as its
            // context before doInBackground uses it.
            fetchContacts = new FetchContacts(ContactSyncActivity.this);

            Log.d("Start", "Contacts fetcher start");

        }

        @Override
        protected ArrayList<Contact> doInBackground(Void... params) {
            // The observer is called from this background thread, which is why every view update
            // below is posted to the UI thread.
            fetchContacts.fastestContactRead(new FetchContacts.contactObserver() {
                @Override
                public void contact(final Contact c, final int position, final int totalContatcs) {
                    final String name = c.getDisplayName();
                    contactSyncActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (name == null) {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);

                                } else {
                                    // Splitting on single spaces gives the initials; for example
                                    // "Jane Doe" gives the tile text "JD" and "Cher" gives "C".
                                    String s[] = name.split(" ");
                                    if (s.length > 0) {
                                        try {
                                            Bitmap letterTile;
                                            LetterTileProvider tileProvider = new LetterTileProvider(contactSyncActivity);
                                            if (s.length >= 2 && s[0].length() > 0 && s[1].length() > 0) {
                                                letterTile = tileProvider.getLetterTile(String.valueOf(s[0].charAt(0)) + String.valueOf(s[1].charAt(0)), "" + name, tileSize, tileSize);
                                            } else if (s[0] != null && s[0].length() > 0) {
                                                letterTile = tileProvider.getLetterTile(String.valueOf(s[0].charAt(0)), "" + name, tileSize, tileSize);
                                            } else if (s[1] != null && s[1].length() > 0) {
                                                s[1].replaceAll(" ", "");
                                                letterTile = tileProvider.getLetterTile(String.valueOf(s[1].charAt(0)), "" + name, tileSize, tileSize);
                                            } else {
                                                letterTile = tileProvider.getLetterTile("##", "" + name, tileSize, tileSize);
                                            }
                                            ivProfile.setImageBitmap(letterTile);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);

                                    }

                                }
                            } catch (Exception e) {
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);

                            }


                            tvcount.setText("Scanning " + name);
                            // Shows progress as position over total, for example "12/250".
                            tvTotalCount.setText(position + "/" + totalContatcs);

                        }
                    });
                }

                @Override
                public void onFinish() {

                }
            });

            // The observer already pushes each contact to the screen, so no list is returned and
            // onPostExecute gets null.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> contacts) {
            super.onPostExecute(contacts);
            Log.d("Start", "Contacts fetcher end");

            // Runs once fastestContactRead returns; this screen finishes so it does not stay
            // behind MainActivity.
            Intent intent = new Intent(ContactSyncActivity.this, MainActivity.class);
            startActivity(intent);
            ContactSyncActivity.this.finish();

        }
    }

    /**
     * Parses the contact list cached in preferences. An empty string or any parse failure gives an
     * empty list, so callers never get null from here.
     */
    private ArrayList<Contact> getData() {
        ArrayList<Contact> contactList;
        try {
            if (!PreferenceManager.getContactList().equals(""))
                contactList = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
            else
                contactList = new ArrayList<>();
        } catch (Exception e) {
            contactList = new ArrayList<>();

        }
        return contactList;
    }

    private JSONArray getJsonOfNumbers() throws JSONException {
        ArrayList<Contact> contactList = getData();
        JSONArray pJsonArray = new JSONArray();
        if (contactList != null) {
            for (int i = 0; i < contactList.size(); i++) {
                JSONObject pJsonObject = new JSONObject();
                // Each number becomes its own one-key object with an empty value; numbers "123"
                // and "456" give [{"123":""},{"456":""}], and duplicate numbers give separate
                // objects.
                pJsonObject.put(contactList.get(i).getPhoneNumber(), "");
                pJsonArray.put(pJsonObject);
            }
        }
        return pJsonArray;
    }
}
