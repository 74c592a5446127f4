/*
 * IntentService that reads the device contacts through FetchContacts and hands each one either to
 * a registered listener or, when none is set, to the static ContactsFragment.contactsList. Two
 * static fields carry state between callers and the service: running must be true before the
 * intent arrives and is cleared when the reader finishes, and the listener set through
 * setContactLoadingListener decides where contacts go. A start intent needs the extra contactId
 * equal to "100".
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.fragments.ContactsFragment;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.Contact;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.FetchContacts;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactUploadService extends IntentService
{
    /**
     * Public flag shared with callers: work starts only while it is true, and onFinish sets it
     * back to false.
     */
    public static boolean running = false;
    /**
     * Static, so it outlives any single service instance; setting it to null routes contacts into
     * ContactsFragment.contactsList instead.
     */
    private static ContactLoadingListener contactLoadingListener;
    Type type = new TypeToken<List<Contact>>()
    {
    }.getType();

    public ContactUploadService()
    {
        super(ContactUploadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // IntentService runs this on its worker thread, one intent at a time. An intent that has
        // extras must carry contactId, since equals is called on that value directly.
        if (intent != null && intent.getExtras() != null && intent.getStringExtra("contactId").equals("100"))
        {
            if (running)
            {
                Log.e("service called 2 times", "contacts uploading true");
                uploadContact();
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    public void uploadContact()
    {
        new FetchContacts(getApplicationContext()).fastestContactRead(new FetchContacts.contactObserver()
        {
            @Override
            public void contact(Contact contacts, int id, int total)
            {
                // The shared list is created lazily, and contacts are appended in the order the
                // reader reports them.
                if (ContactsFragment.contactsList == null)
                {
                    ContactsFragment.contactsList = new ArrayList<Contact>();
                }
                if (contactLoadingListener == null)
                {
                    ContactsFragment.contactsList.add(contacts);
                } else
                {
                    contactLoadingListener.onContactLoaded(contacts, id, total);
                }
            }

            @Override
            public void onFinish()
            {

                // The listener hears onFinished only if it is set at the moment the reader
                // finishes; running is cleared either way, so a later start must set it again.
                if (contactLoadingListener != null)
                {
                    contactLoadingListener.onFinished();
                }
                running = false;
            }
        });
    }

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public static void setContactLoadingListener(ContactLoadingListener contactLoadingListener)
    {
        ContactUploadService.contactLoadingListener = contactLoadingListener;
    }

    public interface ContactLoadingListener
    {
        void onContactLoaded(Contact contact, int index, int total);

        void onFinished();
    }
}
