/*
 * Shows phone numbers the user can tick and add to a block list kept as JSON in preferences. The
 * numbers come either from the device call log or from a contact list stored in preferences,
 * chosen by an intent extra. On creation the activity reads the current block list and then starts
 * a background task. That task builds BlockData rows, leaves out numbers already blocked, and
 * hands the rows to a RecyclerView adapter. The search box filters that adapter. The done button
 * appends the ticked rows, saves the list and finishes with RESULT_OK, while the back arrow
 * finishes with RESULT_CANCELED.
 */
package com.raltavio.backupandrestore.contact.activity;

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
import com.raltavio.backupandrestore.contact.Advertize.LoadAds;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.adapters.CallLogsForBlockAdapter;
import com.raltavio.backupandrestore.contact.models.BlockData;
import com.raltavio.backupandrestore.contact.models.CallLogsData;
import com.raltavio.backupandrestore.contact.models.Contact;
import com.raltavio.backupandrestore.contact.utils.LogsManager;
import com.raltavio.backupandrestore.contact.utils.Permission;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CallLogsForBlockActivity extends AppCompatActivity {

    /**
     * Gson needs these TypeTokens to deserialize a generic List with its element type kept; a
     * plain List.class would yield untyped map elements.
     */
    Type blockType = new TypeToken<List<BlockData>>() {
    }.getType();
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();

    private EditText edtSearch;
    private TextView txtSelectedCount;
    private FloatingActionButton fabDone;
    private RecyclerView callLogsForBlockRecycler;
    private CallLogsForBlockAdapter callLogsForBlockAdapter;
    /**
     * Set by the first finished load. The same list object is handed to the adapter and is indexed
     * by position when the done button collects ticked rows.
     */
    private ArrayList<BlockData> callLogsForBlockList;
    /**
     * Read from preferences in initViews, consulted by the background task to skip numbers, then
     * appended to and written back by the done button.
     */
    private ArrayList<BlockData> alreadyBlockedContacts;
    private LoadAds loadAds;
    /**
     * Picks both the data source in the background task and the toolbar title; stays true unless
     * the extra says otherwise.
     */
    private boolean isFromCallLog = true;
    private Permission permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_logs_for_block);
        permission = new Permission(this);
        loadAds = LoadAds.getInstance(this);

        // getExtras() can be null when the activity is started without extras; the catch keeps the
        // call-log default in that case. This must run before setupToolbar, which reads the flag
        // for the title.
        try {
            isFromCallLog = getIntent().getExtras().getBoolean("isFromCallLogs");
        } catch (Exception e) {
            e.printStackTrace();
            isFromCallLog = true;
        }

        setupToolbar();
        initViews();

    }

    private void initViews() {
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        txtSelectedCount = (TextView) findViewById(R.id.txtSelectedCount);
        fabDone = (FloatingActionButton) findViewById(R.id.fabDone);
        callLogsForBlockRecycler = (RecyclerView) findViewById(R.id.callLogsForBlockRecycler);

        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        callLogsForBlockRecycler.setLayoutManager(llm);

        // An empty preference means nothing is blocked yet, and unreadable JSON is treated the
        // same way, so the list is never left null before the task reads it.
        try {
            if (!PreferenceManager.getBlockContacts().equals("")) {
                alreadyBlockedContacts = new Gson().fromJson(PreferenceManager.getBlockContacts(), blockType);
            } else {
                alreadyBlockedContacts = new ArrayList<>();
            }
        } catch (Exception e) {
            alreadyBlockedContacts = new ArrayList<>();
        }

        // the background loader reads alreadyBlockedContacts, so start it once that list is ready
        new GetLogsList(false).execute();

        fabDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadAds.showFullAd(1);
                // The adapter's isSelected array is indexed by the full, unfiltered list, so the
                // filter is cleared first to make callLogsForBlockList.get(i) that same entry.
                callLogsForBlockAdapter.filter("");
                // No duplicate check is needed here, because rows were already filtered against
                // the blocked list when loaded.
                for (int i = 0; i < callLogsForBlockAdapter.isSelected.length; i++) {
                    if (callLogsForBlockAdapter.isSelected[i]) {
                        System.out.println(">>> number is:::::" + callLogsForBlockList.get(i).getFormattedNumber());
                        alreadyBlockedContacts.add(callLogsForBlockList.get(i));
                    }
                }

                // The whole list, old entries plus new ones, replaces the stored JSON string.
                PreferenceManager.setBlockContacts(new Gson().toJson(alreadyBlockedContacts));
                setResult(RESULT_OK);
                finish();
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter exists only after the background task has finished, so typing before
                // then does nothing; input is trimmed, so "  555 " filters as "555".
                if (callLogsForBlockAdapter != null)
                    callLogsForBlockAdapter.filter(s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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
        // The default call-log mode shows "From Call Logs"; only an explicit false extra shows
        // "From Contacts".
        String title = (!isFromCallLog) ? "From Contacts" : "From Call Logs";
        getSupportActionBar().setTitle(title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard opened by the search box before leaving.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Builds the candidate rows off the UI thread and attaches them in onPostExecute on the UI
     * thread. The constructor flag picks unknown calls over all calls, and only in call-log mode;
     * this activity passes false.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<BlockData>> {
        LogsManager logsManager;
        boolean callType = false;

        public GetLogsList(boolean b) {
            callType = b;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the manager is ready
            // when the background work starts.
            logsManager = new LogsManager(CallLogsForBlockActivity.this);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<BlockData> doInBackground(Void... arg0) {
            System.out.println(">>> doInBackground:::::running...");
            ArrayList<BlockData> contacts = new ArrayList<>();
            ArrayList<CallLogsData> contactsCallLogs = null;
            int logsType = 0;
            ArrayList<Contact> contactsFromContacts = new ArrayList<>();

            if (isFromCallLog) {
                // log type codes understood by LogsManager.getLogs
                if (callType)
                    logsType = LogsManager.UNKNOWN_CALLS;
                else
                    logsType = LogsManager.ALL_CALLS;
                contactsCallLogs = logsManager.getLogs(logsType, "");
            } else {
                // In contacts mode, malformed JSON returns null, which onPostExecute ignores, so
                // no adapter is attached.
                try {
                    if (!PreferenceManager.getContactList().equals("")) {
                        contactsFromContacts = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
                    } else {
                        contactsFromContacts = new ArrayList<>();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
                System.out.println(">>>> loading started got contacts>>>>>>>");
            }

            // Gson can return null, for example for the JSON text "null", so the list is replaced
            // to keep the size check below safe.
            if (contactsFromContacts == null)
                contactsFromContacts = new ArrayList<>();

            // In call-log mode this list stays empty, so the call-log branch runs instead. Contact
            // rows are checked only against the blocked list, not against each other.
            if (contactsFromContacts != null && contactsFromContacts.size() > 0) {
                for (int i = 0; i < contactsFromContacts.size(); i++) {
                    if (!containsInBlockedList(contactsFromContacts.get(i).getPhoneNumber().replaceAll("[^0-9]", ""))) {
                        BlockData data = new BlockData();
                        data.setContactID(contactsFromContacts.get(i).getContactID());
                        // Only digits are kept, so "+1 (555) 010-0199" is stored as "15550100199".
                        // The blocked-list check just above is given the number in this same
                        // stripped form.
                        data.setNumber(contactsFromContacts.get(i).getPhoneNumber().replaceAll("[^0-9]", ""));
                        data.setFormattedNumber(contactsFromContacts.get(i).getFormattedNumber());
                        data.setName(contactsFromContacts.get(i).getDisplayName());
                        data.setPhoto(contactsFromContacts.get(i).getStrPhoto());
                        contacts.add(data);
                    }
                }
            } else if (contactsCallLogs != null && contactsCallLogs.size() > 0) {
                for (int i = 0; i < contactsCallLogs.size(); i++) {
                    // A row is added only if the caller number exists, is not blocked, and was not
                    // already added in this pass. A number that called five times therefore
                    // appears once, taken from its first log entry. Each check is a linear scan,
                    // so the work grows with the square of the log size.
                    if (contactsCallLogs.get(i).getCallerNumber() != null && !containsInBlockedList(contactsCallLogs.get(i).getCallerNumber().replaceAll("[^0-9]", "")) && !containsInCallLogs(contacts, contactsCallLogs.get(i).getCallerNumber().replaceAll("[^0-9]", ""))) {
                        BlockData data = new BlockData();
                        // Call-log rows carry an empty contact ID rather than a looked-up one.
                        data.setContactID("");
                        data.setNumber(contactsCallLogs.get(i).getCallerNumber().replaceAll("[^0-9]", ""));
                        data.setFormattedNumber(contactsCallLogs.get(i).getFormattedNumber());
                        data.setName(contactsCallLogs.get(i).getCallerName());
                        data.setPhoto(contactsCallLogs.get(i).getProfilePic());
                        contacts.add(data);
                    }
                }
            } else if (isFromCallLog) {
                return null;
            }
            return contacts;
        }

        @Override
        protected void onPostExecute(ArrayList<BlockData> contacts) {
            super.onPostExecute(contacts);
            // The first result becomes the shown list; a later run would append to it and refresh
            // the existing adapter rather than create a new one.
            if (contacts != null) {
                if (callLogsForBlockList == null)
                    callLogsForBlockList = contacts;
                else
                    callLogsForBlockList.addAll(contacts);

                if (callLogsForBlockAdapter == null) {
                    // The adapter also receives the count label and the done button.
                    callLogsForBlockAdapter = new CallLogsForBlockAdapter(CallLogsForBlockActivity.this, callLogsForBlockList, txtSelectedCount, fabDone);
                    callLogsForBlockRecycler.setAdapter(callLogsForBlockAdapter);
                } else {
                    callLogsForBlockAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Compares against the digits-only numbers stored in the block list; entries with a null
     * number are skipped. Because the numbers are digit strings, equalsIgnoreCase behaves like
     * equals here.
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
     * Same match rule as containsInBlockedList, but checks the rows built so far in the current
     * pass.
     */
    private boolean containsInCallLogs(ArrayList<BlockData> allCalllogs, String number) {
        for (int i = 0; i < allCalllogs.size(); i++) {
            if (allCalllogs.get(i).getNumber() != null && allCalllogs.get(i).getNumber().equalsIgnoreCase(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the _ID of the first PhoneLookup match for the number. It returns null for an empty
     * number, a null cursor, no match, or a missing contact-read permission; the permission case
     * also shows a toast. Each path that opens the cursor closes it before returning.
     */
    private String getContactIdFromPhoneNumber(String number) {
        if (TextUtils.isEmpty(number))
            return null;
        else {
            if (permission.isCONTACT_READPermissionGranted()) {
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                Cursor c = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        String id = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        c.close();
                        return id;
                    } else {
                        c.close();
                    }
                }
            } else {
                Toast.makeText(CallLogsForBlockActivity.this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
