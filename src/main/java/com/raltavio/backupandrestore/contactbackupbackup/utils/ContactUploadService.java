/*
 * Runs a contact read on the service's worker thread and delivers each contact either to a
 * registered listener or, if none is set, into the static list kept by ContactsFragment. Work
 * starts only when the intent carries contactId "100" and the static running flag is already true;
 * finishing clears the flag and notifies the listener. Both the listener and the flag are static,
 * so they are shared by every instance and by the UI that sets them.
 */
package com.raltavio.backupandrestore.contactbackupbackup.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contactbackupbackup.fragments.ContactsFragment;
import com.raltavio.backupandrestore.contactbackupbackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupbackup.models.FetchContacts;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactUploadService extends IntentService {
    /**
     * Static, so it outlives any one service run; set it before starting the service to receive
     * contacts one by one.
     */
    private static ContactLoadingListener contactLoadingListener;
    /**
     * Must be true before the intent arrives or nothing is read; onFinish sets it back to false.
     */
    public static boolean running;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public ContactUploadService() {
        super(ContactUploadService.class.getName());
    }
    Type type = new TypeToken<List<Contact>>() {
    }.getType();

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            if (intent.getExtras() != null) {
                String action = intent.getStringExtra("contactId");
          // Only the "100" value starts a read; other values are ignored.
          if(action.equals("100")){
              if(running) {
                  Log.e("service called 2 times", "contacts uploading true");
                uploadContact();

              }
                }

            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();


    }
    public interface ContactLoadingListener{
        public void onContactLoaded(Contact contact, int index, int totalcount);
        public void onFinished();
    }

    /**
     * Reads contacts through FetchContacts and routes each one to the listener or to
     * ContactsFragment.contactsList, creating that list on first use if it is null.
     */
    public void uploadContact() {

        new FetchContacts(getApplicationContext()).fastestContactRead(new FetchContacts.contactObserver() {
            @Override
            public void contact(Contact contact, int index, int totalcount) {

                if (ContactsFragment.contactsList == null) {
                    ContactsFragment.contactsList = new ArrayList<>();
                }
                // With no listener, contacts accumulate in the fragment's list and are not cleared
                // here, so a second run appends to the first.
                if(contactLoadingListener==null)
                    ContactsFragment.contactsList.add(contact);
                else
                    contactLoadingListener.onContactLoaded(contact, index, totalcount);
            }

            @Override
            public void onFinish() {
                if(contactLoadingListener!=null)
                    contactLoadingListener.onFinished();
                // Cleared even when no listener is set, which lets a later intent start another
                // read.
                running =false;
            }
        });
    }

    public static void setContactLoadingListener(ContactLoadingListener contactLoadingListener) {
        ContactUploadService.contactLoadingListener = contactLoadingListener;
    }
}
