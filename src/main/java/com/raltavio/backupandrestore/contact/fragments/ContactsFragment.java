/*
 * Shows the device's contacts in a scrolling list, with a fast scroller, an index side bar and a
 * banner ad. The contacts come from one of two sources. If JSON is cached in PreferenceManager and
 * ContactUploadService is not running, the list is parsed from that JSON. Otherwise this fragment
 * registers as the service's listener: contacts arrive one by one through onContactLoaded, and
 * onFinished completes the list. Both paths then copy favourite contacts to the top. The list is
 * held in the static contactsList, so it outlives any single view and is shared by every instance
 * of the fragment.
 */
package com.raltavio.backupandrestore.contact.fragments;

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
import com.raltavio.backupandrestore.contact.Advertize.LoadAds;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.adapters.ContactsAdapter;
import com.raltavio.backupandrestore.contact.customViews.IndexLayoutManager;
import com.raltavio.backupandrestore.contact.models.Contact;
import com.raltavio.backupandrestore.contact.models.FetchContacts;
import com.raltavio.backupandrestore.contact.utils.ContactUploadService;
import com.raltavio.backupandrestore.contact.utils.Permission;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements ContactUploadService.ContactLoadingListener so the service can stream contacts into
 * the list while it runs.
 */
public class ContactsFragment extends Fragment implements ContactUploadService.ContactLoadingListener {

    private FetchContacts fetchContacts;
    /**
     * Static, so a listener set through setContactsUpdateFromAllListener applies to every instance
     * of the fragment.
     */
    private static ContactsUpdateFromAllListener contactsUpdateFromAllListener;
    /**
     * Public and static. It keeps its contents across view recreation, and code outside this class
     * can reach it.
     */
    public static ArrayList<Contact> contactsList;
    private ContactsAdapter contactsAdapter;
    private IndexLayoutManager mIndexLayoutManager;
    private LoadAds loadAds;
    private FastScroller fastScroller;
    private MainActivity mainActivity;
    private Permission permission;
    private RecyclerView contactsRecycler;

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

        mainActivity = (MainActivity) getActivity();
        fetchContacts = new FetchContacts(getContext());
        permission = new Permission(getContext());
        loadAds=LoadAds.getInstance(getContext());

        initView(view);

