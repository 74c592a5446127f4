package com.raltavio.backupandrestore.contact;

import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.utils.ContactUploadService;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The first read of the address book fills the cached contact list. */
@RunWith(RobolectricTestRunner.class)
public class FirstContactReadTest {

    @Test
    public void theFirstStartReadsTheAddressBookAndHomeReadsItAgainWhenTheCacheIsEmpty() throws Exception {
        MainActivity home = AppStart.home();
        String cached = PreferenceManager.getContactList();
        for (String name : new String[]{"Aarav Sharma", "Priya Patel", "Rohan Mehta", "Vikram Singh", "9876543210"}) {
            assertTrue(name, cached.contains(name));
        }
        // A contact with a name and no number is left out.
        assertFalse(cached.contains("Meera"));
        assertFalse(PreferenceManager.getOtherContactsData().contains("Meera"));
        assertEquals("[]", PreferenceManager.getNotFoundContactList());

        Steps.addContact("Zoya Khan", "9000011111");

        home.finish();
        PreferenceManager.setContactList("");
        Host.launch();
        assertTrue(Host.waitFor(() -> Host.top() instanceof MainActivity && !ContactUploadService.running, 10_000));
        assertTrue(PreferenceManager.getContactList().contains("Zoya Khan"));
    }
}
