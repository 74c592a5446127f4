/*
 * Backs up the device contacts into a new vCard file and records that backup in the local
 * database. The view shows how long ago the latest recorded backup was made. Tapping the backup
 * image sets isMerging, swaps the link to saved backups for a progress panel, and calls
 * SyncContacts. SyncContacts reads the contact list on the calling thread and opens a file writer,
 * then hands both to a worker thread. The worker writes one card per contact with name, phones and
 * first email, stores a BackupData row and opens MyBackupsActivity on the UI thread. The isMerging
 * flag is shared by both threads; it blocks new taps and makes back presses ask for confirmation
 * before the process exits.
 */
package com.raltavio.backupandrestore.contactbackupbackup.fragments;

import android.app.Activity;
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
import com.raltavio.backupandrestore.contactbackupbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactbackupbackup.Database.DBAdapter;
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.activity.MainActivity;
import com.raltavio.backupandrestore.contactbackupbackup.activity.MyBackupsActivity;
import com.raltavio.backupandrestore.contactbackupbackup.models.BackupData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * onCreateView registers each instance with MainActivity as the back-press listener, so the
 * hosting activity's back presses are routed to onBackPressed here.
 */
public class BackupContactsFragment extends Fragment implements MainActivity.BackPressedListener {

    ImageView imgBackup;
    TextView txtBackupContactInfo, txtContactName;
    TextView txtBackupNow;
    ProgressBar contactsProgress;
    TextView txtInfo;
    /**
     * True from the moment a backup tap is accepted until the worker finishes or resetBackupUi
     * runs. It is written on the UI thread and read by the tap handler and by onBackPressed.
     */
    boolean isMerging;
    RelativeLayout myBackupLayout;
    LinearLayout backupProgressLinear;

    private TextView txtLatestBackup;
    /**
     * Shared ad loader from LoadAds.getInstance. It fills the banner in init and shows a
     * full-screen ad after a successful backup.
     */
    private LoadAds loadAds;

