/*
 * Reads the device contacts on the IntentService worker thread through FetchContacts. Each contact
 * is either appended to the static ContactsFragment.contactsList or, when a listener is
 * registered, passed to that listener with progress counts. The static running flag gates the
 * work: the handler reads contacts only when running is already true and the contactId extra is
 * "100", and onFinish clears it again.
 */
package com.raltavio.backupandrestore.backupcontacts.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.backupcontacts.fragments.ContactsFragment;
import com.raltavio.backupandrestore.backupcontacts.models.Contact;
import com.raltavio.backupandrestore.backupcontacts.models.FetchContacts;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactUploadService extends IntentService {

    private static ContactLoadingListener contactLoadingListener;

    public static boolean running;

    public ContactUploadService() {
        super(ContactUploadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with extras but no contactId extra make getStringExtra return null, and equals
        // then throws NullPointerException.
        if (intent != null && intent.getExtras() != null && intent.getStringExtra("contactId").equals("100") && running) {
            Log.e("service called 2 times", "contacts uploading true");
            uploadContact();
        }
    }

    /**
     * The service works only through started intents and cannot be bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    public void uploadContact() {
        new FetchContacts(getApplicationContext()).fastestContactRead(new FetchContacts.contactObserver() {
            @Override
            public void contact(Contact contact, int count, int totalcount) {
                // The shared list is created lazily on the first contact.
                if (ContactsFragment.contactsList == null)
                    ContactsFragment.contactsList = new ArrayList<>();

                // Each contact goes to exactly one place: the shared list only when no listener is
                // set.
                if (contactLoadingListener == null) {
                    ContactsFragment.contactsList.add(contact);
                } else {
                    contactLoadingListener.onContactLoaded(contact, count, totalcount);
                }
            }

            @Override
            public void onFinish() {

                if (contactLoadingListener != null) {
                    contactLoadingListener.onFinished();
                }
                // running is cleared after the listener is told, so a new start is accepted only
                // after this point.
                running = false;
            }
        });
    }

    /**
     * The listener is static and shared by all instances; setting null sends later contacts to the
     * shared list.
     */
    public static void setContactLoadingListener(ContactLoadingListener loadingListener) {
        contactLoadingListener = loadingListener;
    }

    public interface ContactLoadingListener {
        void onContactLoaded(Contact contact, int count, int totalcount);

        void onFinished();
    }

    /**
     * Gson type token for a list of Contact.
     */
    Type type = new TypeToken<List<Contact>>() {
    }.getType();
}
