package com.raltavio.backupandrestore.contact;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;

import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.utils.ContactUploadService;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J2: the first read of the address book fills the cached contact list. */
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

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Zoya Khan").build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "9000011111").build());
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

        home.finish();
        PreferenceManager.setContactList("");
        Host.launch();
        assertTrue(Host.waitFor(() -> Host.top() instanceof MainActivity && !ContactUploadService.running, 10_000));
        assertTrue(PreferenceManager.getContactList().contains("Zoya Khan"));
    }
}
