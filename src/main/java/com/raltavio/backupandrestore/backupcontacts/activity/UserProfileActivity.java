/*
 * Shows one contact's profile screen. onCreate resolves a contacts-provider id from the phone
 * number in the intent, then reads the starred state and the numbers grouped by type. After that
 * it builds the toolbar, the header photo or letter tile, the phone-number rows and the per-number
 * rows for the com.whatsapp package. Two AsyncTasks run in the background: GetLogsList fills the
 * recent-call list, and GetContactDetails fills AllTypeContacts and AllTypeEmails, which the call,
 * message, email and block actions read. Favorite, share, edit and delete go through the contacts
 * provider, while the blocked list and a cached contact list are stored as Gson JSON in
 * PreferenceManager.
 */
package com.raltavio.backupandrestore.backupcontacts.activity;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.backupcontacts.Advertize.LoadAds;
import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.adapters.UserDetailCallAdapter;
import com.raltavio.backupandrestore.backupcontacts.customViews.CustomTextView;
import com.raltavio.backupandrestore.backupcontacts.models.BlockData;
import com.raltavio.backupandrestore.backupcontacts.models.CallLogsData;
import com.raltavio.backupandrestore.backupcontacts.models.Contact;
import com.raltavio.backupandrestore.backupcontacts.models.ContactDetail;
import com.raltavio.backupandrestore.backupcontacts.models.FetchContacts;
import com.raltavio.backupandrestore.backupcontacts.utils.CommonUtils;
import com.raltavio.backupandrestore.backupcontacts.utils.LetterTileProvider;
import com.raltavio.backupandrestore.backupcontacts.utils.LogsManager;
import com.raltavio.backupandrestore.backupcontacts.utils.Permission;
import com.raltavio.backupandrestore.backupcontacts.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * Request code passed to startActivityForResult when editContact opens the system contact
     * editor.
     */
    private static final int EDIT_CONTACT = 1001;
    /**
     * Contacts-provider Data MIME types. fetchWhatsAppContacts filters rows by them, and
     * startWhatsAppCall uses the same value as the intent type so the com.whatsapp package opens
     * that kind of call.
     */
    private final String WHATS_APP_VIDEO_CALL_TYPE = "vnd.android.cursor.item/vnd.com.whatsapp.video.call";
    private final String WHATS_APP_VOICE_CALL_TYPE = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";
    /**
     * Number taken from the intent. It is also the fallback for the title, the call-log query, and
     * call, SMS and block when the detail lists are empty or not loaded yet.
     */
    public String contactNumber = "";
    /**
     * Contacts-provider _ID, resolved from contactNumber in onCreate. It is null when no row
     * matches, the number is empty or read permission is missing, and it is passed on to every
     * favorite, share, edit, delete and detail query.
     */
    public String contactID = "";
    /**
     * Saved in onCreateOptionsMenu so checkBlockAndTakeAction can retitle the block item later. It
     * stays null until the options menu has been created.
     */
    private Menu menu;
    /**
     * Number lists keyed by phone type code, as labelled in getNumberType. Both row builders skip
     * key 0, and removeDuplicates rewrites these lists in place.
     */
    private HashMap<Integer, ArrayList<String>> allNumbersWithType;
    /**
     * Read in onCreate and flipped by the favorite menu item; it chooses the filled or outline
     * star icon.
     */
    private boolean isContactFav = false;
    private TextView txtName, txtRecent;
    private ImageView imgProfile;
    private RecyclerView userDetailCallRecycler;
    private LinearLayout phoneNumbersLayout, lyt_call, lyt_msg, lyt_email, whatsAppLayout;
    private CircleImageView imgProfileTile;
    private LetterTileProvider tileProvider;
    private int tileSize;
    /**
     * Colour array from resources. It is indexed at random for the fallback tile and by a fixed
     * index per action in setImageTile.
     */
    private TypedArray mColors;
    /**
     * Written from the background thread by GetContactDetails, and null until that task has run.
     * ActionDialog checks for null before using them.
     */
    private ArrayList<ContactDetail> AllTypeContacts, AllTypeEmails, AllTypeAddresses;
    /**
     * Kept so onBackPressed can cancel the detail fetch if it is still running.
     */
    private GetContactDetails contactDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        permission = new Permission(this);
        fetchContacts = new FetchContacts(this);
        loadAds = LoadAds.getInstance(this);
        // The "From" extra selects how the contact is found. Any value other than "Contact" or
        // "CallHistory" leaves contactID and contactNumber as empty strings.
        String from = getIntent().getStringExtra("From");
        if (from.equalsIgnoreCase("Contact")) {
            contactID = getIntent().getStringExtra("contactID");
            contactNumber = getIntent().getStringExtra("contactNumber");
            // The toast is only a notice; execution continues with the lookup below.
            if (contactID == null || contactID.equalsIgnoreCase("")) {
                Toast.makeText(this, "No Contact ID Found.", Toast.LENGTH_SHORT).show();
            }
            // The id from the intent is always replaced by a PhoneLookup of contactNumber, so the
            // screen shows whichever contact owns that number.
            contactID = getContactIdFromPhoneNumber(contactNumber);
        } else if (from.equalsIgnoreCase("CallHistory")) {
            contactNumber = getIntent().getStringExtra("contactNumber");
            System.out.println(">>> number is 11::::" + contactNumber);
            contactID = getContactIdFromPhoneNumber(contactNumber);
            System.out.println(">>> number is 22::::" + contactID);
        }

        // These reads run before the views are built because addNumbersLayout and
        // addProfileAccountsLayout both iterate allNumbersWithType.
        isContactFav = fetchContacts.isContactStarred(contactID);
        allNumbersWithType = fetchContacts.getAllTypesOfContacts(this, contactID);
        System.out.println(">>>> all types of numbers:::" + allNumbersWithType.size());

        // Order matters here. setupToolbar installs the support action bar that setData later
        // titles, and initViews binds the layouts and tile fields that setData fills.
        setupToolbar();
        initViews();
        setData();

        // Its results decide whether the email button is visible and which entries the action
        // dialogs list.
        contactDetails = new GetContactDetails();
        contactDetails.execute();
    }

    /**
     * Created at the top of onCreate, before any other method here uses them.
     */
    FetchContacts fetchContacts;
    Permission permission;
    LoadAds loadAds;

    /**
     * Binds the views, prepares the letter-tile provider, starts the call-log fetch and loads the
     * banner ad. tileProvider, tileSize and mColors must be set before setData calls
     * setProfileTile.
     */
    private void initViews() {

        tileProvider = new LetterTileProvider(this);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size_large);
        mColors = getResources().obtainTypedArray(R.array.letter_tile_colors);

        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        imgProfileTile = (CircleImageView) findViewById(R.id.imgProfileTile);
        // Hidden until setData finds that there is no usable photo.
        imgProfileTile.setVisibility(View.GONE);
        txtName = (TextView) findViewById(R.id.txtName);
        txtRecent = (TextView) findViewById(R.id.txtRecent);

        lyt_call = (LinearLayout) findViewById(R.id.lyt_call);
        lyt_msg = (LinearLayout) findViewById(R.id.lyt_msg);
        lyt_email = (LinearLayout) findViewById(R.id.lyt_email);

        lyt_call.setOnClickListener(this);
        lyt_msg.setOnClickListener(this);
        lyt_email.setOnClickListener(this);

        userDetailCallRecycler = (RecyclerView) findViewById(R.id.userDetailCallLogRecycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(UserProfileActivity.this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        userDetailCallRecycler.setLayoutManager(layoutManager);

        // The layout manager is set first so the adapter that GetLogsList attaches in
        // onPostExecute can lay out its rows.
        new GetLogsList(contactNumber).execute();

        phoneNumbersLayout = (LinearLayout) findViewById(R.id.phoneNumbersLayout);
        whatsAppLayout = (LinearLayout) findViewById(R.id.whatsAppLayout);
        // Shown only after addProfileAccountsLayout adds at least one row.
        whatsAppLayout.setVisibility(View.GONE);

        AdView bannerAdView = (AdView) findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(bannerAdView);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation arrow reports RESULT_OK to the caller before closing.
                setResult(RESULT_OK);
                finish();
            }
        });

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // Tracks whether the app bar is fully collapsed. scrollRange is cached on the first
        // callback, and a full collapse gives offset equal to minus that range. Example: range 300
        // and offset -300 sum to 0, so isShow becomes true; any other offset clears it again.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout layout, int offset) {
                if (scrollRange == -1) {
                    scrollRange = layout.getTotalScrollRange();
                }
                if (scrollRange + offset == 0) {
                    isShow = true;
                } else if (isShow) {
                    isShow = false;
                }
            }
        });
    }

    /**
     * Shows the name, the avatar, the toolbar title and the number rows. A blank or null name
     * falls back to contactNumber.
     */
    private void setData() {

        String contactName = fetchContacts.contactName;
        if (contactName == null || (contactName).trim().length() == 0)
            contactName = contactNumber;
        String photo = fetchContacts.photo;
        final String finalName = contactName;
        // The "position" extra only varies the generated tile. A missing key gives 0 from getInt,
        // and missing extras throw, are caught, and also give 0.
        int temp;
        try {
            temp = getIntent().getExtras().getInt("position");
        } catch (Exception e) {
            e.printStackTrace();
            temp = 0;
        }
        final int finalPosition = temp;
        // With a photo path, Glide loads it and the listener picks between photo and tile. Without
        // one, the tile is drawn at once.
        if (photo != null && !photo.equals("")) {
            Glide.with(UserProfileActivity.this).load(photo).
                    listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            imgProfileTile.setVisibility(View.VISIBLE);
                            try {
                                if (finalName != null) {
                                    // The name is split into words so setProfileTile can take up
                                    // to two initials.
                                    String[] temp = finalName.split(" ");
                                    setProfileTile(temp, finalPosition, imgProfileTile);
                                } else {
                                    imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                                    // nextInt(length) always gives an index inside the colour
                                    // array.
                                    imgProfileTile.setColorFilter(mColors.getColor(new Random().nextInt(mColors.length()), 0));
                                }
                            } catch (Exception e1) {
                                imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            imgProfileTile.setVisibility(View.GONE);
                            imgProfile.setVisibility(View.VISIBLE);
                            imgProfile.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(UserProfileActivity.this, ImagePreviewActivity.class);
                                    intent.putExtra("image", fetchContacts.photo);
                                    startActivity(intent);
                                }
                            });
                            return false;
                        }
                    }).into(imgProfile);
        } else {
            imgProfileTile.setVisibility(View.VISIBLE);
            try {
                if (contactName != null) {
                    setProfileTile(contactName.split(" "), finalPosition, imgProfileTile);
                } else {
                    imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (java.lang.Exception e) {
                imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
            }
        }
        getSupportActionBar().setTitle("" + contactName);

        // Both builders call removeDuplicates on the same lists, so the second pass finds them
        // already stripped of spaces and duplicates.
        addNumbersLayout();

        addProfileAccountsLayout();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(i) / (float) maxScroll;
    }

    /**
     * Fades a view in when visibility is VISIBLE and out otherwise. setFillAfter keeps the final
     * alpha; the view's visibility property is not changed.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE) ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Inflates one row per number into phoneNumbersLayout. Tapping a row places a call and tapping
     * its message icon sends an SMS. Key 0 is skipped, and rows appear in HashMap key order.
     */
    private void addNumbersLayout() {

        int numType;
        boolean isNumberDisplayed = false;
        for (int i : allNumbersWithType.keySet()) {

            if (i == 0) {
                continue;
            }
            numType = i;
            // Duplicates are removed first so the loop below runs once per distinct number.
            removeDuplicates(allNumbersWithType.get(i));
            for (int cnt = 0; cnt < allNumbersWithType.get(numType).size(); cnt++) {
                // Example: type 3 gives "Work", while an unlisted type such as 4 gives "Mobile".
                String num_type = getNumberType(numType);
                // Inflating with a null parent means the root's layout_* attributes from the XML
                // are not applied.
                final View notification = LayoutInflater.from(this).inflate(R.layout.user_profile_number_type_item, null);
                LinearLayout numberLayout = (LinearLayout) notification.findViewById(R.id.numberLayout);
                TextView txtNumber = (TextView) notification.findViewById(R.id.txtNumber);
                TextView txtNumberType = (TextView) notification.findViewById(R.id.txtNumberType);
                ImageView icnCall = (ImageView) notification.findViewById(R.id.icnCall);
                ImageView icnMessage = (ImageView) notification.findViewById(R.id.icnMessage);

                // Only the first number shows the call icon
                if (isNumberDisplayed) {
                    icnCall.setVisibility(View.INVISIBLE);
                }

                txtNumber.setText(allNumbersWithType.get(numType).get(cnt));
                txtNumberType.setText(num_type);

                // The number is stored as the view tag so the two shared listeners can read it
                // back without capturing loop variables.
                numberLayout.setTag(allNumbersWithType.get(numType).get(cnt));
                icnMessage.setTag(allNumbersWithType.get(numType).get(cnt));

                numberLayout.setOnClickListener(numberClickListener);
                icnMessage.setOnClickListener(msgClickListener);

                // Set after the first row, so every later row hides its call icon. INVISIBLE keeps
                // the space, so the icons stay aligned.
                isNumberDisplayed = true;
                phoneNumbersLayout.addView(notification);
            }
        }
    }

    /**
     * Strips spaces from each number, then removes duplicates through a HashSet and writes the
     * result back into the same list, so callers see the change. Afterwards the order follows the
     * set, not the input. Example: ["98 76", "9876", "12"] becomes "9876" and "12" in some order.
     * A null element throws inside the try; the numbers already stripped keep their change and
     * deduplication still runs.
     */
    private void removeDuplicates(ArrayList<String> list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, list.get(i).replaceAll(" ", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Set<String> set = new HashSet<>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
    }

    /**
     * Maps the provider's phone type codes to labels: 0 Custom, 1 Home, 2 Mobile, 3 Work, 7 Other.
     * Every other code is labelled "Mobile".
     */
    private String getNumberType(int i) {
        System.out.println(">>>> number type is::::" + i);
        String numType;
        if (i == 0) {
            numType = "Custom";
        } else if (i == 1) {
            numType = "Home";
        } else if (i == 2) {
            numType = "Mobile";
        } else if (i == 3) {
            numType = "Work";
        } else if (i == 7) {
            numType = "Other";
        } else {
            numType = "Mobile";
        }
        return numType;
    }

    /**
     * One listener shared by all number rows. The number comes from the tag set in
     * addNumbersLayout, and a view with no tag does nothing.
     */
    View.OnClickListener numberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                String number = view.getTag().toString();
                CommonUtils.makeCall(UserProfileActivity.this, number);
            }
        }
    };

    /**
     * Same tag-based lookup as numberClickListener, but it sends an SMS instead of calling.
     */
    View.OnClickListener msgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                String number = view.getTag().toString();
                CommonUtils.sendSms(UserProfileActivity.this, number);
            }
        }
    };

    /**
     * For each number, adds a row with voice-call, video-call and message actions through the
     * com.whatsapp package. A row is added only if the contact has a voice-call Data row for that
     * account. The check uses contactID, not the number, so every number gets the same answer;
     * when it fails, break leaves the inner loop for that type and the outer loop goes on.
     */
    private void addProfileAccountsLayout() {
        for (int i : allNumbersWithType.keySet()) {
            if (i == 0) {
                continue;
            }
            int type = i;
            removeDuplicates(allNumbersWithType.get(i));
            for (int cnt = 0; cnt < allNumbersWithType.get(i).size(); cnt++) {
                final View profileItem = LayoutInflater.from(this).inflate(R.layout.user_profile_account_type_item, null);
                TextView txtTitle0 = profileItem.findViewById(R.id.txtTitle0);
                TextView txtTitle1 = profileItem.findViewById(R.id.txtTitle1);
                TextView txtTitle2 = profileItem.findViewById(R.id.txtTitle2);

                // The query is repeated for each row, once per number.
                String id = fetchWhatsAppContacts(contactID, WHATS_APP_VOICE_CALL_TYPE);
                if (id != null) {
                    txtTitle0.setText("Voice call " + allNumbersWithType.get(type).get(cnt));
                    txtTitle1.setText("Video call " + allNumbersWithType.get(type).get(cnt));
                    txtTitle2.setText("Message " + allNumbersWithType.get(type).get(cnt));
                } else {
                    break;
                }

                // Copied into a final local so the anonymous listeners below can capture it.
                final int finalCnt = cnt;
                txtTitle0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each action calls loadAds.showFullAd(1) before launching the
                        // com.whatsapp intent.
                        loadAds.showFullAd(1);
                        startWhatsAppCall(WHATS_APP_VOICE_CALL_TYPE, allNumbersWithType.get(type).get(finalCnt));
                    }
                });

                txtTitle1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadAds.showFullAd(1);
                        startWhatsAppCall(WHATS_APP_VIDEO_CALL_TYPE, allNumbersWithType.get(type).get(finalCnt));
                    }
                });

                txtTitle2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadAds.showFullAd(1);
                        openWhatsAppChat(allNumbersWithType.get(type).get(finalCnt));
                    }
                });

                // The container becomes visible only once it holds a row.
                whatsAppLayout.setVisibility(View.VISIBLE);
                whatsAppLayout.addView(profileItem);
            }
        }
    }

    /**
     * An smsto: URI sent with ACTION_SENDTO and restricted to the com.whatsapp package opens a
     * chat with that number. The empty sms_body leaves the message text blank.
     */
    private void openWhatsAppChat(String number) {
        Uri uri = Uri.parse("smsto:" + number);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra("sms_body", "");
        i.setPackage("com.whatsapp");
        startActivity(i);
    }

    private void startWhatsAppCall(String type, String number) {
        // This local shadows the field, because it is looked up from this particular number.
        String contactID = getContactIdFromPhoneNumber(number);
        String data1 = fetchWhatsAppContacts(contactID, type);
        if (data1 != null) {
            Intent whatsAppIntent = new Intent();
            whatsAppIntent.setAction(Intent.ACTION_VIEW);
            whatsAppIntent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + data1), type);
            whatsAppIntent.setPackage("com.whatsapp");
            startActivity(whatsAppIntent);
        } else {
            Toast.makeText(this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {

        if (contactDetails != null && !contactDetails.isCancelled()) {
            contactDetails.cancel(true);
        }

        loadAds.showFullAd(1);
        super.onBackPressed();
    }

    /**
     * Loads the call log for one number off the main thread and hands it to UserDetailCallAdapter.
     * The number is fixed when the task is constructed.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>> {

        LogsManager logsManager;
        String PhoneNumber = "";

        public GetLogsList(String number) {
            PhoneNumber = number;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the main thread in onPreExecute so the instance is ready before
            // doInBackground uses it.
            logsManager = new LogsManager(UserProfileActivity.this);
            Log.d("Start", "log fetcher start");

        }

        @Override
        protected ArrayList<CallLogsData> doInBackground(Void... voids) {
            return logsManager.getLogs(815, PhoneNumber);
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogsData> callLogsDataArrayList) {
            super.onPostExecute(callLogsDataArrayList);
            System.out.println(">>>> logs data::::" + callLogsDataArrayList.size());
            // The first result creates and attaches the adapter; any later result replaces its
            // data through setData.
            if (userDetailCallAdapter == null) {
                userDetailCallAdapter = new UserDetailCallAdapter(UserProfileActivity.this, callLogsDataArrayList);
                userDetailCallRecycler.setAdapter(userDetailCallAdapter);
            } else {
                userDetailCallAdapter.setData(callLogsDataArrayList);
            }
            // The "Recent" heading is hidden when the list is empty and shown otherwise.
            if (callLogsDataArrayList != null && callLogsDataArrayList.size() == 0) {
                txtRecent.setVisibility(View.GONE);

            } else {
                txtRecent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Created by the first GetLogsList result.
     */
    private UserDetailCallAdapter userDetailCallAdapter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_userprofile, menu);
        this.menu = menu;
        MenuItem favMenu = menu.findItem(R.id.menu_fav);
        if (isContactFav) {
            favMenu.setIcon(R.drawable.icn_fav_selected);
        } else {
            favMenu.setIcon(R.drawable.icn_fav);
        }

        if (CommonUtils.isContactBlocked(contactNumber)) {
            // "Unlock" is the title this code gives the item when the number is already blocked,
            // meaning the next tap unblocks it.
            menu.findItem(R.id.menu_block).setTitle("Unlock");
        } else {
            menu.findItem(R.id.menu_block).setTitle("Block");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_fav:
                // The flag and icon change first, then the starred state is written through
                // fetchContacts.
                isContactFav = !isContactFav;
                if (isContactFav) {
                    item.setIcon(R.drawable.icn_fav_selected);
                    fetchContacts.addContactsToFavorite(contactID);
                } else {
                    item.setIcon(R.drawable.icn_fav);
                    fetchContacts.removeContactFromFavorite(contactID);
                }
                break;
            case R.id.menu_share:
                shareContact(contactID);
                break;
            case R.id.menu_edit:
                editContact(contactID);
                break;
            case R.id.menu_delete:
                deleteConfirmation(contactID);
                break;
            case R.id.menu_block:
                // Blocking goes through ActionDialog, which offers a choice when the contact has
                // several numbers.
                ActionDialog("Block");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the contact's LOOKUP_KEY and shares the vCard URI built from it as EXTRA_STREAM with
     * type text/x-vcard. If no row matches, nothing is shared.
     */
    private void shareContact(String contactID) {
        System.out.println(">>> sharing contact:::" + contactID);

        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.LOOKUP_KEY},
                "_id = " + contactID, null, null);
        System.out.println(">>> sharing contact 11:::" + cursor.getCount());
        if (cursor.moveToFirst()) {
            String lookupKey = cursor.getString(0);
            // Appending the lookup key to CONTENT_VCARD_URI gives a URI that the receiving app
            // reads as a vCard.
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/x-vcard");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, fetchContacts.contactName);
            startActivity(shareIntent);
        }
        cursor.close();
    }

    /**
     * Appends contactID to CONTENT_URI and opens the system editor with EDIT_CONTACT as the
     * request code.
     */
    private void editContact(String contactID) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        Uri uri = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + contactID);
        intent.setData(uri);
        startActivityForResult(intent, EDIT_CONTACT);
    }

    /**
     * Asks before deleting. On confirm, it deletes every raw contact with this CONTACT_ID in one
     * batch, then removes the matching entry from the cached list in preferences. Failures show a
     * toast, and the dialog is dismissed in every case.
     */
    private void deleteConfirmation(final String contactID) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Contact");
        builder.setMessage("Delete this contact ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    ArrayList<ContentProviderOperation> contact = new ArrayList<>();
                    // Deleting by CONTACT_ID removes the raw contact from every account. Once none
                    // remain, the provider drops the aggregate contact as well.
                    ContentProviderOperation deleteOp = ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                            .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?",
                                    new String[]{contactID}).build();
                    contact.add(deleteOp);
                    try {
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, contact);
                        // The preference cache is changed only after the provider batch succeeds.
                        deleteFromPreference(contactID);
                        Toast.makeText(UserProfileActivity.this, "Contact deleted successfully.", Toast.LENGTH_LONG).show();
                    } catch (RemoteException e) {
                        Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Removes the first cached entry whose id matches ignoring case, then rewrites the whole list
     * as JSON. The break stops the loop right after the removal, so no index is read after
     * elements shift. With no match, the list is written back unchanged.
     */
    private void deleteFromPreference(String contactID) {
        ArrayList<Contact> arrayList = getData();
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getContactID().equalsIgnoreCase(contactID)) {
                arrayList.remove(i);
                break;
            }
        }
        PreferenceManager.setContactList(new Gson().toJson(arrayList));
    }

    /**
     * The TypeToken keeps the generic element type, so Gson builds Contact objects instead of
     * maps.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();

    /**
     * Reads the cached contact list. An empty preference or any parse error gives a new empty
     * list, so callers can always iterate the result.
     */
    private ArrayList<Contact> getData() {
        try {
            ArrayList<Contact> arrayList;
            if (!PreferenceManager.getContactList().equals("")) {
                arrayList = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
            } else {
                arrayList = new ArrayList<>();
            }
            return arrayList;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Queries PhoneLookup's filter URI, which matches the number across formats, and returns the
     * _ID of the first matching contact. It returns null on empty input, no match, missing read
     * permission (after a toast) or any exception. The cursor is closed on both the found and the
     * not-found path.
     */
    private String getContactIdFromPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        try {
            if (permission.isCONTACT_READPermissionGranted()) {
                // Uri.encode escapes characters such as '+' and '#' so the whole number stays one
                // path segment.
                Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
                Cursor cursor = getContentResolver().query(contactUri,
                        new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        cursor.close();
                        return id;
                    }
                    cursor.close();
                }
            } else {
                Toast.makeText(this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Queries Data rows that match the MIME type, the com.whatsapp account type and the contact
     * id, and returns the _ID of the last row read. It returns null when no row matches or on any
     * exception. For each row it also queries the contact's display name and closes that cursor.
     */
    private String fetchWhatsAppContacts(String contactId, String type) {
        String data = null;
        try {
            String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data._ID
                    , ContactsContract.Data.ACCOUNT_TYPE, ContactsContract.Data.DATA3};
            String selection = ContactsContract.Data.MIMETYPE + " =? and " + ContactsContract.Data.ACCOUNT_TYPE + "=? and " +
                    ContactsContract.Data.CONTACT_ID + "=?";
            // contactId + "" turns a null id into the text "null", which matches no contact.
            String[] selectionArgs = {type, "com.whatsapp", contactId + ""};
            Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null);

            // An empty result returns null before the loop.
            if (cursor.getCount() <= 0) {
                cursor.close();
                return null;
            }
            while (cursor.moveToNext()) {
                String cId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
                // Overwritten on each row, so several matching rows yield the last row's _ID.
                data = id;
                String nickname = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3));
                Cursor cursor1 = getContentResolver().query(
                        ContactsContract.Contacts.CONTENT_URI,
                        new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                        ContactsContract.Contacts._ID + " =?",
                        new String[]{cId},
                        null);
                while (cursor1.moveToNext()) {
                }
                cursor1.close();
            }
            cursor.close();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Chooses the avatar from the words of a name. If the first character is a digit or '+', it
     * draws the numbered image tile keyed by position. Otherwise it draws a letter tile from the
     * first letters of the first two words, e.g. "Alpha Beta" gives "AB" and "Alpha" gives "A".
     * Any exception, or no words at all, falls back to the default user icon.
     */
    private void setProfileTile(String[] path, int position, ImageView profileImage) {
        if (path.length > 0) {
            try {
                // An empty first word, as when the name starts with a space, draws nothing and
                // leaves the view unchanged.
                if (path[0].length() > 0) {
                    char first = path[0].charAt(0);
                    // Numbers land here because setData uses contactNumber as the name when the
                    // contact has none.
                    if (('0' <= first && first <= '9') || first == '+') {
                        try {
                            profileImage.setImageBitmap(tileProvider.getImageTile("" + position,
                                    tileSize, tileSize));
                        } catch (Exception e) {
                            e.printStackTrace();
                            profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        // This local provider shadows the field of the same name.
                        LetterTileProvider tileProvider = new LetterTileProvider(this);
                        Bitmap letterTile;
                        if (path.length >= 2 && path[0].length() > 0 && path[1].length() > 0) {
                            letterTile = tileProvider.getLetterTile(String.valueOf(path[0].charAt(0)) + String.valueOf(path[1].charAt(0))
                                    , "" + position, tileSize, tileSize);
                        } else {
                            if (path[0] != null && path[0].length() > 0) {
                                letterTile = tileProvider.getLetterTile(String.valueOf(path[0].charAt(0)), "" + position,
                                        tileSize, tileSize);
                            } else {
                                if (path[1] != null && path[1].length() > 0) {
                                    path[1] = path[1].replaceAll(" ", "");
                                    letterTile = tileProvider.getLetterTile(String.valueOf(path[1].charAt(0)), "" + position,
                                            tileSize, tileSize);
                                } else {
                                    // "##" is the tile text used when neither word supplies a
                                    // letter.
                                    letterTile = tileProvider.getLetterTile("##", "" + position, tileSize,
                                            tileSize);
                                }
                            }
                        }
                        profileImage.setImageBitmap(letterTile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            profileImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lyt_call:
                ActionDialog("Call");
                break;
            case R.id.lyt_msg:
                ActionDialog("Msg");
                break;
            case R.id.lyt_email:
                ActionDialog("Email");
                break;
        }
    }

    /**
     * Builds the picker dialog up front but shows it only when there are two or more entries. With
     * exactly one entry it acts on it directly; with none it falls back to contactNumber (not for
     * email) or shows a toast. Example: one number calls at once, while three numbers give a
     * dialog of three rows. Until GetContactDetails finishes the lists are null, so early taps use
     * contactNumber.
     */
    private void ActionDialog(String action) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.contact_detail_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        LinearLayout linear_data = (LinearLayout) dialog.findViewById(R.id.linear_data);
        ImageView imgAction = (ImageView) dialog.findViewById(R.id.imgAction);

        switch (action) {
            case "Call":
                if (AllTypeContacts != null && AllTypeContacts.size() > 1) {
                    dialog.show();
                    setImageTile(imgAction, "Call");
                    setDialogData(linear_data, "Call");
                } else {
                    if (AllTypeContacts != null && AllTypeContacts.size() > 0) {
                        // ContactDetail.getName() holds the number here, and the e-mail address in
                        // the email branch.
                        CommonUtils.makeCall(UserProfileActivity.this, AllTypeContacts.get(0).getName());
                    } else if (contactNumber != null) {
                        CommonUtils.makeCall(UserProfileActivity.this, contactNumber);
                    } else {
                        Toast.makeText(UserProfileActivity.this, "No contact found.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "Msg":
                if (AllTypeContacts != null && AllTypeContacts.size() > 1) {
                    dialog.show();
                    setImageTile(imgAction, "Msg");
                    setDialogData(linear_data, "Msg");
                } else {
                    if (AllTypeContacts != null && AllTypeContacts.size() > 0) {
                        CommonUtils.sendSms(UserProfileActivity.this, AllTypeContacts.get(0).getName());
                    } else if (contactNumber != null) {
                        CommonUtils.sendSms(UserProfileActivity.this, contactNumber);
                    } else {
                        Toast.makeText(UserProfileActivity.this, "No contact found.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "Email":
                if (AllTypeEmails != null && AllTypeEmails.size() > 1) {
                    dialog.show();
                    setImageTile(imgAction, "Email");
                    setDialogData(linear_data, "Email");
                } else {
                    if (AllTypeEmails != null && AllTypeEmails.size() > 0) {
                        CommonUtils.sendEmail(UserProfileActivity.this, AllTypeEmails.get(0).getName());
                    } else {
                        Toast.makeText(UserProfileActivity.this, "No email address found.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case "Block":
                if (AllTypeContacts != null && AllTypeContacts.size() > 1) {
                    dialog.show();
                    // Blocking reuses the call icon for the dialog header.
                    setImageTile(imgAction, "Call");
                    setDialogData(linear_data, "Block");
                } else {
                    if (AllTypeContacts != null && AllTypeContacts.size() > 0) {
                        checkBlockAndTakeAction(AllTypeContacts.get(0).getName());
                    } else if (contactNumber != null) {
                        checkBlockAndTakeAction(contactNumber);
                    } else {
                        Toast.makeText(UserProfileActivity.this, "No contact found.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Flips the blocked state of a number and retitles the menu item to the action that comes
     * next. menu must already exist when this runs.
     */
    private void checkBlockAndTakeAction(String number) {
        if (CommonUtils.isContactBlocked(number)) {
            menu.findItem(R.id.menu_block).setTitle("Block");
            toggleBlockContact(number, false);
        } else {
            menu.findItem(R.id.menu_block).setTitle("Unlock");
            toggleBlockContact(number, true);
        }

    }

    /**
     * Draws the action's icon on a coloured tile. The colour comes from letter_tile_colors at a
     * fixed index per action, with light_gray as the default if that entry holds no colour. Any
     * failure shows the default user icon.
     */
    private void setImageTile(ImageView profileImage, String action) {
        try {
            Resources resources = getResources();
            Bitmap letterTile = null;
            Bitmap icon = null;
            int colorIdx = 0;

            switch (action) {
                case "Call":
                    colorIdx = 6;
                    icon = BitmapFactory.decodeResource(resources, R.drawable.icn_call);
                    break;
                case "Msg":
                    colorIdx = 4;
                    icon = BitmapFactory.decodeResource(resources, R.drawable.icn_msg);
                    break;
                case "Email":
                    colorIdx = 2;
                    icon = BitmapFactory.decodeResource(resources, R.drawable.email);
                    break;
                default:
                    colorIdx = 0;
                    icon = BitmapFactory.decodeResource(resources, R.drawable.user_thumb);
                    break;
            }
            letterTile = tileProvider.getImageTile(tileSize, tileSize,
                    mColors.getColor(colorIdx, getResources().getColor(R.color.light_gray)), icon);
            profileImage.setImageBitmap(letterTile);
        } catch (Exception e) {
            e.printStackTrace();
            profileImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Adds one row per entry. An empty list gets a single "No ... Found." row with id -1, which
     * CreateLayout draws without a type label or click handler.
     */
    private void setDialogData(LinearLayout layout, String action) {

        switch (action) {
            case "Call":
                if (AllTypeContacts.size() > 0) {
                    for (int i = 0; i < AllTypeContacts.size(); i++) {
                        CreateLayout(layout, i, AllTypeContacts.get(i).getName(), AllTypeContacts.get(i).getStrType(), "Call", "Dialog");
                    }
                } else {
                    CreateLayout(layout, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            case "Msg":
                if (AllTypeContacts.size() > 0) {
                    for (int i = 0; i < AllTypeContacts.size(); i++) {
                        CreateLayout(layout, i, AllTypeContacts.get(i).getName(), AllTypeContacts.get(i).getStrType(), "Msg", "Dialog");
                    }
                } else {
                    CreateLayout(layout, -1, "No Contact Found.", "", "", "Dialog");
                }

                break;
            case "Email":
                if (AllTypeEmails.size() > 0) {
                    for (int i = 0; i < AllTypeEmails.size(); i++) {
                        CreateLayout(layout, i, AllTypeEmails.get(i).getName(), AllTypeEmails.get(i).getStrType(), "Email", "Dialog");
                    }
                } else {
                    CreateLayout(layout, -1, "No Email Found.", "", "", "Dialog");
                }
                break;
            case "Block":
                if (AllTypeContacts.size() > 0) {
                    for (int i = 0; i < AllTypeContacts.size(); i++) {
                        CreateLayout(layout, i, AllTypeContacts.get(i).getName(), AllTypeContacts.get(i).getStrType(), "Block", "Dialog");
                    }
                } else {
                    CreateLayout(layout, -1, "No Contact Found.", "", "", "Dialog");
                }

                break;
        }
    }

    /**
     * Builds one dialog row from a value and its type label. Rows with id 1 or more get a 35px top
     * margin to space them from the row above, and id -1 marks a placeholder. A click reads the
     * value back from the text view and runs the action.
     */
    private void CreateLayout(LinearLayout layout, int id, String value, String Strtype, final String action, final String actiontype) {
        LinearLayout linear_layout = new LinearLayout(this);
        linear_layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params_layout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (id >= 1) {
            params_layout.setMargins(0, 35, 0, 0);
        }
        linear_layout.setLayoutParams(params_layout);

        final CustomTextView contactNumber = new CustomTextView(this);
        contactNumber.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        contactNumber.setText(value);
        contactNumber.setTextSize(18f);
        // With no type label, the value itself gets a 5px top margin instead.
        if (Strtype.equalsIgnoreCase("")) {
            LinearLayout.LayoutParams params_text = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params_text.setMargins(0, 5, 0, 0);
            contactNumber.setLayoutParams(params_text);
        }
        linear_layout.addView(contactNumber);

        if (id != -1) {

            CustomTextView txtType = new CustomTextView(this);
            txtType.setFont(getResources().getString(R.string.font_montserrat_light));
            txtType.setText(Strtype);

            if (Strtype.equalsIgnoreCase("")) {
                txtType.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams params_text1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The negative top margin pulls the type label up close to its value.
                params_text1.setMargins(0, -5, 0, 0);
                txtType.setLayoutParams(params_text1);
            }
            linear_layout.addView(txtType);

            linear_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (action) {
                        case "Call":
                            CommonUtils.makeCall(UserProfileActivity.this, contactNumber.getText().toString());
                            break;
                        case "Msg":
                            CommonUtils.sendSms(UserProfileActivity.this, contactNumber.getText().toString());
                            break;
                        case "Email":
                            CommonUtils.sendEmail(UserProfileActivity.this, contactNumber.getText().toString());
                            break;
                        case "Address":
                            CommonUtils.openMap(UserProfileActivity.this, contactNumber.getText().toString());
                            break;
                        case "Block":
                            String number = contactNumber.getText().toString();
                            checkBlockAndTakeAction(number);
                            break;
                    }
                }
            });
        }
        layout.addView(linear_layout);
    }

    /**
     * Loads the blocked list from preferences, or an empty list if it is missing or fails to
     * parse, and builds a BlockData for this number. It adds the record when isAdd is true and the
     * record is absent, removes it when isAdd is false and it is present, and otherwise shows the
     * "already blocked" toast. The list is always written back. Membership is decided by
     * BlockData.equals.
     */
    private void toggleBlockContact(String number, boolean isAdd) {
        Type blockType = new TypeToken<List<BlockData>>() {
        }.getType();
        ArrayList<BlockData> list;
        try {
            if (!PreferenceManager.getBlockContacts().equals("")) {
                list = new Gson().fromJson(PreferenceManager.getBlockContacts(), blockType);
            } else {
                list = new ArrayList<>();
            }
        } catch (Exception e) {
            list = new ArrayList<>();
        }

        // Example: "+1 (555) 010-2000" becomes "15550102000".
        String digitsOnly = number.replaceAll("[^0-9]", "");

        BlockData data = new BlockData();
        data.setNumber(digitsOnly);
        data.setFormattedNumber(number);
        // Contact id, photo and name come from the contact on this screen, whichever of its
        // numbers is blocked.
        data.setContactID(contactID);
        data.setPhoto(fetchContacts.photo);
        data.setName(fetchContacts.contactName);

        if (!list.contains(data) && isAdd) {
            list.add(data);
            Toast.makeText(this, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else if (list.contains(data) && !isAdd) {
            list.remove(data);
            Toast.makeText(this, "Contact unblocked.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Contact already blocked.", Toast.LENGTH_SHORT).show();
        }
        for (BlockData d : list) {
            Log.d("", "blockContact: " + d);
        }
        PreferenceManager.setBlockContacts(new Gson().toJson(list));
    }

    /**
     * Fetches numbers, emails and addresses on a background thread, writing the activity's fields
     * directly. onPostExecute then shows the email button only when at least one email was found.
     * ActionDialog later reads these fields on the main thread.
     */
    public class GetContactDetails extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            AllTypeContacts = fetchContacts.getAllTypeContacts(contactID);
            AllTypeEmails = fetchContacts.getAllEmailAddress(contactID);
            AllTypeAddresses = fetchContacts.getAddresses(contactID);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (AllTypeEmails == null || AllTypeEmails.size() == 0)
                lyt_email.setVisibility(View.GONE);
            else
                lyt_email.setVisibility(View.VISIBLE);
        }
    }

}
