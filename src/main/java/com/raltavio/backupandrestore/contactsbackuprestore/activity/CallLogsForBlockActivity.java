/*
 * Lets the user pick phone numbers to add to a block list kept as JSON in preferences. The
 * candidates come from a contact list cached in preferences or from the device call log through
 * LogsManager. onCreate reads the source flag, builds the toolbar and then initViews. initViews
 * loads the saved blocked entries before starting GetLogsList, because the background task reads
 * them to leave out numbers already blocked. The task hands its results to
 * CallLogsForBlockAdapter, the search box filters that adapter, and the done button appends the
 * selected rows to the saved list and finishes with RESULT_OK.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.activity;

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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contactsbackuprestore.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.adapters.CallLogsForBlockAdapter;
import com.raltavio.backupandrestore.contactsbackuprestore.models.BlockData;
import com.raltavio.backupandrestore.contactsbackuprestore.models.CallLogsData;
import com.raltavio.backupandrestore.contactsbackuprestore.models.Contact;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.LogsManager;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.Permission;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CallLogsForBlockActivity extends AppCompatActivity {

    /**
     * The full candidate list built by GetLogsList and given to the adapter; the done handler
     * reads it by the same index as the adapter's isSelected array.
     */
    private ArrayList<BlockData> callLogsForBlockList;
    private RecyclerView callLogsForBlockRecycler;
    private CallLogsForBlockAdapter callLogsForBlockAdapter;
    private TextView txtSelectedCount;
    private FloatingActionButton fabDone;
    /**
     * Entries already saved in preferences; new selections are appended to this list and the whole
     * list is written back.
     */
    private ArrayList<BlockData> alreadyBlockedContacts;
    private EditText edtSearch;
    private Permission permission;
    private LoadAds loadAds;

    /**
     * Gson needs a TypeToken to keep the generic element type, so the JSON is read as BlockData
     * objects rather than generic maps.
     */
    Type blockType = new TypeToken<List<BlockData>>() {
    }.getType();
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();

    /**
     * Chooses the candidate source and the toolbar title; true means the call log.
     */
    private boolean isFromCallLog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_logs_for_block);
        permission = new Permission(this);
        loadAds = LoadAds.getInstance(this);
        try {
            // A missing extras bundle throws here and falls back to the call log, but a bundle
            // without this key makes getBoolean return false, which selects contacts.
            isFromCallLog = getIntent().getExtras().getBoolean("isFromCallLogs");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            isFromCallLog = true;
        }

        // Must run after the flag is read, since the title depends on it.
        setupToolbar();
        initViews();
    }

    private void initViews() {
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        txtSelectedCount = (TextView) findViewById(R.id.txtSelectedCount);
        fabDone = (FloatingActionButton) findViewById(R.id.fabDone);
        callLogsForBlockRecycler = (RecyclerView) findViewById(R.id.callLogsForBlockRecycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        callLogsForBlockRecycler.setLayoutManager(layoutManager);
        try {
            // An empty stored string means nothing is blocked yet; a parse error also leads to an
            // empty list instead of a crash.
            if (!PreferenceManager.getBlockContacts().equals("")) {
                Gson gson = new Gson();
                alreadyBlockedContacts = gson.fromJson(PreferenceManager.getBlockContacts(), blockType);
            } else {
                alreadyBlockedContacts = new ArrayList<>();
            }
        } catch (Exception e) {
            alreadyBlockedContacts = new ArrayList<>();
        }
        // Passing false makes doInBackground pick the second flag value for LogsManager.getLogs.
        new GetLogsList(false).execute();

        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAds.showFullAd(1);
                // isSelected is indexed by the full, unfiltered list, so the filter is cleared
                // first to make callLogsForBlockList.get(i) that same entry. Selected rows are
                // appended to the saved entries, never replacing them.
                callLogsForBlockAdapter.filter("");
                for (int i = 0; i < callLogsForBlockAdapter.isSelected.length; i++) {
                    if (callLogsForBlockAdapter.isSelected[i]) {
                        System.out.println(">>> number is:::::" + callLogsForBlockList.get(i).getFormattedNumber());
                        // Candidates already exclude saved numbers, so appending here does not
                        // repeat an entry that was saved before.
                        alreadyBlockedContacts.add(callLogsForBlockList.get(i));
                    }
                }

                Gson gson = new Gson();

                // The whole list is serialized and replaces the stored JSON.
                PreferenceManager.setBlockContacts(gson.toJson(alreadyBlockedContacts));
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
                // The adapter exists only after the task's onPostExecute, so typing before the
                // load finishes filters nothing.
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
        String title;

        if (!isFromCallLog)
            title = "From Contacts";
        else
            title = "From Call Logs";
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard opened by the search box before leaving; RESULT_CANCELED
                // tells the caller that nothing was saved.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * A linear, case-insensitive match on the number field, though the parameter is named
     * contactId; saved entries with a null number are skipped. Callers pass digits only, e.g. "+1
     * (555) 010-2000" becomes "15550102000".
     */
    private boolean containsInBlockedList(String contactId) {
        boolean isContains = false;
        for (int counter = 0; counter < alreadyBlockedContacts.size(); counter++) {
            if (alreadyBlockedContacts.get(counter).getNumber() != null) {
                if (alreadyBlockedContacts.get(counter).getNumber().equalsIgnoreCase(contactId)) {
                    isContains = true;
                    break;
                }
            }
        }
        return isContains;
    }

    /**
     * The same match run against the list being built, so a caller who appears in many call log
     * entries yields one candidate.
     */
    private boolean containsInCallLogs(ArrayList<BlockData> BlockDataArrayList, String number) {
        boolean isContains = false;
        for (int counter = 0; counter < BlockDataArrayList.size(); counter++) {
            if (BlockDataArrayList.get(counter).getNumber() != null) {
                if (BlockDataArrayList.get(counter).getNumber().equalsIgnoreCase(number)) {
                    isContains = true;
                    break;
                }
            }
        }
        return isContains;
    }

    /**
     * For getting contact id from number
     *
     * @return contact id with given number, or null if none is found
     */
    private String getContactIdFromPhoneNumber(String phoneNumber) {

        String contactId;
        // If number is EMPTY return null
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        if (permission.isCONTACT_READPermissionGranted()) {
            // Uri.encode escapes characters such as '+' and spaces so the number stays intact as a
            // path segment of the PhoneLookup filter URI.
            Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] projection = new String[]{ContactsContract.PhoneLookup._ID};
            // querying contacts content provider and storing it in cursor
            Cursor c = getContentResolver().query(phoneUri, projection, null, null, null);
            if (c != null) {
                // if contacts found
                if (c.moveToFirst()) {
                    // getting contact id
                    contactId = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    // The cursor is closed on both the found and not-found paths before returning.
                    c.close();
                    // if id found return id
                    return contactId;
                }
                // no contact is found
                c.close();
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


    /**
     * Builds the candidate list off the UI thread and publishes it in onPostExecute on the UI
     * thread. A null result means nothing is shown or changed.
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
            // Created on the UI thread before doInBackground starts, which then uses it to read
            // the call log.
            logsManager = new LogsManager(CallLogsForBlockActivity.this);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<BlockData> doInBackground(Void... voids) {

            System.out.println(">>> doInBackground:::::running...");
            // callType only chooses which flag value goes to getLogs; the flag is not used on the
            // contacts path.
            int selectedFlag = callType ? 671 : 814;
            ArrayList<BlockData> blockDataArrayList = new ArrayList<>();


            // Contacts path: candidates come from the JSON contact list cached in preferences, not
            // from the contacts provider.
            if (!isFromCallLog) {
                try {
                    // Getting array of contacts from preferences
                    ArrayList<Contact> contactsList;
                    if (!PreferenceManager.getContactList().equals("")) {
                        Gson gson = new Gson();
                        contactsList = gson.fromJson(PreferenceManager.getContactList(), contactType);
                    } else {
                        contactsList = new ArrayList<>();
                    }
                    System.out.println(">>>> loading started got contacts>>>>>>>");

                    // Guards against fromJson returning null, so the loop below can always call
                    // size().
                    if (contactsList == null)
                        contactsList = new ArrayList<>();
                    for (int counter = 0; counter < contactsList.size(); counter++) {

                        // Numbers are reduced to digits before comparison so that formatting
                        // differences do not hide a match. This path drops only numbers already
                        // blocked, not repeats within the contact list.
                        if (!containsInBlockedList(contactsList.get(counter).getPhoneNumber().replaceAll("[^0-9]", ""))) {
                            BlockData blockData = new BlockData();
                            blockData.setContactID(contactsList.get(counter).getContactID());
                            blockData.setNumber(contactsList.get(counter).getPhoneNumber().replaceAll("[^0-9]", ""));
                            blockData.setFormattedNumber(contactsList.get(counter).getFormattedNumber());
                            blockData.setName(contactsList.get(counter).getDisplayName());
                            blockData.setPhoto(contactsList.get(counter).getStrPhoto());
                            blockDataArrayList.add(blockData);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    ThrowableExtension.printStackTrace(e);
                    return null;
                }
            } else {
                // An empty string is passed as the second argument to getLogs.
                ArrayList<CallLogsData> callLogsList = logsManager.getLogs(selectedFlag, "");
                // A null or empty call log returns null, so no adapter is created and the list
                // stays blank.
                if (callLogsList != null && callLogsList.size() > 0) {
                    for (int count = 0; count < callLogsList.size(); count++) {
                        if (callLogsList.get(count).getCallerNumber() != null) {
                            if (!containsInBlockedList(callLogsList.get(count).getCallerNumber().replaceAll("[^0-9]", ""))) {
                                // Example: calls from "555-0100" and "5550100" both reduce to
                                // "5550100", so only the first one becomes a candidate.
                                if (!containsInCallLogs(blockDataArrayList, callLogsList.get(count).getCallerNumber().replaceAll("[^0-9]", ""))) {
                                    BlockData blockData = new BlockData();
                                    // Call log entries carry no contact id, so it is set to an
                                    // empty string rather than left unset.
                                    blockData.setContactID("");
                                    blockData.setNumber(callLogsList.get(count).getCallerNumber().replaceAll("[^0-9]", ""));
                                    blockData.setFormattedNumber(callLogsList.get(count).getFormattedNumber());
                                    blockData.setName(callLogsList.get(count).getCallerName());
                                    blockData.setPhoto(callLogsList.get(count).getProfilePic());
                                    blockDataArrayList.add(blockData);
                                }
                            }
                        }

                    }
                } else
                    return null;
            }
            return blockDataArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<BlockData> logsArrayList) {
            super.onPostExecute(logsArrayList);
            // Null from doInBackground means no data, so neither the list nor the adapter changes.
            if (logsArrayList != null) {
                // The first run keeps this list object; later runs append to it, so the adapter
                // keeps the same reference.
                if (callLogsForBlockList == null)
                    callLogsForBlockList = logsArrayList;
                else
                    callLogsForBlockList.addAll(logsArrayList);
                if (callLogsForBlockAdapter == null) {
                    // The adapter gets the shared list, so after a later addAll it only needs
                    // notifyDataSetChanged below to show the new rows.
                    callLogsForBlockAdapter = new CallLogsForBlockAdapter(CallLogsForBlockActivity.this, callLogsForBlockList, txtSelectedCount, fabDone);
                    callLogsForBlockRecycler.setAdapter(callLogsForBlockAdapter);
                } else {
                    callLogsForBlockAdapter.notifyDataSetChanged();
                }

            }
        }
    }
}
