/*
 * Reads the device's contacts on the IntentService worker thread and hands each one either to a
 * registered listener or to the static ContactsFragment.contactsList. The static running flag
 * gates the work and is cleared when reading finishes. The static listener is shared by every
 * instance and caller.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.callloghistoryandbackup.fragments.ContactsFragment;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.Contact;
import com.raltavio.backupandrestore.callloghistoryandbackup.models.FetchContacts;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactUploadService extends IntentService {
    Type type = new TypeToken<List<Contact>>() {}.getType();
    /**
     * Must already be true when the intent arrives, or onHandleIntent does nothing.
     * uploadContact's onFinish sets it back to false.
     */
    public static boolean running = false;

    public ContactUploadService() {
        super(ContactUploadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Work starts only when extras are present, contactId is "100" and running is set. Extras
        // without contactId make getStringExtra return null and equals throw.
        if (intent != null&&intent.getExtras()!=null) {
            String contactId = intent.getStringExtra("contactId");
            if (contactId.equals("100") ) {
                if (running) {
                    Log.e("service called 2 times", "contacts uploading true");
                    uploadContact();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {return null;}


    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void uploadContact() {
        // Each contact arrives with its index and total. With no listener it is appended to the
        // shared fragment list, which is created if null; otherwise the listener receives it with
        // progress counts.
        new FetchContacts(getApplicationContext()).fastestContactRead(new FetchContacts.contactObserver() {
            @Override
            public void contact(Contact contact, int current,int total) {

                if (ContactsFragment.contactsList==null){
                    ContactsFragment.contactsList = new ArrayList<>();
                }
                if (contactLoadingListener == null) {
                    ContactsFragment.contactsList.add(contact);
                }else {
                    contactLoadingListener.onContactLoaded(contact,current,total);
                }
            }

            @Override
            public void onFinish() {
                // The listener is told first, then running is cleared so a later intent can start
                // a new read.
                if (contactLoadingListener!=null){
                    contactLoadingListener.onFinished();
                }
                running = false;
            }
        });
    }

    /**
     * Static, so it outlives the service instance. Pass null to detach and fall back to filling
     * ContactsFragment.contactsList.
     */
    private static ContactLoadingListener contactLoadingListener;
    public static void setContactLoadingListener(ContactLoadingListener contactLoadingListener){
        ContactUploadService.contactLoadingListener = contactLoadingListener;
    }
    public interface ContactLoadingListener{
        void onContactLoaded(Contact contact,int current, int total);
        void onFinished();
    }
}
