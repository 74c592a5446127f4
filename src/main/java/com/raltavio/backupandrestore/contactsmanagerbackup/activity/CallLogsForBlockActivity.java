/*
 * A screen for picking phone numbers to add to a saved block list, taken either from the call log
 * or from a contact list saved in preferences. onCreate reads the source flag before building the
 * toolbar and views, because both the title and the background load depend on it. initViews loads
 * the already-blocked entries from preferences first. It then starts GetLogsList, which builds
 * candidates that leave out those entries and hands them to CallLogsForBlockAdapter. The done
 * button appends the selected candidates to the blocked entries, saves them as JSON and returns
 * RESULT_OK. Toolbar navigation returns RESULT_CANCELED without saving.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.activity;

import android.app.Activity;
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
import com.raltavio.backupandrestore.contactsmanagerbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.adapters.CallLogsForBlockAdapter;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.BlockData;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.CallLogsData;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.Contact;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.LogsManager;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.Permission;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CallLogsForBlockActivity extends AppCompatActivity {

    private EditText edtSearch;
    private TextView txtSelectedCount;
    private FloatingActionButton fabDone;
    private RecyclerView callLogsForBlockRecycler;

    private CallLogsForBlockAdapter callLogsForBlockAdapter;
    /**
     * Candidate entries shown by the adapter. The adapter receives this same list object, so the
     * done handler can index it with the adapter's selection flags.
     */
    private ArrayList<BlockData> callLogsForBlockList;


    //type
    Type blockType = new TypeToken<List<BlockData>>() {
    }.getType();
    /**
     * Gson needs these TypeToken-derived types to rebuild generic lists from JSON. blockType is
     * used for the saved block list and contactType for the saved contact list.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    /**
     * Chooses the candidate source: true means call log, false means saved contacts. It is read by
     * setupToolbar and by the background task.
     */
    private boolean isFromCallLog = true;
    /**
     * Blocked entries loaded from preferences. The background thread reads this list through
     * containsInBlockedList, and the done button appends to it before saving.
     */
    private ArrayList<BlockData> alreadyBlockedContacts;

    private LoadAds loadAds;
    private Permission permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_logs_for_block);

        permission = new Permission(this);
        loadAds = LoadAds.getInstance(this);

        try {
            // When the intent has no extras, getExtras() returns null and the call throws. The
            // catch then falls back to the call-log source.
            isFromCallLog = getIntent().getExtras().getBoolean("isFromCallLogs");
        } catch (Exception e) {
            e.printStackTrace();
            isFromCallLog = true;
        }

        setupToolbar();
        initViews();
    }

    private void initViews() {
        edtSearch = findViewById(R.id.edtSearch);
        txtSelectedCount = findViewById(R.id.txtSelectedCount);
        fabDone = findViewById(R.id.fabDone);
        callLogsForBlockRecycler = findViewById(R.id.callLogsForBlockRecycler);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        callLogsForBlockRecycler.setLayoutManager(llm);

        try {
            // An empty stored string or any failure while parsing leaves an empty block list, so
            // later lookups simply find nothing.
            if (!PreferenceManager.getBlockContacts().equals("")) {
                alreadyBlockedContacts = new Gson().fromJson(PreferenceManager.getBlockContacts(), blockType);
            } else {
                alreadyBlockedContacts = new ArrayList<>();
            }
        } catch (Exception e) {
            alreadyBlockedContacts = new ArrayList<>();
        }

        // Started only after alreadyBlockedContacts is set, because doInBackground filters
        // candidates against it. With false, the task uses the 814 code.
        new GetLogsList(false).execute();

        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAds.showFullAd(1);
                // isSelected is indexed by the full, unfiltered list, so the filter is cleared
                // first to make callLogsForBlockList.get(i) that same entry.
                callLogsForBlockAdapter.filter("");
                for (int i = 0; i < callLogsForBlockAdapter.isSelected.length; i++) {
                    if (callLogsForBlockAdapter.isSelected[i]) {
                        System.out.println(">>> number is:::::" + callLogsForBlockList.get(i).getFormattedNumber());
                        alreadyBlockedContacts.add(callLogsForBlockList.get(i));
                    }
                }
                // The whole list is written, old entries plus new ones, replacing the previous
                // preference value.
                PreferenceManager.setBlockContacts(new Gson().toJson(alreadyBlockedContacts));
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter stays null until onPostExecute receives a non-null list, so typing
                // before then has no effect.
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
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The title reflects the source flag, which is why onCreate reads the extra before calling
        // this method.
        String toolbarTitle = "" + (!isFromCallLog ? "From Contacts" : "From Call Logs");
        getSupportActionBar().setTitle(toolbarTitle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before leaving so it does not stay open over the
                // previous screen.
                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * A linear, case-insensitive match of the given number against stored numbers, skipping
     * entries whose number is null. An empty block list returns false.
     */
    private boolean containsInBlockedList(String number) {
        for (int i = 0; i < alreadyBlockedContacts.size(); i++) {
            if (alreadyBlockedContacts.get(i).getNumber() != null && alreadyBlockedContacts.get(i).getNumber().equalsIgnoreCase(number)) {
                return true;
            }
        }
        return false;
    }


    /**
     * The same scan, run over the batch being built, so a number that repeats in the call log is
     * added only once.
     */
    private boolean containsInCallLogs(ArrayList<BlockData> callLogsForBlockList, String number) {
        for (int i = 0; i < callLogsForBlockList.size(); i++) {
            if (callLogsForBlockList.get(i).getNumber() != null && callLogsForBlockList.get(i).getNumber().equalsIgnoreCase(number)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private String getContactIdFromPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) return null;
        if (permission.isCONTACT_READPermissionGranted()) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String _ID = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    cursor.close();
                    return _ID;
                }
                cursor.close();
            }
        } else {
            Toast.makeText(this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
        }
        return null;
    }


    /**
     * Builds the candidate list off the UI thread and installs it on the UI thread. A null result
     * means nothing is shown.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<BlockData>> {

        LogsManager logsManager;
        /**
         * Selects the code handed to LogsManager. Only false is passed in this activity.
         */
        boolean callType = false;

        public GetLogsList(boolean callType) {
            this.callType = callType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread in onPreExecute, so it exists before doInBackground uses
            // it.
            logsManager = new LogsManager(CallLogsForBlockActivity.this);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<BlockData> doInBackground(Void... params) {
            System.out.println(">>> doInBackground:::::running...");
            // call type code passed to LogsManager.getLogs
            int callerType = callType ? 671 : 814;
            ArrayList<BlockData> dataList = new ArrayList<>();
            // The call-log branch keeps only digits of each number. For example, "(012) 345-6789"
            // becomes "0123456789".
            if (isFromCallLog) {
                ArrayList<CallLogsData> loglist = logsManager.getLogs(callerType, "");

                // A null or empty log list skips this block and reaches the final return null.
                if (loglist != null && loglist.size() > 0) {
                    for (int j = 0; j < loglist.size(); j++) {
                        // A log entry is kept only if it has a number, is not already blocked and
                        // is not already in this batch. Both checks compare the digit-only form
                        // stored below.
                        if (loglist.get(j).getCallerNumber() != null && !containsInBlockedList(loglist.get(j).getCallerNumber().replaceAll("[^0-9]", "")) && !containsInCallLogs(dataList, loglist.get(j).getCallerNumber().replaceAll("[^0-9]", ""))) {
                            BlockData obj = new BlockData();
                            // Call-log candidates carry an empty contact ID, unlike contact
                            // candidates, which keep their own ID.
                            obj.setContactID("");
                            obj.setNumber(loglist.get(j).getCallerNumber().replaceAll("[^0-9]", ""));
                            obj.setFormattedNumber(loglist.get(j).getFormattedNumber());
                            obj.setName(loglist.get(j).getCallerName());
                            obj.setPhoto(loglist.get(j).getProfilePic());
                            dataList.add(obj);
                        }
                    }
                    return dataList;
                }
            } else {
                try {
                    ArrayList<Contact> contacts;
                    if (!PreferenceManager.getContactList().equals("")) {
                        contacts = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
                    } else {
                        contacts = new ArrayList<>();
                    }
                    System.out.println(">>>> loading started got contacts>>>>>>>");
                    if (contacts == null) {
                        contacts = new ArrayList<>();
                    }
                    // Each saved contact not found by containsInBlockedList becomes a candidate.
                    // Unlike the call-log branch, there is no check for duplicates within the
                    // batch.
                    for (int i = 0; i < contacts.size(); i++) {
                        if (!containsInBlockedList(contacts.get(i).getPhoneNumber())) {
                            BlockData obj = new BlockData();
                            obj.setContactID(contacts.get(i).getContactID());
                            obj.setNumber(contacts.get(i).getPhoneNumber().replaceAll("[^0-9]", ""));
                            obj.setFormattedNumber(contacts.get(i).getFormattedNumber());
                            obj.setName(contacts.get(i).getDisplayName());
                            obj.setPhoto(contacts.get(i).getStrPhoto());
                            dataList.add(obj);
                        }
                    }

                    return dataList;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BlockData> resultList) {
            super.onPostExecute(resultList);
            if (resultList != null) {
                // On the first result the list object is adopted as is. A later run would append
                // to it and notify the existing adapter instead.
                if (callLogsForBlockList == null) {
                    callLogsForBlockList = resultList;
                } else {
                    callLogsForBlockList.addAll(resultList);
                }
                if (callLogsForBlockAdapter == null) {
                    // The adapter is created once, with the shared list object and the count label
                    // and done button.
                    callLogsForBlockAdapter = new CallLogsForBlockAdapter(CallLogsForBlockActivity.this, callLogsForBlockList, txtSelectedCount, fabDone);
                    callLogsForBlockRecycler.setAdapter(callLogsForBlockAdapter);
                } else {
                    callLogsForBlockAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
