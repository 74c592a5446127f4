/*
 * Shows the device call log as a list grouped under per-day header rows, with a banner ad and
 * pull-to-refresh to reload. Each load cancels any running GetLogsList task and starts a new one.
 * That task reads entries through LogsManager on a background thread and posts each header and row
 * to the UI thread, where they are appended to logsList and the adapter is told of the insert. The
 * field getLogsList marks the current task, and each posted append checks it, so a superseded task
 * cannot add to the newer list. Entries with no usable profile pic get a photo URI looked up in
 * the contacts provider by phone number.
 */
package com.raltavio.backupandrestore.contact.fragments;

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
import com.raltavio.backupandrestore.contact.Advertize.LoadAds;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.adapters.LogsListAdapter;
import com.raltavio.backupandrestore.contact.models.CallLogsData;
import com.raltavio.backupandrestore.contact.utils.CommonUtils;
import com.raltavio.backupandrestore.contact.utils.LogsManager;
import com.raltavio.backupandrestore.contact.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class RecentFragment extends Fragment {
    /**
     * View references are filled in by initView, so they are null until onCreateView has run.
     */
    private RecyclerView callLogsRecycler;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * logsList is replaced with a new ArrayList on each reload rather than cleared, so setData
     * must re-point this adapter whenever the reference changes.
     */
    private LogsListAdapter logsListAdapter;
    private ArrayList<CallLogsData> logsList;
    /**
     * The task started by the latest loadCallLogs call; posted UI updates compare against it by
     * identity to drop work from cancelled tasks.
     */
    private GetLogsList getLogsList;
    private TextView txtNoData;
    /**
     * Passed as callType on every load; false selects LogsManager.ALL_CALLS and true selects
     * UNKNOWN_CALLS.
     */
    private boolean switchData=false ;
    private LoadAds loadAds ;
    public static String data3 = "API_C2L/1" ;

    public RecentFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        // loadAds must be set before initView, which calls LoadBanner on it straight away.
        loadAds = LoadAds.getInstance(getContext());
        initView(view);
        return view;
    }

    /**
     * Wires the banner, the swipe-refresh colours and listener, and the RecyclerView with an empty
     * list and adapter, then triggers the first load so the list fills without a manual pull.
     */
    private void initView(View view) {
        AdView adView = view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(adView);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        callLogsRecycler = view.findViewById(R.id.logsRecyclerView);
        txtNoData = view.findViewById(R.id.txtNoData);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        wrapContentLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        callLogsRecycler.setLayoutManager(wrapContentLinearLayoutManager);
        logsList =new ArrayList<>();
        // The adapter is given the same list instance that posted rows are added to, so
        // notifyItemInserted positions match logsList indices.
        logsListAdapter = new LogsListAdapter(getContext(), logsList);
        logsListAdapter.setMarginsFixed(true);
        callLogsRecycler.setAdapter(logsListAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCallLogs(switchData);
            }
        });
        loadCallLogs(switchData);
    }
    /**
     * Always runs on the UI thread, so replacing getLogsList here and the identity checks inside
     * posted runnables see a single consistent value.
     */
    private void loadCallLogs(boolean callType) {
        try {
            if (getLogsList != null) {
                if (!getLogsList.isCancelled()) {
                    // cancel(true) also interrupts the worker thread; the old task notices at the
                    // top of its next loop pass and returns early. Any exception here is only
                    // printed, and the new task still starts.
                    getLogsList.cancel(true);
                    System.out.println(">>> cancelled task.....");
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
        System.out.println(">>> Starting task....load contacts.....");
        getLogsList = new GetLogsList(callType);
        // From API 11 plain execute runs tasks one after another on a serial executor, so a new
        // load would wait for the cancelled one to end; the thread pool lets it start at once.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getLogsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            getLogsList.execute();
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
     * One load of the call log: onPreExecute resets the UI state, doInBackground fetches and posts
     * entries one at a time, and onPostExecute does a final full refresh unless the loop was
     * broken off.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>> {
       /**
        * Set once from the constructor argument and read only when choosing which logs to fetch.
        */
       boolean callType = false;
        /**
         * Set in doInBackground when the loop stops on cancellation, read and reset in
         * onPostExecute.
         */
        boolean isTaskCancelled = false;
        private LogsManager logsManager;
        private Activity activity;

        public GetLogsList(boolean callType) {
            this.callType = callType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The activity is captured on the UI thread so doInBackground can post runnables
            // through runOnUiThread without calling getActivity from the worker.
            activity = getActivity();
            logsManager = new LogsManager(activity);
            // Hidden at the start of each load; it is shown again only if the fetch comes back
            // empty or null.
            txtNoData.setVisibility(View.GONE);
            try {
                // A fresh list is swapped in rather than the old one cleared; a cancelled task adds
                // nothing more, as its posted adds check that it is still the current task. The
                // adapter is re-pointed at the new list before background work starts.
                if(logsList!=null && logsList.size()>0) {
                    logsList = new ArrayList<>();
                    logsListAdapter.setData(logsList);
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Start","log fetcher start");
        }

        @Override
        protected ArrayList<CallLogsData> doInBackground(Void... params) {
            System.out.println(">>> doInBackground:::::running...");
            // The second argument is always an empty string here; the fetched list is read in
            // order, and header splitting relies on that order.
            ArrayList<CallLogsData> callLogsDataArrayList = logsManager.getLogs(callType ? LogsManager.UNKNOWN_CALLS : LogsManager.ALL_CALLS, "");
            System.out.println(">>> doInBackground:::::running...000");

            if (callLogsDataArrayList != null) {
                if (callLogsDataArrayList.size() > 0) {
                    String previousDate = "";
                    int colorPos = -1;

                    for (int i = 0; i < callLogsDataArrayList.size(); i++) {
                        // A newer loadCallLogs call cancels this task. Returning here and setting
                        // isTaskCancelled lets onPostExecute skip notifyDataSetChanged, and the
                        // UI-thread reset empties the list only while this task is still the current one.
                        if (isCancelled()) {
                            System.out.println(">>>> loop is broken....." + logsList.size());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getLogsList == GetLogsList.this) {
                                        logsList = new ArrayList<>();
                                        logsListAdapter.setData(logsList);
                                    }
                                }
                            });
                            isTaskCancelled = true;
                            return null;

                        }
                        CallLogsData callLogsData = callLogsDataArrayList.get(i);
                        // Headers are only emitted where the formatted day of an entry differs
                        // from the one before it. For example, two calls on one day followed by
                        // one on the previous day produce header, row, row, header, row, five
                        // items in all.
                        String stringDate = CommonUtils.getFormattedDate(callLogsData.getDate(), "MMM dd, yyyy");
                        if (!TextUtils.equals(previousDate, stringDate)) {
                            colorPos += 1;
                            colorPos %= 2;
                            try {
                                // The header is a clone, so setting the caller name to the date
                                // label does not touch the original entry that the row is built
                                // from next.
                                final CallLogsData callLogsDataHeader = (CallLogsData) callLogsData.clone();
                                callLogsDataHeader.setCallerName(stringDate);
                                callLogsDataHeader.setHeader(true);
                                // logsList is appended on the UI thread together with the
                                // notification, and only while this task is the current one.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getLogsList == GetLogsList.this) {
                                            logsList.add(callLogsDataHeader);
                                            logsListAdapter.notifyItemInserted(logsList.size() - 1);
                                        }
                                        // The spinner is stopped on every posted item, whether or
                                        // not this task is still current.
                                        swipeRefreshLayout.setRefreshing(false);

                                    }
                                });




                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // previousDate is updated only after a header was attempted, so one
                            // that fails to clone is not retried for later entries of the same
                            // day.
                            previousDate = stringDate;
                        }

                        try {
                            // Each row is also a clone; if cloning throws, the whole entry is
                            // skipped with only a printed trace.
                            final CallLogsData callLogsDataRow = (CallLogsData) callLogsData.clone();
                            try {
                                // If the relative-time text cannot be built, callDate keeps
                                // whatever value the clone carried.
                                callLogsDataRow.setCallDate(CommonUtils.getTimeAgo(callLogsDataRow.getDate()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            callLogsDataRow.setCallerName(callLogsDataArrayList.get(i).getCallerName());
                            callLogsDataRow.setHeader(false);
                            // A photo lookup is done only when the profile pic is null, empty or
                            // equal to "exceptions" (any case); any error from the lookup still
                            // leaves the profile pic as an empty string.
                            if (callLogsDataRow.getProfilePic() == null || callLogsDataRow.getProfilePic().equalsIgnoreCase("exceptions") || callLogsDataRow.getProfilePic().equalsIgnoreCase("") ) {
                                try {
                                    callLogsDataRow.setPhotoUri(getPhotoUri(callLogsDataArrayList.get(i).getCallerNumber()));
                                    callLogsDataRow.setProfilePic("");
                                } catch (Exception e){
                                    callLogsDataRow.setProfilePic("");
                                }

                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getLogsList == GetLogsList.this) {
                                        logsList.add(callLogsDataRow);
                                        logsListAdapter.notifyItemInserted(logsList.size() - 1);
                                    }
                                    swipeRefreshLayout.setRefreshing(false);

                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An empty or null result shows the no-data text; the next load hides it
                    // first.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtNoData.setVisibility(View.VISIBLE);
                        }
                    });

                }
            } else {
                // A null fetch result is treated the same as an empty one and shows the no-data
                // text.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                });
            }
            // The result is always null; rows reach the list only through the posted runnables
            // above, so onPostExecute ignores its argument.
            return null;
        }


        @Override
        protected void onPostExecute(ArrayList<CallLogsData> callLogsDataArrayList) {
            super.onPostExecute(callLogsDataArrayList);
            if (isTaskCancelled) {
                System.out.println(">>>> loop is broken 111....." + logsList.size());
                isTaskCancelled = false;
                return;
            }
            // A full refresh after the per-item inserts, so the adapter matches logsList once all
            // posted appends have run ahead of it on the UI thread.
            logsListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }
        /**
         * Resolves a phone number to a contact id, then checks that the contact has a Photo data
         * row. Returns null when no contact matches, no photo row exists, the cursor is null or
         * the query throws. For id 42 the result is the Contacts content URI with 42 appended and
         * then the photo directory segment.
         */
        public Uri getPhotoUri(String phone) {

            // Exceptions from this lookup are not caught here; they propagate to the caller in
            // doInBackground.
            String id = fetchContactIdFromPhoneNumber(phone);

            if(id != null && !id.equalsIgnoreCase("") ) {
                ContentResolver contentResolver = getContext().getContentResolver();

                try
                {
                    // The id is built into the selection text directly; it comes from the
                    // provider's _ID column, and Long.parseLong below relies on it being numeric.
                    Cursor cursor = contentResolver
                            .query(ContactsContract.Data.CONTENT_URI,
                                    null,
                                    ContactsContract.Data.CONTACT_ID
                                            + "=" + id + " AND "

                                            + ContactsContract.Data.MIMETYPE
                                            + "='"
                                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                                            + "'", null, null);

                    if (cursor != null)
                    {
                        try
                        {
                            if (!cursor.moveToFirst())
                            {
                                return null; // no photo
                            }
                        }
                        finally
                        {
                            // The cursor is closed even when a row exists, since only its presence
                            // matters; the photo itself is read later through the returned URI.
                            cursor.close();
                        }
                    }
                    else
                    {
                        return null; // error in cursor process
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return null;
                }

                Uri person = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI, Long
                                .parseLong(id));

                return Uri.withAppendedPath(person,
                        ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            } else {
                return null;
            }

        }


        /**
         * Queries PhoneLookup's filter URI with the URL-encoded number and returns the _ID of the
         * last matching row, so with several matches only the final one counts. Returns an empty
         * string when nothing matches.
         */
        public String fetchContactIdFromPhoneNumber(String phoneNumber) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));

            Cursor cursor = getContext().getContentResolver().query(uri,
                    new String[]{ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data._ID},
                    null, null, null);

            // The empty-string default is what getPhotoUri checks for to return null without
            // querying further.
            String id = "";
            try {
                if (cursor.moveToFirst()) {
                    do {
                        id = cursor.getString(
                                cursor.getColumnIndex(ContactsContract.Data._ID));
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
            return id;
        }
    }




}
