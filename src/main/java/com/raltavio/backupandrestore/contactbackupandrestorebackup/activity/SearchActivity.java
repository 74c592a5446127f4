/*
 * Searches the contacts saved as a JSON string in PreferenceManager. initContacts parses them once
 * into filteredDataList, and filter copies the matches into contactsList, which is the list handed
 * to SearchContactsAdapter, then notifies the adapter. Filtering runs on every non-blank text
 * change and on the keyboard search action, and blank text empties the results. callNumberFindApi
 * asks GetCallerIdDetail about a number and, depending on which API answered, fills the
 * single-result card or shows the no-data text. The views, the stored list and the adapter must
 * all exist before any text reaches edtSearch, because setting text calls filter at once.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.activity;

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
import com.raltavio.backupandrestore.contactbackupandrestorebackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.CallerDialog.GetCallerIdDetail;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.adapters.SearchContactsAdapter;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.customViews.CustomTextView;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.customViews.EditTextBackEvent;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    private TextView txtSearchGlobally;
    /**
     * Every stored contact, parsed once in initContacts; filter reads it but never adds or removes
     * entries. It is set to an empty list when nothing is stored or the JSON decodes to null.
     */
    private ArrayList<Contact> filteredDataList;
    private GetCallerIdDetail getCallerIdDetail;
    private EditTextBackEvent edtSearch;
    private ImageView btnClear;
    private CustomTextView txtNoData;
    private RelativeLayout apiSearchResult;
    private TextView txtLocation, txtName, txtSim, txtMobileNo;
    private CircleImageView ivProfile;
    /**
     * Current matches; created once in initViews, passed to the adapter, and refilled in place by
     * filter, so it must not be replaced by a new list.
     */
    private ArrayList<Contact> contactsList;
    private SearchContactsAdapter contactsAdapter;
    private RecyclerView contactsRecycler;
    private LoadAds loadAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Taken before initViews, which uses it to load the banner.
        loadAds = LoadAds.getInstance(SearchActivity.this);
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
        // Must run before the intent text is applied below, since setting text calls filter, which
        // iterates filteredDataList.
        initContacts();
        contactsList = new ArrayList<>();

        contactsRecycler = findViewById(R.id.contactsRecyclerView);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(SearchActivity.this));
        contactsAdapter = new SearchContactsAdapter(this, contactsList);
        contactsRecycler.setAdapter(contactsAdapter);
        // Runs after the adapter is attached because setText fires the TextWatcher, which calls
        // filter and then notifyDataSetChanged on contactsAdapter; earlier, both would still be
        // null.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("searchedText")) {
            edtSearch.setText(getIntent().getExtras().getString("searchedText"));
        }

        // The color resource is an ARGB int written into the font tag as its decimal text.
        String colors = "" + ContextCompat.getColor(this, R.color.colorPrimary);
        String text = "<font color='" + colors + "'> Search Globally</font>.";
        txtSearchGlobally.setText(Html.fromHtml(text));
        txtSearchGlobally.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden through the focused view's window token; with no focused
                // view there is nothing to hide. RESULT_OK is set whatever was searched.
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
        edtSearch.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent callerName, String text) {
            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed by returning true; other actions return false
                // so their default handling still runs. Blank input leaves the current results as
                // they are.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                    txtNoData.setVisibility(View.GONE);
                    if (edtSearch.getText().toString().trim().length() > 0)
                        filter(edtSearch.getText().toString().trim());

                    return true;
                }
                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke with the trimmed text, so typing "jo" filters twice,
                // once for "j" and once for "jo". Clearing to blank or whitespace empties the
                // visible list and hides the clear button.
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

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        // Acts only when there is text; setText("") then fires the TextWatcher, which clears the
        // results as well.
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtSearch.getText().toString().length() > 0) {
                    edtSearch.setText("");
                    btnClear.setVisibility(View.GONE);
                    txtNoData.setVisibility(View.GONE);
                }

            }
        });
    }

    private void initContacts() {
        // The anonymous TypeToken subclass keeps the generic type ArrayList<Contact> at runtime so
        // Gson builds Contact objects rather than untyped maps.
        Type contactType = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                filteredDataList = new Gson().fromJson(PreferenceManager.getContactList(), contactType);


            } else {
                filteredDataList = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
            System.out.println(">>>> loading started got contacts>>>>>>>");
            // Gson returns null for JSON such as "null", so the list is replaced with an empty one
            // and filter never iterates null from this path.
            if (filteredDataList == null) {
                filteredDataList = new ArrayList<>();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * A contact matches when its formatted number, lowercased and with spaces removed, contains
     * the query, or its lowercased display name does. Example: "98765" matches "+91 98765 43210"
     * because the number becomes "+919876543210", and "smith" matches "John Smith". Spaces are
     * removed only from the number, so "987 65" would not match that number. Contacts with neither
     * field set never match.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        contactsList.clear();
        for (Contact wp : filteredDataList) {
            if ((wp.getFormattedNumber() != null && wp.getFormattedNumber().toLowerCase(Locale.getDefault()).replaceAll(" ", "").contains(charText)) || (wp.getDisplayName() != null && wp.getDisplayName().toLowerCase(Locale.getDefault()).contains(charText))) {
                // The lowercased query is stored on the same Contact instance held in
                // filteredDataList, so it stays there until a later search overwrites it.
                wp.setSearchedtext(charText);
                contactsList.add(wp);
            }
        }
        System.out.println(">>> data size is:::" + contactsList.size());

        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a new GetCallerIdDetail on each call and registers the callbacks before GetData
     * starts the lookup. GetData takes the formatted number before the clean one, the reverse of
     * this method's parameter order.
     */
    protected void callNumberFindApi(String cleanNum, String formatednumber) {
        System.out.println(">> callNumberFindApi::::" + cleanNum);
        getCallerIdDetail = new GetCallerIdDetail();
        getCallerIdDetail.setInterface(new GetCallerIdDetail.ResponceInterface() {
            @Override
            public void onFinish(int requestType, String cleanNumber, String formatedNumber) {
                System.out.println(">> callNumberFindApi finished::::");
            }

            @Override
            public void onSuccess(int responseCode, Header[] headers, byte[] responseBody, String cleanNum, String formatedNumber, int requestType, String apiName) {
                String output = new String(responseBody);
                System.out.println(">> callNumberFindApi found data::::" + output + ":::" + apiName);
                // The response layout depends on which API answered, so apiName picks the parser;
                // an apiName matching neither constant changes nothing on screen.
                if (apiName.equalsIgnoreCase(getCallerIdDetail.WHOSTHAT_API_RESPONCE)) {

                    try {
                        JSONObject res = new JSONObject(output);
                        JSONObject statusobj = res.getJSONObject("status");
                        // A status code of "0" counts as success, and only the first entry of the
                        // data array is shown: its title as the name and its number as the mobile.
                        // An empty array or a missing key throws and ends in setFailureData.
                        if (statusobj.getString("code").equalsIgnoreCase("0")) {
                            String getlocation = "";
                            JSONArray dataArray = res.getJSONArray("data");
                            JSONObject data1 = dataArray.getJSONObject(0);
                            getlocation = data1.getString("title");
                            String getNum = data1.getString("number");
                            txtName.setText(getlocation);
                            txtMobileNo.setText(getNum);

                            String[] name = getlocation.split(" ");
                            setProfileTile(name, 0, ivProfile);
                            apiSearchResult.setVisibility(View.VISIBLE);
                            txtNoData.setVisibility(View.GONE);
                            // Called directly here, onFinish only logs.
                            onFinish(0, cleanNum, formatedNumber);
                        } else {
                            setFailureData();
                        }
                    } catch (Exception e) {
                        setFailureData();

                    }


                } else if (apiName.equalsIgnoreCase(getCallerIdDetail.TRUE_SEARCH_API_RESPONSE)) {
                    try {
                        JSONObject res = new JSONObject(output);
                        String getlocation = "";
                        // This response carries name and address at the top level; the number
                        // shown is the formatted number passed back with the callback, not one
                        // read from the body.
                        getlocation = res.getString("name");
                        String address = res.getString("address");
                        txtName.setText(getlocation);
                        txtMobileNo.setText(formatedNumber);
                        txtLocation.setText(address);
                        String[] name = getlocation.split(" ");


                        setProfileTile(name, 0, ivProfile);
                        txtNoData.setVisibility(View.GONE);
                        apiSearchResult.setVisibility(View.VISIBLE);
                        onFinish(0, cleanNum, formatedNumber);
                    } catch (Exception e) {
                        setFailureData();
                    }

                }

            }

            @Override
            public void onFailure(String failureString, int requestType, String cleanNumber, String formatedNumber) {
                setFailureData();
            }
        });

        getCallerIdDetail.GetData(SearchActivity.this, formatednumber, cleanNum, 0);
    }

    /**
     * Hides the result card and shows the no-data text; used for a non-zero status, any parsing
     * exception and a failed request.
     */
    private void setFailureData() {
        apiSearchResult.setVisibility(View.GONE);
        txtNoData.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the avatar from the space-separated words of a name, passing type to
     * LetterTileProvider as a string (here always "0"). A first word starting with a digit or '+'
     * gets getImageTile, as with "+1 555". Two non-empty words give two initials ("John Smith"
     * gives "JS"), and otherwise the first letter is used ("Alice" gives "A"). If the first word
     * is empty, as when the text starts with a space, the view is left unchanged. Any exception
     * falls back to the default user drawable.
     */
    private void setProfileTile(String[] name, int type, ImageView ivCall) {
        LetterTileProvider tileProvider = new LetterTileProvider(this);
        Bitmap letterTile;
        int tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        try {
            if (name.length > 0) {
                if (name[0].length() > 0) {

                    char ch = name[0].charAt(0);
                    if (ch >= '0' && ch <= '9' || ch == '+') {
                        try {
                            letterTile = tileProvider.getImageTile(type + "", tileSize, tileSize);
                            ivCall.setImageBitmap(letterTile);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ivCall.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                        letterTile = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0)), type + "", tileSize, tileSize);
                        Glide.with(SearchActivity.this).load(letterTile).into(ivCall);
                    } else if (name[0] != null && name[0].length() > 0) {
                        letterTile = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)), type + "", tileSize, tileSize);
                        Glide.with(SearchActivity.this).load(letterTile).into(ivCall);
                    } else if (name[1] != null && name[1].length() > 0) {
                        name[1].replaceAll(" ", "");
                        letterTile = tileProvider.getLetterTile(String.valueOf(name[1].charAt(0)), type + "", tileSize, tileSize);
                        Glide.with(SearchActivity.this).load(letterTile).into(ivCall);
                    } else {
                        letterTile = tileProvider.getLetterTile("##", type + "", tileSize, tileSize);
                        Glide.with(SearchActivity.this).load(letterTile).into(ivCall);
                    }
                }
            } else {
                ivCall.setImageResource(R.drawable.ic_user_default_white);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ivCall.setImageResource(R.drawable.ic_user_default_white);
        }
    }
}
