/*
 * Lets the user type a number and add it to the block list, which PreferenceManager stores as one
 * JSON string of BlockData entries. initViews preselects a match mode from the "type" extra and
 * loads the existing list. The done button stays hidden until the field holds non-blank text.
 * Tapping it marks the number with % for begins-with or contains, appends a new entry, writes the
 * whole list back and returns RESULT_OK. The toolbar's navigation button returns RESULT_CANCELED
 * instead.
 */
package com.raltavio.backupandrestore.contact.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contact.Advertize.LoadAds;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.models.BlockData;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddCustomNumberToBlockList extends AppCompatActivity {

    private EditText edtNumber;
    private RadioButton chkBeginsWith, chkContains;
    private FloatingActionButton fabDone;
    private LoadAds loadAds;
    /**
     * Loaded once in initViews. The new entry is appended to this in-memory copy, which then
     * replaces the stored string.
     */
    private ArrayList<BlockData> alreadyBlockedContacts;
    /**
     * Captures the generic list type so Gson can deserialize the stored JSON into BlockData
     * elements despite type erasure.
     */
    Type blockType = new TypeToken<List<BlockData>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom_number_to_block_list);
        loadAds = LoadAds.getInstance(AddCustomNumberToBlockList.this);
        setupToolbar();
        initViews();
    }

    private void initViews() {
        edtNumber = (EditText) findViewById(R.id.edtNumber);
        chkBeginsWith = (RadioButton) findViewById(R.id.chkBeginsWith);
        chkContains = (RadioButton) findViewById(R.id.chkContains);
        fabDone = (FloatingActionButton) findViewById(R.id.fabDone);

        // This default applies when there are no extras at all or the extras have no "type" key.
        String type = "inputNumber";
        try {
            // Only "beginsWith" and "contains" (case-insensitive) check a radio button. Any other
            // value leaves both unchecked, which saves the number without markers.
            type = getIntent().getExtras().getString("type", "inputNumber");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (type.equalsIgnoreCase("beginsWith")) {
            chkBeginsWith.setChecked(true);
        } else if (type.equalsIgnoreCase("contains")) {
            chkContains.setChecked(true);
        }

        try {
            // An empty stored string means no list exists yet. Malformed JSON also falls back to
            // an empty list through the catch.
            if (!PreferenceManager.getBlockContacts().equals("")) {
                Gson gson = new Gson();
                alreadyBlockedContacts = gson.fromJson(PreferenceManager.getBlockContacts(),
                        blockType);
            } else {
                alreadyBlockedContacts = new ArrayList<>();
            }
        } catch (Exception e) {
            alreadyBlockedContacts = new ArrayList<>();
        }
        edtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Whitespace-only input hides the button, so an empty number cannot be saved from
                // this screen.
                if (s != null && s.toString().trim().length() != 0) {

                    fabDone.setVisibility(View.VISIBLE);
                } else {
                    fabDone.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        fabDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAds.showFullAd(1);
                String number = edtNumber.getText().toString().trim();
                if (chkBeginsWith.isChecked()) {
                    // For example, "123" is stored as "123%" when begins-with is checked, as
                    // "%123%" for contains, and as "123" otherwise.
                    number = number + "%";
                } else if (chkContains.isChecked()) {
                    number = "%" + number + "%";
                }

                BlockData newBlcokData = new BlockData();
                // A typed number has no contact behind it, so the contact ID, formatted number and
                // name are left empty.
                newBlcokData.setContactID("");
                newBlcokData.setNumber(number);
                newBlcokData.setFormattedNumber("");
                newBlcokData.setName("");
                // The match-mode flags are stored alongside the marked number, so each entry
                // records its mode in two forms.
                newBlcokData.setBeginWith(chkBeginsWith.isChecked());
                newBlcokData.setContainsInNumber(chkContains.isChecked());
                alreadyBlockedContacts.add(newBlcokData);
                Gson gson = new Gson();
                // Overwrites the stored string with the full list, including the entries that were
                // loaded earlier.
                PreferenceManager.setBlockContacts(gson.toJson(alreadyBlockedContacts));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Add to block list");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigating up saves nothing and returns RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
