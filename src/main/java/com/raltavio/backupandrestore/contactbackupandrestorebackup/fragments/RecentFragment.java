/*
 * Shows the device call log as a date-grouped list in a swipe-to-refresh RecyclerView with a
 * banner ad. onCreateView inflates the layout, and initView wires up the views, adapter and
 * refresh listener, then starts the first load. Every load goes through loadContacts, which
 * cancels any running GetLogsList task and starts a new one. That task fetches logs from
 * LogsManager on a worker thread, inserts a header row at each change of date and looks up contact
 * photo URIs. It posts each row to the UI thread, where the row is appended to the shared
 * logsList; an empty or null result shows the no-data text instead.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.adapters.LogsListAdapter;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.CallLogsData;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.LogsManager;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class RecentFragment extends Fragment {

    private TextView txtNoData;
    private RecyclerView callLogsRecycler;
    /**
     * Shared by the task and the adapter. Rows are appended only inside UI-thread runnables, and
     * when a load restarts the list is swapped for a new one that is handed to the adapter with
     * setData.
     */
    private ArrayList<CallLogsData> logsList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LogsListAdapter logsListAdapter;
    /**
     * Passed as the call type by the refresh listener. Nothing in this class sets it to true, so
     * refreshes reload with false, like the first load.
     */
    private boolean switchData = false;
    /**
     * The current load task. loadContacts replaces it, and the cancel runnable compares against it
     * to tell whether its own task is still the current one.
     */
    private GetLogsList getLogsList;
    private LoadAds loadAds;

    public static String data3 = "API_C2L/1";
    public RecentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_recent, container, false);

        // loadAds must be set before initView runs, because initView loads the banner through it.
        loadAds = LoadAds.getInstance(getContext());
        initView(view);

        return view;
    }

    private void initView(View view) {
        AdView adView = (AdView) view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(adView);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        callLogsRecycler = (RecyclerView) view.findViewById(R.id.logsRecyclerView);
        txtNoData = (TextView)view.findViewById(R.id.txtNoData);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);
        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        callLogsRecycler.setLayoutManager(llm);

        /** initiating list to show*/
        logsList = new ArrayList<>();
        // The adapter is built on logsList. Later replacements of the list also go through
        // setData, so the field and the adapter keep pointing at the same list.
        logsListAdapter = new LogsListAdapter(getContext(), logsList);
        logsListAdapter.setMarginsFixed(true);
        callLogsRecycler.setAdapter(logsListAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadContacts(switchData);
            }
        });
        // The first load starts as soon as the views are set up.
        loadContacts(false);
    }
    private void loadContacts(boolean callType) {

        // A still-running task is cancelled with interruption so that it stops adding rows.
        // doInBackground only sees the cancel flag between rows, so the cancelled task can still
        // finish the row it is on.
        try {
            if (getLogsList != null) {
                if (!getLogsList.isCancelled()) {
                    getLogsList.cancel(true);
                    System.out.println(">>> cancelled task.....");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.out.println(">>> Starting task....load contacts.....");
        getLogsList = new GetLogsList(callType);
        if (getLogsList != null) {
            // From API 11, plain execute runs tasks one at a time on a serial executor. The thread
            // pool lets the new load run alongside a cancelled task that has not yet left its
            // loop.
            if (Build.VERSION.SDK_INT >= 11)
                getLogsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            else
                getLogsList.execute(new Void[0]);
        }

    }

    /**
     * Loads one batch of call logs and feeds them into logsList row by row. Header and log rows
     * are clones of the fetched records, so the records returned by LogsManager are not modified.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>> {
        private LogsManager logsManager;
        private Activity activity;
        /**
         * Picks which call type code doInBackground passes to LogsManager.getLogs.
         */
        boolean callType = false;
        boolean isTaskCancelled = false;
        public GetLogsList(boolean callType) {

            this.callType = callType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the activity and the LogsManager are captured
            // here for doInBackground and its runnables to use.
            activity = getActivity();
            logsManager = new LogsManager(activity);
            txtNoData.setVisibility(View.GONE);
            try {
                // A non-empty list left by an earlier load is replaced with an empty one before
                // new rows arrive, so the new rows are not appended after the old ones. The
                // spinner is stopped here as well.
                if (logsList != null && logsList.size() > 0) {
                    logsList = new ArrayList<>();
                    logsListAdapter.setData(logsList);
                    swipeRefreshLayout.setRefreshing(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogsData> doInBackground(Void... params) {
            System.out.println(">>> doInBackground:::::running...");
            String header = "";
            int color = -1;
            // call type codes understood by LogsManager.getLogs
            ArrayList<CallLogsData> logs = logsManager.getLogs(callType ? 671 : 814, "");
            System.out.println(">>> doInBackground:::::running...000");
            if (logs != null) {
                if (logs.size() > 0) {

                    String previousHeader = "";

                    loop:

                    for (int i = 0; i < logs.size(); i++) {

                        // Cancellation is only seen here, between rows, so rows already added stay
                        // until a new list is swapped in. isTaskCancelled tells
                        // onPostExecute not to repeat the final refresh.
                        if (isCancelled()) {
                            System.out.println(">>>> loop is broken....." + logsList.size());
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // A cancelled task clears the list only if it is still the
                                    // current task. When loadContacts has cancelled it,
                                    // getLogsList already points at the newer task, so the newer
                                    // task's rows are kept.
                                    if (getLogsList != GetLogsList.this) return;
                                    logsList = new ArrayList<>();
                                    logsListAdapter.setData(logsList);

                                }
                            });
                            isTaskCancelled = true;
                            break loop;
                        }

                        CallLogsData data = logs.get(i);
                        String tempHeader = "";
                        tempHeader = CommonUtils.getFormattedDate(data.getDate(), "MMM dd, yyyy");
                        // A header row is inserted whenever a row's formatted date differs from
                        // the previous row's. For example, rows on Mar 03, Mar 03 and Mar 02 give:
                        // header, row, row, header, row.
                        if (!TextUtils.equals(previousHeader, tempHeader)) {
                            header = tempHeader;
                            previousHeader = header;
                            color++;
                            color = color % 2;
                            try {
                                // The header is a clone of the first log of its date, with
                                // callerName replaced by the date text and the header flag set.
                                // Because of this it is posted before that log's own row.
                                final CallLogsData logsData = (CallLogsData) data.clone();
                                logsData.setCallerName(header);
                                logsData.setHeader(true);
                                // The list is appended on the UI thread, where the adapter
                                // reads it. Each add is followed by notifyItemInserted for
                                // the last index.
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Runnables can run after the task has been cancelled, so
                                        // each one checks isCancelled again before touching the
                                        // shared list.
                                        if (isCancelled()) return;
                                        logsList.add(logsData);
                                        // logsList.size() - 1 is read right after the add in the
                                        // same runnable, so it is the index of this row.
                                        logsListAdapter.notifyItemInserted(logsList.size() - 1);
                                        // Stops the refresh spinner as soon as the first row
                                        // appears.
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        final CallLogsData logsData;
                        try {
                            final CallLogsData logsData1 = (CallLogsData) data.clone();

                            try {
                                // If formatting the relative time fails, callDate keeps its cloned
                                // value and the row is still added.
                                logsData1.setCallDate(CommonUtils.getTimeAgo(logsData1.getDate()));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            logsData1.setCallerName(logs.get(i).getCallerName());
                            logsData1.setHeader(false);

                            // A photo lookup is done only when the log has no usable profilePic
                            // (null, empty or "exceptions"). profilePic then becomes "", and
                            // photoUri may be null when no matching contact or photo is found.
                            if (logsData1.getProfilePic() == null || logsData1.getProfilePic().equalsIgnoreCase("exceptions") || logsData1.getProfilePic().equalsIgnoreCase("")) {
                                try {
                                    Uri profilePhoto=getPhotoUri(logs.get(i).getCallerNumber());
                                    logsData1.setPhotoUri(profilePhoto);
                                    logsData1.setProfilePic("");
                                }catch (Exception e){
                                    logsData1.setProfilePic("");
                                }
                            }
                            logsData = logsData1;
                            // Posted like the header runnable, so log rows reach the list in the
                            // same order as the fetched logs, each one after its date header.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCancelled()) return;
                                    logsList.add(logsData);
                                    logsListAdapter.notifyItemInserted(logsList.size() - 1);
                                    swipeRefreshLayout.setRefreshing(false);

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    // An empty or null result only shows the no-data text. The text is hidden
                    // again when the next load starts.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            txtNoData.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }else {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                });
            }
            // The result is always null. Rows reach the list through the runnables above, not
            // through onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogsData> callLogsDatas) {
            super.onPostExecute(callLogsDatas);
            if (isTaskCancelled) {
                System.out.println(">>>> loop is broken 111....." + logsList.size());
                isTaskCancelled = false;
            } else {
                // After the row-by-row inserts, the adapter is fully rebound and the spinner is
                // stopped.
                logsListAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        /**
         * Returns the contacts/<id>/photo content URI for the contact that matches phoneNumber. It
         * returns null when there is no matching contact, no photo data row, or the query throws.
         */
        public  Uri getPhotoUri(String phoneNumber) {

            String contactContactID = fetchContactIdFromPhoneNumber(phoneNumber);
            if(contactContactID == null || contactContactID.equalsIgnoreCase(""))
                return null;
            ContentResolver contentResolver = getContext().getContentResolver();

            try {
                // The query only tests whether a photo data row exists for the contact id; the
                // cursor is closed without reading any columns.
                Cursor cursor = contentResolver.query(
                        ContactsContract.Data.CONTENT_URI,
                        null,
                        ContactsContract.Data.CONTACT_ID + "=" + contactContactID + " AND "
                                + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null,
                        null);
                if (cursor != null) {
                    try {
                        if (!cursor.moveToFirst()) {
                            return null; // no photo
                        }
                    } finally {
                        cursor.close();
                    }
                } else {
                    return null; // no cursor
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            Uri my;
            // The id comes from the PhoneLookup _ID column and is parsed as a long to build the
            // contact URI.
            Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactContactID));
            if (person != null) {
                my = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                return my;
            }
            return null;
        }

        /**
         * Looks up the number through the PhoneLookup filter URI. It returns the _ID of the
         * matching contact, or "" when nothing matches; both return paths give the same value.
         */
        public String fetchContactIdFromPhoneNumber(String contactNumber)
        {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
            Cursor cursor = getContext().getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, null, null, null);

            String contactContactId = "";
            try {
            if (cursor.moveToFirst())
            {
                do
                {
                    // Each pass overwrites the id, so when several contacts match the number, the
                    // last row wins.
                    contactContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                }
                while (cursor.moveToNext());

                return contactContactId;

            }
            } finally {
                cursor.close();
            }
            return contactContactId;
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

}
