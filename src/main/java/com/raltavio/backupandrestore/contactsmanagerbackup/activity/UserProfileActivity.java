/*
 * Shows one phone contact's profile screen: name, photo or generated initials tile, every stored
 * number with call and SMS actions, WhatsApp voice/video/chat shortcuts, recent call history, and
 * menu actions to edit, share, star, delete or block the contact. onCreate resolves the contact id
 * from the incoming phone number, reads the numbers grouped by type and builds the static views,
 * then two AsyncTasks fill in the call log list and the number/email/address lists. The action
 * buttons read the lists filled by GetContactDetails, so until that task finishes they fall back
 * to contactNumber. Deletions and block changes also rewrite Gson JSON lists kept in
 * PreferenceManager so the cached contact list and the block list match the contacts provider.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.activity;

import android.app.Activity;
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
import android.provider.ContactsContract.Contacts;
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
import com.raltavio.backupandrestore.contactsmanagerbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.adapters.UserDetailCallAdapter;
import com.raltavio.backupandrestore.contactsmanagerbackup.customViews.CustomTextView;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.BlockData;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.CallLogsData;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.Contact;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.ContactDetail;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.FetchContacts;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.LogsManager;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.Permission;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Also serves as the click listener for the call, message and email buttons and as an app bar
 * offset listener.
 */
