/*
 * Shows one contact's profile screen: the header photo or a letter tile, each phone number as a
 * row, rows for com.whatsapp voice call, video call and chat, recent call logs, and toolbar
 * actions to edit, delete, share, star and block. onCreate works out the contact ID from the
 * number passed in the intent and asks FetchContacts for the numbers grouped by type. It then
 * builds the toolbar, the views and the header in that order, because each later step uses what
 * the earlier one set up. Two AsyncTasks run in the background, one for call logs and one for the
 * number, email and address lists. The call, message, email and block buttons read those lists,
 * and fall back to contactNumber while they are still null. Deleting a contact updates a JSON
 * contact list in preferences, and blocking updates a JSON block list there.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.activity;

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
import com.raltavio.backupandrestore.contactbackupandrestorebackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.adapters.UserDetailCallAdapter;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.customViews.CustomTextView;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.BlockData;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.CallLogsData;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.ContactDetail;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.FetchContacts;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.LogsManager;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.Permission;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
    /**
     * Gson needs a TypeToken to keep the generic element type, so getData can turn the stored JSON
     * into Contact objects instead of untyped maps.
     */
    Type contactType = new TypeToken<List<Contact>>() {
    }.getType();
    /**
     * Filled by GetContactDetails on a worker thread and read by ActionDialog and setDialogData on
     * the UI thread, so it stays null until that task finishes.
     */
    private ArrayList<ContactDetail> AllTypeContacts;
    private ArrayList<ContactDetail> AllTypeEmails;
    private ArrayList<ContactDetail> AllTypeAddresses;
    private TextView txtName;
    private ImageView imgProfile;
    private CircleImageView imgProfileTile;
    private TextView txtRecent;
    private LinearLayout lyt_call, lyt_msg, lyt_email;
    private RecyclerView userDetailCallRecycler;
    private UserDetailCallAdapter userDetailCallAdapter;
    private LinearLayout phoneNumbersLayout;
    private LinearLayout whatsAppLayout;
    private FetchContacts fetchContacts;

    private Menu menu;

    private GetContactDetails contactDetails;
    private int tileSize;
    private LetterTileProvider tileProvider;
    private TypedArray mColors;
    private LoadAds loadAds;
    private Permission permission;
    /**
     * These MIME strings mark com.whatsapp data rows in the contacts provider; the same value is
     * used to find the row and as the intent type that opens it.
     */
    private final String WHATS_APP_VIDEO_CALL_TYPE = "vnd.android.cursor.item/vnd.com.whatsapp.video.call";
    private final String WHATS_APP_VOICE_CALL_TYPE = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";
    /**
     * Request code passed to startActivityForResult when the system contact editor is opened.
     */
    private static final int EDIT_CONTACT = 1001;
    public String contactNumber = "";
    public String contactID = "";
    private boolean isContactFav = false;

    /**
     * Maps a ContactsContract phone type constant to the numbers of that type; key 0 is skipped
     * everywhere it is read.
     */
    private HashMap<Integer, ArrayList<String>> allNumbersWithType;

    /**
     * Reads the "From" extra, which must be "Contact" or "CallHistory"; any other value leaves
     * contactID and contactNumber as empty strings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
            // Both branches end by looking the ID up from the number, so the contactID extra only
            // decides whether the toast shows; from here on contactID is null when the number
            // matches no contact or read permission is missing.
            contactID = getContactIdFromPhoneNumber(contactNumber);

        } else if (from.equalsIgnoreCase("CallHistory")) {
            contactNumber = getIntent().getStringExtra("contactNumber");
            System.out.println(">>> number is 11::::" + contactNumber);
            contactID = getContactIdFromPhoneNumber(contactNumber);
            System.out.println(">>> number is 22::::" + contactID);
        }


        // isContactFav has to be set before onCreateOptionsMenu runs, because the star icon is
        // picked from it.
        isContactFav = fetchContacts.isContactStarred(contactID);

        allNumbersWithType = fetchContacts.getAllTypesOfContacts(this, contactID);
        System.out.println(">>>> all types of numbers:::" + allNumbersWithType.size());

        // The order matters: setData calls getSupportActionBar, which setupToolbar provides, and
        // uses the views, tileSize and mColors that initViews sets.
        setupToolbar();
        initViews();
        setData();

        // Kept in a field so onBackPressed can cancel it; until it finishes, the email button
        // keeps its layout visibility and the action lists are null.
        contactDetails = new GetContactDetails();
        contactDetails.execute();


    }

    /**
     * tileProvider, tileSize and mColors are set here before any tile is drawn, since
     * setProfileTile and setImageTile read all three.
     */
    private void initViews() {
        tileProvider = new LetterTileProvider(this);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size_large);
        // get the colors set to be used for the leter tile background color
        mColors = getResources().obtainTypedArray(R.array.letter_tile_colors);

        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        imgProfileTile = (CircleImageView) findViewById(R.id.imgProfileTile);
        // The round tile starts hidden; setData shows it when there is no photo or the photo fails
        // to load.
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
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        userDetailCallRecycler.setLayoutManager(linearLayoutManager);
        // Log loading starts as soon as the RecyclerView has its layout manager; the adapter is
        // attached later, in onPostExecute.
        new GetLogsList(contactNumber).execute();


        phoneNumbersLayout = (LinearLayout) findViewById(R.id.phoneNumbersLayout);
        whatsAppLayout = (LinearLayout) findViewById(R.id.whatsAppLayout);
        // Hidden until addProfileAccountsLayout adds at least one com.whatsapp row.
        whatsAppLayout.setVisibility(View.GONE);

        AdView adView = (AdView) findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(adView);
    }

    /**
     * Both the navigation icon and the home menu item close the screen, but only this listener
     * sets RESULT_OK first.
     */
    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // getTotalScrollRange is read once, on the first callback, and then cached.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // collapsed, so with a range of 300 an offset of -300 gives 0 and marks the bar
                // fully collapsed.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                } else if (isShow) {
                    isShow = false;
                }
            }
        });


    }


    /**
     * Reads fetchContacts.contactName and fetchContacts.photo, so it runs after the fetchContacts
     * lookups in onCreate; it then builds both number lists below the header.
     */
    private void setData() {

        String name = fetchContacts.contactName;
        // A contact with no name, or a blank one, is titled with its raw number.
        if (name == null || name.trim().length() == 0) {
            name = contactNumber;
        }
        String image = fetchContacts.photo;

        // The position extra is passed to the tile provider as a key; it stays 0 when there are no
        // extras or the read throws.
        int position = 0;
        try {
            position = getIntent().getExtras().getInt("position");
        } catch (Exception e) {
            e.printStackTrace();
            position = 0;
        }
        // A missing or empty photo URI goes straight to a letter tile without a Glide request.
        if (image == null || image.equals("")) {
            imgProfileTile.setVisibility(View.VISIBLE);
            try {
                if (name != null)
                    setProfileTile(name.split(" "), position, imgProfileTile);
                else
                    imgProfileTile.setImageResource(R.drawable.ic_user_default_white);

            } catch (Exception e) {
                imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            String finalName = name;
            int finalPosition = position;
            // name and position are copied into effectively final locals so the anonymous listener
            // can capture them.
            Glide.with(this).load(image).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    imgProfileTile.setVisibility(View.VISIBLE);
                    try {
                        if (finalName != null) {
                            String[] names = finalName.split(" ");
                            setProfileTile(names, finalPosition, imgProfileTile);
                        } else {
                            imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                            imgProfileTile.setColorFilter(mColors.getColor(new Random().nextInt(mColors.length()), 0));
                        }
                    } catch (Exception e1) {
                        imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                    }
                    // Returning false lets Glide go on with its normal handling of the failure;
                    // the tile shown above covers the empty photo view.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    imgProfileTile.setVisibility(View.GONE);
                    imgProfile.setVisibility(View.VISIBLE);
                    imgProfile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(UserProfileActivity.this, ImagePreviewActivity.class);
                            intent.putExtra("image", fetchContacts.photo);
                            startActivity(intent);
                        }
                    });
                    // Returning false lets Glide put the drawable into imgProfile itself; the
                    // listener only swaps visibility and adds the preview click.
                    return false;
                }
            }).into(imgProfile);
        }
        // The "" + name concatenation turns the title into a String whatever name holds.
        getSupportActionBar().setTitle("" + name);
        addNumbersLayout();
        addProfileAccountsLayout();
    }


    /**
     * Turns the offset into a collapsed fraction: with a range of 300 and an offset of -150,
     * percentage is 0.5. A range of 0 gives NaN or infinity from float division rather than an
     * exception.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
    }

    /**
     * Fades in from 0 to 1 when visibility is VISIBLE and fades out from 1 to 0 otherwise; it
     * never changes the view's own visibility property.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        // fillAfter keeps the final alpha after the animation ends, so a faded-out view stays
        // transparent instead of snapping back.
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Adds one inflated row per unique number, for every type except 0. The rows' tags carry the
     * number that the shared click listeners read.
     */
    private void addNumbersLayout() {
        boolean isDataEmpty = false;
        for (int numberType : allNumbersWithType.keySet()) {
            if (numberType == 0) {
                continue;
            }
            // Deduplicates the list in place inside the map, so later readers such as
            // addProfileAccountsLayout see the cleaned list.
            removeDuplicates(allNumbersWithType.get(numberType));
            for (int i = 0; i < allNumbersWithType.get(numberType).size(); i++) {


                String label = getNumberType(numberType);
                View itemView = LayoutInflater.from(this).inflate(R.layout.user_profile_number_type_item, null);

                LinearLayout numberLayout = (LinearLayout) itemView.findViewById(R.id.numberLayout);
                TextView txtNumber = (TextView) itemView.findViewById(R.id.txtNumber);
                TextView txtNumberType = (TextView) itemView.findViewById(R.id.txtNumberType);
                ImageView icnCall = (ImageView) itemView.findViewById(R.id.icnCall);
                ImageView icnMsg = (ImageView) itemView.findViewById(R.id.icnMessage);

                // only the first number shows the call icon
                if (isDataEmpty)
                    icnCall.setVisibility(View.INVISIBLE);
                // Set only after the visibility check, so the first row ever added keeps its call
                // icon and every later row, of any type, hides it.
                isDataEmpty = true;
                txtNumber.setText(allNumbersWithType.get(numberType).get(i));
                txtNumberType.setText(label);
                numberLayout.setTag(allNumbersWithType.get(numberType).get(i));
                icnMsg.setTag(allNumbersWithType.get(numberType).get(i));
                numberLayout.setOnClickListener(numberClickListener);
                icnMsg.setOnClickListener(msgClickListener);
                phoneNumbersLayout.addView(itemView);
            }

        }

    }


    /**
     * Strips spaces from every entry and then rebuilds the list from a HashSet. For example ["98
     * 765", "98765", "12 34"] becomes two entries, "98765" and "1234". Order is not kept, because
     * a HashSet has no defined iteration order.
     */
    private void removeDuplicates(ArrayList<String> list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, list.get(i).replaceAll(" ", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Entries that differed only by spaces are equal after the loop above, so the set
        // collapses them.
        HashSet<String> set = new HashSet<>();
        set.addAll(list);
        list.clear();
        list.addAll(set);

    }

    /**
     * Turns a ContactsContract phone type into a display label; any type not listed, such as a fax
     * type, falls through to "Mobile".
     */
    private String getNumberType(int numberType) {

        String label = "Mobile";
        System.out.println(">>>> number type is::::" + numberType);
        switch (numberType) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                label = "Home";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                label = "Mobile";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                label = "Custom";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                label = "Other";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                label = "Work";
                break;
            default:
                label = "Mobile";
                break;

        }
        return label;
    }

    /**
     * For each number, asks the provider whether the contact has a com.whatsapp voice row. If it
     * does, adds a row with voice call, video call and message actions for that number.
     */
    private void addProfileAccountsLayout() {
        for (int numberType : allNumbersWithType.keySet()) {
            if (numberType == 0) {
                continue;
            }
            removeDuplicates(allNumbersWithType.get(numberType));
            for (int i = 0; i < allNumbersWithType.get(numberType).size(); i++) {
                View v = LayoutInflater.from(this).inflate(R.layout.user_profile_account_type_item, null);


                TextView txtCall = (TextView) v.findViewById(R.id.txtTitle0);
                TextView txtVideoCall = (TextView) v.findViewById(R.id.txtTitle1);
                TextView txtMsg = (TextView) v.findViewById(R.id.txtTitle2);
                // The query uses the screen's contactID rather than the row's number, so it gives
                // the same answer on every pass of the loop.
                String id = fetchWhatsAppContacts(contactID, WHATS_APP_VOICE_CALL_TYPE);
                if (id == null) {
                    // break ends only the inner loop, so the next number type is still tried, and
                    // it runs the same lookup again.
                    break;
                }
                txtCall.setText("Voice call " + allNumbersWithType.get(numberType).get(i));
                txtVideoCall.setText("Video call " + allNumbersWithType.get(numberType).get(i));
                txtMsg.setText("Message " + allNumbersWithType.get(numberType).get(i));


                // finalI and numberType are captured by the listeners below, which read the number
                // from allNumbersWithType when clicked, so the map must not change after the rows
                // are built.
                int finalI = i;
                txtCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadAds.showFullAd(1);
                        startWhatsAppCall(WHATS_APP_VOICE_CALL_TYPE, allNumbersWithType.get(numberType).get(finalI));
                    }
                });

                txtVideoCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadAds.showFullAd(1);
                        startWhatsAppCall(WHATS_APP_VIDEO_CALL_TYPE, allNumbersWithType.get(numberType).get(finalI));
                    }
                });

                txtMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadAds.showFullAd(1);
                        openWhatsAppChat(allNumbersWithType.get(numberType).get(finalI));
                    }
                });

                // Visibility is switched on only once a row is actually added, so a contact with
                // no matching data row leaves the section hidden.
                whatsAppLayout.setVisibility(View.VISIBLE);
                whatsAppLayout.addView(v);
            }
        }
    }

    /**
     * Opens a chat by sending an ACTION_SENDTO smsto: URI limited to the com.whatsapp package,
     * with an empty sms_body extra.
     */
    private void openWhatsAppChat(String number) {
        Uri uri = Uri.parse("smsto:" + number);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra("sms_body", "");
        i.setPackage("com.whatsapp");
        startActivity(i);
    }

    /**
     * Looks up the contact ID again from the given number, finds the com.whatsapp data row of the
     * requested MIME type, and opens that row; a toast is shown if no row exists.
     */
    private void startWhatsAppCall(String mimeType, String mobileNo) {

        String str_contactID = getContactIdFromPhoneNumber(mobileNo);


        // Fetch Whatsapp Contacts
        String id = fetchWhatsAppContacts(str_contactID, mimeType);
        if (id != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + id), mimeType);
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } else
            Toast.makeText(UserProfileActivity.this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
    }

    /**
     * The details task is cancelled first so its onPostExecute does not touch views after the
     * activity is gone; the full-screen ad is requested before the default back handling finishes
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (contactDetails != null && !contactDetails.isCancelled()) {
            contactDetails.cancel(true);
        }
        loadAds.showFullAd(1);
        super.onBackPressed();
    }

    /**
     * Stores the menu so checkBlockAndTakeAction can retitle the block item later; that method
     * needs this to have run first.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_userprofile, menu);
        this.menu = menu;
        MenuItem item_fav = menu.findItem(R.id.menu_fav);
        if (isContactFav) {
            item_fav.setIcon(R.drawable.icn_fav_selected);
        } else
            item_fav.setIcon(R.drawable.icn_fav);

        // The block item's title shows the action the next tap will take, based on whether
        // contactNumber is already blocked.
        if (CommonUtils.isContactBlocked(contactNumber))
            menu.findItem(R.id.menu_block).setTitle("Unlock");
        else
            menu.findItem(R.id.menu_block).setTitle("Block");
        return true;
    }

    /**
     * Each case starts an action for the current contactID; a null contactID is passed on as it
     * is.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_edit:
                editContact(contactID);
                break;
            case R.id.menu_delete:
                deleteConfirmation(contactID);
                break;
            case R.id.menu_share:
                shareContact(contactID);
                break;
            case R.id.menu_fav:
                // The field flips first, and the icon and favourite state are then set from the
                // new value, so the two always agree.
                isContactFav = !isContactFav;
                if (isContactFav) {
                    item.setIcon(R.drawable.icn_fav_selected);
                    fetchContacts.addContactsToFavorite(contactID);
                } else {
                    item.setIcon(R.drawable.icn_fav);
                    fetchContacts.removeContactFromFavorite(contactID);
                }
                break;
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_block:
                ActionDialog("Block");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the contact's lookup key and shares a vCard URI built from it as a stream; nothing is
     * sent when no row matches the ID.
     */
    private void shareContact(String str_contactID) {
        System.out.println(">>> sharing contact:::" + str_contactID);
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.LOOKUP_KEY}, ContactsContract.Contacts._ID + " = " + str_contactID, null, null);
        System.out.println(">>> sharing contact 11:::" + cursor.getCount());
        // ContactsContract's CONTENT_VCARD_URI with the lookup key appended lets the receiving app
        // read the vCard through the contacts provider.
        if (cursor.moveToFirst()) {
            String lookupKey = cursor.getString(0);
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/x-vcard");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_SUBJECT, fetchContacts.contactName);
            startActivity(share);
        }
        cursor.close();
    }

    /**
     * Opens the system editor with a contact URI made of CONTENT_URI, a slash and the
     * contact ID; the result comes back under EDIT_CONTACT.
     */
    private void editContact(String str_contactID) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        Uri contactUri = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + str_contactID);
        intent.setData(contactUri);
        startActivityForResult(intent, EDIT_CONTACT);
    }

    /**
     * Asks for confirmation, then deletes every raw contact whose CONTACT_ID matches, in one
     * batch.
     */
    private void deleteConfirmation(final String str_contactID) {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.setTitle("Delete Contact");
        deleteDialog.setMessage("Delete this contact ?");
        deleteDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                    // Raw contacts are deleted by CONTACT_ID, which removes every account's copy
                    // of the aggregated contact, not only one of them.
                    ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                            .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{str_contactID})
                            .build());
                    try {
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                        // The cached JSON contact list is updated only after applyBatch returns,
                        // so a failed delete leaves it unchanged.
                        deleteFromPreference(str_contactID);
                        Toast.makeText(UserProfileActivity.this, "Contact deleted successfully.", Toast.LENGTH_LONG).show();
                    } catch (RemoteException e) {
                        Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                // Reached on success and on every caught failure, so the dialog always closes; the
                // activity itself stays open.
                dialog.dismiss();

            }
        });
        deleteDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        deleteDialog.create().show();
    }

    /**
     * Removes the first cached contact whose ID matches, ignoring case, and writes the whole list
     * back as JSON; with no match the list is saved unchanged.
     */
    private void deleteFromPreference(String str_contactID) {
        ArrayList<Contact> list = getData();
        for (int i = 0; i < list.size(); i++) {
            // The break is needed because removing at i shifts later entries down; it also means
            // only one duplicate entry is removed.
            if (list.get(i).getContactID().equalsIgnoreCase(str_contactID)) {
                list.remove(i);
                break;
            }
        }
        String json = new Gson().toJson(list);
        PreferenceManager.setContactList(json);
    }

    /**
     * Never returns null: an empty stored string, malformed JSON or any other exception all yield
     * an empty list.
     */
    private ArrayList<Contact> getData() {
        try {
            ArrayList<Contact> contacts;
            // Gson builds an ArrayList for a List type token, which is why the result can be
            // assigned to ArrayList.
            if (!PreferenceManager.getContactList().equals(""))
                contacts = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
            else
                contacts = new ArrayList<>();
            return contacts;
        } catch (JsonSyntaxException jx) {
            jx.printStackTrace();
            ArrayList<Contact> contacts = new ArrayList<>();
            return contacts;
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Loads the call logs for one number off the UI thread and hands them to the recent-calls
     * RecyclerView.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>> {

        LogsManager manager;
        String PhoneNumber = "";

        public GetLogsList(String s) {
            PhoneNumber = s;
        }

        /**
         * onPreExecute runs on the UI thread, so the LogsManager is built there with the activity
         * before doInBackground uses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            manager = new LogsManager(UserProfileActivity.this);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogsData> doInBackground(Void... arg0) {
            // Runs on a worker thread and must not touch views; the list is used only in
            // onPostExecute.
            return manager.getLogs(815, PhoneNumber);
        }


        @Override
        protected void onPostExecute(ArrayList<CallLogsData> result) {
            super.onPostExecute(result);
            System.out.println(">>>> logs data::::" + result.size());
            // The adapter is created on the first run and reused afterwards, so a repeated run
            // only swaps its data.
            if (userDetailCallAdapter == null) {
                userDetailCallAdapter = new UserDetailCallAdapter(UserProfileActivity.this, result);
                userDetailCallRecycler.setAdapter(userDetailCallAdapter);
            } else
                userDetailCallAdapter.setData(result);


            // The "recent" header is hidden only for an empty list; it stays visible otherwise.
            if (result != null && result.size() == 0) {
                txtRecent.setVisibility(View.GONE);
            } else {
                txtRecent.setVisibility(View.VISIBLE);
            }
        }

    }

    //fetch contactID from contact number
    private String getContactIdFromPhoneNumber(String contactNumber) {
        // Returns null for an empty number, when contact read permission is missing (after a
        // toast), when no contact matches, or when the query throws. Otherwise it returns the _ID
        // of the first match from PhoneLookup.
        if (TextUtils.isEmpty(contactNumber)) {
            return null;
        }
        try {
            // PhoneLookup matches numbers the provider's own way, so the number is URI-encoded and
            // passed as it is, not normalised.
            if (permission.isCONTACT_READPermissionGranted()) {
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));

                Cursor c = getContentResolver().query(uri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        // The cursor is closed on both the match and the no-match path before
                        // returning.
                        String contactIdString = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        c.close();
                        return contactIdString;
                    }
                    c.close();
                }
            } else
                Toast.makeText(UserProfileActivity.this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the Data _ID of a row with the given MIME type, account type com.whatsapp and
     * contact ID. It returns null when no row matches, and also when an exception is thrown before
     * any row is read.
     */
    private String fetchWhatsAppContacts(String str_contactID, String mimeType) {
        String _id = null;

        try {
            final String[] WHATSAPP_PROJECTION = new String[]{
                    ContactsContract.Data.CONTACT_ID,
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data._ID,
                    ContactsContract.Data.ACCOUNT_TYPE,
                    ContactsContract.CommonDataKinds.Contactables.DATA3,
            };
            final String WHATSAPP_SELECTION = ContactsContract.Data.MIMETYPE + " =? and " + ContactsContract.Data.ACCOUNT_TYPE + "=? and " + ContactsContract.Data.CONTACT_ID + "=?";

            // A null contact ID becomes the string "null" through concatenation, which matches no
            // row.
            final String[] WHATSAPP_SELECTION_ARGS = new String[]{mimeType, "com.whatsapp", str_contactID + ""};
            Cursor WhatsAppContactCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, WHATSAPP_PROJECTION, WHATSAPP_SELECTION, WHATSAPP_SELECTION_ARGS, null);

            // A count of 0 returns null at once; when there are rows, the loop keeps overwriting
            // _id, so the last row's ID is the one returned.
            if (WhatsAppContactCursor.getCount() > 0) {
                while (WhatsAppContactCursor.moveToNext()) {
                    String contact_id = WhatsAppContactCursor.getString(WhatsAppContactCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    _id = WhatsAppContactCursor.getString(WhatsAppContactCursor.getColumnIndex(ContactsContract.Data._ID));
                    String phoneNumberE164 = WhatsAppContactCursor.getString(WhatsAppContactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA3));

                    // look up the display name of each whatsapp contact
                    Cursor otherContactsCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,

                            new String[]{ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts._ID + " =?", new String[]{contact_id}, null);
                    while (otherContactsCursor.moveToNext()) {
                    }
                    otherContactsCursor.close();


                }
            } else {
                WhatsAppContactCursor.close();
                return null;
            }
            WhatsAppContactCursor.close();


        } catch (Exception e) {
        }
        // An exception after a row has been read is swallowed, and the last _id read is still
        // returned.
        return _id;
    }

    /**
     * Draws a tile from the words of a name. A name starting with a digit or '+' gets an image
     * tile keyed by position, and other names get one or two initials. For example "Jane Doe"
     * gives "JD" and "Jane" gives "J". If the first word is empty, as with " Bob", the view is
     * left unchanged.
     */
    private void setProfileTile(String[] name, int position, ImageView imgProfile) {

        if (name.length > 0) {
            try {
                if (name[0].length() > 0) {
                    char f = name[0].charAt(0);
                    // A leading digit or '+' marks the name as a raw phone number, which has no
                    // initials.
                    if (('0' <= f && f <= '9') || f == '+') {
                        try {
                            Bitmap bitmap = tileProvider.getImageTile(position + "", tileSize, tileSize);
                            imgProfile.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            imgProfile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(this);
                        Bitmap bitmap;
                        // Two initials are used only when both of the first two words are
                        // non-empty; otherwise the first word's initial is used.
                        if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0)
                            bitmap = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0)), position + "", tileSize, tileSize);

                        else {
                            //to check first name is null or not
                            if (name[0] != null && name[0].length() > 0)
                                bitmap = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)), position + "", tileSize, tileSize);
                            else if (name[1] != null && name[1].length() > 0) {

                                name[1].replaceAll(" ", "");

                                bitmap = tileProvider.getLetterTile(String.valueOf(name[1].charAt(0)), position + "", tileSize, tileSize);
                            } else
                                bitmap = tileProvider.getLetterTile("##", position + "", tileSize, tileSize);
                        }
                        imgProfile.setImageBitmap(bitmap);
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
                imgProfile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            imgProfile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Loads the contact's numbers, emails and addresses on a worker thread; the action buttons
     * read them afterwards.
     */
    public class GetContactDetails extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // These fields are assigned off the UI thread, and the UI reads them without locking;
            // they are null until this method has finished.
            AllTypeContacts = fetchContacts.getAllTypeContacts(contactID);
            AllTypeEmails = fetchContacts.getAllEmailAddress(contactID);
            AllTypeAddresses = fetchContacts.getAddresses(contactID);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The email button is shown only when at least one address was found.
            if (AllTypeEmails == null || AllTypeEmails.size() == 0)
                lyt_email.setVisibility(View.GONE);
            else
                lyt_email.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Each bottom button opens ActionDialog with the action name that the dialog and its rows
     * switch on.
     */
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
     * Built as a field initializer, so it exists before onCreate and is non-null when
     * addNumbersLayout attaches it; it calls the number stored in the row's tag.
     */
    private View.OnClickListener numberClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String phoneNumber = v.getTag().toString();
                CommonUtils.makeCall(UserProfileActivity.this, phoneNumber);
            }
        }
    };

    /**
     * Same pattern as numberClickListener, but it opens an SMS to the tagged number.
     */
    private View.OnClickListener msgClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String msgNumber = v.getTag().toString();
                CommonUtils.sendSms(UserProfileActivity.this, msgNumber);
            }
        }
    };

    /**
     * Picks one of the contact's numbers or emails for the action. With more than one entry it
     * shows a chooser dialog, with exactly one it acts at once, and with none it uses
     * contactNumber (email has no such fallback) or shows a toast.
     */
    private void ActionDialog(String type) {
        final Dialog dialog = new Dialog(UserProfileActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.contact_detail_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        final LinearLayout layout1 = (LinearLayout) dialog.findViewById(R.id.linear_data);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.imgAction);
        switch (type) {
            case "Call":
                // Checking size > 1 first means a single number never opens the dialog; the number
                // itself is kept in the ContactDetail name field.
                if (AllTypeContacts != null && AllTypeContacts.size() > 1) {
                    dialog.show();
                    setImageTile(imageView, type);
                    setDialogData(layout1, type);
                    return;
                } else if (AllTypeContacts != null && AllTypeContacts.size() > 0) {
                    CommonUtils.makeCall(this, AllTypeContacts.get(0).getName());
                    return;
                } else if (contactNumber != null) {
                    CommonUtils.makeCall(this, contactNumber);
                    return;
                }
                Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                break;
            case "Msg":
                if (AllTypeContacts != null && AllTypeContacts.size() > 1) {
                    dialog.show();
                    setImageTile(imageView, type);
                    setDialogData(layout1, type);
                    return;
                } else if (AllTypeContacts != null && AllTypeContacts.size() > 0) {
                    CommonUtils.sendSms(this, AllTypeContacts.get(0).getName());
                    return;
                } else if (contactNumber != null) {
                    CommonUtils.sendSms(this, contactNumber);
                    return;
                }
                Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                break;
            // Email has no fallback, so an empty or not-yet-loaded list goes straight to the
            // toast.
            case "Email":
                if (AllTypeEmails != null && AllTypeEmails.size() > 1) {
                    dialog.show();
                    setImageTile(imageView, type);
                    setDialogData(layout1, type);
                    return;
                } else if (AllTypeEmails != null && AllTypeEmails.size() > 0) {
                    CommonUtils.sendEmail(this, AllTypeEmails.get(0).getName());
                    return;
                }
                Toast.makeText(this, "No email address found.", Toast.LENGTH_SHORT).show();
                break;
            // Block reuses the call icon, but the rows get the "Block" action, so tapping one
            // toggles that number's block state.
            case "Block":
                if (AllTypeContacts != null && AllTypeContacts.size() > 1) {
                    dialog.show();
                    setImageTile(imageView, "Call");
                    setDialogData(layout1, type);
                    return;
                } else if (AllTypeContacts != null && AllTypeContacts.size() > 0) {
                    checkBlockAndTakeAction(AllTypeContacts.get(0).getName());
                    return;
                } else if (contactNumber != null) {
                    checkBlockAndTakeAction(contactNumber);
                    return;
                }
                Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The menu title is switched to the opposite action before the list is updated. Because it
     * reads menu, onCreateOptionsMenu must have run first.
     */
    private void checkBlockAndTakeAction(String name) {
        if (CommonUtils.isContactBlocked(name)) {
            menu.findItem(R.id.menu_block).setTitle("Block");
            UserProfileActivity.this.toggleBlockContact(name, false);
        } else {
            menu.findItem(R.id.menu_block).setTitle("Unlock");
            UserProfileActivity.this.toggleBlockContact(name, true);
        }
    }

    /**
     * Draws the dialog header icon on a coloured tile; each type picks an icon and an index into
     * the letter_tile_colors array.
     */
    private void setImageTile(ImageView imageView, String type) {
        try {
            Bitmap imageBitmap = null;
            Resources r = getResources();
            int index = 0;

            switch (type) {
                case "Call":
                    index = 6;
                    imageBitmap = BitmapFactory.decodeResource(r, R.drawable.icn_call);
                    break;
                case "Msg":
                    index = 4;
                    imageBitmap = BitmapFactory.decodeResource(r, R.drawable.icn_msg);
                    break;
                case "Email":
                    index = 2;
                    imageBitmap = BitmapFactory.decodeResource(r, R.drawable.email);
                    break;
                default:
                    imageBitmap = BitmapFactory.decodeResource(r, R.drawable.user_thumb);
                    break;
            }
            // If the chosen array entry is not a colour, getColor falls back to light_gray; any
            // failure in drawing shows the default user image.
            Bitmap b = tileProvider.getImageTile(tileSize, tileSize, mColors.getColor(index, getResources().getColor(R.color.light_gray)), imageBitmap);
            imageView.setImageBitmap(b);
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Adds one row per entry of the list that matches the action. It is only called when that list
     * has more than one entry, so the list is non-null here.
     */
    private void setDialogData(LinearLayout layout1, String data) {

        switch (data) {
            case "Call":
                if (AllTypeContacts.size() > 0) {
                    for (int i = 0; i < AllTypeContacts.size(); i++) {
                        CreateLayout(layout1, i, AllTypeContacts.get(i).getName(), AllTypeContacts.get(i).getStrType(), "Call", "Dialog");
                    }
                } else {
                    // Count -1 tells CreateLayout to draw a plain, non-clickable message row.
                    CreateLayout(layout1, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            case "Block":
                if (AllTypeContacts.size() > 0) {
                    for (int i = 0; i < AllTypeContacts.size(); i++) {
                        CreateLayout(layout1, i, AllTypeContacts.get(i).getName(), AllTypeContacts.get(i).getStrType(), "Block", "Dialog");
                    }
                } else {
                    CreateLayout(layout1, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            case "Msg":
                if (AllTypeContacts.size() > 0) {
                    for (int i = 0; i < AllTypeContacts.size(); i++) {
                        CreateLayout(layout1, i, AllTypeContacts.get(i).getName(), AllTypeContacts.get(i).getStrType(), "Msg", "Dialog");
                    }
                } else {
                    CreateLayout(layout1, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            case "Email":
                if (AllTypeEmails.size() > 0) {
                    for (int i = 0; i < AllTypeEmails.size(); i++) {
                        CreateLayout(layout1, i, AllTypeEmails.get(i).getName(), AllTypeEmails.get(i).getStrType(), "Email", "Dialog");
                    }
                } else {
                    CreateLayout(layout1, -1, "No Email Found.", "", "", "Dialog");
                }
                break;
        }
    }

    /**
     * Builds one dialog row: the value in a large font, an optional label below it, and a click
     * handler that runs ActionName on the displayed text. Inside this method, contactNumber is the
     * local text view and not the field of the same name.
     */
    private void CreateLayout(LinearLayout layout, int count, String data, String Label, final String ActionName, String Dialog) {
        LinearLayout child = new LinearLayout(UserProfileActivity.this);
        child.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every row after the first gets a 35-pixel top margin to space it from the row above.
        if (count >= 1) {
            params.setMargins(0, 35, 0, 0);
        }
        child.setLayoutParams(params);

        final CustomTextView contactNumber = new CustomTextView(UserProfileActivity.this);
        contactNumber.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        contactNumber.setText(data);
        contactNumber.setTextSize(18f);
        // With no label, the value gets a small top margin instead, because no label sits beneath
        // it.
        if (Label.equalsIgnoreCase("")) {
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.setMargins(0, 5, 0, 0);
            contactNumber.setLayoutParams(params1);
        }
        child.addView(contactNumber);

        // Rows with count -1 get neither a label nor a click listener, so placeholder messages do
        // nothing when tapped.
        if (count != -1) {
            final CustomTextView txtBlock = new CustomTextView(UserProfileActivity.this);
            txtBlock.setFont(getResources().getString(R.string.font_montserrat_light));
            txtBlock.setText(Label);
            if (Label.equalsIgnoreCase("")) {
                txtBlock.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The negative top margin pulls the label up against the value above it.
                params2.setMargins(0, -5, 0, 0);
                txtBlock.setLayoutParams(params2);
            }
            child.addView(txtBlock);

            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action reads the value from the text view at click time, so the row acts
                    // on exactly what it shows.
                    switch (ActionName) {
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
                            String strNumber = contactNumber.getText().toString();
                            checkBlockAndTakeAction(strNumber);
                            break;
                    }
                }
            });
        }
        layout.addView(child);
    }

    /**
     * Adds or removes one number in the JSON block list kept in preferences and always writes the
     * list back. The entry also carries the screen's contactID, photo and name.
     */
    private void toggleBlockContact(String contactNumber, boolean isBlockNumber) {
        ArrayList<BlockData> blockContacts;
        Type blockContactType = new TypeToken<List<BlockData>>() {
        }.getType();
        // An empty stored string or unreadable JSON starts from an empty list, so one bad value
        // resets the block list on the next save.
        try {
            if (!PreferenceManager.getBlockContacts().equals(""))
                blockContacts = new Gson().fromJson(PreferenceManager.getBlockContacts(), blockContactType);
            else
                blockContacts = new ArrayList<>();
        } catch (Exception ex) {
            blockContacts = new ArrayList<>();
        }
        // Keeps only the digits: "+1 (555) 010-2000" becomes "15550102000", and the original text
        // is kept as the formatted number.
        String strNumber = contactNumber.replaceAll("[^0-9]", "");
        BlockData data = new BlockData();
        data.setNumber(strNumber);
        data.setFormattedNumber(contactNumber);
        data.setContactID(contactID);
        data.setPhoto(fetchContacts.photo);
        data.setName(fetchContacts.contactName);
        // contains and remove go through BlockData.equals, so whether an existing entry matches
        // depends on how that class defines equality.
        if (!blockContacts.contains(data) && isBlockNumber) {
            blockContacts.add(data);
            Toast.makeText(this, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else if (blockContacts.contains(data) && !isBlockNumber) {
            blockContacts.remove(data);
            Toast.makeText(this, "Contact unblocked.", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(this, "Contact already blocked.", Toast.LENGTH_SHORT).show();
        for (BlockData data1 : blockContacts) {
            Log.d("", "blockContact: " + data1);
        }
        // The whole list is written back on every call, including when nothing changed.
        String json = new Gson().toJson(blockContacts);
        PreferenceManager.setBlockContacts(json);
    }

}
