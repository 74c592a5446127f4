/*
 * Exports every device contact into a vCard 4.0 file and records each finished export in the local
 * backup database. onCreateView reads the latest backup time to show a relative "ago" label, and
 * init wires the backup button and the link to the backups list. A tap sets isMerging and swaps
 * the idle layout for the progress layout. SyncContacts then queries contacts on the UI thread and
 * hands the row walk and file writing to a background thread, which posts progress and completion
 * back through runOnUiThread. isMerging is shared by the click handler, the worker's completion
 * paths and onBackPressed, which asks for confirmation while it is set.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.fragments;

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
import com.raltavio.backupandrestore.contactsmanagerbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactsmanagerbackup.Database.DBAdapter;
import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.activity.MainActivity;
import com.raltavio.backupandrestore.contactsmanagerbackup.activity.MyBackupsActivity;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.BackupData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives back presses from MainActivity once onCreateView registers it through
 * setOnBackPressedListener.
 */
public class BackupContactsFragment extends Fragment implements MainActivity.BackPressedListener {

    ImageView imgBackup;
    TextView txtBackupContactInfo, txtContactName, txtBackupNow, txtInfo;
    private TextView txtLatestBackup;
    ProgressBar contactsProgress;
    RelativeLayout myBackupLayout;
    LinearLayout backupProgressLinear;
    private LoadAds loadAds;
    /**
     * True from the backup tap until the worker finishes, fails or finds no contacts. Every write
     * to it happens on the UI thread, directly or through runOnUiThread.
     */
    boolean isMerging;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.backup_contacts, container, false);

        // Must be assigned before init runs, because init loads the banner through it.
        loadAds = LoadAds.getInstance(getContext());

        DBAdapter dbAdapter = new DBAdapter(getContext());
        // A null result means no backup exists yet and hides the label. Any other value is parsed
        // as epoch milliseconds by getTimeString.
        String dateTime = dbAdapter.getLatestBackukpTime();
        MainActivity.setOnBackPressedListener(this);

        // init assigns txtLatestBackup and the other views, so it has to run before the label is
        // touched below.
        init(view);
        if (dateTime==null)
        txtLatestBackup.setVisibility(View.GONE);

        else {
            txtLatestBackup.setVisibility(View.VISIBLE);
            // For example, a backup taken 90 minutes ago shows "Latest Backup : 1 hour ago".
            txtLatestBackup.setText("Latest Backup : "+getTimeString(dateTime));

        }

        return view;
    }


    private void init(View view) {

        AdView bannerAdView = (AdView) view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(bannerAdView);
        imgBackup = (ImageView) view.findViewById(R.id.imgBackup);
        txtBackupContactInfo = (TextView) view.findViewById(R.id.txtBackupContactInfo);
        txtContactName = (TextView) view.findViewById(R.id.txtContactName);
        txtBackupNow = (TextView) view.findViewById(R.id.txtBackupNow);
        txtInfo = (TextView) view.findViewById(R.id.txtInfo);
        contactsProgress = (ProgressBar) view.findViewById(R.id.progressBar);
        myBackupLayout = (RelativeLayout) view.findViewById(R.id.myBackupLayout);
        backupProgressLinear = (LinearLayout) view.findViewById(R.id.backupProgressLinear);
        txtLatestBackup = (TextView) view.findViewById(R.id.txtLatestBackup);


        // Starts in the idle state. The progress layout is shown only while a backup runs.
        myBackupLayout.setVisibility(View.VISIBLE);
        backupProgressLinear.setVisibility(View.GONE);

        imgBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that arrive while a backup is running are ignored.
                if (!isMerging) {
                    myBackupLayout.setVisibility(View.GONE);
                    backupProgressLinear.setVisibility(View.VISIBLE);
                    txtBackupNow.setText("Backing up...");
                    try {
                        // Any exception thrown before the thread starts, for example while opening
                        // the file, restores the idle view and clears isMerging.
                        isMerging = true;
                        SyncContacts();
                    } catch (Exception e) {
                        e.printStackTrace();
                        resetBackupUi();

                    }
                }

            }
        });


        // The backups list can only be opened from the idle state, because this layout is GONE
        // while a backup runs.
        myBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MyBackupsActivity.class);
                startActivity(intent);
            }
        });


    }



    /**
     * Returns the screen to the idle state set up in init and clears isMerging. It touches views,
     * so the worker calls it through runOnUiThread.
     */
    private void resetBackupUi() {
        myBackupLayout.setVisibility(View.VISIBLE);
        backupProgressLinear.setVisibility(View.GONE);
        txtBackupNow.setText("Backup Now");
        isMerging = false;
    }

    /**
     * Parses the stored epoch milliseconds and divides the elapsed time down with truncating
     * integer division. It returns the largest non-zero unit, singular only when the count is
     * exactly 1. For example, 7,500,000 ms gives 7500 s, 125 min, 2 h and 0 days, so it returns "2
     * hours ago". A time in the future gives negative counts and falls through to "a moment ago".
     * A non-numeric string throws NumberFormatException.
     */
    private String getTimeString(String millisec) {
        long timeMillies = Long.parseLong(millisec);
        long currentMillisec = System.currentTimeMillis();

        long durationMillis = currentMillisec - timeMillies;

        long seconds = durationMillis / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        if(days>0)
            if(days>1)
                return days+" days ago";
            else
                return days+" day ago";
        else if(hours>0)
            if(hours>1)
                return hours+" hours ago";
            else
                return hours+" hour ago";
        else if(minutes>0)
            if(minutes>1)
                return minutes+" minutes ago";
            else
                return minutes+" minute ago";
        else if(seconds>0)
            if(seconds>1)
                return seconds+" seconds ago";
            else
                return seconds+" second ago";
        else
            return "a moment ago";


    }

    /**
     * Writes one vCard file per call under the app's external files dir, named by the current time
     * in milliseconds, e.g. "1700000000000.vcf". The cursor is read on the calling thread only up
     * to moveToFirst; all rows are then walked on a background thread. When the contacts table is
     * empty, nothing is written, no thread starts, and the idle view is restored with isMerging
     * cleared.
     */
    public void SyncContacts() throws Exception {
        // The worker uses only this application context and the captured activity, never
        // getContext or getActivity from the background thread.
        final Context appContext = getContext().getApplicationContext();
        final Activity activity = getActivity();
        // Null projection, selection and sort order return all columns of every contact row in the
        // provider's default order.
        Cursor phones = getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (phones.moveToFirst()) {
            final File dir;

            // Column indexes are looked up once and reused for every row in the worker.
            int id_Column = phones.getColumnIndex(ContactsContract.Contacts._ID);
            int name_Column = phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            // The same millisecond string later names the database record, so the file name and
            // the stored name match.
            final String fileName = String.valueOf(System.currentTimeMillis());
            dir = new File(getActivity().getExternalFilesDir(null), fileName + ".vcf");
            dir.setReadable(true);
            // The writer is opened on the UI thread, so a failure to open it reaches the click
            // handler's catch. Once the thread starts, the worker owns it and closes it on success
            // or on IOException.
            final FileWriter fwriter = new FileWriter(dir);
            // Counts every contact row, including rows that end up writing no vCard. This count is
            // used for the progress text and stored as the backup's total contacts.
            final int total = phones.getCount();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Rows are visited by position, and getCount is reread on each pass.
                        for (int i = 0; i < phones.getCount(); i++) {
                            phones.moveToPosition(i);
                            String cid = phones.getString(id_Column);
                            String name = phones.getString(name_Column);
                            Cursor cursor = null;
                            String family_name = "";
                            String given_name = "";
                            String middle_name = "";
                            try {
                                // Placeholders bind the structured-name MIME type and this
                                // contact's id, so only its name rows come back. They are sorted
                                // by given name, and only the first row is read.
                                String where = ContactsContract.Data.MIMETYPE + " = ?" + " AND " +
                                        ContactsContract.Data.CONTACT_ID + " = ?";
                                String[] params = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, cid};
                                cursor = appContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, params, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                                // A null cursor skips the whole contact, vCard included. The
                                // finally block still runs on continue.
                                if (cursor == null) {
                                    if (cursor != null)
                                        cursor.close();
                                    continue;
                                }
                                cursor.moveToFirst();
                                // Without a name row, the three name parts keep their empty
                                // defaults.
                                if (cursor.getCount() > 0) {
                                    given_name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                    family_name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                                    middle_name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                                }
                            } catch (Exception ex) {
                            } finally {
                                if (cursor != null)
                                    cursor.close();
                            }
                            // Null parts become empty strings, and semicolons are stripped because
                            // N uses them as separators. For example, "Ann;Marie" becomes
                            // "AnnMarie".
                            if (given_name == null)
                                given_name = "";
                            else
                                given_name = given_name.replaceAll(";", "");
                            if (family_name == null)
                                family_name = "";
                            else
                                family_name = family_name.replaceAll(";", "");
                            if (middle_name == null)
                                middle_name = "";
                            else
                                middle_name = middle_name.replaceAll(";", "");
                            // Without a display name, FN is rebuilt from the parts, e.g. "Smith
                            // Ann". When both parts are empty, this yields a single space.
                            if (name == null)
                                name = family_name + " " + given_name;
                            else
                                name = name.replaceAll(";", "");

                            String phoneNumber = "";
                            // HAS_PHONE_NUMBER comes from the contact row. The phone query runs
                            // only when it is positive, and the number and type lists start empty
                            // for each contact.
                            int l = phones.getInt(phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                            int phoneType = -1;
                            List<String> numbers = new ArrayList<>();
                            List<Integer> types = new ArrayList<>();
                            if (l > 0) {
                                Cursor pCur = null;
                                try {
                                    // This selection puts the contact id directly into the string
                                    // instead of binding it as a parameter like the name and email
                                    // queries do.
                                    pCur = appContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + cid, null, null);
                                    // 1-based position of this contact. For the third of 8
                                    // contacts, the label reads "Backup contact 3 of 8".
                                    final int finali = i + 1;
                                    final String finalFullname = name;
                                    // Progress is posted only for contacts that have a phone
                                    // number, so the counter can skip values.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (finalFullname == null)
                                                txtContactName.setText("");
                                            else
                                                txtContactName.setText(finalFullname + "");
                                            txtBackupContactInfo.setText("Backup contact " + finali + " of " + total);
                                           // Multiplying before dividing keeps small ratios from
                                           // truncating to zero. 3 of 8 gives 300/8 = 37, and the
                                           // last contact gives exactly 100.
                                           int progress = (finali * 100) / total;
                                            contactsProgress.setProgress(progress);
                                        }
                                    });

                                    if (pCur.moveToFirst()) {
                                        // The System.out and Log output here only goes to the
                                        // console and log. Nothing is written to the file until
                                        // the block below.
                                        System.out.println("N:" + family_name + ";" + given_name + ";" + middle_name + ";;");
                                        // Walks every phone row for the contact, collecting each
                                        // number and its type, so every number gets its own TEL
                                        // line.
                                        while (true) {
                                            phoneNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            System.out.println("FN:" + name + " " + phoneNumber);
                                            // A phone row is collected when the name is non-blank
                                            // or the number is non-empty. With a non-blank name,
                                            // every row is collected, empty numbers included.
                                            if (!(name == null || name.trim().equalsIgnoreCase("")) || !(phoneNumber == null || phoneNumber.equalsIgnoreCase(""))) {
                                                phoneType = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                                numbers.add(phoneNumber);
                                                types.add(phoneType);
                                                Log.d("phoneNumber:", phoneNumber);

                                            }
                                            // moveToNext returns false after the last phone row,
                                            // which ends the walk.
                                            if (!pCur.moveToNext())
                                                break;
                                        }
                                    }
                                } catch (Exception ex) {
                                } finally {
                                    if (pCur != null)
                                        pCur.close();
                                }


                            }
                            // After the phone walk, phoneNumber holds the last number read, or ""
                            // if none was read. A blank-named contact is written only when that
                            // last number is non-empty. A named contact without phones is written
                            // with no TEL lines.
                            if (!(name == null || name.trim().equalsIgnoreCase("")) || !(phoneNumber == null || phoneNumber.equalsIgnoreCase(""))) {
                                // Every vCard line ends in CRLF, as the vCard format requires.
                                fwriter.write("BEGIN:VCARD\r\n");
                                fwriter.write("VERSION:4.0\r\n");
                                // N holds family;given;middle;prefix;suffix with prefix and suffix
                                // left empty. For example, family "Smith" and given "Ann" give
                                // "N:Smith;Ann;;;".
                                fwriter.write("N:" + family_name + ";" + given_name + ";" + middle_name + ";;" + "\r\n");
                                fwriter.write("FN:" + name + "\r\n");


                                // One TEL line per collected number. Mobile, home and work keep
                                // their type; any other type is written as a plain voice number.
                                for (int n = 0; n < numbers.size(); n++) {
                                    String number = numbers.get(n);
                                    switch (types.get(n)) {
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                            // For example, mobile number 123 becomes
                                            // "TEL;TYPE=mobile,voice;VALUE=uri:tel:123".
                                            fwriter.write("TEL;TYPE=mobile,voice;VALUE=uri:tel:" + number + "\r\n");
                                            break;
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                            fwriter.write("TEL;TYPE=home,voice;VALUE=uri:tel:" + number + "\r\n");
                                            break;
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                            fwriter.write("TEL;TYPE=work,voice;VALUE=uri:tel:" + number + "\r\n");
                                            break;

                                        default:
                                            fwriter.write("TEL;TYPE=voice;VALUE=uri:tel:" + number + "\r\n");
                                            break;
                                    }
                                }

                                String email = "";
                                try {
                                    // Only the first email row is read. It is written only if it
                                    // is non-empty and matches Android's EMAIL_ADDRESS pattern.
                                    Cursor emailCur = appContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{cid}, null);
                                    if (emailCur != null && emailCur.moveToFirst()) {
                                        email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                    }
                                    if (emailCur != null)
                                        emailCur.close();
                                } catch (Exception ex) {
                                }

                                if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

                                    fwriter.write("EMAIL:" + email + "\r\n");

                                }
                                fwriter.write("END:VCARD\r\n");
                            }

                        }

                        // Closing before the size is read flushes the writer, so dir.length
                        // reflects the full file.
                        fwriter.close();


                        BackupData backupData = new BackupData();
                        backupData.setFileName(fileName + ".vcf");
                        // Size in whole kilobytes, truncated. For example, a 3,000-byte file is
                        // stored as "2".
                        backupData.setFileSize((String.valueOf((dir.length() / 1024))));
                        // This timestamp is taken after writing, so it is later than the time used
                        // for the file name.
                        backupData.setTimeInMillies(String.valueOf(System.currentTimeMillis()));
                        backupData.setTotalContacts(total);
                        backupData.setBackupType(1);//1 in backup

                        // The record is inserted from the worker thread through a new adapter
                        // built on the application context.
                        DBAdapter dbAdapter = new DBAdapter(appContext);
                        dbAdapter.insertBackup(backupData);

                        // isMerging is reset here on success, and in the catch below when writing
                        // fails.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myBackupLayout.setVisibility(View.VISIBLE);
                                backupProgressLinear.setVisibility(View.GONE);
                                txtBackupNow.setText("Backup Now");

                                // On success, the backups list opens first, and then a full-screen
                                // ad is requested with argument 1.
                                Intent intent = new Intent(activity, MyBackupsActivity.class);
                                activity.startActivity(intent);
                                isMerging = false;
                                loadAds.showFullAd(1);
                            }
                        });


                    } catch (IOException e) {
                        // This path handles IOExceptions from writing or closing. The writer is
                        // closed again, and a second failure is ignored. No database record is
                        // inserted, and the idle view is restored on the UI thread.
                        e.printStackTrace();
                        try {
                            fwriter.close();
                        } catch (IOException ignored) {
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetBackupUi();
                            }
                        });
                    } finally {
                        // After the thread starts, the worker owns the contacts cursor and closes
                        // it here on both the success and IOException paths.
                        phones.close();
                    }


                }
            }).start();

        } else {
            // An empty contacts table: the cursor is closed right away and the idle state returns
            // without touching the file.
            phones.close();
            resetBackupUi();
        }
    }

    @Override
    public void onBackPressed() {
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

        }
        else {
            getActivity().finish();
            System.exit(0);
        }
    }
}
