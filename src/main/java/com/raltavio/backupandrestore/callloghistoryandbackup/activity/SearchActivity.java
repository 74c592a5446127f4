package com.raltavio.backupandrestore.callloghistoryandbackup.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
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
import com.raltavio.backupandrestore.callloghistoryandbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.callloghistoryandbackup.CallerDialog.GetCallerIdDetail;
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.adapters.SearchContactsAdapter;
import com.raltavio.backupandrestore.callloghistoryandbackup.customViews.CustomTextView;
import com.raltavio.backupandrestore.callloghistoryandbackup.customViews.EditTextBackEvent;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.Contact;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contact search screen. Filters the locally cached contact list as the user types, and can show a
 * single remote caller-id result in the apiSearchResult panel.
 */
public class SearchActivity extends AppCompatActivity {
    private ArrayList<Contact> contactsList;
    private EditTextBackEvent edtSearch;
    private ImageView btnClear;
    private TextView txtName, txtLocation, txtSim, txtMobileNo, txtSearchGlobally;
    private CircleImageView ivProfile;
    private RelativeLayout apiSearchResult;
    private GetCallerIdDetail getCallerIdDetail;
    private CustomTextView txtNoData;
    private RecyclerView contactsRecycler;
    private SearchContactsAdapter contactsAdapter;
    private ArrayList<Contact> filteredDataList;
    private  LoadAds loadAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        loadAds = LoadAds.getInstance(this);
        initViews();
        setupToolbar();
    }

    private void initViews() {
        AdView bannerAdView = (AdView) findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(bannerAdView);

        btnClear = (ImageView) findViewById(R.id.clear_btn);
        edtSearch = (EditTextBackEvent) findViewById(R.id.search_bar_text);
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

        // initContacts must run before any filter call, because filter iterates filteredDataList.
        // A saved "searchedText" extra set below fires onTextChanged and therefore filter.
        initContacts();
        // contactsList is the list the adapter displays. filter and the clear path mutate it in
        // place and then notify, so it must not be replaced by a new instance after the adapter is
        // built.
        contactsList = new ArrayList<>();
        contactsRecycler = (RecyclerView) findViewById(R.id.contactsRecyclerView);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        contactsAdapter = new SearchContactsAdapter(this, contactsList);
        contactsRecycler.setAdapter(contactsAdapter);

        // Setting the text here triggers the TextWatcher, so the list opens already filtered by
        // the passed text. This relies on contactsList and the adapter existing by this point.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("searchedText")) {
                edtSearch.setText(getIntent().getExtras().getString("searchedText"));
            }
        }

        // getColor returns a packed ARGB int, so the font color attribute receives its decimal
        // form rather than a hex string.
        String htmlText = "<font color='"+ContextCompat.getColor(this,R.color.colorPrimary)+"'> Search Globally</font>.";
        txtSearchGlobally.setText(Html.fromHtml(htmlText));

        txtSearchGlobally.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before finishing so it does not stay open over the previous
                // screen. getCurrentFocus is null when no view has focus, hence the check.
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
            public void onImeBack(EditTextBackEvent ctrl, String text) {

            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Returning false for other actions lets the
                // default IME handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                    txtNoData.setVisibility(View.GONE);

                    // A blank or whitespace-only query leaves the current results unchanged.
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

                // A whitespace-only query counts as empty: it clears the results and hides the
                // clear button instead of matching everything.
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
                if (edtSearch.getText().toString().length() > 0) {
                    // Setting empty text fires onTextChanged, which clears the list. This handler
                    // only has to reset the button and the no-data view.
                    edtSearch.setText("");
                    btnClear.setVisibility(View.GONE);
                    txtNoData.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Loads the contact cache stored as JSON in preferences. An empty string or a null parse
     * result yields an empty list.
     */
    private void initContacts() {
        Type listType = new TypeToken<ArrayList<Contact>>() {
        }.getType();

        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                filteredDataList =
                        new Gson().fromJson(PreferenceManager.getContactList(), listType);
            } else {
                filteredDataList = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
            System.out.println(">>>> loading started got contacts>>>>>>>");

            if (filteredDataList == null) {
                filteredDataList = new ArrayList<>();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            filteredDataList = new ArrayList<>();
        }
    }

    // Matches the query against the space-stripped number or the display name.
    public void filter(String text) {
        // The query arrives trimmed from its callers and is lowercased here. Numbers are compared
        // with spaces removed, so "98 76" in the data matches "9876". Spaces inside the query
        // itself are not removed.
        text = text.toLowerCase(Locale.getDefault());
        contactsList.clear();
        for (Contact c : filteredDataList) {
            if ((c.getFormattedNumber() != null &&
                    c.getFormattedNumber().toLowerCase(Locale.getDefault()).replaceAll(" ", "").contains(text))
                    ||
                    (c.getDisplayName() != null &&
                            c.getDisplayName().toLowerCase(Locale.getDefault()).contains(text))) {
                // Stores the lowercased query on each match, presumably so the adapter can
                // highlight it. The Contact objects are shared with filteredDataList, so this
                // value persists across searches.
                c.setSearchedtext(text);
                contactsList.add(c);
            }
        }
        System.out.println(">>> data size is:::"+contactsList.size());
        contactsAdapter.notifyDataSetChanged();
    }


    /**
     * The response is routed by tag. WHOSTHAT responses carry status.code and a data array, of
     * which only the first element is used. TRUE_SEARCH responses carry top-level name and address
     * fields. Any parse error shows the no-data state.
     */
    protected void callNumberFindApi(final String filter, final String number) {
        System.out.println(">> callNumberFindApi::::" + filter);
        getCallerIdDetail = new GetCallerIdDetail();
        getCallerIdDetail.setInterface(new GetCallerIdDetail.ResponceInterface() {
            @Override
            public void onFinish(int statusCode, String filter, String number) {
                System.out.println(">> callNumberFindApi finished::::");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String filter, String number, int future, String tag) {
                String response = new String(responseBody);
                System.out.println(">> callNumberFindApi found data::::" + response + ":::" + tag);
                if (tag.equalsIgnoreCase(getCallerIdDetail.WHOSTHAT_API_RESPONCE)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getJSONObject("status").getString("code");
                        // The status code is compared as the string "0". Any other value, or an
                        // empty data array (which makes getJSONObject(0) throw), falls through to
                        // setFailureData.
                        if (status.equalsIgnoreCase("0")) {
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            JSONObject data = dataArray.getJSONObject(0);
                            String name = data.getString("title");
                            String numebr = data.getString("number");
                            txtName.setText(name);
                            txtMobileNo.setText(numebr);
                            String[] nameArr = name.split(" ");
                            setProfileTile(nameArr, 0, ivProfile);
                            apiSearchResult.setVisibility(View.VISIBLE);
                            txtNoData.setVisibility(View.GONE);
                            // Calls this listener's own onFinish directly, so finish handling also
                            // runs on a local success.
                            onFinish(0, filter, number);
                        } else {
                            setFailureData();
                        }
                    } catch (Exception e) {
                        setFailureData();
                    }
                } else if (tag.equalsIgnoreCase(getCallerIdDetail.TRUE_SEARCH_API_RESPONSE)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String name = jsonObject.getString("name");
                        String address = jsonObject.getString("address");
                        txtName.setText(name);
                        txtMobileNo.setText(number);
                        txtLocation.setText(address);
                        String[] nameArr = name.split(" ");
                        setProfileTile(nameArr, 0, ivProfile);
                        txtNoData.setVisibility(View.GONE);
                        apiSearchResult.setVisibility(View.VISIBLE);
                        onFinish(0, filter, number);
                    } catch (Exception e) {
                        setFailureData();
                    }

                }
            }

            @Override
            public void onFailure(String filter, int statusCode, String number, String tag) {
                setFailureData();
            }
        });
        getCallerIdDetail.GetData(this, number, filter, 0);
    }

    private void setFailureData() {
        apiSearchResult.setVisibility(View.GONE);
        txtNoData.setVisibility(View.VISIBLE);
    }

    /**
     * Picks an avatar for the profile view. A name starting with a digit or '+' gets a plain image
     * tile. Otherwise the tile shows the initials of the first two words, e.g. "John Smith" gives
     * "JS" and "John" gives "J". A null or empty array falls back to the default drawable.
     */
    private void setProfileTile(String[] tileText, int defaultRes, ImageView ivProfile) {
        final LetterTileProvider tileProvider = new LetterTileProvider(this);
        final int tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        Bitmap resultBitmap = null;
        if (tileText.length > 0) {
            try {
                // An empty first token, as from a name starting with a space, sets no image at
                // all, so the view keeps its previous picture.
                if (tileText[0].length() > 0) {
                    char firstChar = tileText[0].charAt(0);
                    if (('0' <= firstChar && firstChar <= '9') || firstChar == '+') {
                        try {
                            resultBitmap = tileProvider.getImageTile("" + defaultRes, tileSize, tileSize);
                            ivProfile.setImageBitmap(resultBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        if (tileText.length >= 2 && (tileText[0].length() > 0 && tileText[1].length() > 0)) {
                            resultBitmap = tileProvider.getLetterTile(String.valueOf(tileText[0].charAt(0)) + String.valueOf(tileText[1].charAt(0)), "" + defaultRes, tileSize, tileSize);
                        } else if (tileText[0] != null && tileText[0].length() > 0) {
                            resultBitmap = tileProvider.getLetterTile(String.valueOf(tileText[0].charAt(0)), "" + defaultRes, tileSize, tileSize);
                        } else if (tileText[1] != null && tileText[1].length() > 0) {
                            tileText[1].replaceAll(" ", "");
                            resultBitmap = tileProvider.getLetterTile(String.valueOf(tileText[1].charAt(0)), "" + defaultRes, tileSize, tileSize);
                        } else {
                            resultBitmap = tileProvider.getLetterTile("##", "" + defaultRes, tileSize, tileSize);
                        }
                        Glide.with(this).load(resultBitmap).into(ivProfile);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

}
