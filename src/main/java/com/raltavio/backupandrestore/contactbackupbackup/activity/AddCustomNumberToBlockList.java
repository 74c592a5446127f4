/*
 * Screen for adding a number pattern to the block list. An optional "type" extra preselects
 * begins-with or contains. The existing list is loaded from the JSON string in PreferenceManager,
 * and the done button shows only while the input holds non-blank text. On done the match mode
 * becomes % wildcards in the number, a new BlockData entry is appended, and the whole list is
 * written back as JSON before finishing with RESULT_OK. The toolbar arrow finishes with
 * RESULT_CANCELED.
 */
package com.raltavio.backupandrestore.contactbackupbackup.activity;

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
import com.raltavio.backupandrestore.contactbackupbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.models.BlockData;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddCustomNumberToBlockList extends AppCompatActivity {

    private FloatingActionButton fabDone;
    private RadioButton chkBeginsWith, chkContains;
    private EditText edtNumber;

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
        edtNumber = findViewById(R.id.edtNumber);
        chkBeginsWith = findViewById(R.id.chkBeginsWith);
        chkContains = findViewById(R.id.chkContains);
        fabDone = findViewById(R.id.fabDone);

        // If extras are missing, the exception keeps this default. The default, like a null type,
        // matches neither branch below, so no radio button is preselected.
        String type = "inputNumber";
        try {
            type = getIntent().getExtras().getString("type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ("beginsWith".equalsIgnoreCase(type)) {
            chkBeginsWith.setChecked(true);
        } else if ("contains".equalsIgnoreCase(type)) {
            chkContains.setChecked(true);
        }


        // An empty stored string or a parse failure starts from an empty list, in which case the
        // saved list will hold only the new entry.
        try {
            if (!PreferenceManager.getBlockContacts().equals(""))
                alreadyBlockedContacts = new Gson().fromJson(PreferenceManager.getBlockContacts(), blockType);
            else
                alreadyBlockedContacts = new ArrayList<>();
        } catch (Exception e) {
            alreadyBlockedContacts = new ArrayList<>();
        }


        edtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so input made only of spaces also hides the button.
                if (s == null || s.toString().trim().length() == 0) {
                    fabDone.setVisibility(View.GONE);
                } else {
                    fabDone.setVisibility(View.VISIBLE);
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
                // Input "0800" becomes "0800%" for begins-with, "%0800%" for contains, and stays
                // "0800" when neither button is checked.
                if (chkBeginsWith.isChecked()) {
                    number = number+"%";
                } else if (chkContains.isChecked()) {
                    number = "%"+number+"%";
                }

                // Only the number and the two match flags carry data; the contact ID, formatted
                // number and name are empty strings.
                BlockData blockData = new BlockData();
                blockData.setContactID("");
                blockData.setNumber(number);
                blockData.setFormattedNumber("");
                blockData.setName("");
                blockData.setBeginWith(chkBeginsWith.isChecked());
                blockData.setContainsInNumber(chkContains.isChecked());

                alreadyBlockedContacts.add(blockData);

                // Serialises the full list, old entries plus the new one, and replaces the stored
                // string with it.
                PreferenceManager.setBlockContacts(new Gson().toJson(alreadyBlockedContacts));
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Add to block list");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }


    /**
     * Instance initialiser, so it is set when the activity is constructed, before onCreate uses it
     * in initViews.
     */
    Type blockType = new TypeToken<List<BlockData>>() {
    }.getType();
    /**
     * Filled in initViews, either from the stored JSON or as an empty list.
     */
    private ArrayList<BlockData> alreadyBlockedContacts;
}
