package com.raltavio.backupandrestore.contact;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;

import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.activity.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import robohost.AppStart;
import robohost.Device;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** WhatsApp voice, video and chat rows for a contact that has WhatsApp data rows. */
@RunWith(RobolectricTestRunner.class)
public class ProfileWhatsAppTest {

    @Test
    public void voiceVideoAndChatRowsOpenWhatsAppOnlyForAContactWhoHasIt() {
        MainActivity home = AppStart.home();
        UserProfileActivity profile = ProfileRows.open(home, "Priya Patel");
        View whatsApp = profile.findViewById(R.id.whatsAppLayout);
        assertEquals(View.VISIBLE, whatsApp.getVisibility());

        Host.click(whatsApp.findViewById(R.id.txtTitle0));
        assertWhatsAppCall(Device.WHATSAPP_VOICE_CALL, Host.lastOutside());
        Host.click(whatsApp.findViewById(R.id.txtTitle1));
        assertWhatsAppCall(Device.WHATSAPP_VIDEO_CALL, Host.lastOutside());
        Host.click(whatsApp.findViewById(R.id.txtTitle2));
        Intent chat = Host.lastOutside();
        assertEquals(Arrays.asList(Intent.ACTION_SENDTO, "com.whatsapp", "smsto:9123456780"),
                Arrays.asList(chat.getAction(), chat.getPackage(), chat.getDataString()));

        Host.back();
        profile = ProfileRows.open(home, "Rohan Mehta");
        assertEquals(View.GONE, profile.findViewById(R.id.whatsAppLayout).getVisibility());
    }

    /** A call opens WhatsApp on Priya's data row of that kind. */
    private static void assertWhatsAppCall(String kind, Intent intent) {
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, "com.whatsapp", kind),
                Arrays.asList(intent.getAction(), intent.getPackage(), intent.getType()));
        assertEquals("content://com.android.contacts/data", intent.getData().toString().replaceAll("/[0-9]+$", ""));
        try (Cursor row = Host.top().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "_id = ?",
                new String[]{intent.getData().getLastPathSegment()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(kind, row.getString(row.getColumnIndex("mimetype")));
            assertEquals("Priya Patel", row.getString(row.getColumnIndex("display_name")));
        }
    }
}
