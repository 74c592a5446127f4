/*
 * Searches contacts stored on the device as a JSON list in PreferenceManager and shows matches in
 * a RecyclerView, with a lookup of a number through GetCallerIdDetail as well. initContacts parses
 * the stored list once into filteredDataList. Every non-blank change to the search box, and the
 * keyboard's search action, runs filter, which refills contactsList in place and notifies the
 * adapter built on it. A caller-ID lookup fills the apiSearchResult card on success and swaps it
 * for the no-data text on failure.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.activity;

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
import com.raltavio.backupandrestore.contactsmanagerbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactsmanagerbackup.CallerDialog.GetCallerIdDetail;
import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.adapters.SearchContactsAdapter;
import com.raltavio.backupandrestore.contactsmanagerbackup.customViews.CustomTextView;
import com.raltavio.backupandrestore.contactsmanagerbackup.customViews.EditTextBackEvent;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.Contact;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {


    private LoadAds loadAds;
    private EditTextBackEvent edtSearch;
    private CustomTextView txtNoData;
    /**
     * Matches for the current query. This is the list handed to SearchContactsAdapter, and it is
     * cleared and refilled, never replaced, so the adapter keeps showing the current results.
     */
    private ArrayList<Contact> contactsList;
    private SearchContactsAdapter contactsAdapter;
    private ImageView btnClear;

    /**
     * Full set of stored contacts parsed in initContacts; filter reads it and changes nothing on
     * it except the searched text set on each match.
     */
    private ArrayList<Contact> filteredDataList;

    /**
     * Held in a field so the success callback can read its API name constants when choosing how to
     * parse a response.
     */
    private GetCallerIdDetail getCallerIdDetail;
    private RelativeLayout apiSearchResult;
    private TextView txtName, txtSim, txtMobileNo, txtLocation, txtSearchGlobally;
    private RecyclerView contactsRecycler;
    private CircleImageView ivProfile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Obtained before initViews, which uses it to load the banner ad.
        loadAds = LoadAds.getInstance(SearchActivity.this);
        initViews();
        setupToolbar();
    }

    private void initViews() {
        AdView mAdView = findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(mAdView);
        btnClear = findViewById(R.id.clear_btn);
        edtSearch = findViewById(R.id.search_bar_text);
        apiSearchResult = (RelativeLayout) findViewById(R.id.apiSearchResult);
        txtLocation = (TextView) findViewById(R.id.txtLocation);
        txtName = (TextView) findViewById(R.id.txtName);
        txtSim = (TextView) findViewById(R.id.txtSimName);
        txtMobileNo = (TextView) findViewById(R.id.txtMobileNumber);
        ivProfile = (CircleImageView) findViewById(R.id.ivProfile);


        edtSearch.setSingleLine();
        txtNoData = (CustomTextView) findViewById(R.id.txtNoData);
        txtSearchGlobally = (TextView) findViewById(R.id.txtSearchGlobally);
        // Listeners are attached before contactsList and the adapter exist; this works only
        // because no text is put into the box until after the adapter is set.
        setSearchViewListeners();
        initContacts();
        contactsList = new ArrayList<>();
        contactsRecycler = (RecyclerView) findViewById(R.id.contactsRecyclerView);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        contactsAdapter = new SearchContactsAdapter(this, contactsList);
        contactsRecycler.setAdapter(contactsAdapter);
        // Prefilling the box fires onTextChanged, which calls filter, so this must come after
        // filteredDataList, contactsList and the adapter are set up. A caller passing
        // "searchedText" therefore opens the screen with results already shown.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("searchedText")) {
            edtSearch.setText(getIntent().getExtras().getString("searchedText"));

        }

        // The primary colour resource is inserted into an HTML font tag so that "Search Globally"
        // is rendered in that colour through Html.fromHtml.
        String textToBeDisplayed = "<font color='" + ContextCompat.getColor(this, R.color.colorPrimary) + "'> Search Globally</font>.";
        txtSearchGlobally.setText(Html.fromHtml(textToBeDisplayed));


        txtSearchGlobally.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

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
                // Hides the soft keyboard from whichever view holds focus, if any, so it does not
                // stay on screen after the activity closes with RESULT_OK.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(SearchActivity.this.INPUT_METHOD_SERVICE);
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
            public void onImeBack(EditTextBackEvent ctrl, String text) {

            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key is consumed (returns true); other actions return
                // false so default handling continues. A blank or all-space query is not filtered,
                // leaving the previous results in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    InputMethodManager imm = (InputMethodManager) SearchActivity.this.getSystemService(SearchActivity.this.INPUT_METHOD_SERVICE);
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke while the trimmed text is non-empty. Once it becomes
                // blank, the results are emptied and the clear button hidden, so an empty box
                // shows no contacts rather than all of them.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the text to "" also fires onTextChanged, which empties the results, so
                // this listener only hides the button and the no-data label.
                if (edtSearch.getText().toString().length() > 0) {
                    edtSearch.setText("");
                    btnClear.setVisibility(View.GONE);
                    txtNoData.setVisibility(View.GONE);
                }
            }
        });
    }


    private void initContacts() {

        // A TypeToken is needed because the element type of ArrayList<Contact> is erased at run
        // time and Gson must know it to build Contact objects.
        Type dataListType = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        try {
            // An empty stored string means no contacts were saved, so an empty list is used
            // instead of parsing.
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                filteredDataList = new Gson().fromJson(PreferenceManager.getContactList(), dataListType);

            } else {
                filteredDataList = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
            System.out.println(">>>> loading started got contacts>>>>>>>");
            // Gson returns null for JSON such as "null", and this keeps the list non-null for
            // filter.
            if (filteredDataList == null)
                filteredDataList = new ArrayList<Contact>();

        } catch (JsonSyntaxException e1) {
            // A JsonSyntaxException from the stored string is printed here and not rethrown, so
            // the screen still opens.
            e1.printStackTrace();
        }


    }


    /**
     * Matching is case-insensitive in the default locale. A contact is kept when its formatted
     * number, with spaces removed, contains the query, or its display name contains it. For
     * example, the query "5550" matches the number "+1 555 0100" because "+15550100" contains it.
     * A null number or name is skipped for that field only.
     */
    public void filter(String newText) {
        newText = newText.toLowerCase(Locale.getDefault());
        contactsList.clear();
        for (Contact item : filteredDataList) {
            if ((item.getFormattedNumber() != null && item.getFormattedNumber().toLowerCase(Locale.getDefault()).replaceAll(" ", "").contains(newText)) || (item.getDisplayName() != null && item.getDisplayName().toLowerCase(Locale.getDefault()).contains(newText))) {
                // Each match is given the lowered query, so the item carries the text it was
                // matched against.
                item.setSearchedtext(newText);
                contactsList.add(item);

            }
        }
        System.out.println(">>> data size is:::" + contactsList.size());

        // One full refresh after the loop; the adapter redraws from the same list object.
        contactsAdapter.notifyDataSetChanged();

    }


    /**
     * Starts one caller-ID lookup for the number in the given ISO country, using sim index 0.
     * Results arrive through the callback registered below, which updates the result card or shows
     * the no-data text. Each call replaces the GetCallerIdDetail held in the field.
     */
    protected void callNumberFindApi(final String newnumber, final String iso) {
        System.out.println(">> callNumberFindApi::::" + newnumber);
        getCallerIdDetail = new GetCallerIdDetail();

        getCallerIdDetail.setInterface(new GetCallerIdDetail.ResponceInterface() {
            @Override
            public void onFinish(int i, String number, String countryCode) {
                System.out.println(">> callNumberFindApi finished::::");
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody, String number, String countryCode, final int sim, final String apiName) {
                // The body is decoded with the platform default charset.
                String s = new String(responseBody);
                System.out.println(">> callNumberFindApi found data::::" + s + ":::" + apiName);
                // The response layout depends on which service answered, so apiName selects the
                // parser.
                if (apiName.equalsIgnoreCase(getCallerIdDetail.WHOSTHAT_API_RESPONCE)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject jsonObject_status = jsonObject.getJSONObject("status");
                        String responceStatus = jsonObject_status.getString("code");
                        // Only status code "0" is treated as a hit. The first element of "data"
                        // supplies the name ("title") and the number. Any other code, or any parse
                        // error such as a missing key or an empty array, switches to the no-data
                        // view.
                        if (responceStatus.equalsIgnoreCase("0")) {
                            JSONArray jsonObject_data = jsonObject.getJSONArray("data");
                            JSONObject object = jsonObject_data.getJSONObject(0);

                            String userName = object.getString("title");
                            String userNumber = object.getString("number");
                            txtName.setText(userName);
                            txtMobileNo.setText(userNumber);
                            String[] names = userName.split(" ");
                            setProfileTile(names, 0, ivProfile);
                            apiSearchResult.setVisibility(View.VISIBLE);
                            txtNoData.setVisibility(View.GONE);
                            // Calls the callback's own onFinish directly after a hit; it only
                            // logs.
                            onFinish(0, number, countryCode);

                        } else {
                            setFailureData();
                        }
                    } catch (final Exception e) {
                        setFailureData();

                    }

                }
                // trueSearch

                else if (apiName.equalsIgnoreCase(getCallerIdDetail.TRUE_SEARCH_API_RESPONSE)) {

                    // This service returns a flat object. "name" goes to the name field and the
                    // "address" value to the location field, while the number field gets the
                    // countryCode argument, not a value from the response.
                    try {
                        JSONObject jsonObject = new JSONObject(s);

                        JSONObject object = jsonObject;

                        String userName = object.getString("name");
                        String userNumber = object.getString("address");

                        txtName.setText(userName);
                        txtMobileNo.setText(countryCode);
                        txtLocation.setText(userNumber);
                        String[] names = userName.split(" ");
                        setProfileTile(names, 0, ivProfile);

                        txtNoData.setVisibility(View.GONE);
                        apiSearchResult.setVisibility(View.VISIBLE);


                        onFinish(0, number, countryCode);

                    } catch (final Exception e) {
                        setFailureData();


                    }


                }


            }

            @Override
            public void onFailure(String responseBody, int i, String countryCode, String apiName) {
                // Any failure reported by the lookup, whatever the API, hides the result card and
                // shows the no-data text.
                setFailureData();

            }
        });


        getCallerIdDetail.GetData(SearchActivity.this, iso, newnumber, 0);


    }

    /**
     * The result card and the no-data label are toggled together so that only one is visible.
     */
    private void setFailureData() {
        apiSearchResult.setVisibility(View.GONE);
        txtNoData.setVisibility(View.VISIBLE);
    }

    /**
     * Draws an avatar from name tokens, such as "Jane Doe".split(" "). A first token starting with
     * a digit or '+' is treated as a number and gets a plain image tile keyed by sim. Otherwise
     * the first letters of the first two tokens become initials, "JD" here, or just "J" for a
     * single token. An empty first token leaves the current image unchanged, and an exception
     * falls back to the default user drawable.
     */
    private void setProfileTile(String[] strings, final int sim, ImageView ivProfile) {
        LetterTileProvider aTileProvider = new LetterTileProvider(SearchActivity.this);
        int tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

        if (strings.length > 0) {

            try {
                if (strings[0].length() > 0) {
                    char text = strings[0].charAt(0);
                    if (('0' <= text && text <= '9') || text == '+') {
                        try {
                            ivProfile.setImageBitmap(aTileProvider.getImageTile("" + sim, tileSize, tileSize));
                        } catch (Exception ex) {
                            ex.printStackTrace();

                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        Bitmap bitmap = null;
                        final String characters;
                        // Both tokens must be non-empty. "Jane  Doe" with two spaces splits to
                        // ["Jane", "", "Doe"], so only "J" is used.
                        if (strings.length >= 2 && strings[0].length() > 0 && strings[1].length() > 0) {

                            characters = String.valueOf(strings[0].charAt(0)) + String.valueOf(strings[1].charAt(0));
                            bitmap = aTileProvider.getLetterTile(characters, "" + sim, tileSize, tileSize);
                        } else if (strings[0] != null && strings[0].length() > 0) {
                            characters = String.valueOf(strings[0].charAt(0));
                            bitmap = aTileProvider.getLetterTile(characters, "" + sim, tileSize, tileSize);
                        } else {
                            if (strings[1] != null && strings[1].length() > 0) {
                                strings[1] = strings[1].replaceAll(" ", "");
                                characters = String.valueOf(strings[1].charAt(0));
                                bitmap = aTileProvider.getLetterTile(characters, "" + sim, tileSize, tileSize);
                            } else {
                                bitmap = aTileProvider.getLetterTile("##", "" + sim, tileSize, tileSize);
                            }

                        }
                        // The generated bitmap is loaded into the view through Glide.
                        Glide.with(this).load(bitmap).into(ivProfile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            // Reached when the split yields no tokens; for example " ".split(" ") returns an empty
            // array.
            ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }
}
