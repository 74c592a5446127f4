/*
 * Shows one contact's profile screen: a photo or letter tile, phone numbers grouped by type with
 * call and SMS actions, WhatsApp call and chat rows, the recent call log, and menu actions to
 * share, edit, delete, favourite or block. onCreate resolves contactID and contactNumber from the
 * launching intent and loads the favourite flag and the type-keyed number map. It then builds the
 * screen in a fixed order: toolbar, views, data, because setData needs both the action bar and the
 * views found in initViews. Two AsyncTasks run alongside it. GetLogsList fills the call-log list,
 * and GetContactDetails fills the number, email and address lists that the call, message, email
 * and block actions read. Blocked numbers and the saved contact list are kept as Gson JSON strings
 * in PreferenceManager.
 */
package com.raltavio.backupandrestore.contactbackupbackup.activity;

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
import com.raltavio.backupandrestore.contactbackupbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.adapters.UserDetailCallAdapter;
import com.raltavio.backupandrestore.contactbackupbackup.customViews.CustomTextView;
import com.raltavio.backupandrestore.contactbackupbackup.models.BlockData;
import com.raltavio.backupandrestore.contactbackupbackup.models.CallLogsData;
import com.raltavio.backupandrestore.contactbackupbackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupbackup.models.ContactDetail;
import com.raltavio.backupandrestore.contactbackupbackup.models.FetchContacts;
import com.raltavio.backupandrestore.contactbackupbackup.utils.CommonUtils;
import com.raltavio.backupandrestore.contactbackupbackup.utils.LetterTileProvider;
import com.raltavio.backupandrestore.contactbackupbackup.utils.LogsManager;
import com.raltavio.backupandrestore.contactbackupbackup.utils.Permission;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Handles clicks for the three action layouts through onClick. The app bar listener that
 * setupToolbar registers is a separate anonymous object, not this class's onOffsetChanged.
 */
