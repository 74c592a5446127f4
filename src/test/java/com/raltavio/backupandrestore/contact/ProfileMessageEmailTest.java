package com.raltavio.backupandrestore.contact;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.activity.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;

/** SMS and e-mail from the profile, with the chooser when the contact has several numbers. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMessageEmailTest {

    @Test
    public void messageAsksWhichOfTwoNumbersAndEmailWritesToTheOnlyAddress() {
        MainActivity home = AppStart.home();
        UserProfileActivity profile = ProfileRows.open(home, "Rohan Mehta");

        Host.click(profile.findViewById(R.id.lyt_msg));
        ViewGroup choices = Host.dialog().findViewById(R.id.linear_data);
        assertEquals(Arrays.asList("+91 99887 76655", "Mobile", "+91 22 2654 3210", "Work"), AppStart.texts(choices));
        Host.click(choices.getChildAt(1));
        Intent sms = Host.lastOutside();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms", sms.getScheme());
        assertEquals("+91 22 2654 3210", sms.getData().getSchemeSpecificPart());

        Host.click(profile.findViewById(R.id.lyt_email));
        Intent chooser = Host.lastOutside();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("rohan.mehta@example.com", email.getData().getSchemeSpecificPart());

        // A contact without an e-mail address has no e-mail action; one number is messaged at once.
        Host.back();
        profile = ProfileRows.open(home, "Priya Patel");
        assertEquals(View.GONE, profile.findViewById(R.id.lyt_email).getVisibility());
        Host.click(profile.findViewById(R.id.lyt_msg));
        assertEquals("9123456780", Host.lastOutside().getData().getSchemeSpecificPart());
    }
}
