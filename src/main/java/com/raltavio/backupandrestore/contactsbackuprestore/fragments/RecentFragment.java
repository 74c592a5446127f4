/*
 * Shows the device call log as a list grouped under per-day headers, with swipe-to-refresh
 * reloading it. Each load goes through loadContacts, which cancels the running GetLogsList task
 * and starts a new one. That task reads entries through LogsManager on a worker thread, builds
 * header and row clones, and posts each one to the UI thread, where it is appended to logsList and
 * announced to logsListAdapter one insert at a time. logsList is replaced or appended only on the
 * UI thread, and the getLogsList field marks which task is current, so a superseded task's reset
 * runnable does nothing. Contact photos are resolved by looking up the caller's number in the
 * contacts provider.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.fragments;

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
import com.raltavio.backupandrestore.contactsbackuprestore.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.adapters.LogsListAdapter;
import com.raltavio.backupandrestore.contactsbackuprestore.models.CallLogsData;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.CommonUtils;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.LogsManager;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class RecentFragment extends Fragment
{
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView callLogsRecycler;

    /**
     * Holds the most recently started task; loadContacts cancels it before replacing it, and the
     * cancelled task's reset runnable compares itself against this field.
     */
    private GetLogsList getLogsList;
    private LogsListAdapter logsListAdapter;

    public static String data3 = "API_C2L/1";

    /**
     * Backs the adapter; each reset assigns a fresh list and passes it to setData before rows are
     * appended to it.
     */
    private ArrayList<CallLogsData> logsList;
    private TextView txtNoData;

    /**
     * Passed as callType to every load and picks which of the two log codes LogsManager is asked
     * for.
     */
    private boolean switchData = false;

    private LoadAds loadAds;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recent, container, false);
        // Must be set before initView, which loads the banner through it.
        loadAds = LoadAds.getInstance(getContext());

        initView(view);
        return view;
    }

    private void initView(View view)
    {
        AdView adView = view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(adView);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        callLogsRecycler = view.findViewById(R.id.logsRecyclerView);
        txtNoData = view.findViewById(R.id.txtNoData);


        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);

        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        callLogsRecycler.setLayoutManager(linearLayoutManager);

        logsList = new ArrayList<>();
        logsListAdapter = new LogsListAdapter(getContext(), logsList);
        logsListAdapter.setMarginsFixed(true);
        callLogsRecycler.setAdapter(logsListAdapter);

        // A swipe reloads with the same flag; loadContacts cancels any load still running first.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                loadContacts(switchData);
            }
        });

        // Started only after the adapter is attached, because the task appends rows to logsList
        // and notifies logsListAdapter as it goes.
        loadContacts(switchData);
    }

    /**
     * cancel(true) does not stop the old task immediately: its loop polls isCancelled each
     * iteration and its queued runnables check it before inserting. Exceptions from cancelling are
     * printed and the new load still starts. From Honeycomb on, execute() runs tasks one at a
     * time, so the thread-pool executor keeps this load from queueing behind other AsyncTasks.
     */
    private void loadContacts(boolean callType)
    {
        try
        {
            if( getLogsList != null )
            {
                if(getLogsList.isCancelled() == false)
                {
                    getLogsList.cancel(true);
                    System.out.println(">>> cancelled task.....");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        System.out.println(">>> Starting task....load contacts.....");
        getLogsList = new GetLogsList(callType);
        if( getLogsList != null )
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                getLogsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                getLogsList.execute();
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Delivers its rows through runOnUiThread while it works rather than through its result, which
     * is always null.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>>
    {
        private LogsManager logsManager;
        private Activity activity;
        /**
         * Set by doInBackground when it breaks out on cancellation and cleared again in
         * onPostExecute.
         */
        boolean isTaskCancelled = false;
        boolean callType = false;

        public GetLogsList(boolean callType)
        {
            this.callType = callType;
        }

        /**
         * Runs on the UI thread before the background work. It captures the activity and
         * LogsManager used later and hides the no-data text. If rows are showing, it swaps in an
         * empty list so a refresh starts blank; the refresh spinner is stopped only in that
         * branch.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            activity = getActivity();
            logsManager = new LogsManager(activity);
            txtNoData.setVisibility(View.GONE);
            try
            {
                if( logsList != null && logsList.size() > 0 )
                {
                    logsList = new ArrayList<>();
                    logsListAdapter.setData(logsList);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogsData> doInBackground(Void... voids)
        {
            System.out.println(">>> doInBackground:::::running...");
            // Log type codes understood by LogsManager
            ArrayList<CallLogsData> logs = logsManager.getLogs(callType ? 671 : 814, "");
            System.out.println(">>> doInBackground:::::running...000");

            // A header is emitted whenever an entry's formatted day differs from the previous
            // entry's, so adjacent same-day entries share one header. For example, days Mar 03,
            // Mar 03, Mar 02 yield header, row, row, header, row.
            String previousDate = "";
            // Starts at -1 and alternates 0, 1, 0 on successive headers: -1+1=0, 0+1=1, 1+1=2 and
            // 2%2=0.
            int headerCount = -1;

            if (logs != null)
            {
                if (logs.size() > 0)
                {
                    headerCount = -1;

                    for (int i = 0; i < logs.size(); i++)
                    {
                        // Checked once per entry, so a cancel stops the loop at the next
                        // iteration.
                        if( isCancelled() == true ) {
                            //End the loop if task is cancelled....
                            System.out.println(">>>> loop is broken....." + logsList.size());
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run() {
                                    // Only the current task clears the list, so a replacement task
                                    // started by loadContacts keeps its rows.
                                    if( getLogsList != GetLogsList.this ) {
                                        return;
                                    }
                                    logsList = new ArrayList<>();
                                    logsListAdapter.setData(logsList);
                                }
                            });

                            isTaskCancelled = true;

                            break;
                        }

                        CallLogsData logsData = logs.get(i);
                        // The formatted day serves both as the grouping key and as the header's
                        // display text.
                        String currentDate = CommonUtils.getFormattedDate(logsData.getDate(), "MMM dd, yyyy");

                        if (!TextUtils.equals(previousDate, currentDate))
                        {
                            previousDate = currentDate;
                            headerCount++;
                            headerCount = headerCount % 2;

                            //get header...
                            try
                            {
                                // The header is a clone, so the original entry still produces its
                                // own row below. The caller-name field carries the date text and
                                // the header flag marks the clone.
                                final CallLogsData callLogsData = (CallLogsData) logsData.clone();
                                callLogsData.setCallerName(currentDate);
                                callLogsData.setHeader(true);

                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The check happens when the runnable runs, not when it is
                                        // posted, so a cancel in between drops the header.
                                        if( isCancelled() ) {
                                            return;
                                        }
                                        logsList.add(callLogsData);
                                        logsListAdapter.notifyItemInserted(logsList.size() - 1);
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        try
                        {
                            final CallLogsData callLogsData = (CallLogsData) logsData.clone();

                            try
                            {
                                // Replaces the call date with a relative-time string; if that
                                // fails, the clone keeps the date it was copied with.
                                callLogsData.setCallDate(CommonUtils.getTimeAgo(callLogsData.getDate()));
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            callLogsData.setCallerName(logs.get(i).getCallerName());
                            callLogsData.setHeader(false);

                            // The photo is looked up only when profilePic is null, empty or
                            // "exceptions" (any case). If the lookup throws, profilePic is still
                            // set to "" and the clone's photo URI is left as copied.
                            if( callLogsData.getProfilePic() == null
                                    || callLogsData.getProfilePic().equalsIgnoreCase("exceptions")
                                    || callLogsData.getProfilePic().equalsIgnoreCase("") )
                            {
                                try
                                {
                                    callLogsData.setPhotoUri(getPhotoUri(logs.get(i).getCallerNumber()));
                                    callLogsData.setProfilePic("");
                                }
                                catch (Exception e)
                                {
                                    callLogsData.setProfilePic("");
                                }
                            }

                            // Each row is posted on its own and inserted at the end index, so the
                            // list grows while the loop runs; the first insert also stops the
                            // refresh spinner.
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if( isCancelled() ) {
                                        return;
                                    }
                                    logsList.add(callLogsData);
                                    logsListAdapter.notifyItemInserted(logsList.size() - 1);
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }


                }
                else
                {
                    //Show no data text
                    activity.runOnUiThread(new Runnable()
                    {
                        // Shown for an empty result; a null result takes the same path below.
                        @Override
                        public void run()
                        {
                            txtNoData.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            else
            {
                //Show no data text
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                });
            }

            // All rows have already been posted to the UI thread, so the result carries nothing.
            return null;
        }

        /**
         * Runs on the UI thread after the runnables posted during doInBackground have been queued
         * ahead of it. A set flag is cleared and the method returns; otherwise the whole list is
         * rebound once after the incremental inserts and the spinner is stopped.
         */
        @Override
        protected void onPostExecute(ArrayList<CallLogsData> currency)
        {
            super.onPostExecute(currency);
            if( isTaskCancelled )
            {
                //End the task if task is cancelled....
                System.out.println(">>>> loop is broken 111....." + logsList.size());

                isTaskCancelled = false;
                return;
            }

            logsListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }

        /**
         * Returns null when the number matches no contact, when the contact has no photo data row,
         * or when the query throws. Otherwise it returns the contact URI with "photo" appended;
         * for id 42 that is the contacts URI plus "/42/photo".
         */
        public Uri getPhotoUri(String contactNumber)
        {
            String contactId = fetchContactIdFromPhoneNumber(contactNumber);
            if( contactId == null || contactId.equalsIgnoreCase("") )
            {
                return null;
            }

            ContentResolver contentResolver = getContext().getContentResolver();
            try
            {
                // Selects Data rows of this contact whose MIME type is the photo item type; only
                // the existence of a first row is used.
                Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
                        null,
                        ContactsContract.Data.CONTACT_ID
                                + "=" + contactId + " AND "
                                + ContactsContract.Data.MIMETYPE + "='"
                                + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);

                if (cursor == null)
                {
                    return null;
                }

                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return null;
                }
                cursor.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }


            // A contact id that is not numeric throws NumberFormatException here, which reaches
            // the caller's catch and leaves profilePic set to "".
            Uri baseUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            final Uri photoUri = Uri.withAppendedPath(baseUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

            if (photoUri != null)
            {
                return photoUri;
            }
            else
            {
                return null;
            }
        }

        /**
         * Queries PhoneLookup with the URI-encoded number and returns the matching _ID, or "" when
         * no contact matches.
         */
        public String fetchContactIdFromPhoneNumber(String phoneNumber)
        {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String contactId = "";

            Cursor cursor = (getContext()).getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
            // Every match overwrites contactId, so when several contacts share the number, the
            // last row's id is returned.
            if (cursor.moveToFirst())
            {
                do {
                    contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                } while(cursor.moveToNext());
            }

            cursor.close();
            return contactId;
        }

    }
}
