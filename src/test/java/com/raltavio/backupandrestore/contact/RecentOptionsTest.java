package com.raltavio.backupandrestore.contact;

import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A recent call's options: call back, SMS, add to contacts, block / unblock, details. */
@RunWith(RobolectricTestRunner.class)
public class RecentOptionsTest {

    @Test
    public void aTappedCallOpensItsOptionsAndEachOptionActsOnItsNumber() {
        RecyclerView list = RecentsTest.open(AppStart.home());
        int unknownRow = RecentsTest.labels(list).indexOf("+91 70123 45678");
        int savedRow = RecentsTest.labels(list).indexOf("Aarav Sharma");

        // The missed call from an unknown number: its options, with Add to contacts.
        Host.click(RecentsTest.row(list, unknownRow).findViewById(R.id.detailLayout));
        View unknown = RecentsTest.row(list, unknownRow);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.optionsLinear).getVisibility());
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.addToContactLinear).getVisibility());

        Host.click(unknown.findViewById(R.id.imgCall));
        assertEquals(Intent.ACTION_CALL, Host.lastOutside().getAction());
        assertEquals("tel:7012345678", Host.lastOutside().getDataString());
        Host.click(unknown.findViewById(R.id.sendMessageLinear));
        assertEquals(Intent.ACTION_VIEW, Host.lastOutside().getAction());
        assertEquals("sms:7012345678", Host.lastOutside().getDataString());
        Host.click(unknown.findViewById(R.id.addToContactLinear));
        assertEquals(ContactsContract.Intents.Insert.ACTION, Host.lastOutside().getAction());
        assertEquals("7012345678", Host.lastOutside().getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // Block, then unblock: the blockedContacts list and the option's label follow.
        Host.click(unknown.findViewById(R.id.blockReportLinear));
        assertEquals("Contact blocked.", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManager.getBlockContacts().contains("\"7012345678\""));
        assertEquals("Unblock", RecentsTest.row(list, unknownRow).<TextView>findViewById(R.id.txtBlockReport).getText().toString());
        Host.click(RecentsTest.row(list, unknownRow).findViewById(R.id.blockReportLinear));
        assertEquals("Contact unblocked.", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getBlockContacts().contains("7012345678"));
        assertEquals("Block spam", RecentsTest.row(list, unknownRow).<TextView>findViewById(R.id.txtBlockReport).getText().toString());

        // A saved contact's call: only one row is open, and it has no Add to contacts.
        Host.click(RecentsTest.row(list, savedRow).findViewById(R.id.detailLayout));
        assertEquals(View.GONE, RecentsTest.row(list, unknownRow).findViewById(R.id.optionsLinear).getVisibility());
        View saved = RecentsTest.row(list, savedRow);
        assertEquals(View.VISIBLE, saved.findViewById(R.id.optionsLinear).getVisibility());
        assertEquals(View.GONE, saved.findViewById(R.id.addToContactLinear).getVisibility());

        // Details opens the caller's profile.
        Host.click(saved.findViewById(R.id.detailLinear));
        assertTrue(Host.top() instanceof UserProfileActivity);
        assertEquals("9876543210", ((UserProfileActivity) Host.top()).contactNumber);
    }
}
