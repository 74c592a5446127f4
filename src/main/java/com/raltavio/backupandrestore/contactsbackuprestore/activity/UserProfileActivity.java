/*
 * Shows one phone contact's profile screen. onCreate resolves a contact ID from the intent's
 * number and reads the starred state and typed numbers through FetchContacts. It then fills the
 * toolbar, the header photo or letter tile, one row per number and, when the contact has
 * com.whatsapp data rows, call and chat rows for each number. Two AsyncTasks run off the main
 * thread: GetLogsList fills the call-history list for contactNumber, and GetContactDetails loads
 * the numbers, emails and addresses that the call, message, email and block actions read later.
 * Deletions and blocks are also written as JSON lists through PreferenceManager.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.activity;

import android.app.Dialog;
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
import com.raltavio.backupandrestore.contactsbackuprestore.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.adapters.UserDetailCallAdapter;
import com.raltavio.backupandrestore.contactsbackuprestore.customViews.CustomTextView;
import com.raltavio.backupandrestore.contactsbackuprestore.models.BlockData;
import com.raltavio.backupandrestore.contactsbackuprestore.models.CallLogsData;
import com.raltavio.backupandrestore.contactsbackuprestore.models.Contact;
import com.raltavio.backupandrestore.contactsbackuprestore.models.ContactDetail;
import com.raltavio.backupandrestore.contactsbackuprestore.models.FetchContacts;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.CommonUtils;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.LogsManager;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.Permission;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * State is filled in two phases. onCreate sets contactID, contactNumber and allNumbersWithType
 * synchronously, while AllTypeContacts, AllTypeEmails and AllTypeAddresses stay null until
 * GetContactDetails finishes in the background. Because of that, every action that reads those
 * lists checks for null first and falls back to contactNumber.
 */
