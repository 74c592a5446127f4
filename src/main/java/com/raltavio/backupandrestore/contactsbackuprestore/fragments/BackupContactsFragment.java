/*
 * Backs up the device contacts into a new vCard file in the app's external files directory and
 * records the backup in the local database. Tapping the backup image hides the backup-list entry,
 * shows a progress panel and calls SyncContacts. SyncContacts opens the contacts cursor and the
 * output file on the UI thread and hands both to a worker thread. The worker reads each contact's
 * name parts, phone numbers and first email, writes a vCard entry, and posts progress and the
 * final screen changes back through runOnUiThread. The isMerging flag blocks a second start and
 * makes the back key ask for confirmation while a backup runs.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.fragments;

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
import com.raltavio.backupandrestore.contactsbackuprestore.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactsbackuprestore.Database.DBAdapter;
import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.activity.MainActivity;
import com.raltavio.backupandrestore.contactsbackuprestore.activity.MyBackupsActivity;
import com.raltavio.backupandrestore.contactsbackuprestore.models.BackupData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with MainActivity in onCreateView so the activity forwards back presses here. The
 * view fields are assigned by init and used both by the click handlers and by the worker thread's
 * UI callbacks.
 */
public class BackupContactsFragment extends Fragment implements MainActivity.BackPressedListener {

