/*
 * Shows the stored backups of one type (the int "backupType" extra, 1, 2 or 3) as read from
 * DBAdapter, lets the user check rows, mark or unmark them all, and delete the checked ones from
 * the database and from app-specific external storage. The adapter reports check changes to a
 * listener that keeps the toolbar menu in step with the rows: the delete item shows while any row
 * is checked, and the mark item reads "Unmark All" when every row is checked. The activity, the
 * adapter and both menu handlers work on one shared data list whose BackupData objects are changed
 * in place, after which the adapter is notified.
 */
package com.raltavio.backupandrestore.backupcontacts.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.raltavio.backupandrestore.backupcontacts.Advertize.LoadAds;
import com.raltavio.backupandrestore.backupcontacts.Database.DBAdapter;
import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.adapters.BackupListAdapter;
import com.raltavio.backupandrestore.backupcontacts.models.BackupData;
import com.raltavio.backupandrestore.backupcontacts.utils.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LocalBackupActivity extends AppCompatActivity
{
    /**
     * Handed to the adapter by reference, so clearing and refilling this same list (not replacing
     * it) is what lets notifyDataSetChanged show the new rows.
     */
    private ArrayList<BackupData> data;
    private DBAdapter dbHelper;
    private BackupListAdapter backupListAdaper;
    /**
     * Stays null until onCreateOptionsMenu runs, which can be after the adapter first calls the
     * listener.
     */
    private Menu menu;
    private LoadAds loadAds;

    BackupListAdapter.onListCheckChangedListener listCheckChangedListener =  new BackupListAdapter.onListCheckChangedListener() {
        @Override
        public void onListCheckChanged() {

            // Without this guard, a check change before the menu is inflated would call findItem
            // on null.
            if (menu == null)
                return;
            MenuItem deleteItem = menu.findItem(R.id.menu_delete);
            MenuItem markItem = menu.findItem(R.id.menu_mark);
            // A single pass sets oneChecked on any checked row and clears allChecked on any
            // unchecked row. Example: with three rows and only the second checked, delete becomes
            // visible and the title is "Mark All"; with all three checked it becomes "Unmark All".
            boolean oneChecked = false;
            boolean allChecked = true;
            Log.d( "_Mark item::", "listener is called");
            for (int i=0;i<data.size();i++)
            {
                if (data.get(i).isChecked())
                {
                    Log.d( "_Mark item::", "one checked item found");
                    oneChecked = true;
                }
                else allChecked = false;
            }

            if (oneChecked)
            {
                deleteItem.setVisible(true);
            }
            else deleteItem.setVisible(false);

            if (allChecked)
            {
                markItem.setTitle("Unmark All");
            }
            else markItem.setTitle("Mark All");
        }
    };
    /**
     * Stays 1 if getExtras() returns null, because the resulting exception is caught below; if
     * extras exist but lack the key, Bundle.getInt gives 0.
     */
    private int backupType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_backup);
        loadAds = LoadAds.getInstance(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setTitle("My backups");
        try
        {
            backupType = getIntent().getExtras().getInt("backupType");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                loadAds.showFullAd(1);
            }
        });

        RecyclerView backupList = findViewById(R.id.backupList);
        TextView txtNoData = findViewById(R.id.txtNoData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        backupList.setLayoutManager(layoutManager);
        backupList.setItemAnimator(new DefaultItemAnimator());
        backupList.addItemDecoration(new DividerItemDecoration(backupList.getContext(), LinearLayoutManager.VERTICAL));
        dbHelper = new DBAdapter(this);
        // Reversed so the rows show in the opposite order to the one the database returns.
        data = dbHelper.getBackupDataFromType(backupType);
        Collections.reverse(data);
        // When empty, no adapter is created, and onCreateOptionsMenu then returns false so no menu
        // shows; this is what keeps the delete and mark handlers, which use backupListAdaper, from
        // running without an adapter.
        if (data != null && data.size()>0)
        {
            backupListAdaper = new BackupListAdapter(this,data,backupType);
            backupList.setAdapter(backupListAdaper);
            txtNoData.setVisibility(View.GONE);
        }
        else
        {
            backupList.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        }

        // Registered after the adapter is built, through a static method on the adapter class.
        BackupListAdapter.setOnListCheckChangedListener(listCheckChangedListener);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_backup, menu);
        this.menu = menu;
        // Hidden at first because no row starts checked; the listener shows it later.
        menu.findItem(R.id.menu_delete).setVisible(false);
        // Returning false keeps the menu from being displayed when there are no backups.
        if (data.size() > 0)
            return super.onCreateOptionsMenu(menu);
        else return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int menuItemIndex = item.getItemId();
        if (menuItemIndex==R.id.menu_delete)
        {
            // For each checked row, the database record is removed by id and the file of the same
            // name under getExternalFilesDir(null) is deleted. A failure while deleting the file
            // is logged and the loop continues with the next row.
            for (int i=0;i<data.size();i++)
            {
                if (data.get(i).isChecked())
                {
                   dbHelper.deleteBackup(data.get(i).getId());

                   try
                   {
                       File file = new File(getExternalFilesDir(null),data.get(i).getFileName());
                       file.delete();
                   }
                   catch (Exception e)
                   {
                       e.printStackTrace();
                   }
                }

            }
            // Refills the shared list in place from the database so the adapter, which holds the
            // same list, sees only the remaining rows.
            data.clear();
            data.addAll(dbHelper.getBackupDataFromType(backupType));
            Collections.reverse(data);
            Log.d("_Data size::","Size is::"+data.size());
            backupListAdaper.notifyDataSetChanged();
        }
        else if (menuItemIndex == R.id.menu_mark)
        {
            // The title decides the direction: a title containing "un" in any case ("Unmark All")
            // means every row is checked, so all are unchecked; "Mark All" checks them all. The
            // title is then flipped to match.
            MenuItem markItem = menu.findItem(R.id.menu_mark);
            loadAds.showFullAd(5);
            for (int i=0;i<data.size();i++)
            {
                if (markItem.getTitle().toString().toLowerCase().contains("un"))
                    data.get(i).setChecked(false);
                else
                    data.get(i).setChecked(true);
            }

            if (markItem.getTitle().toString().toLowerCase().contains("un"))
                markItem.setTitle("Mark All");
            else
                markItem.setTitle("Unmark All");

            backupListAdaper.notifyDataSetChanged();
        }
        return super.onOptionsItemSelected(item);
    }
}
