/*
 * Shows the device's recent call history as a swipe-to-refresh list under a banner ad. Each load
 * cancels any running GetLogsList task and starts a new one. Before the worker thread starts, that
 * task empties the shown list; the worker then asks LogsManager for logs and walks them in order.
 * For each change of formatted day it posts a header entry, then a copy of the log with a relative
 * time and, when no picture is set, a contacts photo URI. Each post appends to the fragment's
 * shared list on the UI thread and announces the insert, and posts from a cancelled task do
 * nothing. When there are no logs, the empty-state text is shown instead.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.fragments;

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
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.raltavio.backupandrestore.callloghistoryandbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.adapters.LogsListAdapter;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.CallLogsData;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.LogsManager;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class RecentFragment extends Fragment {
    private RecyclerView callLogsRecycler;
    /**
     * Task currently filling the list; replaced on each load and compared by identity in the
     * cancel path so an older task cannot clear a list owned by a newer one.
     */
    private GetLogsList getLogsList;
    private LoadAds loadAds;
    /**
     * Backing list shared with the adapter and only changed on the UI thread; a reset swaps in a
     * new list and hands it over through setData rather than clearing it in place.
     */
    private ArrayList<CallLogsData> logsList;
    private LogsListAdapter logsListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView txtNoData;
    public static String data3 = "API_C2L" + "/1";
    /**
     * Passed as the fetch flag on every load, including swipe refreshes; false selects the second
     * query code in doInBackground.
     */
    private boolean switchData = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent, container, false);
        // Fetched before initView because initView loads the banner through it.
        this.loadAds = LoadAds.getInstance(getContext());
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        this.loadAds.LoadBanner((AdView) rootView.findViewById(R.id.bannerAdView));
        this.swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        this.callLogsRecycler = (RecyclerView) rootView.findViewById(R.id.logsRecyclerView);
        this.txtNoData = (TextView) rootView.findViewById(R.id.txtNoData);
        this.swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        // Orientation 1 is RecyclerView's vertical value.
        layoutManager.setOrientation(1);
        this.callLogsRecycler.setLayoutManager(layoutManager);
        // The list is created before the adapter so both hold the same instance.
        this.logsList = new ArrayList();
        this.logsListAdapter = new LogsListAdapter(getContext(), this.logsList);
        this.logsListAdapter.setMarginsFixed(true);
        this.callLogsRecycler.setAdapter(this.logsListAdapter);
        // A pull reloads with the same flag; the spinner is switched off by the first inserted row
        // or by onPostExecute.
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                RecentFragment.this.loadContacts(RecentFragment.this.switchData);
            }
        });
        loadContacts(this.switchData);
    }

    /**
     * Cancels the previous task before starting another, so the old task's pending UI posts bail
     * out through isCancelled and only the new task keeps adding rows.
     */
    private void loadContacts(boolean type) {
        try {
            // Nothing to cancel on the first load or when the task was already cancelled.
            if (!(this.getLogsList == null || this.getLogsList.isCancelled())) {
                this.getLogsList.cancel(true);
                System.out.println(">>> cancelled task.....");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(">>> Starting task....load contacts.....");
        this.getLogsList = new GetLogsList(type);
        if (this.getLogsList != null) {
            // From API 11 the task runs on the thread pool executor, so it is not queued behind
            // other AsyncTasks on the default serial executor.
            if (Build.VERSION.SDK_INT >= 11) {
                this.getLogsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                this.getLogsList.execute(new Void[0]);
            }
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onDetach() {
        // Cancelling here stops the task from posting rows to views of a detached fragment.
        if (this.getLogsList != null) {
            this.getLogsList.cancel(true);
        }
        super.onDetach();
    }

    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>> {
        /**
         * Chooses the query code in doInBackground.
         */
        boolean callType = false;
        /**
         * Set when doInBackground stops early; read and reset by onPostExecute.
         */
        boolean isTaskCancelled = false;
        private LogsManager logsManager;
        private Activity activity;

        public GetLogsList(boolean callType) {
            this.callType = callType;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Activity and LogsManager are captured here on the UI thread, before doInBackground
            // uses them.
            this.activity = RecentFragment.this.getActivity();
            this.logsManager = new LogsManager(this.activity);
            RecentFragment.this.txtNoData.setVisibility(View.GONE);
            try {
                // Only a non-empty list is replaced; the new empty list goes to the adapter, so
                // the previous load's rows vanish before new ones arrive.
                if (RecentFragment.this.logsList != null && RecentFragment.this.logsList.size() > 0) {
                    RecentFragment.this.logsList = new ArrayList();
                    RecentFragment.this.logsListAdapter.setData(RecentFragment.this.logsList);
                    RecentFragment.this.swipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Start", "log fetcher start");
        }

        protected ArrayList<CallLogsData> doInBackground(Void... params) {
            System.out.println(">>> doInBackground:::::running...");
            // Passed to getLogs as an empty condition.
            String condition = "";
            // Query type code passed to LogsManager.getLogs
            int callType;
            // true maps to code 671, false to 814.
            if (this.callType) {
                callType = 671;
            } else {
                callType = 814;
            }
            ArrayList<CallLogsData> logs = this.logsManager.getLogs(callType, condition);
            System.out.println(">>> doInBackground:::::running...000");
            if (logs != null) {
                if (logs.size() > 0) {
                    // Holds the formatted day of the last header; a header is posted whenever a
                    // log's day differs from it.
                    String date = "";
                    // Steps through 0, 1, 0 on each new day: starting at -1, the first day gives
                    // 0, the second 1, and the third 2 % 2 = 0.
                    int i = -1;
                    for (int j = 0; j < logs.size(); j++) {
                        // Cancellation is checked before each entry. On cancel the shown list is
                        // emptied on the UI thread unless a newer fetch owns it, and the flag tells
                        // onPostExecute to skip its refresh.
                        if (isCancelled()) {
                            System.out.println(">>>> loop is broken....." + RecentFragment.this.logsList.size());
                            this.activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (RecentFragment.this.getLogsList != GetLogsList.this) {
                                        return;
                                    }
                                    RecentFragment.this.logsList = new ArrayList();
                                    RecentFragment.this.logsListAdapter.setData(RecentFragment.this.logsList);
                                }
                            });
                            this.isTaskCancelled = true;
                            return null;
                        }
                        CallLogsData callLog = (CallLogsData) logs.get(j);
                        String date1 = CommonUtils.getFormattedDate(callLog.getDate(), "MMM dd, yyyy");
                        // Example: logs on days A, A, B give header A, row, row, header B, row; a
                        // day that recurs after another day gets a second header.
                        if (!TextUtils.equals(date, date1)) {
                            i++;
                            i %= 2;
                            try {
                                // The header is a clone whose caller name is the formatted day. If
                                // cloning fails, the day gets no header, but date is still updated
                                // below, so its later logs get none either.
                                final CallLogsData object = (CallLogsData) callLog.clone();
                                object.setCallerName(date1);
                                object.setHeader(true);
                                this.activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (isCancelled()) {
                                            return;
                                        }
                                        // Each insert is announced at the last index, matching the
                                        // add made just before on the UI thread.
                                        RecentFragment.this.logsList.add(object);
                                        RecentFragment.this.logsListAdapter.notifyItemInserted(RecentFragment.this.logsList.size() - 1);
                                        RecentFragment.this.swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            date = date1;
                        }
                        try {
                            // Each row is its own clone; if getTimeAgo fails, the cloned call date
                            // is left as it was.
                            final CallLogsData data = (CallLogsData) callLog.clone();
                            try {
                                data.setCallDate(CommonUtils.getTimeAgo(data.getDate()));
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            data.setCallerName(((CallLogsData) logs.get(j)).getCallerName());
                            data.setHeader(false);
                            // A photo lookup runs only when the picture is null, empty or
                            // "exceptions" in any case. Its URI is stored and the picture set to
                            // empty. A failed lookup also sets it to empty, without a URI.
                            if (data.getProfilePic() == null || data.getProfilePic().equalsIgnoreCase("exceptions") || data.getProfilePic().equalsIgnoreCase("")) {
                                try {
                                    data.setPhotoUri(getPhotoUri(((CallLogsData) logs.get(j)).getCallerNumber()));
                                    data.setProfilePic("");
                                } catch (Exception e2) {
                                    data.setProfilePic("");
                                }
                            }
                            // Posting rows one at a time lets them appear while the loop is still
                            // reading.
                            this.activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (isCancelled()) {
                                        return;
                                    }
                                    RecentFragment.this.logsList.add(data);
                                    RecentFragment.this.logsListAdapter.notifyItemInserted(RecentFragment.this.logsList.size() - 1);
                                    RecentFragment.this.swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                    // Null is returned on every path; results reach the screen only through the
                    // posts above.
                    return null;
                }
                // An empty result shows the no-data text, as a null result does below.
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        RecentFragment.this.txtNoData.setVisibility(View.VISIBLE);
                    }
                });
                return null;
            }
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    RecentFragment.this.txtNoData.setVisibility(View.VISIBLE);
                }
            });
            return null;
        }

        protected void onPostExecute(ArrayList<CallLogsData> result) {
            super.onPostExecute(result);
            if (this.isTaskCancelled) {
                System.out.println(">>>> loop is broken 111....." + RecentFragment.this.logsList.size());
                this.isTaskCancelled = false;
                return;
            }
            // Runs on the main thread after the row posts made by doInBackground, which were
            // queued there first, then rebinds every row.
            RecentFragment.this.logsListAdapter.notifyDataSetChanged();
            RecentFragment.this.swipeRefreshLayout.setRefreshing(false);
        }

        /**
         * Resolves a contact id from the number and returns null when none matches. It then checks
         * that the contact has a photo data row. Only then does it build the contact's photo path,
         * e.g. id "42" becomes the Contacts URI with /42/photo appended. A non-numeric id makes
         * parseLong throw, which the caller's catch turns into an empty picture.
         */
        public Uri getPhotoUri(String mobile) {
            Uri uri = null;
            String result = fetchContactIdFromPhoneNumber(mobile);
            if (result == null || result.equalsIgnoreCase("")) {
                return null;
            }
            ContentResolver contentResolver = RecentFragment.this.getContext().getContentResolver();
            try {
                // Any row of the photo mimetype is enough; the cursor is only tested for a first
                // row.
                Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, "contact_id=" + result + " AND " + "mimetype" + "='" + "vnd.android.cursor.item/photo" + "'", null, null);
                if (cursor == null) {
                    return null;
                }
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return null;
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            Uri newUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(result)), "photo");
            if (newUri != null) {
                return newUri;
            }
            return uri;
        }

        public String fetchContactIdFromPhoneNumber(String phoneNumber) {
            // Uri.encode keeps characters such as '+' or '#' in the number intact as one path
            // segment.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String contactId = "";
            Cursor cursor = RecentFragment.this.getContext().getContentResolver().query(uri, new String[]{"display_name", ContactsContract.PhoneLookup._ID}, null, null, null);
            // When several contacts match, the loop leaves the _ID of the last row; with no match
            // the result stays "", which getPhotoUri treats as no contact.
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
