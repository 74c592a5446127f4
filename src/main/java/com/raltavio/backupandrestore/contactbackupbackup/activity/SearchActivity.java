/*
 * Searches a contact list held in preferences as the user types and shows the matches in a list;
 * it can also fill a single result card from a remote caller-id lookup. On creation the stored
 * JSON is parsed once into filteredDataList. Each non-empty edit or search action then rebuilds
 * contactsList, the list the adapter shares, from that full list. The remote path runs through
 * callNumberFindApi, whose callbacks either fill the card and draw a letter tile through
 * setProfileTile, or switch to the no-data text through setFailureData.
 */
package com.raltavio.backupandrestore.contactbackupbackup.activity;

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
import com.raltavio.backupandrestore.contactbackupbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactbackupbackup.CallerDialog.GetCallerIdDetail;
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.adapters.SearchContactsAdapter;
import com.raltavio.backupandrestore.contactbackupbackup.customViews.CustomTextView;
import com.raltavio.backupandrestore.contactbackupbackup.customViews.EditTextBackEvent;
import com.raltavio.backupandrestore.contactbackupbackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private RecyclerView contactsRecycler;
    private SearchContactsAdapter contactsAdapter;
    private LoadAds loadAds;
    private GetCallerIdDetail getCallerIdDetail;
    private TextView txtSearchGlobally;
    /**
     * Matches shown by the recycler. The adapter is built on this same list, so filter and the
     * text watcher clear and refill it in place and then call notifyDataSetChanged.
     */
    private ArrayList<Contact> contactsList;
    /**
     * Unfiltered source list that filter scans, filled once by initContacts. It is never null
     * after that method returns, even when the stored data is missing or malformed.
     */
    private ArrayList<Contact> filteredDataList;
    /**
     * Remote lookup result card. It and txtNoData are shown alternately: a successful parse shows
     * the card, and setFailureData shows the text.
     */
    private RelativeLayout apiSearchResult;
    private TextView txtLocation, txtName, txtSim, txtMobileNo;
    private CircleImageView ivProfile;
    private CustomTextView txtNoData;
    private EditTextBackEvent edtSearch;
    private ImageView btnClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Obtained before initViews because initViews loads the banner through it.
        loadAds = LoadAds.getInstance(SearchActivity.this);
        initViews();
        setupToolbar();
    }

    private void initViews() {
        AdView mAdView = (AdView) findViewById(R.id.bannerAdView);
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
        setSearchViewListeners();
        // Must run before any call to filter, since filter iterates filteredDataList.
        initContacts();
        contactsList = new ArrayList<>();
        contactsRecycler = (RecyclerView) findViewById(R.id.contactsRecyclerView);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(this));
        contactsAdapter = new SearchContactsAdapter(SearchActivity.this, contactsList);
        contactsRecycler.setAdapter(contactsAdapter);

        // Runs only after the adapter exists because setText fires the text watcher, which calls
        // filter and notifies contactsAdapter. A non-empty prefilled query therefore shows its
        // matches at once.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("searchedText")) {
            edtSearch.setText(getIntent().getExtras().getString("searchedText"));
        }

        // The color int becomes its decimal string and is spliced into a font tag. The pieces join
        // as the opening tag, the label text, the closing tag and a period.
        String color = ContextCompat.getColor(this, R.color.colorPrimary) + "";
        String perfectText = " Search Globally" + "</font>.";
        String searchLogo = "<font color='" + color + "'>";
        String answer = searchLogo + perfectText;
        txtSearchGlobally.setText(Html.fromHtml(answer));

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

                // Only a focused view supplies a window token to hide the keyboard from. With
                // nothing focused, the keyboard step is skipped and the screen still closes.
                View view = getCurrentFocus();
                if (view != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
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
                // Only the keyboard's search action is consumed by returning true; any other
                // action returns false so the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
                    txtNoData.setVisibility(View.GONE);
                    // A blank or whitespace-only query leaves the current list as it is instead of
                    // filtering.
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
                // Whitespace-only text counts as empty here. The list is emptied and the clear
                // button hidden rather than matching on blanks.
                if (s.toString().trim().length() > 0) {
                    System.out.println(">>> onTextChanged 000::::" + s);
                    btnClear.setVisibility(View.VISIBLE);
                    btnClear.setImageResource(R.drawable.close);
                    btnClear.setVisibility(View.VISIBLE);
                    // Reads the field again rather than using s. Both hold the same text at this
                    // point.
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
                // setText("") triggers the watcher's empty branch, which also clears contactsList.
                // This listener only handles the button and the no-data text.
                if (edtSearch.getText().toString().length() > 0) {
                    edtSearch.setText("");
                    btnClear.setVisibility(View.GONE);
                    txtNoData.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initContacts() {
        // The TypeToken keeps the ArrayList<Contact> element type, so Gson builds Contact objects
        // rather than generic maps.
        Type type = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        try {
            // An empty stored string means nothing has been saved yet, so parsing is skipped and
            // an empty list is used.
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                filteredDataList = new Gson().fromJson(PreferenceManager.getContactList(), type);
            } else {
                filteredDataList = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
            System.out.println(">>>> loading started got contacts>>>>>>>");
            // Gson returns null for JSON that is literally null, so this keeps the list non-null.
            if (filteredDataList == null) {
                filteredDataList = new ArrayList<>();
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Malformed JSON also falls back to an empty list, so search simply finds nothing.
            filteredDataList = new ArrayList<>();
        }
    }

    /**
     * Lower-cases the query with the default locale and keeps each contact whose formatted number
     * contains it, with spaces removed on both sides, or whose display name contains it. Example:
     * query "98 76" becomes "9876" and matches number "+91 9876 543210", compared as
     * "+919876543210". Names keep their spaces, so "jo hn" does not match "John".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        contactsList.clear();
        for (Contact wp : filteredDataList) {
            if (wp.getFormattedNumber() != null && wp.getFormattedNumber().toLowerCase(Locale.getDefault()).replaceAll(" ", "").contains(charText.replaceAll(" ", "")) || (wp.getDisplayName() != null && wp.getDisplayName().toLowerCase(Locale.getDefault()).contains(charText))) {
                // The query is stored on the contact object itself. These objects are shared with
                // filteredDataList, so each keeps the last query that matched it.
                wp.setSearchedtext(charText);
                contactsList.add(wp);
            }
        }
        System.out.println(">>> data size is:::" + contactsList.size());
        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * Registers the response callbacks first, then starts the lookup with Contactnumber, number
     * and index 0. The callback parameters shadow the outer arguments, so the bodies use the
     * values the lookup hands back.
     */
    protected void callNumberFindApi(final String number, final String Contactnumber) {
        System.out.println(">> callNumberFindApi::::" + number);
        getCallerIdDetail = new GetCallerIdDetail();
        getCallerIdDetail.setInterface(new GetCallerIdDetail.ResponceInterface() {
            @Override
            public void onFinish(int mainIndex, String number, String contactNumber) {
                System.out.println(">> callNumberFindApi finished::::");
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2, String number, String Contactnumber, int apiIndex, String TAG) {
                // The raw body is decoded with the platform default charset before being parsed as
                // JSON.
                String responce = new String(arg2);
                System.out.println(">> callNumberFindApi found data::::" + responce + ":::" + TAG);
                // The response TAG picks the parser and is compared case-insensitively. A TAG
                // matching neither constant leaves the screen unchanged.
                if (TAG.equalsIgnoreCase(getCallerIdDetail.WHOSTHAT_API_RESPONCE)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // A status code of "0" is treated as success, and only the first element
                        // of data is read. A missing key or an empty array throws, which lands in
                        // the catch and shows the no-data text.
                        if (jsonObject.getJSONObject("status").getString("code").equalsIgnoreCase("0")) {
                            JSONObject contactData = jsonObject.getJSONArray("data").getJSONObject(0);
                            String contactName = contactData.getString("title");
                            String contactMobileNumber = contactData.getString("number");
                            txtName.setText(contactName);
                            txtMobileNo.setText(contactMobileNumber);
                            // Splitting on single spaces gives the words whose first letters
                            // become the tile initials.
                            String[] nameDiliteDecoded = contactName.split(" ");
                            setProfileTile(nameDiliteDecoded, 0, ivProfile);

                            apiSearchResult.setVisibility(View.VISIBLE);
                            txtNoData.setVisibility(View.GONE);

                            // Called directly on this callback object, so it runs only after the
                            // views are filled.
                            onFinish(0, number, Contactnumber);
                        } else {
                            setFailureData();
                        }


                    } catch (Exception e) {
                        setFailureData();
                    }
                } else if (TAG.equalsIgnoreCase(getCallerIdDetail.TRUE_SEARCH_API_RESPONSE)) {
                    try {
                        JSONObject jsonObjectcontactData = new JSONObject(responce);
                        String contactName = jsonObjectcontactData.getString("name");
                        String address = jsonObjectcontactData.getString("address");
                        txtName.setText(contactName);
                        // This response carries no number, so the number handed back with the
                        // callback is shown instead.
                        txtMobileNo.setText(Contactnumber);
                        txtLocation.setText(address);
                        String[] nameDiliteDecoded = contactName.split(" ");
                        setProfileTile(nameDiliteDecoded, 0, ivProfile);

                        txtNoData.setVisibility(View.GONE);
                        apiSearchResult.setVisibility(View.VISIBLE);
                        onFinish(0, number, Contactnumber);

                    } catch (Exception e) {
                        setFailureData();
                    }
                }
            }

            @Override
            public void onFailure(String arg0, int apiIndex, String number, String Contactnumber) {
                setFailureData();
            }
        });
        getCallerIdDetail.GetData(SearchActivity.this, Contactnumber, number, 0);
    }

    private void setFailureData() {
        apiSearchResult.setVisibility(View.GONE);
        txtNoData.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses the avatar from the first characters of the name words. A first word starting with a
     * digit or '+' gets an image tile, and any other first word gets one or two initials. If the
     * first word is empty, for example in a name that starts with a space, no image is set and the
     * view keeps its previous drawable. Any exception falls back to the default user icon.
     */
    private void setProfileTile(String[] nameDiliteDecoded, int childPosition, ImageView imageView) {
        LetterTileProvider mLetterTileProvider = new LetterTileProvider(SearchActivity.this);
        int tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

        if (nameDiliteDecoded.length > 0) {
            try {
                String firstName = nameDiliteDecoded[0];
                if (firstName.length() > 0) {
                    char firstLetter = firstName.charAt(0);
                    // Names starting with a digit or '+' are numbers and get an image tile instead of letters
                    if ('0' <= firstLetter && firstLetter <= '9' || firstLetter == '+') {
                        try {
                            imageView.setImageBitmap(mLetterTileProvider.getImageTile(childPosition + "", tileSize, tileSize));
                        } catch (Exception e) {
                            e.printStackTrace();
                            imageView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap tilebitmap;
                        // Two non-empty words give two initials: "Jane Doe" gives "JD", while
                        // "Jane" alone gives "J".
                        if (nameDiliteDecoded.length >= 2 && nameDiliteDecoded[0].length() > 0 && nameDiliteDecoded[1].length() > 0) {
                            String matched = String.valueOf(nameDiliteDecoded[0].charAt(0)) + String.valueOf(nameDiliteDecoded[1].charAt(0));
                            tilebitmap = mLetterTileProvider.getLetterTile(matched, childPosition + "", tileSize, tileSize);
                        } else if (nameDiliteDecoded[0] != null && nameDiliteDecoded[0].length() > 0) {
                            tilebitmap = mLetterTileProvider.getLetterTile(String.valueOf(nameDiliteDecoded[0].charAt(0)), childPosition + "", tileSize, tileSize);
                        } else if (nameDiliteDecoded[1] != null && nameDiliteDecoded[1].length() > 0) {
                            nameDiliteDecoded[1].replaceAll(" ", "");
                            tilebitmap = mLetterTileProvider.getLetterTile(String.valueOf(nameDiliteDecoded[1].charAt(0)), childPosition + "", tileSize, tileSize);
                        } else {
                            tilebitmap = mLetterTileProvider.getLetterTile("##", childPosition + "", tileSize, tileSize);
                        }

                        // The generated bitmap is handed to Glide, which sets it into the view.
                        Glide.with(SearchActivity.this)
                                .load(tilebitmap)
                                .into(imageView);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                imageView.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_user_default_white);
        }
    }
}
