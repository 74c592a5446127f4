/*
 * Shows the stored contact list in a RecyclerView with a fast scroller, an index bar and a banner
 * ad. The list is a static field shared by every instance. When a view is created, the list is
 * either parsed at once from the JSON held by PreferenceManager, or, while ContactUploadService is
 * running or nothing is stored, built up by this fragment acting as the service's loading
 * listener. In both paths the entries matching favourite contacts are marked starred and inserted
 * again at the front. All list changes made by the callbacks are posted to the UI thread through
 * the hosting MainActivity.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.fragments;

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
import com.raltavio.backupandrestore.contactsbackuprestore.Advertize.LoadAds;
import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.activity.MainActivity;
import com.raltavio.backupandrestore.contactsbackuprestore.adapters.ContactsAdapter;
import com.raltavio.backupandrestore.contactsbackuprestore.customViews.IndexLayoutManager;
import com.raltavio.backupandrestore.contactsbackuprestore.models.Contact;
import com.raltavio.backupandrestore.contactsbackuprestore.models.FetchContacts;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.ContactUploadService;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.Permission;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class ContactsFragment extends Fragment implements ContactUploadService.ContactLoadingListener  {
    /**
     * Static, so it outlives the view and is reachable from other classes; the adapter is built
     * over this exact object, so replacing it requires handing the new list to the adapter.
     */
    public static ArrayList<Contact> contactsList;
    private RecyclerView  contactsRecycler;
    private ContactsAdapter contactsAdapter;
    private FastScroller fastScroller;
    private IndexLayoutManager mIndexLayoutManager;
    private static ContactsUpdateFromAllListener contactsUpdateFromAllListener;
    private LoadAds loadAds;
    private Permission permission;
    private FetchContacts fetchContacts;
    private MainActivity mainActivity;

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

        View root =  inflater.inflate(R.layout.fragment_contacts, container, false);
        // The hosting activity must be a MainActivity or this cast throws; it is kept so the
        // loading callbacks can post work to the UI thread.
        mainActivity = (MainActivity) getActivity();
        fetchContacts = new FetchContacts(getContext());
        permission = new Permission(getContext());
        loadAds = LoadAds.getInstance(getContext());
        initView(root);
        return root;
    }

    private void initView(View view) {
        AdView adView = (AdView) view.findViewById(R.id.bannerAdView);
        loadAds.LoadBanner(adView);
        fastScroller=(FastScroller)view.findViewById(R.id.fastscroll);
        contactsRecycler = (RecyclerView) view.findViewById(R.id.contactsRecyclerView);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // An earlier instance may already have filled the static list, so it is only created when
        // still null.
        if (contactsList == null)
            contactsList = new ArrayList<>();

        contactsAdapter = new ContactsAdapter(getContext(), contactsList);
        contactsRecycler.setAdapter(contactsAdapter);
        fastScroller.setRecyclerView(contactsRecycler);

        // While the service is still loading, or no JSON has been stored yet, rows arrive one by
        // one through onContactLoaded. The scroller stays hidden until onFinished shows it.
        if(ContactUploadService.running || PreferenceManager.getContactList().equals("")){
            fastScroller.setVisibility(View.GONE);
            ContactUploadService.setContactLoadingListener(this);
        }else {
            initContacts();
            // initContacts assigns a new list object, so the adapter, built over the previous one,
            // must be given it before its sections are rebuilt.
            contactsAdapter.setData(contactsList);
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
        mIndexLayoutManager.attach(contactsRecycler,true);
    }

    /**
     * Parses the stored JSON with Gson, then puts favourites first. Favourites are reversed before
     * each is inserted at index 0, so they end up in their fetched order: [A,B,C] becomes [C,B,A],
     * and inserting C, then B, then A at the front yields [A,B,C,...]. A favourite is matched to
     * the first entry with the same display name, and that same object is added again, so it
     * appears both at the front and in its normal place. Malformed JSON is printed and leaves the
     * list as it was.
     */
    private void initContacts() {
        final Type type = new TypeToken<ArrayList<Contact>>() {}.getType();

        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                Contact contact;
                final Gson gson = new Gson();
                contactsList = gson.fromJson(PreferenceManager.getContactList(), type);
                ArrayList<Contact> stareContact = fetchContacts.getFavoritesContact();
                System.out.println(">>>> contact data size;;;;;;;;;;;;;" + contactsList.size());
                Collections.reverse(stareContact);
                for (int i = 0 ; i < stareContact.size(); i ++)
                {
                    contact  = getStaredContact(stareContact.get(i).getDisplayName());
                    if(contact != null){
                        contact.setStarred(true);
                        contactsList.add(0,contact);
                    }
                }
                System.out.println(">>>> contact data size with fav;;;;;;;;;;;;;" + contactsList.size());
            } else {
                contactsList = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
            System.out.println(">>>> loading started got contacts>>>>>>>");
            // Gson yields null for a JSON null document, so an empty list is substituted.
            if (contactsList == null)
                contactsList = new ArrayList<>();

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search by exact display name; entries with a null name are skipped, the first match
     * wins, and null is returned when nothing matches.
     */
    private Contact getStaredContact(String displayName){
        for (int i = 0 ; i < contactsList.size(); i ++)
        {
            if(contactsList.get(i).getDisplayName() != null && contactsList.get(i).getDisplayName().equals(displayName))
                return contactsList.get(i);
        }
        return null;
    }

    /**
     * Resolves a phone number to a contact id through the PhoneLookup filter URI. The number is
     * URI-encoded so characters such as '+' or '#' stay inside the path segment. Returns null for
     * empty input, no match, missing read permission (after a toast) or any exception; the cursor
     * is closed on both the match and no-match paths.
     */
    private String getContactIdFromPhoneNumber(String phoneNo) {
        String id = null;
        Cursor cursor;

        try {
            if(TextUtils.isEmpty(phoneNo))
                return null;
            if (permission.isCONTACT_READPermissionGranted()) {
                Uri uri = Uri.withAppendedPath (
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(phoneNo));

                cursor = getActivity().getContentResolver().query(uri,
                        new String[]{ContactsContract.PhoneLookup._ID},
                        null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        id = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        cursor.close();
                        return id;
                    }
                    cursor.close();
                }

            } else {
                Toast.makeText(getContext(),"Please give contact read permission.",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Renames the contact whose id is noom by updating the DISPLAY_NAME of its structured-name
     * data rows in one batch. A null name throws inside the try and yields false, as does a name
     * that is empty after trimming. True means applyBatch returned without throwing, even if no
     * row matched.
     */
    public boolean updateContact( String newDisplayName, String noom) {
        boolean concatNameUpdated = false;
        // Restricting to the structured-name MIME type leaves the contact's other data rows, such
        // as phones and emails, untouched.
        String where = ContactsContract.Data.CONTACT_ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String[] params = new String[]{noom, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
        try {
            newDisplayName = newDisplayName.trim();
            if(!newDisplayName.equals("")) {

                ContentResolver cr = getActivity().getContentResolver();
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                    if(!newDisplayName.equals("")){
                        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                .withSelection(where, params)
                                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, newDisplayName)
                                .build());}
                cr.applyBatch(ContactsContract.AUTHORITY, ops);
                concatNameUpdated = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return concatNameUpdated;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface ContactsUpdateFromAllListener{
        void onContactUpdate(Contact contacts);
    }

    /**
     * Static, so a listener set before any instance exists still applies to later ones.
     */
    public static void setContactsUpdateFromAllListener(ContactsUpdateFromAllListener contactsUpdateFromAllListernr){
        contactsUpdateFromAllListener = contactsUpdateFromAllListernr;
    }

    @Override
    public void onContactLoaded(final Contact contact, int currentProgress, int totalProgress) {
        // The list change and notification are posted to the UI thread, so this callback can be
        // invoked from another thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sections are rebuilt before the insert is announced so the index stays in step
                // with the new last row.
                contactsList.add(contact);
                contactsAdapter.fillSections();
                contactsAdapter.notifyItemInserted(contactsList.size()-1);
            }
        });
    }

    @Override
    public void onFinished() {
        // Favourites are fetched on the calling thread and reversed for the same front-insertion
        // order as in initContacts; only the list changes are posted.
        final ArrayList<Contact> stareContact = fetchContacts.getFavoritesContact();
        System.out.println(">>>> fav contact data size 111;;;;;;;;;;;;;" + stareContact.size());
        Collections.reverse(stareContact);

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Contact contact;
                for (int i = 0 ; i < stareContact.size(); i ++)
                {
                    contact  = getStaredContact(stareContact.get(i).getDisplayName());
                    if(contact != null){
                        contact.setStarred(true);
                        contactsList.add(0,contact);
                        contactsAdapter.fillSections();
                        contactsAdapter.notifyItemInserted(0);
                    }
                }
                // After the per-item inserts, a full refresh redraws every row, and the scroller
                // is shown now that loading has ended.
                contactsAdapter.notifyDataSetChanged();
                fastScroller.setVisibility(View.VISIBLE);
            }
        });

    }
}
