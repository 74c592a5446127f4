/*
 * Searches contacts that were saved earlier as a JSON string in preferences and shows the matches
 * in a list. initContacts parses the stored list once into filteredDataList. Each text change or
 * search key press runs filter, which refills contactsList, the same list object the adapter
 * displays, and then notifies the adapter. A separate caller lookup sends a number to a remote
 * service through GetCallerIdDetail and fills a result panel with the returned name, number and
 * avatar tile, or shows the no-data text on failure.
 */
package com.raltavio.backupandrestore.backupcontacts.activity;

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
import com.raltavio.backupandrestore.backupcontacts.Advertize.LoadAds;
import com.raltavio.backupandrestore.backupcontacts.CallerDialog.GetCallerIdDetail;
import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.adapters.SearchContactsAdapter;
import com.raltavio.backupandrestore.backupcontacts.customViews.CustomTextView;
import com.raltavio.backupandrestore.backupcontacts.customViews.EditTextBackEvent;
import com.raltavio.backupandrestore.backupcontacts.models.Contact;
import com.raltavio.backupandrestore.backupcontacts.utils.LetterTileProvider;
import com.raltavio.backupandrestore.backupcontacts.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    /**
     * Matches currently shown. The adapter is built on this same object, so filter must change it
     * in place and never replace it.
     */
    private ArrayList<Contact> contactsList;
    private SearchContactsAdapter contactsAdapter;
    private RecyclerView contactsRecycler;

    private CustomTextView txtNoData;

    /**
     * Holds every stored contact, not a narrowed subset: initContacts fills it and filter only
     * reads it.
     */
    private ArrayList<Contact> filteredDataList;
    private CircleImageView ivProfile;
    private ImageView btnClear;
    private RelativeLayout apiSearchResult;
    private TextView txtName, txtMobileNo,txtSim;
    private TextView txtLocation,txtSearchGlobally;
    private GetCallerIdDetail getCallerIdDetail;
    private LoadAds loadAds;
    private EditTextBackEvent edtSearch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Fetched before initViews because initViews loads the banner through it.
        loadAds = LoadAds.getInstance(this);
        initViews();
        setupToolbar();
    }

    private void initViews() {
        AdView bannerAdView=(AdView)findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(bannerAdView);
        btnClear = (ImageView)findViewById(R.id.clear_btn);
        edtSearch = (EditTextBackEvent)findViewById(R.id.search_bar_text);
        apiSearchResult = (RelativeLayout) findViewById(R.id.apiSearchResult);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtName = (TextView) findViewById(R.id.txtName);
        txtSim = (TextView) findViewById(R.id.txtSimName);
        txtMobileNo = (TextView) findViewById(R.id.txtMobileNumber);
        ivProfile = (CircleImageView) findViewById(R.id.ivProfile);
        edtSearch.setSingleLine();
        txtNoData = (CustomTextView) findViewById(R.id.txtNoData);
        txtSearchGlobally = (TextView) findViewById(R.id.txtSearchGlobally);
        setSearchViewListeners();

        // Must run before any filtering, since filter iterates filteredDataList.
        initContacts();

        contactsList = new ArrayList<Contact>();
        contactsRecycler = (RecyclerView) findViewById(R.id.contactsRecyclerView);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        contactsAdapter = new SearchContactsAdapter(this, contactsList);
        contactsRecycler.setAdapter(contactsAdapter);
        // Setting the text fires the watcher, which filters at once, so this step comes after the
        // stored contacts, contactsList and adapter are ready. A screen opened with a searchedText
        // extra therefore shows its matches immediately.
        if (getIntent().getExtras()!=null &&getIntent().getExtras().containsKey("searchedText")){
            edtSearch.setText(getIntent().getExtras().getString("searchedText"));
        }

        // The color int returned by getColor is placed straight into the font tag's color
        // attribute.
        String text= "<font color='"+ContextCompat.getColor(this,R.color.colorPrimary) + "'> Search Globally</font>.";
        txtSearchGlobally.setText(Html.fromHtml(text));
        txtSearchGlobally.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Focus may be on no view, in which case there is no window token to hide the
                // keyboard from.
                View view = SearchActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Returns RESULT_OK to the caller whenever back is pressed, whatever was searched.
                SearchActivity.this.setResult(RESULT_OK);
                SearchActivity.this.finish();
            }
        });
    }

    private void setSearchViewListeners() {
        edtSearch.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent view, String text) {

            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key is handled here. Returning true consumes it,
                // while false lets other actions take their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                    txtNoData.setVisibility(View.GONE);
                    // Whitespace-only text is not filtered, so the previous results stay on
                    // screen.
                    if (edtSearch.getText().toString().trim().length()>0)
                        filter(edtSearch.getText().toString().trim());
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
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Because of the trim, text made only of spaces takes the empty branch: results
                // are cleared and the clear button is hidden.
                if (charSequence.toString().trim().length()>0){
                    System.out.println(">>> onTextChanged 000::::"+charSequence);

                    btnClear.setVisibility(View.VISIBLE);
                    btnClear.setImageResource(R.drawable.close);
                    btnClear.setVisibility(View.VISIBLE);

                    filter(edtSearch.getText().toString().trim());
                } else{
                    System.out.println(">>> onTextChanged 111::::"+charSequence);

                    // Clearing in place keeps the adapter's list reference valid.
                    contactsList.clear();
                    contactsAdapter.notifyDataSetChanged();
                    btnClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edtSearch.getText().toString().length()>0){
                    // Emptying the text makes the watcher clear the results as well, so this
                    // handler only resets the button and the no-data label.
                    edtSearch.setText("");
                    btnClear.setVisibility(View.GONE);

                    txtNoData.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initContacts() {
        // A TypeToken subclass captures the generic ArrayList<Contact> type, which a plain class
        // literal would lose to erasure, so Gson builds Contact objects rather than maps.
        Type collectionType = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        try {
            // An empty stored string means nothing was saved and yields an empty list without
            // parsing.
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;"+PreferenceManager.getContactList());
                Gson gson = new Gson();
                filteredDataList = gson.fromJson(PreferenceManager.getContactList(), collectionType);
            } else {
                filteredDataList = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }

            System.out.println(">>>> loading started got contacts>>>>>>>");

            // Gson can return null, for example for the JSON text null, so this keeps
            // filteredDataList non-null for filter.
            if (filteredDataList == null) {
                filteredDataList = new ArrayList<>();
            }
        } catch (JsonSyntaxException e) {
            // On malformed JSON the stack trace is printed and filteredDataList keeps whatever
            // value it held before this call.
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the shown matches from every stored contact. A contact matches when its formatted
     * number, lowercased with spaces removed, contains the query, or when its lowercased display
     * name does. For example, the query 5550 matches a number formatted +1 555 0100 because that
     * number is compared as +15550100. Each match receives the query through setSearchedtext, and
     * the adapter is notified once at the end. An empty query matches every contact that has a
     * non-null number or name.
     */
    public void filter(String charText) {
        // Lowercasing both sides with the default locale makes the match case-insensitive.
        charText = charText.toLowerCase(Locale.getDefault());
        contactsList.clear();
        for (Contact rowItem : filteredDataList) {
            if ((rowItem.getFormattedNumber() != null && rowItem.getFormattedNumber().toLowerCase(Locale.getDefault()).replaceAll(" ","").contains(charText)) || (rowItem.getDisplayName() != null && rowItem.getDisplayName().toLowerCase(Locale.getDefault()).contains(charText))) {
                rowItem.setSearchedtext(charText);
                contactsList.add(rowItem);
            }
        }
        System.out.println(">>> data size is:::"+contactsList.size());
        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * Looks up one number through the remote caller-id service. The second parameter is passed to
     * GetData ahead of the first. Results arrive through the callback, where success bodies are
     * parsed according to their response type. Any parse error, non-zero status code or failure
     * callback shows the no-data text instead of the result panel. Response types other than the
     * two handled leave the screen unchanged.
     */
    protected void callNumberFindApi(String mobileNo, final String mobileNo2) {

        System.out.println(">> callNumberFindApi::::"+mobileNo);
        getCallerIdDetail = new GetCallerIdDetail();
        getCallerIdDetail.setInterface(new GetCallerIdDetail.ResponceInterface() {
            @Override
            public void onFinish(int statusCode, String resultCode, String number) {
                System.out.println(">> callNumberFindApi finished::::");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String resultCode, String number, int spam, String responceType) {
                String str = new String(responseBody);
                System.out.println(">> callNumberFindApi found data::::"+str + ":::" +responceType);
                // First response format: status.code must be the string 0, and the first element
                // of the data array supplies the title and number shown.
                if(responceType.equalsIgnoreCase(getCallerIdDetail.WHOSTHAT_API_RESPONCE)){
                    try {
                        JSONObject response = new JSONObject(str);
                        JSONObject results = response.getJSONObject("status");
                        String strCode = results.getString("code");
                        if (strCode.equalsIgnoreCase("0")) {
                            JSONObject dataObj = response.getJSONArray("data").getJSONObject(0);
                            String title = dataObj.getString("title");
                            String number1 = dataObj.getString("number");
                            txtName.setText(title);
                            txtMobileNo.setText(number1);
                            String[] name = title.split(" ");
                            setProfileTile(name, 0, ivProfile);
                            apiSearchResult.setVisibility(View.VISIBLE);
                            txtNoData.setVisibility(View.GONE);

                            // The finish callback is invoked directly after a successful display;
                            // it only logs.
                            onFinish(0, resultCode,number);

                        } else {
                            setFailureData();
                        }
                    } catch (Exception e) {
                        setFailureData();
                    }
                }else if (responceType.equalsIgnoreCase(getCallerIdDetail.TRUE_SEARCH_API_RESPONSE)){
                    try {
                        JSONObject response = new JSONObject(str);
                        String name = response.getString("name");
                        String address = response.getString("address");
                        txtName.setText(name);
                        txtMobileNo.setText(number);
                        txtLocation.setText(address);
                        String[] setname = name.split(" ");
                        setProfileTile(setname, 0, ivProfile);
                        txtNoData.setVisibility(View.GONE);
                        apiSearchResult.setVisibility(View.VISIBLE);
                        onFinish(0, resultCode,number);

                    } catch (Exception e) {
                        setFailureData();
                    }
                }
            }

            @Override
            public void onFailure(String resultCode, int statusCode, String number, String responceType) {
                setFailureData();
            }

        });

        getCallerIdDetail.GetData(this, mobileNo2, mobileNo, 0);

    }

    /**
     * Hides the result panel and shows the no-data text. It is used for every failed or
     * unparseable lookup.
     */
    private void setFailureData() {
        apiSearchResult.setVisibility(View.GONE);
        txtNoData.setVisibility(View.VISIBLE);
    }

    /**
     * Draws an avatar for a name that has been split on spaces into id. A first word starting with
     * a digit or plus sign is treated as a number and gets an image tile keyed by l. Otherwise the
     * tile shows initials: the first letter of each of the first two words when both are
     * non-empty, else only the first word's initial, so John Smith gives JS and Madonna gives M.
     * An empty first word, an empty array or any exception falls back to the default user
     * drawable.
     */
    private void setProfileTile(String[] name, int l, ImageView id) {

        LetterTileProvider tileProvider = new LetterTileProvider(this);
        int tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        if (name.length > 0) {
            try {
                if (name[0].length() > 0) {
                    char ch = name[0].charAt(0);
                    if ((('0' <= ch && ch <= '9') || ch == '+')) {
                        try {
                            id.setImageBitmap(tileProvider.getImageTile("" + l, tileSize, tileSize));
                        } catch (Exception e) {
                            e.printStackTrace();
                            id.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {

                        Bitmap bitmap;
                        if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                            bitmap = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0)), "" + l, tileSize, tileSize);
                        } else {
                            if (name[0] != null && name[0].length() > 0) {
                                bitmap = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)), "" + l, tileSize, tileSize);
                            } else {
                                if (name[1] != null && name[1].length() > 0) {
                                    name[1].replaceAll(" ", "");

                                    bitmap = tileProvider.getLetterTile(String.valueOf(name[1].charAt(0)), "" + l, tileSize, tileSize);
                                } else {
                                    bitmap = tileProvider.getLetterTile("##", "" + l, tileSize, tileSize);
                                }

                            }
                        }

                        // The generated bitmap is handed to Glide rather than set on the view
                        // directly.
                        Glide.with(this).load(bitmap).into(id);
                    }
                } else {
                    id.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception ee) {
                ee.printStackTrace();
                id.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            id.setImageResource(R.drawable.ic_user_default_white);

        }
    }
}
