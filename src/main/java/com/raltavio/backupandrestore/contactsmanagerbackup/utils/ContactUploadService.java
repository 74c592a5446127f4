/*
 * Background IntentService that reads device contacts through FetchContacts and either streams
 * each one to a registered static listener or, when none is set, appends it to the static
 * ContactsFragment.contactsList. The static running flag gates the work: a caller must set it true
 * and send contactId '100', and the finish callback clears it. Because the listener is static, it
 * stays across service runs until replaced or set to null.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contactsmanagerbackup.fragments.ContactsFragment;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.Contact;
import com.raltavio.backupandrestore.contactsmanagerbackup.models.FetchContacts;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactUploadService extends IntentService {

    private static ContactLoadingListener contactLoadingListener;

    Type type = new TypeToken<List<Contact>>() {
    }.getType();
    public static boolean running;

    public interface ContactLoadingListener {
        void onContactLoaded(Contact contact, int i, int i1);

        void onFinished();
    }

    public ContactUploadService() {
        super(ContactUploadService.class.getName());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // Work runs only when extras exist, contactId is '100' and running is already true; other
        // intents are ignored.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String contactId = intent.getStringExtra("contactId");
                if (contactId.equals("100") && running) {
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


    public void uploadContact() {
        FetchContacts fetchContacts = new FetchContacts(getApplicationContext());
        fetchContacts.fastestContactRead(new FetchContacts.contactObserver() {
            @Override
            public void contact(Contact contact, int i, int i1) {
                // Creates the shared list lazily so contacts can be appended before the fragment
                // has set it.
                if (ContactsFragment.contactsList == null)
                    ContactsFragment.contactsList = new ArrayList<>();

                // The listener takes precedence: while one is registered, contacts go only to it
                // and are not added to the list.
                if (contactLoadingListener == null)
                    ContactsFragment.contactsList.add(contact);
                else {
                    contactLoadingListener.onContactLoaded(contact, i, i1);
                }
            }

            @Override
            public void onFinish() {
                if (contactLoadingListener != null)
                    contactLoadingListener.onFinished();
                // Cleared after the listener is notified, so a new run can start only once this
                // callback has fired.
                ContactUploadService.running = false;
            }
        });
    }


    /**
     * Passing null detaches the listener; contacts then collect in ContactsFragment.contactsList.
     */
    public static void setContactLoadingListener(ContactLoadingListener contactLoadingListener) {
        ContactUploadService.contactLoadingListener = contactLoadingListener;

    }



}
