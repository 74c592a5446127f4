/*
 * Lets the user type a number and add it to the stored block list as an exact number, a prefix or
 * a substring. The caller's "type" extra preselects the match mode. The existing list is read from
 * PreferenceManager as JSON, the new BlockData is appended, and the whole list is written back
 * before returning RESULT_OK.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.activity;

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
import com.raltavio.backupandrestore.contactbackupandrestorebackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.BlockData;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddCustomNumberToBlockList extends AppCompatActivity {

    private EditText edtNumber;
    private RadioButton chkBeginsWith, chkContains;
    private FloatingActionButton fabDone;
    private ArrayList<BlockData> alreadyBlockedContacts;
    /**
     * The TypeToken keeps the List<BlockData> element type, which Gson needs to rebuild BlockData
     * objects from the stored JSON.
     */
    Type blockType = new TypeToken<List<BlockData>>() {
    }.getType();
    private LoadAds loadAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom_number_to_block_list);
        loadAds = LoadAds.getInstance(this);
        setupToolbar();
        initViews();
    }

    private void initViews() {
        edtNumber = (EditText) findViewById(R.id.edtNumber);
        chkBeginsWith = (RadioButton) findViewById(R.id.chkBeginsWith);
        chkContains = (RadioButton) findViewById(R.id.chkContains);
        fabDone = (FloatingActionButton) findViewById(R.id.fabDone);

        // If reading the extra throws, this default matches neither branch below, so both radio
        // buttons stay as the layout sets them.
        String type = "inputNumber";

        try {
            Bundle extras = getIntent().getExtras();
            type = extras.getString("type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (type.equalsIgnoreCase("beginsWith")) {
            chkBeginsWith.setChecked(true);
        } else if (type.equalsIgnoreCase("contains")) {
            chkContains.setChecked(true);
        }

        try {
            // An empty stored string means no list yet. A stored value that fails to parse also
            // yields an empty list, so the next save writes only the new entry over it.
            if (!PreferenceManager.getBlockContacts().equals("")) {
                alreadyBlockedContacts = new Gson().fromJson(PreferenceManager.getBlockContacts(), blockType);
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
                // The save button is shown only while the trimmed text is non-empty.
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
            public void onClick(View view) {

                loadAds.showFullAd(1);

                String number = edtNumber.getText().toString().trim();

                // The mode is encoded in the stored number with % markers: "123" becomes "123%"
                // for begins-with or "%123%" for contains, and stays "123" otherwise.
                if (chkBeginsWith.isChecked()) {
                    number = number + "%";
                } else if (chkContains.isChecked()) {
                    number = "%" + number + "%";
                }

                BlockData blockData = new BlockData();
                // A hand-typed entry has no contact, so the contact ID, formatted number and name
                // are empty; the two flags repeat the mode already marked in the number.
                blockData.setContactID("");
                blockData.setNumber(number);
                blockData.setFormattedNumber("");
                blockData.setName("");
                blockData.setBeginWith(chkBeginsWith.isChecked());
                blockData.setContainsInNumber(chkContains.isChecked());

                // Duplicates are not checked, so saving the same pattern twice stores two entries.
                alreadyBlockedContacts.add(blockData);
                PreferenceManager.setBlockContacts(new Gson().toJson(alreadyBlockedContacts));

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
                // Going back reports RESULT_CANCELED so the caller knows nothing was added.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

}
