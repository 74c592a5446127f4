package com.raltavio.backupandrestore.contact;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.MenuItem;

import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.activity.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The star in the profile's toolbar stars and unstars the contact in the address book. */
@RunWith(RobolectricTestRunner.class)
public class ProfileStarTest {

    @Test
    public void theStarMarksAndUnmarksTheContactAndShowsItsState() {
        MainActivity home = AppStart.home();
        UserProfileActivity profile = ProfileRows.open(home, "Rohan Mehta");
        assertEquals(0, starred(profile.contactID));

        MenuItem star = Steps.item(profile, R.id.menu_fav);
        Steps.menu(profile, R.id.menu_fav);
        assertEquals(1, starred(profile.contactID));
        assertEquals(R.drawable.icn_fav_selected, shadowOf(star.getIcon()).getCreatedFromResId());

        Steps.menu(profile, R.id.menu_fav);
        assertEquals(0, starred(profile.contactID));
        assertEquals(R.drawable.icn_fav, shadowOf(star.getIcon()).getCreatedFromResId());

        // A starred contact's profile opens with the star lit.
        Host.back();
        profile = ProfileRows.open(home, "Priya Patel");
        assertEquals(R.drawable.icn_fav_selected,
                shadowOf(Steps.item(profile, R.id.menu_fav).getIcon()).getCreatedFromResId());
        Steps.menu(profile, R.id.menu_fav);
        assertEquals(0, starred(profile.contactID));
    }

    private static int starred(String contactId) {
        try (Cursor contact = Host.top().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.STARRED}, ContactsContract.Contacts._ID + " = ?",
                new String[]{contactId}, null)) {
            contact.moveToFirst();
            return contact.getInt(0);
        }
    }
}
