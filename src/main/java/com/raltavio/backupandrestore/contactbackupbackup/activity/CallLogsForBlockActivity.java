/*
 * Lets the user pick phone numbers to add to a saved block list, taken from either a cached
 * contact list or the device call log, depending on an intent flag. On creation the saved block
 * list is parsed from preferences. A background task then builds candidate entries, skipping
 * numbers whose digits-only form is already blocked, and for call logs also numbers already
 * collected. The result feeds a recycler adapter that tracks selection; the done button appends
 * the selected entries to the parsed list and saves it, while the toolbar arrow leaves without
 * saving. The parsed block list is shared by the background filter and the save step, so it must
 * be loaded before the task starts.
 */
package com.raltavio.backupandrestore.contactbackupbackup.activity;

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
import com.raltavio.backupandrestore.contactbackupbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.adapters.CallLogsForBlockAdapter;
import com.raltavio.backupandrestore.contactbackupbackup.models.BlockData;
import com.raltavio.backupandrestore.contactbackupbackup.models.CallLogsData;
import com.raltavio.backupandrestore.contactbackupbackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupbackup.utils.LogsManager;
import com.raltavio.backupandrestore.contactbackupbackup.utils.Permission;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CallLogsForBlockActivity extends AppCompatActivity {

    /**
     * Gson needs these type tokens to turn JSON into a typed list, because generic list types are
     * erased at runtime; blockType covers the saved block list and contactType the cached
     * contacts.
     */
    Type blockType = new TypeToken<List<BlockData>>() {
    }.getType();
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    private EditText edtSearch;
    private TextView txtSelectedCount;
    private FloatingActionButton fabDone;
    /**
     * Candidates shown in the recycler. The first task result becomes this list, and later results
     * are appended; the adapter holds the same reference, so notifyDataSetChanged sees the
     * additions.
     */
    private ArrayList<BlockData> callLogsForBlockList;
    private RecyclerView callLogsForBlockRecycler;
    private CallLogsForBlockAdapter callLogsForBlockAdapter;
    /**
     * Numbers already saved as blocked. They are loaded in initViews, used to exclude candidates,
     * then extended with the user's picks before being written back.
     */
    private ArrayList<BlockData> alreadyBlockedContacts;
    /**
     * True selects the call log as the source and false the cached contacts; the value also picks
     * the toolbar title.
     */
    private boolean isFromCallLog = true;
    private Permission permission;
    private LoadAds loadAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_logs_for_block);
        permission = new Permission(CallLogsForBlockActivity.this);
        loadAds = LoadAds.getInstance(CallLogsForBlockActivity.this);
        // If there are no extras, getExtras() returns null and this line throws, so the catch
        // falls back to the call log. A bundle without the key gives false from getBoolean, which
        // selects contacts instead.
        try {
            isFromCallLog = getIntent().getExtras().getBoolean("isFromCallLogs");
        } catch (Exception e) {
            e.printStackTrace();
            isFromCallLog = true;
        }
        // setupToolbar reads isFromCallLog for its title, so it has to run after the flag is set.
        setupToolbar();
        initViews();
    }

    private void initViews() {
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        txtSelectedCount = (TextView) findViewById(R.id.txtSelectedCount);
        fabDone = (FloatingActionButton) findViewById(R.id.fabDone);

        callLogsForBlockRecycler = (RecyclerView) findViewById(R.id.callLogsForBlockRecycler);
        RecyclerView.LayoutManager mLayoutManagerLog = new LinearLayoutManager(CallLogsForBlockActivity.this, LinearLayoutManager.VERTICAL, false);
        callLogsForBlockRecycler.setLayoutManager(mLayoutManagerLog);

        // An empty saved string and unparseable JSON both leave an empty list, so the later
        // lookups and adds always have a list to work on.
        try {
            if (!PreferenceManager.getBlockContacts().equals("")) {
                alreadyBlockedContacts = new Gson().fromJson(PreferenceManager.getBlockContacts(), blockType);
            } else {
                alreadyBlockedContacts = new ArrayList<>();
            }
        } catch (Exception e) {
            alreadyBlockedContacts = new ArrayList<>();
        }
        // Started only after alreadyBlockedContacts is set, since the background filter reads it;
        // passing false selects the second flag value in doInBackground.
        new GetLogsList(false).execute();

        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSelected is indexed by the full, unfiltered list, so the filter is cleared
                // first to make callLogsForBlockList.get(i) that same entry. The chosen entries are
                // appended to the existing blocked list, and the whole list is saved again as one
                // JSON string.
                loadAds.showFullAd(1);
                callLogsForBlockAdapter.filter("");
                for (int i = 0; i < callLogsForBlockAdapter.isSelected.length; i++) {
                    if (callLogsForBlockAdapter.isSelected[i]) {
                        System.out.println(">>> number is:::::" + callLogsForBlockList.get(i).getFormattedNumber());
                        alreadyBlockedContacts.add(callLogsForBlockList.get(i));
                    }
                }
                // The saved value is replaced as a whole. Candidates were built to exclude numbers
                // already blocked, so the appended entries do not repeat those numbers.
                PreferenceManager.setBlockContacts(new Gson().toJson(alreadyBlockedContacts));
                // RESULT_OK tells the caller the block list was saved, as opposed to the
                // RESULT_CANCELED sent by the toolbar arrow.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence newText, int i, int i1, int i2) {
                // The adapter exists only after the task's first non-null result, so typing before
                // then filters nothing.
                if (callLogsForBlockAdapter != null) {
                    callLogsForBlockAdapter.filter(newText.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    private void setupToolbar() {
        String title = "";
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if (!isFromCallLog) {
            title = "From Contacts";
        } else {
            title = "From Call Logs";
        }
        getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard opened by the search field before leaving; the cancel result
                // tells the caller nothing was saved.
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Linear scan with a case-insensitive exact match, skipping stored entries with no number.
     * Callers pass digits only, so "+1 (555) 010-2000" is checked as "15550102000" and matches
     * only entries stored in that same form, as entries built here are.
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
     * Same match, but against the list being built. It keeps one call log candidate per number, so
     * a number that appears in many calls is listed once; each check rescans the whole list.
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

    /**
     * Returns the _ID of the first PhoneLookup match. It returns null for empty input, a null
     * cursor, no match or missing permission; the last case also shows a toast. The cursor is
     * closed on both the match and the no-match paths.
     */
    private String getContactIdFromPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        Cursor cursor = null;
        if (permission.isCONTACT_READPermissionGranted()) {
            Uri contentUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] columns = {ContactsContract.PhoneLookup._ID};
            cursor = getContentResolver().query(contentUri, columns, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    cursor.close();
                    return contactID;
                }
                cursor.close();
            }
        } else {
            Toast.makeText(CallLogsForBlockActivity.this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds candidate entries off the main thread. A null result means nothing is shown, because
     * onPostExecute then leaves the list and adapter unset.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<BlockData>> {
        LogsManager logsManager;
        boolean callType = false;

        public GetLogsList(boolean isMissedCall) {
            this.callType = isMissedCall;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // LogsManager is created here on the main thread, before doInBackground uses it.
            logsManager = new LogsManager(CallLogsForBlockActivity.this);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<BlockData> doInBackground(Void... params) {
            System.out.println(">>> doInBackground:::::running...");
            // combined call type flags passed to LogsManager.getLogs
            int type;
            if (callType) {
                type = 671;
            } else {
                type = 814;
            }
            ArrayList<BlockData> tempList = new ArrayList<>();

            if (!isFromCallLog) {
                try {
                    ArrayList<Contact> contactList = null;
                    // An empty saved string gives an empty list instead of parsing; a JSON parse
                    // error is caught below and returns null, so no list is shown.
                    if (!PreferenceManager.getContactList().equals("")) {
                        contactList = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
                    } else {
                        contactList = new ArrayList<>();
                    }

                    System.out.println(">>>> loading started got contacts>>>>>>>");
                    // Gson's fromJson returns null for a JSON null value, so this keeps the loop
                    // from failing on that input.
                    if (contactList == null) {
                        contactList = new ArrayList<>();
                    }

                    for (int i = 0; i < contactList.size(); i++) {
                        // The blocked check uses the digits-only phone number, matching the stored
                        // number.
                        if (!containsInBlockedList(contactList.get(i).getPhoneNumber().replaceAll("[^0-9]", ""))) {
                            BlockData logsData = new BlockData();
                            // Contact entries keep their contact ID, unlike call log entries,
                            // which get an empty one.
                            logsData.setContactID(contactList.get(i).getContactID());
                            logsData.setNumber(contactList.get(i).getPhoneNumber().replaceAll("[^0-9]", ""));
                            logsData.setFormattedNumber(contactList.get(i).getFormattedNumber());
                            logsData.setName(contactList.get(i).getDisplayName());
                            logsData.setPhoto(contactList.get(i).getStrPhoto());
                            tempList.add(logsData);
                        }
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // Returning null leaves the screen without a list instead of showing a partial
                    // one.
                    return null;
                }
            } else {
                // An empty or null result returns null below, so the screen then shows no list.
                ArrayList<CallLogsData> listCalLogsFromDB = logsManager.getLogs(type, "");
                if (listCalLogsFromDB != null && listCalLogsFromDB.size() > 0) {
                    for (int i = 0; i < listCalLogsFromDB.size(); i++) {

                        if (listCalLogsFromDB.get(i).getCallerNumber() != null) {
                            if (!containsInBlockedList(listCalLogsFromDB.get(i).getCallerNumber().replaceAll("[^0-9]", ""))) {
                                // Only the first log entry for each number is kept, so its name,
                                // formatted number and photo come from whichever entry getLogs
                                // returns first.
                                if (!containsInCallLogs(tempList, listCalLogsFromDB.get(i).getCallerNumber().replaceAll("[^0-9]", ""))) {
                                    BlockData logsData = new BlockData();
                                    logsData.setContactID("");
                                    logsData.setNumber(listCalLogsFromDB.get(i).getCallerNumber().replaceAll("[^0-9]", ""));
                                    logsData.setFormattedNumber(listCalLogsFromDB.get(i).getFormattedNumber());
                                    logsData.setName(listCalLogsFromDB.get(i).getCallerName());
                                    logsData.setPhoto(listCalLogsFromDB.get(i).getProfilePic());
                                    tempList.add(logsData);
                                }
                            }
                        }
                    }
                } else {
                    return null;
                }
            }
            return tempList;
        }

        @Override
        protected void onPostExecute(ArrayList<BlockData> listValue) {
            super.onPostExecute(listValue);
            // A null result from either branch is ignored, so the list and adapter stay as they
            // were.
            if (listValue != null) {
                // The first result becomes the list, and any later run appends to it. The adapter
                // is created only once, around that same list, and after that is only notified of
                // changes.
                if (callLogsForBlockList == null) {
                    callLogsForBlockList = listValue;
                } else {
                    callLogsForBlockList.addAll(listValue);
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
}
