/*
 * Shows one contact's profile: name and photo (or a generated letter tile), every phone number
 * grouped by type, rows for the com.whatsapp voice call, video call and chat actions, and the
 * recent call log for the number. onCreate resolves the contact ID from the phone number passed in
 * the intent, loads starred state and typed numbers through FetchContacts, then builds the
 * toolbar, the views and the data in that order. Two AsyncTasks run alongside: one fills the
 * call-log list and one loads the number, email and address lists that the call, message, email
 * and block actions read. Favourite, delete, share and block change the contacts provider or the
 * JSON lists held by PreferenceManager.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.activity;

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
import com.raltavio.backupandrestore.callloghistoryandbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.adapters.UserDetailCallAdapter;
import com.raltavio.backupandrestore.callloghistoryandbackup.customViews.CustomTextView;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.BlockData;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.CallLogsData;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.Contact;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.ContactDetail;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.FetchContacts;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.LogsManager;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.Permission;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Also registered as the click handler for the three bottom action buttons; onClick sends each to
 * ActionDialog.
 */
public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    private TextView      txtName, txtRecent;
    private ImageView     imgProfile;
    private CircleImageView imgProfileTile;
    private LinearLayout lyt_call, lyt_msg, lyt_email;
    private RecyclerView  userDetailCallRecycler;
    private UserDetailCallAdapter userDetailCallAdapter;

    private Permission        permission;
    private FetchContacts     fetchContacts;
    private GetContactDetails contactDetails;

    private Menu    menu;
    private boolean isContactFav = false;

    //For Whats app integration
    private final String WHATS_APP_VIDEO_CALL_TYPE = "vnd.android.cursor.item/vnd.com.whatsapp.video.call";
    private final String WHATS_APP_VOICE_CALL_TYPE = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";

    public String  contactNumber = "";
    public String  contactID     = "";
    /**
     * Maps a phone type constant from FetchContacts.getAllTypesOfContacts to that type's numbers.
     * addNumbersLayout strips spaces from these lists and removes duplicates in place, so later
     * readers see the cleaned lists.
     */
    private HashMap<Integer, ArrayList<String>> allNumbersWithType;

    private LinearLayout phoneNumbersLayout, whatsAppLayout;
    private static final int               EDIT_CONTACT       = 1001;
    /**
     * Filled by GetContactDetails on a background thread. They stay null until that task finishes,
     * and ActionDialog checks for null before using them.
     */
    private              ArrayList<ContactDetail> AllTypeContacts;
    private              ArrayList<ContactDetail> AllTypeEmails;
    private              ArrayList<ContactDetail> AllTypeAddresses;

    private LoadAds loadAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The "From" extra picks how the contact is found. In both branches the ID is resolved
        // from contactNumber, so the contactID extra is only used for the warning toast. If no
        // contact matches or contact read permission is missing, contactID ends up null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        permission = new Permission(this);
        fetchContacts = new FetchContacts(this);
        loadAds = LoadAds.getInstance(this);
        String from = getIntent().getStringExtra("From");

        if (from.equalsIgnoreCase("Contact")) {
            contactID = getIntent().getStringExtra("contactID");
            contactNumber = getIntent().getStringExtra("contactNumber");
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

        // Starred state and typed numbers must be loaded before setupToolbar and setData.
        // onCreateOptionsMenu reads isContactFav, and setData lays out rows from
        // allNumbersWithType.
        isContactFav = fetchContacts.isContactStarred(contactID);

        allNumbersWithType = fetchContacts.getAllTypesOfContacts(this, contactID);
        System.out.println(">>>> all types of numbers:::" + allNumbersWithType.size());
        // Order matters: setupToolbar must run first because setData sets the title on the support
        // action bar. initViews must come before setData because it creates the tile provider,
        // colour array and containers that setData fills.
        setupToolbar();
        initViews();
        setData();
        // Started last. Until it finishes, the action buttons fall back to contactNumber because
        // the detail lists are still null.
        contactDetails = new GetContactDetails();
        contactDetails.execute();
    }

    private void initViews() {

        // These three fields are set before anything else here because setProfileTile and
        // setImageTile draw with them.
        tileProvider = new LetterTileProvider(this);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size_large);
        mColors = getResources().obtainTypedArray(R.array.letter_tile_colors);

        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        imgProfileTile = (CircleImageView) findViewById(R.id.imgProfileTile);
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
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        userDetailCallRecycler.setLayoutManager(layoutManager);

        // Loads the call history for this number off the main thread. onPostExecute attaches the
        // adapter and hides the "recent" header when the list is empty.
        new GetLogsList(contactNumber).execute();

        phoneNumbersLayout = (LinearLayout) findViewById(R.id.phoneNumbersLayout);
        whatsAppLayout = (LinearLayout) findViewById(R.id.whatsAppLayout);
        // Hidden until addProfileAccountsLayout finds a com.whatsapp data row for the contact and
        // adds a view to it.
        whatsAppLayout.setVisibility(View.GONE);

        AdView bannerAd = (AdView) findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(bannerAd);


    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets RESULT_OK before finishing so the calling activity gets an OK result when
                // the user leaves by the toolbar arrow.
                setResult(RESULT_OK);
                finish();
            }
        });

        final AppBarLayout appbar = (AppBarLayout) findViewById(R.id.app_bar);

        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int     scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read once, on the first callback, after the layout has been
                // measured. The bar counts as collapsed when the offset cancels the range exactly,
                // for example a range of 300 and an offset of -300.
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

        // Name and photo come from fields on the shared FetchContacts object. A blank or
        // all-whitespace name falls back to the phone number so the title and tile always have
        // text.
        String mName = fetchContacts.contactName;

        if (mName == null || mName.trim().length() == 0)
            mName = contactNumber;

        String mPhoto = fetchContacts.photo;

        int position = 0;
        // getExtras() may return null, or the key may be missing; the exception is caught and the
        // tile falls back to position 0. The position is passed to the tile provider as its key
        // string.
        try {
            position = getIntent().getExtras().getInt("position");
        } catch (Exception e) {
            e.printStackTrace();
        }

        final int mPosition = position;

        if (mPhoto != null && !mPhoto.equals("")) {
            final String finalName = mName;
            // The listener picks which view shows: the letter tile if the load fails, the photo if
            // it succeeds. Both callbacks return false so Glide still handles the target itself
            // afterwards.
            Glide.with(this).load(mPhoto).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    imgProfileTile.setVisibility(View.VISIBLE);

                    try {
                        // finalName is never null here because of the fallback above. Splitting on
                        // single spaces gives words whose first letters become the tile initials.
                        if (finalName != null) {
                            String[] arr = finalName.split(" ");
                            setProfileTile(arr, mPosition, imgProfileTile);
                        } else {
                            imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                            imgProfileTile.setColorFilter(mColors.getColor(new Random().nextInt(mColors.length()), 0));
                        }

                    } catch (Exception ex) {
                        imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    imgProfileTile.setVisibility(View.GONE);
                    imgProfile.setVisibility(View.VISIBLE);
                    // The click handler is attached only after a successful load, so tapping a
                    // tile or a failed photo opens no preview.
                    imgProfile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
                if (mName != null) {
                    String[] arr = mName.split(" ");
                    setProfileTile(arr, mPosition, imgProfileTile);
                } else {
                    imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                }

            } catch (Exception ex) {
                imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
            }
        }
        // Prefixing "" turns a null name into the text "null" instead of passing null to setTitle.
        getSupportActionBar().setTitle("" + mName);
        addNumbersLayout();

        // Must run after addNumbersLayout. Both walk the same lists, and the first call has
        // already removed spaces and duplicates from them.
        addProfileAccountsLayout();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        appBarLayout.getTotalScrollRange();
        Math.abs(i);
    }

    public static void startAlphaAnimation(View v, long duration, int visibility) {
        // A fade-in for VISIBLE, a fade-out for any other value. setFillAfter keeps the final
        // alpha, because the animation does not change the view's visibility property.
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE) ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    private void addNumbersLayout() {

        // count runs across every type, not per type. Only the very first number row of the whole
        // list keeps its call icon.
        int count = 0;
        // HashMap iteration order is not defined, so the order of the type groups on screen is not
        // fixed. Type 0 is Phone.TYPE_CUSTOM, so numbers with a custom label are not listed.
        for (int type : allNumbersWithType.keySet()) {
            if (type == 0)
                continue;

            // Changes the map's list in place, so the size and get calls below read the cleaned
            // list.
            removeDuplicates(allNumbersWithType.get(type));

            for (int i = 0; i < allNumbersWithType.get(type).size(); i++) {

                String numberType = getNumberType(type);

                View view = LayoutInflater.from(this).inflate(R.layout.user_profile_number_type_item, null);
                LinearLayout numberLayout = (LinearLayout) view.findViewById(R.id.numberLayout);

                TextView  txtNumber     = (TextView) view.findViewById(R.id.txtNumber);
                TextView  txtNumberType = (TextView) view.findViewById(R.id.txtNumberType);
                ImageView icnCall       = (ImageView) view.findViewById(R.id.icnCall);
                ImageView icnMessage    = (ImageView) view.findViewById(R.id.icnMessage);

                // only the first number shows the call icon
                if (count != 0)
                    icnCall.setVisibility(View.INVISIBLE);

                txtNumber.setText(allNumbersWithType.get(type).get(i));
                txtNumberType.setText(numberType);

                // The number is stored as a tag so one shared listener per action can serve every
                // row without a closure for each.
                numberLayout.setTag(allNumbersWithType.get(type).get(i));
                icnMessage.setTag(allNumbersWithType.get(type).get(i));

                numberLayout.setOnClickListener(numberClickListener);
                icnMessage.setOnClickListener(msgClickListener);

                phoneNumbersLayout.addView(view);
                count++;
            }
        }

    }

    /**
     * Removes spaces from each entry first, so "98 765" and "98765" count as one number. A HashSet
     * then drops exact duplicates and the caller's list is refilled, which loses the original
     * order. If an element throws during normalisation, the remaining entries stay unnormalised
     * but duplicates are still removed.
     */
    private void removeDuplicates(ArrayList<String> stringArrayList) {
        try {
            for (int i = 0; i < stringArrayList.size(); i++) {
                String num = stringArrayList.get(i);
                num = num.replaceAll(" ", "");
                stringArrayList.set(i, num);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        HashSet<String> hashSet = new HashSet<String>();
        hashSet.addAll(stringArrayList);
        stringArrayList.clear();
        stringArrayList.addAll(hashSet);
    }

    /**
     * Reads the number from the clicked row's tag. A row with no tag does nothing.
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
     * Turns a Phone.TYPE_* constant into a label. Any type not listed, such as a fax or pager
     * type, is shown as "Mobile".
     */
    private String getNumberType(int type) {
        String strType = "";
        System.out.println(">>>> number type is::::" + type);
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                strType = "Custom";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                strType = "Home";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                strType = "Mobile";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                strType = "Other";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                strType = "Work";
                break;
            default:
                strType = "Mobile";
                break;
        }
        return strType;
    }

    /**
     * Builds one three-action row per number, but only if the contact has a voice-call data row
     * under the com.whatsapp account type. That lookup uses contactID, not the row's number, so it
     * gives the same answer on every pass.
     */
    private void addProfileAccountsLayout() {

        for (int type : allNumbersWithType.keySet()) {
            if (type == 0)
                continue;

            removeDuplicates(allNumbersWithType.get(type));//removing duplicates from ArrayList

            for (int i = 0; i < allNumbersWithType.get(type).size(); i++) {

                View view = LayoutInflater.from(this).inflate(R.layout.user_profile_account_type_item, null);

                TextView title0 = (TextView) view.findViewById(R.id.txtTitle0);
                TextView title1 = (TextView) view.findViewById(R.id.txtTitle1);
                TextView title2 = (TextView) view.findViewById(R.id.txtTitle2);

                // A null result breaks out of the inner number loop only. The outer loop still
                // moves to the next type and runs the same query again.
                String id = fetchWhatsAppContacts(contactID, WHATS_APP_VOICE_CALL_TYPE);
                if (id != null) {

                    title0.setText("Voice call " + allNumbersWithType.get(type).get(i));
                    title1.setText("Video call " + allNumbersWithType.get(type).get(i));
                    title2.setText("Message " + allNumbersWithType.get(type).get(i));

                    // A copy of i is needed because the loop counter changes and cannot be
                    // captured by the click handlers. type can be captured directly because each
                    // pass of the enhanced for declares it anew.
                    final int num = i;
                    title0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every com.whatsapp action shows a full-screen ad through LoadAds
                            // before starting the intent.
                            loadAds.showFullAd(1);
                            startWhatsAppCall(WHATS_APP_VOICE_CALL_TYPE, allNumbersWithType.get(type).get(num));
                        }
                    });

                    title1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadAds.showFullAd(1);
                            startWhatsAppCall(WHATS_APP_VIDEO_CALL_TYPE, allNumbersWithType.get(type).get(num));
                        }
                    });

                    title2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadAds.showFullAd(1);
                            openWhatsAppChat(allNumbersWithType.get(type).get(num));
                        }
                    });

                    whatsAppLayout.setVisibility(View.VISIBLE);
                    whatsAppLayout.addView(view);
                } else
                    break;
            }
        }

    }

    /**
     * Opens a chat through an smsto: URI with ACTION_SENDTO, limited by setPackage to the
     * com.whatsapp package. If that package is not installed, startActivity throws
     * ActivityNotFoundException.
     */
    private void openWhatsAppChat(String number) {
        Uri uri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", "");
        intent.setPackage("com.whatsapp");
        startActivity(intent);
    }

    private void startWhatsAppCall(String callType, String number) {
        // The contact is looked up again from this number, so a number saved under another contact
        // opens that contact's data row. The value named mimeType is actually the _ID of the
        // matching data row, appended to the data URI.
        String contactId = getContactIdFromPhoneNumber(number);
        String mimeType  = fetchWhatsAppContacts(contactId, callType);
        if (mimeType != null) {
            Intent startVoip = new Intent();
            startVoip.setAction(Intent.ACTION_VIEW);
            // The intent pairs a single contacts data row with the call MIME type, so the
            // com.whatsapp package receives the row and the kind of call.
            startVoip.setDataAndType(Uri.parse("content://com.android.contacts/data/" + mimeType), callType);
            startVoip.setPackage("com.whatsapp");
            startActivity(startVoip);
        } else
            Toast.makeText(this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Cancels the detail loader with interruption so it does not go on writing the detail
        // lists after the user leaves.
        if (contactDetails != null && !contactDetails.isCancelled())
            contactDetails.cancel(true);
        loadAds.showFullAd(1);
        super.onBackPressed();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_userprofile, menu);
        // The menu is kept because checkBlockAndTakeAction later renames the block item. That
        // method needs this callback to have run first.
        this.menu = menu;
        MenuItem favItem = menu.findItem(R.id.menu_fav);
        if (isContactFav) {
            favItem.setIcon(R.drawable.icn_fav_selected);
        } else {
            favItem.setIcon(R.drawable.icn_fav);
        }

        // The block item's title shows the current state from CommonUtils.isContactBlocked for
        // contactNumber.
        if (CommonUtils.isContactBlocked(contactNumber)) {
            MenuItem menuItem = menu.findItem(R.id.menu_block);
            menuItem.setTitle("Unlock");
        } else {
            MenuItem menuItem = menu.findItem(R.id.menu_block);
            menuItem.setTitle("Block");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_edit:
                editContact(contactID);
                break;

            case R.id.menu_fav:
                // The local flag flips first and then decides both the icon and which
                // FetchContacts call updates the provider's starred state.
                isContactFav = !isContactFav;
                if (isContactFav) {//mark as favorite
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

                // Blocking goes through ActionDialog so that a contact with several numbers gets a
                // picker.
                ActionDialog("Block");

                break;
            case R.id.menu_share:
                shareContact(contactID);

                break;
            case android.R.id.home:
                // The home item finishes without setting a result, unlike the toolbar navigation
                // click.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareContact(String contactId) {
        System.out.println(">>> sharing contact:::" + contactId);
        // The ID is joined straight into the selection. A null ID gives "_id = null", which
        // matches no row, so nothing is shared.
        Cursor cursor1 = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, ContactsContract.Contacts._ID + " = " + contactId, null, null);
        System.out.println(">>> sharing contact 11:::" + cursor1.getCount());
        if (cursor1.moveToFirst()) {
            String lookupKey = cursor1.getString(0);
            // Adding the lookup key to CONTENT_VCARD_URI gives a stream URI that the provider
            // serves as a vCard. That URI is what the share intent attaches.
            Uri    uri       = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
            Intent share     = new Intent(Intent.ACTION_SEND);
            share.setType("text/x-vcard");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_SUBJECT, fetchContacts.contactName);
            startActivity(share);
        }
        cursor1.close();
    }

    private void editContact(String contactId) {

        Intent intent = new Intent(Intent.ACTION_EDIT);
        // The contact ID goes in as the path segment after CONTENT_URI, which takes the numeric _ID.
        // EDIT_CONTACT is the request code for startActivityForResult.
        Uri    uri    = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + contactId);
        intent.setData(uri);
        startActivityForResult(intent, EDIT_CONTACT);
    }

    private void deleteConfirmation(final String contactID) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Delete Contact");
        builder.setMessage("Delete this contact ?");

        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                    // Deletes every raw contact belonging to the aggregate contact in one batch,
                    // which also removes the aggregate from the provider.
                    ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{contactID}).build());

                    try {
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                        // Runs only if applyBatch did not throw, so the cached copy in preferences
                        // is removed only after the provider delete succeeds. The activity stays
                        // open after the delete.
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

        builder.create().show();
    }

    private void deleteFromPreference(String contactID) {
        ArrayList<Contact> list = getData();
        // Removes only the first entry whose ID matches, ignoring case. Stopping there also avoids
        // index shifting after remove. The whole list is then saved back as JSON, whether or not a
        // match was found.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getContactID().equalsIgnoreCase(contactID)) {
                list.remove(i);
                break;
            }
        }

        PreferenceManager.setContactList(new Gson().toJson(list));
    }

    /**
     * A TypeToken is needed because List<Contact> loses its element type at runtime. Without it
     * Gson could not build Contact objects.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();

    private ArrayList<Contact> getData() {
        ArrayList<Contact> contactList = null;

        try {

            // An empty stored string means nothing has been saved yet and gives an empty list. Any
            // parse error also gives an empty list, which deleteFromPreference would then write
            // back as "[]".
            if (!PreferenceManager.getContactList().equals(""))
                contactList = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
            else
                contactList = new ArrayList<>();

        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            contactList = new ArrayList<>();
        } catch (Exception ex) {
            ex.printStackTrace();
            contactList = new ArrayList<>();
        }

        return contactList;
    }

    /**
     * Resolves a phone number to a contact ID through PhoneLookup, which matches numbers even when
     * their formatting differs. The _ID of the first matching row is the contact ID. Returns null
     * for an empty number, missing permission (after a toast), no match or any exception.
     */
    private String getContactIdFromPhoneNumber(String str) {

        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            if (permission.isCONTACT_READPermissionGranted()) {
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(str));
                // querying contact data store
                Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.Data._ID,}, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
                        cursor.close();
                        return id;
                    }
                    cursor.close();
                }
            } else
                Toast.makeText(this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Finds a data row with the given call MIME type under the com.whatsapp account for one
     * contact. Returns that row's _ID, which startWhatsAppCall puts into a data URI, or null when
     * none matches.
     */
    private String fetchWhatsAppContacts(String contactId, String callType) {
        String WhatsAppVoIP = null;
        try {
            String selection  = ContactsContract.Data.MIMETYPE + " =? and " + ContactsContract.Data.ACCOUNT_TYPE + "=? and " + ContactsContract.Data.CONTACT_ID + "=?";
            String whatsApp   = "com.whatsapp";
            // Prefixing "" turns a null contactId into the text "null", which matches no
            // CONTACT_ID, so the method returns null.
            String selectionArgs[] = new String[]{callType, whatsApp, "" + contactId};
            Cursor cursor3 = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data._ID, ContactsContract.Data.ACCOUNT_TYPE, ContactsContract.Data.DATA3}, selection, selectionArgs, null);

            if (cursor3.getCount() <= 0) {
                cursor3.close();
                return null;
            }

            // Each matching row overwrites the result, so with several matches the last row's _ID
            // is returned. Phone.CONTACT_ID and Phone._ID are the same column names as the Data
            // ones in the projection.
            while (cursor3.moveToNext()) {
                String contacId   = cursor3.getString(cursor3.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String rawCompare = cursor3.getString(cursor3.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                String number     = cursor3.getString(cursor3.getColumnIndex(ContactsContract.Data.DATA3));

                WhatsAppVoIP = rawCompare;
                Cursor cursor4 = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts._ID + " =?", new String[]{contacId}, null);
                while (cursor4.moveToNext()) {
                }
                cursor4.close();
            }
            cursor3.close();

        } catch (Exception ex) {
        }

        // Any exception is swallowed, so the caller gets whatever was set before the failure, or
        // null if nothing was.
        return WhatsAppVoIP;
    }

    /**
     * Set by initViews and shared by the profile tile and the action-dialog icons. mColors is the
     * letter_tile_colors array.
     */
    private LetterTileProvider tileProvider;
    private int                tileSize;
    private TypedArray         mColors;

    /**
     * Picks the tile from the first word of the name. A leading digit or "+" means the name is
     * really a number, so a plain image tile keyed by position is used. Otherwise up to two
     * initials are drawn, for example "Alpha Beta" gives "AB" and "Alpha" gives "A". An empty
     * first word, as when a name starts with a space, leaves the view unchanged. Any exception
     * falls back to the default user icon.
     */
    private void setProfileTile(String[] arr, int position, ImageView imgView) {
        if (arr.length > 0)
            try {
                if (arr[0].length() > 0) {
                    char c = arr[0].charAt(0);

                    if ('0' <= c && c <= '9' || c == '+') {

                        try {
                            imgView.setImageBitmap(tileProvider.getImageTile("" + position, tileSize, tileSize));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            imgView.setImageResource(R.drawable.ic_user_default_white);
                        }

                    } else {

                        // This local provider hides the field of the same name. The letter tiles
                        // come from a fresh instance while the digit branch uses the shared one.
                        LetterTileProvider tileProvider = new LetterTileProvider(this);

                        Bitmap icon = null;
                        if (arr.length >= 2 && arr[0].length() > 0 && arr[1].length() > 0)
                            icon = tileProvider.getLetterTile("" + arr[0].charAt(0) + arr[1].charAt(0), "" + position, tileSize, tileSize);
                        else if (arr[0] != null && arr[0].length() > 0)
                            icon = tileProvider.getLetterTile("" + arr[0].charAt(0), "" + position, tileSize, tileSize);
                        else if (arr[1] != null && arr[1].length() > 0) {
                            arr[1].replaceAll(" ", "");
                            icon = tileProvider.getLetterTile("" + arr[1].charAt(0), "" + position, tileSize, tileSize);
                        } else
                            icon = tileProvider.getLetterTile("##", "" + position, tileSize, tileSize);

                        imgView.setImageBitmap(icon);

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                imgView.setImageResource(R.drawable.ic_user_default_white);
            }
        else
            imgView.setImageResource(R.drawable.ic_user_default_white);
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
     * The dialog is built on every call but only shown when there is more than one entry to choose
     * from. With exactly one entry the action runs on it directly. Call, message and block fall
     * back to contactNumber when the detail lists are null (still loading) or empty. Email has no
     * fallback.
     */
    private void ActionDialog(String type) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.contact_detail_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        LinearLayout layout    = (LinearLayout) dialog.findViewById(R.id.linear_data);
        ImageView    image_pro = (ImageView) dialog.findViewById(R.id.imgAction);

        // with several entries the user picks one in the dialog, otherwise the action runs directly
        switch (type) {
            case "Call":
                if (AllTypeContacts != null && AllTypeContacts.size() > 1) {
                    dialog.show();
                    setImageTile(image_pro, "Call");
                    setDialogData(layout, type);
                } else if (AllTypeContacts != null && AllTypeContacts.size() > 0) {
                    // ContactDetail keeps the phone number or address in its name field, and that
                    // value is what gets dialled, texted or blocked.
                    CommonUtils.makeCall(UserProfileActivity.this, AllTypeContacts.get(0).getName());
                } else if (contactNumber != null) {
                    CommonUtils.makeCall(UserProfileActivity.this, contactNumber);
                } else {
                    Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Msg":
                if (AllTypeContacts != null && AllTypeContacts.size() > 1) {
                    dialog.show();
                    setImageTile(image_pro, "Msg");
                    setDialogData(layout, type);
                } else if (AllTypeContacts != null && AllTypeContacts.size() > 0) {
                    CommonUtils.sendSms(UserProfileActivity.this, AllTypeContacts.get(0).getName());
                } else if (contactNumber != null) {
                    CommonUtils.sendSms(UserProfileActivity.this, contactNumber);
                } else {
                    Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Block":
                // The block picker uses the call icon, and each row it builds calls
                // checkBlockAndTakeAction.
                if (AllTypeContacts != null && AllTypeContacts.size() > 1) {
                    dialog.show();
                    setImageTile(image_pro, "Call");
                    setDialogData(layout, "Block");
                } else if (AllTypeContacts != null && AllTypeContacts.size() > 0) {
                    checkBlockAndTakeAction(AllTypeContacts.get(0).getName());
                } else if (contactNumber != null) {
                    checkBlockAndTakeAction(contactNumber);
                } else {
                    Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                }
                break;
            case "Email":
                if (AllTypeEmails != null && AllTypeEmails.size() > 1) {
                    dialog.show();
                    setImageTile(image_pro, "Email");
                    setDialogData(layout, type);
                } else if (AllTypeEmails != null && AllTypeEmails.size() > 0) {
                    CommonUtils.sendEmail(UserProfileActivity.this, AllTypeEmails.get(0).getName());
                } else {
                    Toast.makeText(this, "No email address found.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The current blocked state decides the direction: a blocked number is unblocked and an
     * unblocked one is blocked. The menu title is switched to the opposite action first. menu must
     * already exist, so this depends on onCreateOptionsMenu having run.
     */
    private void checkBlockAndTakeAction(String number) {
        if (CommonUtils.isContactBlocked(number)) {
            MenuItem menuItem = menu.findItem(R.id.menu_block);
            menuItem.setTitle("Block");
            toggleBlockContact(number, false);
        } else {
            MenuItem menuItem = menu.findItem(R.id.menu_block);
            menuItem.setTitle("Unlock");
            toggleBlockContact(number, true);
        }
    }

    /**
     * col is an index into the letter_tile_colors array. If that entry holds no colour, getColor
     * returns light_gray. The icon bitmap is drawn onto a tile of that colour and size tileSize.
     */
    private void setImageTile(ImageView image_pro, String type) {
        try {
            int    col;
            Bitmap bitmap;
            Bitmap icon = null;

            Resources r = getResources();

            switch (type) {
                case "Call":
                    col = 6;
                    icon = BitmapFactory.decodeResource(r, R.drawable.icn_call);
                    break;

                case "Msg":
                    col = 4;
                    icon = BitmapFactory.decodeResource(r, R.drawable.icn_msg);
                    break;

                case "Email":
                    col = 2;
                    icon = BitmapFactory.decodeResource(r, R.drawable.email);
                    break;

                default:
                    col = 0;
                    icon = BitmapFactory.decodeResource(r, R.drawable.user_thumb);
                    break;
            }

            bitmap = tileProvider.getImageTile(tileSize, tileSize, mColors.getColor(col, getResources().getColor(R.color.light_gray)), icon);
            image_pro.setImageBitmap(bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
            image_pro.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Adds one row per entry, passing its index so rows after the first get a top margin. An empty
     * list gives one row with index -1, which shows the message and cannot be clicked.
     */
    private void setDialogData(LinearLayout layout, String type) {

        switch (type) {
            case "Call":
                if (AllTypeContacts.size() > 0) {
                    for (int i = 0; i < AllTypeContacts.size(); i++) {
                        ContactDetail cdc = AllTypeContacts.get(i);
                        CreateLayout(layout, i, cdc.getName(), cdc.getStrType(), type, "Dialog");

                    }
                } else {
                    CreateLayout(layout, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;

            case "Block":
                if (AllTypeContacts.size() > 0) {
                    for (int i = 0; i < AllTypeContacts.size(); i++) {
                        ContactDetail cdc = AllTypeContacts.get(i);
                        CreateLayout(layout, i, cdc.getName(), cdc.getStrType(), "Block", "Dialog");

                    }
                } else {
                    CreateLayout(layout, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;

            case "Msg":
                if (AllTypeContacts.size() > 0) {
                    for (int i = 0; i < AllTypeContacts.size(); i++) {

                        ContactDetail cdc = AllTypeContacts.get(i);
                        CreateLayout(layout, i, cdc.getName(), cdc.getStrType(), type, "Dialog");

                    }
                } else {
                    CreateLayout(layout, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;

            case "Email":
                if (AllTypeEmails.size() > 0) {
                    for (int i = 0; i < AllTypeEmails.size(); i++) {

                        ContactDetail cdc = AllTypeEmails.get(i);
                        CreateLayout(layout, i, cdc.getName(), cdc.getStrType(), type, "Dialog");

                    }
                } else {
                    CreateLayout(layout, -1, "No Email Found.", "", "", "Dialog");
                }
                break;
        }
    }

    /**
     * Builds one dialog row in code: the value in a large text view, then its type label, then a
     * click handler that runs actionName on the text shown. A row with index -1 gets only the
     * message text.
     */
    private void CreateLayout(LinearLayout selected_detail, int i, String name, String type, final String actionName, String mode) {

        //create parent layout
        LinearLayout inflatedLayout = new LinearLayout(this);
        inflatedLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so rows from the second on are set 35 pixels below the one
        // before.
        if (i >= 1)
            params.setMargins(0, 35, 0, 0);
        inflatedLayout.setLayoutParams(params);

        // This local view hides the contactNumber field. The click handler reads the number back
        // from this view's text, not from the field.
        final CustomTextView contactNumber = new CustomTextView(this);
        contactNumber.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        contactNumber.setText(name);
        contactNumber.setTextSize(18);
        if (type.equalsIgnoreCase("")) {
            LinearLayout.LayoutParams morePara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            morePara.setMargins(0, 5, 0, 0);
            contactNumber.setLayoutParams(morePara);
        }
        inflatedLayout.addView(contactNumber);

        if (i != -1) {
            CustomTextView txt_address_type = new CustomTextView(this);
            txt_address_type.setFont(getResources().getString(R.string.font_montserrat_light));
            txt_address_type.setText(type);
            CustomTextView tvTypeAddress = txt_address_type;
            // An empty type hides the label. Otherwise a -5 pixel top margin pulls the label up
            // under the value.
            if (type.equalsIgnoreCase("")) {
                tvTypeAddress.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams tvTypeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvTypeParams.setMargins(0, -5, 0, 0);
                tvTypeAddress.setLayoutParams(tvTypeParams);
            }
            inflatedLayout.addView(tvTypeAddress);
            inflatedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (actionName) {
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
        selected_detail.addView(inflatedLayout);
    }

    /**
     * Reads the block list from preferences, adds or removes one entry, and always writes the
     * whole list back. A missing or unparsable stored list starts from empty, and saving then
     * replaces what was stored.
     */
    private void toggleBlockContact(String contactNumber, boolean isBlocking) {
        Type    blockContactType = new TypeToken<List<BlockData>>() {}.getType();
        List<BlockData> blockedContacts;
        try {
            if (!PreferenceManager.getBlockContacts().equals(""))
                blockedContacts = new Gson().fromJson(PreferenceManager.getBlockContacts(), blockContactType);
            else
                blockedContacts = new ArrayList<>();
        } catch (Exception e) {
            blockedContacts = new ArrayList<>();
        }

        // Only digits are kept for matching, for example "+1 (555) 010-2030" becomes
        // "15550102030". The number as given is kept as the formatted form.
        String number = contactNumber.replaceAll("[^0-9]", "");

        BlockData data = new BlockData();
        data.setNumber(number);
        data.setFormattedNumber(contactNumber);
        data.setContactID(contactID);
        data.setPhoto(fetchContacts.photo);
        data.setName(fetchContacts.contactName);

        // contains and remove use BlockData.equals, so the fields compared there decide what
        // counts as the same entry. The last branch covers both blocking an entry already present
        // and unblocking one that is absent.
        if (!blockedContacts.contains(data) && isBlocking) {
            blockedContacts.add(data);
            Toast.makeText(this, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else if (blockedContacts.contains(data) && !isBlocking) {
            blockedContacts.remove(data);
            Toast.makeText(this, "Contact unblocked.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Contact already blocked.", Toast.LENGTH_SHORT).show();
        }

        for (BlockData s : blockedContacts) {
            Log.d("", "blockContact: " + s);
        }

        PreferenceManager.setBlockContacts(new Gson().toJson(blockedContacts));
    }

    /**
     * Loads the call log for one number with LogsManager. The manager is created on the UI thread
     * in onPreExecute, the query runs in doInBackground, and onPostExecute attaches or refreshes
     * the adapter.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>> {
        LogsManager logsManager;
        String      PhoneNumber = "";

        public GetLogsList(String PhoneNumber) {
            this.PhoneNumber = PhoneNumber;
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
        protected void onPostExecute(ArrayList<CallLogsData> logsData) {
            super.onPostExecute(logsData);

            System.out.println(">>>> logs data::::" + logsData.size());
            // The adapter is created on the first result and refreshed with setData on later ones,
            // so running the task again does not replace the adapter.
            if (userDetailCallAdapter == null) {
                userDetailCallAdapter = new UserDetailCallAdapter(UserProfileActivity.this, logsData);
                userDetailCallRecycler.setAdapter(userDetailCallAdapter);
            } else {
                userDetailCallAdapter.setData(logsData);
            }
            if (logsData != null && logsData.size() == 0) {
                txtRecent.setVisibility(View.GONE);
            } else {
                txtRecent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the number, email and address lists for contactID on a background thread, writing
     * straight into the activity's fields. ActionDialog reads them only later, on the UI thread.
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
            // The email button is shown only when at least one email address was found.
            if (AllTypeEmails == null || AllTypeEmails.size() == 0)
                lyt_email.setVisibility(View.GONE);
            else
                lyt_email.setVisibility(View.VISIBLE);
        }
    }
}
