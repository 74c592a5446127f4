/*
 * Backs up the device's contacts into a vCard file, records the backup in a local database and
 * shows progress in the fragment's views. A tap on the backup image sets isMerging and calls
 * SyncContacts. SyncContacts opens the contacts cursor and the output file on the calling thread,
 * then hands both to a worker thread. That thread writes one vCard per contact, posts progress and
 * the final UI reset to the activity's UI thread, stores a BackupData row through DBAdapter and
 * opens MyBackupsActivity. isMerging is the shared flag that blocks a second start and makes a
 * back press ask for confirmation while a backup runs.
 */
package com.raltavio.backupandrestore.backupcontacts.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.raltavio.backupandrestore.backupcontacts.Advertize.LoadAds;
import com.raltavio.backupandrestore.backupcontacts.Database.DBAdapter;
import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.activity.MainActivity;
import com.raltavio.backupandrestore.backupcontacts.activity.MyBackupsActivity;
import com.raltavio.backupandrestore.backupcontacts.models.BackupData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields are filled by init from the inflated layout and read later by the worker thread's UI
 * runnables, so init must run before any backup starts.
 */
public class BackupContactsFragment extends Fragment implements MainActivity.BackPressedListener {
    ImageView imgBackup;
    TextView txtContactName, txtBackupContactInfo,txtInfo,txtBackupNow ;
    RelativeLayout myBackupLayout;
    LinearLayout backupProgressLinear;
    ProgressBar contactsProgress;
    /**
     * True from the backup tap until resetBackupUi or the success runnable clears it. The click
     * handler reads it to ignore repeated taps, and onBackPressed reads it to decide whether to
     * ask before exiting.
     */
    boolean isMerging;
    private TextView txtLatestBackup;
    private LoadAds loadAds;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.backup_contacts,container,false);
        loadAds = LoadAds.getInstance(getContext());
        // The value is the stored time of the newest backup as a millisecond string, or null when
        // there is none. getTimeString parses it with Long.parseLong, so any non-null value must
        // be numeric.
        String latestBackukpTime = new DBAdapter(getContext()).getLatestBackukpTime();
        // Passes this fragment to MainActivity as its BackPressedListener. onBackPressed below is
        // the method that interface requires.
        MainActivity.setOnBackPressedListener(this);
        // init must run here because it assigns txtLatestBackup, which the next lines use.
        init(view);

        if (latestBackukpTime == null){
            txtLatestBackup.setVisibility(View.GONE);
        }else {
            txtLatestBackup.setVisibility(View.VISIBLE);
            txtLatestBackup.setText("Latest Backup : "+ getTimeString(latestBackukpTime));
        }

        return view;
    }

    private void init(View view) {
        AdView bannerView = view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(bannerView);
        imgBackup = view.findViewById(R.id.imgBackup);
        txtBackupContactInfo = view.findViewById(R.id.txtBackupContactInfo);
        txtContactName = view.findViewById(R.id.txtContactName);
        txtBackupNow = view.findViewById(R.id.txtBackupNow);
        txtInfo = view.findViewById(R.id.txtInfo);
        contactsProgress = view.findViewById(R.id.progressBar);

        myBackupLayout = view.findViewById(R.id.myBackupLayout);
        backupProgressLinear = view.findViewById(R.id.backupProgressLinear);
        txtLatestBackup = view.findViewById(R.id.txtLatestBackup);

        // Starts in the idle state: the backup-list entry is shown and the progress block is
        // hidden.
        myBackupLayout.setVisibility(View.VISIBLE);
        backupProgressLinear.setVisibility(View.GONE);

        imgBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a backup runs, further taps do nothing, so only one worker thread writes a
                // file at a time.
                if (!isMerging){
                    myBackupLayout.setVisibility(View.GONE);
                    backupProgressLinear.setVisibility(View.VISIBLE);
                    txtBackupNow.setText("Backing up...");
                    try
                    {
                        // The flag is set before SyncContacts runs. Every path that ends the
                        // backup clears it again: the catch below, the empty-cursor branch, the
                        // IOException handler and the success runnable.
                        isMerging = true;
                        SyncContacts();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Covers failures that happen before the worker thread starts, such as the
                        // FileWriter failing to open, so the idle UI and the flag are restored.
                        resetBackupUi();
                    }
                }
            }
        });

        myBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(),MyBackupsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Restores the idle layout and clears isMerging so a new backup can start. The worker thread
     * calls it only through runOnUiThread because it touches views.
     */
    private void resetBackupUi() {
        myBackupLayout.setVisibility(View.VISIBLE);
        backupProgressLinear.setVisibility(View.GONE);
        txtBackupNow.setText("Backup Now");
        isMerging = false;
    }

    /**
     * Splits the elapsed milliseconds into units and reports only the largest non-zero one. For
     * example, a diff of 90,061,000 ms gives 25 whole hours, and 25 / 24 = 1, so the result is "1
     * day ago". A diff of 330,000 ms gives 5 minutes and 30 seconds, so the result is "5 minutes
     * ago". A diff under one second, or a negative one, leaves every unit at zero or below and
     * ends in "a moment ago".
     */
    private String getTimeString(String latestBackukpTime) {
        String text = null;
        long diffinMillies = Long.parseLong(latestBackukpTime);
        long diff = System.currentTimeMillis() - diffinMillies;

        int seconds = (int) (diff / 1000) % 60 ;
        int minutes = (int) ((diff / (1000*60)) % 60);
        int hours   = (int) ((diff / (1000*60*60)) % 24);
        // Days are whole hours divided by 24, not taken modulo anything, so they keep growing
        // without an upper bound.
        int days   = (int) (diff / (1000*60*60)) / 24;

        if (days > 0){
            if (days > 1){
                text = days+ " days ago";
            }else {
                text = days+ " day ago";
            }

        }else if (hours > 0){
            if (hours > 1){
                text = hours+ " hours ago";
            }else {
                text = hours+ " hour ago";
            }
        }
        else if (minutes > 0){
            if (minutes > 1){
                text = minutes+ " minutes ago";
            }else {
                text = minutes+ " minute ago";
            }
        }else if (seconds > 0){
            if (seconds > 1){
                text = seconds+ " seconds ago";
            }else {
                text = seconds+ " second ago";
            }
        }else {
            text = "a moment ago";
        }
        return text;
    }

    public void SyncContacts() throws Exception
    {
        // Both values are captured as finals so the worker thread can use them. appContext serves
        // the content queries and the database, and activity serves runOnUiThread and starting the
        // next screen.
        final Context appContext = getContext().getApplicationContext();
        final Activity activity = getActivity();
        // A null projection returns every column. The loop later reads HAS_PHONE_NUMBER from this
        // cursor, so a narrower projection would need to include it.
        Cursor cur = getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cur.moveToFirst()) {
            int columIndex1 = cur.getColumnIndex(ContactsContract.Contacts._ID);
            int columIndex2 = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

            // The current time in milliseconds becomes the file name. The same string, with ".vcf"
            // added, is stored in the BackupData record.
            final String fileName = String.valueOf(System.currentTimeMillis());
            final File file = new File(getActivity().getExternalFilesDir(null), fileName + ".vcf");

            file.setReadable(true);
            final FileWriter fw;
            try {
                // If the writer cannot be opened, the cursor is closed and the exception is
                // rethrown to the click handler, which resets the UI.
                fw = new FileWriter(file);
            } catch (IOException e) {
                cur.close();
                throw e;
            }
            // The count is taken once for progress and for the stored total. It includes contacts
            // that are later skipped.
            final int total = cur.getCount();
            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        int currPos = 0;
                        // Walks the cursor by position on the worker thread. Every path through
                        // the body advances currPos, so the loop ends after the last row.
                        while(currPos < cur.getCount())
                        {
                            cur.moveToPosition(currPos);
                            // lookupKey holds this contact's _ID value. The name, phone and email
                            // queries below match it against CONTACT_ID.
                            String lookupKey = cur.getString(columIndex1);

                            String name = cur.getString(columIndex2);
                            String nameFamily = "";
                            String nameGiven = "";
                            String nameMiddle = "";
                            Cursor cursor = null;
                            try {
                                String[] params = new String[]{
                                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                                        lookupKey};

                                // Selects this contact's structured-name rows ordered by given
                                // name. Only the first row is read.
                                cursor = appContext.getContentResolver().query(
                                        ContactsContract.Data.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = ?" + " AND "
                                                + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID
                                                + " = ?", params,
                                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

                                // without name data the contact is skipped
                                if (cursor == null) {
                                    currPos++;
                                    continue;
                                }
                                cursor.moveToFirst();
                                if (cursor.getCount() > 0) {
                                    nameGiven = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                    nameFamily = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                                    nameMiddle = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                                }
                            } catch (Exception e) {
                                // name parts stay as read so far
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                            // Semicolons are removed because the N line written below uses ';' to
                            // separate its components. The same goes for the other name parts and
                            // the display name. Null parts become empty strings.
                            if (nameGiven == null) {
                                nameGiven = "";
                            } else {
                                nameGiven = nameGiven.replaceAll(";", "");
                            }

                            if (nameFamily == null) {
                                nameFamily = "";
                            } else {
                                nameFamily = nameFamily.replaceAll(";", "");
                            }

                            if (nameMiddle == null) {
                                nameMiddle = "";
                            } else {
                                nameMiddle = nameMiddle.replaceAll(";", "");
                            }

                            if (name == null) {
                                // With no display name, a fallback is built from the structured
                                // parts, for example "Smith John". If both parts are empty, it is
                                // a single space, which counts as blank at the write check.
                                name = nameFamily + " " + nameGiven;
                            } else {
                                name = name.replaceAll(";", "");
                            }

                            final String fullname = name;

                            // Despite its name, this holds the phone TYPE value of the current
                            // row, not a column index.
                            int columIndex6 = -1;
                            List<String> numbers = new ArrayList<>();
                            List<Integer> types = new ArrayList<>();
                            String number = "";
                            // One-based position used for display, made final so the UI runnable
                            // can capture it. The 3rd of 8 contacts shows "Backup contact 3 of 8"
                            // and (100 * 3) / 8 = 37 percent. total is at least 1 here because
                            // moveToFirst succeeded.
                            final int currPosF = currPos + 1;

                            // Only contacts flagged with a phone number run the phone query and
                            // post a progress update. Contacts without one are still written, but
                            // the progress views are not refreshed for them.
                            if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0)
                            {
                                cursor = null;
                                try {
                                    // Matches phone rows whose CONTACT_ID equals the contact's id,
                                    // inserted directly into the selection text.
                                    cursor = appContext.getContentResolver().query(
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + lookupKey, null, null);

                                    // The progress update is posted before the phone rows are read
                                    // and may run after the worker has moved on. It uses only
                                    // final copies.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (fullname == null) {
                                                txtContactName.setText(""+"");
                                            } else {
                                                txtContactName.setText(""+ fullname);
                                            }
                                            txtBackupContactInfo.setText("Backup contact " + currPosF + " of " + total);
                                            int percent = (100 * currPosF) / total;
                                            contactsProgress.setProgress(percent);
                                        }
                                    });

                                    if (cursor.moveToFirst())
                                    {
                                        System.out.println("N:" + nameFamily + ";" + nameGiven + ";" + nameMiddle + ";;");

                                        do
                                        {
                                            number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            System.out.println("FN:" + name + " " + number);

                                            if ((name == null || name.trim().equalsIgnoreCase("")) && (number == null || number.equalsIgnoreCase("")))
                                            {
                                                // Inside a do-while, continue jumps to the
                                                // moveToNext condition, so only this row is dropped
                                                // and the loop goes on with the next one.
                                                continue;
                                            }
                                            // This is only reached for rows that have a name or a
                                            // number; each such row's number and type are kept.
                                            columIndex6 = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                            numbers.add(number);
                                            types.add(columIndex6);
                                            Log.d("phoneNumber:", number);
                                        }
                                        while (cursor.moveToNext());
                                    }
                                }
                                catch (Exception e)
                                {
                                    // the contact is written with what was read so far
                                }
                                finally
                                {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }

                            // number holds the last phone value read, so a contact with a blank
                            // name is written only if its last phone row had a number.
                            if ((name != null && !name.trim().equalsIgnoreCase("")) || (number != null && !number.equalsIgnoreCase("")))
                            {
                                // Each record uses CRLF line endings and version 4.0 headers.
                                fw.write("BEGIN:VCARD\r\n");
                                fw.write("VERSION:4.0\r\n");

                                // N lists family, given and middle name, followed by two empty
                                // components.
                                fw.write("N:" + nameFamily + ";" + nameGiven + ";" + nameMiddle + ";;\r\n");
                                fw.write("FN:" + name + "\r\n");

                                // One TEL line per phone row read. Types 1, 2 and 3 keep their
                                // type; any other type is written as a plain voice number.
                                for (int n = 0; n < numbers.size(); n++)
                                {
                                    number = numbers.get(n);
                                    // Values 1, 2 and 3 are ContactsContract's TYPE_HOME,
                                    // TYPE_MOBILE and TYPE_WORK phone types.
                                    switch (types.get(n))
                                    {
                                        case 1:
                                        {
                                            fw.write("TEL;TYPE=home,voice;VALUE=uri:tel:" + number + "\r\n");
                                        }
                                        break;

                                        case 2:
                                        {
                                            fw.write("TEL;TYPE=mobile,voice;VALUE=uri:tel:" + number + "\r\n");
                                        }
                                        break;

                                        case 3:
                                        {
                                            fw.write("TEL;TYPE=work,voice;VALUE=uri:tel:" + number + "\r\n");
                                        }
                                        break;

                                        default:
                                        {
                                            fw.write("TEL;TYPE=voice;VALUE=uri:tel:" + number + "\r\n");
                                        }
                                        break;
                                    }
                                }

                                String emailID = "";
                                try {
                                    // Only the first email row of the contact is read. A failing
                                    // query leaves emailID empty, so no EMAIL line is written.
                                    Cursor emailCur = appContext.getContentResolver().query(
                                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                            new String[]{lookupKey}, null);

                                    if (emailCur != null && emailCur.moveToFirst()) {
                                        emailID = emailCur.getString(emailCur.getColumnIndex(
                                                ContactsContract.CommonDataKinds.Email.DATA));
                                    }
                                    if (emailCur != null) {
                                        emailCur.close();
                                    }
                                } catch (Exception e) {
                                    //nothing
                                }

                                // The address is written only when it is non-empty and matches
                                // Android's email pattern.
                                if (!TextUtils.isEmpty(emailID) && Patterns.EMAIL_ADDRESS.matcher(emailID).matches()) {
                                    fw.write("EMAIL:" + emailID + "\r\n");
                                }

                                fw.write("END:VCARD\r\n");
                            }
                            currPos++;
                        }
                        // The writer is closed before file.length() is read so that the recorded
                        // size includes all buffered output.
                        fw.close();

                        BackupData backupData = new BackupData();
                        backupData.setFileName(fileName+".vcf");
                        // The size is stored in whole kilobytes by integer division, so 2,560
                        // bytes becomes "2" and a file under 1,024 bytes becomes "0".
                        backupData.setFileSize(String.valueOf(file.length()/1024));
                        backupData.setTimeInMillies(String.valueOf(System.currentTimeMillis()));
                        backupData.setTotalContacts(total);
                        backupData.setBackupType(1);
                        DBAdapter dbAdapter = new DBAdapter(appContext);
                        dbAdapter.insertBackup(backupData);

                        // View changes and starting the activity must happen on the UI thread, so
                        // the completion steps are posted there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myBackupLayout.setVisibility(View.VISIBLE);
                                backupProgressLinear.setVisibility(View.GONE);
                                txtBackupNow.setText("Backup Now");
                                Intent intent = new Intent(activity,MyBackupsActivity.class);
                                activity.startActivity(intent);
                                // The flag is cleared here once a backup has completed.
                                isMerging = false;
                                loadAds.showFullAd(1);
                            }
                        });
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetBackupUi();
                                Toast.makeText(appContext, "Backup failed", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    finally
                    {
                        // Runs on every exit from the thread. Closing an already closed FileWriter
                        // has no effect, so the earlier close on the success path is harmless. The
                        // contacts cursor is released only here, after the worker has finished
                        // with it.
                        try {
                            fw.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                        cur.close();
                    }
                }
            }).start();
        } else {
            // With no contacts, no file is created and the UI returns straight to idle.
            cur.close();
            resetBackupUi();
        }
    }

    @Override
    public void onBackPressed() {
        // While a backup runs, the user is asked first. Either way, the activity is finished and
        // the process is ended with System.exit(0), which also stops the worker thread mid-file.
        if (isMerging){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle("Alert");
            alertDialog.setMessage("Are you sure you want to stop backing up.?");

            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity().finish();
                    System.exit(0);
                }
            });

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }else {
            getActivity().finish();
            System.exit(0);
        }

    }
}
