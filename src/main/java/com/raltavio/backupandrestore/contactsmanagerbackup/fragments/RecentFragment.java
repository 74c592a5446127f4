/*
 * Shows the device's call log as a scrolling list grouped under date headings, with a banner ad,
 * pull-to-refresh and an empty-state label. onCreateView builds the views and starts a load, and
 * both the first load and every refresh go through loadContacts. loadContacts cancels any running
 * GetLogsList before it starts a new one. The task reads entries from LogsManager on a background
 * thread and, for each day, queues a header row followed by that day's entries. Each row is posted
 * to the main thread, appended to the shared logsList, and announced to the adapter; rows without
 * a usable picture get a contact photo URI looked up by phone number.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.fragments;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.raltavio.backupandrestore.contactsmanagerbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.adapters.LogsListAdapter;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.CallLogsData;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.LogsManager;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class RecentFragment extends Fragment {

    /**
     * Backing list for the adapter. Resets replace it with a new ArrayList passed to setData
     * rather than clearing it, and rows are only added on the main thread.
     */
    private ArrayList<CallLogsData> logsList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LogsListAdapter logsListAdapter;
    private RecyclerView callLogsRecycler;
    /**
     * Passed to every GetLogsList as its callType, which chooses which of two LogsManager type
     * codes is requested.
     */
    private boolean switchData = false;
    /**
     * The most recently started task. loadContacts cancels it before replacing it, and a cancelled
     * task compares itself against this field so that only the current task resets the list.
     */
    private GetLogsList getLogsList;
    private LoadAds loadAds;
    private TextView txtNoData;
    public static String data3 = "API_C2L/1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        // Fetched before initView, because initView uses it straight away to load the banner.
        loadAds = LoadAds.getInstance(getContext());
        initView(view);
        return view;
    }

    private void initView(View view) {
        AdView mAdView = (AdView) view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(mAdView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        callLogsRecycler = (RecyclerView) view.findViewById(R.id.logsRecyclerView);
        txtNoData = (TextView) view.findViewById(R.id.txtNoData);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.swipe_color1,
                R.color.swipe_color2);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        callLogsRecycler.setLayoutManager(layoutManager);
        // Starts empty and is given to the adapter; rows arrive later from the task.
        logsList = new ArrayList<>();
        logsListAdapter = new LogsListAdapter(getContext(), logsList);
        logsListAdapter.setMarginsFixed(true);
        callLogsRecycler.setAdapter(logsListAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadContacts(switchData);
            }
        });

        // The first load runs only after every view is wired, since the task touches the refresh
        // layout, the empty label and the adapter.
        loadContacts(switchData);
    }

    /**
     * Cancels the previous task with interruption allowed, then starts a fresh one. An exception
     * while cancelling is printed and the new task still starts.
     */
    private void loadContacts(boolean callType) {
        try {
            if (getLogsList != null) {
                if (!getLogsList.isCancelled()) {
                    getLogsList.cancel(true);
                    System.out.println(">>> cancelled task.....");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(">>> Starting task....load contacts.....");
        getLogsList = new GetLogsList(callType);
        // On HONEYCOMB and later, THREAD_POOL_EXECUTOR lets a new task run alongside a cancelled
        // one that has not exited yet, instead of queuing behind it on the serial default
        // executor.
        if (getLogsList != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getLogsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            else
                getLogsList.execute(new Void[0]);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Builds the displayed list by posting each row to the UI thread, where it is appended to the
     * fragment's logsList together with its notifyItemInserted. The task
     * result is always null; the list itself is the output.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>> {
        boolean callType = false;
        private LogsManager logsManager;
        /**
         * Set in doInBackground when the loop notices cancellation; onPostExecute reads it and
         * then clears it.
         */
        boolean isTaskCancelled = false;


        public GetLogsList(boolean call_type) {
            callType = call_type;
        }

        /**
         * Posts to a Handler on the main looper, so runnables from one task run in posting order
         * and each header appears before its day's entries.
         */
        private void runOnUi(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread from the activity before any background work, because
            // doInBackground reads it.
            logsManager = new LogsManager(getActivity());
            try {
                // A non-empty list is swapped for a new empty one and the spinner is stopped; an
                // empty list is left as it is.
                if (logsList != null) {
                    if (logsList.size() > 0) {
                        logsList = new ArrayList<>();
                        logsListAdapter.setData(logsList);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Hidden at the start of every load, and shown again only when the query returns null
            // or no entries.
            txtNoData.setVisibility(View.GONE);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogsData> doInBackground(Void... voids) {
            System.out.println(">>> doInBackground:::::running...");
            // log type codes understood by LogsManager
            ArrayList<CallLogsData> callLogsList = logsManager.getLogs(callType ? 671 : 814, "");
            System.out.println(">>> doInBackground:::::running...000");
            if (callLogsList != null) {
                if (callLogsList.size() > 0) {
                    // The last formatted day seen. A header is queued whenever the day string
                    // changes.
                    String previousDate = "";
                    int count = -1;
                    for (int i = 0; i < callLogsList.size(); i++) {

                        // On cancel the list is reset on the UI thread unless a newer task has
                        // taken over, and the flag is set, so onPostExecute skips its full refresh.
                        if (isCancelled()) {
                            System.out.println(">>>> loop is broken....." + logsList.size());
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    if (getLogsList != GetLogsList.this) return;
                                    logsList = new ArrayList<>();
                                    logsListAdapter.setData(logsList);
                                }
                            });
                            isTaskCancelled = true;
                            return null;
                        }
                        CallLogsData callLogsData = callLogsList.get(i);
                        // Days are compared as "MMM dd, yyyy" strings against the previous entry
                        // only. Entries dated Mar 3, Mar 3, Mar 2 give a Mar 3 header, two rows,
                        // then a Mar 2 header and one row. A day that comes back after a different
                        // day gets a second header.
                        String mDate = CommonUtils.getFormattedDate(callLogsData.getDate(), "MMM dd, yyyy");
                        if (!TextUtils.equals(previousDate, mDate)) {
                            count = count + 1;
                            count = count % 2;
                            previousDate = mDate;
                            try {
                                // The header is a clone of the day's first entry, with its caller
                                // name replaced by the date text and the header flag set. If
                                // cloning fails, the header is skipped but the entry itself is
                                // still added below.
                                CallLogsData ld = (CallLogsData) callLogsData.clone();
                                ld.setCallerName(mDate);
                                ld.setHeader(true);
                                final CallLogsData headerRow = ld;
                                // Each row is appended and notified in the same UI runnable, so
                                // logsList.size() - 1 is the index of the row just added. Rows
                                // from a cancelled task are skipped.
                                runOnUi(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isCancelled()) return;
                                        logsList.add(headerRow);
                                        logsListAdapter.notifyItemInserted(logsList.size() - 1);
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // All row edits below are made on the clone, which is the object
                            // handed to the UI thread.
                            CallLogsData ld = (CallLogsData) callLogsData.clone();

                            try {
                                // If getTimeAgo fails, the cloned call date is kept and the row is
                                // still added.
                                ld.setCallDate(CommonUtils.getTimeAgo(ld.getDate()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ld.setCallerName(callLogsList.get(i).getCallerName());
                            ld.setHeader(false);
                            // A photo lookup by number runs when the picture is null, "exceptions"
                            // or empty; any other value is kept with no URI set. After a lookup,
                            // the picture is set to "" whether or not a URI was found.
                            if (ld.getProfilePic() != null) {
                                if (ld.getProfilePic().equalsIgnoreCase("exceptions") || ld.getProfilePic().equalsIgnoreCase("")) {
                                    try {
                                        ld.setPhotoUri(getPhotoUri(callLogsList.get(i).getCallerNumber()));
                                        ld.setProfilePic("");
                                    } catch (Exception e) {
                                        ld.setProfilePic("");
                                    }
                                }
                            } else {
                                try {
                                    ld.setPhotoUri(getPhotoUri(callLogsList.get(i).getCallerNumber()));
                                    ld.setProfilePic("");
                                } catch (Exception e) {
                                    ld.setProfilePic("");
                                }
                            }
                            final CallLogsData row = ld;
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCancelled()) return;
                                    logsList.add(row);
                                    logsListAdapter.notifyItemInserted(logsList.size() - 1);
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An empty result shows the label; nothing is added to the list.
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            txtNoData.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogsData> s) {
            super.onPostExecute(s);
            // A task whose loop saw cancellation skips the full refresh and leaves the list to the
            // reset it posted from doInBackground.
            if (isTaskCancelled) {
                System.out.println(">>>> loop is broken 111....." + logsList.size());
                isTaskCancelled = false;
                return;
            }
            // A full refresh after the row inserts. Stopping the spinner here also covers the
            // empty and null cases, where no row runnable stopped it.
            logsListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }


        /**
         * Works in two steps: it finds a contact id for the number, then checks that the Data
         * table holds a Photo row for that contact. Only then does it build the contact's photo
         * directory URI; for id "42" that is Contacts.CONTENT_URI with /42/photo appended. It
         * returns null for no id, a null cursor, no photo row or a query error.
         */
        public Uri getPhotoUri(String phoneNumber) {
            String id = fetchContactIdFromPhoneNumber(phoneNumber);
            if (id != null && !id.equalsIgnoreCase("")) {
                ContentResolver contentResolver = (getContext()).getContentResolver();

                try {
                    // The id is placed directly into the selection string. It comes from the
                    // PhoneLookup _ID column, which is what Long.parseLong below expects.
                    Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID
                            + "=" + id + " AND "
                            + ContactsContract.Data.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
                    if (cursor != null) {
                        boolean hasPhoto = cursor.moveToFirst();
                        // The cursor is closed before returning, whether or not a photo row was
                        // found; only whether a first row exists matters.
                        cursor.close();
                        if (!hasPhoto) {
                            return null; // no photo
                        }
                    } else {
                        return null; // error in cursor process
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
                Uri photoUri = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                if (photoUri != null) {
                    return photoUri;
                }
            }
            return null;

        }

        /**
         * Queries the PhoneLookup filter URI with the URL-encoded number. If several contacts
         * match, the loop keeps overwriting id, so the last match's _ID is returned. If nothing
         * matches, it returns "", which getPhotoUri treats as no contact.
         */
        public String fetchContactIdFromPhoneNumber(String phoneNumber) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            Cursor cursor = (getContext()).getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                            ContactsContract.PhoneLookup._ID}, null, null, null);
            String id = "";
            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return id;
        }

    }


}
