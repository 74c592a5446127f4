/*
 * Backs up the device's contacts to a vCard file and shows progress while it runs. onCreateView
 * inflates the layout and shows how long ago the last recorded backup was, and init wires the
 * backup button and the link to the backup list. A tap on the backup button switches to the
 * progress view and calls SyncContacts. SyncContacts queries contacts on the main thread, opens a
 * timestamp-named .vcf file, then writes one card per contact on a worker thread, posting progress
 * and the final result back through runOnUiThread. The isBackingUp flag is shared by the button
 * handler, the worker's callbacks, resetBackupUi and onBackPressed, which asks for confirmation
 * before ending the process in the middle of a backup.
 */
package com.raltavio.backupandrestore.contact.fragments;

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

import com.google.android.gms.ads.AdView;
import com.raltavio.backupandrestore.contact.Advertize.LoadAds;
import com.raltavio.backupandrestore.contact.Database.DBAdapter;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.activity.MyBackupsActivity;
import com.raltavio.backupandrestore.contact.models.BackupData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements MainActivity.BackPressedListener so that onBackPressed can either exit at once or ask
 * first, depending on isBackingUp.
 */
public class BackupContactsFragment extends Fragment implements MainActivity.BackPressedListener{

    ImageView imgBackup;
    TextView txtBackupContactInfo;
    TextView txtContactName;
    TextView txtBackupNow;
    TextView txtInfo;
    ProgressBar contactsProgress;
    /**
     * True from the tap that starts a backup until it completes or fails. Every write to it
     * happens on the main thread, either directly or through runOnUiThread.
     */
    boolean isBackingUp;
    /**
     * myBackupLayout and backupProgressLinear are toggled as a pair: when one is visible the other
     * is gone, which marks idle versus backing up.
     */
    RelativeLayout myBackupLayout;
    LinearLayout backupProgressLinear;
    private TextView txtLatestBackup;
    /**
     * Set in onCreateView before init runs, because init uses it to load the banner and the worker
     * uses it for the full-screen ad after a backup.
     */
    private LoadAds loadAds;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public BackupContactsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.backup_contacts, container,false);

        // Must come before init(view), which calls loadAds.LoadBanner.
        loadAds = LoadAds.getInstance(getContext());

        DBAdapter dbAdapter = new DBAdapter(getContext());
        // A null result means no backup is recorded, and the label is then hidden. Otherwise the
        // value must be a millisecond count, because getTimeString parses it with Long.parseLong.
        String timeStamp = dbAdapter.getLatestBackukpTime();
        MainActivity.setOnBackPressedListener(this);
        // init must run before the label block below, since txtLatestBackup is only looked up
        // inside init.
        init(view);

        if(timeStamp == null){
            txtLatestBackup.setVisibility(View.GONE);
        }else{
            txtLatestBackup.setVisibility(View.VISIBLE);
            txtLatestBackup.setText("Latest Backup : "+ getTimeString(timeStamp));
        }
        return view;
    }

    private void init(View v){

        AdView adView = (AdView) v.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(adView);

        imgBackup = (ImageView) v.findViewById(R.id.imgBackup);
        txtBackupContactInfo = (TextView) v.findViewById(R.id.txtBackupContactInfo);
        txtContactName = (TextView) v.findViewById(R.id.txtContactName);
        txtBackupNow = (TextView) v.findViewById(R.id.txtBackupNow);
        txtInfo = (TextView)v.findViewById(R.id.txtInfo);
        contactsProgress = (ProgressBar)v.findViewById(R.id.progressBar);
        myBackupLayout = (RelativeLayout) v.findViewById(R.id.myBackupLayout);
        backupProgressLinear = (LinearLayout)v.findViewById(R.id.backupProgressLinear);
        txtLatestBackup = (TextView) v.findViewById(R.id.txtLatestBackup);
        // Starts in the idle state: the backup-list entry is shown and the progress block is
        // hidden.
        myBackupLayout.setVisibility(View.VISIBLE);
        backupProgressLinear.setVisibility(View.GONE);


        imgBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isBackingUp stops a second tap from starting a second backup thread while one is
                // running.
                if(!isBackingUp){

                    myBackupLayout.setVisibility(View.GONE);
                    backupProgressLinear.setVisibility(View.VISIBLE);
                    txtBackupNow.setText("Backing up...");


                    // isBackingUp is set before SyncContacts so the flag already holds if the call
                    // throws; the catch then clears it and restores the layout.
                    try {
                        isBackingUp = true;
                        SyncContacts();
                    } catch (Exception e) {
                        e.printStackTrace();
                        resetBackupUi();
                    }
                }
            }
        });


        // This layout is hidden while a backup runs, so the backup list can only be opened from
        // the idle state.
        myBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), MyBackupsActivity.class);
                startActivity(i);
            }
        });


    }

    /**
     * Turns a millisecond timestamp string into a relative phrase. It truncates the elapsed time
     * to whole seconds, minutes, hours and days and reports the largest unit that is at least one.
     * For example, 90,000 ms elapsed gives 90 seconds, 1 minute and 0 hours, so the result is "1
     * minute ago". 51 hours gives 2 days and "2 days ago". A timestamp in the future, or less than
     * a second old, yields "a moment ago". A non-numeric string makes Long.parseLong throw
     * NumberFormatException.
     */
    private String getTimeString(String timestamp) {
        long time = Long.parseLong(timestamp);
        long currentTime = System.currentTimeMillis();

        long difSeconds = (currentTime - time) / 1000;
        long difMinutes = difSeconds / 60;
        long difHours = difMinutes / 60;
        long difDays = difHours / 24;

        if(difDays > 0){
            if(difDays > 1){
                return difDays+" days ago";
            }
            return difDays+" day ago";
        }
        else if(difHours > 0){
            if(difHours > 1){
                return difHours+" hours ago";
            }
            return difHours+" hour ago";
        }
        else if(difMinutes > 0){
            if(difMinutes > 1){
                return difMinutes+" minutes ago";
            }
            return difMinutes+" minute ago";
        }
        else if(difSeconds> 0){
            if(difSeconds > 1){
                return difSeconds+" seconds ago";
            }
            return difSeconds+" second ago";
        }
        else {
            return "a moment ago";
        }


    }

    /**
     * Must be called on the main thread with the fragment attached, since it uses getContext and
     * getActivity and touches views through resetBackupUi. It throws only when the output file
     * cannot be opened, after closing the contacts cursor. Otherwise it returns as soon as the
     * worker thread starts, and the worker reports success or failure itself. From then on the
     * worker owns the contacts cursor and the writer and closes them in its finally block.
     */
    public void SyncContacts() throws Exception {

        // Captured up front so that the worker thread uses the application context and this
        // activity instance instead of calling getContext or getActivity later.
        final Context appContext = getContext().getApplicationContext();
        final Activity activity = getActivity();
        // Queries every contact with all columns. This cursor drives the loop and supplies each
        // contact's id, display name and phone-number flag.
        Cursor contacts = getContext().getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        // An empty contacts table skips the whole backup: no file is created and no record is
        // stored; the progress view is hidden again and isBackingUp is cleared.
        if (contacts.moveToFirst()) {

            final int contactIdIdx = contacts.getColumnIndex(ContactsContract.Contacts._ID);
            final int nameIdx = contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);


            // The same millisecond string names the file on disk and, with ".vcf" added, the file
            // name stored in the backup record.
            final String vcfName = String.valueOf(System.currentTimeMillis());
            final File vcfFile = new File(getActivity().getExternalFilesDir(null), vcfName+".vcf");
            vcfFile.setReadable(true);
            final FileWriter fw;
            try {
                // Opening the writer on the main thread means a failure to create the file
                // surfaces as the exception caught in the button handler, which restores the idle
                // layout.
                fw = new FileWriter(vcfFile);
            } catch (IOException e) {
                contacts.close();
                throw e;
            }
            // Taken after moveToFirst succeeded, so it is at least 1 and the progress division
            // below cannot divide by zero. It counts every contact row, including contacts that
            // later get no card, and this total is what the backup record stores.
            final int totalContacts = contacts.getCount();


            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Rows are visited by index with moveToPosition, so the loop does not
                        // depend on where earlier calls left the cursor.
                        for (int i = 0; i < contacts.getCount(); i++) {

                            contacts.moveToPosition(i);
                            String id = contacts.getString(contactIdIdx);
                            String name = contacts.getString(nameIdx);
                            String fname = "";
                            String lname = "";
                            String mname = "";
                            Cursor cursor = null;
                            try {
                                // Selects the structured-name data row of this contact, with the
                                // MIME type and contact id bound as parameters. The rows are
                                // sorted by given name, and only the first one is read.
                                String where = ContactsContract.Data.MIMETYPE + " = ?" + " AND " + ContactsContract.Data.CONTACT_ID + " = ?";
                                String[] params = new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, id};
                                cursor = appContext.getContentResolver().query(
                                        ContactsContract.Data.CONTENT_URI, null,
                                        where, params,
                                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                                // Skip the contact if the name query gave no cursor
                                if (cursor == null) {
                                    continue;
                                }
                                // The count check guards the getString calls. An exception inside
                                // the try leaves any name part not yet read at its empty default.
                                cursor.moveToFirst();
                                if (cursor.getCount() > 0) {
                                    String columnName = ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME;
                                    fname = cursor.getString(cursor
                                            .getColumnIndex(columnName));
                                    columnName = ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME;
                                    lname = cursor.getString(cursor
                                            .getColumnIndex(columnName));
                                    columnName = ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME;
                                    mname = cursor.getString(cursor.getColumnIndex(columnName));

                                }
                            } catch (Exception e) {

                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                            // Semicolons are removed because the N line written below uses ';' to
                            // separate its fields. A null part becomes "", so the line never
                            // contains the text "null".
                            if (lname == null)
                                lname = "";
                            else
                                lname = lname.replaceAll(";", "");
                            if (fname == null)
                                fname = "";
                            else
                                fname = fname.replaceAll(";", "");
                            if (mname == null)
                                mname = "";
                            else
                                mname = mname.replaceAll(";", "");
                            // With no display name, the fallback is family name, a space, then
                            // given name. For example, family "B" and given "A" give "B A". If
                            // both parts are empty this is a single space, which the blank check
                            // below treats as no name.
                            if (name == null)
                                name = lname + " " + fname;
                            else
                                name = name.replaceAll(";", "");


                            // HAS_PHONE_NUMBER comes from the main contacts cursor, so it is read
                            // at the current row position set by moveToPosition.
                            int hasPhoneNumber = contacts.getInt(contacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                            int fType = -1;
                            String phoneNumber = "";
                            List<String> numbers = new ArrayList<>();
                            List<Integer> types = new ArrayList<>();

                            // Only contacts flagged with a phone number are queried for numbers;
                            // for the rest phoneNumber stays "" and no number is collected, so no
                            // TEL line is written.
                            if (hasPhoneNumber > 0) {
                                Cursor pCur = null;

                                try {
                                    // Fetches every phone row of this contact. The id is joined
                                    // directly into the selection text instead of being passed as
                                    // a parameter.
                                    pCur = appContext.getContentResolver()
                                            .query(
                                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                    null,
                                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                            + " = " + id, null, null);
                                    // Final copies let the UI runnable read this iteration's index
                                    // and name after the loop has moved on.
                                    final int finalI = i;
                                    final String fullname = name;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (fullname == null) {
                                                txtContactName.setText("");
                                            } else {
                                                txtContactName.setText(fullname + "");
                                            }
                                            txtBackupContactInfo.setText("Backup contact " + (finalI+1) + " of " + totalContacts);
                                            // Multiplying before dividing keeps the percentage
                                            // from truncating to 0. For example, contact index 4
                                            // of 20 shows "Backup contact 5 of 20" and 5 * 100 /
                                            // 20 = 25. This update is posted only from inside the
                                            // phone-number branch, so the bar moves only for
                                            // contacts that have a phone number.
                                            int pr = ((finalI+1) * 100) / totalContacts;
                                            contactsProgress.setProgress(pr);
                                        }
                                    });
                                    if (pCur.moveToFirst()) {
                                        // These println calls only echo the name and number to
                                        // standard output. The lines that go into the file are
                                        // written further down.
                                        System.out.println( "N:" + lname + ";" + fname + ";" + mname + ";;");

                                        // Each pass collects the row's number and type, so every
                                        // number of the contact gets its own TEL line.
                                        do {
                                            phoneNumber = pCur.getString(pCur
                                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            System.out.println( "FN:" + name + " "
                                                    + phoneNumber);

                                            if ((name != null && !name.trim()
                                                    .equalsIgnoreCase(""))
                                                    || (phoneNumber != null && !phoneNumber
                                                    .equalsIgnoreCase(""))) {

                                                // A row's number and type are collected only when
                                                // the contact has a name or a number.
                                                fType = pCur.getInt(pCur
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                                numbers.add(phoneNumber);
                                                types.add(fType);
                                                Log.d("phoneNumber:",phoneNumber);

                                            }
                                        } while (pCur.moveToNext());
                                    }
                                } catch (Exception e) {
                                } finally {
                                    if (pCur != null) {
                                        pCur.close();
                                    }
                                }

                            }

                            // phoneNumber holds the number from the last phone row read, or ""
                            // when no phone query ran. A contact gets a card when it has a
                            // non-blank name or that number is non-empty.
                            if ((name != null && !name.trim().equalsIgnoreCase("")) || (phoneNumber != null && !phoneNumber.equalsIgnoreCase(""))) {
                                String emailid = "";
                                // Each card is a vCard 4.0 block with CRLF line endings, written
                                // to the shared writer in contact order.
                                fw.write("BEGIN:VCARD\r\n");
                                fw.write("VERSION:4.0\r\n");
                                // The N value has five fields in the order family, given, middle,
                                // prefix and suffix, with the last two left empty.
                                fw.write("N:" + lname + ";" + fname + ";" + mname+ ";;\r\n");
                                fw.write("FN:" + name + "\r\n");


                                // One TEL line per collected number. Home, mobile and work
                                // keep their type; any other type (other, main,
                                // custom and so on) is written as a plain voice number.
                                for (int n = 0; n < numbers.size(); n++) {
                                    String number = numbers.get(n);
                                    switch (types.get(n)) {
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                            fw.write("TEL;TYPE=home,voice;VALUE=uri:tel:"
                                                    + number + "\r\n");
                                            break;
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                            fw.write("TEL;TYPE=mobile,voice;VALUE=uri:tel:"
                                                    + number + "\r\n");
                                            break;
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                            fw.write("TEL;TYPE=work,voice;VALUE=uri:tel:"
                                                    + number + "\r\n");
                                            break;
                                        default:
                                            fw.write("TEL;TYPE=voice;VALUE=uri:tel:"
                                                    + number + "\r\n");
                                            break;
                                    }
                                }

                                // Retrieve e-mail address from Contacts database
                                Cursor emails = null;
                                // The email lookup binds the contact id as a parameter, unlike the
                                // phone query above.
                                String emailContactWhere = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?";
                                String[] emailWhereParams = new String[]{id};
                                try {
                                    emails =
                                            appContext.getContentResolver()
                                                    .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                                            null,
                                                            emailContactWhere,
                                                            emailWhereParams,
                                                            null);

                                    // Only the first email row is used. Any further addresses of
                                    // the contact are ignored.
                                    if (null != emails && emails.moveToFirst()) {
                                        emailid = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                    }
                                } catch (Exception e1) {
                                } finally {
                                    if (null != emails) {
                                        try {
                                            emails.close();
                                        } catch (Exception e2) {

                                        }
                                    }

                                }

                                // The address is written only when it is non-empty and matches
                                // Patterns.EMAIL_ADDRESS. Otherwise the card ends without an EMAIL
                                // line.
                                if (!TextUtils.isEmpty(emailid) && Patterns.EMAIL_ADDRESS.matcher(emailid).matches()) {
                                    fw.write("EMAIL:" + emailid + "\r\n");

                                }

                                fw.write("END:VCARD\r\n");
                            }
                        }

                        // Closing the writer here flushes the buffered text, so vcfFile.length()
                        // below reflects the full file.
                        fw.close();

                        BackupData backupData = new BackupData();
                        backupData.setFileName(vcfName+".vcf");
                        // The size is stored in whole kilobytes by integer division. For example,
                        // 1,500 bytes is recorded as "1", and anything under 1,024 bytes as "0".
                        backupData.setFileSize(String.valueOf(vcfFile.length() / 1024));
                        // The record's time is taken when writing ends, so it can be later than
                        // the time used in the file name.
                        backupData.setTimeInMillies(String.valueOf(System.currentTimeMillis()));
                        backupData.setTotalContacts(totalContacts);
                        backupData.setBackupType(DBAdapter.LOCAL);
                        // The record is inserted only after every card is written and the writer
                        // is closed. A write failure jumps to the catch block, and no record is
                        // stored.
                        new DBAdapter(appContext).insertBackup(backupData);
                        // The view changes must run on the main thread. This block returns the
                        // screen to idle and then opens the backup list.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myBackupLayout.setVisibility(View.VISIBLE);
                                backupProgressLinear.setVisibility(View.GONE);
                                txtBackupNow.setText("Backup Now");

                                Intent i = new Intent(activity, MyBackupsActivity.class);
                                activity.startActivity(i);
                                // On success isBackingUp is reset here; an IOException resets it in
                                // the catch below.
                                isBackingUp = false;
                                loadAds.showFullAd(1);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        // resetBackupUi changes views, so it is posted to the main thread rather
                        // than called from the worker.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetBackupUi();
                            }
                        });
                    } finally {
                        // Runs on every exit from the worker, success or exception, so the writer
                        // and the contacts cursor are always closed. On success the writer was
                        // already closed above.
                        try {
                            fw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        contacts.close();
                    }
                }
            }).start();
        } else {
            contacts.close();
            resetBackupUi();
        }
    }

    /** Shows the backup button again and clears isBackingUp after a backup that did not finish. */
    private void resetBackupUi() {
        isBackingUp = false;
        myBackupLayout.setVisibility(View.VISIBLE);
        backupProgressLinear.setVisibility(View.GONE);
        txtBackupNow.setText("Backup Now");
    }

    @Override
    public void onBackPressed() {
        // During a backup the user must confirm first. Choosing Cancel leaves the worker thread
        // running and the progress view in place.
        if(isBackingUp){

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Alert");
            builder.setMessage("Are you sure you want to stop backing up.?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity().finish();
                    // System.exit ends the whole process, which also stops a running backup thread
                    // partway through, leaving a partial file and no backup record.
                    System.exit(0);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
        else{
            // When idle, the back key finishes the activity and ends the process at once, with no
            // dialog.
            getActivity().finish();
            System.exit(0);
        }
    }
}
