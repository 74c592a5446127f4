/*
 * Shows the contacts stored in one vCard backup file and writes the ones the user selects into the
 * device contacts. onCreate reads the file named in the launching intent into vCardList with
 * readVCF, sorts it by full name and hands it to RestoreContactsListAdapter. The adapter's
 * check-change callback keeps the menu in step with the selection. The menu's mark item checks or
 * unchecks every card, and its restore item asks for confirmation before an AsyncTask walks the
 * list on a background thread, calling insertContact for each checked card and posting progress to
 * a modal dialog. vCardList is the shared state that the reader, the sort, the adapter, the
 * listener and the task all read or change in place.
 */
package com.raltavio.backupandrestore.contact.activity;

import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.android.gms.ads.InterstitialAd;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.adapters.RestoreContactsListAdapter;
import com.raltavio.backupandrestore.contact.models.VCard;
import com.raltavio.backupandrestore.contact.utils.DividerItemDecoration;
import com.raltavio.backupandrestore.contact.utils.LetterTileProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class BackupRestoreActivity extends AppCompatActivity {
    /**
     * Filled only by readVCF during onCreate, sorted once, then shared by reference with the
     * adapter; the check flags on its items are what the listener, the mark action and the restore
     * task read.
     */
    ArrayList<VCard> vCardList = new ArrayList<>();
    RestoreContactsListAdapter restoreContactsListAdapter;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why the check listener returns early
     * when it is null.
     */
    Menu menu;
    private InterstitialAd interstitialAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);

        // Both values come from the launching intent's extras; fileName is resolved relative to
        // the app's external files directory inside readVCF.
        String fileName = getIntent().getExtras().getString("fileName");
        String backupTime = getIntent().getExtras().getString("backupTime");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Restore Backup");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Parsing runs before the list is set up so the emptiness check below sees the final list;
        // a failed read is only logged, leaving whatever cards were read before the failure.
        try {
            readVCF(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Vertical list with default item animations and a divider between rows.
        RecyclerView backedUpContactList = (RecyclerView) findViewById(R.id.backedUpContactList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        backedUpContactList.setLayoutManager(linearLayoutManager);
        backedUpContactList.setItemAnimator(new DefaultItemAnimator());
        backedUpContactList.addItemDecoration(new DividerItemDecoration(backedUpContactList.getContext(), LinearLayoutManager.VERTICAL));

        // The fast scroller is bound to the same RecyclerView so dragging its handle scrolls the
        // contact list.
        FastScroller fastScroller = (FastScroller) findViewById(R.id.fastscroll);
        fastScroller.setBubbleColor(Color.RED);
        fastScroller.setHandleColor(Color.parseColor("#0059AC"));
        fastScroller.setBubbleTextAppearance(R.style.StyledScrollerTextAppearance);
        fastScroller.setRecyclerView(backedUpContactList);
        fastScroller.setVisibility(View.VISIBLE);

        // An empty list gets no adapter at all; the RecyclerView is hidden instead.
        if (vCardList.size() > 0) {
            Collections.sort(vCardList, new Comparator<VCard>() {
                @Override
                public int compare(VCard lhs, VCard rhs) {
                    try {
                        if (lhs.getFullName() == null || rhs.getFullName() == null) {
                            return (lhs.getFullName() == null ? 0 : 1) - (rhs.getFullName() == null ? 0 : 1);
                        } else {
                            return lhs.getFullName().toLowerCase().compareTo(rhs.getFullName().toLowerCase());
                        }
                    } catch (Exception e) {
                        return 0;
                    }
                }
            });
            restoreContactsListAdapter = new RestoreContactsListAdapter(this, vCardList);
            backedUpContactList.setAdapter(restoreContactsListAdapter);
        } else {
            backedUpContactList.setVisibility(View.GONE);
        }
        // Registered through a static method on the adapter class, so this runs whether or not an
        // adapter was created above.
        RestoreContactsListAdapter.setOnListCheckChangedListener(listCheckChangedListener);
    }

    /**
     * Recomputes the menu from the check flags each time the adapter reports a change.
     */
    RestoreContactsListAdapter.onListCheckChangedListener listCheckChangedListener = new RestoreContactsListAdapter.onListCheckChangedListener() {
        @Override
        public void onListCheckChanged() {
            // isSel becomes true if at least one card is checked; isAllSel stays true only if no
            // card is unchecked, so an empty list counts as all selected and yields "Unmark All".
            boolean isSel = false;
            boolean isAllSel = true;
            if(menu == null){
                return;
            }
            MenuItem menuRestore = menu.findItem(R.id.menu_restore_selected);
            MenuItem menuMark = menu.findItem(R.id.menu_mark);
            Log.d("_Mark item::", "listener is called");
            for (int index = 0; index < vCardList.size(); index++) {
                if (vCardList.get(index).isChecked()) {
                    isSel = true;
                    Log.d("_Mark item::", "one checked item found");
                } else {
                    isAllSel = false;
                }
            }
            // The restore item is visible only while something is selected; e.g. with three cards
            // of which two are checked, restore shows and the mark item reads "Mark All".
            if(isSel){
                menuRestore.setVisible(true);
            }else {
                menuRestore.setVisible(false);
            }
            if(isAllSel){
                menuMark.setTitle("Unmark All");
            }else {
                menuMark.setTitle("Mark All");
            }

        }
    };


    /**
     * Parses the backup line by line, keeping one current VCard that each BEGIN:VCARD line
     * replaces and each END:VCARD line appends to vCardList. Properties are recognised by the
     * line's prefix and their values taken from the pieces produced by splitting on ":".
     */
    private void readVCF(String fileName) throws IOException {
        VCard vCard = null;
        //Reading records in file
        File file = new File(getExternalFilesDir(null), fileName);
        FileReader fileReader = new FileReader(file);
        BufferedReader bufferedReader = new BufferedReader(fileReader);
        String line = null;

        try {
        while ((line = bufferedReader.readLine()) != null) {
            Log.d("Line is ::", line);
            // Fields set by the branches below always go into whichever card was started last.
            if (line.contains("BEGIN:VCARD")) {
                vCard = new VCard();
            }

            // The value after the first colon is split on ";" as family;given;middle, so
            // "N:Last;First;Middle" sets Last, First and Middle. At least two pieces are needed
            // before anything is set, and empty pieces are skipped so they never overwrite a value
            // with "".
            if (line.startsWith("N:") || line.startsWith("N;")) {
                String[] splitArr = line.split(":");
                if (splitArr.length > 1) {
                    String[] nameArr = splitArr[1].split(";");
                    if (nameArr != null && nameArr.length >= 2) {
                        if (nameArr[0] != null && !nameArr[0].equals("")) {
                            vCard.setLastName(nameArr[0]);
                        }
                        if (nameArr[1] != null && !nameArr[1].equals("")) {
                            vCard.setFirstName(nameArr[1]);
                        }
                        if (nameArr.length >= 3) {
                            if (nameArr[2] != null && !nameArr[2].equals("")) {
                                vCard.setMiddleName(nameArr[2]);
                            }
                        }
                    }
                }

            }

            // Full name is the piece after the first colon, e.g. "FN:First Last" gives "First
            // Last"; an empty value leaves the card's name unchanged.
            if (line.startsWith("FN")) {
                String[] splitArr = line.split(":");
                if (splitArr != null && splitArr.length >= 2) {
                    if (splitArr[1] != null && !splitArr[1].equals("")) {
                        vCard.setFullName(splitArr[1]);
                    }
                }
            }

            // Phone lines are classified by whether the part before the first colon mentions work,
            // home, mobile or cell, tested in that order after US-locale lowercasing so "TYPE=WORK"
            // and "work" both match. A plain "TEL" line counts as mobile; others are ignored.
            if (line.startsWith("TEL")) {
                String[] splitArr = line.split(":");
                if (splitArr[0].toLowerCase(Locale.US).contains("work")) {
                    try {
                        // The number is read from the last colon piece, so "TEL;WORK:12345"
                        // gives "12345".
                        if (splitArr.length >= 2) {
                            vCard.setWorkNumber(splitArr[splitArr.length - 1]);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        // In the catch the last colon piece is stored through setMobileNumber.
                        System.out.println(">>>> mobile numer of " + vCard.getFullName() + ":::" + splitArr[splitArr.length - 1]);
                        if (splitArr.length >= 2) {
                            vCard.setMobileNumber(splitArr[splitArr.length - 1]);
                        }
                    }
                } else if (splitArr[0].toLowerCase(Locale.US).contains("home")) {
                    // Same last-piece rule as the work branch, with the same fallback that stores
                    // the last piece through setMobileNumber.
                    try {
                        if (splitArr.length >= 2) {
                            vCard.setHomeNumber(splitArr[splitArr.length - 1]);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        System.out.println(">>>> mobile numer of " + vCard.getFullName() + ":::" + splitArr[splitArr.length - 1]);
                        if (splitArr.length >= 2) {
                            vCard.setMobileNumber(splitArr[splitArr.length - 1]);
                        }
                    }
                } else if (splitArr[0].toLowerCase(Locale.US).contains("mobile") || splitArr[0].toLowerCase(Locale.US).contains("cell") || splitArr[0].equalsIgnoreCase("TEL")) {
                    try {
                        // This logging reads splitArr[2] before the length check, so a two-piece
                        // mobile line throws here and is stored from its last piece by the catch.
                        System.out.println(">>>> mobile numer of " + vCard.getFullName() + ":::" + splitArr[2]);
                        if (splitArr.length >= 2) {
                            vCard.setMobileNumber(splitArr[2]);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        System.out.println(">>>> mobile numer of " + vCard.getFullName() + ":::" + splitArr[splitArr.length - 1]);
                        if (splitArr.length >= 2) {
                            vCard.setMobileNumber(splitArr[splitArr.length - 1]);
                        }
                    }
                }
            }

            // Email is the piece after the first colon, stored without looking at the type
            // parameters; a later EMAIL line in the same card replaces the earlier one.
            if (line.startsWith("EMAIL")) {
                String[] splitArr = line.split(":");
                if (splitArr != null && splitArr.length >= 2) {
                    vCard.setEmail(splitArr[1]);
                }

            }

            // A card is appended only when its END:VCARD line is seen.
            if (line.contains("END:VCARD")) {
                vCardList.add(vCard);
            }
        }
        } finally {
            bufferedReader.close();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.restore_menu, menu);
        // Restore starts hidden and is shown by the check listener once a card is checked; the
        // menu reference is kept for the listener and the mark action.
        menu.findItem(R.id.menu_restore_selected).setVisible(false);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The mark item toggles on its own title: a title containing "un", as "Unmark All" does
        // when lowercased, clears every check flag, otherwise every flag is set. The title is then
        // flipped and the adapter refreshed so the check boxes redraw.
        switch (item.getItemId()) {
            case R.id.menu_mark:
                MenuItem menuItem = menu.findItem(R.id.menu_mark);
                for (int index = 0; index < vCardList.size(); index++) {
                    if (menuItem.getTitle().toString().toLowerCase().contains("un")) {
                        vCardList.get(index).setChecked(false);
                    } else {
                        vCardList.get(index).setChecked(true);
                    }
                }
                if (menuItem.getTitle().toString().toLowerCase().contains("un")) {
                    menuItem.setTitle("Mark All");
                } else {
                    menuItem.setTitle("Unmark All");
                }
                if (restoreContactsListAdapter != null) restoreContactsListAdapter.notifyDataSetChanged();
                // The rebind does not report the new checks, so the restore item is updated here.
                listCheckChangedListener.onListCheckChanged();
                break;

            case R.id.menu_restore_selected:
                // Only asks for confirmation here; the restore work starts from the dialog's
                // positive button.
                showRestoreAlert();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the confirmation dialog; pressing Restore creates and starts a fresh AsyncTask that
     * inserts the checked cards, Cancel just closes the dialog.
     */
    private void showRestoreAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Restore Contacts");
        builder.setMessage("Restore selected contacts ?");
        builder.setPositiveButton("Restore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A task still running from an earlier confirmation is cancelled before the field
                // is replaced with the new one.
                if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING)
                    asyncTask.cancel(true);
                asyncTask = new AsyncTask<Void, Void, Void>() {
                    public View img_progress;
                    public RotateAnimation operatingAnim;
                    public CircleImageView ivProfile;
                    AlertDialog.Builder restore_alertDialogBuilder;
                    AlertDialog restore_alertDialog;
                    // Number of successful inserts, read by the progress text and by the final
                    // toast.
                    int count = 0;
                    // Number of checked cards, set before the loop starts.
                    int total = 0;
                    TextView tvcount;
                    public int tileSize;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Runs on the UI thread before the loop: resets the counter, closes the
                        // confirmation dialog and shows a non-cancelable progress dialog. Failures
                        // while building that dialog are only logged.
                        count = 0;
                        total = 0;
                        for (VCard card : vCardList) {
                            if (card.isChecked()) total++;
                        }
                        dialog.dismiss();
                        try {
                            tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
                            // Rotates the progress image around its centre once every 2000 ms with
                            // constant speed, repeating until onPostExecute clears the animation.
                            operatingAnim = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                            operatingAnim.setRepeatCount(Animation.INFINITE);
                            operatingAnim.setDuration(2000);
                            LinearInterpolator lin = new LinearInterpolator();
                            operatingAnim.setInterpolator(lin);
                            LayoutInflater inflater = LayoutInflater.from(BackupRestoreActivity.this);
                            final View view = inflater.inflate(R.layout.dialogue_sync_contact_new, null);
                            restore_alertDialogBuilder = new AlertDialog.Builder(BackupRestoreActivity.this);
                            restore_alertDialogBuilder.setView(view);
                            tvcount = (TextView) view.findViewById(R.id.tvcount);
                            tvcount.setText("Contacts are restoring.");
                            Typeface myTypeface = Typeface.createFromAsset(getAssets(), "Roboto_Light.ttf");
                            tvcount.setTypeface(myTypeface);
                            ivProfile = (CircleImageView) view.findViewById(R.id.ivProfile);
                            img_progress = view.findViewById(R.id.img_progress);
                            img_progress.setAnimation(operatingAnim);
                            restore_alertDialog = restore_alertDialogBuilder.create();
                            restore_alertDialog.setCancelable(false);
                            restore_alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            restore_alertDialog.show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Runs off the UI thread; only cards whose check flag is set are inserted,
                        // and count grows only when insertContact returns true. E.g. with five
                        // cards of which two are checked, count ends at 2 if both inserts succeed.
                        for (int index = 0; index < vCardList.size(); index++) {
                            if (vCardList.get(index).isChecked()) {

                                if (insertContact(vCardList.get(index))) {
                                    count++;
                                    Log.d("Restore Contact", "doInBackground: restore " + count);
                                    // The loop index is copied into a final local so the Runnable
                                    // can capture it; view updates are posted with runOnUiThread
                                    // because views may only be touched on the UI thread.
                                    final int finalI = index;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            try {
                                                if (vCardList.get(finalI).getFullName() != null) {
                                                    // Builds the avatar from initials of the first two
                                                    // space-separated words of the full name, e.g.
                                                    // "First Last" gives "FL" and "First" gives "F",
                                                    // passing the card index as a string for the tile's
                                                    // second argument. A null name or any failure falls
                                                    // back to the default user drawable.
                                                    String[] name = vCardList.get(finalI).getFullName().split(" ");

                                                    if (name.length > 0) {
                                                        try {
                                                            // Calculate ImagePlaceholder
                                                            Bitmap imagePlaceholder;
                                                            LetterTileProvider tileProvider = new LetterTileProvider(BackupRestoreActivity.this);
                                                            if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                                                                imagePlaceholder = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0)), finalI + "", tileSize, tileSize);
                                                            } else if (name[0] != null && name[0].length() > 0) {
                                                                imagePlaceholder = tileProvider.getLetterTile(String.valueOf(name[0].charAt(0)), finalI + "", tileSize, tileSize);
                                                            } else if (name[1] != null && name[1].length() > 0) {
                                                                name[1] = name[1].replaceAll(" ", "");
                                                                imagePlaceholder = tileProvider.getLetterTile(String.valueOf(name[1].charAt(0)), finalI + "", tileSize, tileSize);
                                                            } else {
                                                                imagePlaceholder = tileProvider.getLetterTile("##", finalI + "", tileSize, tileSize);
                                                            }
                                                            // Set ImagePlaceholder
                                                            ivProfile.setImageBitmap(imagePlaceholder);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                                    }
                                                } else {
                                                    ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                                }
                                            } catch (Exception e) {
                                                ivProfile.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                            // The text reads count when the Runnable runs, not
                                            // when it was posted, and total is the number of
                                            // checked cards. E.g. after two successes among ten
                                            // checked cards it shows "2/10 Contact restore" with
                                            // the name on the next line.
                                            tvcount.setText(count + "/" + total + " Contact restore" + System.getProperty("line.separator") + vCardList.get(finalI).getFullName());
                                        }
                                    });

                                }


                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // Runs on the UI thread after the loop: stops the spinner, closes the
                        // progress dialog and shows a toast only if at least one insert succeeded,
                        // singular when count is 1 and otherwise e.g. "3 contacts are restored.".
                        img_progress.clearAnimation();
                        restore_alertDialog.dismiss();
                        if (count > 0) {
                            String text;
                            if (count == 1) {
                                text = count + " contact is restored.";
                            } else {
                                text = count + " contacts are restored.";
                            }
                            Toast.makeText(BackupRestoreActivity.this, text, Toast.LENGTH_LONG).show();
                        }
                    }

                };

                // From Honeycomb on the task runs on the shared thread pool instead of the default
                // serial executor, so it does not queue behind other AsyncTasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)

                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    asyncTask.execute();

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
     * Most recently started restore task, kept so a new confirmation can cancel one still running.
     */
    AsyncTask<Void, Void, Void> asyncTask;

    /**
     * Writes one VCard as a new raw contact plus one name row holding every non-null name part and
     * one data row per other non-null field, all sent in a single applyBatch call. Returns true
     * when the batch was applied and false when it threw, which the restore loop uses to decide
     * whether to count the card.
     */
    private boolean insertContact(VCard c) {
        String name = c.getFullName();
        String firstName = c.getFirstName();
        String lastName = c.getLastName();
        String middleName = c.getMiddleName();
        String mobileNumber = c.getMobileNumber();
        String homeNumber = c.getHomeNumber();
        String workNumber = c.getWorkNumber();
        String email = c.getEmail();
        Log.d("names are here..", ":::" + name + "::" + mobileNumber);
// Creates a new array of ContentProviderOperation objects.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Operation 0 inserts the raw contact with null account type and name. Every later
        // operation passes 0 to withValueBackReference so its RAW_CONTACT_ID is filled with the id
        // this first insert produces, which is why it must stay first in the list.
        ops.add(ContentProviderOperation.newInsert(
                ContactsContract.RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        // All name parts go into one StructuredName row: the display name here, then given,
        // middle and family names further down.
        ContentProviderOperation.Builder nameOp = ContentProviderOperation.newInsert(
                ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                        0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        if (name != null) {
            nameOp.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                    c.getFullName());
        }
        // Each non-null number becomes a Phone row typed mobile, home or work to match the VCard
        // field it came from; a null number adds no row.
        if (mobileNumber != null) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            mobileNumber)
                    .withValue(
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }
        if (homeNumber != null) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            homeNumber)
                    .withValue(
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                    .build());
        }
        if (workNumber != null) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            workNumber)
                    .withValue(
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                    .build());
        }

        // The email is always stored with the work type, whatever label the vCard line carried.
        if (email != null) {
            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.Email.DATA,
                            email)
                    .withValue(
                            ContactsContract.CommonDataKinds.Email.TYPE,
                            ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }

        if (firstName != null) {
            nameOp.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName);
        }
        if (middleName != null) {
            nameOp.withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middleName);
        }
        if (lastName != null) {
            nameOp.withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName);
        }
        if (name != null || firstName != null || middleName != null || lastName != null) {
            ops.add(nameOp.build());
        }
        try {
            // Ask the Contact provider to create a new contact
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            // Notifies observers of RawContacts.CONTENT_URI once the batch is in; any exception
            // from the batch or the notify is logged and reported as false.
            getContentResolver().notifyChange(RawContacts.CONTENT_URI, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
