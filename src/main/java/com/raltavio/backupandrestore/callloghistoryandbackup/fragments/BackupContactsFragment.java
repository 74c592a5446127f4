/*
 * Backs up the device's contacts into a vCard file on a worker thread and records each finished
 * backup in the local database. A tap on the backup image swaps the backup-list layout for a
 * progress view, sets isMerging and calls SyncContacts. SyncContacts reads the contacts cursor,
 * queries the name, phone and email rows of each contact, and writes one VCARD block for each
 * contact with a non-blank name or phone number. Progress is posted to the UI thread; at the end a
 * BackupData row is inserted, the layout is restored and the backups screen opens. isMerging is
 * shared by the click handler, the worker's final UI step, resetBackupUi and onBackPressed, and it
 * blocks a second backup while one runs.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.fragments;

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
import com.raltavio.backupandrestore.callloghistoryandbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.callloghistoryandbackup.Database.DBAdapter;
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.activity.MainActivity;
import com.raltavio.backupandrestore.callloghistoryandbackup.activity.MyBackupsActivity;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.BackupData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with MainActivity as the back-press listener from onCreateView, so MainActivity
 * routes back presses to onBackPressed while this fragment's view exists.
 */
public class BackupContactsFragment extends Fragment implements MainActivity.BackPressedListener {