    public BackupContactsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.backup_contacts, container, false);

        loadAds = LoadAds.getInstance(getContext());

        // The latest backup time is a string of epoch milliseconds, or null when no backup is
        // recorded.
        String time = new DBAdapter(getContext()).getLatestBackukpTime();
        MainActivity.setOnBackPressedListener(this);

        // init must run before the label below is touched, because txtLatestBackup is only
        // assigned inside init.
        init(view);

        if (time == null)
            txtLatestBackup.setVisibility(View.GONE);
        else {
            txtLatestBackup.setVisibility(View.VISIBLE);
            txtLatestBackup.setText("Latest Backup : " + getTimeString(time));
        }

        return view;
    }

    private void init(View view) {
        AdView mAdView = (AdView) view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(mAdView);

        imgBackup = (ImageView) view.findViewById(R.id.imgBackup);
        txtBackupContactInfo = (TextView) view.findViewById(R.id.txtBackupContactInfo);
        txtContactName = (TextView) view.findViewById(R.id.txtContactName);
        txtBackupNow = (TextView) view.findViewById(R.id.txtBackupNow);

        txtInfo = (TextView) view.findViewById(R.id.txtInfo);
        contactsProgress = (ProgressBar) view.findViewById(R.id.progressBar);

        myBackupLayout = (RelativeLayout) view.findViewById(R.id.myBackupLayout);
        backupProgressLinear = (LinearLayout) view.findViewById(R.id.backupProgressLinear);
        txtLatestBackup = (TextView) view.findViewById(R.id.txtLatestBackup);

        // Starts in the idle state, with the saved-backups link shown and the progress panel
        // hidden. The backup end paths and resetBackupUi restore this same state.
        myBackupLayout.setVisibility(View.VISIBLE);
        backupProgressLinear.setVisibility(View.GONE);

        imgBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps during a running backup are ignored, so two workers never write at once.
                if (!isMerging) {
                    myBackupLayout.setVisibility(View.GONE);
                    backupProgressLinear.setVisibility(View.VISIBLE);
                    txtBackupNow.setText("Backing up...");
                    try {
                        // The flag is set before SyncContacts runs its first contact query on this
                        // thread, so the guard holds from the first tap.
                        isMerging = true;
                        SyncContacts();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        });

        myBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the list of saved backups. This layout is clickable only while it is
                // visible, which is when no backup is running.
                Intent i = new Intent(BackupContactsFragment.this.getContext(), MyBackupsActivity.class);
                BackupContactsFragment.this.startActivity(i);
            }
        });
    }

    /**
     * Turns stored epoch milliseconds into a relative label using the largest non-zero unit. For
     * example, a time 5,400,000 ms old gives days 0 and hours 1, so the result is "1 hour ago".
     * Long.parseLong throws on a non-numeric string.
     */
    private String getTimeString(String time) {
        long millis = Long.parseLong(time);
        long diffMillies = System.currentTimeMillis() - millis;
        long seconds = diffMillies / 1000;
        long minutes = diffMillies / 1000 / 60;
        long hours = diffMillies / 1000 / 60 / 60;
        long days = diffMillies / 1000 / 60 / 60 / 24;
        // Each unit is a truncated whole count of the same difference. So 47 hours is 1 day and
        // yields "1 day ago".
        if (days > 0) {
            if (days > 1)
                return days + " days ago";
            else
                return days + " day ago";
        } else {
            if (hours > 0) {
                if (hours > 1)
                    return hours + " hours ago";
                else
                    return hours + " hour ago";
            } else {
                if (minutes > 0) {
                    if (minutes > 1)
                        return minutes + " minutes ago";
                    else
                        return minutes + " minute ago";
                } else {
                    if (seconds > 0) {
                        if (seconds > 1)
                            return seconds + " seconds ago";
                        else
                            return seconds + " second ago";
                    }
                }
            }
        }
        // Reached when the difference is under one second or negative, for example when the stored
        // time is in the future.
        return "a moment ago";
    }

    /**
     * Runs its first query on the calling thread, then does all per-contact work on a new thread
     * and returns at once. Completion is signalled only through UI updates and the launch of
     * MyBackupsActivity.
     */
    public void SyncContacts() throws Exception {
        Cursor cursorContacts = BackupContactsFragment.this.getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // With no cursor or no contacts, no file or writer is created and the UI is put straight
        // back to idle.
        if (cursorContacts != null && cursorContacts.moveToFirst()) {
            final int idField = cursorContacts.getColumnIndex(ContactsContract.Contacts._ID);
            final int nameField = cursorContacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

            // The file name is the start time in milliseconds. Each run therefore creates a new
            // file in the app's external files directory and never appends to an old one.
            final String fileName = String.valueOf(System.currentTimeMillis());
            final File file = new File(getActivity().getExternalFilesDir(null), fileName+".vcf");
            file.setReadable(true);
            // The writer is opened here, before the thread starts. An IOException at this point
            // propagates out of SyncContacts to the tap handler.
            final FileWriter writer = new FileWriter(file);
            // Total counts every contact row, including ones skipped later. Both the progress text
            // and the stored contact count use it.
            final int total = cursorContacts.getCount();
            // The activity is captured once, so the worker never calls getActivity after it has
            // started.
            final Activity activity = getActivity();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String lastName;
                        String firstName;
                        String middleName;
                        String nameOfTheContact;
                        String mobileNumber;

                        String idContact;
                        Cursor cursorIndividualContact = null;

                        // Rows are visited by position on the shared cursor. Only the worker
                        // touches this cursor after start, and the finally block closes it.
                        for (int i = 0; i < cursorContacts.getCount(); i++) {
                            lastName = "";
                            firstName = "";
                            middleName = "";
                            nameOfTheContact = "";
                            mobileNumber = "";
                            List<String> phoneNumbers = new ArrayList<>();
                            List<Integer> phoneTypes = new ArrayList<>();

                            cursorContacts.moveToPosition(i);
                            idContact = cursorContacts.getString(idField);
                            nameOfTheContact = cursorContacts.getString(nameField);

                            Cursor cursor = null;
                            try {
                                // Fetches the contact's structured-name rows sorted by given name.
                                // Only the first row supplies the given, family and middle names.
                                cursor = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.MIMETYPE + " = ?" + " AND " + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?",
                                        new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, idContact},
                                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                                if (cursor == null) {
                                    // A null name cursor skips the whole contact: no card is
                                    // written and progress is not updated for it. The finally
                                    // block still runs.
                                    continue;
                                }

                                cursor.moveToFirst();
                                if (cursor.getCount() > 0) {
                                    firstName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                    lastName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                                    middleName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                                }
                            } catch (Exception ex) {
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                            // Semicolons are removed because the vCard N property uses ';' to
                            // separate its name components. Null parts become empty strings.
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
                            // With no display name, the name falls back to family then given name.
                            // For example, "Doe" and "John" give "Doe John", and two empty parts
                            // give a single space.
                            if (nameOfTheContact == null)
                                nameOfTheContact = lastName + " " + firstName;
                            else
                                nameOfTheContact = nameOfTheContact.replaceAll(";", "");

                            // -1 means no phone row has set a type. TEL lines are written only for
                            // collected phone rows.
                            int phoneType = -1;

                            // The phone query and the progress update both run only for contacts
                            // flagged as having a phone number. Contacts without one move the bar
                            // forward at the next phone-bearing contact.
                            if (cursorContacts.getInt(cursorContacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                                try {
                                    cursorIndividualContact = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + idContact, null, null);
                                    final int finalI = i;
                                    final String fullname = nameOfTheContact;
                                    // Views may only be changed on the UI thread, so the progress
                                    // labels and bar are posted there.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (fullname == null)
                                                txtContactName.setText("");
                                            else
                                                txtContactName.setText(fullname + "");
                                            txtBackupContactInfo.setText("Backup contact " + (finalI + 1) + " of " + total);
                                            // Integer percentage of contacts reached. For example,
                                            // contact 3 of 8 gives 4 * 100 / 8 = 50 and the third
                                            // gives 300 / 8 = 37.
                                            int progressPercentage = (finalI + 1) * 100 / total;
                                            contactsProgress.setProgress(progressPercentage);

                                        }
                                    });
                                    // Every phone row is visited and its number and type are
                                    // collected, so the card gets one TEL line per collected row.
                                    if (cursorIndividualContact.moveToFirst()) {
                                        // Writes to standard output only. The card itself is
                                        // written later from the collected lists.
                                        System.out.println("N:" + lastName + ";" + firstName + ";" + middleName + ";;");
                                        do {
                                            mobileNumber = cursorIndividualContact.getString(
                                                    cursorIndividualContact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                            System.out.println("FN:" + nameOfTheContact + " " + mobileNumber);

                                            // A phone row is kept when the contact has a non-blank
                                            // name or the row has a non-empty number. For a named
                                            // contact, every row is kept.
                                            if (((nameOfTheContact != null) && (!nameOfTheContact.trim().equalsIgnoreCase(""))) || ((mobileNumber != null) && (!mobileNumber.equalsIgnoreCase("")))) {
                                                phoneType = cursorIndividualContact.getInt(cursorIndividualContact.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                                phoneNumbers.add(mobileNumber);
                                                phoneTypes.add(phoneType);
                                                Log.d("phoneNumber:", mobileNumber);
                                            }
                                        } while (cursorIndividualContact.moveToNext());
                                    }
                                } catch (Exception exception) {
                                } finally {
                                    if (cursorIndividualContact != null) {
                                        cursorIndividualContact.close();
                                        cursorIndividualContact = null;
                                    }
                                }
                            }

                            // The card is written when the name is non-blank, or when
                            // mobileNumber, which still holds the last phone row read, is
                            // non-empty. Contacts with neither produce no card.
                            if (((nameOfTheContact != null) && (!nameOfTheContact.trim().equalsIgnoreCase(""))) || ((mobileNumber != null) && (!mobileNumber.equalsIgnoreCase("")))) {
                                writer.write("BEGIN:VCARD\r\n");
                                writer.write("VERSION:4.0\r\n");
                                // N components follow the vCard order of family, given, middle,
                                // then empty prefix and suffix.
                                writer.write("N:" + lastName + ";" + firstName + ";" + middleName + ";;" + "\r\n");
                                writer.write("FN:" + nameOfTheContact + "\r\n");
                                // Types 1, 2 and 3 are the platform's Phone.TYPE_HOME, TYPE_MOBILE
                                // and TYPE_WORK. Any other type writes a plain voice TEL line.
                                for (int p = 0; p < phoneNumbers.size(); p++) {
                                    mobileNumber = phoneNumbers.get(p);
                                    switch (phoneTypes.get(p)) {
                                        case 1:
                                            writer.write("TEL;TYPE=home,voice;VALUE=uri:tel:" + mobileNumber + "\r\n");
                                            break;
                                        case 2:
                                            writer.write("TEL;TYPE=mobile,voice;VALUE=uri:tel:" + mobileNumber + "\r\n");
                                            break;
                                        case 3:
                                            writer.write("TEL;TYPE=work,voice;VALUE=uri:tel:" + mobileNumber + "\r\n");
                                            break;
                                        default:
                                            writer.write("TEL;TYPE=voice;VALUE=uri:tel:" + mobileNumber + "\r\n");
                                            break;
                                    }
                                }

                                // Only the first email row for the contact is used. Any failure in
                                // the query leaves the address empty, and no EMAIL line is
                                // written.
                                String emailAddress = "";
                                try {
                                    String emailWhere = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?";
                                    String[] emailWhereParams = new String[]{idContact};
                                    Cursor cursorEmail = activity.getContentResolver().query(
                                            ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                            emailWhere, emailWhereParams, null);
                                    if ((cursorEmail != null) && (cursorEmail.moveToFirst())) {
                                        emailAddress = cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                    }
                                    if (cursorEmail != null) {
                                        cursorEmail.close();
                                    }
                                } catch (Exception e) {
                                }
                                // The address is written only when it is non-empty and matches the
                                // platform's email pattern.
                                if ((!TextUtils.isEmpty(emailAddress)) && (Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches())) {
                                    writer.write("EMAIL:" + emailAddress + "\r\n");
                                }
                                writer.write("END:VCARD\r\n");
                            }
                        }

                        // Closing the writer flushes the buffered card text, so the file length
                        // read next is the final size.
                        writer.close();

                        // The record links the file name to its size, finish time and contact
                        // total in the database, and MyBackupsActivity lists it from there.
                        BackupData backupData = new BackupData();
                        backupData.setFileName(fileName + ".vcf");
                        // The size is stored in whole kilobytes by integer division. For example,
                        // 2,500 bytes is stored as "2", and anything under 1024 bytes as "0".
                        backupData.setFileSize(String.valueOf(file.length() / 1024));
                        // This is the finish time, which is later than the start time used in the
                        // file name.
                        backupData.setTimeInMillies(String.valueOf(System.currentTimeMillis()));
                        backupData.setTotalContacts(total);
                        backupData.setBackupType(1);

                        // The backup is recorded before the UI is told it is finished.
                        new DBAdapter(activity).insertBackup(backupData);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myBackupLayout.setVisibility(View.VISIBLE);
                                backupProgressLinear.setVisibility(View.GONE);
                                txtBackupNow.setText("Backup Now");
                                Intent intent = new Intent(activity, MyBackupsActivity.class);
                                activity.startActivity(intent);
                                // On success isMerging is reset here, after the file is closed and
                                // recorded. Until then, new taps are ignored and back presses ask
                                // for confirmation.
                                isMerging = false;
                                // The full-screen ad is requested only after a successful backup.
                                loadAds.showFullAd(1);
                            }
                        });

                    } catch (IOException e) {
                        // On a write failure the partial file is deleted and the UI returns to
                        // idle. No database row is stored for that run.
                        e.printStackTrace();
                        file.delete();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetBackupUi();
                            }
                        });
                    } finally {
                        // Runs on every exit from the worker, including after the close above. A
                        // second close of the writer has no effect, and the contact cursor is
                        // always released here.
                        try {
                            writer.close();
                        } catch (IOException ignored) {
                        }
                        cursorContacts.close();
                    }
                }
            }).start();
        } else {
            // This branch also covers a cursor that exists but has no rows; it is closed before
            // the UI is reset.
            if (cursorContacts != null) {
                cursorContacts.close();
            }
            resetBackupUi();
        }
    }

    /**
     * Restores the idle panel and clears isMerging so the backup image accepts taps again. It must
     * run on the UI thread because it changes views.
     */
    private void resetBackupUi() {
        myBackupLayout.setVisibility(View.VISIBLE);
        backupProgressLinear.setVisibility(View.GONE);
        txtBackupNow.setText("Backup Now");
        isMerging = false;
    }

    @Override
    public void onBackPressed() {
        // While a backup runs, leaving needs confirmation, because exiting ends the process and
        // with it the worker thread in mid-write.
        if(isMerging) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setTitle("Alert");
            alertDialogBuilder.setMessage("Are you sure you want to stop backing up.?");

            alertDialogBuilder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().finish();
                            // Finishing the activity alone would leave the worker running, and
                            // System.exit ends the whole process, so a partially written file
                            // stays on disk.
                            System.exit(0);
                        }
                    });
            alertDialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialogBuilder.show();
        } else {
            // When no backup is running, back leaves the app at once and also ends the process.
            getActivity().finish();
            System.exit(0);
        }
    }
}
