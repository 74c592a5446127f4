/*
 * Lists the stored backups of one type, chosen by the "backupType" extra, and lets the user check
 * items, mark or unmark all, and delete the checked ones. The activity builds BackupListAdapter
 * from its data list and reads check states back from that list. After any check change, the
 * listener recomputes whether the delete item is visible and what the mark item's title says. It
 * needs the menu, so it does nothing until onCreateOptionsMenu has stored it. Deleting removes
 * each checked backup's database row and its file, then reloads the list from DBAdapter.
 */
package com.raltavio.backupandrestore.contact.activity;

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

import com.raltavio.backupandrestore.contact.Advertize.LoadAds;
import com.raltavio.backupandrestore.contact.Database.DBAdapter;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.adapters.BackupListAdapter;
import com.raltavio.backupandrestore.contact.models.BackupData;
import com.raltavio.backupandrestore.contact.utils.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LocalBackupActivity extends AppCompatActivity {
    /**
     * Backups of the current type in display order; the adapter is built from it, and the delete
     * and mark actions walk it by index.
     */
    private ArrayList<BackupData> data;
    private DBAdapter dbHelper;
    private BackupListAdapter backupListAdaper;
    /**
     * Set by onCreateOptionsMenu and null before then, which is why the listener returns early.
     */
    private Menu menu;
    private LoadAds loadAds;

    /**
     * Registered through a static setter on BackupListAdapter, so onDestroy clears it to stop the
     * adapter class holding a reference to this finished activity.
     */
    BackupListAdapter.onListCheckChangedListener listCheckChangedListener = new BackupListAdapter.onListCheckChangedListener() {

        @Override
        public void onListCheckChanged() {
            if (menu == null) {
                return;
            }

            MenuItem item = menu.findItem(R.id.menu_delete);
            MenuItem itemMark = menu.findItem(R.id.menu_mark);
            Log.d("_Mark item::", "listener is called");
            // Scans every item: any checked item shows delete, and any unchecked item makes the
            // title "Mark All". Example: 3 items with 2 checked leave delete visible with "Mark
            // All"; all 3 checked give "Unmark All".
            boolean isAllChecked = true;
            boolean isOneChecked = false;
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isChecked()) {
                    Log.d("_Mark item::", "one checked item found");
                    isOneChecked = true;
                } else {
                    isAllChecked = false;
                }
            }
            if (isOneChecked) {
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
            if (isAllChecked) {
                itemMark.setTitle("Unmark All");
            } else {
                itemMark.setTitle("Mark All");
            }
        }
    };
    /**
     * Stays LOCAL when the extra cannot be read in onCreate.
     */
    private int backupType = DBAdapter.LOCAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_backup);
        loadAds = LoadAds.getInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("My backups");
        try {
            // getExtras() returns null when the intent has no extras, so the call throws and the
            // catch keeps the LOCAL default; a bundle without the key yields 0 from getInt.
            backupType = getIntent().getExtras().getInt("backupType");

        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                loadAds.showFullAd(1);
            }
        });
        RecyclerView listBackups = findViewById(R.id.backupList);
        TextView txtNoData = findViewById(R.id.txtNoData);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);

        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        listBackups.setLayoutManager(mLayoutManager);
        listBackups.setItemAnimator(new DefaultItemAnimator());
        listBackups.addItemDecoration(new DividerItemDecoration(listBackups.getContext(), LinearLayoutManager.VERTICAL));
        dbHelper = new DBAdapter(this);
        data = dbHelper.getBackupDataFromType(backupType);
        // Newest backups first
        Collections.reverse(data);
        // With no rows, no adapter is created; onCreateOptionsMenu then returns false, so the menu
        // items that use the adapter are never shown.
        if (data != null && data.size() > 0) {
            backupListAdaper = new BackupListAdapter(this, data, backupType);
            listBackups.setAdapter(backupListAdaper);
            txtNoData.setVisibility(View.GONE);
        } else {
            listBackups.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        }
        BackupListAdapter.setOnListCheckChangedListener(listCheckChangedListener);
    }

    @Override
    protected void onDestroy() {
        BackupListAdapter.setOnListCheckChangedListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_backup, menu);
        this.menu = menu;
        // Delete starts hidden and appears only once the listener finds a checked item.
        menu.findItem(R.id.menu_delete).setVisible(false);
        // Returning false keeps the menu from being displayed when there are no backups.
        if (data.size() > 0) {
            return super.onCreateOptionsMenu(menu);
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if (item.getItemId() == R.id.menu_delete) {
            // Each checked item loses its database row and its file in the app's external files
            // directory; file errors are caught and logged, so the loop goes on to the next item.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isChecked()) {
                    dbHelper.deleteBackup(data.get(i).getId());
                    try {
                        File file = new File(getExternalFilesDir(null), data.get(i).getFileName());
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The list is refilled in place rather than reassigned, and it is reversed again so
            // the order matches onCreate.
            data.clear();
            data.addAll(dbHelper.getBackupDataFromType(backupType));
            Collections.reverse(data);
            Log.d("_Data size::", "Size is::" + data.size());
            backupListAdaper.notifyDataSetChanged();
            if (data.size() == 0) {
                findViewById(R.id.backupList).setVisibility(View.GONE);
                findViewById(R.id.txtNoData).setVisibility(View.VISIBLE);
            }
            // With no checked items left, this hides the delete item again.
            listCheckChangedListener.onListCheckChanged();
        } else if (item.getItemId() == R.id.menu_mark) {
            MenuItem markItem = menu.findItem(R.id.menu_mark);
            loadAds.showFullAd(5);
            for (int i = 0; i < data.size(); i++) {
                // The current title decides the direction: "Unmark All" lowercases to contain
                // "un", so every item is unchecked, while "mark all" does not, so every item is
                // checked.
                if (markItem.getTitle().toString().toLowerCase().contains("un")) {
                    data.get(i).setChecked(false);
                } else {
                    data.get(i).setChecked(true);
                }
            }
            // After the loop, the same test flips the title to the opposite action.
            if (markItem.getTitle().toString().toLowerCase().contains("un")) {
                markItem.setTitle("Mark All");
            } else {
                markItem.setTitle("Unmark All");
            }

            backupListAdaper.notifyDataSetChanged();
            // The rebind does not report the new checks, so the delete item is updated here.
            listCheckChangedListener.onListCheckChanged();
        }
        return super.onOptionsItemSelected(item);
    }
}
