/*
 * Shows the device's contacts in a recycler list with a fast scroller and an index bar. The list
 * is filled either all at once from a JSON list kept in PreferenceManager, or one contact at a
 * time as ContactUploadService reports them. The contact list is a static field, so the adapter,
 * the decoding in initContacts and the service callbacks all read and grow one shared list that
 * outlives any single fragment instance. On both paths, favorites fetched through FetchContacts
 * are placed at the head of the list once the full set is known. The helpers are created in
 * onCreateView, so initView and the callbacks need it to have run first.
 */
package com.raltavio.backupandrestore.contactbackupbackup.fragments;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contactbackupbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.activity.MainActivity;
import com.raltavio.backupandrestore.contactbackupbackup.adapters.ContactsAdapter;
import com.raltavio.backupandrestore.contactbackupbackup.customViews.IndexLayoutManager;
import com.raltavio.backupandrestore.contactbackupbackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupbackup.models.FetchContacts;
import com.raltavio.backupandrestore.contactbackupbackup.utils.ContactUploadService;
import com.raltavio.backupandrestore.contactbackupbackup.utils.Permission;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class ContactsFragment extends Fragment implements ContactUploadService.ContactLoadingListener {

    /*contact list*/
    public static ArrayList<Contact> contactsList;
    private RecyclerView contactsRecycler;
    private ContactsAdapter contactsAdapter;
    private IndexLayoutManager mIndexLayoutManager;
    /*deps*/
    private MainActivity mainActivity;
    private LoadAds loadAds;
    private FetchContacts fetchContacts;
    private Permission permission;
    private FastScroller fastScroller;

    /**
     * Stored in a static field, so the listener set here stays in place across fragment instances
     * until another one replaces it.
     */
    public static void setContactsUpdateFromAllListener(ContactsUpdateFromAllListener contactsUpdateFromAllListener) {
        ContactsFragment.contactsUpdateFromAllListener = contactsUpdateFromAllListener;
    }

    private static ContactsUpdateFromAllListener contactsUpdateFromAllListener;


    public interface ContactsUpdateFromAllListener {
        void onContactUpdate(Contact contact);
    }


    public ContactsFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        mainActivity = (MainActivity) getActivity();
        fetchContacts = new FetchContacts(getContext());
        permission = new Permission(getContext());
        loadAds = LoadAds.getInstance(getContext());
        initView(view);
        return view;
    }

    private void initView(View view) {
        AdView mAdView = (AdView) view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(mAdView);


        fastScroller = (FastScroller) view.findViewById(R.id.fastscroll);

        contactsRecycler = (RecyclerView) view.findViewById(R.id.contactsRecyclerView);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The static list keeps its earlier contents when the fragment is recreated; it is created
        // here only when nothing has set it yet.
        if (contactsList == null) {
            contactsList = new ArrayList<>();
        }
        contactsAdapter = new ContactsAdapter(getContext(), contactsList);

        contactsRecycler.setAdapter(contactsAdapter);
        fastScroller.setRecyclerView(contactsRecycler);
        // Loads from the stored JSON only when the service is not running and a non-empty list was
        // stored; in every other case onContactLoaded fills the list and onFinished completes it.
        if (!ContactUploadService.running && !PreferenceManager.getContactList().equals("")) {
            initContacts();
            // The adapter was built with the list object that existed before, so it is handed the
            // object that initContacts has just put in its place.
            contactsAdapter.setData(contactsList);
            contactsAdapter.fillSections();
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contactsAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // The scroller stays hidden while contacts stream in, and onFinished shows it again.
            fastScroller.setVisibility(View.GONE);
            // Registers this instance to receive onContactLoaded and onFinished from the service.
            ContactUploadService.setContactLoadingListener(this);
        }

        fastScroller.setBubbleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setHandleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setBubbleTextAppearance(R.style.StyledScrollerTextAppearance);

        mIndexLayoutManager = (IndexLayoutManager) view.findViewById(R.id.index_layout);
        mIndexLayoutManager.attach(contactsRecycler, true);
    }


    /**
     * Replaces the shared list with the decoded JSON and then puts favorites at the front. If the
     * JSON cannot be parsed, the exception is printed and the list keeps whatever it held before.
     */
    private void initContacts() {
        Type type = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        try {

            /*initialize contact list which has been already loaded saved in shared preference*/

            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                contactsList = new Gson().fromJson(PreferenceManager.getContactList(), type);
                ArrayList<Contact> alreadyLoadedFavorites = fetchContacts.getFavoritesContact();
                System.out.println(">>>> contact data size;;;;;;;;;;;;;" + contactsList.size());


                // Reversing first and then inserting each at index 0 keeps favorites in their
                // fetched order at the head: fetched A, B, C is reversed to C, B, A, and the
                // inserts give C, then B C, then A B C.
                Collections.reverse(alreadyLoadedFavorites);
                for (int i = 0; i < alreadyLoadedFavorites.size(); i++) {
                    // Favorites are matched to saved contacts by display name only; a favorite
                    // with no saved contact of that name is skipped.
                    Contact foundStaredContact = (getStaredContact(alreadyLoadedFavorites.get(i).getDisplayName()));
                    if (foundStaredContact != null) {
                        foundStaredContact.setStarred(true);
                        // The found object is inserted again rather than moved, so the list holds
                        // it twice, and setStarred on it marks both places.
                        contactsList.add(0, foundStaredContact);
                    }
                }
                System.out.println(">>>> contact data size with fav;;;;;;;;;;;;;" + contactsList.size());
            } else {
                contactsList = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
            System.out.println(">>>> loading started got contacts>>>>>>>");

            if (contactsList == null) {
                contactsList = new ArrayList<>();
            }


        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }


    /**
     * A linear search that returns the first contact whose display name equals the argument, or
     * null if none does; contacts without a name are skipped. Favorites already inserted sit at
     * the front, so a repeated name finds that front copy.
     */
    private Contact getStaredContact(String startedContact) {

        for (int i = 0; i < contactsList.size(); i++) {
            if (contactsList.get(i).getDisplayName() != null) {
                if (contactsList.get(i).getDisplayName().equals(startedContact)) {
                    return contactsList.get(i);
                }
            }

        }

        return null;

    }

    /**
     * Looks up a contact id for a phone number through the PhoneLookup filter URI. Returns null on
     * empty input, when nothing matches, without read permission (after showing a toast), or on
     * any exception.
     */
    private String getContactIdFromPhoneNumber(String strPhoneNumber) {

        if (TextUtils.isEmpty(strPhoneNumber)) {
            return null;
        }

        try {
            if (permission.isCONTACT_READPermissionGranted()) {
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(strPhoneNumber));
                Cursor cursor = getActivity().getContentResolver().query(uri,
                        new String[]{ContactsContract.PhoneLookup._ID},
                        null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Only the first matching row is used, and the cursor is closed on both
                        // the found and the not-found paths.
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        cursor.close();
                        return id;
                    }
                    cursor.close();
                }
            } else {
                Toast.makeText(getContext(), "Please give contact read permission.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Sets DISPLAY_NAME on the structured-name data rows whose CONTACT_ID equals the second
     * argument. Returns true only when the trimmed name is non-empty and applyBatch completes; a
     * null name or any provider error is caught and yields false.
     */
    public boolean updateContact
            (String name, String contactNumber) {
        boolean result = false;
        try {
            name = name.trim();
            if (!name.equals("")) {
                ContentResolver cr = getActivity().getContentResolver();
                // The placeholders are filled in order from params, first the id value and then
                // the structured-name MIME type, so the contact's other data rows are left alone.
                String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                String[] params = new String[]{contactNumber, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};


                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                if (!name.equals("")) {
                    ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(where, params)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                            .build());

                }

                cr.applyBatch(ContactsContract.AUTHORITY, ops);
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onContactLoaded(Contact contact, int totalCount, int loadedCount) {
        // Called once per contact by the service; fillSections runs on the calling thread before
        // the insert notice for the new last position is posted to the UI thread.
        contactsList.add(contact);
        contactsAdapter.fillSections();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactsAdapter.notifyItemInserted(contactsList.size() - 1);
            }
        });
    }

    @Override
    public void onFinished() {


        // When loading ends, favorites are moved to the front the same way as in initContacts,
        // with one insert notice for each favorite found.
        ArrayList<Contact> alreadyLoadedFavorites = fetchContacts.getFavoritesContact();
        System.out.println(">>>> fav contact data size 111;;;;;;;;;;;;;" + alreadyLoadedFavorites.size());

        Collections.reverse(alreadyLoadedFavorites);
        for (int i = 0; i < alreadyLoadedFavorites.size(); i++) {
            Contact foundStaredContact = (getStaredContact(alreadyLoadedFavorites.get(i).getDisplayName()));
            if (foundStaredContact != null) {
                foundStaredContact.setStarred(true);
                contactsList.add(0, foundStaredContact);
                contactsAdapter.fillSections();
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contactsAdapter.notifyItemInserted(0);
                    }
                });
            }
        }


        // A full refresh follows the per-item notices, and the fast scroller hidden in initView is
        // shown again.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactsAdapter.notifyDataSetChanged();
                fastScroller.setVisibility(View.VISIBLE);
            }
        });


    }
}
