package com.raltavio.backupandrestore.contact;

import android.view.ViewGroup;

import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.activity.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import robohost.AppStart;
import robohost.Host;
import robohost.Phone;

import static org.junit.Assert.assertEquals;

/**
 * Block in the profile's menu blocks the contact's number (calls from it are then ended),
 * and a second tap unblocks it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileBlockTest {

    @Test
    public void blockSavesTheNumberAndUnblockRemovesItAskingWhichWhenThereAreTwo() {
        MainActivity home = AppStart.home();
        UserProfileActivity profile = ProfileRows.open(home, "Aarav Sharma");
        assertEquals("Block", Steps.item(profile, R.id.menu_block).getTitle());

        Steps.menu(profile, R.id.menu_block);
        assertEquals(Collections.singletonList("9876543210"), BlockSteps.savedNumbers());
        assertEquals("Unblock", Steps.item(profile, R.id.menu_block).getTitle());

        // The reopened profile still says Unblock, and a call from the number is ended.
        Host.back();
        profile = ProfileRows.open(home, "Aarav Sharma");
        assertEquals("Unblock", Steps.item(profile, R.id.menu_block).getTitle());
        Phone.ring("+919876543210");
        assertEquals(Collections.singletonList("+919876543210"), Phone.ended());
        assertEquals("Blocked", ShadowToast.getTextOfLatestToast());

        Steps.menu(profile, R.id.menu_block);
        assertEquals(Collections.emptyList(), BlockSteps.savedNumbers());
        assertEquals("Block", Steps.item(profile, R.id.menu_block).getTitle());

        // Rohan has two numbers: the dialog asks which one to block.
        Host.back();
        profile = ProfileRows.open(home, "Rohan Mehta");
        Steps.menu(profile, R.id.menu_block);
        ViewGroup choices = Host.dialog().findViewById(R.id.linear_data);
        assertEquals(2, choices.getChildCount());
        Host.click(choices.getChildAt(1));
        assertEquals(Collections.singletonList("2226543210"), BlockSteps.savedNumbers());
    }
}
