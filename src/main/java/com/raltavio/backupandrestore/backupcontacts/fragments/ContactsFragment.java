/*
 * Shows the contact list in a RecyclerView with a fast scroller and a side index. When the upload
 * service is not running and a stored JSON list exists, the view rebuilds the list from that JSON,
 * puts favourites at the head and refreshes the adapter at once. Otherwise the fragment registers
 * as the service's loading listener: it appends each contact as it arrives, then adds favourites
 * and reveals the scroller in onFinished. The list lives in a static field, so every instance and
 * outside class sees the same entries. It also offers a phone-number-to-contact-id lookup and a
 * display-name update through a provider batch.
 */
package com.raltavio.backupandrestore.backupcontacts.fragments;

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
import com.raltavio.backupandrestore.backupcontacts.Advertize.LoadAds;
import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.activity.MainActivity;
import com.raltavio.backupandrestore.backupcontacts.adapters.ContactsAdapter;
import com.raltavio.backupandrestore.backupcontacts.customViews.IndexLayoutManager;
import com.raltavio.backupandrestore.backupcontacts.models.Contact;
import com.raltavio.backupandrestore.backupcontacts.models.FetchContacts;
import com.raltavio.backupandrestore.backupcontacts.utils.ContactUploadService;
import com.raltavio.backupandrestore.backupcontacts.utils.Permission;
import com.raltavio.backupandrestore.backupcontacts.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class ContactsFragment extends Fragment implements ContactUploadService.ContactLoadingListener {

    private MainActivity mainActivity;
    private RecyclerView contactsRecycler;
    private FastScroller fastScroller;
    private ContactsAdapter contactsAdapter;
    /**
     * Static and allocated only when null, so entries loaded by an earlier view stay in place when
     * the view is recreated.
     */
    public static ArrayList<Contact> contactsList;
    private FetchContacts fetchContacts;
    private IndexLayoutManager mIndexLayoutManager;
    private LoadAds loadAds;
    private Permission permission;
    /**
     * Static, so one listener set through the static setter applies to every instance of this
     * fragment.
     */
    private static ContactsUpdateFromAllListener contactsUpdateFromAllListener;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        mainActivity = ((MainActivity) getActivity());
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

        if (contactsList == null)
            contactsList = new ArrayList<>();

        contactsAdapter = new ContactsAdapter(getContext(), contactsList);
        contactsRecycler.setAdapter(contactsAdapter);
        fastScroller.setRecyclerView(contactsRecycler);

        // Takes the immediate path only when the service is idle and stored JSON exists. An idle
        // service with nothing stored still falls to the listener path, which leaves the scroller
        // hidden.
        if (!ContactUploadService.running && !PreferenceManager.getContactList().equals("")) {
            initContacts();
            contactsAdapter.setData(contactsList);
            contactsAdapter.fillSections();

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contactsAdapter.notifyDataSetChanged();
                }
            });

        } else {
            // Stays hidden until onFinished makes it visible again on the UI thread.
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
     * Replaces the static list with the parsed JSON, then marks each stored favourite as starred
     * and adds it again at position 0. The same object stays at its original place too. For
     * example, [A, B] with favourite B becomes [B, A, B], and both positions show the starred
     * flag.
     */
    private void initContacts() {

        TypeToken<ArrayList<Contact>> token = new TypeToken<ArrayList<Contact>>() {
        };
        Type type = token.getType();
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                contactsList = new Gson().fromJson(PreferenceManager.getContactList(), type);
                ArrayList<Contact> stareedcontacts = fetchContacts.getFavoritesContact();
                System.out.println(">>>> contact data size;;;;;;;;;;;;;" + contactsList.size());

                // Reversed so that prepending keeps the favourites in their original order at the top
                Collections.reverse(stareedcontacts);
                for (int i = 0; i < stareedcontacts.size(); i++) {
                    Contact staredObj = getStaredContact(stareedcontacts.get(i).getDisplayName());
                    if ( staredObj != null) {
                        staredObj.setStarred(true);
                        contactsList.add(0, staredObj);

                    }
                }
                System.out.println(">>>> contact data size with fav;;;;;;;;;;;;;" + contactsList.size());
            } else {
                contactsList = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
            System.out.println(">>>> loading started got contacts>>>>>>>");
            // Gson can return null, for example for the JSON literal null, so an empty list is
            // substituted to keep later size() and add() calls working.
            if(contactsList == null){
                contactsList = new ArrayList<>();
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

    }

    /**
     * Linear scan for the first entry whose display name equals the argument exactly, with case
     * counting. Entries without a name are skipped, and a null argument never matches, so it
     * returns null.
     */
    private Contact getStaredContact(String displayName) {

        for(int i=0;i<contactsList.size();i++){
            if(contactsList.get(i).getDisplayName() != null ){
                if((contactsList.get(i).getDisplayName().equals(displayName))){
                    return contactsList.get(i);
                }
            }
        }
        return null;
    }


    /**
     * Returns the _ID of the first PhoneLookup row. It returns null for an empty number, when read
     * permission is missing (after a toast), when nothing matches, or when any exception is
     * thrown.
     */
    private String getContactIdFromPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        } else {
            try {
                if(permission.isCONTACT_READPermissionGranted()){
                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(phoneNumber));
                    Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID},
                            null, null, null);
                    // The cursor is closed on both the match and no-match paths before returning.
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {

                            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                            cursor.close();
                            return id;
                        }
                        cursor.close();
                    }
                }else {
                    Toast.makeText(getContext(),"Please give contact read permission.",Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    /**
     * Renames the structured-name data row of one contact and returns whether the batch ran.
     */
    public boolean updateContact(String newName, String oldName) {
        boolean isUpdated = false;
        try {
            String strName = newName.trim();
            // A blank or whitespace-only new name leaves the provider untouched and returns false.
            // A null new name throws inside the try and also returns false.
            if (!strName.equals("")) {
                ContentResolver contentResolver = getActivity().getContentResolver();
                String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                // The second argument is used as the CONTACT_ID value in the selection, so callers
                // must pass a contact id here, not a name.
                String cId = oldName;
                String[] params = new String[]{cId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};

                ArrayList<ContentProviderOperation> ops = new ArrayList<>();

                if (!strName.equals("")) {
                    ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                            .withSelection(where, params)
                            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, strName)
                            .build());
                }

                contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
                // Set once applyBatch returns without throwing, even if the selection matched zero
                // rows.
                isUpdated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isUpdated;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public static void setContactsUpdateFromAllListener(ContactsUpdateFromAllListener listener) {
        contactsUpdateFromAllListener = listener;
    }

    /**
     * Called per contact while the service loads. It appends the contact and rebuilds the
     * adapter's sections before posting the insert notice.
     */
    @Override
    public void onContactLoaded(Contact contact, int count, int totalcount) {

        contactsList.add(contact);
        contactsAdapter.fillSections();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The position is read when the runnable runs, not when it is posted. If more
                // contacts arrive first, it reports the list's last index at that moment.
                contactsAdapter.notifyItemInserted(contactsList.size() - 1);
            }
        });
    }

    /**
     * Runs the same favourite prepending as initContacts, but it posts an insert at 0 for each
     * favourite and ends with a full refresh.
     */
    @Override
    public void onFinished() {
        ArrayList<Contact> stareedcontacts = fetchContacts.getFavoritesContact();
        System.out.println(">>>> fav contact data size 111;;;;;;;;;;;;;" + stareedcontacts.size());


        // Reversing before prepending keeps favourites in their fetched order: F1, F2, F3 become
        // F3, F2, F1, and prepending each yields F1, F2, F3 at the head.
        Collections.reverse(stareedcontacts);
        for (int i = 0; i < stareedcontacts.size(); i++) {
            Contact staredObj = getStaredContact(stareedcontacts.get(i).getDisplayName());
            if (staredObj != null) {
                staredObj.setStarred(true);
                contactsList.add(0, staredObj);
                contactsAdapter.fillSections();
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contactsAdapter.notifyItemInserted(0);
                    }
                });

            }
        }

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactsAdapter.notifyDataSetChanged();
                fastScroller.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Callback held by the static setter; it receives a single updated contact.
     */
    public interface ContactsUpdateFromAllListener {
        public void onContactUpdate(Contact contact);
    }
}
