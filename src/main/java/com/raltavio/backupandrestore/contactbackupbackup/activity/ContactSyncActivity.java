/*
 * Shows a full-screen scanning screen while the device contacts are read, then hands off to
 * MainActivity. onCreate binds the views, copies a bundled database asset into place, starts the
 * scanner animation, and then either starts the fetchContacts task directly or, on Android M and
 * later when any of three contact and call-log permissions is missing, shows a dialog that
 * requests them. The task's per-contact callback posts each contact's letter tile, name and
 * progress to the UI thread. When the task finishes, MainActivity is started and this screen is
 * finished. Back presses are ignored throughout.
 */
package com.raltavio.backupandrestore.contactbackupbackup.activity;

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
import android.support.annotation.NonNull;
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
import com.raltavio.backupandrestore.contactbackupbackup.Database.DBAdapter;
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupbackup.models.FetchContacts;
import com.raltavio.backupandrestore.contactbackupbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactbackupbackup.utils.Permission;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;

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
     * Task that reads the contacts; loadContacts1 creates a fresh one on every call, because an
     * AsyncTask can be executed only once.
     */
    private fetchContacts getContactList;
    /**
     * Self-reference assigned in onCreate; the inner task uses it for runOnUiThread and as the
     * context for LetterTileProvider.
     */
    ContactSyncActivity contactSyncActivity;
    private Permission permission;
    private Handler handler;
    private ImageView img_progress;
    private ImageView ivProfile;
    private TextView tvcount, tvTotalCount;
    private RotateAnimation operatingAnim;
    private ValueAnimator scannerAnimator;
    private DBAdapter dba;
    private String geoIPData = "";
    /**
     * Width and height in pixels of each letter tile, read in LoadingModuleInit before any tile is
     * drawn.
     */
    private int tileSize;
    /**
     * The anonymous TypeToken subclass keeps the generic List<Contact> type, which Gson needs to
     * deserialize into Contact objects rather than generic maps.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_contactsynced);
        // Views must be bound here before any loadContacts1 call, because the task's UI updates
        // write to ivProfile, tvcount and tvTotalCount.
        LoadingModuleInit();
        contactSyncActivity = this;
        copyDatabase();
        RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.activity_login);
        // Starts the endless up-and-down motion of the scanner bar before any contact is read.
        moveAnimation(findViewById(R.id.scanner_bar));
        // On M and later, both overlay branches behave the same: contacts load only when
        // checkPermission reports all three permissions granted, otherwise the permission dialog
        // is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(contactSyncActivity)) {

                if (checkPermission())
                    loadContacts1();
                else
                    displayDialogue();

            } else {
                if (checkPermission())
                    loadContacts1();
                else
                    displayDialogue();
            }
        } else {
            // Below M, permissions are granted at install time, so contacts load with no runtime
            // checks.
            loadContacts1();
        }

    }


    /**
     * Cycles the layout background through four colours over 8 seconds, reversing at each end and
     * repeating forever.
     */
    private void colorChangeAnimation(RelativeLayout linearLayout) {

        ObjectAnimator colorAnimation = ObjectAnimator.ofObject(linearLayout, "backgroundColor", new ArgbEvaluator(), ContextCompat.getColor(contactSyncActivity, R.color.colorPrimary), ContextCompat.getColor(contactSyncActivity, R.color.swipe_color2), ContextCompat.getColor(contactSyncActivity, R.color.swipe_color3), ContextCompat.getColor(contactSyncActivity, R.color.swipe_color1));
        colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.setDuration(8000);
        colorAnimation.start();
    }

    private void moveAnimation(final View scanner_bar) {
        // Animates from 0 to a quarter of PreferenceManager.height in 1500 ms, then back again
        // because of REVERSE mode; each frame moves the bar by setting its translationY.
        final ValueAnimator va = ValueAnimator.ofFloat(0, ((PreferenceManager.height / 4)));
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = (float) animation.getAnimatedValue();
                scanner_bar.setTranslationY(translationY);
            }
        });
        va.setRepeatMode(ValueAnimator.REVERSE);
        va.setRepeatCount(ValueAnimator.INFINITE);
        va.setDuration(1500);
        va.start();
        scannerAnimator = va;
    }


    /**
     * Copies the bundled call2location.db asset into the app's databases directory, but only when
     * no file exists there yet, so data already on the device is never overwritten.
     */
    private void copyDatabase() {


        dba = new DBAdapter(ContactSyncActivity.this);
        try {
            String destPath = "/data/data/" + getApplicationContext().getPackageName()
                    + "/databases/call2location.db";
            File f = new File(destPath);
            if (!f.exists()) {
                try {
                    // The database is opened and closed through DBAdapter before the asset is
                    // copied over the same path.
                    dba.open();
                    dba.close();
                    System.out.println("copying database .... ");
                    InputStream in = getAssets().open("call2location.db");
                    OutputStream out;
                    try {
                        out = new FileOutputStream("/data/data/"
                                + this.getPackageName()
                                + "/databases/call2location.db");
                        // Copies in 1024-byte chunks; read returns -1 at end of stream, so the
                        // loop stops there, and the count passed to write covers a partly filled
                        // final chunk.
                        byte[] buff = new byte[1024];
                        int read = 0;
                        try {
                            while ((read = in.read(buff)) > 0) {
                                out.write(buff, 0, read);
                            }
                            in.close();
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any other failure is shown to the user as a short toast with the exception text.
            Toast.makeText(ContactSyncActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Explains the permissions in a non-cancelable dialog. Tapping Cancel closes it and this
     * screen, so no contacts load.
     */
    public void displayDialogue() {
        final View alertLayout = LayoutInflater.from(ContactSyncActivity.this).inflate(R.layout.lout_permission, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(alertLayout);
        alert.setCancelable(false).setPositiveButton("Yes, Sure", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Opens the overlay settings page first if needed. The runtime permission
                        // request is posted 100 ms later on a new Handler rather than issued at
                        // once.
                        checkdrawPermission();
                        dialog.cancel();

                        new Handler().postDelayed(new Runnable() {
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
        AlertDialog alertDialog = alert.create();
        alertDialog.show();

        // getButton returns the buttons only after show(), which is why the colours are set after
        // the dialog is displayed.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogue_text));
    }


    /**
     * Sends the user to this app's overlay-permission settings page with request code 1234, but
     * only on M and later and only when overlays are not yet allowed.
     */
    public void checkdrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // ask for setting
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    private void loadContacts1() {
        getContactList = new fetchContacts();
        if (getContactList != null) {
            // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
            // waiting in the default serial queue.
            if (Build.VERSION.SDK_INT >= 11)
                getContactList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                getContactList.execute();
        }
    }

    /**
     * 1234 tags the overlay-settings request; 124 tags the runtime permission request and is the
     * only code onRequestPermissionsResult acts on.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1234;
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0) {
            Log.d("data", "onRequestPermissionsResult: " + grantResults.length);
            // Only the first result is checked, and it belongs to the first permission in the
            // requested array. For example, if WRITE_CONTACTS was already granted, READ_CONTACTS
            // comes first and decides whether contacts load or this screen closes. If no
            // permission was missing, no request is made and this callback never runs.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 124) {

                loadContacts1();

            } else if (requestCode == 124) {
                finish();
            }
        }


    }

    /**
     * Reads the contacts in the background through FetchContacts; the per-contact callback drives
     * the progress UI, and completion moves the app on to MainActivity.
     */
    public class fetchContacts extends AsyncTask<Void, Void, ArrayList<Contact>> {
        FetchContacts fetchContacts;
        Type contactType = new TypeToken<List<Contact>>() {
        }.getType();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // FetchContacts is built in onPreExecute, which runs on the UI thread before
            // doInBackground uses it.
            fetchContacts = new FetchContacts(ContactSyncActivity.this);
            Log.d("Start", "Contacts fetcher start");
        }

        @Override
        protected ArrayList<Contact> doInBackground(Void... voids) {
            // doInBackground returns only after fastestContactRead returns, and that is what lets
            // onPostExecute run and leave this screen.
            fetchContacts.fastestContactRead(new FetchContacts.contactObserver() {
                @Override
                public void contact(final Contact contact, final int current, final int total) {

                    final String name = contact.getDisplayName();
                    // The callback runs on the background thread, so all view changes are posted
                    // to the UI thread. The name, current and total values are captured as finals
                    // for that reason.
                    contactSyncActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try{
                            if (name != null) {
                                // Initials come from the space-split name. "Ann Lee" gives "AL",
                                // "Ann" gives "A", and " Lee" splits to ["", "Lee"] and gives "L".
                                // An empty name splits to [""], so strings[1] throws, the inner
                                // catch handles it, and the previous image stays in place.
                                String[] strings = name.split(" ");
                                if (strings.length > 0) {
                                    try {

                                        Bitmap letter;
                                        LetterTileProvider tileProvider = new LetterTileProvider(contactSyncActivity);
                                        if (strings.length >= 2 && strings[0].length() > 0 && strings[1].length() > 0)
                                            letter = tileProvider.getLetterTile(String.valueOf(strings[0].charAt(0)) + String.valueOf(strings[1].charAt(0)), "" + name, tileSize, tileSize);
                                        else if (strings[0] != null && strings[0].length() > 0)
                                            letter = tileProvider.getLetterTile(String.valueOf(strings[0].charAt(0)), "" + name, tileSize, tileSize);
                                        else if (strings[1] != null && strings[1].length() > 0) {
                                            strings[1].replaceAll(" ", "");
                                            letter = tileProvider.getLetterTile(String.valueOf(strings[1].charAt(0)), "" + name, tileSize, tileSize);
                                        } else
                                            letter = tileProvider.getLetterTile("##", "" + name, tileSize, tileSize);
                                        ivProfile.setImageBitmap(letter);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }

                            } else {

                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                            }catch (Exception e){


                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }
                            // Text updates sit outside both try blocks, so they run even when the
                            // tile could not be drawn. The progress reads as current/total, for
                            // example "3/120".
                            tvcount.setText("Scanning " + name);
                            tvTotalCount.setText(current + "/" + total);
                        }
                    });


                }

                @Override
                public void onFinish() {

                }
            });

            // No list is returned; onPostExecute receives null and uses it for nothing beyond the
            // superclass call.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> contacts) {
            super.onPostExecute(contacts);
            Log.d("Start", "Contacts fetcher end");
            // MainActivity is started and this screen is finished, so back navigation from
            // MainActivity does not return to the scanner.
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
        // Builds a rotation from 360° to 0° around the view centre, lasting 2 s, repeating forever
        // at a constant speed; it is prepared here but not started.
        operatingAnim = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        operatingAnim.setDuration(2000);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Returns true only when WRITE_CONTACTS, READ_CONTACTS and WRITE_CALL_LOG are all granted,
     * because addPermission1 adds every ungranted one to permissionsList. The permissionNeeded
     * labels are not returned.
     */
    public boolean checkPermission() {

        List<String> permissionNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission1(permissionsList, Manifest.permission.WRITE_CONTACTS))
            permissionNeeded.add("Write Contact");
        if (!addPermission1(permissionsList, Manifest.permission.READ_CONTACTS))
            permissionNeeded.add("Read Contact");
        if (!addPermission1(permissionsList, Manifest.permission.WRITE_CALL_LOG))
            permissionNeeded.add("Write Calllog");
        return permissionsList.size() == 0;
    }

    /**
     * Adds the permission to the list whenever it is not granted. Returns false only when it is
     * not granted and the system gives no reason to show a rationale.
     */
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
     * Collects every permission from the seven listed that is not yet granted and requests them
     * together with code 124; when all are granted, nothing is requested.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void Get_Contact_Permission() {
        List<String> permissionNeeded = new ArrayList<String>();
        List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.WRITE_CONTACTS))
            permissionNeeded.add("Contact");
        if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS))
            permissionNeeded.add("Contact");
        if (!addPermission(permissionsList, Manifest.permission.WRITE_CALL_LOG))
            permissionNeeded.add("Write Calllog");

        if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE))
            permissionNeeded.add("call phone");
        if (!addPermission(permissionsList, Manifest.permission.READ_CALL_LOG))
            permissionNeeded.add("read Calllog");
        if (!addPermission(permissionsList,
                Manifest.permission.ACCESS_FINE_LOCATION))
            permissionNeeded.add("Fine Location");
        if (!addPermission(permissionsList,
                Manifest.permission.ACCESS_COARSE_LOCATION))
            permissionNeeded.add("Coarse Location");


        // Both branches send the same array with the same code; the loop body runs exactly once.
        if (permissionsList.size() > 0) {
            if (permissionNeeded.size() > 0) {
                for (int i = 0; i < 1; i++) {
                    requestPermissions(
                            permissionsList.toArray(new String[permissionsList
                                    .size()]),
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList
                            .size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }

    }

    /**
     * Same rule as addPermission1: an ungranted permission is always added, and false comes back
     * only when no rationale should be shown.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {


        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);

            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }

        return true;
    }

    /**
     * Parses the contact list stored as JSON in PreferenceManager. An empty stored string or any
     * parsing exception yields an empty list instead of an error.
     */
    private ArrayList<Contact> getData() {
        ArrayList<Contact> contacts;
        try {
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

    /**
     * Builds one JSON object per contact, keyed by its phone number with an empty string as the
     * value. For example, two contacts give [{"<num1>":""},{"<num2>":""}], and a contact list
     * parsed as null gives [].
     */
    private JSONArray getJsonOfNumbers() throws JSONException {

        ArrayList<Contact> contacts = getData();

        JSONArray jsonArray = new JSONArray();
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(contacts.get(i).getPhoneNumber(), "");
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    /**
     * Left empty so the back key cannot interrupt the scan; the screen closes only through
     * onPostExecute, or when the permissions are cancelled or refused.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        scannerAnimator.cancel();
        super.onDestroy();
    }

}
