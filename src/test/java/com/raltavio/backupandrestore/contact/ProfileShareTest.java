package com.raltavio.backupandrestore.contact;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.raltavio.backupandrestore.contact.activity.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;

/** Share in the profile's menu sends the contact as a vCard. */
@RunWith(RobolectricTestRunner.class)
public class ProfileShareTest {

    @Test
    public void shareSendsTheContactsVCard() {
        UserProfileActivity profile = ProfileRows.open(AppStart.home(), "Rohan Mehta");
        Steps.menu(profile, R.id.menu_share);

        Intent share = Host.lastOutside();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/x-vcard", share.getType());
        assertEquals("Rohan Mehta", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey(profile.contactID)),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static String lookupKey(String contactId) {
        try (Cursor contact = Host.top().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts._ID + " = ?", new String[]{contactId}, null)) {
            contact.moveToFirst();
            assertEquals("Rohan Mehta", contact.getString(1));
            return contact.getString(0);
        }
    }
}
