/*
 * Shows the device's contacts in a fast-scrolling, indexed RecyclerView with a banner ad above it.
 * If ContactUploadService is not running and PreferenceManager holds a saved JSON list, the list
 * is deserialized at once and favorites are moved to the top. Otherwise the fragment registers as
 * the service's loading listener, appends each contact as it arrives, and adds favorites in
 * onFinished. The static contactsList outlives any single fragment instance. The fragment also
 * offers a phone-number-to-contact-id lookup and a display-name update through the contacts
 * provider.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.fragments;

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
import com.raltavio.backupandrestore.contactbackupandrestorebackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.activity.MainActivity;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.adapters.ContactsAdapter;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.customViews.IndexLayoutManager;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.FetchContacts;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.ContactUploadService;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements ContactLoadingListener so ContactUploadService can push contacts into this fragment
 * while it loads them.
 */
public class ContactsFragment extends Fragment implements ContactUploadService.ContactLoadingListener {

    private FastScroller fastScroller;
    private RecyclerView contactsRecycler;
    private ContactsAdapter contactsAdapter;
    /**
     * Static and public, so it is shared by every instance and readable from other classes.
     * initView only creates it when it is null, so contacts from an earlier load stay in it.
     */
    public static ArrayList<Contact> contactsList;
    private com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.Permission permission;
    private LoadAds loadAds;
    private IndexLayoutManager mIndexLayoutManager;
    /**
     * Held statically, so it can be set through setContactsUpdateFromAllListener before any
     * instance exists.
     */
    private static ContactsUpdateFromAllListener contactsUpdateFromAllListener;
    private MainActivity mainActivity;
    private FetchContacts fetchContacts;

    public ContactsFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        // The cast requires the host activity to be MainActivity. The reference is kept so the
        // listener callbacks can post work to the UI thread.
        mainActivity = (MainActivity) getActivity();
        fetchContacts = new FetchContacts(getContext());
        permission = new com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.Permission(getContext());
        loadAds = LoadAds.getInstance(getContext());

