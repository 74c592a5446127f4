package com.raltavio.backupandrestore.contact;

import android.support.v7.widget.RecyclerView;

import com.raltavio.backupandrestore.contact.activity.BlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;

/**
 * The block list from home's menu shows the saved entries newest first, refreshes when the
 * pattern screens it opens save, and a row's Unblock removes that entry.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockListTest {

    @Test
    public void showsSavedEntriesNewestFirstRefreshesOnReturnAndUnblocksTheTappedRow() {
        BlockListActivity list = BlockSteps.openBlockList(AppStart.home());
        assertEquals(Collections.emptyList(), BlockSteps.shownNumbers(list));

        BlockSteps.addNumber(list, R.id.action_begins_with, "140");
        assertEquals(list, Host.top());
        assertEquals(Arrays.asList("140?"), BlockSteps.shownNumbers(list));
        BlockSteps.addNumber(list, R.id.action_contains, "555");
        BlockSteps.addNumber(list, R.id.action_add_number, "6300112233");
        assertEquals(Arrays.asList("6300112233", "?555?", "140?"), BlockSteps.shownNumbers(list));

        // Unblocking the middle row removes "contains 555", on screen and in the saved list.
        RecyclerView recycler = list.findViewById(R.id.blockListRecycler);
        Host.click(Steps.row(recycler, 1).findViewById(R.id.unblock));
        assertEquals(Arrays.asList("6300112233", "140?"), BlockSteps.shownNumbers(list));
        assertEquals(Arrays.asList("140%", "6300112233"), BlockSteps.savedNumbers());
    }
}
