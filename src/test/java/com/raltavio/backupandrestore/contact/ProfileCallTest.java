package com.raltavio.backupandrestore.contact;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.activity.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;

/** The contact row's call icon and the profile's call rows call through CommonUtils.makeCall. */
@RunWith(RobolectricTestRunner.class)
public class ProfileCallTest {

    @Test
    public void theRowsCallIconTheNumberRowsAndTheCallChooserCallTheNumberTapped() {
        MainActivity home = AppStart.home();
        Host.click(ProfileRows.row(home, "Aarav Sharma").findViewById(R.id.imgCall));
        assertCall("tel:9876543210", Host.lastOutside());

        // Rohan's profile: each number row calls its own number.
        UserProfileActivity profile = ProfileRows.open(home, "Rohan Mehta");
        LinearLayout numbers = profile.findViewById(R.id.phoneNumbersLayout);
        assertEquals(2, numbers.getChildCount());
        for (int i = 0; i < numbers.getChildCount(); i++) {
            View row = numbers.getChildAt(i);
            Host.click(row.findViewById(R.id.numberLayout));
            assertCall("tel:" + ((TextView) row.findViewById(R.id.txtNumber)).getText(), Host.lastOutside());
        }

        // Call with two numbers asks which one; the work number is called as saved.
        int sent = Host.outside().size();
        Host.click(profile.findViewById(R.id.lyt_call));
        assertEquals(sent, Host.outside().size());
        ViewGroup choices = Host.dialog().findViewById(R.id.linear_data);
        assertEquals(2, choices.getChildCount());
        Host.click(choices.getChildAt(1));
        assertCall("tel:+91 22 2654 3210", Host.lastOutside());
    }

    private static void assertCall(String uri, Intent intent) {
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }
}