        initView(view);
        return view;
    }

    private void initView(View view) {
        AdView bannerAdView = (AdView) view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(bannerAdView);

        fastScroller = (FastScroller) view.findViewById(R.id.fastscroll);
        contactsRecycler = (RecyclerView) view.findViewById(R.id.contactsRecyclerView);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is built around this list, so it must be non-null here, even before any
        // contacts exist.
        if (contactsList == null)
            contactsList = new ArrayList<>();
        contactsAdapter = new ContactsAdapter(getContext(), contactsList);
        contactsRecycler.setAdapter(contactsAdapter);
        fastScroller.setRecyclerView(contactsRecycler);

        // The saved list is used only when the service has finished. getContactList() must not
        // return null, because equals is called on its result. An empty string means nothing is
        // saved, so this path falls through to the listener branch.
        if (!ContactUploadService.running && !PreferenceManager.getContactList().equals("")) {
            initContacts();
            contactsAdapter.setData(contactsList);
            contactsAdapter.fillSections();
            // initView runs on the UI thread, so runOnUiThread executes this Runnable immediately
            // rather than queuing it.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contactsAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // Contacts are still being loaded; receive them as they arrive
            fastScroller.setVisibility(View.GONE);
            // The fast scroller stays hidden until onFinished makes it visible again.
            ContactUploadService.setContactLoadingListener(this);
        }
        fastScroller.setBubbleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setHandleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setBubbleTextAppearance(R.style.StyledScrollerTextAppearance);

        mIndexLayoutManager = (IndexLayoutManager) view.findViewById(R.id.index_layout);
        // Attaching the index layout to the recycler comes after the adapter is set, so the index
        // is tied to the populated list.
        mIndexLayoutManager.attach(contactsRecycler, true);
    }

    /**
     * Replaces contactsList with the deserialized JSON, then puts favorites in front. If fromJson
     * throws JsonSyntaxException, contactsList keeps whatever it held before the call.
     */
    private void initContacts() {
        Type type = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                Gson gson = new Gson();
                contactsList = gson.fromJson(PreferenceManager.getContactList(), type);
                // The favorites are reversed because each match is inserted at index 0. For
                // favorites [A, B, C], the list is reversed to [C, B, A], and inserting C, then B,
                // then A leaves A, B, C at the top in their original order.
                ArrayList<Contact> staredContact = fetchContacts.getFavoritesContact();
                System.out.println(">>>> contact data size;;;;;;;;;;;;;" + contactsList.size());
                Contact contact;
                Collections.reverse(staredContact);
                // Favorites are put on top of the list
                for (int j = 0; j < staredContact.size(); j++) {
                    // Favorites are matched by display name only. The matched object stays at its
                    // own position and is also inserted at the top, so it appears in the list
                    // twice.
                    contact = getStaredContact(staredContact.get(j).getDisplayName());
                    if (contact != null) {
                        contact.setStarred(true);
                        contactsList.add(0, contact);
                    }
                }
                System.out.println(">>>> contact data size with fav;;;;;;;;;;;;;" + contactsList.size());
            } else {
                contactsList = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
            System.out.println(">>>> loading started got contacts>>>>>>>");
            // Covers fromJson returning null, for example when the stored text is the JSON literal
            // null.
            if (contactsList == null)
                contactsList = new ArrayList<>();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan that returns the first contact whose display name equals the argument exactly,
     * case included. Contacts with a null name are skipped, and the result is null when nothing
     * matches.
     */
    private Contact getStaredContact(String favoritesContactDisplayname) {
        Contact matched = null;
        for (int i = 0; i < contactsList.size(); i++) {
            if (contactsList.get(i).getDisplayName() != null && contactsList.get(i).getDisplayName().equals(favoritesContactDisplayname)) {
                matched = contactsList.get(i);
                break;
            }
        }
        return matched;
    }


    /**
     * Returns null for an empty number, a missing permission (after showing a toast), no matching
     * row, or any exception. Otherwise it returns the _ID of the first PhoneLookup row.
     */
    private String getContactIdFromPhoneNumber(String number) {

        if (TextUtils.isEmpty(number)) return null;

        try {
            if (permission.isCONTACT_READPermissionGranted()) {
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                Cursor c = getActivity().getContentResolver().query(
                        uri,
                        new String[]{ContactsContract.PhoneLookup._ID},
                        null,
                        null,
                        null
                );
                if (c != null) {
                    if (c.moveToFirst()) {
                        String cid = (c.getString(c.getColumnIndex(ContactsContract.PhoneLookup._ID)));
                        // The cursor is closed on both the match and no-match paths before
                        // returning.
                        c.close();
                        return cid;
                    }
                    c.close();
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
     * Trims the name and refuses a blank one. It then sets DISPLAY_NAME on every StructuredName
     * data row of the given contact in one batch. True only means applyBatch did not throw, even
     * if no row matched. A null name throws inside the try block and yields false.
     */
    public boolean updateContact(String newName, String contactId) {
        try {
            newName = newName.trim();
            if (!newName.equals("")) {
                ContentResolver cr = getActivity().getContentResolver();
                String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                String[] nameParams = new String[]{contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                if (!newName.equals("")) {
                    ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(where, nameParams)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, newName)
                            .build());
                }

                cr.applyBatch(ContactsContract.AUTHORITY, ops);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Called once per contact during loading; appends to the shared list, rebuilds sections
     * and notifies the insert, all on the UI thread.
     */
    @Override
    public void onContactLoaded(Contact contact, int percentage, int total) {
        // A final copy is needed so the anonymous Runnable can capture the contact.
        final Contact loadedContact = contact;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The add and the size read happen together, so each insert reports its own position.
                contactsList.add(loadedContact);
                contactsAdapter.fillSections();
                // The new item is always the last one, so its position is size - 1. For example,
                // after the fifth add, the insert is reported at position 4.
                contactsAdapter.notifyItemInserted(contactsList.size() - 1);
            }
        });
    }

    @Override
    public void onFinished() {
        // The favorites are fetched and reversed before posting, on whatever thread the service
        // calls back on. Only the list and adapter changes run on the UI thread.
        final ArrayList<Contact> staredContact = fetchContacts.getFavoritesContact();
        System.out.println(">>>> fav contact data size 111;;;;;;;;;;;;;" + staredContact.size());
        Collections.reverse(staredContact);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Contact contact;
                for (int j = 0; j < staredContact.size(); j++) {
                    contact = getStaredContact(staredContact.get(j).getDisplayName());
                    if (contact != null) {
                        contact.setStarred(true);
                        // As in initContacts, the reversed order makes the favorites end up on top
                        // in their original order, each one also staying at its earlier position.
                        contactsList.add(0, contact);
                        contactsAdapter.fillSections();
                        contactsAdapter.notifyItemInserted(0);
                    }
                }
                // Refreshes the whole list after the per-insert notifications, so every row,
                // including shifted ones, is rebound.
                contactsAdapter.notifyDataSetChanged();
                // Re-shows the scroller that initView hid while loading.
                fastScroller.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Static, so the listener is shared by all instances and replaces any one set before.
     */
    public static void setContactsUpdateFromAllListener(ContactsUpdateFromAllListener contactsUpdateFromAllListener) {
        ContactsFragment.contactsUpdateFromAllListener = contactsUpdateFromAllListener;
    }

    public interface ContactsUpdateFromAllListener {
        void onContactUpdate(Contact contact);
    }
}
