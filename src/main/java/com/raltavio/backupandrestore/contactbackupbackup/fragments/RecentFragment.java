/*
 * Shows a list of call-log entries grouped under date headers and reloads it on pull-to-refresh.
 * onCreateView builds the view, and initView wires a RecyclerView to an adapter over the shared
 * logsList before starting the first load through loadContacts. loadContacts cancels any running
 * GetLogsList and starts a new one. That task fetches entries from LogsManager off the main
 * thread, then posts one header row per change of day and one row per entry to the UI thread.
 * Every posted step first checks that the getLogsList field still points to its own task, so a
 * superseded load never touches the list.
 */
package com.raltavio.backupandrestore.contactbackupbackup.fragments;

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
import com.raltavio.backupandrestore.contactbackupbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.adapters.LogsListAdapter;
import com.raltavio.backupandrestore.contactbackupbackup.models.CallLogsData;
import com.raltavio.backupandrestore.contactbackupbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactbackupbackup.utils.LogsManager;
import com.raltavio.backupandrestore.contactbackupbackup.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class RecentFragment extends Fragment {

    private LoadAds loadAds;
    private LogsListAdapter logsListAdapter;
    private RecyclerView callLogsRecycler;
    private TextView txtNoData;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The task that currently owns logsList; posted runnables compare against this field to decide
     * whether they may still write.
     */
    private GetLogsList getLogsList;
    /**
     * Rows shown by the adapter; they are only appended on the UI thread, and each new load swaps
     * in a fresh list.
     */
    private ArrayList<CallLogsData> logsList;
    /**
     * Never reassigned in this class, so every load is started with false as callType.
     */
    private boolean switchData = false;
    public static String data3 = "API_C2L/1";


    public RecentFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        // Fetched before initView because initView loads the banner through it.
        loadAds = LoadAds.getInstance(getContext());
        initView(view);

        return view;
    }

    private void initView(View view) {
        AdView bannerAdView = view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(bannerAdView);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        callLogsRecycler = view.findViewById(R.id.logsRecyclerView);
        txtNoData = view.findViewById(R.id.txtNoData);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.swipe_color1,
                R.color.swipe_color2);

        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        callLogsRecycler.setLayoutManager(llm);

        // The adapter is built over this exact list, so a later replacement of logsList must be
        // followed by setData for the adapter to see it.
        logsList = new ArrayList<>();
        logsListAdapter = new LogsListAdapter(getContext(), logsList);
        logsListAdapter.setMarginsFixed(true);
        callLogsRecycler.setAdapter(logsListAdapter);

        // A swipe reloads with the same flag, cancelling whatever load is still running.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadContacts(switchData);
            }
        });
        loadContacts(switchData);
    }

    /**
     * An inner, non-static class, so it reads and writes the fragment's list, adapter and views
     * directly.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>> {

        /**
         * Chooses which of two codes is passed to LogsManager.getLogs.
         */
        boolean callType = false;
        /**
         * Set in doInBackground when cancellation is seen and read in onPostExecute to skip the
         * final refresh.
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
            // Captured here on the main thread; doInBackground uses it to post every UI change
            // with runOnUiThread.
            activity = getActivity();
            logsManager = new LogsManager(activity);
            txtNoData.setVisibility(View.GONE);
            try {
                // Only a non-empty list is replaced; an empty one is kept as is, and the refresh
                // spinner is stopped here only in the non-empty case.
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
        protected ArrayList<CallLogsData> doInBackground(Void... voids) {
            System.out.println(">>> doInBackground:::::running...");
            // The code is selected by callType and an empty string is passed as the second
            // argument.
            ArrayList<CallLogsData> logsModelList = logsManager.getLogs(callType ? 671 : 814, "");

            System.out.println(">>> doInBackground:::::running...000");

            if (logsModelList != null) {
                if (logsModelList.size() > 0) {
                    String previousData = "";
                    // Goes up by one and is reduced modulo 2 at each header, so three day changes
                    // move it -1, 0, 1, 0.
                    int xPos = -1;
                    for (int i = 0; i < logsModelList.size(); i++) {
                        // Cancellation is checked once per source row; on cancel the shown list is
                        // swapped for an empty one unless a newer load owns it, and the flag makes
                        // onPostExecute skip its final refresh.
                        if (isCancelled()) {

                            System.out.println(">>>> loop is broken....." + logsList.size());
                            activity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // A newer loadContacts has replaced the field, so this
                                            // cancelled run leaves the newer load's list alone.
                                            if (getLogsList != GetLogsList.this) {
                                                return;
                                            }
                                            logsList = new ArrayList<>();
                                            logsListAdapter.setData(logsList);
                                        }
                                    });

                            isTaskCancelled = true;
                            return null;
                        }

                        // Rows are used in the order getLogs returns them; a day gets one header
                        // per run of adjacent rows, so a day whose rows are split into two runs
                        // gets two headers.
                        CallLogsData callLogsData = logsModelList.get(i);
                        // Two calls on the same day both format to the same text under this
                        // pattern, so only the first of them starts a header.
                        String data = CommonUtils.getFormattedDate(callLogsData.getDate(),"MMM dd, yyyy");

                        // insert a date header whenever the day changes
                        if (!TextUtils.equals(previousData, data)) {
                            previousData = data;
                            xPos++;
                            xPos %= 2;
                            try {
                                // The header is a clone of the day's first entry with its name
                                // replaced by the date text. If cloning throws, only the header is
                                // skipped and the entry row below is still added.
                                final CallLogsData tempCall = (CallLogsData) callLogsData.clone();
                                tempCall.setCallerName(data);
                                tempCall.setHeader(true);
                                // Each row is appended on the UI thread together with its
                                // notifyItemInserted, so the adapter sees the list grow one row at
                                // a time.
                                activity.runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getLogsList != GetLogsList.this) {
                                                    return;
                                                }
                                                logsList.add(tempCall);
                                                // The position is read right after the append, so
                                                // it is the index of this row.
                                                logsListAdapter.notifyItemInserted(logsList.size() - 1);
                                                swipeRefreshLayout.setRefreshing(false);
                                            }
                                        });

                            } catch (Exception eee) {
                                eee.printStackTrace();
                            }

                        }
                        try {
                            // Cloned so the source row from getLogs is not changed. If getTimeAgo
                            // throws, the row keeps the call date it was cloned with.
                            final CallLogsData tOData = (CallLogsData) callLogsData.clone();
                            try {
                                tOData.setCallDate(CommonUtils.getTimeAgo(tOData.getDate()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            tOData.setCallerName(logsModelList.get(i).getCallerName());
                            tOData.setHeader(false);
                            // A contact photo is looked up only when profilePic is null, empty or
                            // "exceptions" (any case). Whether the lookup works or throws,
                            // profilePic ends up as "".
                            if (tOData.getProfilePic() == null || tOData.getProfilePic().equalsIgnoreCase("exceptions")
                                    || tOData.getProfilePic().equalsIgnoreCase("")) {
                                try {
                                    tOData.setPhotoUri(getPhotoUri(logsModelList.get(i).getCallerNumber()));
                                    tOData.setProfilePic("");
                                } catch (Exception e) {
                                    tOData.setProfilePic("");
                                }
                            }
                            activity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (getLogsList != GetLogsList.this) {
                                                return;
                                            }
                                            logsList.add(tOData);
                                            logsListAdapter.notifyItemInserted(logsList.size() - 1);
                                            swipeRefreshLayout.setRefreshing(false);
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An empty result and a null result both only make the no-data text visible;
                    // the text is hidden again when the next load starts.
                    activity.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    txtNoData.setVisibility(View.VISIBLE);
                                }
                            });
                }

            } else {
                // Same as the empty-result branch: the no-data text is shown and no rows are
                // added.
                activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                txtNoData.setVisibility(View.VISIBLE);
                            }
                        });
            }
            // The rows reach the screen only through the posted runnables, never through this
            // return value.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogsData> result) {
            super.onPostExecute(result);
            // A cancelled run clears its flag and returns without the full refresh.
            if (isTaskCancelled) {
                System.out.println(">>>> loop is broken 111....." + logsList.size());
                isTaskCancelled = false;
                return;
            }
            // Runnables posted during doInBackground are queued on the main thread ahead of this
            // call, so every row is already appended. The full refresh also stops the spinner when
            // no rows were added.
            logsListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }

        /**
         * Takes two provider lookups: the number is resolved to a contact id, then the contact's
         * data rows are checked for a photo row. Returns null when there is no contact, no photo
         * row, a null cursor or a failed query. Otherwise it builds the contact's photo directory
         * URI. A non-numeric id makes parseLong throw, and the caller catches that at the photo
         * step.
         */
        public Uri getPhotoUri(String phnNumber) {
            Uri uri = null;
            String contactId = fetchContactIdFromPhoneNumber(phnNumber); // contact id from the mobile number
            if (contactId == null || contactId.equalsIgnoreCase(""))
                return null;
            ContentResolver contentResolver = getContext().getContentResolver();

            try {
                Cursor cursor = contentResolver
                        .query(
                                ContactsContract.Data.CONTENT_URI,
                                null,
                                ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
                                        + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);

                if (cursor != null) {
                    // Only whether a row exists matters, so the cursor is closed before the URI is
                    // built.
                    boolean hasPhoto = cursor.moveToFirst();
                    cursor.close();
                    if (!hasPhoto) {
                        return null;
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            Uri person = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            uri = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

            return uri;
        }

        /**
         * When several contacts match, the loop keeps the last id. When none match, it returns "".
         * Uri.encode lets characters such as '+' in the number fit into the lookup path.
         */
        public String fetchContactIdFromPhoneNumber(String phoneNumber) {

            String contanctId = "";
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            Cursor cursor = getContext().getContentResolver().query(uri, new String[]{
                    ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null,
                    null, null);
            if (cursor.moveToFirst()) {
                do {
                    contanctId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return contanctId;
        }


    }

    /**
     * The old task is cancelled with interruption, and the field is pointed at the new task before
     * it starts. From then on, the old task's posted runnables return without acting even if they
     * run later.
     */
    private void loadContacts(boolean callType) {

        try {
            if (getLogsList != null && !getLogsList.isCancelled()) {
                getLogsList.cancel(true);
                System.out.println(">>> cancelled task.....");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(">>> Starting task....load contacts.....");
        getLogsList = new GetLogsList(callType);

        if (getLogsList != null) {
            // From Honeycomb on, the task runs on the thread-pool executor, so the new load is not
            // queued behind a cancelled one that is still finishing its current row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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


}
