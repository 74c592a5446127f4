package com.raltavio.backupandrestore.contact;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.activity.BackupRestoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import robohost.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A backup's contacts with check boxes; the marked ones are written into the address book. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    @Test
    public void previewListsTheBackupsContactsAndRestoreWritesTheMarkedOnesIntoTheAddressBook() {
        BackupRestoreActivity preview = Steps.preview(
                Steps.place(Steps.backUpNow(AppStart.home()), R.id.localBackupsLayout));

        RecyclerView list = preview.findViewById(R.id.backedUpContactList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            names.add(holder.itemView.<TextView>findViewById(R.id.txtUserName).getText().toString());
            assertFalse(holder.itemView.<AppCompatCheckBox>findViewById(R.id.chkContact).isChecked());
        }
        assertEquals(Arrays.asList("Aarav Sharma", "Ananya Iyer", "Kavya Nair", "Meera Joshi", "Priya Patel",
                "Rohan Mehta", "Suresh Kumar", "Vikram Singh"), names);
        assertEquals("Mo : +91 98765 43210\n",
                Steps.row(list, 0).<TextView>findViewById(R.id.txtNumber).getText().toString());
        assertFalse(Steps.item(preview, R.id.menu_restore_selected).isVisible());

        // Mark all ticks every contact and offers Restore.
        Steps.menu(preview, R.id.menu_mark);
        assertTrue(Steps.row(list, 0).<AppCompatCheckBox>findViewById(R.id.chkContact).isChecked());
        assertTrue(Steps.item(preview, R.id.menu_restore_selected).isVisible());

        Dialog progress = Steps.restore(preview);
        TextView count = progress.findViewById(R.id.tvcount);
        assertTrue(count.getText().toString().startsWith("8/8 Contact restore"));
        assertNotNull(count.getTypeface());
        assertNotEquals(Typeface.DEFAULT, count.getTypeface());
        assertFalse(progress.isShowing());
        assertEquals("8 contacts are restored.", ShadowToast.getTextOfLatestToast());

        // Each contact is in the address book twice now; Rohan's copy has his work number and e-mail.
        assertEquals(16, rows(ContactsContract.Contacts.CONTENT_URI, null, null));
        assertEquals(2, rows(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                "display_name = ? AND data1 = ? AND data2 = ?", "Rohan Mehta", "+91 22 2654 3210",
                String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK)));
        assertEquals(2, rows(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                "display_name = ? AND data1 = ?", "Rohan Mehta", "rohan.mehta@example.com"));
        assertEquals(2, rows(ContactsContract.Contacts.CONTENT_URI, "display_name = ?", "Meera Joshi"));
        // Each restored contact has one name, holding all its parts.
        assertEquals(16, rows(ContactsContract.Data.CONTENT_URI, "mimetype = ?",
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE));
    }

    private static int rows(android.net.Uri uri, String selection, String... args) {
        try (Cursor cursor = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }
}
