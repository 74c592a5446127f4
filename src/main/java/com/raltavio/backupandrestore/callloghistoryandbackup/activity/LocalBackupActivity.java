/*
 * Lists the stored backups of one type, read through DBAdapter, in a RecyclerView, and lets the
 * user check rows, mark or unmark all of them, and delete the checked ones. The type comes from
 * the "backupType" intent extra and is reused for every reload. The check listener and the options
 * menu share the data list and the stored menu reference. The listener can update items only after
 * onCreateOptionsMenu has stored the menu. Both menu actions end by notifying the adapter made in
 * onCreate.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.activity;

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

import com.raltavio.backupandrestore.callloghistoryandbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.callloghistoryandbackup.Database.DBAdapter;
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.adapters.BackupListAdapter;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.BackupData;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LocalBackupActivity extends AppCompatActivity {

    /**
     * Passed to the adapter in onCreate and read by the listener and both menu actions through the
     * checked flag of each item. A reload refills this same list with clear and addAll, then
     * notifies the adapter.
     */
    private ArrayList<BackupData> data;
    private BackupListAdapter backupListAdaper;
    private DBAdapter dbHelper;
    private Menu menu;
    private LoadAds loadAds;

    /**
     * Registered through BackupListAdapter's static setter at the end of onCreate. It scans every
     * item: delete is shown only if at least one item is checked, and the mark item reads "Unmark
     * All" only if no item is unchecked. With three items and one checked, delete is shown and the
     * title is "Mark All". With an empty list nothing is checked and nothing is unchecked, so
     * delete is hidden and the title is "Unmark All".
     */
    BackupListAdapter.onListCheckChangedListener listCheckChangedListener = new BackupListAdapter.onListCheckChangedListener() {
        @Override
        public void onListCheckChanged() {
            // The menu is stored only in onCreateOptionsMenu, so before that there are no items to
            // update.
            if (menu == null) return;
            MenuItem item = menu.findItem(R.id.menu_delete);
            MenuItem item2 = menu.findItem(R.id.menu_mark);
            Log.d("_Mark item::","listener is called");
            boolean foundOne = false;
            boolean allChecked = true;
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isChecked()) {
                    Log.d("_Mark item::","one checked item found");
                    foundOne = true;
                } else {
                    allChecked = false;
                }
            }
            if (foundOne) {
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
            if(allChecked){
                item2.setTitle("Unmark All");
            }else{
                item2.setTitle("Mark All");
            }
        }
    };
    /**
     * Stays 1 unless the intent supplies another value. It selects which rows are loaded at
     * creation and reloaded after a delete.
     */
    private int backupType = 1;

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
        // If the intent has no extras, getExtras returns null and the exception is caught, so
        // backupType keeps 1. A bundle without the key yields 0 from getInt.
        try {
            backupType = getIntent().getExtras().getInt("backupType");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen, then asks LoadAds for a full-screen ad with argument 1.
                finish();
                loadAds.showFullAd(1);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.backupList);
        TextView txtEmptyData = findViewById(R.id.txtNoData);
        LinearLayoutManager linearLayout = new LinearLayoutManager(this);
        linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL));
        dbHelper = new DBAdapter(this);
        data = dbHelper.getBackupDataFromType(backupType);
        // Rows are shown in the reverse of the order the database returns them.
        Collections.reverse(data);
        if (data != null && data.size() > 0) {
            backupListAdaper = new BackupListAdapter(this, data, backupType);
            recyclerView.setAdapter(backupListAdaper);
            txtEmptyData.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            txtEmptyData.setVisibility(View.VISIBLE);
        }
        // Set through a static method on the adapter class, not on an instance, so it is set even
        // when no adapter was created.
        BackupListAdapter.setOnListCheckChangedListener(listCheckChangedListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_backup, menu);
        this.menu = menu;
        // Delete stays hidden until the listener finds a checked item.
        menu.findItem(R.id.menu_delete).setVisible(false);
        // Returning false for an empty list keeps the menu from being displayed, so neither action
        // can be chosen without rows.
        if (data.size() > 0) {
            return super.onCreateOptionsMenu(menu);
        } else {
            return false;
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Removes each checked row from the database and its file of the same name under the app's
        // external files directory. The result of delete is ignored, so a file that stays is not
        // reported. The list is then reloaded for the same type and reversed again, so the screen
        // matches the stored rows.
        if (id == R.id.menu_delete) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isChecked()) {
                    dbHelper.deleteBackup(data.get(i).getId());
                    try {
                        File fileToDelete = new File(getExternalFilesDir(null), data.get(i).getFileName());
                        fileToDelete.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            data.clear();
            data.addAll(dbHelper.getBackupDataFromType(backupType));
            Collections.reverse(data);
            Log.d("_Data size::", "Size is::" + data.size());
            backupListAdaper.notifyDataSetChanged();
        }else if(id == R.id.menu_mark){
            MenuItem menuMarkItem = menu.findItem(R.id.menu_mark);
            loadAds.showFullAd(5);
            for (int i = 0; i < data.size(); i++) {
                // The current title decides the direction. A title containing "un", as in "Unmark
                // All", clears every flag, and any other title sets them all. The title is then
                // flipped, so the next tap reverses it.
                if(menuMarkItem.getTitle().toString().toLowerCase().contains("un")){
                    data.get(i).setChecked(false);
                }else{
                    data.get(i).setChecked(true);
                }
            }
            if(menuMarkItem.getTitle().toString().toLowerCase().contains("un")){
                menuMarkItem.setTitle("Mark All");
            }else{
                menuMarkItem.setTitle("Unmark All");
            }
            backupListAdaper.notifyDataSetChanged();
        }

        return super.onOptionsItemSelected(item);
    }
}
