/*
 * Lets the user pick phone numbers to add to a block list that is stored as JSON in
 * PreferenceManager. Candidates come either from call logs or from a contact list cached as JSON,
 * depending on the "isFromCallLogs" intent extra. onCreate reads that flag before setupToolbar and
 * initViews; initViews loads the existing block list and starts a GetLogsList task. The task drops
 * numbers that are already blocked and hands its result to a CallLogsForBlockAdapter. The search
 * box filters that adapter, the done button appends the selected rows to the block list, saves it
 * and finishes with RESULT_OK, and the up button finishes with RESULT_CANCELED.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.activity;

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
import com.raltavio.backupandrestore.callloghistoryandbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.adapters.CallLogsForBlockAdapter;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.BlockData;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.CallLogsData;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.Contact;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.LogsManager;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.Permission;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CallLogsForBlockActivity extends AppCompatActivity {

    private RecyclerView callLogsForBlockRecycler;
    /**
     * Rows shown by the adapter, indexed in step with the adapter's isSelected array when done is
     * pressed. The first task result becomes this list, and any later result is appended to it.
     */
    private ArrayList<BlockData> callLogsForBlockList;
    private CallLogsForBlockAdapter callLogsForBlockAdapter;
    private TextView txtSelectedCount;
    private FloatingActionButton fabDone;
    private EditText edtSearch;
    /**
     * Block list decoded from preferences in initViews. containsInBlockedList reads it while
     * loading, and the done button extends and saves it. It is an empty list when the stored
     * string is empty or fails to parse.
     */
    private ArrayList<BlockData> alreadyBlockedContacts;
    private Permission permission;
    /**
     * Gson needs these TypeToken types to decode JSON arrays into typed lists of BlockData and
     * Contact.
     */
    Type blockType = new TypeToken<List<BlockData>>() {
    }.getType();
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    private LoadAds loadAds;
    private boolean isFromCallLog = true; //if false then It's from contacts.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_logs_for_block);

        permission = new Permission(this);
        loadAds = LoadAds.getInstance(this);

        // A missing extras bundle makes getExtras() return null and throw here, and the catch
        // turns that into the call-log default. A bundle without the key makes getBoolean return
        // false, which selects contacts.
        try {
            isFromCallLog = getIntent().getExtras().getBoolean("isFromCallLogs");
        } catch (Exception e) {
            e.printStackTrace();
            isFromCallLog = true;
        }

        // setupToolbar must run after isFromCallLog is set, because it picks the toolbar title
        // from that flag.
        setupToolbar();
        initViews();
    }

    private void initViews() {
        edtSearch = findViewById(R.id.edtSearch);
        txtSelectedCount = findViewById(R.id.txtSelectedCount);
        fabDone = findViewById(R.id.fabDone);
        callLogsForBlockRecycler = findViewById(R.id.callLogsForBlockRecycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        callLogsForBlockRecycler.setLayoutManager(layoutManager);

        try {
            if (!PreferenceManager.getBlockContacts().equals("")) {
                alreadyBlockedContacts = new Gson().fromJson(PreferenceManager.getBlockContacts(), blockType);
            } else {
                alreadyBlockedContacts = new ArrayList<>();
            }
        } catch (Exception ex) {
            alreadyBlockedContacts = new ArrayList<>();
        }
        // The list load starts after alreadyBlockedContacts is assigned above, because
        // doInBackground reads that field through containsInBlockedList.
        new GetLogsList(false).execute();

        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadAds.showFullAd(1);

                // The adapter's isSelected array is indexed by the full, unfiltered list, so the
                // filter is cleared first to make callLogsForBlockList.get(i) that same entry.
                callLogsForBlockAdapter.filter("");
                // Each selected index appends its row to the existing block list, and the whole
                // list is then rewritten, so earlier blocked entries are kept. For example,
                // isSelected {false, true, true} appends rows 1 and 2.
                for (int i = 0; i < callLogsForBlockAdapter.isSelected.length; i++) {
                    if (callLogsForBlockAdapter.isSelected[i]) {
                        System.out.println(">>> number is:::::" + callLogsForBlockList.get(i).getFormattedNumber());
                        alreadyBlockedContacts.add(callLogsForBlockList.get(i));
                    }
                }
                PreferenceManager.setBlockContacts(new Gson().toJson(alreadyBlockedContacts));
                setResult(RESULT_OK);
                finish();
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter exists only after a load returns a non-null list, so typing before
                // that has no effect.
                if (callLogsForBlockAdapter != null) {
                    callLogsForBlockAdapter.filter(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        String title = "From Call Logs";
        if (!isFromCallLog) {
            title = "From Contacts";
        }
        getSupportActionBar().setTitle(title);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden from the search field before the screen closes
                // without saving.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Linear scan comparing stored numbers case-insensitively, skipping entries whose number is
     * null. Callers pass numbers reduced to digits, so a stored number matches only if it has that
     * same digits-only form.
     */
    private boolean containsInBlockedList(String number) {
        for (int i = 0; i < alreadyBlockedContacts.size(); i++) {
            if (alreadyBlockedContacts.get(i).getNumber() != null) {
                if (alreadyBlockedContacts.get(i).getNumber().equalsIgnoreCase(number)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan over the list being built, which keeps one row per number from the call logs. For
     * example, three calls from 5550109999 give a single row.
     */
    private boolean containsInCallLogs(ArrayList<BlockData> callLogsForBlockList, String number) {
        for (int i = 0; i < callLogsForBlockList.size(); i++) {
            if (callLogsForBlockList.get(i).getNumber() != null) {
                if (callLogsForBlockList.get(i).getNumber().equalsIgnoreCase(number)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Loads the candidate rows off the main thread. callType only chooses which code is passed to
     * LogsManager.getLogs, and initViews passes false.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<BlockData>> {
        boolean callType = false;
        LogsManager logsManager;

        public GetLogsList(boolean callType) {
            this.callType = callType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The LogsManager is created here on the main thread before doInBackground uses it.
            logsManager = new LogsManager(CallLogsForBlockActivity.this);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<BlockData> doInBackground(Void... voids) {
            System.out.println(">>> doInBackground:::::" + "running...");
            // call type codes understood by LogsManager.getLogs
            int logType = callType ? 671 : 814;
            ArrayList<BlockData> importantLogs2 = new ArrayList<>();
            // In contacts mode the cached contact JSON is read instead of the logs, and the method
            // returns without querying LogsManager.
            if (!isFromCallLog) {
                try {
                    ArrayList<Contact> allContacts = !PreferenceManager.getContactList().equals("")
                            ? new Gson().fromJson(PreferenceManager.getContactList(), contactType) : new ArrayList<Contact>();

                    System.out.println(">>>> loading started got contacts>>>>>>>");

                    // fromJson can return null, for example for the JSON text null, so an empty
                    // list is used instead.
                    if (allContacts == null) {
                        allContacts = new ArrayList<>();
                    }

                    for (int i = 0; i < allContacts.size(); i++) {

                        // The blocked check uses the contact's phone number reduced to digits, like
                        // the entry added below, so "+1 (555) 010-9999" becomes
                        // "15550109999".
                        if (!containsInBlockedList(allContacts.get(i).getPhoneNumber().replaceAll("[^0-9]", ""))) {
                            BlockData callLogsData = new BlockData();
                            callLogsData.setContactID(allContacts.get(i).getContactID());
                            callLogsData.setNumber(allContacts.get(i).getPhoneNumber().replaceAll("[^0-9]", ""));
                            callLogsData.setFormattedNumber(allContacts.get(i).getFormattedNumber());
                            callLogsData.setName(allContacts.get(i).getDisplayName());
                            callLogsData.setPhoto(allContacts.get(i).getStrPhoto());
                            importantLogs2.add(callLogsData);
                        }
                    }
                    return importantLogs2;
                } catch (JsonSyntaxException jex) {
                    jex.printStackTrace();
                    return null;
                }
            }

            // A log entry is kept only if its caller number is not null, is not already blocked
            // and has not already been collected, with every comparison done on digits only.
            ArrayList<CallLogsData> importantLogs = logsManager.getLogs(logType, "");

            if (importantLogs != null) {
                if (importantLogs.size() > 0) {
                    for (int i = 0; i < importantLogs.size(); i++) {
                        if (importantLogs.get(i).getCallerNumber() != null) {
                            if (!containsInBlockedList(importantLogs.get(i).getCallerNumber().replaceAll("[^0-9]", ""))) {
                                // This compares the caller number, reduced to digits, against
                                // numbers already collected, which were stored as digits only.
                                if (!containsInCallLogs(importantLogs2, importantLogs.get(i).getCallerNumber().replaceAll("[^0-9]", ""))) {
                                    BlockData callLogsData = new BlockData();
                                    // Rows from call logs carry an empty contact ID, while rows
                                    // from contacts copy the contact's ID.
                                    callLogsData.setContactID("");
                                    callLogsData.setNumber(importantLogs.get(i).getCallerNumber().replaceAll("[^0-9]", ""));
                                    callLogsData.setFormattedNumber(importantLogs.get(i).getFormattedNumber());
                                    callLogsData.setName(importantLogs.get(i).getCallerName());
                                    callLogsData.setPhoto(importantLogs.get(i).getProfilePic());
                                    importantLogs2.add(callLogsData);
                                }
                            }
                        }
                    }
                    return importantLogs2;
                } else {
                    // An empty or null log list returns null rather than an empty list, so no
                    // adapter is created and the search box stays inert.
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BlockData> finalImportantCalls) {
            super.onPostExecute(finalImportantCalls);
            if (finalImportantCalls != null) {
                // Later results are appended into the list object the adapter was given, so the
                // existing adapter is only notified instead of being replaced.
                if (callLogsForBlockList == null) {
                    callLogsForBlockList = finalImportantCalls;
                } else {
                    callLogsForBlockList.addAll(finalImportantCalls);
                }

                if (callLogsForBlockAdapter == null) {
                    callLogsForBlockAdapter = new CallLogsForBlockAdapter(CallLogsForBlockActivity.this,
                            callLogsForBlockList, txtSelectedCount, fabDone);
                    callLogsForBlockRecycler.setAdapter(callLogsForBlockAdapter);
                } else {
                    callLogsForBlockAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Looks up a contact ID through the PhoneLookup filter URI and returns the first row's _ID. It
     * returns null for an empty number, no match, a null cursor or missing permission, and it also
     * shows a toast when contact-read permission is missing.
     */
    private String getContactIdFromPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber))
            return null;

        if (permission.isCONTACT_READPermissionGranted()) {
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            String[] projection = {ContactsContract.PhoneLookup._ID};
            Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);

            if (cursor != null) {
                // The cursor is closed on both the match and the no-match path before returning.
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    cursor.close();
                    return id;
                } else {
                    cursor.close();
                    return null;
                }
            } else {
                return null;
            }
        } else {
            Toast.makeText(this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
        }
        return null;
    }
}
