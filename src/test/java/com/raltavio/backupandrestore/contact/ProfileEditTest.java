package com.raltavio.backupandrestore.contact;

import android.content.Intent;
import android.provider.ContactsContract;

import com.raltavio.backupandrestore.contact.activity.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;

/** Edit in the profile's menu opens the system's contact editor on the contact. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @Test
    public void editOpensTheSystemEditorOnTheContact() {
        UserProfileActivity profile = ProfileRows.open(AppStart.home(), "Rohan Mehta");
        Steps.menu(profile, R.id.menu_edit);

        Intent edit = Host.lastOutside();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + profile.contactID, edit.getDataString());
        assertEquals("3", profile.contactID);
    }
}
