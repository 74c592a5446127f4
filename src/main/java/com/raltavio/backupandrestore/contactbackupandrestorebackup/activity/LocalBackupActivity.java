/*
 * Shows the stored backups of one type, taken from the "backupType" intent extra, as a checkable
 * list, and lets the user delete the checked ones or check or uncheck them all from the action
 * bar. onCreate loads rows from DBAdapter into the `data` list, which the BackupListAdapter also
 * displays. The adapter reports check changes through a static listener that is registered at the
 * end of onCreate and cleared in onDestroy. That listener needs the menu captured in
 * onCreateOptionsMenu, and does nothing until the menu exists. Deleting removes both the database
 * row and the file of that name under the app's external files directory, then reloads the list.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.raltavio.backupandrestore.contactbackupandrestorebackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.Database.DBAdapter;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.adapters.BackupListAdapter;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.BackupData;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LocalBackupActivity extends AppCompatActivity
{
    /**
     * The adapter is given this same list object, so deletion refills it in place with clear and
     * addAll rather than replacing it, and notifyDataSetChanged then shows the new rows.
     */
    private ArrayList<BackupData> data;
    private BackupListAdapter backupListAdaper;
    /**
     * Null until onCreateOptionsMenu runs; the check listener returns early while it is null.
     */
    private Menu menu;
    private DBAdapter dbHelper;
    /**
     * Stays 1 only when reading the extra throws. If extras exist but lack the key, Bundle.getInt
     * yields 0.
     */
    private int backupType = 1;
    private LoadAds loadAds;

    /**
     * Recomputes the menu state from every row. With 3 rows and 2 checked, delete is shown and the
     * title is "Mark All". With 3 of 3 checked, the title becomes "Unmark All".
     */
    BackupListAdapter.onListCheckChangedListener listCheckChangedListener = new BackupListAdapter.onListCheckChangedListener()
    {
        @Override
        public void onListCheckChanged()
        {
            if (menu == null)
                return;
            boolean isAnyChecked = false;
            MenuItem deleteItem = menu.findItem(R.id.menu_delete);
            MenuItem markItem = menu.findItem(R.id.menu_mark);

            Log.d("_Mark item::", "listener is called");
            // Starts true, so an empty list hides delete and still sets the title to "Unmark All".
            boolean isAllMarked = true;
            for (int index = 0; index < data.size(); index++)
            {
                if (data.get(index).isChecked())
                {
                    isAnyChecked = true;
                    Log.d("_Mark item::", "one checked item found");
                }
                else
                {
                    isAllMarked = false;
                }
            }
            if (isAnyChecked)
            {
                deleteItem.setVisible(true);
            }
            else
            {
                deleteItem.setVisible(false);
            }
            if (isAllMarked)
            {
                markItem.setTitle("Unmark All");
            }
            else
            {
                markItem.setTitle("Mark All");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_backup);

        loadAds=LoadAds.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setTitle("My backups");
        try {
            // getExtras() returns null when the intent carries no extras, and the resulting
            // exception is caught here so the default type is kept.
            backupType = getIntent().getExtras().getInt("backupType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
                loadAds.showFullAd(1);

            }
        });

        RecyclerView backupList = (RecyclerView) findViewById(R.id.backupList);
        TextView noDataText = (TextView) findViewById(R.id.txtNoData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        backupList.setLayoutManager(layoutManager);
        backupList.setItemAnimator(new DefaultItemAnimator());
        backupList.addItemDecoration(new DividerItemDecoration(backupList.getContext(), LinearLayoutManager.VERTICAL));
        dbHelper = new DBAdapter(this);
        data = dbHelper.getBackupDataFromType(backupType);
        // Reverses the order the database returns; the same reversal is repeated after a delete so
        // the list order stays consistent.
        Collections.reverse(data);
        // The adapter is created only when rows exist; otherwise backupListAdaper stays null and
        // the empty-state text is shown instead.
        if (data != null && data.size() > 0) {
            backupListAdaper = new BackupListAdapter(this, data, backupType);
            backupList.setAdapter(backupListAdaper);
            noDataText.setVisibility(View.GONE);
        } else {
            backupList.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
        // Registered whether or not an adapter was created. The listener is static, so it is
        // shared by every adapter instance.
        BackupListAdapter.setOnListCheckChangedListener(listCheckChangedListener);
    }

    @Override
    protected void onDestroy() {
        // Cleared so the static field no longer refers to this destroyed activity.
        BackupListAdapter.setOnListCheckChangedListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_backup, menu);
        this.menu = menu;
        // Hidden until the check listener finds a checked row.
        menu.findItem(R.id.menu_delete).setVisible(false);
        // Returning false keeps the menu from being shown when there are no rows, though the
        // `menu` field has already been set.
        if (data.size() > 0)
            return super.onCreateOptionsMenu(menu);
        else
            return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_delete: {
                for (int index = 0; index < data.size(); index++) {
                    if (data.get(index).isChecked()) {
                        // Each checked row is removed from the database first, then its file is
                        // removed by name. A failed File.delete returns false, which is ignored.
                        dbHelper.deleteBackup(data.get(index).getId());
                        try {
                            new File(getExternalFilesDir(null), (data.get(index).getFileName())).delete();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reloads from the database instead of removing items, so the list matches what
                // remains after the deletes.
                data.clear();
                data.addAll(dbHelper.getBackupDataFromType(backupType));
                Collections.reverse(data);
                Log.d("_Data size::", "Size is::" + data.size());
                backupListAdaper.notifyDataSetChanged();
                if (data.size() == 0) {
                    findViewById(R.id.backupList).setVisibility(View.GONE);
                    findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
                }
                // Called directly so the delete item hides and the mark title updates now that the
                // checked rows are gone.
                listCheckChangedListener.onListCheckChanged();
                break;
            }
            case R.id.menu_mark: {
                MenuItem markItem = menu.findItem(R.id.menu_mark);
                loadAds.showFullAd(5);
                for (int index = 0; index < data.size(); index++) {
                    // The current title picks the direction: "Unmark All" contains "un" and
                    // unchecks every row, while "Mark All" checks every row. The title is only
                    // changed after the loop.
                    if (markItem.getTitle().toString().toLowerCase().contains("un")) {
                        data.get(index).setChecked(false);

                    } else {
                        data.get(index).setChecked(true);
                    }
                }
                if (markItem.getTitle().toString().toLowerCase().contains("un")) {
                    markItem.setTitle("Mark All");

                } else {
                    markItem.setTitle("Unmark All");

                }
                // Redraws every row so the checkboxes reflect the new checked state.
                backupListAdaper.notifyDataSetChanged();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