    RelativeLayout myBackupLayout;
    LinearLayout backupProgressLinear;
    ProgressBar contactsProgress;
    TextView txtBackupNow,txtBackupContactInfo,txtContactName,txtInfo;
    ImageView imgBackup;
    /**
     * True from a tap on the backup image until the backup ends or fails. Every write to it
     * happens on the UI thread: the click handler, resetBackupUi, or the worker's final
     * runOnUiThread block.
     */
    boolean isMerging;
    /**
     * Shown only when the database has a latest backup time; hidden otherwise.
     */
    private TextView txtLatestBackup;
    private LoadAds loadAds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.backup_contacts, container, false);
        // Shared instance, used here for the banner and later for the full-screen ad after a
        // successful backup.
        loadAds=LoadAds.getInstance(getContext());
        DBAdapter db = new DBAdapter(getContext());
        // The stored time is epoch milliseconds kept as a string, which getTimeString parses; null
        // means no backup has been recorded yet.
        String latestBackupTime=db.getLatestBackukpTime();
        MainActivity.setOnBackPressedListener(this);
        // Must run before txtLatestBackup is used below, because init assigns every view field.
        init(view);
        if (latestBackupTime==null)
        {
            txtLatestBackup.setVisibility(View.GONE);
        }
        else
        {
            txtLatestBackup.setVisibility(View.VISIBLE);
            txtLatestBackup.setText("Latest Backup : " +getTimeString(latestBackupTime));
        }
        return view;
    }

    /**
     * Looks up the views and loads the banner. The layout starts idle, with the list layout
     * visible and progress hidden. It wires the backup tap and the tap that opens the list of
     * backups.
     */
    private void init(View view) {
        AdView bannerAdView = view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(bannerAdView);
        imgBackup=view.findViewById(R.id.imgBackup);
        txtBackupContactInfo=view.findViewById(R.id.txtBackupContactInfo);
        txtContactName=view.findViewById(R.id.txtContactName);
        txtBackupNow=view.findViewById(R.id.txtBackupNow);
        txtInfo=view.findViewById(R.id.txtInfo);
        contactsProgress=view.findViewById(R.id.progressBar);
        myBackupLayout=view.findViewById(R.id.myBackupLayout);
        backupProgressLinear=view.findViewById(R.id.backupProgressLinear);
        txtLatestBackup=view.findViewById(R.id.txtLatestBackup);
        myBackupLayout.setVisibility(View.VISIBLE);
        backupProgressLinear.setVisibility(View.GONE);
        imgBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while a backup runs are ignored, so only one worker thread and one open
                // file exist at a time.
                if (!isMerging) {
                    myBackupLayout.setVisibility(View.GONE);
                    backupProgressLinear.setVisibility(View.VISIBLE);
                    txtBackupNow.setText("Backing up...");
                    try {
                        // Set before the call, so the empty-contacts path inside SyncContacts,
                        // which calls resetBackupUi, can clear it again.
                        isMerging = true;
                        SyncContacts();
                    } catch (Exception e) {
                        e.printStackTrace();
                        resetBackupUi();
                    }
                }
            }
        });

    
        // This layout is hidden while a backup runs, so the backups list can only be opened from
        // the idle state.
        myBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mBackups=new Intent(getContext(), MyBackupsActivity.class);
                startActivity(mBackups);
            }
        });
    }

    /**
     * Returns the screen to its idle state and allows a new backup. It touches views, so the
     * worker only reaches it through runOnUiThread.
     */
    private void resetBackupUi() {
        myBackupLayout.setVisibility(View.VISIBLE);
        backupProgressLinear.setVisibility(View.GONE);
        txtBackupNow.setText("Backup Now");
        isMerging = false;
    }

    /**
     * Turns a stored timestamp into elapsed time, using the largest unit that is at least one and
     * truncating the rest. For example, 100,000,000 ms elapsed gives 100,000 s, 1,666 min, 27 h
     * and 1 day, so the result is "1 day ago". A non-numeric string makes Long.parseLong throw
     * NumberFormatException.
     */
    private String getTimeString(String milliSeconds) {
        long milis = Long.parseLong(milliSeconds);
        long currentTime=System.currentTimeMillis();
        // If the stored time is later than the current clock, the difference is negative and every
        // unit check fails, giving "a moment ago".
        long backupMilliSecs=currentTime-milis;
        long seconds = backupMilliSecs / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        if (days>0){
            // Only the plural wording depends on the count; 2 days or more reads "2 days ago",
            // exactly 1 reads "1 day ago".
            if (days>1){
                return days+" days ago";
            }
            else {
                return days+" day ago";
            }
        }
        else if (hours>0){
            if (hours>1){
                return hours+" hours ago";
            }
            else {
                return hours+" hour ago";
            }
        }
        else if (minutes>0){
            if (minutes>1){
                return minutes+" minutes ago";
            }
            else {
                return minutes+" minute ago";
            }
        }
        else if (seconds>0){
                if (seconds>1){
                    return seconds+" seconds ago";
                }
                else {
                    return seconds+" second ago";
                }
        }
        else {
            return "a moment ago";
        }
    }



    /**
     * Runs on the UI thread up to thread.start(). It opens the contacts cursor and creates a .vcf
     * named by the current time in the app's external files directory. Then it opens the writer
     * and hands both cursor and writer to the worker, which closes them. If the writer cannot be
     * opened, the cursor is closed and the IOException is rethrown to the click handler.
     */
    public void SyncContacts() throws Exception {

        // The worker uses this application context and the activity captured here rather than
        // calling getContext(), which returns null once the fragment is detached.
        final Context appContext = getContext().getApplicationContext();
        final Activity activity = getActivity();
        final Cursor phones = getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // When the contacts table is empty no file is created and no record is stored; the
        // progress view is hidden again and isMerging is cleared, so later taps on the backup
        // image work.
        if (phones.moveToFirst()) {
            // Column indexes are resolved once and reused for every row. The _ID value read from
            // this column is later passed as CONTACT_ID in the data, phone and email queries.
            int id = phones.getColumnIndex(ContactsContract.Contacts._ID);
            int name = phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            // The same timestamp names the file and is stored in the database record, so the
            // record can point back to this file.
            final String fileName = String.valueOf(System.currentTimeMillis());
            final File vcfFile = new File(getActivity().getExternalFilesDir(null),  fileName + ".vcf");
            vcfFile.setReadable(true);
            final FileWriter fw;
            try {
                fw = new FileWriter(vcfFile);
            } catch (IOException e) {
                phones.close();
                throw e;
            }
            // Captured once and used as the progress denominator. It is at least 1 here because
            // moveToFirst succeeded, so the percentage division cannot divide by zero.
            final int total=phones.getCount();


            Thread thread = new Thread(new Runnable() {

                public void run() {

                    int i=0;
                    try {
                        // The outer cursor is shared with this thread and is closed when it ends.
                        // Each pass moves it to position i, so the loop counter alone decides
                        // which contact is read. Every path through the body, including the skip
                        // for a null name cursor, has to increment i, or the loop never ends.
                        while (i < phones.getCount())
                        {

                            phones.moveToPosition(i);
                            String lookupKey = phones.getString(id);
                            String contactName = phones.getString(name);
                            // Name parts default to empty. A contact with no structured-name row
                            // therefore gets the line "N:;;;;".
                            String middleName = "";
                            String firstName = "";
                            String lastName = "";
                            String phnNo = "";
                            int type=-1;
                            // numbers and types are parallel lists: entry n of each describes the
                            // same phone row.
                            List<String> numbers = new ArrayList<>();
                            List<Integer> types = new ArrayList<>();
                            String email;

                            Cursor cur = null;
                            try {
                                String[] selectionArgs = {
                                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                                        lookupKey};

                                // Only the first row of this result is read, and the sort by given
                                // name decides which row that is when several exist.
                                cur = appContext.getContentResolver()
                                        .query(
                                                ContactsContract.Data.CONTENT_URI,
                                                null,
                                                ContactsContract.Data.MIMETYPE + " = ?" + " AND "
                                                        + ContactsContract.Data.CONTACT_ID + " = ?",
                                                selectionArgs,
                                                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

                                // a contact whose name data cannot be queried is skipped
                                if (cur == null) {
                                    i++;
                                    continue;
                                }
                                cur.moveToFirst();
                                if (cur.getCount() > 0) {
                                    firstName = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                    lastName = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                                    middleName = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                                }
                            } catch (Exception e) {
                                // name parts read so far are kept
                            }
                            finally {
                                if (cur != null) {
                                    cur.close();
                                }
                            }

                            // Semicolons are stripped because they separate the components of the
                            // N line written below.
                            if (firstName == null) {
                                firstName = "";
                            } else
                                firstName = firstName.replaceAll(";", "");
                            if (lastName == null) {
                                lastName = "";
                            } else
                                lastName = lastName.replaceAll(";", "");
                            if (middleName == null) {
                                middleName = "";
                            } else
                                middleName = middleName.replaceAll(";", "");
                            // With no display name, FN becomes "last first". When both parts are
                            // empty this is a single space, which the trim checks below treat as
                            // blank.
                            if (contactName == null)
                                contactName = lastName + " " + firstName;
                            else {
                                contactName = contactName.replaceAll(";", "");
                            }


                            // Phone rows are queried only for contacts flagged as having a number.
                            // Others skip both the phone query and the progress update.
                            if (phones.getInt(phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                                Cursor pCur=null;
                                try {

                                    pCur = appContext.getContentResolver().query(
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                            null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                            new String[]{lookupKey},
                                            null);
                                    // Final copies are taken for the UI runnable because i and
                                    // contactName change later; finalI is 1-based. For example,
                                    // the 5th of 20 contacts shows "Backup contact 5 of 20" and
                                    // progress (5*100)/20 = 25.
                                    final String finalContactName = contactName;
                                    final int finalI = i+1;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (finalContactName ==null||finalContactName.equalsIgnoreCase(""))
                                            {
                                                txtContactName.setText("");
                                            }
                                            else
                                            {
                                                txtContactName.setText(""+ finalContactName);
                                            }
                                            txtBackupContactInfo.setText("Backup contact "+ finalI+" of "+total);
                                            // Integer division truncates; 1 of 3 shows 33.
                                            int progress=(finalI*100)/total;
                                            contactsProgress.setProgress(progress);
                                        }
                                    });
                                    if (pCur.moveToFirst()) {
                                        // These printouts go only to standard output; the file
                                        // lines are written further down.
                                        System.out.println(
                                                "N:" + lastName + ";" + firstName + ";" + middleName + ";;");

                                        // Each pass collects the row's number and type, so every
                                        // phone row of a contact gets its own TEL line. A read error
                                        // ends the loop but keeps the values read so far.
                                        while (true) {
                                            try {
                                                phnNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                                System.out.println("FN:" + contactName+" "+phnNo);
                                                // A number is collected when the contact name is
                                                // non-blank or the number is non-empty. So for a
                                                // named contact, even an empty number is kept and
                                                // gets a TEL line.
                                                if (!(contactName == null || contactName.trim().equalsIgnoreCase("")) || !(phnNo==null||phnNo.equalsIgnoreCase(""))) {
                                                    type = pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                                    numbers.add(phnNo);
                                                    types.add(type);
                                                    Log.d("phoneNumber:",phnNo);
                                                }
                                                // Stops after the last phone row; moveToNext returns
                                                // false there.
                                                if (!pCur.moveToNext())
                                                    break;
                                            } catch (Exception e) {
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                } finally {
                                    if (pCur != null) {
                                        pCur.close();
                                    }
                                }
                            }

                            // phnNo holds only the last phone row read. A contact with a blank
                            // name and no non-empty last number is left out of the file but still
                            // counts in total.
                            if (contactName!=null&&!contactName.trim().equalsIgnoreCase("")||(phnNo!=null&&!phnNo.equalsIgnoreCase("")))
                            {
                                // Each vCard line ends with CRLF, as the vCard format requires.
                                fw.write("BEGIN:VCARD\r\n");
                                fw.write("VERSION:4.0\r\n");
                                fw.write("N:" + lastName + ";" + firstName + ";" + middleName + ";;\r\n");
                                fw.write("FN:" + contactName + "\r\n");
                                // One TEL line per collected number. Home, mobile and work keep
                                // their type; any other type is written as a plain voice number.
                                // A contact with no phone row read gets no TEL line.
                                for (int n = 0; n < numbers.size(); n++) {
                                    String number = numbers.get(n);
                                    switch (types.get(n)) {
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                            fw.write("TEL;TYPE=home,voice;VALUE=uri:tel:" + number + "\r\n");
                                            break;
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                            fw.write("TEL;TYPE=mobile,voice;VALUE=uri:tel:" + number + "\r\n");
                                            break;
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                            fw.write("TEL;TYPE=work,voice;VALUE=uri:tel:" + number + "\r\n");
                                            break;
                                        default:
                                            fw.write("TEL;TYPE=voice;VALUE=uri:tel:" + number + "\r\n");
                                            break;
                                    }
                                }

                                try {
                                    // Reuses cur, which was already closed in the name query's
                                    // finally block. Only the first email row of the contact is
                                    // read.
                                    cur = appContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{lookupKey}, null);
                                    if (cur != null && cur.moveToFirst()) {
                                        email = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                                        try {
                                            if (cur != null)
                                                cur.close();
                                        }catch (Exception e)
                                        {

                                        }
                                    } else {
                                        email = "";
                                        if (cur != null)
                                            cur.close();
                                    }
                                } catch (Exception e) {
                                    email = "";
                                }

                                // An empty email, or one that does not match
                                // Patterns.EMAIL_ADDRESS, produces no EMAIL line.
                                if (!TextUtils.isEmpty(email)) {
                                    if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                                        fw.write("EMAIL:" + email + "\r\n");
                                    }
                                }
                                fw.write("END:VCARD\r\n");
                            }

                            // Also reached by contacts left out of the file, so every row is
                            // visited exactly once.
                            i++;
                        }
                        // The writer is closed here and again in the finally block. An IOException
                        // skips the database record; the catch below resets the UI and isMerging.
                        fw.close();

                        // The record stores the file size in whole kilobytes, truncated: 3,500
                        // bytes is stored as "3". The time is when writing finished, and the
                        // contact count includes contacts left out of the file. The backup type
                        // stored is 1.
                        BackupData backupData=new BackupData();
                        backupData.setFileName(fileName+".vcf");
                        backupData.setFileSize(String.valueOf(vcfFile.length()/1024));
                        backupData.setTimeInMillies(String.valueOf(System.currentTimeMillis()));
                        backupData.setTotalContacts(total);
                        backupData.setBackupType(1);
                        // The insert runs on the worker thread; only the view changes below are
                        // posted to the UI thread.
                        DBAdapter db=new DBAdapter(appContext);
                        db.insertBackup(backupData);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myBackupLayout.setVisibility(View.VISIBLE);
                                backupProgressLinear.setVisibility(View.GONE);
                                txtBackupNow.setText("Backup Now");
                                Intent mBackups=new Intent(activity, MyBackupsActivity.class);
                                activity.startActivity(mBackups);
                                // On success isMerging is cleared here, after the record is stored. This
                                // keeps repeat taps on the backup image ignored until this point.
                                isMerging=false;
                                // The full-screen ad is shown only after a successful backup, not
                                // after a failure or an empty contacts list.
                                loadAds.showFullAd(1);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetBackupUi();
                            }
                        });
                    } finally {
                        try {
                            // Closing a Writer that is already closed has no effect, so this
                            // second close after a successful run does nothing.
                            fw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The worker closes the shared cursor only after the loop, since the loop
                        // reads it on every pass.
                        phones.close();
                    }

                }
            });

            // Returns right away; the rest of the backup happens on the worker thread.
            thread.start();
        } else {
            phones.close();
            resetBackupUi();
        }
    }

    /**
     * While a backup runs, a confirmation dialog is shown. Choosing Yes finishes the activity and
     * ends the process, so the worker stops mid-write. The partial .vcf stays on disk, and no
     * database record is stored for it. With no backup running, back finishes and exits at once.
     */
    @Override
    public void onBackPressed() {
        if (isMerging){
            AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
            builder.setTitle("Alert");
            builder.setMessage("Are you sure you want to stop backing up.?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    getActivity().finish();
                    System.exit(0);
                }
            }) ;
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Cancel only closes the dialog; the worker keeps running and isMerging stays
                    // true.
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
        else {
            getActivity().finish();
            System.exit(0);
        }
    }
}