        return view;
    }

    /**
     * Builds the list UI and then picks a data source. It must run after onCreateView has set
     * loadAds and mainActivity, because both are used here.
     */
    private void initView(View view) {

        AdView bannerContainerAdView=(AdView)view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(bannerContainerAdView);

        fastScroller = (FastScroller) view.findViewById(R.id.fastscroll);
        contactsRecycler=(RecyclerView) view.findViewById(R.id.contactsRecyclerView);

        contactsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Guarantees the adapter receives a non-null list even on the first run, before any
        // contacts exist.
        if (contactsList == null) {
            contactsList = new ArrayList<>();
        }

        contactsAdapter=new ContactsAdapter(getContext(),contactsList);
        contactsRecycler.setAdapter(contactsAdapter);
        fastScroller.setRecyclerView(contactsRecycler);

        // The cache is only used when no upload is in progress and cached JSON exists. Otherwise
        // the fast scroller stays hidden and the fragment waits for service callbacks, and
        // onFinished shows the scroller again.
        if (ContactUploadService.running || PreferenceManager.getContactList().equals("")) {
            fastScroller.setVisibility(View.GONE);
            ContactUploadService.setContactLoadingListener(this);
        } else {
            initContacts();
            // initContacts assigns a new list object to contactsList, so the adapter must be
            // handed that new reference. Without this it would keep showing the list it was built
            // with.
            contactsAdapter.setData(contactsList);
            // Rebuilds the adapter's index sections from the new data before the redraw.
            contactsAdapter.fillSections();
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contactsAdapter.notifyDataSetChanged();
                }
            });

        }

        fastScroller.setBubbleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setHandleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setBubbleTextAppearance(R.style.StyledScrollerTextAppearance);

        mIndexLayoutManager = (IndexLayoutManager) view.findViewById(R.id.index_layout);
        mIndexLayoutManager.attach((contactsRecycler),true);

    }
    /**
     * Parses the cached JSON into contactsList and puts starred copies of the favourites in front.
     * On a JsonSyntaxException the stack trace is printed and contactsList keeps its previous
     * value.
     */
    private void initContacts() {

        // The anonymous TypeToken subclass captures the generic type ArrayList<Contact>, so Gson
        // creates Contact elements rather than generic maps.
        Type listType = new TypeToken<ArrayList<Contact>>() {
        }.getType();

        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;");
                contactsList = new Gson().fromJson(PreferenceManager.getContactList(), listType);

                ArrayList<Contact> favoriteContacts = fetchContacts.getFavoritesContact();
                System.out.println(">>>> contact data size;;;;;;;;;;;;;" + contactsList.size());
                // Favourites are reversed because each one is then inserted at index 0. For
                // example, favourites [A, B, C] become [C, B, A], and inserting C, then B, then A
                // at the front leaves A, B, C at the top in their original order.
                Collections.reverse(favoriteContacts);
                for (int i = 0; i < favoriteContacts.size(); i++) {
                    // Favourites are matched to list entries by display name only. A favourite
                    // with no entry of the same name is skipped.
                    Contact favContact = getStaredContact(favoriteContacts.get(i).getDisplayName());
                    if (favContact != null) {
                        favContact.setStarred(true);
                        // The matched object is already in contactsList, so after this insert the
                        // same instance appears both at the top and at its original position.
                        contactsList.add(0, favContact);
                    }
                }

                System.out.println(">>>> contact data size with fav;;;;;;;;;;;;;" + contactsList.size());
            } else {
                contactsList = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
            System.out.println(">>>> loading started got contacts>>>>>>>");

            // Gson can return null, for example for the JSON literal null, so the list is reset to
            // empty to keep later size and add calls from failing.
            if (contactsList == null) {
                contactsList = new ArrayList<>();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan that returns the first entry whose display name equals the given name. Entries
     * with a null name are skipped, and null is returned when nothing matches.
     */
    private Contact getStaredContact(String displayName) {
        for (int i = 0; i < contactsList.size(); i++) {
            if (contactsList.get(i).getDisplayName() != null && contactsList.get(i).getDisplayName().equals(displayName)) {
                return contactsList.get(i);
            }
        }
        return null;
    }

    /**
     * Looks up a contact ID for a phone number through the PhoneLookup filter URI. It returns null
     * for an empty number, when read permission is missing (a toast is shown in that case), when
     * no row matches, or when any exception occurs.
     */
    private String getContactIdFromPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        try {
            if (permission.isCONTACT_READPermissionGranted()) {
                Uri uri = Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(phoneNumber));

                Cursor cursor = getActivity().getContentResolver().query(uri,
                        new String[]{ContactsContract.PhoneLookup._ID},
                        null, null, null);
                if (cursor != null) {
                    // Only the first matching row is used. The cursor is closed on both the match
                    // and no-match paths.
                    if (cursor.moveToFirst()) {
                        String idFromNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        cursor.close();
                        return idFromNumber;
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
     * Renames a contact by updating the DATA1 column of its structured-name data row. It returns
     * true only if applyBatch completes. A blank name returns false without touching the provider,
     * and a null name fails on trim, is caught, and returns false.
     */
    public boolean updateContact(String name, String contactId) {
        boolean status = false;
        try {
            name = name.trim();
            if (!name.equals("")) {

                ArrayList<android.content.ContentProviderOperation> ops = new ArrayList<android.content.ContentProviderOperation>();

                ContentResolver contentResolver = getActivity().getContentResolver();

                // The selection limits the update to rows of this contact that have the
                // structured-name MIME type, so phone, email and other data rows are left
                // unchanged.
                String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                String[] params = new String[]{contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};

                if (!name.equals("")) {
                    ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(where, params).withValue(ContactsContract.CommonDataKinds.StructuredName.DATA1, name).build());
                }

                contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
                status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches from the service so later callbacks do not reach a fragment whose views and
        // adapter belong to a destroyed view.
        ContactUploadService.setContactLoadingListener(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface ContactsUpdateFromAllListener {
        void onContactUpdate(Contact selectedContact);
    }

    public static void setContactsUpdateFromAllListener(ContactsUpdateFromAllListener listener) {
        ContactsFragment.contactsUpdateFromAllListener = listener;
    }

    @Override
    public void onContactLoaded(final Contact contact, int current, int size) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactsList.add(contact);
                contactsAdapter.fillSections();
                contactsAdapter.notifyItemInserted(contactsList.size() - 1);
            }
        });
    }

    @Override
    public void onFinished() {
        // Favourites are fetched on the calling thread. Only the list changes happen on the UI
        // thread.
        final ArrayList<Contact> favoriteContacts = fetchContacts.getFavoritesContact();
        System.out.println(">>>> fav contact data size 111;;;;;;;;;;;;;" + favoriteContacts.size());

        Collections.reverse(favoriteContacts);
        // onContactLoaded adds on the UI thread, so the favourites are looked up there, after
        // every loaded contact.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < favoriteContacts.size(); i++) {
                    Contact favContact = getStaredContact(favoriteContacts.get(i).getDisplayName());
                    if (favContact != null) {
                        favContact.setStarred(true);
                        contactsList.add(0, favContact);
                        // Each insertion at index 0 updates the sections and notifies that
                        // position. The final notifyDataSetChanged then refreshes every row,
                        // including the starred flags set on entries that were already present.
                        contactsAdapter.fillSections();
                        contactsAdapter.notifyItemInserted(0);
                    }
                }
                contactsAdapter.notifyDataSetChanged();
                fastScroller.setVisibility(View.VISIBLE);
            }
        });
    }

}
