/*
 * Shows one contact's profile screen, with the contact reached by its ID or by a phone number
 * looked up in the device's contacts, and lets the user call, message, email, share, edit, delete,
 * favourite or block it. onCreate resolves contactID and contactNumber from the intent and fills
 * the header, the per-type phone rows and the WhatsApp action rows from FetchContacts. Two
 * AsyncTasks load the call history for the number and the full lists of numbers, emails and
 * addresses. Call, message, email and block go through ActionDialog, which acts at once on a
 * single value or opens a chooser built by setDialogData and CreateLayout when there are several.
 * Block entries and a cached contact list are stored as JSON strings in PreferenceManager, and
 * blocked numbers are keyed by their national digits so that checks and stores agree.
 */
package com.raltavio.backupandrestore.contact.activity;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.ViewGroup;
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
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.raltavio.backupandrestore.contact.Advertize.LoadAds;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.adapters.UserDetailCallAdapter;
import com.raltavio.backupandrestore.contact.customViews.CustomTextView;
import com.raltavio.backupandrestore.contact.models.BlockData;
import com.raltavio.backupandrestore.contact.models.CallLogsData;
import com.raltavio.backupandrestore.contact.models.Contact;
import com.raltavio.backupandrestore.contact.models.ContactDetail;
import com.raltavio.backupandrestore.contact.models.FetchContacts;
import com.raltavio.backupandrestore.contact.utils.CommonUtils;
import com.raltavio.backupandrestore.contact.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contact.utils.LogsManager;
import com.raltavio.backupandrestore.contact.utils.Permission;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Implements View.OnClickListener for the three header buttons, which initViews registers with
 * this. setupToolbar attaches its own anonymous listener to the app bar rather than this one.
 */
