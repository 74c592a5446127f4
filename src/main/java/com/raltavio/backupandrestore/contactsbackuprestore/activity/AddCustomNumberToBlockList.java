/*
 * Screen for adding a typed number pattern to the block list, which is stored as JSON through
 * PreferenceManager. On creation it reads an optional "type" extra to preselect begins-with or
 * contains and loads the existing list. The done button appears only while the field holds
 * non-blank text. Pressing it appends a BlockData whose number carries '%' wildcards, saves the
 * whole list back and finishes with RESULT_OK. The toolbar's navigation button finishes with
 * RESULT_CANCELED.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.activity;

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
import com.raltavio.backupandrestore.contactsbackuprestore.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.models.BlockData;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddCustomNumberToBlockList extends AppCompatActivity
{

    private EditText edtNumber;
    private RadioButton chkBeginsWith, chkContains;
    private FloatingActionButton fabDone;
    /**
     * The TypeToken keeps the List<BlockData> element type so Gson builds BlockData objects from
     * the stored array.
     */
    Type blockType = new TypeToken<List<BlockData>>()
    {
    }.getType();

    /**
     * Filled once in initViews. The click handler appends to it and saves the whole list,
     * replacing the stored JSON.
     */
    private ArrayList<BlockData> alreadyBlockedContacts;

    private LoadAds loadAds;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom_number_to_block_list);
        loadAds = LoadAds.getInstance(this);
        setupToolbar();
        initViews();
    }

    private void initViews()
    {
        edtNumber = (EditText) findViewById(R.id.edtNumber);
        chkBeginsWith = (RadioButton) findViewById(R.id.chkBeginsWith);
        chkContains = (RadioButton) findViewById(R.id.chkContains);

        fabDone = (FloatingActionButton) findViewById(R.id.fabDone);

        // The default "inputNumber" matches neither option, so neither button starts checked. The
        // try covers a missing extras bundle.
        String type = "inputNumber";
        try
        {
            type = getIntent().getExtras().getString("type", type);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (type.equalsIgnoreCase("beginsWith"))
        {
            chkBeginsWith.setChecked(true);
        }
        else if (type.equalsIgnoreCase("contains"))
        {
            chkContains.setChecked(true);
        }

        try
        {
            // An empty string means nothing is stored yet. A parse failure also falls back to an
            // empty list, so the next save replaces the unreadable data.
            if (!PreferenceManager.getBlockContacts().equals(""))
            {
                alreadyBlockedContacts = new Gson().fromJson(PreferenceManager.getBlockContacts(), blockType);
            } else
            {
                alreadyBlockedContacts = new ArrayList<>();
            }
        }
        catch (Exception e)
        {
            alreadyBlockedContacts = new ArrayList<>();
        }

        edtNumber.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Whitespace-only text hides the button. Because the click handler trims, a saved
                // pattern always has at least one non-space character.
                if (s != null && !(s.toString().trim().length() == 0))
                {
                    fabDone.setVisibility(View.VISIBLE);
                }
                else
                {
                    fabDone.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        fabDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                loadAds.showFullAd(1);
                String number = edtNumber.getText().toString().trim();

                // '%' marks the wildcard part of the pattern
                if (chkBeginsWith.isChecked())
                {
                    // For example, "555" is stored as "555%" with begins-with, "%555%" with
                    // contains, and plain "555" when neither is checked.
                    number += "%";
                } else if (chkContains.isChecked())
                {
                    number = "%" + number + "%";
                }

                // The contact fields are left empty because a typed pattern is not linked to any
                // contact. The two flags repeat the chosen mode alongside the '%' markers.
                BlockData blockData = new BlockData();
                blockData.setContactID("");
                blockData.setNumber(number);
                blockData.setFormattedNumber("");
                blockData.setName("");
                blockData.setBeginWith(chkBeginsWith.isChecked());
                blockData.setContainsInNumber(chkContains.isChecked());

                alreadyBlockedContacts.add(blockData);

                PreferenceManager.setBlockContacts(new Gson().toJson(alreadyBlockedContacts));
                // RESULT_OK tells the calling screen that the stored list changed.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Add to block list");
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
