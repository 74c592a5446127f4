/*
 * Reads call-log entries on a background task and feeds them one at a time into a RecyclerView,
 * inserting a date header row each time the formatted day changes. initView builds the list,
 * adapter and swipe-to-refresh, then starts the first load. Each refresh goes through
 * loadContacts, which cancels any running GetLogsList before starting a new one. The fragment's
 * logsList field is shared: the task never touches it directly but posts Runnables that append to
 * it, or replace it, on the UI thread. Contact photos are found by looking up each caller's number
 * in the contacts provider.
 */
package com.raltavio.backupandrestore.backupcontacts.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.raltavio.backupandrestore.backupcontacts.Advertize.LoadAds;
import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.adapters.LogsListAdapter;
import com.raltavio.backupandrestore.backupcontacts.models.CallLogsData;
import com.raltavio.backupandrestore.backupcontacts.utils.CommonUtils;
import com.raltavio.backupandrestore.backupcontacts.utils.LogsManager;
import com.raltavio.backupandrestore.backupcontacts.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class RecentFragment extends Fragment {
    private RecyclerView callLogsRecycler;
    /**
     * The list instance held by the adapter. It is replaced rather than cleared, and setData hands
     * the new instance to the adapter. It is only changed inside code that runs on the UI thread.
     */
    private ArrayList<CallLogsData> logsList;
    private LogsListAdapter logsListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The most recently started task. Posted Runnables compare themselves with this field to tell
     * whether a newer load now owns the list.
     */
    private GetLogsList getLogsList;
    private LoadAds loadAds;
    /**
     * Nothing in this class changes this flag, so every load passes false, which selects log type
     * 814 in doInBackground.
     */
    private boolean switchData=false;
    private TextView txtNoData;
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
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        // This must be set before initView, because initView uses it to load the banner.
        loadAds = LoadAds.getInstance(getContext());
        initView(view);
        return view;
    }


    private void initView(View view) {
        AdView mAdView = view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(mAdView);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        callLogsRecycler = view.findViewById(R.id.logsRecyclerView);
        txtNoData = view.findViewById(R.id.txtNoData);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1,
                R.color.swipe_color2);

        WrapContentLinearLayoutManager callLogsManager = new WrapContentLinearLayoutManager(getContext());
        callLogsManager.setOrientation(LinearLayoutManager.VERTICAL);
        callLogsRecycler.setLayoutManager(callLogsManager);

        logsList = new ArrayList<>();
        logsListAdapter = new LogsListAdapter(getContext(), logsList);
        logsListAdapter.setMarginsFixed(true);
        callLogsRecycler.setAdapter(logsListAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reruns the same kind of load. The spinner is turned off by the first
                // inserted row or by onPostExecute.
                loadContacts(switchData);

            }
        });

        //then loading localContacts
        loadContacts(switchData);
    }

    /**
     * Only one task should feed logsList at a time. cancel(true) only requests a stop, and
     * doInBackground checks isCancelled before each entry. On API 11 and later the thread pool
     * executor is used, so the new task does not queue behind the cancelled one on AsyncTask's
     * default serial executor.
     */
    private void loadContacts(boolean type) {

        try {
            // An exception while cancelling is only printed, and the new task is still started.
            if (getLogsList != null && !getLogsList.isCancelled()) {
                getLogsList.cancel(true);
                System.out.println(">>> cancelled task.....");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.out.println(">>> Starting task....load contacts.....");
        getLogsList = new GetLogsList(type);
        if (getLogsList != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                getLogsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                getLogsList.execute();
            }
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
     * doInBackground always returns null. The rows reach the screen through the Runnables it
     * posts, not through the result.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>> {
        private LogsManager logsManager;
        private Activity activity;
        /**
         * True requests log type 671 and false requests 814 from LogsManager.getLogs.
         */
        boolean callType = false;
        /**
         * doInBackground sets this when it stops early because of a cancel. onPostExecute reads it
         * to skip the final refresh and then resets it.
         */
        boolean isTaskCancelled = false;

        public GetLogsList(boolean type) {
            callType = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The activity is captured here, on the UI thread, because doInBackground needs it to
            // post Runnables back.
            activity = getActivity();
            logsManager = new LogsManager(activity);
            txtNoData.setVisibility(View.GONE);
            try {
                if (logsList != null && logsList.size() > 0) {
                    // A new list instance replaces the old one rather than clearing it. Any
                    // Runnable still queued by a cancelled task skips its insert because that task
                    // is cancelled. Nothing is done when the list is already empty.
                    logsList = new ArrayList<CallLogsData>();
                    logsListAdapter.setData(logsList);
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogsData> doInBackground(Void... voids) {
            System.out.println(">>> doInBackground:::::running...");
            ArrayList<CallLogsData> log = null;
            String tmpDate = "";
            // Steps -1, 0, 1, 0, 1 as each new day is reached, so it alternates between 0 and 1
            // from one header to the next.
            int colorLockPos = -1;
            // log type codes understood by LogsManager
            log = logsManager.getLogs(callType ? 671 : 814, "");
            System.out.println(">>> doInBackground:::::running...000");
            if (log != null) {
                if (log.size() > 0) {

                    for (int x = 0; x < log.size(); x++) {
                        if (isCancelled()) {
                            System.out.println(">>>> loop is broken....." + logsList.size());
                            // Cancelling from loadContacts can happen mid-loop. In that case the
                            // rows added so far are dropped on the UI thread unless a newer task
                            // already owns the list, and isTaskCancelled is set, so that
                            // onPostExecute returns early.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // loadContacts assigns the field to the new task before
                                    // running it. A replaced task therefore fails this identity
                                    // check and leaves the newer list alone.
                                    if (getLogsList != GetLogsList.this) {
                                        return;
                                    }
                                    logsList = new ArrayList<CallLogsData>();
                                    logsListAdapter.setData(logsList);
                                }
                            });
                            isTaskCancelled = true;
                            return null;
                        }
                        CallLogsData data = log.get(x);
                        // Dates are formatted only to the day, so entries from the same day share
                        // one header. Headers follow changes between consecutive entries, so
                        // entries dated Jan 1, Jan 1, Jan 2 give five rows: header, row, row,
                        // header, row.
                        String currentDate = CommonUtils.getFormattedDate(data.getDate(), "MMM dd, yyyy");
                        // insert a date header row whenever the day changes
                        if (!TextUtils.equals(tmpDate, currentDate)) {
                            tmpDate = currentDate;
                            colorLockPos = (colorLockPos + 1) % 2;
                            try {
                                // The header is a clone of the day's first entry, with the date
                                // text as its name and the header flag set. The entry in log
                                // itself is left unchanged.
                                final CallLogsData da = (CallLogsData) data.clone();
                                da.setCallerName(currentDate);
                                da.setHeader(true);
                                // Each row is appended to logsList and announced together on the
                                // UI thread, where the adapter reads it. Rows posted by a task
                                // that has since been cancelled are skipped.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // isCancelled is read when the Runnable runs, not when it
                                        // is posted. Rows queued before a cancel are therefore
                                        // dropped too.
                                        if (isCancelled()) {
                                            return;
                                        }
                                        logsList.add(da);
                                        logsListAdapter.notifyItemInserted(logsList.size() - 1);
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        try {
                            // Each displayed row is its own clone. If the time-ago formatting
                            // throws, the clone keeps its cloned call date and is still posted.
                            final CallLogsData d = (CallLogsData) data.clone();
                            try {
                                d.setCallDate(CommonUtils.getTimeAgo(d.getDate()));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            d.setCallerName(log.get(x).getCallerName());


                            d.setHeader(false);
                            // A photo lookup happens only when profilePic is null, empty or
                            // "exceptions", ignoring case. profilePic ends up empty in both
                            // outcomes. If the lookup throws, the photo URI stays whatever was
                            // cloned.
                            if (d.getProfilePic() == null || d.getProfilePic().equalsIgnoreCase("exceptions")
                                    || d.getProfilePic().equalsIgnoreCase("")) {
                                try {
                                    d.setPhotoUri(getPhotoUri(log.get(x).getCallerNumber()));
                                    d.setProfilePic("");
                                } catch (Exception e) {
                                    d.setProfilePic("");
                                }
                            }


                            // Appends the row at the end and announces only that position, so the
                            // list grows as entries are processed.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCancelled()) {
                                        return;
                                    }
                                    logsList.add(d);
                                    logsListAdapter.notifyItemInserted(logsList.size() - 1);
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }else {
                    // Both an empty result and a null result show the no-data text. onPreExecute
                    // hides it again before each load.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtNoData.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }else {
                // A null result from getLogs is treated the same as an empty one.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                });
            }
            return null;

        }

        @Override
        protected void onPostExecute(ArrayList<CallLogsData> results) {
            super.onPostExecute(results);
            // Returns before the full refresh, so a cancelled task never calls
            // notifyDataSetChanged on a list that a newer task may own.
            if (isTaskCancelled) {
                System.out.println(">>>> loop is broken 111....." + logsList.size());
                isTaskCancelled = false;
                return;
            }
            // All rows were already announced one by one. This full refresh and the spinner reset
            // close out the load.
            logsListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);

        }

        /**
         * Works in two steps. First the number is mapped to a contact id. Then the Data table is
         * checked for a Photo row belonging to that contact. A URI is returned only when at least
         * one Photo row exists. For example, id "42" yields the contact's URI with the photo
         * directory appended.
         */
        public Uri getPhotoUri(String s) {
            String contactId = fetchContactIdFromPhoneNumber(s);
            // An empty id means the phone lookup found no contact. In that case null is returned
            // without querying.
            if (contactId != null && !contactId.equalsIgnoreCase("")) {
                ContentResolver contentResolver = getContext().getContentResolver();
                try {
                    // The contact id is joined directly into the selection string, so it must be
                    // the numeric id from the lookup.
                    Cursor cursor = contentResolver.query(
                            ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID
                                    + "=" + contactId + " AND "

                                    + ContactsContract.Data.MIMETYPE + "='"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null,
                            null);

                    if (cursor == null) {
                        return null;
                    }
                    boolean hasPhoto = cursor.moveToFirst();
                    // The cursor is closed before the result is checked, so it is released on both
                    // outcomes.
                    cursor.close();
                    if (!hasPhoto) {
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                Uri contactUri = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI,
                        Long.parseLong(contactId));
                Uri photoUri_ = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                if (photoUri_ != null) {
                    return photoUri_;
                }
            }
            return null;

        }

        /**
         * Walks every matching lookup row and keeps the id from the last one. It returns an empty
         * string when nothing matches.
         */
        public String fetchContactIdFromPhoneNumber(String phoneNumber) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            // Uri.encode escapes the number so characters such as '+' or '#' stay inside the
            // filter path segment.
            Cursor cursor = getContext().getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.PhoneLookup._ID}, null, null, null);

            String contactId = "";
            if (cursor.moveToFirst()) {
                do {
                    contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return contactId;
        }
    }
}
