/*
 * Searches the contact list cached in preferences and shows matches in a RecyclerView as the user
 * types. On creation the saved JSON is parsed once into filteredDataList, which holds every
 * contact, while contactsList is the subset bound to SearchContactsAdapter. filter rebuilds that
 * subset from the query and notifies the adapter. Text changes, the keyboard's search action, the
 * clear button and an optional searchedText extra all feed that same filter. callNumberFindApi
 * runs a caller-ID lookup through GetCallerIdDetail and either fills a separate result card with
 * an initials tile or shows the no-data text.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.activity;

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
import com.raltavio.backupandrestore.contactsbackuprestore.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactsbackuprestore.CallerDialog.GetCallerIdDetail;
import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.adapters.SearchContactsAdapter;
import com.raltavio.backupandrestore.contactsbackuprestore.customViews.CustomTextView;
import com.raltavio.backupandrestore.contactsbackuprestore.customViews.EditTextBackEvent;
import com.raltavio.backupandrestore.contactsbackuprestore.models.Contact;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private RecyclerView contactsRecycler;
    private SearchContactsAdapter contactsAdapter;
    /**
     * contactsList is the visible subset handed to the adapter and changed in place.
     * filteredDataList, despite its name, is the full loaded list that filter scans.
     */
    private ArrayList<Contact> contactsList, filteredDataList;
    private ImageView btnClear;
    private EditTextBackEvent edtSearch;
    /**
     * Card shown only after a lookup response parses into a result; setFailureData hides it.
     */
    private RelativeLayout apiSearchResult;
    private TextView txtLocation, txtName, txtMobileNo, txtSim, txtSearchGlobally;
    private CustomTextView txtNoData;
    private CircleImageView ivProfile;
    private LoadAds loadAds;

    /**
     * Kept in a field so the response callback can read its response-type constants.
     */
    private GetCallerIdDetail getCallerIdDetail;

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
        // Listeners are attached before contactsList and the adapter exist. This works because
        // they only fire on later user input or setText calls, which happen after the adapter is
        // created below.
        setSearchViewListeners();
        // Loads the full contact set before any filtering can run.
        initContacts();
        contactsList = new ArrayList<>();
        contactsRecycler = (RecyclerView) findViewById(R.id.contactsRecyclerView);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        contactsAdapter = new SearchContactsAdapter(this, contactsList);
        contactsRecycler.setAdapter(contactsAdapter);
        // Must stay after setAdapter. setText fires the text watcher, which calls filter and
        // notifies contactsAdapter, so any earlier call would reach null fields.
        if(getIntent().getExtras() != null){
            if(getIntent().getExtras().containsKey("searchedText")){
                edtSearch.setText(getIntent().getExtras().getString("searchedText"));
            }
        }

        // Builds a font tag whose colour value is the primary colour int, rendered through
        // Html.fromHtml.
        String text = "<font color='" +
                ContextCompat.getColor(this, R.color.colorPrimary) +
                "'> Search Globally" +
                "</font>.";
        txtSearchGlobally.setText(Html.fromHtml(text));
        txtSearchGlobally.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
                // Hides the soft keyboard using whichever view has focus. With no focused view
                // there is no window token to pass, so the step is skipped.
                View view1 = getCurrentFocus();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
                // Reports RESULT_OK to the caller before closing, with no data intent attached.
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

        // On the IME search action, hides the keyboard and reruns the filter on the trimmed text;
        // blank text leaves the current results untouched. Returning true consumes the action, and
        // other actions fall through to default handling.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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


                // Non-blank text filters on every keystroke and shows the clear icon. Blank or
                // whitespace-only text empties the visible list; for example, typing then deleting
                // "ab" leaves no rows rather than the full contact list.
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
                // Setting empty text fires the watcher's blank branch, which already empties the
                // results, so this listener only resets visibility.
                if (edtSearch.getText().toString().length() > 0) {
                    edtSearch.setText("");
                    btnClear.setVisibility(View.GONE);
                    txtNoData.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Parses the contact JSON cached by PreferenceManager into filteredDataList. An empty string
     * or a JSON null both end as an empty list, so filter can iterate with no null check. A
     * JsonSyntaxException is printed and leaves the field unassigned.
     */
    private void initContacts() {
        // The TypeToken captures the generic ArrayList<Contact> type, which Gson needs in order to
        // build typed elements.
        Type userType = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                filteredDataList = new Gson().fromJson(PreferenceManager.getContactList(), userType);
            } else {
                filteredDataList = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
            System.out.println(">>>> loading started got contacts>>>>>>>");
            if (filteredDataList == null)
                filteredDataList = new ArrayList<>();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds contactsList in place from filteredDataList, keeping each contact whose number or
     * display name contains the query, in the original order, and then notifies the adapter.
     * Matching is case-insensitive under the default locale.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        contactsList.clear();
        for (Contact model : filteredDataList) {
            // Spaces are stripped from the stored number but not from the query. For example,
            // number "98 765 43210" matches query "98765" but not "98 765". A null number or name
            // never matches.
            if ((model.getFormattedNumber() != null && model.getFormattedNumber().toLowerCase(Locale.getDefault()).replaceAll(" ", "").contains(charText))
                    || (model.getDisplayName() != null && model.getDisplayName().toLowerCase(Locale.getDefault()).contains(charText))) {
                // Stores the lowercased query on the Contact itself. That object is shared with
                // filteredDataList, so the value stays set after later searches that do not match
                // it.
                model.setSearchedtext(charText);
                contactsList.add(model);
            }
        }
        System.out.println(">>> data size is:::" + contactsList.size());
        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a caller-ID lookup and renders the outcome in apiSearchResult. The callback tells two
     * response formats apart by apiType. A parse error, a non-zero status or a reported failure
     * ends in setFailureData, and an apiType matching neither constant changes no views.
     */
    protected void callNumberFindApi(String phoneNumber, String formattedPhoneNumber) {
        System.out.println(">> callNumberFindApi::::" + phoneNumber);


        getCallerIdDetail = new GetCallerIdDetail();
        getCallerIdDetail.setInterface(new GetCallerIdDetail.ResponceInterface() {
            @Override
            public void onFinish(int statusCode, String number, String formattedNumber) {
                System.out.println(">> callNumberFindApi finished::::");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response, String phone_number, String formattedPhoneNumber, int selectedApi, String apiType) {

                String result = new String(response);
                System.out.println(">> callNumberFindApi found data::::" + result + ":::" + apiType);

                // Expected shape: status.code equal to "0", compared as a string, plus a data
                // array whose first element supplies title and number. An empty array throws and
                // is handled as a failure.
                if (apiType.equalsIgnoreCase(getCallerIdDetail.WHOSTHAT_API_RESPONCE)) {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        if (jObj.getJSONObject("status").getString("code").equalsIgnoreCase("0")) {
                            JSONObject dataObj = jObj.getJSONArray("data").getJSONObject(0);
                            String name = dataObj.getString("title");
                            String number = dataObj.getString("number");
                            txtName.setText(name);
                            txtMobileNo.setText(number);
                            String names[] = name.split(" ");
                            setProfileTile(names, 0, ivProfile);

                            apiSearchResult.setVisibility(View.VISIBLE);
                            txtNoData.setVisibility(View.GONE);
                            // onFinish is invoked directly after a successful render; here it only
                            // logs.
                            onFinish(0, phone_number, formattedPhoneNumber);
                        } else {
                            setFailureData();
                        }

                    } catch (Exception e) {
                        setFailureData();
                    }
                } else if (apiType.equalsIgnoreCase(getCallerIdDetail.TRUE_SEARCH_API_RESPONSE)) {
                    // This format carries name and address at the top level. The number shown is
                    // the formatted number given to the callback, not one read from the response.
                    try {
                        JSONObject dataObj = new JSONObject(result);

                        String name = dataObj.getString("name");
                        String address = dataObj.getString("address");
                        txtName.setText(name);
                        txtMobileNo.setText(formattedPhoneNumber);
                        txtLocation.setText(address);
                        String names[] = name.split(" ");
                        setProfileTile(names, 0, ivProfile);
                        txtNoData.setVisibility(View.GONE);
                        apiSearchResult.setVisibility(View.VISIBLE);
                        onFinish(0, phone_number, formattedPhoneNumber);
                    } catch (Exception e) {
                        setFailureData();
                    }
                }
            }

            @Override
            public void onFailure(String phone_number, int selectedApi, String formattedPhoneNumber, String apiType) {
                setFailureData();
            }
        });
        getCallerIdDetail.GetData(this, formattedPhoneNumber, phoneNumber, 0);

    }

    /**
     * Hides the result card and shows the no-data text for any failed or unparseable lookup.
     */
    private void setFailureData(){
        apiSearchResult.setVisibility(View.GONE);
        txtNoData.setVisibility(View.VISIBLE);
    }

    /**
     * Draws an avatar from a name split into words. Names starting with a digit or '+' get an
     * image tile keyed by contact_id. Other names get a letter tile of up to two initials: for
     * example, ["Jane","Doe"] gives "JD" and ["Jane"] gives "J". Errors fall back to the default
     * user icon.
     */
    private void setProfileTile(String names[], int contact_id, ImageView ivProfile) {
        LetterTileProvider tileProvider = new LetterTileProvider(this);
        int mAvatarSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        Bitmap tile;
        if (names.length > 0) {
            try {
                // A name with a leading space splits into an empty first word, so " Jane" gives
                // ["", "Jane"]. This check then skips every branch and leaves the image view
                // unchanged.
                if (names[0].length() > 0) {
                    char first = names[0].charAt(0);
                    if (('0' <= first && first <= '9') || first == '+') {
                        try {
                            // contact_id becomes the string key for the tile; callers in this
                            // class pass 0.
                            ivProfile.setImageBitmap(tileProvider.getImageTile(contact_id + "", mAvatarSize, mAvatarSize));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ivProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {

                        if (names.length >= 2 && names[0].length() > 0 && names[1].length() > 0) {
                            tile = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0)) + String.valueOf(names[1].charAt(0)), contact_id + "", mAvatarSize, mAvatarSize);

                        } else if (names[0] != null && names[0].length() > 0) {
                            tile = tileProvider.getLetterTile(String.valueOf(names[0].charAt(0)), contact_id + "", mAvatarSize, mAvatarSize);
                        } else if (names[1] != null && names[1].length() > 0) {
                            names[1].replaceAll(" ", "");
                            tile = tileProvider.getLetterTile(String.valueOf(names[1].charAt(0)), contact_id + "", mAvatarSize, mAvatarSize);
                        } else {
                            tile = tileProvider.getLetterTile("##", contact_id + "", mAvatarSize, mAvatarSize);
                        }

                        Glide.with(this)
                                .load(tile)
                                .into(ivProfile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ivProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            // Reached when the name consists only of spaces, because split drops trailing empty
            // strings; for example, " " gives an empty array.
            ivProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }
}
