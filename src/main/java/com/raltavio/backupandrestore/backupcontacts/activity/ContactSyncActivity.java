/*
 * Runs the startup screen: on first run it copies call2location.db from assets into the app's
 * databases folder, starts a looping scanner-bar animation, then either asks for permissions or
 * scans contacts. On Android M and later, checkPermission must find write contacts, read contacts
 * and write call log granted. Otherwise a dialog leads to the overlay settings screen and a
 * runtime request for seven permissions, and a grant reported to onRequestPermissionsResult starts
 * the scan. The fetchContacts task reads every contact through FetchContacts and posts each name,
 * initials tile and index/total to the views on the UI thread. When it ends it opens MainActivity
 * and finishes this screen, and back presses are ignored until then.
 */
package com.raltavio.backupandrestore.backupcontacts.activity;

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
import com.raltavio.backupandrestore.backupcontacts.Database.DBAdapter;
import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.models.Contact;
import com.raltavio.backupandrestore.backupcontacts.models.FetchContacts;
import com.raltavio.backupandrestore.backupcontacts.utils.LetterTileProvider;
import com.raltavio.backupandrestore.backupcontacts.utils.Permission;
import com.raltavio.backupandrestore.backupcontacts.utils.PreferenceManager;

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

/* This class is used for initial loading of the application.
    In this screen the bundled database is copied, the permissions are asked
    and all of the contacts are scanned before moving on to the main screen.
*/

public class ContactSyncActivity extends AppCompatActivity {

    private int tileSize;
    private TextView tvcount;
    private TextView tvTotalCount;


    /**
     * Gson needs the full generic type List<Contact> at runtime, which the anonymous TypeToken
     * subclass keeps; getData parses the saved contact list with it.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    private DBAdapter dba;
    private Permission permission;
    /**
     * Running scan task; loadContacts replaces it with a new instance each time it is called.
     */
    private fetchContacts getContactList = null;
    /**
     * Same object as this; the per-contact callback uses it to post view updates onto the UI
     * thread.
     */
    ContactSyncActivity contactSyncActivity;