    /**
     * The contact-name and counter text views are updated from the worker thread, always through
     * runOnUiThread.
     */
    TextView txtBackupNow, txtInfo, txtContactName, txtBackupContactInfo;
    ImageView imgBackup;
    RelativeLayout myBackupLayout;
    ProgressBar contactsProgress;
    /**
     * This panel and myBackupLayout are shown alternately: the layout while idle, the panel while
     * a backup runs.
     */
    LinearLayout backupProgressLinear;
    /**
     * True from the moment a backup starts until it finishes or fails. It is only read and written
     * on the UI thread, because the worker clears it through runOnUiThread.
     */
    boolean isMerging;
    /**
     * Shows how long ago the newest backup was made, and is hidden when the database has none.
     */
    private TextView txtLatestBackup;
    private LoadAds loadAds;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.backup_contacts, container, false);
        // loadAds must be set before init, because init uses it to load the banner.
        loadAds = LoadAds.getInstance(getContext());
        DBAdapter dbAdapter = new DBAdapter(getContext());
        // A null time means no backup is recorded yet. Otherwise it holds epoch milliseconds as a
        // string, which getTimeString parses.
        String time = dbAdapter.getLatestBackukpTime();
        MainActivity.setOnBackPressedListener(BackupContactsFragment.this);
        // init must run before the check below, because init is what assigns txtLatestBackup.
        init(view);
        if (time == null) {
            txtLatestBackup.setVisibility(View.GONE);
        } else {
            txtLatestBackup.setVisibility(View.VISIBLE);
            txtLatestBackup.setText("Latest Backup : " + getTimeString(time));
        }
        return view;
    }

    /**
     * Binds every view, loads the banner ad and puts the screen in its idle state: the backup-list
     * entry shown and the progress panel hidden.
     */
    private void init(View view) {
        AdView mAdView = view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(mAdView);
        imgBackup = view.findViewById(R.id.imgBackup);
        txtBackupContactInfo = view.findViewById(R.id.txtBackupContactInfo);
        txtContactName = view.findViewById(R.id.txtContactName);
        txtBackupNow = view.findViewById(R.id.txtBackupNow);
        txtInfo = view.findViewById(R.id.txtInfo);
        contactsProgress = view.findViewById(R.id.progressBar);
        myBackupLayout = view.findViewById(R.id.myBackupLayout);
        backupProgressLinear = view.findViewById(R.id.backupProgressLinear);
        txtLatestBackup = view.findViewById(R.id.txtLatestBackup);
        myBackupLayout.setVisibility(View.VISIBLE);
        backupProgressLinear.setVisibility(View.GONE);

        imgBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a backup is running does nothing, so only one worker thread writes
                // at a time.
                if (isMerging) {
                } else {
                    // Do it on UI thread.
                    myBackupLayout.setVisibility(View.GONE);
                    backupProgressLinear.setVisibility(View.VISIBLE);
                    txtBackupNow.setText("Backing up...");
                    try {
                        // The flag is set before SyncContacts so a back press during the backup
                        // asks for confirmation. If SyncContacts throws before starting its
                        // thread, for example when the file cannot be opened, the catch restores
                        // the idle screen and clears the flag.
                        isMerging = true;
                        SyncContacts(); // Sync contacts.
                    } catch (Exception e) {
                        e.printStackTrace();
                        resetBackupUi();
                    }
                }
            }
        });

        // Opens the list of saved backups; this entry is hidden while a backup runs, so it cannot
        // be tapped then.
        myBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myBackupActivity = new Intent(getContext(), MyBackupsActivity.class);
                startActivity(myBackupActivity);
            }
        });
    }

    /**
     * Turns an epoch-millisecond string into a rough age using only the largest whole unit. A
     * difference of 7,500 seconds gives 0 days, then 7500 / 3600 = 2, so "2 hours ago". The string
     * must parse as a long, or Long.parseLong throws NumberFormatException.
     */
    private String getTimeString(final String time) {
        long timeInMillies = Long.parseLong(time);

        long curTime = System.currentTimeMillis();
        // Integer division drops the millisecond remainder, so an age under one second, or a time
        // in the future, falls through every check to "a moment ago".
        long diffTime = (curTime - timeInMillies) / 1000;
        long seconds, minutes, hours, days;

        days = diffTime / (60 * 60 * 24);
        if (days > 0) {
            // Only exactly 1 takes the singular: 1 gives "1 day ago", 3 gives "3 days ago".
            return days > 1 ? days + " days ago" : days + " day ago";
        }

        hours = diffTime / (60 * 60);
        if (hours > 0) {
            return hours > 1 ? hours + " hours ago" : hours + " hour ago";
        }

        minutes = diffTime / (60);
        if (minutes > 0) {
            return minutes > 1 ? minutes + " minutes ago" : minutes + " minute ago";
        }

        seconds = diffTime;
        if (seconds > 0) {
            return seconds > 1 ? seconds + " seconds ago" : seconds + " second ago";
        }
        return "a moment ago";
    }

    /**
     * Runs on the UI thread, where it queries all contacts and opens the output file; from then on
     * the worker thread owns the cursor and writer and closes both. If the file cannot be opened
     * it closes the cursor and rethrows. With no contacts it only resets the screen, so no file
     * and no database row are made.
     */
    public void SyncContacts() throws Exception {
        final Context appContext = getContext().getApplicationContext();
        final Activity activity = getActivity();
        // Queries every row of the contacts table with all columns; the worker walks this cursor
        // by position.
        Cursor phones = getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (phones.moveToFirst()) {

            int contactIdIdx = phones.getColumnIndex(ContactsContract.Contacts._ID);
            int nameIdx = phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

            // The current time in milliseconds names the file, and the same base name with ".vcf"
            // is stored in the database row.
            String fileName = String.valueOf(System.currentTimeMillis());
            File vcfFile = new File(getActivity().getExternalFilesDir(null), fileName + ".vcf");
            vcfFile.setReadable(true);
            FileWriter fileWriter;
            try {
                fileWriter = new FileWriter(vcfFile);
            } catch (IOException e) {
                phones.close();
                throw e;
            }

            // total counts every contact row, including ones later skipped or left unwritten. It
            // feeds both the progress text and the stored contact count.
            int total = phones.getCount();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < phones.getCount(); i++) {
                            phones.moveToPosition(i);
                            // lookupKey holds the contact's _ID value, which the name, phone and
                            // email queries match against CONTACT_ID.
                            String lookupKey = phones.getString(contactIdIdx);
                            String name = phones.getString(nameIdx);
                            String firstName = "";
                            String lastName = "";
                            String middleName = "";

                            Cursor cursor2 = null;

                            // This part is used to get the Firstname, LastName & middleName from database.
                            try {
                                // Selects this contact's structured-name data rows; ordering by
                                // GIVEN_NAME only decides which row comes first when there are
                                // several.
                                String selectionArgs[] = {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, lookupKey};
                                cursor2 = appContext.getContentResolver()
                                        .query(
                                                ContactsContract.Data.CONTENT_URI,
                                                null,
                                                ContactsContract.CommonDataKinds.StructuredName.MIMETYPE +
                                                        " = ?" + " AND " + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?",
                                                selectionArgs,
                                                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME + "");

                                if (cursor2 == null) {
                                    if (cursor2 != null)
                                        cursor2.close();
                                    // A null cursor skips the contact entirely, so no vCard is
                                    // written for it; the finally block still runs on continue.
                                    continue;
                                }

                                cursor2.moveToFirst();

                                // Only the first structured-name row is read. With none, all three
                                // parts stay empty strings.
                                if (cursor2.getCount() > 0) {
                                    firstName = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                    lastName = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                                    middleName = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                                }
                            } catch (Exception e) {
                                // Keep whatever name parts were read.
                            } finally {
                                if (cursor2 != null)
                                    cursor2.close();
                            }

                            // Semicolons are removed from every name part because the vCard N line
                            // uses ';' to separate its fields.
                            if (firstName == null)
                                firstName = "";
                            else
                                firstName = firstName.replaceAll(";", "");

                            if (lastName == null)
                                lastName = "";
                            else
                                lastName = lastName.replaceAll(";", "");

                            if (middleName == null)
                                middleName = "";
                            else
                                middleName = middleName.replaceAll(";", "");

                            // With no display name, the name is built from the parts. When both
                            // parts are empty this gives a single space, which the blank check
                            // below treats as no name.
                            if (name == null)
                                name = lastName + " " + firstName;
                            else
                                name = name.replaceAll(";", "");

                            String phoneNumber = "";
                            // A contact with no phone row collects no number, so it gets no TEL
                            // line.
                            int phoneType = -1;
                            List<String> numbers = new ArrayList<>();
                            List<Integer> types = new ArrayList<>();
                            // HAS_PHONE_NUMBER is read from the outer contacts cursor at the
                            // current position.
                            if (phones.getInt(phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {

                                // Only contacts with a phone number get a phone lookup and a progress update.
                                Cursor phoneCurser = null;

                                //Create a new cursor for retrieving all phone information related to that contact
                                try {
                                    // Returns one row per phone number stored for this contact.
                                    phoneCurser = appContext.getContentResolver().query(
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + lookupKey, null, null);

                                    final int finalI = i + 1;
                                    final String contactName = name;
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (contactName == null)
                                                txtContactName.setText("");
                                            else
                                                txtContactName.setText(contactName + "");
                                            txtBackupContactInfo.setText("Backup contact " + finalI + " of " + total);
                                            // Percent done from the one-based index with integer
                                            // division: contact 3 of 8 gives 300 / 8 = 37. total
                                            // is at least 1 here, because the contacts cursor had
                                            // a first row.
                                            int value = finalI * 100 / total;
                                            contactsProgress.setProgress(value);
                                        }
                                    });

                                    if (phoneCurser.moveToFirst()) {
                                        System.out.println("N:" + lastName + ";" + firstName + ";" + middleName + ";" + ";");
                                        // Each pass collects the row's number and type, so every
                                        // number of a contact gets its own TEL line.
                                        do {
                                            //Get the Phone Type and Phone Number for the corresponding contact
                                            phoneNumber = phoneCurser.getString(phoneCurser.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            // After the loop ends, phoneNumber still holds the
                                            // last row's number, and that is the only number the
                                            // vCard condition below looks at.
                                            System.out.println("FN:" + name + " " + phoneNumber);

                                            // The number and type are collected only when there is
                                            // a non-blank name or a non-empty number.
                                            if ((name != null && !name.trim().equalsIgnoreCase("")) || (phoneNumber != null && !phoneNumber.equalsIgnoreCase(""))) {
                                                phoneType = phoneCurser.getInt(phoneCurser.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                                numbers.add(phoneNumber);
                                                types.add(phoneType);
                                                Log.d("phoneNumber:", phoneNumber);
                                            }
                                        } while (phoneCurser.moveToNext()); //if multiple number found then it will repeat loop
                                    }
                                } catch (Exception e) {
                                    // Ignore.
                                } finally {
                                    if (phoneCurser != null)
                                        phoneCurser.close();
                                }
                            }

                            //Once all the details are retrieved write it to the vCard file according to the type of data.
                            if (name != null && !name.trim().equalsIgnoreCase("") || phoneNumber != null && !phoneNumber.equalsIgnoreCase("")) {
                                // An entry is written when the name is non-blank or the last phone
                                // number is non-empty. && binds tighter than ||, so this matches
                                // the grouped check in the phone loop. Each line ends in CRLF, as
                                // vCard requires.
                                fileWriter.write("BEGIN:VCARD\r\n");
                                fileWriter.write("VERSION:4.0\r\n");
                                // N lists family, given and additional names, then empty prefix
                                // and suffix fields.
                                fileWriter.write("N:" + lastName + ";" + firstName + ";" + middleName + ";;\r\n");
                                fileWriter.write("FN:" + name + "\r\n");
                                //For each collected number assign the type that matches its phone type.
                                for (int n = 0; n < numbers.size(); n++) {
                                    String number = numbers.get(n);
                                    int type = types.get(n);
                                    // Mobile, work and home types get their own TYPE label. Any
                                    // other type is written as plain voice, and only when its
                                    // number is non-empty.
                                    if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                                        fileWriter.write("TEL;TYPE=mobile,voice;VALUE=uri:tel:" + number + "\r\n");
                                    } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                                        fileWriter.write("TEL;TYPE=work,voice;VALUE=uri:tel:" + number + "\r\n");
                                    } else if (type == ContactsContract.CommonDataKinds.Phone
                                            .TYPE_HOME) {
                                        fileWriter.write("TEL;TYPE=home,voice;VALUE=uri:tel:" + number + "\r\n");
                                    } else if (number != null && !number.equalsIgnoreCase("")) {
                                        fileWriter.write("TEL;TYPE=voice;VALUE=uri:tel:" + number + "\r\n");
                                    }
                                }

                                // Get Email Address.
                                String email = "";
                                Cursor emailCursor = null;
                                try {
                                    // Only the first email row is read. It is written only when it
                                    // matches Android's email address pattern; a failed query
                                    // leaves email empty, so no EMAIL line is written.
                                    emailCursor = appContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                            null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{lookupKey}, null);
                                    if (emailCursor != null && emailCursor.moveToFirst()) {
                                        email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                    }
                                    if (emailCursor != null) {
                                        emailCursor.close();
                                    }
                                } catch (Exception e) {
                                    // Ignore.
                                }
                                if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                    fileWriter.write("EMAIL:" + email + "\r\n");
                                }

                                fileWriter.write("END:VCARD\r\n");
                            }
                        }
                        // On success the writer is closed after every contact is written, so that
                        // the file length read below counts all written data.
                        fileWriter.close();

                        BackupData backupData = new BackupData();
                        backupData.setFileName(fileName + ".vcf");
                        // The size is stored in whole kilobytes by integer division, so 3,500
                        // bytes is stored as "3" and a file under 1,024 bytes as "0".
                        backupData.setFileSize(String.valueOf(vcfFile.length() / 1024));
                        // This time is taken after writing, so it is later than the time used in
                        // the file name.
                        backupData.setTimeInMillies(String.valueOf(System.currentTimeMillis()));
                        backupData.setTotalContacts(total);
                        backupData.setBackupType(1);

                        DBAdapter dbAdapter = new DBAdapter(appContext);
                        // The row is inserted only after the file is fully written and closed. A
                        // failed backup, or one ended from the back-press dialog, leaves no
                        // database row.
                        dbAdapter.insertBackup(backupData);

                        // The screen changes, the activity start and the ad all run on the UI
                        // thread, because views may only be touched there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myBackupLayout.setVisibility(View.VISIBLE);
                                backupProgressLinear.setVisibility(View.GONE);
                                txtBackupNow.setText("Backup Now");

                                // Uses the activity captured before the thread started, rather
                                // than asking the fragment again from this callback.
                                Intent myBackupActivity = new Intent(activity, MyBackupsActivity.class);
                                activity.startActivity(myBackupActivity);
                                // isMerging is cleared here, on the UI thread, after a
                                // successful run.
                                isMerging = false;

                                loadAds.showFullAd(1);
                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                        // The writer is closed again on failure. An error from that close is
                        // ignored so the screen is still reset and the toast shown.
                        try {
                            fileWriter.close();
                        } catch (IOException ignored) {
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetBackupUi();
                                Toast.makeText(activity, "Backup failed", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        // The contacts cursor is closed whatever the outcome, because the worker
                        // owns it once started.
                        phones.close();
                    }
                }
            }).start();
        } else {
            // With no contacts, no writer was created, and the idle screen returns at once.
            phones.close();
            resetBackupUi();
        }
    }

    /**
     * Restores the idle screen and clears isMerging so a new backup can start. Every caller runs
     * it on the UI thread.
     */
    private void resetBackupUi() {
        myBackupLayout.setVisibility(View.VISIBLE);
        backupProgressLinear.setVisibility(View.GONE);
        txtBackupNow.setText("Backup Now");
        isMerging = false;
    }

    // Back pressed.
    @Override
    public void onBackPressed() {
        // While a backup runs the user must confirm. Yes ends the whole process with System.exit,
        // which stops the worker mid-write, so that backup gets no database row.
        if (isMerging) {
            // Then show the alert.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setTitle("Alert");
            alertDialogBuilder.setMessage("Are you sure you want to stop backing up.?");
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity().finish();
                    System.exit(0);
                }
            });
            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.show();
        } else {
            // Outside a backup, back finishes the activity and ends the whole process.
            getActivity().finish();
            System.exit(0);
        }
    }
}
