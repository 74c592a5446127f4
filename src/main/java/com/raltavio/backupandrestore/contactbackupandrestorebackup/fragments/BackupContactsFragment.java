/*
 * Exports the device's contacts into a timestamped vCard file in the app's external files folder
 * and records that backup in the local database. Tapping the backup image swaps the "My Backups"
 * panel for a progress panel and calls SyncContacts. SyncContacts opens the contacts cursor and
 * the output file on the UI thread, then writes the cards on a worker thread that posts progress
 * and the final result back through runOnUiThread. The isMerging flag is shared by the tap
 * handler, the worker's completion code and onBackPressed, which asks for confirmation before
 * ending the process while an export runs.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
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
import com.raltavio.backupandrestore.contactbackupandrestorebackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.Database.DBAdapter;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.activity.MainActivity;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.activity.MyBackupsActivity;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.BackupData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackupContactsFragment extends Fragment implements MainActivity.BackPressedListener {

    /**
     * These view references are assigned in init and are read both on the UI thread and from
     * Runnables the export thread posts back to it.
     */
    ImageView imgBackup;
    TextView txtBackupContactInfo;
    TextView txtContactName;
    TextView txtBackupNow;
    TextView txtInfo;
    ProgressBar contactsProgress;
    RelativeLayout myBackupLayout;
    LinearLayout backupProgressLinear;
    private TextView txtLatestBackup;
    /**
     * Shared ad helper obtained as a singleton in onCreateView. It loads the banner in init and
     * shows a full-screen ad after a successful export.
     */
    private LoadAds loadAds;
    boolean isMerging;

    /**
     * Empty public constructor, which the framework needs in order to re-create the fragment.
     */
    public BackupContactsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init must run before the latest-backup check below, because it assigns txtLatestBackup.
        View view = inflater.inflate(R.layout.backup_contacts, container, false);

        loadAds = LoadAds.getInstance(getContext());

        DBAdapter dbAdapter = new DBAdapter(getContext());
        // Holds the stored time of the newest backup as a millisecond string, or null when the
        // database holds no backup, in which case the label stays hidden.
        String latestBackup = dbAdapter.getLatestBackukpTime();
        // Registers this fragment with MainActivity through a static setter, so back presses reach
        // onBackPressed below.
        MainActivity.setOnBackPressedListener(this);
        init(view);

        if (latestBackup == null) {
            txtLatestBackup.setVisibility(View.GONE);
        } else {
            txtLatestBackup.setVisibility(View.VISIBLE);
            String latestBackupTime = getTimeString(latestBackup);
            txtLatestBackup.setText("Latest Backup : " + latestBackupTime);
        }

        return view;
    }

    /**
     * Binds the views and starts in the idle state: the "My Backups" panel shown and the progress
     * panel hidden. It also wires the two click handlers.
     */
    private void init(View view) {

        AdView buttonAd = (AdView) view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(buttonAd);

        imgBackup = (ImageView) view.findViewById(R.id.imgBackup);
        txtBackupContactInfo = (TextView) view.findViewById(R.id.txtBackupContactInfo);
        txtContactName = (TextView) view.findViewById(R.id.txtContactName);
        txtBackupNow = (TextView) view.findViewById(R.id.txtBackupNow);
        txtInfo = (TextView) view.findViewById(R.id.txtInfo);
        contactsProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        myBackupLayout = (RelativeLayout) view.findViewById(R.id.myBackupLayout);
        backupProgressLinear = (LinearLayout) view.findViewById(R.id.backupProgressLinear);
        txtLatestBackup = (TextView) view.findViewById(R.id.txtLatestBackup);
        myBackupLayout.setVisibility(View.VISIBLE);
        backupProgressLinear.setVisibility(View.GONE);

        imgBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isMerging stops a second tap from starting a second export thread. It is cleared
                // on the UI thread when the export ends, or when it fails.
                if (!isMerging) {
                    myBackupLayout.setVisibility(View.GONE);
                    backupProgressLinear.setVisibility(View.VISIBLE);
                    txtBackupNow.setText("Backing up...");
                    try {
                        isMerging = true;
                        SyncContacts();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Reached when SyncContacts throws before the worker thread starts, for
                        // example when the FileWriter cannot be opened. The views go back to the
                        // idle state and isMerging is cleared, so a later tap can try again.
                        resetBackupViews();
                    }
                }
            }
        });

        myBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the "My Backups" panel opens the list of saved backups.
                Intent intent = new Intent(getContext(), MyBackupsActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Turns a stored millisecond timestamp into a coarse "ago" phrase using whole seconds and
     * integer division. Only the largest nonzero unit is reported. For example, 90000 s gives 1
     * day, so the result is "1 day ago". 5400 s gives 0 days and 1 hour, so "1 hour ago". 45 s
     * gives "45 seconds ago". Long.parseLong throws if the stored string is not a number.
     */
    private String getTimeString(String latestBackup) {

        long timeinmillisSinceBackup = Long.parseLong(latestBackup);
        long delta = (System.currentTimeMillis() - timeinmillisSinceBackup) / 1000;
        long days = delta / 60 / 60 / 24;
        // hours and minutes are totals, not remainders: 5400 s gives hours 1 and minutes 90. The
        // else-if chain makes sure only the first nonzero unit is used.
        long hours = delta / 60 / 60;
        long minutes = delta / 60;

        String dateDiff = "";
        if (days > 0) {
            if (days > 1) {
                dateDiff = days + " days ago";
            } else {
                dateDiff = days + " day ago";
            }
        } else if (hours > 0) {
            if (hours > 1) {
                dateDiff = hours + " hours ago";
            } else {
                dateDiff = hours + " hour ago";
            }
        } else if (minutes > 0) {
            if (minutes > 1) {
                dateDiff = minutes + " minutes ago";
            } else
                dateDiff = minutes + " minute ago";
        } else if (delta % 60 > 0) {
            long seconds = delta % 60;
            if (seconds > 1) {
                dateDiff = seconds + " seconds ago";
            } else
                dateDiff = seconds + " second ago";
        } else {
            dateDiff = "a moment ago";
        }

        return dateDiff;

    }

    /**
     * Restores the idle layout and clears isMerging. It must run on the UI thread, so the worker
     * reaches it through runOnUiThread.
     */
    private void resetBackupViews() {
        myBackupLayout.setVisibility(View.VISIBLE);
        backupProgressLinear.setVisibility(View.GONE);
        txtBackupNow.setText("Backup Now");
        isMerging = false;
    }

    /**
     * Starts one export. The contacts cursor, the column indices and the FileWriter are created
     * here on the calling thread and captured as finals by the worker thread. From then on the
     * worker owns them and closes them. The method returns as soon as the thread starts, and the
     * result arrives later through posted Runnables.
     */
    public void SyncContacts() throws Exception {

        final Context appContext = getContext().getApplicationContext();
        final Activity activity = getActivity();
        Cursor phones =  getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,null,null, null);
        if(phones.moveToFirst()) {
            // nameColumn holds the index of the contact _ID column. Both indices are looked up
            // once and reused for every row.
            final int nameColumn = phones.getColumnIndex(ContactsContract.Contacts._ID);
            final int displayNameColumn = phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

            // The current time in milliseconds names the file, for example 1700000000000.vcf. The
            // same base name is stored in the database record.
            final String fileName = String.valueOf(System.currentTimeMillis());
            final File myFile = new File(getActivity().getExternalFilesDir(null), fileName + ".vcf");
            myFile.setReadable(true);
            final FileWriter fWriter = new FileWriter(myFile);

            // total is the full cursor count. It is used both for the progress text and as the
            // stored contact total, including contacts that end up skipped below.
            final int total = phones.getCount();
            Thread thread = new Thread(new Runnable(){
                @Override
                public void run() {
                    try{
                        for(int i = 0; i < phones.getCount(); i++) {
                            phones.moveToPosition(i);
                            String contactId = phones.getString(nameColumn);
                            String displayName = phones.getString(displayNameColumn);

                            String firstName = "", middleName = "",  familyName = "";
                            Cursor cur = null;
                            try {
                                String where = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?";
                                String[] params = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contactId};
                                // Fetches this contact's structured-name row, sorted by given
                                // name. Only the first row is read, and any query failure leaves
                                // the three name parts empty.
                                cur =  appContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,null, where,params,ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

                                // a contact whose name data can't be queried is left out of the backup
                                if (cur == null) {
                                    continue;
                                }

                                if (!cur.moveToFirst()) {

                                } else {
                                    firstName = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                    familyName = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                                    middleName = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                                }

                            } catch (Exception e) {

                            } finally {
                                if (cur != null) {
                                    cur.close();
                                }
                            }

                            // Semicolons are stripped because the N line joins family, given and
                            // middle names with ";". A stray one would shift the fields. Null
                            // parts become empty strings.
                            if(middleName == null) {
                                middleName = "";
                            } else {
                                middleName = middleName.replaceAll(";", "");
                            }
                            if(firstName == null) {
                                firstName = "";
                            } else {
                                firstName = firstName.replaceAll(";", "");
                            }
                            if(familyName == null) {
                                familyName = "";
                            } else {
                                familyName = familyName.replaceAll(";", "");
                            }

                            if(displayName == null) {
                                // With no display name, a fallback is built as "family first". If
                                // both parts are empty this is a single space, which trims to
                                // empty.
                                displayName = familyName + " " + firstName;
                            } else {
                                displayName = displayName.replaceAll(";", "");
                            }

                            int phoneType = -1;
                            String phoneNo = "";
                            List<String> numbers = new ArrayList<>();
                            List<Integer> types = new ArrayList<>();

                            // Phone rows are only queried when the contact reports a phone number.
                            // So the progress update below also fires only for such contacts.
                            if (phones.getInt(phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {

                                Cursor pCur = null;

                                try{
                                    pCur = appContext.getContentResolver().query(
                                            Phone.CONTENT_URI, null,
                                            Phone.CONTACT_ID + " = " + contactId,
                                            null, null);
                                    // finalI is one-based for display. With total 12, contact 3
                                    // shows "Backup contact 3 of 12" and progress 3 * 100 / 12 =
                                    // 25. The values are copied into finals because the Runnable
                                    // runs later on the UI thread.
                                    final int finalI = i + 1;
                                    final String fullname = displayName;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run(){

                                            if (fullname == null) {
                                                txtContactName.setText("");
                                            } else {
                                                txtContactName.setText(fullname + "");
                                            }
                                            txtBackupContactInfo.setText("Backup contact " + finalI + " of " + total);
                                            int progressValue = finalI * 100 / total;
                                            contactsProgress.setProgress(progressValue);
                                        }
                                    });

                                    if (pCur != null && pCur.moveToFirst()) {
                                        System.out.println("N:" + familyName + ";" + firstName + ";" + middleName + ";;");
                                        // Each pass collects the row's number and type, so every
                                        // phone row of the contact reaches the file.
                                        do {
                                            phoneNo = pCur.getString(pCur
                                                    .getColumnIndex(Phone.NUMBER));
                                            System.out.println("FN:" + displayName
                                                    + " " + phoneNo);
                                            // A phone row is kept when the contact has a non-blank
                                            // name or the row has a non-empty number. The number
                                            // and its type are stored at the same index of the two
                                            // lists, so the TEL loop can pair them.
                                            if ((displayName != null && !displayName.trim().equalsIgnoreCase(""))
                                                    ||
                                                    (phoneNo != null && !phoneNo.equalsIgnoreCase(""))) {

                                                phoneType = pCur
                                                        .getInt(pCur
                                                                .getColumnIndex(Phone.TYPE));
                                                numbers.add(phoneNo);
                                                types.add(phoneType);
                                                Log.d("phoneNumber:", phoneNo);
                                            }
                                        } while (pCur.moveToNext()) ;

                                    }
                                } catch (Exception ex) {

                                } finally {
                                    if (pCur != null) {
                                        pCur.close();
                                    }
                                }

                            }

                            // phoneNo holds the last number read, or "" if none was read. For
                            // example, a contact with no name parts, no display name and no phone
                            // rows gets the name " " and phoneNo "", fails both tests and produces
                            // no card.
                            if ((displayName != null && !displayName.trim().equalsIgnoreCase( "")) ||
                                    (phoneNo != null && !phoneNo.equalsIgnoreCase(""))) {
                                fWriter.write("BEGIN:VCARD\r\n");
                                fWriter.write("VERSION:4.0\r\n");
                                fWriter.write("N:" + familyName + ";" + firstName + ";" + middleName
                                        + ";;\r\n");
                                fWriter.write("FN:" + displayName + "\r\n");
                                // One TEL line per collected number. These values follow the
                                // Android Phone type constants: 1 is home, 2 is mobile and 3 is
                                // work. Any other type is written as a plain voice number.
                                for (int n = 0; n < numbers.size(); n++) {
                                    String number = numbers.get(n);
                                    switch (types.get(n)) {
                                        case 1:
                                            fWriter.write("TEL;" + "TYPE=home,voice" + ";" + "VALUE=uri" + ":"
                                                    + "tel:" + number + "\r\n");
                                            break;

                                        case 2:
                                            fWriter.write("TEL;" + "TYPE=mobile,voice" + ";" + "VALUE=uri" + ":"
                                                    + "tel:" + number + "\r\n");
                                            break;

                                        case 3:
                                            fWriter.write("TEL;" + "TYPE=work,voice" + ";" + "VALUE=uri" + ":" +
                                                    "tel:" + number + "\r\n");
                                            break;

                                        default:
                                            fWriter.write("TEL;TYPE=voice;VALUE=uri:tel:" + number + "\r\n");
                                            break;
                                    }
                                }

                                String email = "";
                                Cursor emails = null;
                                try {
                                    // Only the first email row of the contact is read, and lookup
                                    // failures leave email empty.
                                    emails = appContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);

                                    if (emails != null && emails.moveToFirst()) {
                                        email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                    }
                                } catch (Exception e){

                                } finally {
                                    if (emails != null) {
                                        emails.close();
                                    }
                                }

                                if (!TextUtils.isEmpty(email)) {
                                    // The address is written only if Android's email pattern
                                    // accepts it. Otherwise the card is closed without an EMAIL
                                    // line.
                                    if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                        fWriter.write("EMAIL:" + email + "\r\n");
                                    }
                                }

                                fWriter.write("END:VCARD\r\n");
                            }
                        }
                        // Closing the writer flushes the buffered text, so myFile.length() below
                        // measures the complete file.
                        fWriter.close();

                        BackupData backupData = new BackupData();
                        backupData.setFileName(fileName + ".vcf");
                        // The size is stored in whole kilobytes by integer division. For example,
                        // 3000 bytes is stored as "2", and anything under 1024 bytes is stored as
                        // "0".
                        long size = (myFile.length()) / 1024;
                        backupData.setFileSize(String.valueOf(size));
                        String timeInMillis = String.valueOf(System.currentTimeMillis());
                        backupData.setTimeInMillies(timeInMillis);
                        backupData.setTotalContacts(total);
                        // Records this export as type 1, with the completion time rather than the
                        // start time used in the file name.
                        backupData.setBackupType(1);

                        DBAdapter dbAdapter = new DBAdapter(appContext);
                        dbAdapter.insertBackup(backupData);

                        // On success the idle layout is restored, the backup list is opened and
                        // isMerging is cleared, so a new backup can start. A full-screen ad is
                        // then requested.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myBackupLayout.setVisibility(View.VISIBLE);
                                backupProgressLinear.setVisibility(View.GONE);
                                txtBackupNow.setText("Backup Now");
                                Intent intent = new Intent(activity, MyBackupsActivity.class);
                                activity.startActivity(intent);
                                isMerging = false;
                                loadAds.showFullAd(1);
                            }
                        });

                    }catch (IOException e){
                        // A write failure closes the writer, ignoring a second failure, and resets
                        // the views on the UI thread. No database record is written in this case.
                        e.printStackTrace();
                        try {
                            fWriter.close();
                        } catch (IOException ignored) {
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetBackupViews();
                            }
                        });
                    } finally {
                        // The worker closes the contacts cursor however the try block ends,
                        // because the calling thread hands it over and never closes it itself.
                        phones.close();
                    }

                }
            });
            thread.start();

        } else {
            // An empty contacts cursor ends the export at once without creating a file. The cursor
            // is closed here because no worker thread will take it.
            phones.close();
            resetBackupViews();
        }
    }

    @Override
    public void onBackPressed() {

        // While an export runs, leaving needs confirmation. Choosing "Yes" finishes the activity
        // and ends the whole process with System.exit, which also stops the export thread partway
        // through the file. With no export running, the app exits straight away.
        if ( isMerging ) {
            // Alert box
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Alert");
            builder.setMessage("Are you sure you want to stop backing up.?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity().finish();
                    System.exit(0);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();

        } else {
            getActivity().finish();
            System.exit(0);
        }

    }

}
