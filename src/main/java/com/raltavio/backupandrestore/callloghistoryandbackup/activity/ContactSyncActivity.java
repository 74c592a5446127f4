/*
 * Shows a full-screen scanning screen while the device's contacts are read, then hands off to
 * MainActivity. onCreate binds the views and tile size, copies a bundled SQLite file into the
 * app's databases folder if it is missing, and starts the scanner-bar animation. It then either
 * starts the contact read or shows a permission dialog. The dialog path opens the overlay settings
 * and then asks for runtime permissions, and onRequestPermissionsResult starts the read when the
 * permissions it needs are granted. The fetchContacts task reads contacts off the main
 * thread, posts each contact's letter tile and progress text to the UI thread, and finishes this
 * activity when the read returns.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.activity;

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
import com.raltavio.backupandrestore.callloghistoryandbackup.Database.DBAdapter;
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.Contact;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.FetchContacts;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.Permission;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.PreferenceManager;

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
    private fetchContacts getContactList;
    private TextView tvcount, tvTotalCount;
    private Permission permission;
    private ImageView ivProfile, img_progress;
    private RotateAnimation operatingAnim;
    ContactSyncActivity contactSyncActivity;
    private Handler handler;
    private ValueAnimator scannerAnimator;
    private DBAdapter dba;
    /**
     * Gson type token for List<Contact>. It is needed because generic type arguments are erased at
     * runtime, and getData deserialises the stored JSON into a typed list.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    /**
     * Request code sent with the overlay-settings intent in checkdrawPermission.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1234;
    /**
     * Pixel width and height of each generated letter tile, read in LoadingModuleInit from the
     * letter_tile_size dimension. It must be set before the first contact callback draws a tile.
     */
    private int tileSize;
    /**
     * Request code for the runtime permission prompt; onRequestPermissionsResult starts the
     * contact read only for this code.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private String geoIPData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_contactsynced);
        // Views must be bound here before loadContacts runs, because the task's UI callbacks write
        // to ivProfile, tvcount and tvTotalCount and use tileSize.
        LoadingModuleInit();

        // Kept so the anonymous observer inside the task can call runOnUiThread on this activity.
        contactSyncActivity = this;

        copyDatabase();
        RelativeLayout homeLayout = (RelativeLayout) findViewById(R.id.activity_login);
        moveAnimation(findViewById(R.id.scanner_bar));
        // Runtime permissions exist only from Android 6.0; below that they are granted at install,
        // so the read starts straight away. On 6.0 and later the read starts only when
        // checkPermission reports all three permissions granted, whatever the overlay setting is;
        // otherwise the explanatory dialog is shown.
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


    /**
     * Animates the layout background through the primary colour and three swipe colours over 8
     * seconds, then back in reverse, forever. ArgbEvaluator blends each colour channel, so the
     * frames in between are gradients rather than jumps.
     */
    private void colorChangeAnimation(RelativeLayout linearLayout) {
        ObjectAnimator colorAnim = ObjectAnimator.ofObject(linearLayout, "backgroundColor",
                new ArgbEvaluator(),
                ContextCompat.getColor(this, R.color.colorPrimary),
                ContextCompat.getColor(this, R.color.swipe_color2),
                ContextCompat.getColor(this, R.color.swipe_color3),
                ContextCompat.getColor(this, R.color.swipe_color1));
        colorAnim.setRepeatCount(Animation.INFINITE);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.setDuration(8000);
        colorAnim.start();
    }

    /**
     * Slides the scanner bar down from its layout position to a quarter of
     * PreferenceManager.height and back, 1.5 seconds each way, without end. With a height of 1920,
     * for example, the bar travels 480 pixels.
     */
    private void moveAnimation(final View scanner) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, PreferenceManager.height / 4);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                scanner.setTranslationY(val);
            }
        });
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(Animation.INFINITE);
        animator.setDuration(1500);
        animator.start();
        scannerAnimator = animator;
    }

    /**
     * Installs the bundled call2location.db asset as the app's database. The copy runs only when
     * no file exists at the target path, so later launches keep whatever the database then holds.
     */
    private void copyDatabase() {

        dba = new DBAdapter(this);
        try {
            final String DB_PATH = getApplicationContext().getDatabasePath("call2location.db").getParent() + "/";
            final String DB_NAME = "call2location.db";
            final String DB_FULL_PATH = DB_PATH + DB_NAME;
            File file = new File(DB_FULL_PATH);
            if (!file.exists()) {
                try {
                    dba.open();
                    dba.close();
                    System.out.println("copying database .... ");
                    InputStream ip = getAssets().open(DB_NAME);
                    try {
                        // FileOutputStream truncates the target, so the copied asset replaces any
                        // file present at that path by this point.
                        OutputStream op = new FileOutputStream(DB_PATH + DB_NAME);
                        final byte[] buf = new byte[1024];
                        int len;
                        while ((len = ip.read(buf)) > 0) {
                            // Writes only the bytes actually read, so the last partial chunk
                            // carries no leftover buffer content.
                            op.write(buf, 0, len);
                        }
                        ip.close();
                        op.flush();
                        op.close();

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
     * Explains in a non-cancelable dialog why the permissions are needed. "Yes, Sure" opens the
     * overlay settings if needed and, 100 ms later, the runtime permission prompt. "Cancel" closes
     * the dialog and this screen with no contact read.
     */
    public void displayDialogue() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View alertView = inflater.inflate(R.layout.lout_permission, null);
        android.app.AlertDialog.Builder d2 = new android.app.AlertDialog.Builder(this);
        d2.setView(alertView);
        d2.setCancelable(false)
                .setPositiveButton("Yes, Sure", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        checkdrawPermission();
                        dialog.cancel();
                        // Posted to the main looper, so Get_Contact_Permission runs after this
                        // click handler has returned and the dialog has been cancelled.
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
        android.app.AlertDialog alertDialog = d2.create();
        alertDialog.show();
        // Buttons can be coloured only after show(), since getButton returns them only once the
        // dialog has been created.
        alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray));
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogue_text));
    }

    /**
     * On Android 6.0 and later, sends the user to this app's overlay-permission settings page when
     * drawing over other apps is not yet allowed. Nothing happens when it is already allowed or on
     * older versions.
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
     * Back is swallowed, so this screen is left only through onPostExecute after the read
     * completes, or when the permissions are cancelled or refused.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        scannerAnimator.cancel();
        super.onDestroy();
    }

    /**
     * From Honeycomb on, AsyncTask runs tasks one after another by default. The thread-pool
     * executor lets this read run alongside any other AsyncTask.
     */
    private void loadContacts() {

        getContactList = new fetchContacts();
        if (getContactList != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getContactList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                getContactList.execute();
            }
        }
    }

    /**
     * Inner, non-static task so it can reach the activity's views and fields; the lint warning
     * about holding the activity is suppressed. Each contact is reported through the FetchContacts
     * observer.
     */
    @SuppressLint("StaticFieldLeak")
    public class fetchContacts extends AsyncTask<Void, Void, ArrayList<Contact>> {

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
        protected ArrayList<Contact> doInBackground(Void... params) {

            // doInBackground returns once fastestContactRead returns. onFinish does nothing, so
            // completion is signalled only by this method returning.
            fetchContacts.fastestContactRead(new FetchContacts.contactObserver() {
                @Override
                public void contact(final Contact contact, final int current, final int total) {
                    final String name = contact.getDisplayName();
                    // fastestContactRead runs from doInBackground, so every view update is posted
                    // to the UI thread; name is captured as final for this Runnable.
                    contactSyncActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmp;

                            try {
                                if (name != null) {
                                    // Initials come from the first two space-separated words:
                                    // "John Smith" gives "JS" and "Madonna" gives "M". " Ann"
                                    // splits to {"", "Ann"} and takes the temp[1] branch, giving
                                    // "A". A name of only spaces splits to an empty array and
                                    // shows the default icon. An empty name splits to {""};
                                    // reading temp[1] then throws, and the inner catch shows the
                                    // default icon.
                                    String temp[] = name.split(" ");
                                    if (temp.length > 0) {
                                        try {
                                            LetterTileProvider letterTileProvider = new LetterTileProvider(contactSyncActivity);

                                            if (temp.length >= 2 && temp[0].length() > 0 && temp[1].length() > 0) {
                                                bmp = letterTileProvider.getLetterTile(String.valueOf(temp[0].charAt(0)) + String.valueOf(temp[1].charAt(0)), "" + name, tileSize, tileSize);
                                            } else if ((temp[0] != null && temp[0].length() > 0)) {
                                                bmp = letterTileProvider.getLetterTile(String.valueOf(temp[0].charAt(0)), "" + name, tileSize, tileSize);
                                            } else if ((temp[1] != null && temp[1].length() > 0)) {
                                                temp[1].replaceAll(" ", "");
                                                bmp = letterTileProvider.getLetterTile(String.valueOf(temp[1].charAt(0)), "" + name, tileSize, tileSize);
                                            } else {
                                                // Reached when the first two pieces are both empty.
                                                // For example, "  Ann" with two leading spaces
                                                // splits to {"", "", "Ann"} and gets a "##" tile.
                                                bmp = letterTileProvider.getLetterTile("##", "" + name, tileSize, tileSize);
                                            }

                                            ivProfile.setImageBitmap(bmp);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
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

                            // Runs for every contact, even when no tile could be drawn; the count
                            // shows progress such as "12/240".
                            tvcount.setText("Scanning " + name);
                            tvTotalCount.setText(current + "/" + total);
                        }
                    });

                }

                @Override
                public void onFinish() {

                }
            });

            // The task builds no list, so onPostExecute always receives null.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> result) {
            super.onPostExecute(result);
            Log.d("Start", "Contacts fetcher end");
            Intent intent = new Intent(ContactSyncActivity.this, MainActivity.class);
            startActivity(intent);
            finish();

        }
    }

    public void LoadingModuleInit() {
        img_progress = (ImageView) findViewById(R.id.img_progress);
        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        tvcount = (TextView) findViewById(R.id.tvcount);
        tvTotalCount = (TextView) findViewById(R.id.tvTotalCount);

        // Rotates from 360 to 0 degrees around the view's centre, which is counter-clockwise, once
        // every 2 seconds with no end. The linear interpolator keeps the speed constant with no
        // easing at each turn.
        operatingAnim = new RotateAnimation(360.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        operatingAnim.setRepeatCount(RotateAnimation.INFINITE);
        operatingAnim.setDuration(2000);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Returns true only when WRITE_CONTACTS, READ_CONTACTS and WRITE_CALL_LOG are all granted.
     * addPermission1 adds each missing one to the list, so a single missing permission makes the
     * size nonzero.
     */
    public boolean checkPermission() {
        List<String> permission2 = new ArrayList<String>();
        List<String> permission = new ArrayList<String>();
        if (!addPermission1(permission, Manifest.permission.WRITE_CONTACTS)) {
            permission2.add("Write Contact");
        }
        if (!addPermission1(permission, Manifest.permission.READ_CONTACTS)) {
            permission2.add("Read Contact");
        }
        if (!addPermission1(permission, Manifest.permission.WRITE_CALL_LOG)) {
            permission2.add("Write Calllog");
        }
        return permission.size() == 0;
    }

    @TargetApi(23)
    private boolean addPermission1(List<String> permissionsList, String permission1) {
        if (checkSelfPermission(permission1) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission1);
            if (!shouldShowRequestPermissionRationale(permission1)) {
                return false;
            }
        }
        return true;
    }


    @TargetApi(23)
    private void Get_Contact_Permission() {

        List<String> permission2 = new ArrayList<String>();
        List<String> permissionsNeeded = new ArrayList<String>();
        if (!addPermission(permissionsNeeded, Manifest.permission.WRITE_CONTACTS)) {
            permission2.add("Contact");
        }
        if (!addPermission(permissionsNeeded, Manifest.permission.READ_CONTACTS)) {
            permission2.add("Contact");
        }
        if (!addPermission(permissionsNeeded, Manifest.permission.WRITE_CALL_LOG)) {
            permission2.add("Write Calllog");
        }
        if (!addPermission(permissionsNeeded, Manifest.permission.CALL_PHONE)) {
            permission2.add("call phone");
        }
        if (!addPermission(permissionsNeeded, Manifest.permission.READ_CALL_LOG)) {
            permission2.add("read Calllog");
        }
        if (!addPermission(permissionsNeeded, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permission2.add("Fine Location");
        }
        if (!addPermission(permissionsNeeded, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permission2.add("Coarse Location");
        }
        if (permissionsNeeded.size() > 0) {
            if (permission2.size() > 0) {
                for (int i = 0; i < 1; i++) {
                    requestPermissions(
                            permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
                return;
            }
            requestPermissions(
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }


    }

    @TargetApi(23)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The read starts only when checkPermission reports all permissions it needs granted;
        // otherwise this screen closes. An empty result array, as when the prompt is
        // interrupted, starts nothing.
        if (grantResults.length > 0) {
            Log.d("data", "onRequestPermissionsResult: " + grantResults.length);
            switch (requestCode) {
                case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                    if (checkPermission()) {
                        loadContacts();
                    } else {
                        finish();
                    }
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * Rebuilds the contact list from JSON stored in PreferenceManager. An empty stored string or
     * any parse failure gives an empty list instead of an exception.
     */
    private ArrayList<Contact> getData() {
        ArrayList<Contact> contactList;
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                Gson gson = new Gson();
                contactList = gson.fromJson(PreferenceManager.getContactList(), contactType);
            } else {
                contactList = new ArrayList<>();
            }
        } catch (Exception e) {
            contactList = new ArrayList<>();
        }
        return contactList;
    }

    /**
     * Turns each stored contact into a one-key object that maps its phone number to an empty
     * string. Two contacts with numbers 555 and 777 give [{"555":""},{"777":""}].
     */
    private JSONArray getJsonOfNumbers() throws JSONException {
        ArrayList<Contact> arrayList = getData();
        JSONArray jsonArray = new JSONArray();
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(arrayList.get(i).getPhoneNumber(), "");
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }


}
