/*
 * Reads the device contacts in the background through FetchContacts and passes each one either to
 * a registered ContactLoadingListener or, when none is set, to the static
 * ContactsFragment.contactsList. Work starts only for an intent whose contactId extra is "100",
 * and only while the static running flag is already true. The finish callback sets running back to
 * false, so the flag shows whether a load is under way. The listener and the flag are static and
 * shared with the rest of the app.
 */
package com.raltavio.backupandrestore.contact.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contact.fragments.ContactsFragment;
import com.raltavio.backupandrestore.contact.models.Contact;
import com.raltavio.backupandrestore.contact.models.FetchContacts;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactUploadService extends IntentService {
    public interface ContactLoadingListener{
        void onContactLoaded(Contact contact, int current, int total);
        void onFinished();
    }

    /**
     * Static, so one listener is shared across service instances until it is replaced.
     */
    private static ContactLoadingListener contactLoadingListener;
    public static boolean running = false;

    Type type = new TypeToken<List<Contact>>() {
    }.getType();

    public ContactUploadService() {
        super(ContactUploadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            String contactId = intent.getStringExtra("contactId");

            // A missing contactId extra throws here, because equals is called on the extra's
            // value.
            if (contactId.equals("100")){
                // With running false, the intent is dropped without doing any work.
                if (running){
                    Log.e("service called 2 times","contacts uploading true");
                    uploadContact();
                }

            }

        }

    }




    @Override
    public void onCreate() {
        super.onCreate();

    }




    public void uploadContact(){
        FetchContacts fetchContacts = new FetchContacts(getApplicationContext());
        fetchContacts.fastestContactRead(new FetchContacts.contactObserver() {
            @Override
            public void contact(Contact tempContact, int current, int total) {
                // The shared list is created lazily and only appended to here, so contacts from
                // earlier runs stay in it.
                if (ContactsFragment.contactsList == null){
                    ContactsFragment.contactsList = new ArrayList<>();
                }
                if (contactLoadingListener==null){
                    ContactsFragment.contactsList.add(tempContact);
                }else {
                    contactLoadingListener.onContactLoaded(tempContact, current, total);
                }
            }

            @Override
            public void onFinish() {
                if (contactLoadingListener!=null){
                    contactLoadingListener.onFinished();

                }
                // Cleared after the listener is told, so a listener that checks running in
                // onFinished still sees true.
                running = false;
            }
        });
    }

    /**
     * Passing null sends later contacts to ContactsFragment.contactsList instead.
     */
    public static void setContactLoadingListener(ContactLoadingListener contactLoadingListener) {
        ContactUploadService.contactLoadingListener = contactLoadingListener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