public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    private LinearLayout lyt_call, lyt_msg, lyt_email;
    /**
     * Filled on a background thread by GetContactDetails; they stay null until it finishes, and
     * ActionDialog checks for null before using them.
     */
    private ArrayList<ContactDetail> AllTypeContacts, AllTypeEmails, AllTypeAddresses;
    /**
     * Kept so onBackPressed can cancel the background lookup if the user leaves before it
     * completes.
     */
    private GetContactDetails contactDetails;
    private Permission permission;
    private ImageView imgProfile;
    private CircleImageView imgProfileTile;
    private TextView txtName, txtRecent;
    /**
     * Request code passed to startActivityForResult when the system contact editor is opened.
     */
    private static final int EDIT_CONTACT = 1001;
    /**
     * Kept from onCreateOptionsMenu so checkBlockAndTakeAction can retitle the block item;
     * anything that calls it needs the menu to exist already.
     */
    private Menu menu;
    private LetterTileProvider tileProvider;
    private LinearLayout whatsAppLayout;
    /**
     * MIME types of the WhatsApp call rows in the ContactsContract.Data table;
     * fetchWhatsAppContacts filters on them and startWhatsAppCall passes them as the intent type.
     */
    private final String WHATS_APP_VIDEO_CALL_TYPE = "vnd.android.cursor.item/vnd.com.whatsapp.video.call";
    private final String WHATS_APP_VOICE_CALL_TYPE = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";
    private int tileSize;
    private TypedArray mColors;
    /**
     * Public and set to "" by default; onCreate overwrites both from the launching intent, and
     * contactID becomes null when the number cannot be resolved.
     */
    public String contactNumber = "";
    public String contactID = "";

    private UserDetailCallAdapter userDetailCallAdapter;
    private RecyclerView userDetailCallRecycler;
    private LinearLayout phoneNumbersLayout;
    private FetchContacts fetchContacts;
    private boolean isContactFav = false;
    /**
     * Maps a phone type code (the ContactsContract Phone TYPE_* values) to the numbers stored
     * under that type; both layout builders go through it and dedupe its lists in place.
     */
    private HashMap<Integer, ArrayList<String>> allNumbersWithType;
    private LoadAds loadAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        permission = new Permission(this);
        fetchContacts = new FetchContacts(this);
        loadAds = LoadAds.getInstance(this);

        //get contact number and contact ID
        String from = getIntent().getStringExtra("From");

        // The "From" extra must be present, because equalsIgnoreCase is called on it directly and
        // a missing extra throws here.
        if (from.equalsIgnoreCase("Contact")) {
            contactID = getIntent().getStringExtra("contactID");
            contactNumber = getIntent().getStringExtra("contactNumber");

            // The toast only reports a missing extra; the id used afterwards is always the one
            // PhoneLookup finds for contactNumber on the next line.
            if (contactID == null || contactID.equalsIgnoreCase("")) {
                Toast.makeText(this, "No Contact ID Found.", Toast.LENGTH_SHORT).show();
            }
            contactID = getContactIdFromPhoneNumber(contactNumber);
        } else if (from.equalsIgnoreCase("CallHistory")) {
            contactNumber = getIntent().getStringExtra("contactNumber");
            System.out.println(">>> number is 11::::" + contactNumber);
            contactID = getContactIdFromPhoneNumber(contactNumber);
            System.out.println(">>> number is 22::::" + contactID);
        }

        // Star state and the typed number map are read before the views are built, because setData
        // and onCreateOptionsMenu depend on them.
        isContactFav = fetchContacts.isContactStarred(contactID);
        allNumbersWithType = fetchContacts.getAllTypesOfContacts(this, contactID);
        System.out.println(">>>> all types of numbers:::" + allNumbersWithType.size());

        // Order matters: setupToolbar installs the action bar whose title setData sets, and
        // initViews finds the views that setData fills; swapping them causes a null dereference.
        setupToolbar();
        initViews();
        setData();

        // Started last, so the lists it fills are null while the screen first shows; the buttons
        // handle that case.
        contactDetails = new GetContactDetails();
        contactDetails.execute();
    }

    private void initViews() {

        tileProvider = new LetterTileProvider(this);
        // Tile size and the color array are shared by the profile initials tile and the action
        // icon tiles drawn in setImageTile.
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size_large);
        mColors = getResources().obtainTypedArray(R.array.letter_tile_colors);

        imgProfile = findViewById(R.id.imgProfile);
        imgProfileTile = findViewById(R.id.imgProfileTile);
        // Hidden at first; setData shows it only when there is no photo or the photo fails to
        // load.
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
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        userDetailCallRecycler.setLayoutManager(layoutManager);
        // The call log for contactNumber loads off the UI thread; GetLogsList binds the adapter
        // and shows or hides the recent header when it returns.
        new GetLogsList(contactNumber).execute();

        phoneNumbersLayout = findViewById(R.id.phoneNumbersLayout);
        whatsAppLayout = findViewById(R.id.whatsAppLayout);
        // Stays hidden unless addProfileAccountsLayout finds a WhatsApp voice row for this contact
        // and adds at least one row.
        whatsAppLayout.setVisibility(View.GONE);

        AdView bannerAd = findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(bannerAd);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK to the caller before closing, so the launching screen can
                // react to the back arrow.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // -1 means not measured yet; the real range is read once on the first callback and
            // reused after.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The bar is fully collapsed when the offset equals minus the scroll range, e.g.
                // range 300 and offset -300 give 0, which sets isShow.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                } else if (isShow) {
                    isShow = false;
                }
            }
        });


    }

    private void setData() {

        String name = fetchContacts.contactName;
        // A contact with no display name, or one only resolved from call history, is titled with
        // its phone number instead.
        if (name == null || name.trim().length() == 0) {
            name = contactNumber;
        }
        String photo = fetchContacts.photo;
        int position = 0;
        try {
            // The "position" extra seeds the tile generator; if the extras bundle is missing, the
            // exception is caught and position stays 0.
            position = getIntent().getExtras().getInt("position");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No photo: draw a generated tile from the name at once. With a photo, Glide loads it and
        // the failure callback draws the same tile.
        if (photo == null || photo.equals("")) {
            imgProfileTile.setVisibility(View.VISIBLE);
            try {
                if (name != null) {
                    String[] tempName = name.split(" ");
                    setProfileTile(tempName, position, imgProfileTile);
                } else {
                    imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
            }

        } else {
            // Copied into locals because the anonymous listener below can only capture effectively
            // final variables, and name and position are reassigned above.
            String finalName = name;
            int finalPosition = position;
            Glide.with(this).load(photo).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    imgProfileTile.setVisibility(View.VISIBLE);
                    try {
                        if (finalName != null) {
                            String[] tempName = finalName.split(" ");
                            setProfileTile(tempName, finalPosition, imgProfileTile);
                        } else {
                            imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                            // With no name, the default icon gets a color picked at random from
                            // letter_tile_colors, so it can differ from one load to the next.
                            imgProfileTile.setColorFilter(
                                    mColors.getColor(
                                            new Random().nextInt(mColors.length()), 0
                                    )
                            );
                        }
                    } catch (Exception e1) {
                        imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                    }
                    // Returning false lets Glide go on with its own failure handling after the
                    // tile is drawn.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    imgProfileTile.setVisibility(View.GONE);
                    imgProfile.setVisibility(View.VISIBLE);
                    // The preview opens only after a photo has loaded, and it is given the photo
                    // URI from fetchContacts rather than the decoded drawable.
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

        }
        getSupportActionBar().setTitle("" + name);

        // Both builders iterate allNumbersWithType and dedupe it in place; the second pass finds
        // lists already deduped, so running it again changes nothing.
        addNumbersLayout();
        addProfileAccountsLayout();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Converts the collapse offset into a 0..1 fraction: offset -150 with a range of 300 gives
        // 0.5.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
    }

    /**
     * Fades a view in when visibility is VISIBLE and out otherwise; setFillAfter keeps the final
     * alpha once the animation ends.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    private void addNumbersLayout() {
        // Despite its name, this flag is true once a row has been added; only the very first
        // number row keeps its call icon, and later rows hide it with INVISIBLE so the columns
        // stay aligned.
        boolean isFirst = false;
        for (int type : allNumbersWithType.keySet()) {
            // Type 0 is Phone.TYPE_CUSTOM in ContactsContract, so numbers with a custom label get
            // no row here.
            if (type == 0) continue;
            removeDuplicates(allNumbersWithType.get(type));
            for (int i = 0; i < allNumbersWithType.get(type).size(); i++) {
                String numberType = getNumberType(type);
                View view = LayoutInflater.from(this).inflate(R.layout.user_profile_number_type_item, null);

                LinearLayout numberLayout = view.findViewById(R.id.numberLayout);
                TextView number = view.findViewById(R.id.txtNumber);
                TextView txtNumberType = view.findViewById(R.id.txtNumberType);
                ImageView callImage = view.findViewById(R.id.icnCall);
                ImageView msgImage = view.findViewById(R.id.icnMessage);


                if (isFirst) callImage.setVisibility(View.INVISIBLE);
                isFirst = true;

                number.setText(allNumbersWithType.get(type).get(i));
                txtNumberType.setText(numberType);
                // The number is stored as the view tag so the shared click listeners can read it
                // back without any per-row state.
                numberLayout.setTag(allNumbersWithType.get(type).get(i));
                msgImage.setTag(allNumbersWithType.get(type).get(i));
                numberLayout.setOnClickListener(numberClickListener);
                msgImage.setOnClickListener(msgClickListener);
                phoneNumbersLayout.addView(view);
            }
        }
    }

    /**
     * Strips spaces and then dedupes through a HashSet, so the list's order is not kept. Example:
     * ["98 76", "9876", "1234"] becomes ["9876", "9876", "1234"], then two entries in unspecified
     * order.
     */
    private void removeDuplicates(ArrayList<String> list) {

        try {
            for (int j = 0; j < list.size(); j++) {
                // Any exception, such as a null element, stops the space stripping partway, but
                // the set-based dedupe below still runs.
                list.set(j, list.get(j).replaceAll(" ", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Set<String> listSet = new HashSet<>();
        listSet.addAll(list);
        list.clear();
        list.addAll(listSet);
    }

    /**
     * Converts a Phone TYPE_* code into a display label; codes without a case here, such as fax or
     * pager types, are shown as "Mobile".
     */
    private String getNumberType(int type) {
        System.out.println(">>>> number type is::::" + type);
        String numberType;
        switch (type) {

            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                numberType = "Home";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                numberType = "Mobile";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                numberType = "Work";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                numberType = "Other";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                numberType = "Custom";
                break;
            default:
                numberType = "Mobile";
                break;
        }

        return numberType;
    }

    /**
     * Shared by every number row; the number comes from the view tag set in addNumbersLayout, and
     * untagged views are ignored.
     */
    private View.OnClickListener numberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String number = v.getTag().toString();
                CommonUtils.makeCall(UserProfileActivity.this, number);
            }
        }
    };

    private View.OnClickListener msgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String number = v.getTag().toString();
                CommonUtils.sendSms(UserProfileActivity.this, number);
            }
        }
    };

    /**
     * Adds one WhatsApp row per stored number, but only when the contact has a WhatsApp voice-call
     * data row; the check uses contactID, so it gives the same answer for every number.
     */
    private void addProfileAccountsLayout() {
        for (int type : allNumbersWithType.keySet()) {
            // Skips TYPE_CUSTOM here too, which keeps these rows in step with the rows in
            // addNumbersLayout.
            if (type == 0) continue;
            removeDuplicates(allNumbersWithType.get(type));
            for (int i = 0; i < allNumbersWithType.get(type).size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.user_profile_account_type_item, null);
                TextView voiceCallTxt = view.findViewById(R.id.txtTitle0);
                TextView videoCallTxt = view.findViewById(R.id.txtTitle1);
                TextView messageTxt = view.findViewById(R.id.txtTitle2);
                // The loop counter is copied because the click listeners can only capture
                // effectively final values; the enhanced-for variable type is already final for
                // each iteration.
                int index = i;

                if (fetchWhatsAppContacts(contactID, WHATS_APP_VOICE_CALL_TYPE) != null) {
                    voiceCallTxt.setText("Voice call " + allNumbersWithType.get(type).get(index));
                    videoCallTxt.setText("Video call " + allNumbersWithType.get(type).get(index));
                    messageTxt.setText("Message " + allNumbersWithType.get(type).get(index));

                    voiceCallTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            loadAds.showFullAd(1);

                            startWhatsAppCall(WHATS_APP_VOICE_CALL_TYPE, allNumbersWithType.get(type).get(index));
                        }
                    });

                    videoCallTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            loadAds.showFullAd(1);

                            startWhatsAppCall(WHATS_APP_VIDEO_CALL_TYPE, allNumbersWithType.get(type).get(index));
                        }
                    });

                    messageTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            loadAds.showFullAd(1);

                            openWhatsAppChat(allNumbersWithType.get(type).get(index));
                        }
                    });

                    whatsAppLayout.setVisibility(View.VISIBLE);
                    whatsAppLayout.addView(view);
                } else {
                    // Leaves only the inner loop; the outer loop moves to the next type, repeats
                    // the same contactID check, and also adds nothing.
                    break;
                }
            }
        }
    }


    /**
     * Opens a chat through an smsto: URI with ACTION_SENDTO, pinned to the com.whatsapp package so
     * no other SMS app handles it. If WhatsApp is missing, startActivity throws.
     */
    private void openWhatsAppChat(String number) {
        Uri uri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", "");
        intent.setPackage("com.whatsapp");
        startActivity(intent);
    }

    private void startWhatsAppCall(String type, String number) {
        String name = fetchWhatsAppContacts(getContactIdFromPhoneNumber(number), type);
        if (name != null) {
            Intent rawExample = new Intent();
            rawExample.setAction(Intent.ACTION_VIEW);
            rawExample.setDataAndType(Uri.parse("content://com.android.contacts/data/" + name), type);
            rawExample.setPackage("com.whatsapp");
            startActivity(rawExample);
        } else {
            Toast.makeText(this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels the background detail lookup so it does not keep running after the screen is
        // left.
        if (contactDetails != null && !contactDetails.isCancelled()) {
            contactDetails.cancel(true);
        }

        // The interstitial is requested before super.onBackPressed finishes the activity.
        loadAds.showFullAd(1);

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_userprofile, menu);

        this.menu = menu;

        MenuItem favItem = menu.findItem(R.id.menu_fav);
        // The star icon and the block title reflect the state read in onCreate and the block list
        // kept by CommonUtils.
        if (isContactFav) {
            favItem.setIcon(R.drawable.icn_fav_selected);
        } else {
            favItem.setIcon(R.drawable.icn_fav);
        }

        if (CommonUtils.isContactBlocked(contactNumber)) {
            menu.findItem(R.id.menu_block).setTitle("Unlock");
        } else {
            menu.findItem(R.id.menu_block).setTitle("Block");
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                editContact(contactID);
                break;
            case R.id.menu_share:
                shareContact(contactID);
                break;
            case R.id.menu_fav:
                // The flag flips first; then the icon and the contacts provider star flag are
                // changed to match it.
                isContactFav = !isContactFav;
                if (isContactFav) {
                    item.setIcon(R.drawable.icn_fav_selected);
                    fetchContacts.addContactsToFavorite(contactID);
                } else {
                    item.setIcon(R.drawable.icn_fav);
                    fetchContacts.removeContactFromFavorite(contactID);
                }
                break;
            case R.id.menu_delete:
                deleteConfirmation(contactID);
                break;
            case R.id.menu_block:
                // Goes through the same chooser as the buttons, so a contact with several numbers
                // picks which number to block or unblock.
                ActionDialog("Block");
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Always passes the item to the superclass, even for items already handled above.
        return super.onOptionsItemSelected(item);
    }

    private void shareContact(String contactID) {
        System.out.println(">>> sharing contact:::" + contactID);
        // Looks up the contact's LOOKUP_KEY by _ID; the vCard URI built from that key is what the
        // share intent sends as EXTRA_STREAM.
        Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI,
                new String[]{Contacts.LOOKUP_KEY}, Contacts._ID
                        + " = " + contactID, null, null);
        System.out.println(">>> sharing contact 11:::" + cursor.getCount());

        // If no row matches, for example when contactID is null, nothing is shared and no message
        // is shown.
        if (cursor.moveToFirst()) {
            String lookup_key = cursor.getString(0);
            Uri uri = Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, lookup_key);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/x-vcard");

            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_SUBJECT, fetchContacts.contactName);
            startActivity(share);
        }
    }

    private void editContact(String contactID) {
        Intent editIntent = new Intent(Intent.ACTION_EDIT);
        // Appends contactID to Contacts.CONTENT_URI, which takes the numeric _ID, and passes it to
        // ACTION_EDIT.
        Uri uri = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + contactID);
        editIntent.setData(uri);
        startActivityForResult(editIntent, EDIT_CONTACT);
    }

    private void deleteConfirmation(final String contactID) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Contact");
        builder.setMessage("Delete this contact ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    // Deletes every raw contact belonging to the aggregate contact in a single
                    // batch; the contacts provider drops the aggregate once none of its raw
                    // contacts remain.
                    ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                            .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?",
                                    new String[]{contactID})
                            .build());
                    try {
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

                        // The cached JSON contact list is updated only after the provider delete
                        // succeeds, so a failed delete leaves the cache unchanged.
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
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Removes only the first cached entry whose id matches case-insensitively, then writes the
     * whole list back to preferences as JSON.
     */
    private void deleteFromPreference(String contactID) {
        ArrayList<Contact> list = getData();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getContactID().equalsIgnoreCase(contactID)) {
                list.remove(i);
                break;
            }
        }

        Gson gson = new Gson();
        PreferenceManager.setContactList(gson.toJson(list));
    }

    /**
     * Reads the cached contact list from preferences; an empty string or JSON that fails to parse
     * gives a new empty list, so callers can iterate the result directly.
     */
    private ArrayList<Contact> getData() {

        ArrayList<Contact> data;
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                Gson gson = new Gson();
                data = gson.fromJson(PreferenceManager.getContactList(), contactType);
            } else {
                data = new ArrayList<>();
            }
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
     * Gson needs the full generic type List<Contact>, which a TypeToken subclass preserves at
     * runtime despite erasure.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();

    private String getContactIdFromPhoneNumber(String phoneNumber) {
        // Returns null for empty input, missing contacts permission (with a toast), no matching
        // contact, or any query exception.
        if (TextUtils.isEmpty(phoneNumber)) return null;

        try {

            if (permission.isCONTACT_READPermissionGranted()) {
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(phoneNumber));
                String[] projection = new String[]{ContactsContract.Contacts._ID};
                Cursor cursor = getContentResolver().query(uri,
                        projection, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        cursor.close();
                        return contactID;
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
     * Returns the ContactsContract.Data _ID of a WhatsApp data row with the given MIME type, under
     * the com.whatsapp account, for the given contact. With several matching rows the last one
     * wins: ids 51 then 52 give "52". No row, or an exception before any row is read, gives null.
     */
    private String fetchWhatsAppContacts(String contactId, String type) {
        String rawId = null;
        try {
            // RawContacts.ACCOUNT_TYPE can be used in the selection because the Data view joins
            // each row with its raw contact.
            String selection = ContactsContract.Data.MIMETYPE + " =? and " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=? and " + ContactsContract.Data.CONTACT_ID + "=?";

            String[] projection = new String[]{ContactsContract.Data.CONTACT_ID,
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data._ID,
                    ContactsContract.RawContacts.ACCOUNT_TYPE,
                    ContactsContract.Data.DATA3};
            String whatsappMimeType = type;
            String whatsappPkg = "com.whatsapp";
            // A null contactId becomes the text "null" through string concatenation, which matches
            // no contact id, so the result is null.
            String[] selectionArgs = new String[]{whatsappMimeType, whatsappPkg, "" + contactId};
            Cursor phoneCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection,
                    selectionArgs, null);
            if (phoneCursor.getCount() > 0) {
                while (phoneCursor.moveToNext()) {
                    String id = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    rawId = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Data._ID));
                    phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.Data.DATA3));
                    Cursor phones = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts._ID + " =?", new String[]{id}, null);
                    while (phones.moveToNext()) {
                    }
                    phones.close();
                }
            }
            phoneCursor.close();
        } catch (Exception e) {
        }
        return rawId;
    }

    /**
     * Draws the fallback avatar: a name whose first word starts with a digit or '+' (an unnamed
     * number) gets an image tile keyed by position, and any other name gets an initials tile.
     */
    private void setProfileTile(String[] tempName, int position, ImageView imageView) {

        if (tempName.length > 0) {
            try {
                if (tempName[0].length() > 0) {

                    if (('0' <= tempName[0].charAt(0) && tempName[0].charAt(0) <= '9') || tempName[0].charAt(0) == '+') {

                        try {
                            String newPosition = "" + position;
                            imageView.setImageBitmap(tileProvider.getImageTile(newPosition, tileSize, tileSize));
                        } catch (Exception e) {
                            e.printStackTrace();
                            imageView.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(this);
                        Bitmap letterTile;

                        // Initials come from the first two space-separated words: "John Smith"
                        // gives "JS", "Madonna" gives "M", and "John  Smith" (two spaces) splits
                        // into ["John", "", "Smith"], so it gives only "J".
                        if (tempName.length >= 2 && tempName[0].length() > 0 && tempName[1].length() > 0) {
                            String secondLater = String.valueOf(tempName[0].charAt(0)) + String.valueOf(tempName[1].charAt(0));
                            String newPosition = "" + position;
                            letterTile = tileProvider.getLetterTile(secondLater, newPosition, tileSize, tileSize);

                        } else if (tempName[0] != null && tempName[0].length() > 0) {
                            String secondLater = String.valueOf(tempName[0].charAt(0));
                            String newPosition = "" + position;
                            letterTile = tileProvider.getLetterTile(secondLater, newPosition, tileSize, tileSize);
                        } else if (tempName[1] != null && tempName[1].length() > 0) {
                            tempName[1].replaceAll(" ", "");
                            String secondLater = String.valueOf(tempName[1].charAt(0));
                            String newPosition = "" + position;
                            letterTile = tileProvider.getLetterTile(secondLater, newPosition, tileSize, tileSize);
                        } else {
                            String newPosition = "" + position;
                            letterTile = tileProvider.getLetterTile("##", newPosition, tileSize, tileSize);
                        }

                        imageView.setImageBitmap(letterTile);

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while drawing the tile falls back to the default white user icon
                // instead of leaving the view empty.
                imageView.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_user_default_white);
        }

    }

    /**
     * Loads the contact's numbers, emails and addresses off the UI thread into the activity fields
     * read by ActionDialog and setDialogData.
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
            // The email button is hidden when the lookup returns null or an empty list and shown
            // otherwise, so it stays visible until the lookup completes.
            if (AllTypeEmails == null || AllTypeEmails.size() == 0)
                lyt_email.setVisibility(View.GONE);
            else
                lyt_email.setVisibility(View.VISIBLE);
        }
    }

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
     * Chooses by list size: with more than one entry, a chooser dialog lists them; with exactly
     * one, the action runs at once; with none, it falls back to contactNumber. Email has no
     * fallback.
     */
    private void ActionDialog(String Action) {
        final Dialog dialog = new Dialog(UserProfileActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.contact_detail_dialog);
        // The transparent window background lets the rounded dialog layout show without the
        // default frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        LinearLayout LayData = dialog.findViewById(R.id.linear_data);
        ImageView ImageTile = dialog.findViewById(R.id.imgAction);

        switch (Action) {
            case "Call":
                if (AllTypeContacts != null && AllTypeContacts.size() > 1) {
                    dialog.show();
                    setImageTile(ImageTile, "Call");
                    setDialogData(LayData, "Call");
                } else if (AllTypeContacts != null && AllTypeContacts.size() > 0) {
                    // ContactDetail.getName() holds the entry's value, here the phone number, not
                    // a person's name.
                    CommonUtils.makeCall(this, AllTypeContacts.get(0).getName());
                } else if (contactNumber != null) {
                    CommonUtils.makeCall(this, contactNumber);
                } else {
                    Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;

            case "Msg":
                if (AllTypeContacts != null && AllTypeContacts.size() > 1) {
                    dialog.show();
                    setImageTile(ImageTile, "Msg");
                    setDialogData(LayData, "Msg");
                } else if (AllTypeContacts != null && AllTypeContacts.size() > 0) {
                    CommonUtils.sendSms(this, AllTypeContacts.get(0).getName());
                } else if (contactNumber != null) {
                    CommonUtils.sendSms(this, contactNumber);
                } else {
                    Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;

            case "Email":
                if (AllTypeEmails != null && AllTypeEmails.size() > 1) {
                    dialog.show();
                    setImageTile(ImageTile, "Email");
                    setDialogData(LayData, "Email");
                } else if (AllTypeEmails != null && AllTypeEmails.size() > 0) {
                    CommonUtils.sendEmail(this, AllTypeEmails.get(0).getName());
                } else {
                    Toast.makeText(this, "No email address found.", Toast.LENGTH_SHORT).show();
                }
                break;

            case "Block":
                if (AllTypeContacts != null && AllTypeContacts.size() > 1) {
                    dialog.show();
                    // Block reuses the call icon tile in the chooser header.
                    setImageTile(ImageTile, "Call");
                    setDialogData(LayData, "Block");
                } else if (AllTypeContacts != null && AllTypeContacts.size() > 0) {
                    checkBlockAndTakeAction(AllTypeContacts.get(0).getName());
                } else if (contactNumber != null) {
                    checkBlockAndTakeAction(contactNumber);
                } else {
                    Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Flips the number's block state as reported by CommonUtils.isContactBlocked and retitles the
     * menu item to the next action; it depends on the menu field being set.
     */
    private void checkBlockAndTakeAction(String contactNumber) {

        boolean isBlocked = CommonUtils.isContactBlocked(contactNumber);
        if (isBlocked) {
            menu.findItem(R.id.menu_block).setTitle("Block");
            toggleBlockContact(contactNumber, false);
        } else {
            menu.findItem(R.id.menu_block).setTitle("Unlock");
            toggleBlockContact(contactNumber, true);
        }
    }

    /**
     * Builds the dialog header icon: the icon bitmap drawn on a tile colored from
     * letter_tile_colors at a fixed index, with light gray as the default if that entry is not a
     * color.
     */
    private void setImageTile(ImageView ImageTile, String Action) {
        try {
            Resources resources = getResources();
            int colorposition = 0;
            Bitmap img = null;

            switch (Action) {
                case "Call":
                    img = BitmapFactory.decodeResource(resources, R.drawable.icn_call);
                    colorposition = 6;
                    break;
                case "Msg":
                    img = BitmapFactory.decodeResource(resources, R.drawable.icn_msg);
                    colorposition = 4;
                    break;
                case "Email":
                    img = BitmapFactory.decodeResource(resources, R.drawable.email);
                    colorposition = 2;
                    break;
                default:
                    img = BitmapFactory.decodeResource(resources, R.drawable.user_thumb);
            }

            ImageTile.setImageBitmap(tileProvider.getImageTile(tileSize, tileSize, mColors.getColor(colorposition, getResources().getColor(R.color.light_gray)), img));
        } catch (Exception e) {
            e.printStackTrace();
            ImageTile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Adds one clickable row per entry for the chosen action; an empty list adds a single
     * placeholder row with Counter -1, which has no type line and no click handler.
     */
    private void setDialogData(LinearLayout Laydata, String Action) {

        switch (Action) {
            case "Call":
                if (AllTypeContacts.size() > 0) {
                    for (int j = 0; j < AllTypeContacts.size(); j++)
                        CreateLayout(Laydata, j, AllTypeContacts.get(j).getName(), AllTypeContacts.get(j).getStrType(), "Call", "Dialog");

                } else {
                    CreateLayout(Laydata, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;

            case "Block":
                if (AllTypeContacts.size() > 0) {
                    for (int j = 0; j < AllTypeContacts.size(); j++)
                        CreateLayout(Laydata, j, AllTypeContacts.get(j).getName(), AllTypeContacts.get(j).getStrType(), "Block", "Dialog");

                } else {
                    CreateLayout(Laydata, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;

            case "Msg":
                if (AllTypeContacts.size() > 0) {
                    for (int j = 0; j < AllTypeContacts.size(); j++)
                        CreateLayout(Laydata, j, AllTypeContacts.get(j).getName(), AllTypeContacts.get(j).getStrType(), "Msg", "Dialog");

                } else {
                    CreateLayout(Laydata, -1, "No Contact Found.", "", "", "Dialog");
                }

                break;

            case "Email":
                if (AllTypeEmails.size() > 0) {
                    for (int j = 0; j < AllTypeEmails.size(); j++)
                        CreateLayout(Laydata, j, AllTypeEmails.get(j).getName(), AllTypeEmails.get(j).getStrType(), "Email", "Dialog");
                } else {
                    CreateLayout(Laydata, -1, "No Email Found.", "", "", "Dialog");
                }
                break;
        }

    }

    /**
     * Builds one dialog row: a value line, plus a type line and a click handler when Counter is
     * not -1. The click handler reads the value back from the row's own text, so what the row
     * shows is what gets dialed, messaged, emailed or blocked.
     */
    private void CreateLayout(LinearLayout MainLay, final int Counter, final String Data, String type, final String Action, String location) {
        LinearLayout LinNew = new LinearLayout(this);
        LinNew.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Rows after the first get a 35 px top margin to separate them; the first row sits flush
        // at the top.
        if (Counter >= 1)
            params.setMargins(0, 35, 0, 0);

        LinNew.setLayoutParams(params);

        final CustomTextView Name = new CustomTextView(this);
        Name.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        Name.setText(Data);
        Name.setTextSize(18);

        // A row with no type label gets a small top margin so its single line does not sit right
        // against the row above.
        if (type.equalsIgnoreCase("")) {
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.setMargins(0, 5, 0, 0);
            Name.setLayoutParams(params1);
        }

        LinNew.addView(Name);

        if (Counter != -1) {
            CustomTextView Type = new CustomTextView(this);
            Type.setFont(getResources().getString(R.string.font_montserrat_light));
            Type.setText(type);
            if (type.equalsIgnoreCase(""))
                Type.setVisibility(View.GONE);
            else {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The negative top margin pulls the type label up against the value line above it.
                params1.setMargins(0, -5, 0, 0);
                Type.setLayoutParams(params1);
            }
            LinNew.addView(Type);

            LinNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    switch (Action) {
                        case "Call":
                            CommonUtils.makeCall(UserProfileActivity.this, Name.getText().toString());
                            break;
                        case "Msg":
                            CommonUtils.sendSms(UserProfileActivity.this, Name.getText().toString());
                            break;
                        case "Email":
                            CommonUtils.sendEmail(UserProfileActivity.this, Name.getText().toString());
                            break;
                        case "Address":
                            CommonUtils.openMap(UserProfileActivity.this, Name.getText().toString());
                            break;
                        case "Block":
                            String contactNumber = Name.getText().toString();
                            checkBlockAndTakeAction(contactNumber);
                            break;
                    }
                }
            });

        }


        MainLay.addView(LinNew);

    }

    /**
     * Updates the JSON block list in preferences: adds the number when blocking and it is absent,
     * removes it when unblocking and it is present. Any other combination keeps the list and shows
     * the "already blocked" message, even when unblocking an absent number.
     */
    private void toggleBlockContact(String number, boolean block) {

        ArrayList<BlockData> list;
        Type type = new TypeToken<List<BlockData>>() {
        }.getType();
        // An empty preference or a parse failure starts from an empty list, so the next write
        // replaces the stored value.
        try {
            if (!PreferenceManager.getBlockContacts().equals("")) {
                Gson gson = new Gson();
                list = gson.fromJson(PreferenceManager.getBlockContacts(), type);
            } else {
                list = new ArrayList<>();
            }
        } catch (Exception e) {
            list = new ArrayList<>();
        }

        // Only the digits are kept for matching: "+1 (555) 010-2000" becomes "15550102000". The
        // formatted number is saved as well for display.
        String cleanedNumber = number.replaceAll("[^0-9]", "");

        BlockData blockData = new BlockData();
        blockData.setNumber(cleanedNumber);
        blockData.setFormattedNumber(number);
        blockData.setContactID(contactID);
        blockData.setPhoto(fetchContacts.photo);
        blockData.setName(fetchContacts.contactName);
        // Whether the number is already in the list is decided by BlockData.equals on the new
        // entry.
        if (!list.contains(blockData) && block) {
            list.add(blockData);
            Toast.makeText(this, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else if (list.contains(blockData) && !block) {
            list.remove(blockData);
            Toast.makeText(this, "Contact unblocked.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Contact already blocked.", Toast.LENGTH_SHORT).show();
        }

        for (BlockData blockData1 : list) {
            Log.d("", "blockContact: " + blockData1);
        }

        // The list is rewritten on every call, whether or not it changed.
        Gson gson = new Gson();
        PreferenceManager.setBlockContacts(gson.toJson(list));
    }


    /**
     * Loads the call log entries for one number off the UI thread and binds them to the recycler;
     * the adapter is created once and reused on later runs.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>> {

        String PhoneNumber = "";
        LogsManager logsManager;

        public GetLogsList(String PhoneNumber) {
            this.PhoneNumber = PhoneNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The LogsManager is created in onPreExecute, on the UI thread, so doInBackground can
            // use it right away.
            logsManager = new LogsManager(UserProfileActivity.this);

            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogsData> doInBackground(Void... voids) {
            return logsManager.getLogs(815, PhoneNumber);
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogsData> callLogsData) {
            super.onPostExecute(callLogsData);

            System.out.println(">>>> logs data::::" + callLogsData.size());
            if (userDetailCallAdapter == null) {
                userDetailCallAdapter = new UserDetailCallAdapter(UserProfileActivity.this, callLogsData);
                userDetailCallRecycler.setAdapter(userDetailCallAdapter);
            } else {
                userDetailCallAdapter.setData(callLogsData);
            }

            // The recent calls header is hidden only for an empty list; a null result keeps it
            // visible.
            if (callLogsData != null && callLogsData.size() == 0) {
                txtRecent.setVisibility(View.GONE);
            } else {
                txtRecent.setVisibility(View.VISIBLE);
            }
        }
    }

}
