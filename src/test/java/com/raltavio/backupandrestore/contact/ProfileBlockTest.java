package com.raltavio.backupandrestore.contact;

import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.activity.UserProfileActivity;
import com.raltavio.backupandrestore.contact.models.BlockData;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;

/** J12: Block in the profile's menu blocks the contact's number, and a second tap unblocks it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileBlockTest {

    @Test
    public void blockSavesTheNumberAndUnblockRemovesItAskingWhichWhenThereAreTwo() {
        MainActivity home = AppStart.home();
        UserProfileActivity profile = ProfileRows.open(home, "Aarav Sharma");
        assertEquals("Block", ProfileRows.item(profile, R.id.menu_block).getTitle());

        ProfileRows.menu(profile, R.id.menu_block);
        assertEquals(Collections.singletonList("919876543210"), blocked());
        assertEquals("Unblock", ProfileRows.item(profile, R.id.menu_block).getTitle());

        ProfileRows.menu(profile, R.id.menu_block);
        assertEquals(Collections.emptyList(), blocked());
        assertEquals("Block", ProfileRows.item(profile, R.id.menu_block).getTitle());

        // Rohan has two numbers: the dialog asks which one to block.
        Host.back();
        profile = ProfileRows.open(home, "Rohan Mehta");
        ProfileRows.menu(profile, R.id.menu_block);
        ViewGroup choices = Host.dialog().findViewById(R.id.linear_data);
        assertEquals(2, choices.getChildCount());
        Host.click(choices.getChildAt(1));
        assertEquals(Collections.singletonList("912226543210"), blocked());
    }

    /** The numbers saved in the blockedContacts preference. */
    private static List<String> blocked() {
        List<BlockData> saved = new Gson().fromJson(PreferenceManager.getBlockContacts(),
                new TypeToken<List<BlockData>>() {
                }.getType());
        List<String> numbers = new ArrayList<>();
        for (BlockData data : saved) numbers.add(data.getNumber());
        return numbers;
    }
}
