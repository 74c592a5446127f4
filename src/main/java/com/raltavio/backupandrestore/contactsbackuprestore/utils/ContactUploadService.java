/*
 * Reads the device contacts on an IntentService worker thread through FetchContacts. Each contact
 * goes to a registered ContactLoadingListener or, when none is set, to the static
 * ContactsFragment.contactsList. The static running flag gates the work: onHandleIntent reads only
 * when the flag is already true, and the finish callback clears it. The listener is static too, so
 * it outlives any one service instance and stays set until replaced, for example with null.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contactsbackuprestore.fragments.ContactsFragment;
import com.raltavio.backupandrestore.contactsbackuprestore.models.Contact;
import com.raltavio.backupandrestore.contactsbackuprestore.models.FetchContacts;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactUploadService extends IntentService {
    public static boolean running;
    Type type = new TypeToken<List<Contact>>() {}.getType();
    private static ContactLoadingListener contactLoadingListener;

    public ContactUploadService() {
        super(ContactUploadService.class.getName());
    }



    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent with extras must carry the contactId string, since a missing one comes back
        // null here.
        if(intent!=null && intent.getExtras()!=null && intent.getStringExtra("contactId").equals("100")){
            // running must already be true; this method never sets it.
            if(running){
                Log.e("service called 2 times","contacts uploading "+running);
                uploadContact();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void uploadContact() {
        new FetchContacts(getApplicationContext()).fastestContactRead(new FetchContacts.contactObserver() {
            @Override
            public void contact(Contact contact, int index, int count) {
                // Created when null so the fallback add below has a list.
                if(ContactsFragment.contactsList ==null){
                    ContactsFragment.contactsList= new ArrayList<>();
                }
                if(contactLoadingListener!=null) {
                    contactLoadingListener.onContactLoaded(contact, index, count);
                }else {
                    ContactsFragment.contactsList.add(contact);
                }
            }

            @Override
            public void onFinish() {
                if(contactLoadingListener!=null)
                contactLoadingListener.onFinished();
                // Cleared even with no listener, so later intents do nothing until running is set
                // again.
                running=false;
            }
        });
    }
    /**
     * Replaces the one shared listener; null sends contacts back to the static list.
     */
    public static void setContactLoadingListener(ContactLoadingListener listener){
        contactLoadingListener = listener;
    }
    public interface ContactLoadingListener{
        void onFinished();
        void onContactLoaded(Contact contact, int position, int count);
    }
}
