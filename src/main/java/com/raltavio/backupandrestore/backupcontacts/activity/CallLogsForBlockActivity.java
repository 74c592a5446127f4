/*
 * Lets the user pick phone numbers to add to a block list stored as JSON in preferences. The
 * candidates come from the device call log or from a contact list saved in preferences, depending
 * on the "isFromCallLogs" intent extra. initViews first loads the numbers already blocked and then
 * starts GetLogsList, whose background step builds BlockData candidates that leave those numbers
 * out. onPostExecute hands the result to CallLogsForBlockAdapter, which tracks selections and
 * filters on the search text. The done button appends the selected entries to the block list,
 * saves it, and finishes with RESULT_OK.
 */
package com.raltavio.backupandrestore.backupcontacts.activity;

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
import com.raltavio.backupandrestore.backupcontacts.Advertize.LoadAds;
import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.adapters.CallLogsForBlockAdapter;
import com.raltavio.backupandrestore.backupcontacts.models.BlockData;
import com.raltavio.backupandrestore.backupcontacts.models.CallLogsData;
import com.raltavio.backupandrestore.backupcontacts.models.Contact;
import com.raltavio.backupandrestore.backupcontacts.utils.LogsManager;
import com.raltavio.backupandrestore.backupcontacts.utils.Permission;
import com.raltavio.backupandrestore.backupcontacts.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CallLogsForBlockActivity extends AppCompatActivity {

    private EditText edtSearch;
    private TextView txtSelectedCount;
    private FloatingActionButton fabDone;

    private RecyclerView callLogsForBlockRecycler;
    private CallLogsForBlockAdapter callLogsForBlockAdapter;
    private Permission permission;
    private LoadAds loadAds;

    /**
     * callLogsForBlockList is the same list object the adapter was built on, so appending to it
     * changes what the adapter shows. alreadyBlockedContacts is the decoded stored block list,
     * which the done button extends.
     */
    private ArrayList<BlockData> callLogsForBlockList, alreadyBlockedContacts;

    /**
     * The TypeTokens keep the generic element type, so Gson decodes into BlockData and Contact
     * objects rather than generic maps.
     */
    Type blockType = new TypeToken<List<BlockData>>() {}.getType();
    Type contactType = new TypeToken<List<Contact>>() {}.getType();

    private boolean isFromCallLog = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_logs_for_block);
        permission = new Permission(this);
        loadAds = LoadAds.getInstance(this);

        // getExtras() returns null when the activity is started with no extras. The resulting
        // exception, like any other here, falls back to call-log mode.
        try {
            isFromCallLog = getIntent().getExtras().getBoolean("isFromCallLogs");
        } catch (Exception e) {
            e.printStackTrace();
            isFromCallLog = true;
        }


        // setupToolbar picks its title from isFromCallLog, so it must run after the extra is read.
        setupToolbar();
        initViews();
    }

    private void initViews() {

        edtSearch = findViewById(R.id.edtSearch);
        txtSelectedCount = findViewById(R.id.txtSelectedCount);
        fabDone = findViewById(R.id.fabDone);

        callLogsForBlockRecycler = findViewById(R.id.callLogsForBlockRecycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        callLogsForBlockRecycler.setLayoutManager(linearLayoutManager);

        // An empty stored string and any decoding exception both leave an empty list, so later
        // code can add to it and scan it.
        try {
            if (!PreferenceManager.getBlockContacts().equals(""))
                alreadyBlockedContacts = (ArrayList<BlockData>) new Gson().fromJson(PreferenceManager.getBlockContacts(), blockType);
            else
                alreadyBlockedContacts = new ArrayList<>();
        }
        catch (Exception e) {
            alreadyBlockedContacts = new ArrayList<>();
        }

        // The load must start after alreadyBlockedContacts is set, because the background filter
        // reads it. Passing false selects the 814 code in doInBackground.
        new GetLogsList(false).execute();

        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAds.showFullAd(1);
                // isSelected is indexed by the full list, so the filter is cleared first and
                // callLogsForBlockList, the list the adapter was built on, holds every entry in
                // that order again.
                callLogsForBlockAdapter.filter("");
                // No entry in alreadyBlockedContacts is checked again here. Numbers that were
                // already blocked never became candidates, because the load step left them out.
                for (int i = 0; i < callLogsForBlockAdapter.isSelected.length; i++) {
                    if (callLogsForBlockAdapter.isSelected[i]) {

                        System.out.println(">>> number is:::::" + callLogsForBlockList.get(i).getFormattedNumber());

                        alreadyBlockedContacts.add(callLogsForBlockList.get(i));
                    }
                }
                // The whole list, old entries plus new ones, replaces the stored JSON.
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
                // The adapter stays null until the first load finishes, so text typed earlier
                // filters nothing until the user types again.
                if (callLogsForBlockAdapter != null)
                    callLogsForBlockAdapter.filter(s.toString().trim());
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
        String title = "From Contacts";
        if (isFromCallLog)
            title = "From Call Logs";
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the keyboard before leaving. RESULT_CANCELED tells the caller that nothing
                // was saved.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);

                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }




    /**
     * Callers pass the digits-only form, so a match depends on stored numbers having been saved
     * the same way. Entries with a null number are skipped. Each lookup scans the whole list.
     */
    private boolean containsInBlockedList(String gettingNumber) {
        for (int i = 0; i < alreadyBlockedContacts.size(); i++) {
            if (alreadyBlockedContacts.get(i).getNumber() != null &&
                    alreadyBlockedContacts.get(i).getNumber().equalsIgnoreCase(gettingNumber))
                return true;
        }
        return false;
    }

    /**
     * Runs the same test against the list being built, so repeated callers appear once. For
     * example, "+1 555-0100" and "15550100" both strip to "15550100", so the second one is
     * dropped.
     */
    private boolean containsInCallLogs(ArrayList<BlockData> blockedList, String gettingNumber) {
        for (int i = 0; i < blockedList.size(); i++) {
            if (blockedList.get(i).getNumber() != null &&
                    blockedList.get(i).getNumber().equalsIgnoreCase(gettingNumber))
                return true;
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }






    public class GetLogsList extends AsyncTask<Void,Void,ArrayList<BlockData>> {

        LogsManager logsManager;
        /**
         * callType only chooses which log type code is passed to LogsManager.getLogs.
         */
        boolean callType = false;

        public GetLogsList(boolean callType) {
            this.callType = callType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // LogsManager is created on the UI thread here, before doInBackground uses it on the
            // worker thread.
            logsManager = new LogsManager(CallLogsForBlockActivity.this);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<BlockData> doInBackground(Void... params) {

            System.out.println(">>> doInBackground:::::running...");

            // log type codes understood by LogsManager.getLogs
            int logType;
            if (callType) {
                logType = 671;
            } else {
                logType = 814;
            }

            ArrayList<BlockData> list = new ArrayList<>();
            ArrayList<Contact> contactList;

            // Contact mode: candidates come from the contact list cached in preferences, not from
            // the device log.
            if (!isFromCallLog){

                try{

                    // Only JsonSyntaxException is caught in this branch. On that error it returns
                    // null, which leaves the screen without an adapter.
                    if (!PreferenceManager.getContactList().equals(""))
                        contactList = (ArrayList<Contact>) new Gson().fromJson(PreferenceManager.getContactList(), contactType);
                    else
                        contactList = new ArrayList<>();

                    System.out.println(">>>> loading started got contacts>>>>>>>");
                    if (contactList != null) {

                        for (int i = 0; i < contactList.size(); i++) {
                            // Contacts are checked only against the block list. Unlike call-log
                            // entries, they are not checked against each other, so two contacts
                            // with the same number both appear.
                            if (!containsInBlockedList(contactList.get(i).getPhoneNumber().replaceAll("[^0-9]", ""))) {
                                BlockData blockData = new BlockData();
                                // Contact entries keep their contact ID, while call-log entries
                                // get an empty ID.
                                blockData.setContactID(contactList.get(i).getContactID());
                                blockData.setNumber(contactList.get(i).getPhoneNumber().replaceAll("[^0-9]", ""));
                                blockData.setFormattedNumber(contactList.get(i).getFormattedNumber());
                                blockData.setName(contactList.get(i).getDisplayName());
                                blockData.setPhoto(contactList.get(i).getStrPhoto());
                                list.add(blockData);
                            }
                        }
                    } else {
                        contactList = new ArrayList<>();
                    }
                    return list;
                }catch (JsonSyntaxException jex){
                    jex.printStackTrace();
                    return null;
                }
            }
            else {

                ArrayList<CallLogsData> tempList = logsManager.getLogs(logType, "");

                // A null or empty log returns null, so onPostExecute builds no adapter. The
                // contact branch returns an empty list instead, which still builds one.
                if (tempList != null && tempList.size() > 0) {
                    for (int i = 0; i < tempList.size(); i++) {
                        // Log entries without a caller number are skipped, because the digit
                        // stripping below would fail on them.
                        if (tempList.get(i).getCallerNumber() != null &&
                                !containsInBlockedList(tempList.get(i).getCallerNumber().replaceAll("[^0-9]", "")) &&
                                !containsInCallLogs(list,tempList.get(i).getCallerNumber().replaceAll("[^0-9]", ""))) {
                            BlockData blockData = new BlockData();
                            blockData.setContactID("");
                            blockData.setNumber(tempList.get(i).getCallerNumber().replaceAll("[^0-9]", ""));
                            blockData.setFormattedNumber(tempList.get(i).getFormattedNumber());
                            blockData.setName(tempList.get(i).getCallerName());
                            blockData.setPhoto(tempList.get(i).getProfilePic());
                            list.add(blockData);
                        }
                    }
                    return list;
                } else {
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BlockData> logsList) {
            super.onPostExecute(logsList);

            // The first non-null result becomes callLogsForBlockList and backs the new adapter.
            // Any later result is appended to that same object and shown through
            // notifyDataSetChanged.
            if (logsList != null) {
                if (callLogsForBlockList == null) {
                    callLogsForBlockList = logsList;
                } else {
                    callLogsForBlockList.addAll(logsList);
                }

                if (callLogsForBlockAdapter == null) {
                    // The adapter gets the count view and the done button, so it can update them
                    // as selections change.
                    callLogsForBlockAdapter = new CallLogsForBlockAdapter(CallLogsForBlockActivity.this, callLogsForBlockList, txtSelectedCount, fabDone);
                    callLogsForBlockRecycler.setAdapter(callLogsForBlockAdapter);
                } else {
                    callLogsForBlockAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns null when the number is empty, when contact-read permission is missing (a toast is
     * shown then), when the query gives no cursor, or when nothing matches. Otherwise it returns
     * the _ID of the first matching row.
     */
    private String getContactIdFromPhoneNumber(String phoneNumber) {

        if (TextUtils.isEmpty(phoneNumber)) return null;

        String contactID = null;

        if (permission.isCONTACT_READPermissionGranted()) {

            // Uri.encode escapes the number, so characters such as '+' or '#' stay part of the
            // path segment.
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cursor = this.getContentResolver().query(
                    uri,
                    new String[]{ContactsContract.PhoneLookup._ID},
                    null, null, null);

            if (cursor == null)
                return contactID;


            if (cursor.moveToFirst()) {
                contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            }

            // Closes the cursor after the one read on the paths that reach this point.
            cursor.close();

        } else {
            Toast.makeText(this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
        }

        return contactID;
    }

}
