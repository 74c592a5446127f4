/*
 * Lets the user search the locally saved contacts as they type and, on request, look a number up
 * through GetCallerIdDetail. initViews wires the views and listeners and loads the full contact
 * list from the JSON cached by PreferenceManager. It then builds the filtered list the adapter
 * shows. Text arriving in the intent extra "searchedText" is put into the search box, which starts
 * the same filtering as typing. Each text change or search action runs filter over
 * allContactsList, while the Search Globally label sends the query out and the lookup callbacks
 * fill either the result card or the no-data label.
 */
package com.raltavio.backupandrestore.contact.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contact.Advertize.LoadAds;
import com.raltavio.backupandrestore.contact.CallerDialog.GetCallerIdDetail;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.adapters.SearchContactsAdapter;
import com.raltavio.backupandrestore.contact.customViews.CustomTextView;
import com.raltavio.backupandrestore.contact.customViews.EditTextBackEvent;
import com.raltavio.backupandrestore.contact.models.Contact;
import com.raltavio.backupandrestore.contact.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private ImageView btnClear;
    private EditTextBackEvent edtSearch;
    private RecyclerView contactsRecycler;
    /**
     * contactsList is the filtered list the adapter shows and is refilled from allContactsList,
     * the full saved list, whose size filter never changes.
     */
    private ArrayList<Contact> contactsList, allContactsList;
    private SearchContactsAdapter contactsAdapter;
    /**
     * Card for a global lookup hit; setFailureData hides it and shows txtNoData, while a parsed
     * hit does the reverse.
     */
    private RelativeLayout apiSearchResult;
    private TextView txtLocation, txtName, txtSim, txtMobileNo;
    private TextView txtSearchGlobally;
    private LoadAds loadAds;
    private CircleImageView ivProfile;
    private CustomTextView txtNoData;
    /**
     * Kept in a field because the success callback reads its data-source constants through this
     * instance; a new one replaces it on every lookup.
     */
    private GetCallerIdDetail getCallerIdDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Fetched before initViews, which loads the banner through it.
        loadAds = LoadAds.getInstance(this);
        initViews();
        setupToolbar();
    }

    private void initViews() {
        AdView adView = findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(adView);
        btnClear = findViewById(R.id.clear_btn);
        edtSearch = findViewById(R.id.search_bar_text);
        apiSearchResult = findViewById(R.id.apiSearchResult);
        txtLocation = findViewById(R.id.txtLocation);
        txtName = findViewById(R.id.txtName);
        txtSim = findViewById(R.id.txtSimName);
        txtMobileNo = findViewById(R.id.txtMobileNumber);
        ivProfile = findViewById(R.id.ivProfile);
        edtSearch.setSingleLine();
        txtNoData = findViewById(R.id.txtNoData);
        txtSearchGlobally = findViewById(R.id.txtSearchGlobally);
        setSearchViewListeners();
        // Must run before any filter call: allContactsList stays null until here, and the loop in
        // filter iterates over it.
        initContacts();
        contactsList = new ArrayList<>();
        contactsRecycler = findViewById(R.id.contactsRecyclerView);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        contactsAdapter = new SearchContactsAdapter(this, contactsList);
        contactsRecycler.setAdapter(contactsAdapter);
        // Placed after the adapter exists, because setText fires onTextChanged, which calls filter
        // and notifies contactsAdapter; a non-empty extra therefore lists its matches at once.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("searchedText")) {
                edtSearch.setText(getIntent().getExtras().getString("searchedText"));
            }
        }
        String html = "<font color='" + ContextCompat.getColor(SearchActivity.this, R.color.colorPrimary) + "'> Search Globally" +
                "</font>.";
        txtSearchGlobally.setText(Html.fromHtml(html));
        txtSearchGlobally.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the trimmed query with an empty country code; the outcome only shows
                // through the callbacks set in callNumberFindApi.
                callNumberFindApi(edtSearch.getText().toString().trim(), "");
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentFocus can be null when no view has focus, so the keyboard is hidden
                // only when one does; RESULT_OK is returned either way.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void setSearchViewListeners() {
        // Back presses while the keyboard is up are received but change nothing.
        edtSearch.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is consumed by returning true; other actions return false
                // and keep their default handling. Blank text skips filter and leaves the current
                // list as it is.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                    txtNoData.setVisibility(View.GONE);
                    if (edtSearch.getText().toString().trim().length() > 0) {
                        filter(edtSearch.getText().toString().trim());
                    }
                    return true;
                }
                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and scans the whole saved list each time. Blank or
                // whitespace-only text empties the shown list and hides the clear button but
                // leaves txtNoData as it is.
                if (s.toString().trim().length() > 0) {
                    System.out.println(">>> onTextChanged 000::::" + s);
                    btnClear.setVisibility(View.VISIBLE);
                    btnClear.setImageResource(R.drawable.close);
                    btnClear.setVisibility(View.VISIBLE);
                    filter(edtSearch.getText().toString().trim());
                } else {
                    System.out.println(">>> onTextChanged 111::::" + s);
                    contactsList.clear();
                    contactsAdapter.notifyDataSetChanged();
                    btnClear.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which also clears the shown list; a card
                // from an earlier lookup stays visible.
                if (edtSearch.getText().toString().length() > 0) {
                    edtSearch.setText("");
                    btnClear.setVisibility(View.GONE);
                    txtNoData.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Loads the saved contact JSON from preferences. An empty string or a JSON null both leave an
     * empty list. On malformed JSON the exception is printed and the list is left empty.
     */
    private void initContacts() {
        // The anonymous TypeToken subclass keeps the element type, so Gson builds Contact objects
        // instead of generic maps.
        Type listType = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;");
                allContactsList = new Gson().fromJson(PreferenceManager.getContactList(), listType);
            } else {
                allContactsList = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
            System.out.println(">>>> loading started got contacts>>>>>>>");
            if (allContactsList == null) {
                allContactsList = new ArrayList<>();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            allContactsList = new ArrayList<>();
        }
    }

    /**
     * Rebuilds contactsList in place from allContactsList; the adapter holds that same list
     * object, so it must be cleared and refilled, never reassigned. A number matches after the
     * spaces of both it and the query are removed, so "98 765" is found by typing "98765" or
     * "98 765", while a name is matched with its spaces kept.
     */
    public void filter(String charText) {
        // Example: the query "Ann" becomes "ann" and matches the display name "Anna Lee". A
        // contact with a null number is tested by name only, and one matching both ways is still
        // added once.
        charText = charText.toLowerCase(Locale.getDefault());
        contactsList.clear();

        for (Contact contact : allContactsList){
            if ((contact.getFormattedNumber() != null
                    && contact.getFormattedNumber().toLowerCase(Locale.getDefault()).replaceAll(" ", "").contains(charText.replaceAll(" ", "")))
                    || (contact.getDisplayName() != null
                    && contact.getDisplayName().toLowerCase(Locale.getDefault()).contains(charText))) {
                // The lowercased query is written onto the Contact object itself, which is the
                // same instance held in allContactsList.
                contact.setSearchedtext(charText);
                contactsList.add(contact);
            }
        }
        System.out.println(">>> data size is:::" + contactsList.size());
        contactsAdapter.notifyDataSetChanged();
    }

    protected void callNumberFindApi(String number, String countryCode) {
        System.out.println(">> callNumberFindApi::::" + number);
        getCallerIdDetail = new GetCallerIdDetail();
        getCallerIdDetail.setInterface(new GetCallerIdDetail.ResponceInterface() {
            @Override
            public void onFinish(int counter, String countryCode, String searchNumber) {
                System.out.println(">> callNumberFindApi finished::::");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String countryCode, String searchNumber, int counter, String data_source) {
                // Decoded with the platform default charset.
                String responseText = new String(responseBody);
                System.out.println(">> callNumberFindApi found data::::" + responseText + ":::" + data_source);
                // The parser is chosen by data_source; a value matching neither constant changes
                // no view.
                if (data_source.equalsIgnoreCase(getCallerIdDetail.WHOSTHAT_API_RESPONCE)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseText);
                        JSONObject objStatus = jsonObject.getJSONObject("status");
                        String code = objStatus.getString("code");
                        // Status code "0" marks a hit, read from the first element of the data
                        // array. Any other code, a missing key or an empty array ends in
                        // setFailureData through the catch below.
                        if (code.equalsIgnoreCase("0")) {
                            JSONObject firstResult = jsonObject.getJSONArray("data").getJSONObject(0);
                            String title = firstResult.getString("title");
                            String number = firstResult.getString("number");
                            txtName.setText(title);
                            txtMobileNo.setText(number);
                            // This source gives no location, so a location left from an earlier
                            // lookup is cleared.
                            txtLocation.setText("");
                            String name[] = title.split(" ");
                            setProfileTile(name, 0, ivProfile);
                            apiSearchResult.setVisibility(View.VISIBLE);
                            txtNoData.setVisibility(View.GONE);
                            // Calling onFinish here only logs.
                            onFinish(0, countryCode, searchNumber);
                        } else {
                            setFailureData();
                        }
                    } catch (Exception e) {
                        setFailureData();
                    }
                } else if (data_source.equalsIgnoreCase(getCallerIdDetail.TRUE_SEARCH_API_RESPONSE)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseText);
                        String name = jsonObject.getString("name");
                        String address = jsonObject.getString("address");
                        txtName.setText(name);
                        // For this source the searched number is shown, not one read from the
                        // response.
                        txtMobileNo.setText(searchNumber);
                        txtLocation.setText(address);
                        String nameParts[] = name.split(" ");
                        setProfileTile(nameParts, 0, ivProfile);
                        txtNoData.setVisibility(View.GONE);
                        apiSearchResult.setVisibility(View.VISIBLE);
                        onFinish(0, countryCode, searchNumber);
                    } catch (Exception e) {
                        setFailureData();
                    }
                }

            }

            @Override
            public void onFailure(String messageData, int counter, String countryCode, String searchNumber) {
                // Any failure reported by GetCallerIdDetail shows the no-data label.
                setFailureData();
            }
        });
        getCallerIdDetail.GetData(this, countryCode, number, 0);
    }

    /**
     * Shared by the failing paths of both parsers and by onFailure.
     */
    private void setFailureData() {
        apiSearchResult.setVisibility(View.GONE);
        txtNoData.setVisibility(View.VISIBLE);
    }

    // Shows the initials of the name as a letter tile, or a plain tile when the name is a number.
    private void setProfileTile(String[] name, int tileKey, ImageView contactProfilePic) {
        // A new provider is made on each call; tileKey is passed to it as text, for example "0".
        LetterTileProvider mLetterTileProvider = new LetterTileProvider(this);
        int letterTileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        try {
            // Example: a title with a leading space, " Lee", splits into ["", "Lee"]; its empty
            // first word gets the default drawable.
            if (name.length > 0) {
                if (name[0].length() > 0) {
                    char ch = name[0].charAt(0);
                    // A leading digit or '+' counts as a number, so "+1 555" gets the plain tile
                    // for key "0".
                    if ((ch >= '0' && ch <= '9') || ch == '+') {
                        try {
                            contactProfilePic.setImageBitmap(mLetterTileProvider.getImageTile(tileKey + "", letterTileSize, letterTileSize));
                        } catch (Exception e) {
                            e.printStackTrace();
                            contactProfilePic.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap profilepic = null;
                        // Two non-empty first words give two initials, e.g. "Anna Lee" gives "AL";
                        // a single word such as "Anna" gives "A".
                        if (name.length >= 2 && (name[0].length() > 0 && name[1].length() > 0)) {
                            profilepic = mLetterTileProvider.getLetterTile(String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0)), tileKey + "", letterTileSize, letterTileSize);
                        } else if (name[0] != null && name[0].length() > 0) {
                            profilepic = mLetterTileProvider.getLetterTile(String.valueOf(name[0].charAt(0)), tileKey + "", letterTileSize, letterTileSize);
                        } else if (name[1] != null && name[1].length() > 0) {
                            name[1] = name[1].replaceAll(" ", "");
                            profilepic = mLetterTileProvider.getLetterTile(String.valueOf(name[1].charAt(0)), tileKey + "", letterTileSize, letterTileSize);
                        } else {
                            profilepic = mLetterTileProvider.getLetterTile("##", tileKey + "", letterTileSize, letterTileSize);
                        }
                        // The tile bitmap is loaded into the view through Glide rather than set
                        // directly.
                        Glide.with(this).load(profilepic).into(contactProfilePic);
                    }
                } else {
                    contactProfilePic.setImageResource(R.drawable.ic_user_default_white);
                }
            } else {
                contactProfilePic.setImageResource(R.drawable.ic_user_default_white);
            }
        } catch (Exception e) {
            // Any exception from the provider or from Glide falls back to the default drawable.
            e.printStackTrace();
            contactProfilePic.setImageResource(R.drawable.ic_user_default_white);
        }

    }
}
