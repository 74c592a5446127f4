/*
 * Lets the user type a number pattern and appends it to the block list, which is kept in
 * PreferenceManager as one JSON string. The intent's "type" extra preselects the begins-with or
 * contains option, and the stored list is loaded when the views are set up. The done button shows
 * only while the field holds non-blank text. Tapping it calls showFullAd(1), marks the match mode
 * with % signs, appends a BlockData entry, writes the whole list back and finishes with RESULT_OK.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.activity;

import android.app.Activity;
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
import com.raltavio.backupandrestore.contactsmanagerbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.BlockData;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddCustomNumberToBlockList extends AppCompatActivity {

    private EditText edtNumber;
    private RadioButton chkBeginsWith,chkContains;
    private FloatingActionButton fabDone;
    private LoadAds loadAds;
    private ArrayList<BlockData> alreadyBlockedContacts;
    /**
     * Gson needs this generic list type so that the stored JSON array is read back as BlockData
     * objects.
     */
    Type blockType = new TypeToken<List<BlockData>>() {}.getType();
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

        // This value stays if reading the extras throws, for example when there are none. It
        // matches neither branch below, so the code then preselects no option.
        String type="inputNumber";

        try {
            type = getIntent().getExtras().getString("type");

        }catch (Exception e){
            e.printStackTrace();
        }
        if(type.equalsIgnoreCase("beginsWith")){
            chkBeginsWith.setChecked(true);
        }else if(type.equalsIgnoreCase("contains")){
            chkContains.setChecked(true);
        }


        try{
            // An empty stored string means there is no list yet. JSON that fails to parse also
            // falls to an empty list, so the next save overwrites what was stored.
            if(!PreferenceManager.getBlockContacts().equals("")){
                alreadyBlockedContacts = new Gson().fromJson(PreferenceManager.getBlockContacts(),blockType);
            }else {
                alreadyBlockedContacts = new ArrayList<>();
            }

        }catch (Exception e){
            alreadyBlockedContacts = new ArrayList<>();
        }

        edtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Input of only spaces keeps the button hidden, since the click handler trims
                // before saving.
                if(s!=null && s.toString().trim().length()!=0){
                    fabDone.setVisibility(View.VISIBLE);
                }else{
                    fabDone.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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
                // Example: "123" is stored as "123%" for begins-with and "%123%" for contains.
                // With neither option checked it is stored exactly as typed.
                if(chkBeginsWith.isChecked()){
                    number = number+"%";
                }else if(chkContains.isChecked()){
                    number = "%"+number+"%";
                }

                // A custom entry has no contact behind it, so the ID, formatted number and name
                // are empty. The match mode is kept twice: in the % signs and in the two flags.
                BlockData contact = new BlockData();
                contact.setContactID("");
                contact.setNumber(number);
                contact.setFormattedNumber("");
                contact.setName("");
                contact.setBeginWith(chkBeginsWith.isChecked());
                contact.setContainsInNumber(chkContains.isChecked());

                // There is no duplicate check, so adding the same pattern twice stores two
                // entries.
                alreadyBlockedContacts.add(contact);

                PreferenceManager.setBlockContacts(new Gson().toJson(alreadyBlockedContacts));

                // The result is set to RESULT_OK only here, after the list has been saved.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }


    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Add to block list");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the toolbar arrow returns RESULT_CANCELED and leaves the stored
                // list unchanged.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }
}