public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener
{
    /**
     * Checked in getContactIdFromPhoneNumber before the phone lookup query runs.
     */
    private Permission permission;
    private ImageView imgProfile;
    private CircleImageView imgProfileTile;
    private TextView txtName, txtRecent;
    /**
     * tileProvider, mColors and tileSize are set in initViews and used by setProfileTile and
     * setImageTile, so initViews must run before setData.
     */
    private LetterTileProvider tileProvider;
    private TypedArray mColors;
    private int tileSize;
    private LinearLayout lyt_call, lyt_msg, lyt_email;
    private UserDetailCallAdapter userDetailCallAdapter;
    private RecyclerView userDetailCallRecycler;
    private LinearLayout phoneNumbersLayout;
    private LinearLayout whatsAppLayout;
    private FetchContacts fetchContacts;
    /**
     * MIME types of WhatsApp rows in the contacts Data table. They are used to find a row in
     * fetchWhatsAppContacts and again as the intent type in startWhatsAppCall.
     */
    private final String WHATS_APP_VIDEO_CALL_TYPE = "vnd.android.cursor.item/vnd.com.whatsapp.video.call";
    private final String WHATS_APP_VOICE_CALL_TYPE = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";
    /**
     * Phone numbers grouped by an integer type key, filled in onCreate. addNumbersLayout and
     * addProfileAccountsLayout both skip key 0, and both strip spaces and duplicates from each
     * list in place, so the second pass sees lists the first pass already changed.
     */
    private HashMap<Integer, ArrayList<String>> allNumbersWithType;
    /**
     * contactID stays empty unless the From extra is Contact or CallHistory, and it can become
     * null when the CallHistory phone lookup finds no contact.
     */
    public String contactNumber = "";
    public String contactID = "";
    /**
     * Mirrors the star state. It is read when the menu is built and flipped before the provider
     * call in onOptionsItemSelected.
     */
    private boolean isContactFav = false;
    private LoadAds loadAds;
    /**
     * Kept so onBackPressed can cancel the detail fetch while it is still running.
     */
    private GetContactDetails contactDetails;
    /**
     * Written on a worker thread by GetContactDetails and read on the UI thread by ActionDialog
     * and setDialogData. They stay null until that task finishes, and ActionDialog falls back to
     * contactNumber while they are null.
     */
    private ArrayList<ContactDetail> AllTypeContacts;
    private ArrayList<ContactDetail> AllTypeEmails;
    private ArrayList<ContactDetail> AllTypeAddresses;

    /**
     * Shared by every number row built in addNumbersLayout. The number to dial is read back from
     * the view tag set there, so a view without a tag does nothing.
     */
    private View.OnClickListener numberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            if (view.getTag() != null)
            {
                String number = view.getTag().toString();
                CommonUtils.makeCall(UserProfileActivity.this, number);
            }
        }
    };
    /**
     * Same pattern as numberClickListener, for the message icon on each number row; the icon's tag
     * holds the number to text.
     */
    private View.OnClickListener msgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            if (view.getTag() != null)
            {
                String number = view.getTag().toString();
                CommonUtils.sendSms(UserProfileActivity.this, number);
            }
        }
    };
    /**
     * Saved in onCreateOptionsMenu so checkBlockAndTakeAction can retitle the block item later.
     * Block actions start from that menu item, so the field is set by the time they run.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // These helpers are created before any lookup, because getContactIdFromPhoneNumber checks
        // the permission and the fetches below use fetchContacts.
        permission = new Permission(UserProfileActivity.this);
        fetchContacts = new FetchContacts(UserProfileActivity.this);
        loadAds = LoadAds.getInstance(this);

        // The From extra picks how the contact is identified: Contact supplies an ID and a number,
        // while CallHistory supplies only a number. For any other value both fields keep their
        // empty defaults.
        String from = getIntent().getStringExtra("From");
        if (from.equalsIgnoreCase("Contact"))
        {
            contactID = getIntent().getStringExtra("contactID");
            contactNumber = getIntent().getStringExtra("contactNumber");
            // An empty ID only shows a toast; the screen keeps loading and relies on the number
            // lookup that follows.
            if (contactID == null || contactID.equalsIgnoreCase(""))
            {
                Toast.makeText(this, "No Contact ID Found.", Toast.LENGTH_SHORT).show();
            }

            //get correct ID from contact number
            String idFromNumber = getContactIdFromPhoneNumber(contactNumber);
            // When the number lookup succeeds, its ID replaces the passed ID. The contact that
            // owns the phone number therefore wins over the extra.
            if (idFromNumber != null)
            {
                contactID = idFromNumber;
            }
        }
        else if (from.equalsIgnoreCase("CallHistory"))
        {
            contactNumber = getIntent().getStringExtra("contactNumber");
            System.out.println(">>> number is 11::::" + contactNumber);
            // No match, an empty number or a missing read permission leaves contactID null here.
            contactID = getContactIdFromPhoneNumber(contactNumber);
            System.out.println(">>> number is 22::::" + contactID);
        }

        // The favourite flag and the number map are loaded before the views are built, because
        // onCreateOptionsMenu reads the flag and setData builds its rows from the map.
        isContactFav = fetchContacts.isContactStarred(contactID);

        allNumbersWithType = fetchContacts.getAllTypesOfContacts(UserProfileActivity.this,contactID);
        System.out.println(">>>> all types of numbers:::"+allNumbersWithType.size());

        // Order matters here: setData sets the title on the action bar that setupToolbar installs,
        // and it fills views that initViews looks up.
        setupToolbar();
        initViews();
        setData();


        // Started last. Until it completes, the call, message and block actions see null lists and
        // use contactNumber, and the email action shows a toast.
        contactDetails = new GetContactDetails();
        contactDetails.execute();
    }

    private void initViews()
    {
        // The tile size and the colour palette read here are needed later by setProfileTile,
        // setImageTile and the Glide failure listener.
        tileProvider = new LetterTileProvider(this);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size_large);
        mColors = getResources().obtainTypedArray(R.array.letter_tile_colors);

        imgProfile = findViewById(R.id.imgProfile);

        imgProfileTile = findViewById(R.id.imgProfileTile);
        // The letter tile stays hidden until setData finds there is no photo or the photo fails to
        // load.
        imgProfileTile.setVisibility(View.GONE); //hide image tile

        txtName = findViewById(R.id.txtName);
        txtRecent = findViewById(R.id.txtRecent);
        lyt_call = findViewById(R.id.lyt_call);
        lyt_msg = findViewById(R.id.lyt_msg);
        lyt_email = findViewById(R.id.lyt_email);

        lyt_call.setOnClickListener(this);
        lyt_msg.setOnClickListener(this);
        lyt_email.setOnClickListener(this);

        userDetailCallRecycler = findViewById(R.id.userDetailCallLogRecycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        userDetailCallRecycler.setLayoutManager(layoutManager);
        // The call-log fetch starts here with contactNumber. Its result reaches
        // userDetailCallRecycler in GetLogsList.onPostExecute, after the layout manager above has
        // been attached.
        new GetLogsList(contactNumber).execute();

        phoneNumbersLayout = findViewById(R.id.phoneNumbersLayout);
        whatsAppLayout = findViewById(R.id.whatsAppLayout);
        // Hidden until addProfileAccountsLayout adds at least one WhatsApp row.
        whatsAppLayout.setVisibility(View.GONE);

        AdView mAdView = findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(mAdView);

    }

    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar here; setData later sets its title through
        // getSupportActionBar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        // The back arrow returns RESULT_OK to the caller before finishing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                setResult(RESULT_OK);
                finish();
            }
        });

        final AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // State kept across offset callbacks. scrollRange is read once, on the first callback,
            // and reused afterwards.
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                if (scrollRange == -1)
                {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when fully expanded down to minus the total range
                // when fully collapsed, so the sum reaches 0 only at full collapse. For example, a
                // range of 420 with an offset of -420 gives 0.
                if (scrollRange + verticalOffset == 0)
                {
                    //Collapsed
                    isShow = true;
                }
                else if (isShow)
                {
                    //Expanded
                    isShow = false;
                }
            }
        });
    }

    private void setData()
    {
        // Falls back to the raw number when the contact has no usable name, such as an empty or
        // whitespace-only name.
        String contactName = fetchContacts.contactName;
        if (contactName == null || contactName.trim().length() == 0)
        {
            contactName = contactNumber;
        }

        String photoPath = fetchContacts.photo;

        // position, passed in by the launching screen, keys the tile. A missing key gives 0, and
        // missing extras throw an exception that is caught here, so position stays 0.
        int position = 0;
        try
        {
            Bundle bundle = getIntent().getExtras();
            position = bundle.getInt("position");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // With a photo path, Glide loads it into imgProfile and the listener chooses which view to
        // show afterwards. Without a path, the letter tile is drawn immediately.
        if (photoPath != null && !photoPath.equals(""))
        {

            // Copied into final locals so the anonymous listener can capture them.
            final String finalContactName = contactName;
            final int finalPosition = position;
            Glide.with(this).load(photoPath).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                {
                    //show image tile
                    imgProfileTile.setVisibility(View.VISIBLE);

                    // On load failure, the same tile logic as the no-photo branch runs. A null
                    // name instead gets the default icon tinted with a random colour from the
                    // palette.
                    try
                    {
                        if (finalContactName != null)
                        {
                            String[] fullname = finalContactName.split(" ");
                            setProfileTile(fullname, finalPosition, imgProfileTile);
                        }
                        else
                        {
                            imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                            // nextInt(length) picks an index from 0 to length minus 1, so it
                            // always lands inside the palette.
                            imgProfileTile.setColorFilter(mColors.getColor(new Random().nextInt(mColors.length()), 0));
                        }
                    }
                    catch (Exception e1)
                    {
                        imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                    }

                    // Returning false lets Glide carry on with its normal failure handling for the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                {
                    //hide image tile
                    //show image view
                    imgProfileTile.setVisibility(View.GONE);
                    // Once the photo is shown, tapping it opens ImagePreviewActivity with the same
                    // photo path.
                    imgProfile.setVisibility(View.VISIBLE);

                    imgProfile.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(UserProfileActivity.this, ImagePreviewActivity.class);
                            intent.putExtra("image", fetchContacts.photo);
                            startActivity(intent);
                        }
                    });

                    // Returning false lets Glide still place the drawable into imgProfile.
                    return false;
                }
            }).into(imgProfile);

        }
        else
        {
            //show image tile
            imgProfileTile.setVisibility(View.VISIBLE);

            try
            {
                // Same tiling as the failure listener above, minus the random tint for a null
                // name.
                if (contactName != null)
                {
                    String[] fullname = contactName.split(" ");
                    setProfileTile(fullname, position, imgProfileTile);
                }
                else
                {
                    imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
                }
            }
            catch (Exception e)
            {
                imgProfileTile.setImageResource(R.drawable.ic_user_default_white);
            }
        }

        //Set title
        getSupportActionBar().setTitle(contactName + "");

        //setAllNumbersLayout
        addNumbersLayout();
        // Runs after addNumbersLayout and receives lists that pass has already stripped of spaces
        // and deduplicated.
        addProfileAccountsLayout();
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
    {
        appBarLayout.getTotalScrollRange();
        Math.abs(verticalOffset);
    }

    /**
     * Fades the view in when visibility is VISIBLE and out for any other value. setFillAfter keeps
     * the final alpha, so a faded-out view stays transparent even though its visibility flag is
     * unchanged.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility)
    {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }


    private void addNumbersLayout()
    {
        // firstPosition becomes true after the first row is built, so only the very first row
        // across all keys keeps its call icon. Later rows hide it with INVISIBLE, which keeps
        // their spacing.
        boolean firstPosition = false;
        for (int key : allNumbersWithType.keySet())
        {
            // Key 0 is skipped, so numbers grouped under that key never get a row.
            if (key == 0) continue;

            // Deduplication mutates the list stored in the map before any rows are built from it.
            removeDuplicates(allNumbersWithType.get(key));

            for (int i = 0; i < allNumbersWithType.get(key).size(); i++)
            {
                String typeString = getNumberType(key);

                // Inflated with no parent, giving a standalone row view that is then appended to
                // phoneNumbersLayout.
                View mainView = LayoutInflater.from(this).inflate(R.layout.user_profile_number_type_item, null);

                LinearLayout numberLayout = mainView.findViewById(R.id.numberLayout);
                TextView txtNumber = mainView.findViewById(R.id.txtNumber);
                TextView txtNumberType = mainView.findViewById(R.id.txtNumberType);
                ImageView icnCall = mainView.findViewById(R.id.icnCall);
                ImageView icnMsg = mainView.findViewById(R.id.icnMessage);

                if (firstPosition)
                {
                    icnCall.setVisibility(View.INVISIBLE);
                }

                txtNumber.setText(allNumbersWithType.get(key).get(i));
                txtNumberType.setText(typeString);
                // The number is stored on the view tags so the shared listeners can read it back
                // on click.
                numberLayout.setTag(allNumbersWithType.get(key).get(i));
                icnMsg.setTag(allNumbersWithType.get(key).get(i));

                numberLayout.setOnClickListener(numberClickListener);
                icnMsg.setOnClickListener(msgClickListener);

                phoneNumbersLayout.addView(mainView);

                firstPosition = true;
            }
        }
    }

    /**
     * Strips every space from each entry, then rebuilds the list from a HashSet, so entries that
     * are equal after stripping collapse into one; for example, ["555 0101", "5550101"] becomes
     * ["5550101"]. HashSet order is unspecified, so the original order is lost. A null entry
     * throws inside the loop; the exception is caught, later entries stay unstripped, and the null
     * goes into the set.
     */
    private void removeDuplicates(ArrayList<String> list)
    {
        try
        {
            for (int i = 0; i < list.size(); i++)
            {
                list.set(i, list.get(i).replaceAll(" ", ""));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Set<String> set = new HashSet<>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
    }

    /**
     * Maps a type key to a label: 1 gives "Home", 3 gives "Work" and 7 gives "Other". Any key not
     * listed, such as 5, keeps the default "Mobile".
     */
    private String getNumberType(int key)
    {
        String result = "Mobile";
        System.out.println(">>>> number type is::::" + key);
        switch (key)
        {
            case 0:
                result = "Custom";
                break;
            case 1:
                result = "Home";
                break;
            case 2:
                result = "Mobile";
                break;
            case 3:
                result = "Work";
                break;
            case 7:
                result = "Other";
                break;
        }

        return result;
    }

    /**
     * Builds WhatsApp voice, video and message rows for each number, but only when the contact has
     * a WhatsApp voice-call data row.
     */
    private void addProfileAccountsLayout()
    {
        for (int key : allNumbersWithType.keySet())
        {
            if (key == 0) continue;

            removeDuplicates(allNumbersWithType.get(key));


            for (int i = 0; i < allNumbersWithType.get(key).size(); i++)
            {
                View mainView = LayoutInflater.from(this).inflate(R.layout.user_profile_account_type_item, null);

                TextView txtTitle0 = mainView.findViewById(R.id.txtTitle0);
                TextView txtTitle1 = mainView.findViewById(R.id.txtTitle1);
                TextView txtTitle2 = mainView.findViewById(R.id.txtTitle2);

                // The lookup uses the screen's contactID, not this row's number, so every pass
                // gives the same answer. A null result breaks out of this key's loop, the next key
                // repeats the same query, and whatsAppLayout stays hidden.
                String id = fetchWhatsAppContacts(contactID, WHATS_APP_VOICE_CALL_TYPE);
                if (id == null) break;

                txtTitle0.setText("Voice call " + allNumbersWithType.get(key).get(i));
                txtTitle1.setText("Video call " + allNumbersWithType.get(key).get(i));
                txtTitle2.setText("Message " + allNumbersWithType.get(key).get(i));

                // Copied into finals for the click listeners, which read the map at click time,
                // after the deduplication above has settled the list.
                final int finalKey = key;
                final int finalI = i;

                txtTitle0.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Each tap first asks LoadAds for a full-screen ad, then starts the
                        // WhatsApp action for this row's number.
                        loadAds.showFullAd(1);
                        startWhatsAppCall(WHATS_APP_VOICE_CALL_TYPE, allNumbersWithType.get(finalKey).get(finalI));
                    }
                });
                txtTitle1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        loadAds.showFullAd(1);
                        startWhatsAppCall(WHATS_APP_VIDEO_CALL_TYPE, allNumbersWithType.get(finalKey).get(finalI));
                    }
                });
                txtTitle2.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        loadAds.showFullAd(1);
                        openWhatsAppChat(allNumbersWithType.get(finalKey).get(finalI));
                    }
                });

                // Made visible only once a row is actually added.
                whatsAppLayout.setVisibility(View.VISIBLE);
                whatsAppLayout.addView(mainView);
            }
        }
    }

    /**
     * Opens a chat through an ACTION_SENDTO intent with an smsto: URI, limited to the com.whatsapp
     * package. The number goes into the URI as given, for example smsto:+15550101, with an empty
     * sms_body extra.
     */
    private void openWhatsAppChat(String phone)
    {
        Uri uri = Uri.parse("smsto:" + phone);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra("sms_body", "");
        i.setPackage("com.whatsapp");
        startActivity(i);
    }


    /**
     * Request code passed with the edit intent in editContact.
     */
    private static final int EDIT_CONTACT = 1001;

    /**
     * Resolves the number to its own contact ID, which can differ from the screen's contactID. It
     * then finds that contact's WhatsApp data row for the given MIME type and views the row's
     * content URI, with the same MIME type, inside the com.whatsapp package.
     */
    private void startWhatsAppCall(String mimeTypeVoiceCall, String phoneNumber)
    {
        // This local variable shadows the contactID field.
        String contactID = getContactIdFromPhoneNumber(phoneNumber);
        String rawID = fetchWhatsAppContacts(contactID, mimeTypeVoiceCall);
        if (rawID != null)
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(
                    Uri.parse("content://com.android.contacts/data/" + rawID), mimeTypeVoiceCall);
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        }
        else
        {
            Toast.makeText(this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Cancelling with interruption keeps GetContactDetails from delivering onPostExecute once
        // the screen is closing.
        if (contactDetails != null && !contactDetails.isCancelled())
            contactDetails.cancel(true);

        // The ad request runs before the activity finishes.
        loadAds.showFullAd(1);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_userprofile, menu);

        this.menu = menu;
        MenuItem item = menu.findItem(R.id.menu_fav);
        // The star icon reflects isContactFav, which onCreate loaded.
        if (isContactFav)
        {
            item.setIcon(R.drawable.icn_fav_selected);
        }
        else
        {
            item.setIcon(R.drawable.icn_fav);
        }

        // The block item is titled "Unlock" when contactNumber is already blocked and "Block"
        // otherwise.
        boolean isBlocked = CommonUtils.isContactBlocked(contactNumber);
        if (isBlocked)
        {
            MenuItem item_test = menu.findItem(R.id.menu_block);
            item_test.setTitle("Unlock");
        }
        else
        {
            MenuItem item_test = menu.findItem(R.id.menu_block);
            item_test.setTitle("Block");
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every branch breaks to the super call below, so the return value comes from the
        // superclass even for items handled here.
        switch (item.getItemId())
        {
            case R.id.menu_share:
            {
                shareContact(contactID);
                break;
            }
            case R.id.menu_edit:
            {
                editContact(contactID);
                break;
            }
            case R.id.menu_delete:
            {
                deleteConfirmation(contactID);
                break;
            }

            // Finishes without setting a result, unlike the toolbar navigation listener, which
            // sets RESULT_OK.
            case android.R.id.home:
            {
                finish();
                break;
            }

            case R.id.menu_fav:
            {
                // The flag flips first, so the branch below acts on the new state: a non-favourite
                // gets starred, and a favourite gets unstarred.
                isContactFav = !isContactFav;
                if (isContactFav)
                {
                    item.setIcon(R.drawable.icn_fav_selected);
                    fetchContacts.addContactsToFavorite(contactID);
                }
                else
                {
                    item.setIcon(R.drawable.icn_fav);
                    fetchContacts.removeContactFromFavorite(contactID);
                }
                break;
            }

            case R.id.menu_block:
            {
                // Goes through ActionDialog, which shows a number picker when the contact has more
                // than one number.
                ActionDialog("Block");
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares the contact as a vCard. It reads the contact's lookup key, builds a CONTENT_VCARD_URI
     * stream from it and sends it with ACTION_SEND, using the fetched contact name as the subject.
     */
    private void shareContact(String contactID)
    {
        System.out.println(">>> sharing contact:::" + contactID);
        // The ID is joined into the selection as raw text. A null contactID gives "_id = null",
        // which matches no row, so nothing is shared.
        Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, ContactsContract.Contacts._ID + " = " + contactID, null, null);
        System.out.println(">>> sharing contact 11:::" + cur.getCount());
        if (cur.moveToFirst())
        {
            String lookupKey = cur.getString(0);
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(ContactsContract.Contacts.CONTENT_VCARD_TYPE);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, fetchContacts.contactName);

            startActivity(shareIntent);
        }
        // Closed whether or not a row was found.
        cur.close();
    }

    /**
     * Opens the contacts editor for this contact ID; the result comes back under the EDIT_CONTACT
     * request code.
     */
    private void editContact(String contactID)
    {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // Appends the contact ID to CONTENT_URI.
        Uri uri = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + contactID);
        intent.setData(uri);
        startActivityForResult(intent, EDIT_CONTACT);
    }

    /**
     * Asks for confirmation first. On confirm, it removes the contact from the provider and then
     * from the saved JSON list.
     */
    private void deleteConfirmation(final String contactID)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
        builder.setTitle("Delete Contact");
        builder.setMessage("Delete this contact ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                try
                {
                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    String where = ContactsContract.RawContacts.CONTACT_ID + " = ?";
                    String[] params = new String[]{contactID};
                    // A single batch deletes every raw contact whose CONTACT_ID matches, with the
                    // ID passed as a bound selection argument.
                    ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection(where, params).build());
                    try
                    {
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                        // The saved preference copy is updated only after the batch succeeds; the
                        // screen stays open after deletion.
                        deleteFromPreference(contactID);

                        Toast.makeText(UserProfileActivity.this, "Contact deleted successfully.", Toast.LENGTH_LONG).show();
                    }
                    catch (RemoteException | OperationApplicationException e)
                    {
                        Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
                catch (Exception e)
                {
                    // Any other failure is only logged, with no toast, and the dialog still closes
                    // below.
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Removes the first saved Contact whose ID matches, ignoring case, and writes the list back as
     * JSON. The list is rewritten even when nothing matched.
     */
    private void deleteFromPreference(String contactID)
    {
        ArrayList<Contact> list = getData();

        for (int i = 0; i < list.size(); i++)
        {
            Contact model = list.get(i);
            if (model.getContactID().equalsIgnoreCase(contactID))
            {
                list.remove(i);
                break;
            }
        }

        String json = new Gson().toJson(list);
        PreferenceManager.setContactList(json);
    }


    /**
     * Gson needs the full generic type List<Contact>; this anonymous TypeToken subclass keeps it
     * available at runtime.
     */
    Type contactType = new TypeToken<List<Contact>>()
    {
    }.getType();

    /**
     * Returns the saved contacts, or an empty list for an empty stored string, malformed JSON or
     * any other failure, such as a null stored value throwing on equals.
     */
    private ArrayList<Contact> getData()
    {
        ArrayList<Contact> list = new ArrayList<Contact>();

        try
        {
            if (!PreferenceManager.getContactList().equals(""))
            {
                // Gson builds an ArrayList for a List type, which fits the ArrayList this method
                // returns.
                list = new Gson().fromJson(PreferenceManager.getContactList(), contactType);
            }
            else
            {
                list = new ArrayList<Contact>();
            }
        }
        catch (JsonSyntaxException e)
        {
            e.printStackTrace();
            list = new ArrayList<Contact>();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            list = new ArrayList<Contact>();
        }
        return list;
    }

    /**
     * Finds the contact that owns a phone number through PhoneLookup. It returns null for a null
     * or empty number, for no match, for a missing read permission (after a toast) and for any
     * exception.
     */
    private String getContactIdFromPhoneNumber(String contactNumber)
    {
        if (TextUtils.isEmpty(contactNumber))
        {
            return null;
        }
        try
        {
            if (permission.isCONTACT_READPermissionGranted())
            {
                Uri contactUri = Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(contactNumber));
                ContentResolver contentResolver = getContentResolver();
                Cursor cursor = contentResolver.query(contactUri,
                        new String[]{ContactsContract.PhoneLookup._ID},
                        null, null, null);

                if (cursor != null)
                {
                    if (cursor.moveToFirst())
                    {
                        // When several contacts share the number, only the first matching contact
                        // is used.
                        String id = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.PhoneLookup._ID));
                        cursor.close();
                        return id;
                    }
                    else
                    {
                        cursor.close();
                    }
                }
            }
            else
            {
                Toast.makeText(this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the _ID of a Data row that has the given MIME type, the account type com.whatsapp
     * and this contact ID, or null when no row matches.
     */
    private String fetchWhatsAppContacts(String contactId, String mimeTypeCall)
    {
        String rawID = null;
        try
        {
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.RawContacts.ACCOUNT_TYPE,
                    ContactsContract.CommonDataKinds.Phone.DATA3
            };

            String whatsAppContactID = null;
            String whereClause = ContactsContract.CommonDataKinds.Phone.MIMETYPE + " =? and "
                    + ContactsContract.RawContacts.ACCOUNT_TYPE + "=? and "
                    + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";

            // contactId + "" turns a null ID into the text "null", which matches no contact, so
            // the method returns null.
            String[] params = new String[]{mimeTypeCall, "com.whatsapp", contactId + ""};
            Cursor whatsAppContactCursor = getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    projection,
                    whereClause,
                    params,
                    null);

            if (whatsAppContactCursor.getCount() <= 0)
            {
                whatsAppContactCursor.close();
                return null;
            }

            // Each pass overwrites rawID, so when several rows match, the last one is returned.
            while (whatsAppContactCursor.moveToNext())
            {
                whatsAppContactID = whatsAppContactCursor.getString(whatsAppContactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                rawID = whatsAppContactCursor.getString(whatsAppContactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                whatsAppContactCursor.getString(whatsAppContactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA3));

                Cursor whatsAppName = getContentResolver().query(
                        ContactsContract.Contacts.CONTENT_URI,
                        new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                        ContactsContract.Contacts._ID + " =?",
                        new String[]{whatsAppContactID},
                        null
                );

                while (whatsAppName.moveToNext())
                {
                }
                whatsAppName.close();
            }
            whatsAppContactCursor.close();

        }
        catch (Exception e)
        {
        }
        // Exceptions are swallowed, so the caller gets whatever rawID held when the failure
        // happened, or null if nothing was set yet.
        return rawID;
    }

    /**
     * Draws the avatar from a name already split on spaces. A first part starting with a digit or
     * + gets a generic image tile keyed by position. Otherwise the tile shows initials: "Ada
     * Lovelace" gives "AL" and "Ada" gives "A". An empty array or any exception falls back to the
     * default user icon.
     */
    private void setProfileTile(String[] fullname, int position, ImageView imageView)
    {
        if (fullname.length > 0)
        {
            try
            {
                // If the first part is empty, as when the name starts with a space, nothing is
                // drawn and the view keeps its current image.
                if (fullname[0].length() > 0)
                {
                    char firstChar = fullname[0].charAt(0);
                    if (('0' <= firstChar && firstChar <= '9') || firstChar == '+')
                    {
                        try
                        {
                            imageView.setImageBitmap(tileProvider.getImageTile(position + "", tileSize, tileSize));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            imageView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                    else
                    {
                        // A new provider is created here, shadowing the field used in the digit
                        // branch above.
                        LetterTileProvider tileProvider = new LetterTileProvider(this);
                        Bitmap letterTile = null;
                        if (fullname.length >= 2 && fullname[0].length() > 0 && fullname[1].length() > 0)
                        {
                            // position, turned into a string, is passed as the tile key alongside
                            // the initials.
                            letterTile = tileProvider.getLetterTile(String.valueOf(fullname[0].charAt(0)) + String.valueOf(fullname[1].charAt(0)), position + "", tileSize, tileSize);
                        }
                        else if (fullname[0] != null && fullname[0].length() > 0)
                        {
                            letterTile = tileProvider.getLetterTile(String.valueOf(fullname[0].charAt(0)), position + "", tileSize, tileSize);
                        }
                        else if (fullname[1] != null && fullname[1].length() > 0)
                        {
                            fullname[1].replaceAll(" ", "");
                            letterTile = tileProvider.getLetterTile(String.valueOf(fullname[1].charAt(0)), position + "", tileSize, tileSize);
                        }
                        else
                            letterTile = tileProvider.getLetterTile("##", position + "", tileSize, tileSize);

                        imageView.setImageBitmap(letterTile);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                imageView.setImageResource(R.drawable.ic_user_default_white);
            }
        }
        else
        {
            imageView.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Loads the recent calls for one number off the UI thread and hands the result to
     * userDetailCallRecycler.
     */
    public class GetLogsList extends AsyncTask<Void, Void, ArrayList<CallLogsData>>
    {
        String PhoneNumber = "";
        LogsManager logsManager;

        public GetLogsList(String phoneNumber)
        {
            PhoneNumber = phoneNumber;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // LogsManager is created on the UI thread in onPreExecute, before doInBackground uses
            // it.
            logsManager = new LogsManager(UserProfileActivity.this);
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<CallLogsData> doInBackground(Void... voids)
        {
            // Runs on a worker thread; the list it returns is delivered to onPostExecute on the UI
            // thread.
            return logsManager.getLogs(815, PhoneNumber);
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogsData> recentCallLogs)
        {
            super.onPostExecute(recentCallLogs);

            System.out.println(">>>> logs data::::" + recentCallLogs.size());
            // The adapter is created on the first result and refreshed through setData on later
            // ones.
            if (userDetailCallAdapter == null)
            {
                userDetailCallAdapter = new UserDetailCallAdapter(UserProfileActivity.this, recentCallLogs);
                userDetailCallRecycler.setAdapter(userDetailCallAdapter);
            }
            else
            {

                userDetailCallAdapter.setData(recentCallLogs);
            }

            // The recent-calls heading is hidden when no calls came back and shown otherwise.
            if (recentCallLogs != null && recentCallLogs.size() == 0)
            {
                txtRecent.setVisibility(View.GONE);
            }
            else
            {
                txtRecent.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each action layout opens ActionDialog with its matching type.
        switch (v.getId())
        {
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
     * Chooses how to run an action from how many entries GetContactDetails found. More than one
     * shows a dialog listing them, exactly one runs the action on it directly, and none falls back
     * to contactNumber, with a toast when that is null. For example, a contact with a mobile and a
     * work number gets a two-row picker for Call. The dialog is built every time but shown only in
     * the first case.
     */
    private void ActionDialog(String Type)
    {
        Dialog dialog = new Dialog(UserProfileActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.contact_detail_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        LinearLayout linear_added_items = dialog.findViewById(R.id.linear_data);
        ImageView img_type = dialog.findViewById(R.id.imgAction);

        switch (Type)
        {
            case "Call":
                // A null list, as seen before GetContactDetails finishes, skips both list branches
                // and uses contactNumber instead.
                if (AllTypeContacts != null && AllTypeContacts.size() > 1)
                {
                    dialog.show();
                    setImageTile(img_type, "Call");
                    setDialogData(linear_added_items, "Call");
                }
                else if (AllTypeContacts != null && AllTypeContacts.size() > 0)
                {
                    // The entry's getName() value is what gets passed to the dialer as the number.
                    CommonUtils.makeCall(UserProfileActivity.this, AllTypeContacts.get(0).getName());
                }
                else if (contactNumber != null)
                {
                    CommonUtils.makeCall(UserProfileActivity.this, contactNumber);
                }
                else
                    Toast.makeText(UserProfileActivity.this, "No contact found.", Toast.LENGTH_SHORT).show();
                break;
            case "Msg":
                if (AllTypeContacts != null && AllTypeContacts.size() > 1)
                {
                    dialog.show();
                    setImageTile(img_type, "Msg");
                    setDialogData(linear_added_items, "Msg");
                }
                else if (AllTypeContacts != null && AllTypeContacts.size() > 0)
                {
                    CommonUtils.sendSms(UserProfileActivity.this, AllTypeContacts.get(0).getName());
                }
                else if (contactNumber != null)
                {
                    CommonUtils.sendSms(UserProfileActivity.this, contactNumber);
                }
                else
                    Toast.makeText(UserProfileActivity.this, "No contact found.", Toast.LENGTH_SHORT).show();
                break;
            case "Email":
                // Email has no fallback value, so when no emails are found the result is a toast.
                if (AllTypeEmails != null && AllTypeEmails.size() > 1)
                {
                    dialog.show();
                    setImageTile(img_type, "Email");
                    setDialogData(linear_added_items, "Email");
                }
                else if (AllTypeEmails != null && AllTypeEmails.size() > 0)
                {
                    CommonUtils.sendEmail(UserProfileActivity.this, AllTypeEmails.get(0).getName());
                }
                else
                    Toast.makeText(UserProfileActivity.this, "No email address found.", Toast.LENGTH_SHORT).show();
                break;
            case "Block":
                // Block reuses the Call icon but builds Block rows; tapping a row toggles the
                // block state of that number.
                if (AllTypeContacts != null && AllTypeContacts.size() > 1)
                {
                    dialog.show();
                    setImageTile(img_type, "Call");
                    setDialogData(linear_added_items, "Block");
                }
                else if (AllTypeContacts != null && AllTypeContacts.size() > 0)
                {
                    checkBlockAndTakeAction(AllTypeContacts.get(0).getName());
                }
                else if (contactNumber != null)
                {
                    checkBlockAndTakeAction(contactNumber);
                }
                else
                    Toast.makeText(UserProfileActivity.this, "No contact found.", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Flips the block state of one number. A blocked number is unblocked and the menu item is
     * retitled "Block"; otherwise the number is blocked and the item is retitled "Unlock". The
     * title follows the last number acted on, not contactNumber.
     */
    private void checkBlockAndTakeAction(String number)
    {
        boolean isBlocked = CommonUtils.isContactBlocked(number);
        if (isBlocked)
        {
            MenuItem item_test = menu.findItem(R.id.menu_block);
            item_test.setTitle("Block");

            toggleBlockContact(number, false);
        }
        else
        {
            MenuItem item_test = menu.findItem(R.id.menu_block);
            item_test.setTitle("Unlock");

            toggleBlockContact(number, true);
        }
    }


    /**
     * Draws the dialog header: an action icon on a tile coloured from letter_tile_colors at index
     * 6 for Call, 4 for Msg, 2 for Email and 0 for anything else. TypedArray falls back to
     * light_gray when that entry holds no colour, and any failure shows the default user icon.
     */
    private void setImageTile(ImageView img, String type)
    {
        try
        {
            Bitmap bitmap;
            int position = 0;
            Resources res = getResources();

            switch (type)
            {
                case "Call":
                    position = 6;
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.icn_call);
                    break;
                case "Msg":
                    position = 4;
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.icn_msg);
                    break;
                case "Email":
                    position = 2;
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.email);
                    break;
                default:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
                    break;
            }

            img.setImageBitmap(tileProvider.getImageTile(tileSize, tileSize, mColors.getColor(position, getResources().getColor(R.color.light_gray)), bitmap));

        }
        catch (Exception e)
        {
            e.printStackTrace();
            img.setImageResource(R.drawable.ic_user_default_white);
        }

    }

    /**
     * Adds one row per entry for the given action. An empty list instead gives a single
     * placeholder row with index -1, which has no click action.
     */
    private void setDialogData(LinearLayout linear_root_view, String type)
    {
        switch (type)
        {
            case "Call":
                if (AllTypeContacts.size() > 0)
                    for (int i = 0; i < AllTypeContacts.size(); i++)
                    {
                        CreateLayout(linear_root_view, i, AllTypeContacts.get(i).getName(), AllTypeContacts.get(i).getStrType(), "Call", "Dialog");
                    }
                else
                {
                    CreateLayout(linear_root_view, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            case "Block":
                if (AllTypeContacts.size() > 0)
                    for (int i = 0; i < AllTypeContacts.size(); i++)
                    {
                        CreateLayout(linear_root_view, i, AllTypeContacts.get(i).getName(), AllTypeContacts.get(i).getStrType(), "Block", "Dialog");
                    }
                else
                {
                    CreateLayout(linear_root_view, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            case "Msg":
                if (AllTypeContacts.size() > 0)
                    for (int i = 0; i < AllTypeContacts.size(); i++)
                    {
                        CreateLayout(linear_root_view, i, AllTypeContacts.get(i).getName(), AllTypeContacts.get(i).getStrType(), "Msg", "Dialog");
                    }
                else
                {
                    CreateLayout(linear_root_view, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            case "Email":
                if (AllTypeEmails.size() > 0)
                    for (int i = 0; i < AllTypeEmails.size(); i++)
                    {
                        CreateLayout(linear_root_view, i, AllTypeEmails.get(i).getName(), AllTypeEmails.get(i).getStrType(), "Email", "Dialog");
                    }
                else
                {
                    CreateLayout(linear_root_view, -1, "No Email Found.", "", "", "Dialog");
                }

                break;
        }
    }

    /**
     * Builds one dialog row: the value on a large text line, its type label beneath, and a click
     * handler that runs actionName on the displayed text. Index i sets the spacing, so rows after
     * the first get a 35 px top margin; -1 marks a placeholder.
     */
    private void CreateLayout(LinearLayout linear_root_view, int i, String contactNumberStr, String contactTypeStr, String actionName, String CalledFrom)
    {
        LinearLayout linear_contact_type = new LinearLayout(UserProfileActivity.this);
        linear_contact_type.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layout_params_linear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (i >= 1)
            layout_params_linear.setMargins(0, 35, 0, 0);

        linear_contact_type.setLayoutParams(layout_params_linear);

        final CustomTextView txtContactNumber;
        CustomTextView txtContactType;

        // Set Contact here
        txtContactNumber = new CustomTextView(UserProfileActivity.this);
        txtContactNumber.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        txtContactNumber.setText(contactNumberStr);
        txtContactNumber.setTextSize(18f);
        // With no type label, the value gets a small 5 px top margin instead.
        if (contactTypeStr.equalsIgnoreCase(""))
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 5, 0, 0);
            txtContactNumber.setLayoutParams(params);
        }

        linear_contact_type.addView(txtContactNumber);

        // the placeholder row (i == -1) has no type line and no action
        if (i != -1)
        {
            // Set Contact Type here
            txtContactType = new CustomTextView(UserProfileActivity.this);
            txtContactType.setFont(getResources().getString(R.string.font_montserrat_light));
            txtContactType.setText(contactTypeStr);

            if (contactTypeStr.equalsIgnoreCase(""))
            {
                txtContactType.setVisibility(View.GONE);
            }
            else
            {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The negative top margin pulls the label up toward the value above it.
                params.setMargins(0, -5, 0, 0);
                txtContactType.setLayoutParams(params);
            }
            linear_contact_type.addView(txtContactType);

            // run the selected action on the tapped entry
            linear_contact_type.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The value acted on is read back from the row's text, so it is exactly what
                    // the user sees.
                    String actionValue = actionName;

                    switch (actionValue)
                    {
                        case "Call":
                            CommonUtils.makeCall(UserProfileActivity.this, txtContactNumber.getText().toString());
                            break;
                        case "Msg":
                            CommonUtils.sendSms(UserProfileActivity.this, txtContactNumber.getText().toString());
                            break;
                        case "Email":
                            CommonUtils.sendEmail(UserProfileActivity.this, txtContactNumber.getText().toString());
                            break;
                        case "Address":
                            CommonUtils.openMap(UserProfileActivity.this, txtContactNumber.getText().toString());
                            break;
                        case "Block":
                            String contact = txtContactNumber.getText().toString();
                            checkBlockAndTakeAction(contact);
                            break;
                    }
                }
            });
        }
        linear_root_view.addView(linear_contact_type);
    }

    /**
     * Adds or removes a number in the JSON block list kept in PreferenceManager, then always
     * writes the list back. Each entry keeps digits only as its number, so "+1 (555) 010-2000"
     * becomes "15550102000", and keeps the original text as the formatted number. The contact ID,
     * photo and name come from this screen's contact, not from the number.
     */
    private void toggleBlockContact(String contactNumber, boolean block)
    {
        Type type = new TypeToken<List<BlockData>>()
        {
        }.getType();
        ArrayList<BlockData> storedList = new ArrayList<>();
        try
        {
            // An empty stored string leaves the list empty, and unreadable JSON also resets it to
            // empty.
            if (!PreferenceManager.getBlockContacts().equals(""))
                storedList = new Gson().fromJson(PreferenceManager.getBlockContacts(), type);
        }
        catch (Exception e)
        {
            storedList = new ArrayList<>();
        }

        String number = contactNumber.replaceAll("[^0-9]", "");
        BlockData data = new BlockData();
        data.setNumber(number);
        data.setFormattedNumber(contactNumber);
        data.setContactID(contactID);
        data.setPhoto(fetchContacts.photo);
        data.setName(fetchContacts.contactName);

        // contains and remove rely on BlockData.equals, which decides what counts as the same
        // entry. Any case other than adding an absent entry or removing a present one, such as
        // unblocking an entry that is not in the list, changes nothing and shows the
        // already-blocked toast.
        if (!storedList.contains(data) && block)
        {
            storedList.add(data);
            Toast.makeText(UserProfileActivity.this, "Contact blocked.", Toast.LENGTH_SHORT).show();
        }
        else if (storedList.contains(data) && !block)
        {
            storedList.remove(data);
            Toast.makeText(UserProfileActivity.this, "Contact unblocked.", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(UserProfileActivity.this, "Contact already blocked.", Toast.LENGTH_SHORT).show();
        }

        for (BlockData model : storedList)
        {
            Log.d("", "blockContact: " + model);
        }

        // Written back even when nothing changed.
        PreferenceManager.setBlockContacts(new Gson().toJson(storedList));
    }

    /**
     * Fetches the contact's numbers, emails and addresses off the UI thread into the activity
     * fields, then shows the email action only when at least one email was found.
     */
    public class GetContactDetails extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... voids)
        {
            // These calls run on a worker thread and write fields the UI thread reads;
            // ActionDialog copes with them still being null.
            AllTypeContacts = fetchContacts.getAllTypeContacts(contactID);
            AllTypeEmails = fetchContacts.getAllEmailAddress(contactID);
            AllTypeAddresses = fetchContacts.getAddresses(contactID);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            // A null or empty email list hides the email action, so ActionDialog's "Email" case is
            // reached only through a visible layout.
            if (AllTypeEmails == null || AllTypeEmails.size() == 0)
            {
                lyt_email.setVisibility(View.GONE);
            }
            else
            {
                lyt_email.setVisibility(View.VISIBLE);
            }
        }
    }


}
