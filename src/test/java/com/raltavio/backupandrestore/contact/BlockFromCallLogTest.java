package com.raltavio.backupandrestore.contact;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.activity.BlockListActivity;
import com.raltavio.backupandrestore.contact.activity.CallLogsForBlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Numbers picked from the call log and from the contacts, found by search and ticked, are blocked. */
@RunWith(RobolectricTestRunner.class)
public class BlockFromCallLogTest {

    @Test
    public void searchedAndTickedCallersAndContactsAreAddedToTheBlockList() {
        BlockListActivity list = BlockSteps.openBlockList(AppStart.home());

        pick(list, R.id.action_from_call_log, "From Call Logs", "7012");
        pick(list, R.id.action_from_contacts, "From Contacts", "kavya");

        assertEquals(list, Host.top());
        assertEquals(Arrays.asList("7012345678", "9447055667"), BlockSteps.savedNumbers());
        assertEquals(Arrays.asList("94470 55667", "+91 70123 45678"), BlockSteps.shownNumbers(list));
    }

    @Test
    public void aContactTickedBeforeTheSearchIsClearedIsTheOneBlocked() {
        BlockListActivity list = BlockSteps.openBlockList(AppStart.home());
        Activity picker = Steps.menu(list, R.id.action_from_contacts);
        RecyclerView rows = picker.findViewById(R.id.callLogsForBlockRecycler);
        assertTrue(Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1, 5_000));
        int all = rows.getAdapter().getItemCount();

        BlockSteps.type(picker, R.id.edtSearch, "kavya");
        Host.click(Steps.row(rows, 0).findViewById(R.id.mainLayout));
        BlockSteps.type(picker, R.id.edtSearch, "");
        assertEquals(all, rows.getAdapter().getItemCount());
        Host.click(picker.findViewById(R.id.fabDone));
        assertEquals(Arrays.asList("9447055667"), BlockSteps.savedNumbers());
    }

    /** Opens the picker from the block list's menu, searches, ticks the one row found, taps done. */
    private static void pick(BlockListActivity list, int itemId, String title, String search) {
        Activity picker = Steps.menu(list, itemId);
        assertTrue(picker instanceof CallLogsForBlockActivity);
        assertEquals(title, ((CallLogsForBlockActivity) picker).getSupportActionBar().getTitle());
        RecyclerView rows = picker.findViewById(R.id.callLogsForBlockRecycler);
        assertTrue(Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1, 5_000));

        BlockSteps.type(picker, R.id.edtSearch, search);
        assertEquals(1, rows.getAdapter().getItemCount());
        Host.click(Steps.row(rows, 0).findViewById(R.id.mainLayout));
        assertEquals("1 selected", picker.<TextView>findViewById(R.id.txtSelectedCount).getText().toString());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.fabDone).getVisibility());
        Host.click(picker.findViewById(R.id.fabDone));
    }
}
