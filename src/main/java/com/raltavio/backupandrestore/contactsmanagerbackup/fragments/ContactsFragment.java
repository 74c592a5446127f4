/*
 * Shows the device contacts in a RecyclerView with a fast scroller and an index sidebar, filled in
 * one of two ways. If ContactUploadService is not running and preferences hold a saved JSON list,
 * initContacts parses it and pins favorites to the top, and the adapter refreshes at once.
 * Otherwise the fragment registers as the service's loading listener and appends each contact as
 * onContactLoaded delivers it. It then pins favorites and reveals the fast scroller in onFinished.
 * Both paths share the static contactsList, and adapter notifications go through runOnUiThread on
 * the host MainActivity.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.fragments;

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
import com.raltavio.backupandrestore.contactsmanagerbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.activity.MainActivity;
import com.raltavio.backupandrestore.contactsmanagerbackup.adapters.ContactsAdapter;
import com.raltavio.backupandrestore.contactsmanagerbackup.customViews.IndexLayoutManager;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.Contact;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.FetchContacts;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.ContactUploadService;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.Permission;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class ContactsFragment extends Fragment implements ContactUploadService.ContactLoadingListener {

    /**
     * Static, so one listener is shared by all instances; it is assigned only through
     * setContactsUpdateFromAllListener.
     */
    private static ContactsUpdateFromAllListener contactsUpdateFromAllListener;
    private RecyclerView contactsRecycler;
    /**
     * Public and static, so it outlives any one fragment view; initContacts replaces it, while the
     * streaming callbacks add to it in place.
     */
    public static ArrayList<Contact> contactsList;
    private ContactsAdapter contactsAdapter;
    private FastScroller fastScroller;
    private IndexLayoutManager mIndexLayoutManager;
    private MainActivity mainActivity;
    private FetchContacts fetchContacts;
    private Permission permission;
    private LoadAds loadAds;

    public ContactsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        // The cast requires the host activity to be a MainActivity; any other host throws
        // ClassCastException here.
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

        fastScroller = view.findViewById(R.id.fastscroll);
        contactsRecycler = view.findViewById(R.id.contactsRecyclerView);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // A list left by an earlier instance is reused rather than replaced, and the adapter is
        // never handed null.
        if (contactsList == null) {
            contactsList = new ArrayList<>();
        }
        contactsAdapter = new ContactsAdapter(getContext(), contactsList);
        contactsRecycler.setAdapter(contactsAdapter);

        fastScroller.setRecyclerView(contactsRecycler);
        // Cached data is used only when no load is in progress and the saved JSON string is
        // non-empty. In every other case, including an empty cache with no running service, the
        // fragment waits for ContactUploadService callbacks instead.
        if (!ContactUploadService.running && !PreferenceManager.getContactList().equals("")) {
            initContacts();
            // initContacts assigns a new list object to contactsList, while the adapter built a
            // few steps earlier still holds the old one; setData hands it the fresh list before
            // sections are rebuilt.
            contactsAdapter.setData(contactsList);
            contactsAdapter.fillSections();
            // initView runs on the main thread, so runOnUiThread executes this refresh immediately
            // rather than posting it.
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    contactsAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // Hidden while contacts stream in; onFinished makes it visible again.
            fastScroller.setVisibility(View.GONE);
            ContactUploadService.setContactLoadingListener(this);
        }

        fastScroller.setBubbleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setHandleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setBubbleTextAppearance(R.style.StyledScrollerTextAppearance);

        mIndexLayoutManager = (IndexLayoutManager) view.findViewById(R.id.index_layout);
        mIndexLayoutManager.attach(contactsRecycler, true);

    }

    /**
     * Gson needs the TypeToken to recover the element type Contact, which a plain class literal
     * cannot express. After parsing, favorites from FetchContacts are matched to parsed entries by
     * display name and inserted at the front. A JsonSyntaxException is thrown before contactsList
     * is reassigned, so on malformed JSON the list keeps its previous value.
     */
    private void initContacts() {
        Type listType = new TypeToken<ArrayList<Contact>>() {
        }.getType();

        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                Gson gson = new Gson();

                contactsList = gson.fromJson(PreferenceManager.getContactList(), listType);
                ArrayList<Contact> favContact = fetchContacts.getFavoritesContact();
                System.out.println(">>>> contact data size;;;;;;;;;;;;;" + contactsList.size());
                // Reversing and then inserting each match at index 0 keeps the favorites' original
                // order at the top. For example, favorites A, B, C are reversed to C, B, A, and
                // inserting those one by one at the front gives A, B, C. The matched object also
                // stays at its old position, so each pinned favorite appears twice.
                Collections.reverse(favContact);
                for (int i = 0; i < favContact.size(); i++) {
                    Contact contact = getStaredContact(favContact.get(i).getDisplayName());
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
            // Gson returns null for a JSON literal null, so this guarantees a non-null list after
            // a successful parse.
            if (contactsList == null)
                contactsList = new ArrayList<>();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan that returns the first entry whose display name equals the argument exactly,
     * with case significant. Entries with a null name are skipped, and a null argument matches
     * nothing.
     */
    private Contact getStaredContact(String displayName) {
        for (int i = 0; i < contactsList.size(); i++) {
            if (contactsList.get(i).getDisplayName() != null &&
                    contactsList.get(i).getDisplayName().equals(displayName)) {
                return contactsList.get(i);
            }
        }

        return null;
    }

    /**
     * Finds the contact id owning a phone number through the PhoneLookup filter URI and returns
     * the _ID of the first row. It returns null for an empty or null number, when read permission
     * is missing (after showing a toast), when no row matches, or when anything throws.
     */
    private String getContactIdFromPhoneNumber(String number) {
        if (TextUtils.isEmpty(number))
            return null;

        try {
            if (permission.isCONTACT_READPermissionGranted()) {
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                Cursor cursor = getActivity().getContentResolver().query(uri,
                        new String[]{ContactsContract.PhoneLookup._ID},
                        null,
                        null,
                        null);

                // If the cursor returned is valid, get the contact id
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
                        String contactId = cursor.getString(columnIndex);
                        cursor.close();
                        return contactId;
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
     * Renames the contact whose CONTACT_ID equals id by updating DISPLAY_NAME on its
     * structured-name data row in one batch. Returns false for a name that is blank after
     * trimming, or when anything throws, including a null displayName. True only means applyBatch
     * completed, even if no row matched the id.
     */
    public boolean updateContact(String displayName, String id) {
        try {
            displayName = displayName.trim();
            if (!displayName.equals("")) {
                ContentResolver contentResolver = getActivity().getContentResolver();
                // Despite its name, this array supplies the two selection arguments in placeholder
                // order: the contact id, then the structured-name MIME type, which limits the
                // update to that kind of data row.
                String[] projection = new String[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
                ArrayList<ContentProviderOperation> phoneOp = new ArrayList<>();
                if (!displayName.equals("")) {
                    phoneOp.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection
                            (ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                                    projection).withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            displayName).build());
                }
                contentResolver.applyBatch(ContactsContract.AUTHORITY, phoneOp);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface ContactsUpdateFromAllListener {
        void onContactUpdate(Contact contact);
    }

    public static void setContactsUpdateFromAllListener(ContactsUpdateFromAllListener contactsUpdateFromAllListener) {
        ContactsFragment.contactsUpdateFromAllListener = contactsUpdateFromAllListener;
    }

    /**
     * Called once per contact streamed by ContactUploadService. fillSections is re-run after every
     * addition, and the insert at the new last position is announced on the UI thread, where
     * RecyclerView adapter changes must be reported.
     */
    @Override
    public void onContactLoaded(Contact contact, int index, int total) {
        contactsList.add(contact);
        contactsAdapter.fillSections();
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                contactsAdapter.notifyItemInserted(contactsList.size() - 1);
            }
        });
    }

    /**
     * Runs after the last streamed contact. Favorites are pinned with the same
     * reverse-and-insert-at-front scheme as initContacts, with each insertion notified at position
     * 0. A final full refresh then covers all changes, and the fast scroller hidden in initView is
     * shown again.
     */
    @Override
    public void onFinished() {
        ArrayList<Contact> favContact = fetchContacts.getFavoritesContact();
        System.out.println(">>>> fav contact data size 111;;;;;;;;;;;;;" + favContact.size());
        Collections.reverse(favContact);
        for (int i = 0; i < favContact.size(); i++) {
            Contact contact = getStaredContact(favContact.get(i).getDisplayName());
            if (contact != null) {
                contact.setStarred(true);
                contactsList.add(0, contact);
                contactsAdapter.fillSections();
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        contactsAdapter.notifyItemInserted(0);
                    }
                });
            }
        }
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                contactsAdapter.notifyDataSetChanged();
                fastScroller.setVisibility(View.VISIBLE);
            }
        });
    }
}
