package com.raltavio.backupandrestore.contact;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.raltavio.backupandrestore.contact.activity.BackupRestoreActivity;
import com.raltavio.backupandrestore.contact.activity.MyBackupsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import robohost.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A contact with one number, backed up, deleted and restored, comes back whole. */
@RunWith(RobolectricTestRunner.class)
public class BackupRoundTripTest {

    @Test
    public void aDeletedContactComesBackFromTheBackupWithItsNameAndNumber() {
        MyBackupsActivity myBackups = Steps.backUpNow(AppStart.home());

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String id = kavya(resolver)[0];
        assertTrue(resolver.delete(ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{id}) > 0);
        assertNull(kavya(resolver));

        BackupRestoreActivity preview = Steps.preview(Steps.place(myBackups, R.id.localBackupsLayout));
        // Rows are A-Z: Aarav, Ananya, Kavya, ...
        Steps.tick(Steps.row(preview.findViewById(R.id.backedUpContactList), 2).findViewById(R.id.chkContact));
        Steps.restore(preview);
        assertEquals("1 contact is restored.", ShadowToast.getTextOfLatestToast());

        String[] back = kavya(resolver);
        assertEquals("Kavya Nair", back[1]);
        assertEquals("94470 55667", back[2]);
        assertEquals(String.valueOf(Phone.TYPE_MOBILE), back[3]);
    }

    /** Kavya's contact id, name, number and number type, or null when she is not in the address book. */
    private static String[] kavya(ContentResolver resolver) {
        try (Cursor phones = resolver.query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE},
                Phone.DISPLAY_NAME + " = ?", new String[]{"Kavya Nair"}, null)) {
            if (!phones.moveToFirst()) return null;
            assertEquals(1, phones.getCount());
            return new String[]{phones.getString(0), phones.getString(1), phones.getString(2), phones.getString(3)};
        }
    }
}
