/*
 * Lets the user pick phone numbers to add to a block list kept as JSON in preferences, taken
 * either from the device call log or from a contact list also stored in preferences. onCreate
 * reads the source flag and sets the toolbar title from it. initViews then loads the existing
 * block list before starting GetLogsList, whose background step builds BlockData candidates that
 * leave out numbers already blocked. onPostExecute gives the candidates to
 * CallLogsForBlockAdapter, which holds selection in isSelected and is filtered by the search box.
 * The done button appends the selected entries, writes the list back and finishes with RESULT_OK,
 * while the up button finishes with RESULT_CANCELED.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.activity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.adapters.CallLogsForBlockAdapter;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.BlockData;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.CallLogsData;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.LogsManager;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.Permission;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CallLogsForBlockActivity extends AppCompatActivity {

    private RecyclerView callLogsForBlockRecycler;
    private EditText edtSearch;
    private TextView txtSelectedCount;
    private FloatingActionButton fabDone;
    private CallLogsForBlockAdapter callLogsForBlockAdapter;
    /**
     * Stays null until the first GetLogsList result. That same list object is then handed to the
     * adapter, and later results are appended to it rather than replacing it, so the adapter and
     * fabDone read the same entries.
     */
    private ArrayList<BlockData> callLogsForBlockList;
    /**
     * Block list decoded from preferences. The candidate builders skip any number it holds, and
     * the done button appends to it and saves the whole list back.
     */
    private ArrayList<BlockData> alreadyBlockedContacts;
    private Permission permission;

    /**
     * Gson needs a TypeToken to keep the generic element type when decoding. blockType decodes the
     * block list and contactType the stored contact list.
     */
    Type blockType = new TypeToken<List<BlockData>>() {
    }.getType();
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();

    /**
     * True reads the call log, false the stored contacts; it also picks the toolbar title.
     */
    private boolean isFromCallLog = true;
    private LoadAds loadAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_logs_for_block);

        permission = new Permission(this);
        loadAds = LoadAds.getInstance(this);

        try {
            // With no extras, getExtras() returns null and the caught exception keeps the call log
            // as source. Extras without the key give false from getBoolean, which selects
            // contacts.
            isFromCallLog = getIntent().getExtras().getBoolean("isFromCallLogs");
        } catch (Exception e) {
            e.printStackTrace();
            isFromCallLog = true;
        }

        // Runs after isFromCallLog is set, because the title depends on it.
        setupToolbar();

        initViews();
    }

    private void initViews() {
        edtSearch = findViewById(R.id.edtSearch);
        txtSelectedCount = findViewById(R.id.txtSelectedCount);
        fabDone = findViewById(R.id.fabDone);
        callLogsForBlockRecycler = findViewById(R.id.callLogsForBlockRecycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        callLogsForBlockRecycler.setLayoutManager(layoutManager);

        try {
            // An empty stored string means nothing is blocked yet. A parse failure also falls back
            // to an empty list, so later add and lookup calls start from an empty list rather than
            // failing.
            if (!PreferenceManager.getBlockContacts().equals("")) {
                alreadyBlockedContacts = new Gson().fromJson(PreferenceManager.getBlockContacts(), blockType);
            } else {
                alreadyBlockedContacts = new ArrayList<BlockData>();
            }
        } catch (Exception e) {
            alreadyBlockedContacts = new ArrayList<BlockData>();
        }

        // The task starts after alreadyBlockedContacts is assigned, since doInBackground reads
        // that list through containsInBlockedList.
        new GetLogsList(false).execute();

        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAds.showFullAd(1);
                // isSelected is indexed by the full list, so the filter is cleared first and
                // callLogsForBlockList holds every entry in that order again.
                callLogsForBlockAdapter.filter("");
                // Selected entries are appended in list order. For example, isSelected {false,
                // true, true} appends entries 1 and 2. Candidates already exclude blocked numbers,
                // so these are new numbers.
                for (int i = 0; i < callLogsForBlockAdapter.isSelected.length; i++) {
                    if (callLogsForBlockAdapter.isSelected[i]) {
                        System.out.println(">>> number is:::::" + callLogsForBlockList.get(i).getFormattedNumber());
                        alreadyBlockedContacts.add(callLogsForBlockList.get(i));
                    }
                }

                // The stored string is replaced by the full list, old entries plus new ones.
                String arrBlockList = new Gson().toJson(alreadyBlockedContacts);
                PreferenceManager.setBlockContacts(arrBlockList);

                // RESULT_OK tells the caller the stored block list may have changed.
                setResult(RESULT_OK);
                finish();
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The adapter is null until the first load finishes, so typing before then does
                // not filter anything. Trimming keeps leading or trailing spaces from changing the
                // filter.
                if (callLogsForBlockAdapter != null) {
                    callLogsForBlockAdapter.filter(charSequence.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });

    }

    private void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        String title;
        title = isFromCallLog ? "From Call Logs" : "From Contacts";

        getSupportActionBar().setTitle(title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before finishing because the search field may still have
                // focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);

                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    /**
     * onPreExecute creates the LogsManager on the UI thread, doInBackground builds the candidate
     * list off it, and onPostExecute merges the result into the shown list. A null result leaves
     * the screen unchanged.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<BlockData>> {

        LogsManager logsManager;
        /**
         * Selects one of two log type codes for LogsManager. The activity only ever constructs
         * this task with false.
         */
        boolean callType = false;

        public GetLogsList(boolean callType) {
            this.callType = callType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            logsManager = new LogsManager(CallLogsForBlockActivity.this);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<BlockData> doInBackground(Void... voids) {
            System.out.println(">>> doInBackground:::::running...");
            // log type code passed to LogsManager.getLogs
            int logType = callType ? 671 : 814;
            ArrayList<BlockData> uniqueCallLogList = new ArrayList<BlockData>();

            // The contacts source returns from inside this branch, so the call log is not read in
            // that mode.
            if (!isFromCallLog) {
                ArrayList<Contact> contactList = null;
                try {
                    if (!PreferenceManager.getContactList().equals("")) {
                        contactList = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
                    } else {
                        contactList = new ArrayList<Contact>();
                    }

                    System.out.println(">>>> loading started got contacts>>>>>>>");

                    // Covers a decoder result of null, so the loop below always has a list.
                    if (contactList == null) {
                        contactList = new ArrayList<Contact>();
                    }

                    for (int i = 0; i < contactList.size(); i++) {

                        // Numbers are reduced to digits before comparing, so "+1 (555) 010-2030"
                        // becomes "15550102030". Each contact whose number is not blocked becomes
                        // an entry and keeps its contact ID.
                        if (!containsInBlockedList(contactList.get(i).getPhoneNumber().replaceAll("[^0-9]", ""))) {
                            BlockData blockContactData = new BlockData();
                            blockContactData.setContactID(contactList.get(i).getContactID());
                            blockContactData.setNumber(contactList.get(i).getPhoneNumber().replaceAll("[^0-9]", ""));
                            blockContactData.setFormattedNumber(contactList.get(i).getFormattedNumber());
                            blockContactData.setName(contactList.get(i).getDisplayName());
                            blockContactData.setPhoto(contactList.get(i).getStrPhoto());
                            uniqueCallLogList.add(blockContactData);
                        }
                    }
                    return uniqueCallLogList;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            ArrayList<CallLogsData> callLogList = logsManager.getLogs(logType, "");
            if (callLogList != null && callLogList.size() > 0) {
                for (int i = 0; i < callLogList.size(); i++) {

                    // A call log entry is kept only if it has a number, is not already blocked and
                    // has not already been added, so each number appears once. The checks compare
                    // the caller number, reduced to digits, with stored numbers, which hold digits only.
                    if (callLogList.get(i).getCallerNumber() != null && !containsInBlockedList(callLogList.get(i).getCallerNumber().replaceAll("[^0-9]", "")) && !containsInCallLogs(uniqueCallLogList, callLogList.get(i).getCallerNumber().replaceAll("[^0-9]", ""))) {
                        BlockData blockContactData = new BlockData();
                        // Call log entries carry an empty contact ID, unlike entries built from
                        // contacts.
                        blockContactData.setContactID("");
                        blockContactData.setNumber(callLogList.get(i).getCallerNumber().replaceAll("[^0-9]", ""));
                        blockContactData.setFormattedNumber(callLogList.get(i).getFormattedNumber());
                        blockContactData.setName(callLogList.get(i).getCallerName());
                        blockContactData.setPhoto(callLogList.get(i).getProfilePic());
                        uniqueCallLogList.add(blockContactData);
                    }

                }
                return uniqueCallLogList;
            }
            // Reached when the log is null or empty; onPostExecute then does nothing.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BlockData> blockData) {
            super.onPostExecute(blockData);
            if (blockData != null) {

                // The first result becomes the shown list. Later results are appended to it and
                // the existing adapter is notified, which works because the adapter holds this
                // same list.
                if (callLogsForBlockList == null) {
                    callLogsForBlockList = blockData;
                } else {
                    callLogsForBlockList.addAll(blockData);
                }
                if (callLogsForBlockAdapter == null) {
                    callLogsForBlockAdapter = new CallLogsForBlockAdapter(CallLogsForBlockActivity.this, callLogsForBlockList, txtSelectedCount, fabDone);
                    callLogsForBlockRecycler.setAdapter(callLogsForBlockAdapter);
                } else {
                    callLogsForBlockAdapter.notifyDataSetChanged();
                }


            }
        }
    }

    /**
     * Linear scan that skips entries with a null number and needs an exact match. On digit-only
     * strings equalsIgnoreCase behaves like equals, so "5550102030" does not match "15550102030".
     */
    private boolean containsInBlockedList(String number) {
        for (int i = 0; i < alreadyBlockedContacts.size(); i++) {
            if (alreadyBlockedContacts.get(i).getNumber() == null) {
                continue;
            }
            if (alreadyBlockedContacts.get(i).getNumber().equalsIgnoreCase(number)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The same comparison, run against the list still being built, keeps one entry per call log
     * number. Each call scans every entry added so far.
     */
    private boolean containsInCallLogs(ArrayList<BlockData> blockDataList, String number) {
        for (int i = 0; i < blockDataList.size(); i++) {
            if (blockDataList.get(i).getNumber() == null) {
                continue;
            }
            if (blockDataList.get(i).getNumber().equalsIgnoreCase(number)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Looks up the number through the contacts PhoneLookup filter URI and returns the _ID of the
     * first row. It returns null for an empty number, a missing cursor or no match. It also
     * returns null without read permission, after showing a toast.
     */
    private String getContactIdFromPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        if (permission.isCONTACT_READPermissionGranted()) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] projection = new String[]{ContactsContract.Data._ID};

            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

            // The cursor is closed both when a row is found and when none is.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
                    cursor.close();
                    return contactId;
                }
                cursor.close();
            }
        } else {
            Toast.makeText(this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