public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
    /**
     * Request code passed to startActivityForResult by editContact.
     */
    private static final int EDIT_CONTACT = 1001;
    /**
     * MIME types of contacts-provider data rows under the com.whatsapp account. They serve both as
     * the selection filter in fetchWhatsAppContacts and as the intent data type in
     * startWhatsAppCall, so each constant must match exactly the type stored in the row.
     */
    private final String WHATS_APP_VIDEO_CALL_TYPE = "vnd.android.cursor.item/vnd.com.whatsapp.video.call";
    private final String WHATS_APP_VOICE_CALL_TYPE = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";
    /**
     * Number taken from the intent. It is the key for the call-log query and the fallback target
     * for call, message and block when no typed numbers are loaded.
     */
    public String contactNumber = "";
    /**
     * Contact row ID resolved from contactNumber by a PhoneLookup query. It stays null when the
     * number is empty, nothing matches or the read permission is missing.
     */
    public String contactID = "";
    private GetContactDetails contactDetails;
    /**
     * Gson type for List<Contact>, built once in the constructor and used by getData to parse the
     * stored contact list.
     */
    Type contactType;
    private ImageView imgProfile;
    private CircleImageView imgProfileTile;
    private TextView txtName, txtRecent;
    /**
     * Tile colours from resources. setImageTile reads fixed indexes from it and the photo-failure
     * path picks a random index.
     */
    private TypedArray mColors;
    /**
     * Pixel size of the large letter tile, used for both the width and the height of every
     * generated tile.
     */
    private int tileSize;
    /**
     * Written by GetContactDetails on a background thread and null until it has run. Each
     * ContactDetail's getName() holds the value acted on (a number or an address) and getStrType()
     * holds its label.
     */
    private ArrayList<ContactDetail> AllTypeContacts, AllTypeEmails, AllTypeAddresses;
    private UserDetailCallAdapter userDetailCallAdapter;
    private LetterTileProvider tileProvider;
    /**
     * Shared by every number row. The target number is read from the clicked view's tag, which
     * addNumbersLayout sets, so one listener instance can serve all rows.
     */
    private View.OnClickListener numberClickListener;
    private View.OnClickListener msgClickListener;
    private RecyclerView userDetailCallRecycler;
    private LinearLayout phoneNumbersLayout, whatsAppLayout;
    /**
     * Phone type constant from ContactsContract mapped to the numbers of that type. Entries with
     * key 0 are skipped by both row builders, and removeDuplicates rewrites the lists in place.
     */
    private HashMap<Integer, ArrayList<String>> allNumbersWithType;
    private Permission permission;
    /**
     * Starred state read in onCreate. It picks the favourite icon when the menu is built and is
     * flipped by the menu_fav item.
     */
    private boolean isContactFav = false;
    private FetchContacts fetchContacts;
    private LinearLayout lyt_call, lyt_msg, lyt_email;
    /**
     * Kept so checkBlockAndTakeAction can retitle the block item. It is null until
     * onCreateOptionsMenu has run.
     */
    private Menu menu;
    private LoadAds loadAds;

    /**
     * The listeners need only the activity reference and no views, so they are built here, before
     * onCreate. The views that use them are created later.
     */
    public UserProfileActivity() {
        numberClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A view with no tag is ignored. A click therefore only acts on rows that
                // addNumbersLayout tagged with a number.
                if (v.getTag() != null) {
                    String number = v.getTag().toString();
                    CommonUtils.makeCall(UserProfileActivity.this, number);
                }
            }
        };
        msgClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    String number = v.getTag().toString();
                    CommonUtils.sendSms(UserProfileActivity.this, number);
                }
            }
        };
        // An anonymous TypeToken subclass keeps the generic argument, so Gson produces Contact
        // objects rather than untyped maps.
        contactType = new TypeToken<List<Contact>>() {
        }.getType();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. The FetchContacts queries fill the fields that setData
        // reads. setupToolbar runs before setData because setData sets the action-bar title.
        // initViews runs before setData because setData writes into the views and layouts it looks
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        permission = new Permission(this);
        fetchContacts = new FetchContacts(this);
        loadAds = LoadAds.getInstance(UserProfileActivity.this);
        // The "From" extra decides which extras are read. Both known branches end with contactID
        // resolved from contactNumber; any other value leaves contactID as the empty default.
        String from = getIntent().getStringExtra("From");
        if (from.equalsIgnoreCase("Contact")) {
            contactID = getIntent().getStringExtra("contactID");
            contactNumber = getIntent().getStringExtra("contactNumber");
            if (contactID == null || contactID.equalsIgnoreCase(""))
                Toast.makeText(this, "No Contact ID Found.", Toast.LENGTH_SHORT).show();
            contactID = getContactIdFromPhoneNumber(contactNumber);
        } else if (from.equalsIgnoreCase("CallHistory")) {
            contactNumber = getIntent().getStringExtra("contactNumber");
            System.out.println(">>> number is 11::::" + contactNumber);
            contactID = getContactIdFromPhoneNumber(contactNumber);
            System.out.println(">>> number is 22::::" + contactID);
        }
        // Read before the options menu is created, so onCreateOptionsMenu can show the matching
        // favourite icon.
        isContactFav = fetchContacts.isContactStarred(contactID);
        // The resulting map is read by both addNumbersLayout and addProfileAccountsLayout during
        // setData.
        allNumbersWithType = fetchContacts.getAllTypesOfContacts(this, contactID);
        System.out.println(">>>> all types of numbers:::" + allNumbersWithType.size());
        setupToolbar();
        initViews();
        setData();
        // Kept in a field so that onBackPressed can cancel it while it is still running.
        contactDetails = new GetContactDetails();
        contactDetails.execute();
    }

    private void initViews() {
        tileProvider = new LetterTileProvider(UserProfileActivity.this);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size_large);
        mColors = getResources().obtainTypedArray(R.array.letter_tile_colors);
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        imgProfileTile = findViewById(R.id.imgProfileTile);
        // Hidden by default. setData shows it when there is no photo or when loading the photo
        // fails.
        imgProfileTile.setVisibility(View.GONE);
        txtName = (TextView) findViewById(R.id.txtName);
        txtRecent = (TextView) findViewById(R.id.txtRecent);

        lyt_call = (LinearLayout) findViewById(R.id.lyt_call);
        lyt_msg = (LinearLayout) findViewById(R.id.lyt_msg);
        lyt_email = (LinearLayout) findViewById(R.id.lyt_email);
        // The activity itself handles these three buttons; onClick dispatches them by view id.
        lyt_call.setOnClickListener(this);
        lyt_msg.setOnClickListener(this);
        lyt_email.setOnClickListener(this);

        userDetailCallRecycler = (RecyclerView) findViewById(R.id.userDetailCallLogRecycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        userDetailCallRecycler.setLayoutManager(linearLayoutManager);
        // Started only after userDetailCallRecycler and txtRecent are assigned, because its
        // onPostExecute writes to both on the main thread.
        new GetLogsList(contactNumber).execute();
        phoneNumbersLayout = (LinearLayout) findViewById(R.id.phoneNumbersLayout);
        whatsAppLayout = (LinearLayout) findViewById(R.id.whatsAppLayout);
        // Stays hidden unless addProfileAccountsLayout adds at least one row.
        whatsAppLayout.setVisibility(View.GONE);
        AdView bannerAdView1 = findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(bannerAdView1);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow returns RESULT_OK to the caller before closing the screen.
                setResult(RESULT_OK);
                finish();
            }
        });

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // Tracks whether the app bar is fully collapsed. scrollRange is cached on the first
        // callback. verticalOffset is zero or negative, so with a range of 400 an offset of -400
        // gives 400 + -400 == 0, which means fully collapsed.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {

                    isShow = true;
                } else if (isShow) {

                    isShow = false;
                }
            }
        });
    }

    private void setData() {
        // A blank name falls back to the number. For example, "  " trims to length 0, so
        // contactNumber is shown and used for the tile.
        String name = fetchContacts.contactName;
        if (name == null || name.trim().length() == 0)
            name = contactNumber;
        String thumb = fetchContacts.photo;
        int position;
        try {
            Bundle bundle = getIntent().getExtras();
            // The "position" extra is used as the tile key. Bundle.getInt returns 0 for a missing
            // key, and a missing bundle throws, which the catch also turns into 0.
            position = bundle.getInt("position");
        } catch (Exception e) {
            e.printStackTrace();
            position = 0;
        }
        // With a photo path, Glide loads it into imgProfile. The listener swaps to the letter tile
        // if loading fails; on success it hides the tile and makes the photo open
        // ImagePreviewActivity. Both callbacks return false, so Glide still performs its own
        // handling of the result.
        if (thumb != null && !thumb.equals("")) {
            // Copies are needed because the anonymous listener can only capture effectively final
            // locals, and name is reassigned above.
            String finalName = name;
            String finalName1 = name;
            int finalPosition = position;
            Glide.with(this)
                    .load(thumb)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            imgProfileTile.setVisibility(View.VISIBLE);
                            try {
                                if (finalName != null) {
                                    // The name is split on single spaces, and setProfileTile
                                    // builds initials from the first two words.
                                    String[] temp = finalName1.split(" ");
                                    setProfileTile(temp, finalPosition, imgProfileTile);
                                } else {

                                    imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                                    // With no name, the default icon is tinted with a random
                                    // colour from mColors.
                                    imgProfileTile.setColorFilter(mColors.getColor(new Random().nextInt(mColors.length()), 0));
                                }
                            } catch (Exception e1) {
                                imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            imgProfileTile.setVisibility(View.GONE);
                            imgProfile.setVisibility(View.VISIBLE);
                            imgProfile.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(UserProfileActivity.this, ImagePreviewActivity.class);
                                    i.putExtra("image", fetchContacts.photo);
                                    startActivity(i);
                                }
                            });
                            return false;
                        }

                    })
                    .into(imgProfile);
        } else {
            // No photo path: the tile is shown at once and imgProfile is left untouched.
            imgProfileTile.setVisibility(View.VISIBLE);
            try {
                if (name != null) {
                    String[] temp = name.split(" ");
                    setProfileTile(temp, position, imgProfileTile);
                } else {
                    imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
            }
        }
        getSupportActionBar().setTitle("" + name);
        // Both builders walk allNumbersWithType. addNumbersLayout normalises each list first, so
        // addProfileAccountsLayout sees the deduplicated lists.
        addNumbersLayout();
        addProfileAccountsLayout();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        appBarLayout.getTotalScrollRange();
        Math.abs(i);
    }

    /**
     * Fades between full transparency and full opacity in the direction given by visibility.
     * setFillAfter keeps the final alpha after the animation ends; the view's visibility property
     * itself is never changed.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Inflates one row per number for every nonzero type, in HashMap key order. Each list is
     * deduplicated in place before it is iterated. For example, {2: [a, b], 1: [c]} yields three
     * rows.
     */
    private void addNumbersLayout() {
        boolean added = false;
        Iterator it = allNumbersWithType.keySet().iterator();
        while (it.hasNext()) {
            int type = (int) it.next();
            if (type != 0) {
                removeDuplicates(allNumbersWithType.get(type));
                for (int i = 0; i < allNumbersWithType.get(type).size(); i++) {
                    String numberType = getNumberType(type);
                    View childLayout = LayoutInflater.from(this).inflate(R.layout.user_profile_number_type_item, null);
                    LinearLayout numberLayout = childLayout.findViewById(R.id.numberLayout);
                    TextView txtNumber = childLayout.findViewById(R.id.txtNumber);
                    TextView txtNumberType = childLayout.findViewById(R.id.txtNumberType);
                    ImageView icnCall = childLayout.findViewById(R.id.icnCall);
                    ImageView icnMessage = childLayout.findViewById(R.id.icnMessage);
                    // Only the first row keeps its call icon. Later rows set it INVISIBLE rather
                    // than GONE, so their width and alignment match the first row.
                    if (added)
                        icnCall.setVisibility(View.INVISIBLE);
                    txtNumber.setText(allNumbersWithType.get(type).get(i));
                    txtNumberType.setText(numberType);
                    // The row and its message icon both carry the number as a tag. A row click
                    // calls the number and an icon click sends it an SMS, through the shared
                    // listeners.
                    numberLayout.setTag(allNumbersWithType.get(type).get(i));
                    icnMessage.setTag(allNumbersWithType.get(type).get(i));
                    numberLayout.setOnClickListener(numberClickListener);
                    icnMessage.setOnClickListener(msgClickListener);
                    phoneNumbersLayout.addView(childLayout);
                    added = true;
                }
            }
        }
    }

    /**
     * Strips spaces from every entry and then rebuilds the list from a HashSet, so "12 34" and
     * "1234" end up as one entry. The resulting order is not the original order. A null element
     * throws inside the try, which stops the space stripping at that point.
     */
    private void removeDuplicates(ArrayList<String> al) {
        try {
            for (int i1 = 0; i1 < al.size(); i1++) {
                String tempPhone = al.get(i1);
                tempPhone = tempPhone.replaceAll(" ", "");
                al.set(i1, tempPhone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // create a Set from the List to remove duplicates
        Set<String> set = new HashSet<>(al);
        al.clear();
        // add back elements from Set to List
        al.addAll(set);
    }

    /**
     * Maps a ContactsContract phone type to its label. Any type not listed, for example a fax
     * type, falls through and keeps the "Mobile" default.
     */
    private String getNumberType(int type) {
        String result = "Mobile";
        System.out.println(">>>> number type is::::" + type);
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                result = "Home";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                result = "Work";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                result = "Mobile";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                result = "Other";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                result = "Custom";
                break;
        }
        return result;
    }

    /**
     * For each number, adds a row with voice-call, video-call and chat entries. Rows are added
     * only when the contact has a com.whatsapp voice-call data row. Each click shows a full-screen
     * ad before launching the action. type and pos are captured as finals so every listener acts
     * on its own number.
     */
    private void addProfileAccountsLayout() {
        Iterator iterator = allNumbersWithType.keySet().iterator();
        while (iterator.hasNext()) {
            final int type = (int) iterator.next();
            if (type != 0) {
                removeDuplicates(allNumbersWithType.get(type));
                for (int i = 0; i < allNumbersWithType.get(type).size(); i++) {
                    View childLayout = LayoutInflater.from(this).inflate(R.layout.user_profile_account_type_item, null);
                    TextView txtTitle0 = childLayout.findViewById(R.id.txtTitle0);
                    TextView txtTitle1 = childLayout.findViewById(R.id.txtTitle1);
                    TextView txtTitle2 = childLayout.findViewById(R.id.txtTitle2);
                    // The query depends only on contactID, not on the number, so it returns the
                    // same result on every pass. A null result breaks out of the loop for the
                    // whole type.
                    String whatsAppContact = fetchWhatsAppContacts(contactID, WHATS_APP_VOICE_CALL_TYPE);
                    if (whatsAppContact == null) {
                        //hiding whatsapp option if the contact is not available on
                        //whatsapp
                        break;
                    }
                    txtTitle0.setText("Voice call " + allNumbersWithType.get(type).get(i));
                    txtTitle1.setText("Video call " + allNumbersWithType.get(type).get(i));
                    txtTitle2.setText("Message " + allNumbersWithType.get(type).get(i));
                    final int pos = i;
                    txtTitle0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadAds.showFullAd(1);
                            startWhatsAppCall(WHATS_APP_VOICE_CALL_TYPE, allNumbersWithType.get(type).get(pos));
                        }
                    });
                    txtTitle1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadAds.showFullAd(1);
                            startWhatsAppCall(WHATS_APP_VIDEO_CALL_TYPE, allNumbersWithType.get(type).get(pos));
                        }
                    });
                    txtTitle2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadAds.showFullAd(1);
                            openWhatsAppChat(allNumbersWithType.get(type).get(pos));
                        }
                    });
                    // The container becomes visible only here, once at least one row has been
                    // added.
                    whatsAppLayout.setVisibility(View.VISIBLE);
                    whatsAppLayout.addView(childLayout);
                }
            }
        }
    }

    private void openWhatsAppChat(String number) {
        // An smsto: URI with ACTION_SENDTO, limited by setPackage to com.whatsapp, opens a chat
        // with the number in that package only.
        Uri uri = Uri.parse("smsto:" + number);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra("sms_body", "");
        sendIntent.setPackage("com.whatsapp");
        startActivity(sendIntent);
    }

    private void startWhatsAppCall(String type, String number) {
        // Resolves the contact ID again for this specific number, because the number may belong to
        // another contact than contactID. displayName then receives the data row's _ID from
        // fetchWhatsAppContacts.
        String contactID = getContactIdFromPhoneNumber(number);
        String displayName = fetchWhatsAppContacts(contactID, type);
        if (displayName != null) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_VIEW);
            // The intent's data is the contacts-provider data row for that _ID, and its type is
            // the call MIME type. Together with the package, this lets com.whatsapp start a voice
            // or video call for that row.
            sendIntent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + displayName), type);
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } else {
            Toast.makeText(this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling stops GetContactDetails from running its onPostExecute view updates after the
        // screen closes.
        if (contactDetails != null && !contactDetails.isCancelled())
            contactDetails.cancel(true);
        loadAds.showFullAd(1);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_userprofile, menu);
        this.menu = menu;
        MenuItem menuFav = menu.findItem(R.id.menu_fav);
        if (isContactFav) {
            menuFav.setIcon(R.drawable.icn_fav_selected);
        } else {
            menuFav.setIcon(R.drawable.icn_fav);
        }
        // The block item's title offers the opposite of the current state, judged by
        // contactNumber: "Unlock" when already blocked, "Block" otherwise.
        if (CommonUtils.isContactBlocked(contactNumber)) {
            menu.findItem(R.id.menu_block).setTitle("Unlock");
        } else {
            menu.findItem(R.id.menu_block).setTitle("Block");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_fav:
                // The local flag and the icon flip first, then the change is written to the
                // provider through FetchContacts.
                isContactFav = !isContactFav;
                if (isContactFav) {
                    item.setIcon(R.drawable.icn_fav_selected);
                    fetchContacts.addContactsToFavorite(contactID);
                } else {
                    item.setIcon(R.drawable.icn_fav);
                    fetchContacts.removeContactFromFavorite(contactID);
                }
                break;
            case R.id.menu_edit:
                editContact(contactID);
                break;
            case R.id.menu_delete:
                deleteConfirmation(contactID);
                break;
            case R.id.menu_block:
                // Blocking goes through ActionDialog, which lets the user pick a number when the
                // contact has several.
                ActionDialog("Block");
                break;
            case R.id.menu_share:
                shareContact(contactID);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the contact's LOOKUP_KEY by row ID and shares the vCard URI built from it with the
     * vCard MIME type. If no row matches, nothing is sent.
     */
    private void shareContact(String id) {
        Uri uri = null;
        System.out.println(">>> sharing contact:::" + id);
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, ContactsContract.CommonDataKinds.Phone._ID + " = ?", new String[]{String.valueOf(id)}, null);
        System.out.println(">>> sharing contact 11:::" + cursor.getCount());
        if (cursor.moveToFirst()) {
            String lookupKey = cursor.getString(0);
            cursor.close();
            uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType(ContactsContract.Contacts.CONTENT_VCARD_TYPE);
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.putExtra(Intent.EXTRA_SUBJECT, fetchContacts.contactName);
            startActivity(i);
        } else {
            cursor.close();
        }
    }

    /**
     * Opens the system editor for the URI made by appending id to Contacts.CONTENT_URI, with
     * EDIT_CONTACT as the request code.
     */
    private void editContact(String id) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        Uri uri = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + id);
        intent.setData(uri);
        startActivityForResult(intent, EDIT_CONTACT);
    }

    private void deleteConfirmation(String contactID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Contact");
        builder.setMessage("Delete this contact ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    ArrayList<android.content.ContentProviderOperation> ops = new ArrayList<>();
                    // One batch operation deletes every raw contact whose CONTACT_ID matches,
                    // which removes the aggregated contact as a whole.
                    ops.add(android.content.ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{contactID}).build());
                    try {
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                        // Runs only when applyBatch returned without throwing, so the stored list
                        // drops the entry only after the provider deletion succeeded.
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
                // The dialog closes whether the deletion succeeded or failed.
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Removes only the first entry whose ID matches, ignoring case, then writes the whole list
     * back as JSON.
     */
    private void deleteFromPreference(String id) {
        ArrayList<Contact> temp = getData();
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).getContactID().equalsIgnoreCase(id)) {
                temp.remove(i);
                break;
            }
        }
        PreferenceManager.setContactList(new Gson().toJson(temp));
    }

    /**
     * Returns the stored contacts, or a new empty list when nothing is stored or when parsing
     * throws. Callers can therefore always iterate the result.
     */
    private ArrayList<Contact> getData() {
        ArrayList<Contact> temp;
        try {
            if (!PreferenceManager.getContactList().equals(""))
                temp = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
            else
                temp = new ArrayList<>();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            temp = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
            temp = new ArrayList<>();
        }
        return temp;
    }

    private String getContactIdFromPhoneNumber(String number) {
        // Empty or null input returns null without querying.
        if (TextUtils.isEmpty(number))
            return null;
        try {
            if (permission.isCONTACT_READPermissionGranted()) {
                // PhoneLookup's filter URI takes the encoded number and lets the provider match
                // formatted variants of it. The first matching row's _ID is returned, and the
                // cursor is closed on both the found and not-found paths.
                Uri contactLookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                Cursor cursor = getContentResolver().query(contactLookupUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        cursor.close();
                        return contactID;
                    }
                    cursor.close();
                }
            } else {
                // Without contact read permission, the method shows a toast and returns null.
                // contactID then stays null for the later queries.
                Toast.makeText(this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the _ID of a data row with the given MIME type that belongs to a com.whatsapp raw
     * contact of contact id. The loop overwrites phoneNumber, so the last row read wins. The
     * result is null when no row matches or when the query throws before any row is read.
     */
    private String fetchWhatsAppContacts(String id, String type) {
        String phoneNumber = null;
        Uri uriPhone = ContactsContract.Data.CONTENT_URI;
        Cursor contactListCursor = null;
        try {
            String selection = ContactsContract.Data.MIMETYPE + " =? and " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=? and " + ContactsContract.Data.CONTACT_ID + "=?";
            String[] projection = new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data._ID, ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.Data.DATA3};
            // Appending "" turns a null id into the text "null", so the selection argument is
            // never null.
            String[] selectionArgs = new String[]{type, "com.whatsapp", id + ""};
            contactListCursor = getContentResolver().query(uriPhone, projection, selection, selectionArgs, null);
            // Zero rows returns null. Callers treat null as meaning the contact has no such row.
            if (contactListCursor.getCount() <= 0) {
                return null;
            }
            while (contactListCursor.moveToNext()) {
                String contactId = contactListCursor.getString(contactListCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                phoneNumber = contactListCursor.getString(contactListCursor.getColumnIndex(ContactsContract.Data._ID));
                contactListCursor.getString(contactListCursor.getColumnIndex(ContactsContract.Data.DATA3));
                Cursor nameCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts._ID + " =?", new String[]{contactId}, null);
                while (nameCursor.moveToNext()) {
                }
                nameCursor.close();
            }
            contactListCursor.close();
            return phoneNumber;
        } catch (Exception ex) {
            return phoneNumber;
        } finally {
            if (contactListCursor != null && !contactListCursor.isClosed())
                contactListCursor.close();
        }
    }

    /**
     * Draws the header tile from the name's words. If the first word starts with a digit or '+',
     * as in "+12", an image tile keyed by position is used. Otherwise initials are used: "Ana Lee"
     * gives "AL" and "Ana" gives "A". A name whose first word is empty, such as one starting with
     * a space, leaves the image unchanged. Any exception falls back to the default icon.
     */
    private void setProfileTile(String[] temp, int position, ImageView imgProfile) {
        if (temp.length > 0) {
            try {
                if (temp[0].length() > 0) {
                    if (('0' <= temp[0].charAt(0) && temp[0].charAt(0) <= '9') || temp[0].charAt(0) == '+') {
                        try {
                            // position is passed as a string key to the tile provider together
                            // with the square size.
                            Bitmap imageTile = tileProvider.getImageTile("" + position, tileSize, tileSize);
                            imgProfile.setImageBitmap(imageTile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            imgProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap bitmap;
                        LetterTileProvider tileProvider = new LetterTileProvider(this);
                        if (temp.length >= 2 && temp[0].length() > 0 && temp[1].length() > 0) {
                            bitmap = tileProvider.getLetterTile(String.valueOf(temp[0].charAt(0)) + String.valueOf(temp[1].charAt(0)),
                                    position + "", tileSize, tileSize);
                        } else if (temp[0] != null && temp[0].length() > 0) {
                            bitmap = tileProvider.getLetterTile(String.valueOf(temp[0].charAt(0)),
                                    position + "", tileSize, tileSize);
                        } else if (temp[1] != null && temp[1].length() > 0) {
                            temp[1].replaceAll(" ", "");
                            bitmap = tileProvider.getLetterTile((String.valueOf(temp[1].charAt(0))),
                                    position + "", tileSize, tileSize);
                        } else {
                            bitmap = tileProvider.getLetterTile("##", position + "", tileSize, tileSize);
                        }
                        // Reached only by the initials path, and every branch above assigns
                        // bitmap.
                        imgProfile.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                imgProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            // An empty word array gets the default white user icon.
            imgProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the three action buttons maps to the ActionDialog case of the same kind.
        switch (v.getId()) {
            case R.id.lyt_call: {
                ActionDialog("Call");
                break;
            }
            case R.id.lyt_msg: {
                ActionDialog("Msg");
                break;
            }

            case R.id.lyt_email: {
                ActionDialog("Email");
                break;
            }
        }
    }

    /**
     * Builds a borderless, animated dialog that is used for every action, despite its variable
     * name. It is shown only when there is more than one entry to choose from. A single entry is
     * acted on directly. When the list is null (not loaded yet) or empty, call, message and block
     * fall back to contactNumber, while email shows a toast.
     */
    private void ActionDialog(String actionName) {
        final Dialog deleteDialog = new Dialog(UserProfileActivity.this);
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.contact_detail_dialog);
        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deleteDialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        deleteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        LinearLayout linear_data = deleteDialog.findViewById(R.id.linear_data);
        ImageView imgAction = deleteDialog.findViewById(R.id.imgAction);
        switch (actionName) {
            case "Call": {
                if (AllTypeContacts != null && AllTypeContacts.size() > 1) {
                    // The dialog is shown first and then filled. Views added to linear_data after
                    // show still appear, because the layout is already attached.
                    deleteDialog.show();
                    setImageTile(imgAction, "Call");
                    setDialogData(linear_data, "Call");
                } else if (AllTypeContacts != null && AllTypeContacts.size() > 0) {
                    // getName() carries the stored value, here the phone number itself, which is
                    // passed straight to makeCall.
                    CommonUtils.makeCall(UserProfileActivity.this, AllTypeContacts.get(0).getName());
                } else {
                    if (contactNumber != null)
                        CommonUtils.makeCall(UserProfileActivity.this, contactNumber);
                    else
                        Toast.makeText(UserProfileActivity.this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case "Msg": {
                if (AllTypeContacts != null && AllTypeContacts.size() > 1) {
                    deleteDialog.show();
                    setImageTile(imgAction, "Msg");
                    setDialogData(linear_data, "Msg");
                } else if (AllTypeContacts != null && AllTypeContacts.size() > 0) {
                    CommonUtils.sendSms(UserProfileActivity.this, AllTypeContacts.get(0).getName());
                } else {
                    if (contactNumber != null)
                        CommonUtils.sendSms(UserProfileActivity.this, contactNumber);
                    else
                        Toast.makeText(UserProfileActivity.this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case "Email": {
                if (AllTypeEmails != null && AllTypeEmails.size() > 1) {
                    deleteDialog.show();
                    setImageTile(imgAction, "Email");
                    setDialogData(linear_data, "Email");
                } else if (AllTypeEmails != null && AllTypeEmails.size() > 0) {
                    CommonUtils.sendEmail(UserProfileActivity.this, AllTypeEmails.get(0).getName());
                } else {
                    Toast.makeText(UserProfileActivity.this, "No email address found.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case "Block": {
                if (AllTypeContacts != null && AllTypeContacts.size() > 1) {
                    deleteDialog.show();
                    // Block reuses the call icon for the header, but builds its rows with the
                    // "Block" action so each row toggles blocking for its number.
                    setImageTile(imgAction, "Call");
                    setDialogData(linear_data, "Block");
                } else if (AllTypeContacts != null && AllTypeContacts.size() > 0) {
                    checkBlockAndTakeAction(AllTypeContacts.get(0).getName());
                } else {
                    if (contactNumber != null) {
                        checkBlockAndTakeAction(contactNumber);
                    } else
                        Toast.makeText(UserProfileActivity.this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Reads the current state from CommonUtils.isContactBlocked, retitles the menu item to the
     * opposite action and stores the change. This relies on menu having been set by
     * onCreateOptionsMenu.
     */
    private void checkBlockAndTakeAction(final String number) {
        if (CommonUtils.isContactBlocked(number)) {
            menu.findItem(R.id.menu_block).setTitle("Block");
            toggleBlockContact(number, false);
        } else {
            menu.findItem(R.id.menu_block).setTitle("Unlock");
            toggleBlockContact(number, true);
        }
    }

    /**
     * Picks an icon and a colour index into mColors: call 6, message 4, email 2, anything else 0.
     * TypedArray.getColor returns the light_gray resource colour when that index holds no colour.
     * The colour and icon are combined by tileProvider.getImageTile.
     */
    private void setImageTile(ImageView viewById, String Type) {
        try {
            Bitmap bitmap;
            int colors = 0;
            Resources res = getResources();
            switch (Type) {
                case "Call": {
                    colors = 6;
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.icn_call);
                    break;
                }
                case "Msg": {
                    colors = 4;
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.icn_msg);
                    break;
                }

                case "Email": {
                    colors = 2;
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.email);
                    break;
                }
                default: {
                    colors = 0;
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
                    break;
                }
            }
            Bitmap colorTile = tileProvider.getImageTile(tileSize, tileSize, mColors.getColor(colors, getResources().getColor(R.color.light_gray)), bitmap);
            viewById.setImageBitmap(colorTile);
        } catch (Exception ex) {
            ex.printStackTrace();
            viewById.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Adds one selectable row per entry for the action. An empty list adds a single non-clickable
     * message row with Count -1. The list must be non-null; ActionDialog calls this only after
     * checking that it holds more than one entry.
     */
    private void setDialogData(LinearLayout linear_data, String actionType) {
        switch (actionType) {
            case "Call": {
                if (AllTypeContacts.size() > 0) {
                    for (int i = 0; i < AllTypeContacts.size(); i++) {
                        CreateLayout(linear_data, i, AllTypeContacts.get(i).getName(), AllTypeContacts.get(i).getStrType(), "Call", "Dialog");
                    }
                } else {
                    CreateLayout(linear_data, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            }
            case "Msg": {
                if (AllTypeContacts.size() > 0) {
                    for (int i = 0; i < AllTypeContacts.size(); i++) {
                        CreateLayout(linear_data, i, AllTypeContacts.get(i).getName(), AllTypeContacts.get(i).getStrType(), "Msg", "Dialog");
                    }
                } else {
                    CreateLayout(linear_data, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            }

            case "Email": {
                if (AllTypeEmails.size() > 0) {
                    for (int i = 0; i < AllTypeEmails.size(); i++) {
                        CreateLayout(linear_data, i, AllTypeEmails.get(i).getName(), AllTypeEmails.get(i).getStrType(), "Email", "Dialog");
                    }
                } else {
                    CreateLayout(linear_data, -1, "No Email Found.", "", "", "Dialog");
                }
                break;
            }

            case "Block": {
                if (AllTypeContacts.size() > 0) {
                    for (int i = 0; i < AllTypeContacts.size(); i++) {
                        CreateLayout(linear_data, i, AllTypeContacts.get(i).getName(), AllTypeContacts.get(i).getStrType(), "Block", "Dialog");
                    }
                } else {
                    CreateLayout(linear_data, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            }
        }
    }

    /**
     * Count >= 1 gives a 35px top margin, so every row but the first is spaced from the one above.
     * Count -1 marks a message row that gets no type line and no click handler. The local
     * CustomTextView named contactNumber shadows the field, and the click handler reads this
     * view's text.
     */
    private void CreateLayout(LinearLayout linear_data, int Count, final String str_def, String str_type, final String actionName, String source) {
        LinearLayout linear_item = new LinearLayout(UserProfileActivity.this);
        linear_item.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linear_data_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (Count >= 1) {
            linear_data_params.setMargins(0, 35, 0, 0);
        }
        linear_item.setLayoutParams(linear_data_params);
        final CustomTextView contactNumber = new CustomTextView(this);
        contactNumber.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        contactNumber.setText(str_def);
        contactNumber.setTextSize(18);
        // With no type label, the value line alone gets a 5px top margin for vertical spacing.
        if (str_type.equalsIgnoreCase("")) {
            LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textViewParam.setMargins(0, 5, 0, 0);
            contactNumber.setLayoutParams(textViewParam);
        }
        linear_item.addView(contactNumber);
        if (Count != -1) {
            CustomTextView contactNumberType = new CustomTextView(this);
            contactNumberType.setFont(getResources().getString(R.string.font_montserrat_light));
            contactNumberType.setText(str_type);
            if (str_type.equalsIgnoreCase("")) {
                contactNumberType.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The negative margin pulls the type label 5px up, tight under the value line.
                textViewParam.setMargins(0, -5, 0, 0);
                contactNumberType.setLayoutParams(textViewParam);
            }
            linear_item.addView(contactNumberType);
            linear_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value acted on is str_def, read back from the text view, so the dialog
                    // row and the action always use the same string.
                    switch (actionName) {
                        case "Call": {
                            CommonUtils.makeCall(UserProfileActivity.this, contactNumber.getText().toString());
                            break;
                        }

                        case "Msg": {
                            CommonUtils.sendSms(UserProfileActivity.this, contactNumber.getText().toString());
                            break;
                        }

                        case "Email": {
                            CommonUtils.sendEmail(UserProfileActivity.this, contactNumber.getText().toString());
                            break;
                        }

                        case "Address": {
                            CommonUtils.openMap(UserProfileActivity.this, contactNumber.getText().toString());
                            break;
                        }

                        case "Block": {
                            String number = contactNumber.getText().toString();
                            checkBlockAndTakeAction(number);
                            break;
                        }
                    }
                }
            });
        }
        linear_data.addView(linear_item);

    }

    /**
     * Loads the stored BlockData list, using an empty list when nothing is stored or parsing
     * fails, then builds an entry with a digits-only number. For example, "+1 (23) 45" becomes
     * "12345". Whether the entry is already present is decided by BlockData's equals. The entry is
     * added when blocking and absent and removed when unblocking and present. The whole list is
     * then written back as JSON.
     */
    private void toggleBlockContact(String number, boolean isBlock) {
        Type contactType = new TypeToken<List<BlockData>>() {
        }.getType();
        ArrayList<BlockData> temp;
        try {
            if (!PreferenceManager.getBlockContacts().equals(""))
                temp = new Gson().fromJson(PreferenceManager.getBlockContacts(), contactType);
            else
                temp = new ArrayList<>();
        } catch (Exception e) {
            temp = new ArrayList<>();
        }
        String strippedNumber = number.replaceAll("[^0-9]", "");
        BlockData contact = new BlockData();
        contact.setNumber(strippedNumber);
        contact.setFormattedNumber(number);
        // The ID, photo and name come from this screen's contact, not from the number being
        // toggled.
        contact.setContactID(contactID);
        contact.setPhoto(fetchContacts.photo);
        contact.setName(fetchContacts.contactName);
        if (!temp.contains(contact) && isBlock) {
            temp.add(contact);
            Toast.makeText(UserProfileActivity.this, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else if (temp.contains(contact) && !isBlock) {
            temp.remove(contact);
            Toast.makeText(UserProfileActivity.this, "Contact unblocked.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(UserProfileActivity.this, "Contact already blocked.", Toast.LENGTH_SHORT).show();
        }
        for (BlockData bd : temp) {
            Log.d("", "blockContact: " + bd);
        }
        PreferenceManager.setBlockContacts(new Gson().toJson(temp));
    }

    /**
     * Loads call logs for one number and binds them to userDetailCallRecycler. LogsManager is
     * created in onPreExecute on the main thread, and the query runs in doInBackground.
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
            logsManager = new LogsManager(UserProfileActivity.this);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogsData> doInBackground(Void... voids) {
            return logsManager.getLogs(815, PhoneNumber);
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogsData> callLogsList) {
            super.onPostExecute(callLogsList);
            System.out.println(">>>> logs data::::" + callLogsList.size());
            // The adapter is created on the first result and reused afterwards through setData.
            if (userDetailCallAdapter == null) {
                userDetailCallAdapter = new UserDetailCallAdapter(UserProfileActivity.this, callLogsList);
                userDetailCallRecycler.setAdapter(userDetailCallAdapter);
            } else {
                userDetailCallAdapter.setData(callLogsList);
            }

            // The "recent" header hides only for a non-null empty list; a null list leaves it
            // visible.
            if (callLogsList != null && callLogsList.size() == 0) {
                txtRecent.setVisibility(View.GONE);
            } else {
                txtRecent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills AllTypeContacts, AllTypeEmails and AllTypeAddresses off the main thread. Those fields
     * stay null until doInBackground returns. Until then, ActionDialog uses contactNumber for
     * call, message and block, and reports that no email address was found.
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
            // The email button is hidden when no addresses were loaded and shown when at least one
            // exists.
            if (AllTypeEmails == null || AllTypeEmails.size() == 0) {
                lyt_email.setVisibility(View.GONE);
            } else {
                lyt_email.setVisibility(View.VISIBLE);
            }
        }


    }
}
