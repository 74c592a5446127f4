package com.raltavio.backupandrestore.contact;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contact.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contact.models.Contact;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Delete in the profile's menu, once confirmed, removes the contact and its cached entry. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDeleteTest {

    @Test
    public void deleteAsksFirstThenRemovesTheContactFromTheAddressBookAndTheCachedList() {
        UserProfileActivity profile = ProfileRows.open(AppStart.home(), "Rohan Mehta");
        String id = profile.contactID;

        // Cancel keeps him.
        Steps.menu(profile, R.id.menu_delete);
        Host.click(((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, rows(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts._ID, id));

        Steps.menu(profile, R.id.menu_delete);
        List<String> cached = cachedIds();
        assertTrue(cached.remove(id));
        Host.click(((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, rows(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts._ID, id));
        assertEquals(0, rows(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.CONTACT_ID, id));
        assertEquals(0, rows(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.CONTACT_ID, id));
        assertEquals(cached, cachedIds());
    }

    /** The contact ids in the cached contactList preference. */
    private static List<String> cachedIds() {
        List<Contact> cached = new Gson().fromJson(PreferenceManager.getContactList(), new TypeToken<List<Contact>>() {
        }.getType());
        List<String> ids = new ArrayList<>();
        for (Contact contact : cached) ids.add(contact.getContactID());
        return ids;
    }

    private static int rows(Uri uri, String column, String value) {
        try (Cursor cursor = Host.top().getContentResolver().query(uri, null, column + " = ?", new String[]{value}, null)) {
            return cursor.getCount();
        }
    }
}