public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    private ImageView imgProfile;
    private CircleImageView imgProfileTile;

    private LinearLayout lyt_call, lyt_msg, lyt_email;
    private TextView txtRecent, txtName;
    private RecyclerView userDetailCallRecycler;

    private LinearLayout phoneNumbersLayout;
    private LinearLayout whatsAppLayout;
    /**
     * Both listeners are built in the constructor and read the number to act on from the clicked
     * view's tag, so one instance serves every row.
     */
    private View.OnClickListener numberClickListener;
    private View.OnClickListener msgClickListener;
    private Permission permission;
    /**
     * Request code passed to startActivityForResult in editContact.
     */
    private static final int EDIT_CONTACT = 1001;
    private UserDetailCallAdapter userDetailCallAdapter;
    private FetchContacts fetchContacts;
    /**
     * Kept in a field so that onBackPressed can cancel the background load of the AllType lists.
     */
    private GetContactDetails contactDetails;

    /**
     * Filled off the main thread by GetContactDetails and null until it has run. ActionDialog
     * checks for null and falls back to contactNumber meanwhile. Each entry holds the number or
     * address itself in getName().
     */
    private ArrayList<ContactDetail> AllTypeContacts;
    private ArrayList<ContactDetail> AllTypeEmails;
    private ArrayList<ContactDetail> AllTypeAddresses;
    /**
     * Saved in onCreateOptionsMenu so that checkBlockAndTakeAction can retitle the block item
     * later. It is null until the options menu has been created.
     */
    private Menu menu;

    /**
     * MIME types of the contacts Data rows written under the com.whatsapp account.
     * fetchWhatsAppContacts filters on them, and startWhatsAppCall passes them as the intent type.
     */
    private final String WHATS_APP_VIDEO_CALL_TYPE = "vnd.android.cursor.item/vnd.com.whatsapp.video.call";
    private final String WHATS_APP_VOICE_CALL_TYPE = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";
    /**
     * Both start empty and are set in onCreate from the intent. contactID becomes null when a
     * CallHistory number matches no saved contact.
     */
    public String contactNumber = "";
    public String contactID = "";
    private LoadAds loadAds;
    private boolean isContactFav = false;
    /**
     * Maps a ContactsContract phone type to the numbers of that type and is loaded once in
     * onCreate. removeDuplicates rewrites its lists in place, and click listeners read them again
     * later, so the lists must not change after the rows are built.
     */
    private HashMap<Integer, ArrayList<String>> allNumbersWithType;
    /**
     * Tile colour array from resources. setImageTile reads it by index, and a failed photo load
     * with no name picks from it at random.
     */
    private TypedArray mColors;
    private LetterTileProvider tileProvider;
    /**
     * Pixel size used for both the width and the height of every generated tile.
     */
    private int tileSize;

    /**
     * The listeners are made here, before onCreate, because they need no views: they only read the
     * tag of whatever view they end up attached to.
     */
    public UserProfileActivity() {
        numberClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows set their tag to the number in addNumbersLayout, so a view without a tag
                // does nothing.
                if (v.getTag() != null) {
                    String phoneNumber = v.getTag().toString();
                    CommonUtils.makeCall(UserProfileActivity.this, phoneNumber);
                }
            }
        };

        msgClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    String phoneNumber = v.getTag().toString();
                    CommonUtils.sendSms(UserProfileActivity.this, phoneNumber);
                }
            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // Must exist before getContactIdFromPhoneNumber runs below, since that method checks the
        // read-contacts grant through it.
        permission = new Permission(this);
        fetchContacts = new FetchContacts(this);
        loadAds = LoadAds.getInstance(this);
        // The intent must carry a "From" extra. "Contact" supplies an ID and a number, while
        // "CallHistory" supplies only a number. Any other value leaves contactID and contactNumber
        // empty.
        String from = getIntent().getStringExtra("From");

        if (from.equalsIgnoreCase("Contact")) {
            contactID = getIntent().getStringExtra("contactID");
            contactNumber = getIntent().getStringExtra("contactNumber");
            // An empty ID only raises a warning, because the number lookup below may still supply
            // one.
            if (contactID == null || contactID.equalsIgnoreCase("")) {
                Toast.makeText(this, "No Contact ID Found.", Toast.LENGTH_SHORT).show();
            }
            // A lookup on contactNumber replaces the ID from the intent only when it finds a
            // contact; an unmatched number keeps the passed-in ID.
            String idFromNumber = getContactIdFromPhoneNumber(contactNumber);
            if (idFromNumber != null) {
                contactID = idFromNumber;
            }
        } else if (from.equalsIgnoreCase("CallHistory")) {
            contactNumber = getIntent().getStringExtra("contactNumber");
            System.out.println(">>> number is 11::::" + contactNumber);
            // From call history the ID comes only from the lookup, so it is null for a number that
            // is not saved as a contact.
            contactID = getContactIdFromPhoneNumber(contactNumber);
            System.out.println(">>> number is 22::::" + contactID);
        }

        // setData runs after these calls and reads the name and photo fields of this same
        // fetchContacts object.
        isContactFav = fetchContacts.isContactStarred(contactID);
        allNumbersWithType = fetchContacts.getAllTypesOfContacts(UserProfileActivity.this, contactID);
        System.out.println(">>>> all types of numbers:::" + allNumbersWithType.size());
        // Order matters here. setupToolbar installs the action bar that setData titles, and
        // initViews finds the views, tile provider and colours that setData draws into.
        setupToolbar();
        initViews();
        setData();
        // Until this task finishes, AllTypeContacts, AllTypeEmails and AllTypeAddresses stay null.
        contactDetails = new GetContactDetails();
        contactDetails.execute();
    }

    private void initViews() {
        tileProvider = new LetterTileProvider(UserProfileActivity.this);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size_large);
        // The TypedArray is kept for the activity's lifetime, because tile colours are read from
        // it later on clicks and on photo load failures.
        mColors = getResources().obtainTypedArray(R.array.letter_tile_colors);

        imgProfile = findViewById(R.id.imgProfile);
        imgProfileTile = findViewById(R.id.imgProfileTile);
        // Hidden at first. setData shows it when there is no photo or the photo fails to load.
        imgProfileTile.setVisibility(View.GONE);
        txtName = findViewById(R.id.txtName);
        txtRecent = findViewById(R.id.txtRecent);
        lyt_call = findViewById(R.id.lyt_call);
        lyt_msg = findViewById(R.id.lyt_msg);
        lyt_email = findViewById(R.id.lyt_email);

        lyt_call.setOnClickListener(this);
        lyt_msg.setOnClickListener(this);
        lyt_email.setOnClickListener(this);

        userDetailCallRecycler = findViewById(R.id.userDetailCallLogRecycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(UserProfileActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        userDetailCallRecycler.setLayoutManager(layoutManager);

        // The call history for the number loads in the background and fills the recycler when
        // done. An empty contactNumber is passed on as it is.
        new GetLogsList(contactNumber).execute();

        phoneNumbersLayout = findViewById(R.id.phoneNumbersLayout);
        whatsAppLayout = findViewById(R.id.whatsAppLayout);

        // Stays hidden unless addProfileAccountsLayout adds at least one row.
        whatsAppLayout.setVisibility(View.GONE);

        AdView bannerAdView = findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(bannerAdView);
    }


    private void setupToolbar() {

        Toolbar mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // A navigation tap sets RESULT_OK before finishing, so a caller that started this screen
        // for a result sees success.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileActivity.this.setResult(RESULT_OK);
                finish();
            }
        });

        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        // Tracks whether the app bar is fully collapsed. scrollRange is read once, on the first
        // callback, and the sum is zero when the offset equals minus the whole range. For example,
        // with a range of 300 an offset of -300 sets isShow to true, and any later offset resets
        // it.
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
        int index = 0;
        String name = fetchContacts.contactName;
        // A blank or missing name falls back to the number, so the title shows digits and
        // setProfileTile draws the numeric image tile.
        if (name == null || name.trim().length() == 0) {
            name = contactNumber;
        }
        String profile = fetchContacts.photo;
        // The "position" extra becomes the tile key. Without it getInt gives 0, and with no extras
        // at all the caught exception also leaves 0.
        try {
            index = getIntent().getExtras().getInt("position");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (profile != null && !profile.equals("")) {
            // Copied into new locals because the anonymous listener can only capture effectively
            // final variables.
            String finalName = name;
            int ind = index;
            Glide.with(UserProfileActivity.this).load(profile).listener(new RequestListener<Drawable>() {
                // On failure the letter tile is drawn in place of the photo. Returning false still
                // lets Glide apply its own failure handling to the target.
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    imgProfileTile.setVisibility(View.VISIBLE);
                    try {
                        if (finalName != null) {
                            String[] str = finalName.split(" ");
                            setProfileTile(str, ind, imgProfileTile);
                        } else {
                            imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                            // With no name, the default icon is tinted with a random colour from
                            // the tile array, so the colour can differ on each visit.
                            imgProfileTile.setColorFilter(mColors.getColor((new Random()).nextInt(mColors.length()), 0));
                        }
                    } catch (Exception e1) {
                        imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                    }
                    return false;
                }

                // A loaded photo hides the tile, and tapping it opens a full-screen preview of the
                // same photo string.
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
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
            }).into(imgProfile);
        } else {
            // With no photo, the tile is shown at once, using the same name-splitting rules as the
            // failure path.
            imgProfileTile.setVisibility(View.VISIBLE);
            try {
                if (name != null) {
                    String[] str = name.split(" ");
                    setProfileTile(str, index, imgProfileTile);
                } else {
                    imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e1) {
                imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
            }
        }

        // Concatenating with an empty string turns a null name into the text "null" instead of
        // throwing.
        getSupportActionBar().setTitle("" + name);

        // Phone rows are added before WhatsApp rows. Both read allNumbersWithType, and the first
        // call has already removed duplicates from it.
        addNumbersLayout();
        addProfileAccountsLayout();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        int offset = Math.abs(verticalOffset);
    }

    /**
     * Fades the view in when the target is VISIBLE and out for any other value. setFillAfter keeps
     * the final alpha once the animation ends, but the view's visibility property is left
     * unchanged.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE) ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Adds one inflated row to phoneNumbersLayout for each distinct number of each non-custom
     * type. Keys come in HashMap iteration order, not the order of the type constants. For
     * example, a mobile list holding "98765 43210" and "9876543210" collapses to a single row
     * after removeDuplicates.
     */
    private void addNumbersLayout() {
        boolean first = false;
        for (int key : allNumbersWithType.keySet()) {
            // Custom-labelled numbers get no row here or in addProfileAccountsLayout.
            if (key == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
                continue;
            removeDuplicates(allNumbersWithType.get(key));
            for (int i = 0; i < allNumbersWithType.get(key).size(); i++) {

                String type = getNumberType(key);
                // With a null parent the item root's layout_ attributes are dropped, and addView
                // later gives it the container's default parameters.
                View item = LayoutInflater.from(UserProfileActivity.this).inflate(R.layout.user_profile_number_type_item, null);
                LinearLayout numberLayout = item.findViewById(R.id.numberLayout);
                TextView numbertxt = item.findViewById(R.id.txtNumber);
                TextView numberTyperTxt = item.findViewById(R.id.txtNumberType);
                ImageView icnCall = item.findViewById(R.id.icnCall);
                ImageView icnMessage = item.findViewById(R.id.icnMessage);

                // Only the very first row across all types shows the call icon. Later rows use
                // INVISIBLE so that their columns still line up. The flag is not reset when the
                // type changes.
                if (first)
                    icnCall.setVisibility(View.INVISIBLE);
                else
                    first = true;

                numbertxt.setText(allNumbersWithType.get(key).get(i));
                numberTyperTxt.setText(type);

                // The tag carries the number for the shared listeners: tapping the row dials it,
                // and tapping the message icon opens SMS.
                numberLayout.setTag(allNumbersWithType.get(key).get(i));
                icnMessage.setTag(allNumbersWithType.get(key).get(i));

                numberLayout.setOnClickListener(numberClickListener);
                icnMessage.setOnClickListener(msgClickListener);

                phoneNumbersLayout.addView(item);
            }
        }

    }

    /**
     * Strips spaces first so that differently spaced forms compare equal, then rebuilds the list
     * from a HashSet, which loses the original order. Only spaces are removed, so "987-654" and
     * "987654" stay separate. A null element stops the stripping at that index through the caught
     * exception, but the set step still runs.
     */
    private void removeDuplicates(ArrayList<String> list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, list.get(i).replaceAll(" ", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Set<String> set = new HashSet<String>();
        set.addAll(list);

        list.clear();
        // The list is changed in place, so the caller's map entry sees the result.
        list.addAll(set);
    }

    /**
     * Any type not listed, such as TYPE_FAX_WORK, keeps the default label "Mobile".
     */
    private String getNumberType(int key) {
        System.out.println(">>>> number type is::::" + key);
        String type = "Mobile";
        switch (key) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                type = "Custom";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                type = "Home";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                type = "Mobile";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                type = "Work";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                type = "Other";
                break;
        }
        return type;
    }

    /**
     * Adds a voice, video and message row for each number when the contact has a WhatsApp
     * voice-call data row. The check depends on contactID alone, so it gives the same answer for
     * every number. A null result breaks out of the current type's loop, and the next type repeats
     * the same query.
     */
    private void addProfileAccountsLayout() {
        for (int key : allNumbersWithType.keySet()) {
            if (key == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
                continue;
            // Runs on lists that addNumbersLayout has already deduplicated, so nothing is removed
            // here.
            removeDuplicates(allNumbersWithType.get(key));
            for (int i = 0; i < allNumbersWithType.get(key).size(); i++) {

                View item = LayoutInflater.from(UserProfileActivity.this).inflate(R.layout.user_profile_account_type_item, null);
                TextView voiceCallTxt = item.findViewById(R.id.txtTitle0);
                TextView videoCallTxt = item.findViewById(R.id.txtTitle1);
                TextView messageTxt = item.findViewById(R.id.txtTitle2);

                String whatsApp_voice_info = fetchWhatsAppContacts(contactID, WHATS_APP_VOICE_CALL_TYPE);

                if (whatsApp_voice_info == null) {
                    break;
                }

                voiceCallTxt.setText("Voice call " + allNumbersWithType.get(key).get(i));
                videoCallTxt.setText("Video call " + allNumbersWithType.get(key).get(i));
                messageTxt.setText("Message " + allNumbersWithType.get(key).get(i));

                // finalI and the loop variable key are captured by the listeners, which look the
                // number up in allNumbersWithType again at click time.
                int finalI = i;
                voiceCallTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each action first asks LoadAds for a full-screen ad and then starts the
                        // call or chat.
                        loadAds.showFullAd(1);
                        startWhatsAppCall(WHATS_APP_VOICE_CALL_TYPE, allNumbersWithType.get(key).get(finalI));
                    }
                });
                videoCallTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadAds.showFullAd(1);
                        startWhatsAppCall(WHATS_APP_VIDEO_CALL_TYPE, allNumbersWithType.get(key).get(finalI));
                    }
                });
                messageTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadAds.showFullAd(1);
                        openWhatsAppChat(allNumbersWithType.get(key).get(finalI));
                    }
                });

                // The layout is shown only once a row is actually added to it.
                whatsAppLayout.setVisibility(View.VISIBLE);

                whatsAppLayout.addView(item);
            }
        }
    }


    /**
     * Reuses the SMS "smsto:" scheme but limits the intent to the com.whatsapp package, so the
     * chat with that number opens there instead of in a messaging app.
     */
    private void openWhatsAppChat(String number) {
        Uri mUri = Uri.parse("smsto:" + number);
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, mUri);
        mIntent.putExtra("sms_body", "");
        mIntent.setPackage("com.whatsapp");
        startActivity(mIntent);
    }

    /**
     * Resolves the number to a contact, finds that contact's Data row of the given MIME type under
     * the com.whatsapp account, and views that row's URI with the type so the app places the voice
     * or video call. If either lookup gives null, a toast is shown instead.
     */
    private void startWhatsAppCall(String type, String number) {
        String whatsAppContactID = getContactIdFromPhoneNumber(number);
        String whatsApp_voice_info = fetchWhatsAppContacts(whatsAppContactID, type);

        if (whatsApp_voice_info != null) {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + whatsApp_voice_info), type);
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } else {
            Toast.makeText(this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // cancel(true) marks the task cancelled and interrupts its thread, so its onPostExecute
        // does not run. A task that is already cancelled is skipped.
        if (contactDetails != null && !contactDetails.isCancelled())
            contactDetails.cancel(true);
        // The ad request comes before super.onBackPressed, which finishes the activity.
        loadAds.showFullAd(1);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_userprofile, menu);
        // Kept for checkBlockAndTakeAction, which changes the block item's title after a toggle.
        this.menu = menu;
        MenuItem favItem = menu.findItem(R.id.menu_fav);
        // The icon reflects the starred state read in onCreate, or the state after later toggles
        // if the menu is rebuilt.
        if (isContactFav) {
            favItem.setIcon(R.drawable.icn_fav_selected);
        } else {
            favItem.setIcon(R.drawable.icn_fav);
        }
        // "Unblock" is the label shown while the number is blocked. checkBlockAndTakeAction flips
        // this same label.
        if (contactNumber != null && CommonUtils.isContactBlocked(nationalDigits(contactNumber))) {
            menu.findItem(R.id.menu_block).setTitle("Unblock");
        } else {
            menu.findItem(R.id.menu_block).setTitle("Block");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every handled item still falls through to super, and its return value is what this
        // method returns.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Unlike the toolbar navigation listener, this path sets no result before
                // finishing.
                finish();
                break;

            //update contact
            case R.id.menu_edit:
                editContact(contactID);
                break;

            case R.id.menu_fav:
                // The flag flips first, then the icon and the contacts provider are updated to
                // match it.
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
            case R.id.menu_delete:
                deleteConfirmation(contactID);
                break;

            case R.id.menu_block:
                // Always goes through ActionDialog, which toggles directly for a single number or
                // lets the user pick among several.
                ActionDialog("Block");
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the contact's lookup key by _ID and shares the provider's vCard URI for it as a
     * stream. The ID is joined into the selection text, so a null cid becomes "_ID = null",
     * matches nothing, and nothing is shared.
     */
    private void shareContact(String cid) {
        System.out.println(">>> sharing contact:::" + cid);

        Cursor cur = getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Data.LOOKUP_KEY}, ContactsContract.Data._ID + " = " + cid, null, null);
        System.out.println(">>> sharing contact 11:::" + cur.getCount());
        // Only the first row is used. With no match nothing is shared, and the cursor is still
        // closed.
        if (cur.moveToFirst()) {
            String lookupKey = cur.getString(0);
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            intentShareFile.setType("text/x-vcard");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
            // The subject uses the name loaded by FetchContacts, not a value from this cursor.
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, fetchContacts.contactName);
            startActivity(intentShareFile);
        }
        cur.close();
    }

    /**
     * Opens the system editor for the contact and waits for a result under EDIT_CONTACT.
     */
    private void editContact(String contactID) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // The contact ID is added to CONTENT_URI, which takes the numeric _ID.
        Uri contactUri = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + contactID);
        intent.setData(contactUri);
        startActivityForResult(intent, EDIT_CONTACT);
    }

    /**
     * Asks before deleting. On confirm, every raw contact whose CONTACT_ID matches is deleted in
     * one batch, and the contact is then dropped from the cached JSON list. The screen stays open
     * afterwards. Each failure shows the same toast, and the dialog is dismissed either way.
     */
    private void deleteConfirmation(final String contactID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
        builder.setTitle("Delete Contact");
        builder.setMessage("Delete this contact ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    String Where = ContactsContract.RawContacts.CONTACT_ID + " = ?";
                    ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection(Where, new String[]{contactID}).build());
                    try {
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                        // The cache is updated only after the provider batch succeeds.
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
                    // Covers anything other than the two checked batch failures, for example a
                    // runtime error thrown by the provider.
                    Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Removes only the first cached entry whose ID matches, ignoring case, and the break stops the
     * loop right after the removal. The list is written back to preferences even when nothing
     * matched.
     */
    private void deleteFromPreference(String contactID) {
        ArrayList<Contact> allContactList = getData();
        for (int i = 0; i < allContactList.size(); i++) {
            if (allContactList.get(i).getContactID().equalsIgnoreCase(contactID)) {
                allContactList.remove(i);
                break;
            }
        }
        PreferenceManager.setContactList(new Gson().toJson(allContactList));
    }

    /**
     * The anonymous TypeToken subclass keeps the generic List<Contact> type at runtime, so Gson
     * builds Contact elements rather than maps.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();

    /**
     * An empty stored string means there is no cache yet and gives an empty list. Malformed JSON
     * and any other failure give an empty list too, so callers get a list instead of an exception.
     */
    private ArrayList<Contact> getData() {
        ArrayList<Contact> data;
        try {
            if (!PreferenceManager.getContactList().equals(""))
                data = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
            else data = new ArrayList<>();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            data = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
            data = new ArrayList<>();
        }
        return data;
    }

    /**
     * Returns the ID of the first contact whose number matches through PhoneLookup. It returns
     * null for an empty number, a missing read permission, no match or any exception. Uri.encode
     * keeps characters such as + and spaces intact in the path segment. Without permission it also
     * shows a toast, and does so on every call.
     */
    private String getContactIdFromPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber))
            return null;
        try {
            if(permission.isCONTACT_READPermissionGranted()) {
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
                Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID},
                        null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int dataColumn = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
                        String contactId = cursor.getString(dataColumn);
                        // The cursor is closed on both the match path and the no-match path.
                        cursor.close();
                        return contactId;
                    }
                    cursor.close();
                }
            }else{
                Toast.makeText(this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the _id of the contacts Data row with the given MIME type under the com.whatsapp
     * account for this contact, or null. When several rows match, the loop leaves the _id of the
     * last one. A null contactId becomes the string "null" and matches nothing. Exceptions are
     * swallowed, and whatever _id was read so far is returned.
     */
    private String fetchWhatsAppContacts(String contactId, String mimeType) {


        String WhatsAppID = null;
        String WhatsApp_Username = null;

        try {

            ContentResolver whatsAppContentResolver = getContentResolver();
            Uri dataUri = ContactsContract.Data.CONTENT_URI; // Fetch the WhatsApp details from the Data URI

            String[] projection = {"contact_id", "mimetype", "_id", "account_type", "data3"};
            String selection = "mimetype =? and account_type=? and contact_id=?";
            String[] selectionArgs = {mimeType, "com.whatsapp", contactId + ""};

            Cursor c = whatsAppContentResolver.query(dataUri, projection,
                    selection, selectionArgs, null);

            // No WhatsApp rows means null, which callers treat as "not on WhatsApp". The cursor
            // is closed before this early return.
            if (c.getCount() <= 0) {
                c.close();
                return null;
            }

            while (c.moveToNext()) {
                String rawContactID = c.getString(c.getColumnIndex("contact_id"));
                WhatsAppID = c.getString(c.getColumnIndex("_id"));
                WhatsApp_Username = c.getString(c.getColumnIndex("data3"));

                Cursor name = whatsAppContentResolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Data.DISPLAY_NAME},
                        ContactsContract.Data._ID + " =?", new String[]{rawContactID}, null);

                while (name.moveToNext()) {
                }
                name.close();

            }
            c.close();
        } catch (Exception e) {
        }

        return WhatsAppID;
    }

    /**
     * Draws the header tile from the words of a name. A first word that starts with a digit or +
     * gets an image tile keyed by i. Otherwise the initials of the first two words make a letter
     * tile: "Alpha Beta" gives "AB" and "Alpha" gives "A". "Alpha  Beta" with two spaces splits
     * into "Alpha", "" and "Beta", so only "A" is used. An empty first word, as from a leading
     * space, leaves the image unchanged. Any exception falls back to the default icon.
     */
    private void setProfileTile(String[] str, int i, ImageView imgProfileTile) {

        if (str.length > 0) {

            try {
                if (str[0].length() > 0) {
                    char firstChar = str[0].charAt(0);

                    if (('0' <= firstChar && firstChar <= '9') || firstChar == '+') {
                        try {
                            imgProfileTile.setImageBitmap(tileProvider.getImageTile("" + i, tileSize, tileSize));
                        } catch (Exception e) {
                            e.printStackTrace();
                            imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap bmp;
                        // A new provider is built here, separate from the tileProvider field, and
                        // it uses the same tileSize.
                        LetterTileProvider tileProvider = new LetterTileProvider(UserProfileActivity.this);

                        if (str.length >= 2 && str[0].length() > 0 && str[1].length() > 0) {
                            bmp = tileProvider.getLetterTile(String.valueOf((str[0].charAt(0))) + String
                                    .valueOf((str[1].charAt(0))), "" + i, tileSize, tileSize);
                        } else {
                            if (str[0] != null && str[0].length() > 0) {
                                bmp = tileProvider
                                        .getLetterTile(String.valueOf((str[0].charAt(0))), "" + i, tileSize, tileSize);
                            } else {
                                if (str[1] != null && str[1].length() > 0) {
                                    String s = str[1].replaceAll(" ", "");
                                    bmp = tileProvider
                                            .getLetterTile(String.valueOf((str[1].charAt(0))), "" + i, tileSize, tileSize);
                                } else {
                                    bmp = tileProvider.getLetterTile("##", "" + i, tileSize, tileSize);
                                }
                            }
                        }
                        imgProfileTile.setImageBitmap(bmp);
                    }
                }
            } catch (Exception e) {


                e.printStackTrace();
                imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
            }

        } else {
            imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Each header button opens ActionDialog with its own action name.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
     * Builds the chooser dialog on every call but shows it only when there are two or more values.
     * With exactly one value, the action runs on it directly. With no list yet, or an empty one,
     * call, message and block fall back to contactNumber, while email shows a toast. Block opens
     * with the call icon and block rows.
     */
    private void ActionDialog(String type) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.contact_detail_dialog);
        // A transparent window background lets the layout's own shape show, and the animation
        // style applies when the dialog appears and is dismissed.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        final LinearLayout linear = dialog.findViewById(R.id.linear_data);

        ImageView imgAction = dialog.findViewById(R.id.imgAction);


        switch (type) {
            case "Call":
                if (AllTypeContacts != null && AllTypeContacts.size() > 1) {
                    dialog.show();
                    setImageTile(imgAction, "Call");
                    setDialogData(linear, "Call");

                } else {
                    if (AllTypeContacts != null && AllTypeContacts.size() > 0) {
                        // getName() on a ContactDetail holds the number itself, and that is what
                        // gets dialled.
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
                    setDialogData(linear, "Msg");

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
                    setDialogData(linear, "Email");

                } else {
                    if (AllTypeEmails != null && AllTypeEmails.size() > 0) {
                        CommonUtils.sendEmail(UserProfileActivity.this, AllTypeEmails.get(0).getName());
                    } else
                        Toast.makeText(this, "No email address found.", Toast.LENGTH_SHORT).show();
                }
                break;

            case "Block":
                if (AllTypeContacts != null && AllTypeContacts.size() > 1) {
                    dialog.show();
                    setImageTile(imgAction, "Call");
                    setDialogData(linear, "Block");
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
     * Requires menu to be set, which happens in onCreateOptionsMenu. The title is changed before
     * the stored list is updated, and it names the action that a second toggle would take.
     */
    private void checkBlockAndTakeAction(String number) {
        // The block list holds national digits (toggleBlockContact), so the number is checked that way.
        if (CommonUtils.isContactBlocked(nationalDigits(number))) {
            menu.findItem(R.id.menu_block).setTitle("Block");
            toggleBlockContact(number, false);
        } else {
            menu.findItem(R.id.menu_block).setTitle("Unblock");
            toggleBlockContact(number, true);
        }
    }

    /**
     * Draws the action icon on a coloured tile. The index picks a colour from the
     * letter_tile_colors array: 6 for call, 4 for message, 2 for email and 0 otherwise. If the
     * array has no colour at that index, light_gray is used. Any decoding or tile failure falls
     * back to the default icon.
     */
    private void setImageTile(ImageView img, String s) {
        try {
            Resources resources = getResources();
            Bitmap bitmap;
            int i = 0;
            switch (s) {
                case "Call":
                    bitmap = BitmapFactory.decodeResource(resources, R.drawable.icn_call);
                    i = 6;
                    break;
                case "Msg":
                    bitmap = BitmapFactory.decodeResource(resources, R.drawable.icn_msg);
                    i = 4;
                    break;
                case "Email":
                    bitmap = BitmapFactory.decodeResource(resources, R.drawable.email);
                    i = 2;
                    break;
                default:
                    bitmap = BitmapFactory.decodeResource(resources, R.drawable.user_thumb);
                    break;
            }

            img.setImageBitmap(tileProvider.getImageTile(tileSize, tileSize, mColors.getColor(i, getResources().getColor(R.color.light_gray)), bitmap));

        } catch (Exception e) {
            e.printStackTrace();
            img.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Adds one chooser row for each value of the action, or a single placeholder row with index -1
     * that has no click action. ActionDialog calls this only after checking that the list holds
     * more than one entry, so the list is not null here.
     */
    private void setDialogData(LinearLayout linear, String str) {

        switch (str) {
            case "Call":
                if (AllTypeContacts.size() > 0) {
                    for (int i = 0; i < AllTypeContacts.size(); i++) {
                        CreateLayout(linear, i, AllTypeContacts.get(i).getName(), AllTypeContacts.get(i).getStrType(), "Call", "Dialog");
                    }
                } else {
                    CreateLayout(linear, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;

            case "Msg":

                if (AllTypeContacts.size() > 0) {
                    for (int i = 0; i < AllTypeContacts.size(); i++) {
                        CreateLayout(linear, i, AllTypeContacts.get(i).getName(), AllTypeContacts.get(i).getStrType(), "Msg", "Dialog");
                    }
                } else {
                    CreateLayout(linear, -1, "No Contact Found.", "", "", "Dialog");
                }

                break;

            case "Email":
                if (AllTypeEmails.size() > 0) {
                    for (int i = 0; i < AllTypeEmails.size(); i++) {
                        CreateLayout(linear, i, AllTypeEmails.get(i).getName(), AllTypeEmails.get(i).getStrType(), "Email", "Dialog");
                    }
                } else {
                    CreateLayout(linear, -1, "No Email Found.", "", "", "Dialog");
                }
                break;
            case "Block":
                if (AllTypeContacts.size() > 0) {
                    for (int i = 0; i < AllTypeContacts.size(); i++) {
                        CreateLayout(linear, i, AllTypeContacts.get(i).getName(), AllTypeContacts.get(i).getStrType(), "Block", "Dialog");
                    }
                } else {
                    CreateLayout(linear, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
        }
    }

    /**
     * Builds one chooser row: the value in large text and, for real rows, its type label beneath
     * it. Rows after the first get a 35 pixel top margin. Index -1 marks the placeholder, which
     * gets neither a type line nor a click listener.
     */
    private void CreateLayout(LinearLayout linear, int i, final String CNum, String type, final String strType, String from) {

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (i >= 1)
            params.setMargins(0, 35, 0, 0);
        layout.setLayoutParams(params);

        final CustomTextView contactNumber = new CustomTextView(this);
        contactNumber.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        contactNumber.setText(CNum);
        contactNumber.setTextSize(18);

        // Without a type label, the value gets a small top margin instead.
        if (type.equalsIgnoreCase("")) {
            LinearLayout.LayoutParams numberParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            numberParams.setMargins(0, 5, 0, 0);
            contactNumber.setLayoutParams(numberParams);
        }
        layout.addView(contactNumber);

        if (i != -1) {
            final CustomTextView contactType = new CustomTextView(this);
            contactType.setFont(getResources().getString(R.string.font_montserrat_light));
            contactType.setText(type);
            if (type.equalsIgnoreCase(""))
                contactType.setVisibility(View.GONE);
            else {
                LinearLayout.LayoutParams typeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A negative top margin pulls the type label up close under the value.
                typeParams.setMargins(0, -5, 0, 0);
                contactType.setLayoutParams(typeParams);
            }
            layout.addView(contactType);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is chosen by strType, and the value is read back from the row's
                    // text view at click time.
                    switch (strType) {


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
                            // Toggling from a chooser row also retitles the menu item through
                            // checkBlockAndTakeAction.
                            checkBlockAndTakeAction(number);
                            break;
                    }
                }
            });
        }
        linear.addView(layout);
    }

    /**
     * Loads the numbers, emails and addresses for contactID off the main thread and writes them
     * straight into the activity's fields. onPostExecute then runs on the main thread and shows
     * the email button only when at least one email was found.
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
            if (AllTypeEmails == null || AllTypeEmails.size() == 0) {
                lyt_email.setVisibility(View.GONE);
            } else {
                lyt_email.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * Adds or removes one entry in the JSON block list kept in preferences. Matching relies on
     * BlockData's equality for the entry built below. The entry always carries this screen's
     * contactID, name and photo, whatever number was picked. Blocking an entry that is already
     * present, or unblocking one that is absent, leaves the list unchanged and shows the third
     * toast.
     */
    private void toggleBlockContact(String phoneNumber, boolean toBlock) {


        Type contactType = new TypeToken<List<BlockData>>() {
        }.getType();
        ArrayList<BlockData> allContacts;
        try {
            // An empty stored string and unreadable JSON both start a fresh list.
            allContacts = !PreferenceManager.getBlockContacts().equals("") ? new Gson().fromJson(PreferenceManager.getBlockContacts(), contactType) : new ArrayList<BlockData>();
        } catch (Exception e) {
            allContacts = new ArrayList<>();
        }

        // The national digits are stored for matching, as the call receiver and the lists read
        // them. For example, "+91 98765 43210" becomes "9876543210". The formatted form is kept
        // for display.
        String number = nationalDigits(phoneNumber);

        BlockData blockData = new BlockData();
        blockData.setNumber(number);
        blockData.setFormattedNumber(phoneNumber);
        blockData.setContactID(contactID);
        blockData.setPhoto(fetchContacts.photo);
        blockData.setName(fetchContacts.contactName);

        if (!allContacts.contains(blockData) && toBlock) {
            allContacts.add(blockData);
            Toast.makeText(this, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else if (allContacts.contains(blockData) && !toBlock) {
            allContacts.remove(blockData);
            Toast.makeText(this, "Contact unblocked.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Contact already blocked.", Toast.LENGTH_SHORT).show();
        }

        for (BlockData data : allContacts) {
            Log.d("", "blockContact: " + data);
        }

        // The list is saved in all three branches, even when it is unchanged.
        PreferenceManager.setBlockContacts(new Gson().toJson(allContacts));
    }

    /** The national digits, found as FetchContacts.getAllTypesOfContacts finds them. */
    private static String nationalDigits(String phoneNumber) {
        // Parses the number with the default country code from preferences and keeps only the
        // national number, dropping the country code and any formatting. If parsing fails, every
        // non-digit character is stripped instead, so "12-34" would become "1234". phoneNumber
        // must not be null, because trim runs before the try can catch anything.
        try {
            return String.valueOf(PhoneNumberUtil.getInstance().parse(phoneNumber.trim(), PreferenceManager.getDefaultCountryCode()).getNationalNumber());
        } catch (NumberParseException e) {
            return phoneNumber.replaceAll("[^0-9]", "");
        }
    }

    /**
     * Loads the call log entries for one number in the background and shows them in the recycler
     * on the main thread.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>> {

        LogsManager logsManager;
        String PhoneNumber = "";

        public GetLogsList(String Partner_PhoneNumber) {
            this.PhoneNumber = Partner_PhoneNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The manager is created on the main thread here and then used from doInBackground.
            logsManager = new LogsManager(UserProfileActivity.this);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogsData> doInBackground(Void... voids) {
            return logsManager.getLogs(LogsManager.PERTICULAR_NUMBER_CALLS, PhoneNumber);
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogsData> logsData) {
            super.onPostExecute(logsData);
            System.out.println(">>>> logs data::::" + logsData.size());
            // The first result creates and attaches the adapter, and a later run reuses it through
            // setData.
            if (userDetailCallAdapter == null) {
                userDetailCallAdapter = new UserDetailCallAdapter(UserProfileActivity.this, logsData);
                userDetailCallRecycler.setAdapter(userDetailCallAdapter);
            } else
                userDetailCallAdapter.setData(logsData);

            // The recent-calls heading is hidden only for an empty list.
            if (logsData != null && logsData.size() == 0) {
                txtRecent.setVisibility(View.GONE);
            } else
                txtRecent.setVisibility(View.VISIBLE);

        }
    }
}