    /**
     * Request code for the runtime permission request; onRequestPermissionsResult starts the scan
     * only when this code comes back.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Request code sent with the overlay settings screen that checkdrawPermission opens.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1234;
    private RotateAnimation operatingAnim;
    private ImageView img_progress, ivProfile;
    private String geoIPData = "";


    private Handler handler;
    private ValueAnimator scannerAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_contactsynced);
        // The views and tileSize are looked up before any scan can start, because the scan
        // callbacks write to tvcount, tvTotalCount and ivProfile.
        LoadingModuleInit();
        contactSyncActivity = this;
        // The database copy runs synchronously on the UI thread and finishes before the permission
        // check or the scan begins.
        copyDatabase();
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.activity_login);
        View v = findViewById(R.id.scanner_bar);
        moveAnimation(v);
        // Runtime permissions exist only from M onward, so below that the scan starts straight
        // away. On M and later both outcomes of canDrawOverlays take the same path: all three
        // permissions in checkPermission granted starts the scan, otherwise the dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                if (!checkPermission()) {
                    displayDialogue();
                } else {
                    loadContacts();
                }
            } else {
                if (!checkPermission()) {
                    displayDialogue();
                } else {
                    loadContacts();
                }
            }
        } else {
            loadContacts();
        }
    }

    /**
     * Fades the layout background from primary through swipe_color2 and swipe_color3 to
     * swipe_color1 over 8000 ms, then back in reverse, forever; the animator sets the colour
     * through the view's backgroundColor property.
     */
    private void colorChangeAnimation(RelativeLayout relativeLayout) {
        ObjectAnimator colorFade = ObjectAnimator.ofObject(relativeLayout, "backgroundColor", new ArgbEvaluator(), ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.swipe_color2), ContextCompat.getColor(this, R.color.swipe_color3), ContextCompat.getColor(this, R.color.swipe_color1));
        colorFade.setRepeatCount(ValueAnimator.INFINITE);
        colorFade.setRepeatMode(ValueAnimator.REVERSE);
        colorFade.setDuration(8000);
        colorFade.start();
    }

    private void moveAnimation(final View v) {
        int aniDuration = 1500;
        // Slides the view from 0 down to a quarter of PreferenceManager.height and back, each leg
        // taking 1500 ms, without end; with a height of 1920 px the bar moves between 0 and 480
        // px.
        ValueAnimator translateFromValue = ValueAnimator.ofFloat(0, PreferenceManager.height / 4);
        translateFromValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                // The animated value is a Float because the animator was built with ofFloat.
                float translateYValue = (float) updatedAnimation.getAnimatedValue();
                v.setTranslationY(translateYValue);
            }
        });
        translateFromValue.setRepeatMode(ValueAnimator.REVERSE);
        translateFromValue.setRepeatCount(ValueAnimator.INFINITE);
        translateFromValue.setDuration(aniDuration);
        translateFromValue.start();
        scannerAnimator = translateFromValue;
    }


    /**
     * Copies the bundled call2location.db asset into the databases folder only when no file exists
     * at destPath, so later launches keep the data already there.
     */
    private void copyDatabase() {
        dba = new DBAdapter(this);
        try {
            String destPath = "/data/data/" + getApplicationContext().getPackageName() + "/databases/call2location.db";
            File f = new File(destPath);
            if (!f.exists()) {
                try {
                    // dba is opened and closed before the copy; the FileOutputStream opened
                    // afterwards truncates whatever file sits at that path, so the asset's bytes
                    // replace it.
                    dba.open();
                    dba.close();
                    System.out.println("copying database .... ");
                    InputStream in = getAssets().open("call2location.db");
                    OutputStream out = null;
                    try {
                        out = new FileOutputStream("/data/data/" + getPackageName() + "/databases/call2location.db");

                        byte[] buff = new byte[1024];
                        int len;

                        // Copies in chunks of up to 1024 bytes until read returns -1; a 2500-byte
                        // asset would typically go across as 1024, 1024 and 452 bytes.
                        while ((len = in.read(buff)) > 0) {
                            out.write(buff, 0, len);
                        }


                        in.close();
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        // A copy failure is printed, the streams are closed and the partial file
                        // is removed so a later launch copies it again.
                        e.printStackTrace();
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ignored) {
                            }
                        }
                        f.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        } catch (Exception e) {
            // Any other failure is shown to the user as a short toast with the exception text.
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a non-cancelable dialog about the needed permissions, so only its buttons can close
     * it.
     */
    public void displayDialogue() {

        LayoutInflater factory = LayoutInflater.from(ContactSyncActivity.this);
        final View textEntryView = factory.inflate(R.layout.lout_permission, null);
        /**
         *
         * Creating an alert dialog to ask for Negative and Positive actions
         */
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(textEntryView);

        dialog.setCancelable(false).setPositiveButton("Yes, Sure", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the overlay settings screen if that permission is missing, closes the
                // dialog, and 100 ms later shows the runtime permission request; the scan itself
                // starts only from onRequestPermissionsResult.
                checkdrawPermission();
                dialog.cancel();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Get_Contact_Permission();
                    }
                }, 100);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the dialog and this screen; no scan and no further request is
                // started from here.
                dialog.cancel();
                finish();
            }
        });

        final AlertDialog alertDialog = dialog.create();

        // getButton returns the dialog's buttons only after show, which is why the colours are
        // applied afterwards.
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogue_text));
    }

    public void checkdrawPermission() {
        // Below M, or when drawing over other apps is already allowed, nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    private void loadContacts() {
        // Starts a fresh scan task; from Honeycomb on it goes to the thread pool executor, so it
        // runs in parallel with other AsyncTasks instead of queuing on the serial executor.
        getContactList = new fetchContacts();
        if (getContactList != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getContactList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                getContactList.execute();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array starts nothing.
        if (grantResults.length > 0) {
            Log.d("data", "onRequestPermissionsResult: " + grantResults.length);

            // Only the first result is checked, and it belongs to the first permission in the
            // requested array. For example, if WRITE_CONTACTS was already granted, the first entry
            // is READ_CONTACTS or the next ungranted one, and its grant alone starts the scan.
            if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {

                loadContacts();
            } else if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
                finish();
            }
        }
    }


    public void LoadingModuleInit() {
        img_progress = (ImageView) findViewById(R.id.img_progress);
        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        tvcount = (TextView) findViewById(R.id.tvcount);
        tvTotalCount = (TextView) findViewById(R.id.tvTotalCount);

        // One full turn from 360 to 0 degrees around the image centre every 2000 ms at constant
        // speed, repeating without end; because the end angle is lower, it turns
        // counter-clockwise.
        operatingAnim = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        operatingAnim.setDuration(2000);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        // Pixel size used for both width and height of the initials tiles drawn during the scan.
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }


    /**
     * Returns true only when WRITE_CONTACTS, READ_CONTACTS and WRITE_CALL_LOG are all granted,
     * since each missing one is added to listPermission. For example, with only WRITE_CALL_LOG
     * missing, listPermission holds one entry and the result is false.
     */
    public boolean checkPermission() {
        String permission = "";
        List<String> listPermissionsNeeded = new ArrayList<>();
        List<String> listPermission = new ArrayList<>();

        if (!addPermission1(listPermission, Manifest.permission.WRITE_CONTACTS)) {
            permission = "Write Contact";
            listPermissionsNeeded.add(permission);
        }
        if (!addPermission1(listPermission, Manifest.permission.READ_CONTACTS)) {
            permission = "Read Contact";
            listPermissionsNeeded.add(permission);
        }
        if (!addPermission1(listPermission, Manifest.permission.WRITE_CALL_LOG)) {
            permission = "Write Calllog";
            listPermissionsNeeded.add(permission);
        }
        if (listPermission.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission1(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void Get_Contact_Permission() {
        String permission = "";
        List<String> listPermissionsNeeded = new ArrayList<>();
        List<String> listPermission = new ArrayList<>();
        if (!addPermission(listPermission, Manifest.permission.WRITE_CONTACTS)) {
            permission = "Contact";
            listPermissionsNeeded.add(permission);
        }
        if (!addPermission(listPermission, Manifest.permission.READ_CONTACTS)) {
            permission = "Contact";
            listPermissionsNeeded.add(permission);
        }
        if (!addPermission(listPermission, Manifest.permission.WRITE_CALL_LOG)) {
            permission = "Write Calllog";
            listPermissionsNeeded.add(permission);
        }
        if (!addPermission(listPermission, Manifest.permission.CALL_PHONE)) {
            permission = "call phone";
            listPermissionsNeeded.add(permission);
        }
        if (!addPermission(listPermission, Manifest.permission.READ_CALL_LOG)) {
            permission = "read Calllog";
            listPermissionsNeeded.add(permission);
        }

        if (!addPermission(listPermission, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permission = "Fine Location";
            listPermissionsNeeded.add(permission);
        }

        if (!addPermission(listPermission, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permission = "Coarse Location";
            listPermissionsNeeded.add(permission);
        }
        // Both branches send the same request; listPermissionsNeeded only decides which branch
        // runs.
        if (listPermission.size() > 0) {
            if (listPermissionsNeeded.size() > 0) {
                for (int i = 0; i < 1; i++) {
                    // Need Rationale
                    requestPermissions(listPermission.toArray(new String[listPermission.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                }
            } else {
                requestPermissions(listPermission.toArray(new String[listPermission.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }

        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }


    /**
     * Scans all contacts off the UI thread and opens MainActivity once doInBackground returns;
     * because doInBackground yields null, onPostExecute receives null.
     */
    public class fetchContacts extends AsyncTask<Void, Void, ArrayList<Contact>> {
        FetchContacts fetchContacts;
        Type contactType = new TypeToken<List<Contact>>() {
        }.getType();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created in onPreExecute, on the UI thread, before doInBackground uses it.
            fetchContacts = new FetchContacts(ContactSyncActivity.this);
            Log.d("Start", "Contacts fetcher start");
        }


        @Override
        protected ArrayList<Contact> doInBackground(Void... params) {
            fetchContacts.fastestContactRead(new FetchContacts.contactObserver() {
                @Override
                public void contact(Contact curContact, final int index, final int total) {
                    final String name = curContact.getDisplayName();
                    contactSyncActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                if (name != null) {

                                    // Initials come from the first two space-separated words:
                                    // 'John Smith' gives 'JS' and 'Madonna' gives 'M'. ' Ann',
                                    // whose split starts with an empty word, falls through to
                                    // text[1] and gives 'A', and when text[0] and text[1] are both
                                    // empty the tile shows '##'.
                                    String text[] = name.split(" ");
                                    if (text.length > 0) {

                                        try {
                                            LetterTileProvider tileProvider = new LetterTileProvider(contactSyncActivity);
                                            Bitmap letterTile = null;
                                            if (text.length >= 2 && text[0].length() > 0 && text[1].length() > 0) {
                                                letterTile = tileProvider.getLetterTile(String.valueOf(text[0].charAt(0)) + String.valueOf(text[1].charAt(0)), "" + name, tileSize, tileSize);
                                            } else if (text[0] != null && text[0].length() > 0) {
                                                letterTile = tileProvider.getLetterTile(String.valueOf(text[0].charAt(0)), "" + name, tileSize, tileSize);
                                            } else {
                                                if (text[1] != null && text[1].length() > 0) {
                                                    text[1].replaceAll(" ", "");
                                                    letterTile = tileProvider.getLetterTile(String.valueOf(text[1].charAt(0)), "" + name, tileSize, tileSize);
                                                } else {
                                                    letterTile = tileProvider.getLetterTile("##", "" + name, tileSize, tileSize);
                                                }
                                            }
                                            ivProfile.setImageBitmap(letterTile);
                                        } catch (Exception e) {
                                            // A failure while building the tile is only printed,
                                            // and ivProfile keeps its previous image.
                                            e.printStackTrace();
                                        }
                                    } else {
                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                    }

                                } else {
                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                }
                            } catch (Exception e) {
                                // Any other failure in the image step falls back to the default
                                // user icon, and the two texts below are still updated.
                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                            }

                            tvcount.setText("Scanning " + name);
                            // Shows progress as index/total, for example 12/340.
                            tvTotalCount.setText(index + "/" + total);

                        }
                    });
                }

                @Override
                public void onFinish() {

                }
            });
            // Nothing is returned; the scan's visible effect is the UI updates made along the way.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Contact> contacts) {
            super.onPostExecute(contacts);
            Log.d("Start", "Contacts fetcher end");
            Intent i = new Intent(ContactSyncActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (scannerAnimator != null) {
            scannerAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Parses the contact list saved as JSON in PreferenceManager using contactType; an empty saved
     * string or any parse failure gives an empty list instead.
     */
    private ArrayList<Contact> getData() {
        ArrayList<Contact> contactList = null;
        try {

            if (!PreferenceManager.getContactList().equals("")) {
                contactList = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
            } else {
                contactList = new ArrayList<Contact>();
            }
        } catch (Exception ed) {
            contactList = new ArrayList<Contact>();
        }
        return contactList;
    }

    /**
     * Builds one JSON object per saved contact, with the phone number as key and an empty string
     * as value; two contacts give [{"<number1>":""},{"<number2>":""}], and repeated numbers stay
     * as separate objects.
     */
    private JSONArray getJsonOfNumbers() throws JSONException {
        ArrayList<Contact> contactList = getData();
        JSONArray outer = new JSONArray();
        if (contactList != null) {
            for (int i = 0; i < contactList.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put(contactList.get(i).getPhoneNumber(), "");
                outer.put(obj);
            }
        }
        return outer;
    }

}
