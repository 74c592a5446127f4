/*
 * Shows the device's contacts in a list with a fast-scroll bubble and a letter index. The list is
 * held in a static field that every instance shares. If the upload service is idle and a cached
 * JSON copy exists, the list is decoded from preferences, favorites are placed on top, and it is
 * shown at once. Otherwise the fragment registers itself with ContactUploadService. It then
 * receives each contact in onContactLoaded and finishes with onFinished, which adds favorites and
 * shows the scroller. Helpers look up a contact id by phone number and rename a contact through
 * the contacts provider.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.fragments;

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
import com.raltavio.backupandrestore.callloghistoryandbackup.Advertize.LoadAds;
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.activity.MainActivity;
import com.raltavio.backupandrestore.callloghistoryandbackup.adapters.ContactsAdapter;
import com.raltavio.backupandrestore.callloghistoryandbackup.customViews.IndexLayoutManager;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.Contact;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.FetchContacts;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.ContactUploadService;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.Permission;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class ContactsFragment extends Fragment implements ContactUploadService.ContactLoadingListener {

    private RecyclerView contactsRecycler;
    private ContactsAdapter contactsAdapter;
    /**
     * Static, so every instance shares it and it outlives a recreated view; initContacts replaces
     * the reference, while onContactLoaded and onFinished add to it in place.
     */
    public static ArrayList<Contact> contactsList;
    private FastScroller fastScroller;
    private IndexLayoutManager mIndexLayoutManager;
    private MainActivity mainActivity;
    /**
     * Kept statically, so the setter can be called before any instance exists.
     */
    private static ContactsUpdateFromAllListener contactsUpdateFromAllListener;
    private LoadAds loadAds;
    private FetchContacts fetchContacts;
    private Permission permission;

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
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);

        mainActivity = (MainActivity) getActivity();
        fetchContacts = new FetchContacts(getContext());
        permission = new Permission(getContext());
        loadAds = LoadAds.getInstance(getContext());

        initView(view);
        return view;
    }

    private void initView(View view) {
        AdView bannerAdView = view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(bannerAdView);

        fastScroller = view.findViewById(R.id.fastscroll);
        contactsRecycler = view.findViewById(R.id.contactsRecyclerView);

        contactsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // An existing list is kept, so a recreated view still shows contacts loaded earlier.
        if (contactsList == null) {
            contactsList = new ArrayList();
        }
        contactsAdapter = new ContactsAdapter(getContext(), contactsList);
        contactsRecycler.setAdapter(contactsAdapter);
        fastScroller.setRecyclerView(contactsRecycler);

        // Use the cached list unless the upload service is still loading contacts
        if (!ContactUploadService.running && !PreferenceManager.getContactList().equals("")) {
            initContacts();
            // initContacts assigns a new list object, so the adapter built above with the old
            // reference must be handed the new one before the sections are rebuilt.
            contactsAdapter.setData(contactsList);
            contactsAdapter.fillSections();
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contactsAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // The scroller stays hidden until onFinished shows it. From here on the service
            // delivers each contact to onContactLoaded.
            fastScroller.setVisibility(View.GONE);
            ContactUploadService.setContactLoadingListener(this);
        }

        fastScroller.setBubbleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setHandleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setBubbleTextAppearance(R.style.StyledScrollerTextAppearance);

        // The letter index drives the same recycler as the fast scroller.
        mIndexLayoutManager = view.findViewById(R.id.index_layout);
        mIndexLayoutManager.attach(contactsRecycler, true);
    }

    // Loads the cached contact list and puts favorites at the top.
    private void initContacts() {
        // The TypeToken keeps the generic element type, so Gson builds Contact objects rather than
        // plain maps.
        Type dataToken = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                ArrayList<Contact> contList = new Gson().fromJson(PreferenceManager.getContactList(), dataToken);
                contactsList = contList;
                ArrayList<Contact> fevContList = fetchContacts.getFavoritesContact();
                System.out.println(">>>> contact data size;;;;;;;;;;;;;" + contactsList.size());

                // Favorites are reversed because each match is then inserted at index 0. For
                // favorites A, B, C, the reversed order C, B, A ends as A, B, C at the top, so
                // their original order is kept.
                Collections.reverse(fevContList);

                for (int i = 0; i < fevContList.size(); i++) {
                    // Matching is by display name, so the first cached contact with that exact
                    // name is the one promoted. The object is inserted at the top without being
                    // removed from its earlier position.
                    Contact contact = getStaredContact(fevContList.get(i).getDisplayName());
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

            if (contactsList == null)
                contactsList = new ArrayList();

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }


    /**
     * Linear scan that returns the first list entry whose non-null display name equals the
     * argument, or null when none does; entries with null names are skipped.
     */
    private Contact getStaredContact(String displayName) {
        for (int i = 0; i < contactsList.size(); i++) {
            if (contactsList.get(i).getDisplayName() != null) {
                if (contactsList.get(i).getDisplayName().equals(displayName)) {
                    return contactsList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns the contact _ID for a phone number by querying the PhoneLookup filter URI with the
     * encoded number. It returns null for an empty number, no match, a missing permission (after
     * showing a toast) or any exception.
     */
    private String getContactIdFromPhoneNumber(String contactNumber) {
        if (TextUtils.isEmpty(contactNumber)) {
            return null;
        }

        try {
            if (permission.isCONTACT_READPermissionGranted()) {
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(contactNumber));
                Cursor cursorFil = getActivity().getContentResolver().query(uri,
                        new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);

                if (cursorFil != null) {
                    // Only the first row is read, and the cursor is closed on both the match and
                    // no-match paths.
                    if (cursorFil.moveToFirst()) {
                        String realId = cursorFil.getString(cursorFil
                                .getColumnIndex(ContactsContract.PhoneLookup._ID));
                        cursorFil.close();
                        return realId;
                    } else {
                        cursorFil.close();
                    }
                }
            } else {
                Toast.makeText(getContext(), "Please give contact read permission.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return null;
    }

    /**
     * Trims the name and, if it is not blank, updates the structured-name DISPLAY_NAME of that
     * contact's Data rows in one batch. It returns true only when applyBatch completes; a blank
     * name, a null name or any provider error yields false.
     */
    public boolean updateContact(String newName, String contactId) {
        boolean flag = false;
        try {
            String name = newName.trim();
            if (!name.equals("")) {
                ContentResolver contentResolver = getActivity().getContentResolver();
                // Both conditions narrow the update to the name row, so the contact's phone or
                // email rows under the same CONTACT_ID are left alone.
                String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                String[] params = new String[]{contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
                ArrayList<ContentProviderOperation> operations  = new ArrayList();
                if (!name.equals("")) {
                    operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(where, params)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                            .build());
                }
                contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
                flag = true;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return flag;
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
     * Replaces any listener set before, for all instances.
     */
    public static void setContactsUpdateFromAllListener(ContactsUpdateFromAllListener contactsUpdateFromAllListener) {
        ContactsFragment.contactsUpdateFromAllListener = contactsUpdateFromAllListener;
    }


    @Override
    public void onContactLoaded(final Contact contact, int progress, int totalContacts) {
        // The list and the section index change on the calling thread; only the adapter
        // notification is posted to the UI thread.
        contactsList.add(contact);
        contactsAdapter.fillSections();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The new contact was appended, so its position is size minus one at the time the
                // runnable runs.
                contactsAdapter.notifyItemInserted(contactsList.size() - 1);
            }
        });
    }

    @Override
    public void onFinished() {
        // Same favorites promotion as initContacts, but applied to the list built from streamed
        // contacts, with an insert notification for each promoted entry.
        ArrayList<Contact> fevContList = fetchContacts.getFavoritesContact();
        System.out.println(">>>> fav contact data size 111;;;;;;;;;;;;;" + fevContList.size());

        Collections.reverse(fevContList);

        for (int i = 0; i < fevContList.size(); i++) {
            Contact contact = getStaredContact(fevContList.get(i).getDisplayName());
            if (contact != null) {
                contact.setStarred(true);
                contactsList.add(0, contact);
                contactsAdapter.fillSections();
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contactsAdapter.notifyItemInserted(0);
                    }
                });
            }
        }

        // A final full refresh follows the per-item inserts, and the scroller reappears now that
        // loading is done.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactsAdapter.notifyDataSetChanged();
                fastScroller.setVisibility(View.VISIBLE);
            }
        });
    }
}
