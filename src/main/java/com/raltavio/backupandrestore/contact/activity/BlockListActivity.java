package com.raltavio.backupandrestore.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.adapters.BlockListAdapter;
import com.raltavio.backupandrestore.contact.models.BlockData;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The block list: the saved blocked numbers and patterns, newest first (the reverse of the saved
 * order, as BlockListAdapter.unBlock expects), each with its unblock button. Its menu opens the
 * screens that add to the list, and the list is read again when one of them saves.
 */
public class BlockListActivity extends AppCompatActivity {

    private static final int REQUEST_ADD = 1;

    Type blockType = new TypeToken<List<BlockData>>() {
    }.getType();

    private final ArrayList<BlockData> blockedContacts = new ArrayList<>();
    private BlockListAdapter blockListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Block list");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView blockListRecycler = (RecyclerView) findViewById(R.id.blockListRecycler);
        blockListRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        blockListAdapter = new BlockListAdapter(this, blockedContacts);
        blockListRecycler.setAdapter(blockListAdapter);
        loadBlockedContacts();
    }

    /**
     * Fills the shown list from the saved one, reversed. An empty or unparsable saved value shows
     * an empty list, as the adapter reads it.
     */
    private void loadBlockedContacts() {
        ArrayList<BlockData> saved;
        try {
            if (!PreferenceManager.getBlockContacts().equals("")) {
                saved = new Gson().fromJson(PreferenceManager.getBlockContacts(), blockType);
            } else {
                saved = new ArrayList<>();
            }
        } catch (Exception e) {
            saved = new ArrayList<>();
        }
        Collections.reverse(saved);
        blockedContacts.clear();
        blockedContacts.addAll(saved);
        blockListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_block_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_from_call_log:
                pickNumbers(true);
                return true;
            case R.id.action_from_contacts:
                pickNumbers(false);
                return true;
            case R.id.action_add_number:
                addCustomNumber("inputNumber");
                return true;
            case R.id.action_begins_with:
                addCustomNumber("beginsWith");
                return true;
            case R.id.action_contains:
                addCustomNumber("contains");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void pickNumbers(boolean isFromCallLogs) {
        Intent intent = new Intent(this, CallLogsForBlockActivity.class);
        intent.putExtra("isFromCallLogs", isFromCallLogs);
        startActivityForResult(intent, REQUEST_ADD);
    }

    private void addCustomNumber(String type) {
        Intent intent = new Intent(this, AddCustomNumberToBlockList.class);
        intent.putExtra("type", type);
        startActivityForResult(intent, REQUEST_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            loadBlockedContacts();
        }
    }
}
