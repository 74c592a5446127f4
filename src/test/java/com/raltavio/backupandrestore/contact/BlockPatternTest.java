package com.raltavio.backupandrestore.contact;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;

import com.raltavio.backupandrestore.contact.activity.BlockListActivity;
import com.raltavio.backupandrestore.contact.models.BlockData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The custom number screen, opened for begins-with, contains or a plain number, offers done
 * only for non-blank text and saves the number or the pattern with its kind.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockPatternTest {

    @Test
    public void doneSavesTheTypedNumberAsAnExactNumberOrABeginsWithOrContainsPattern() {
        BlockListActivity list = BlockSteps.openBlockList(AppStart.home());

        Activity add = Steps.menu(list, R.id.action_begins_with);
        assertTrue(add.<RadioButton>findViewById(R.id.chkBeginsWith).isChecked());
        View done = add.findViewById(R.id.fabDone);
        assertEquals(View.GONE, done.getVisibility());
        BlockSteps.type(add, R.id.edtNumber, "   ");
        assertEquals(View.GONE, done.getVisibility());
        BlockSteps.type(add, R.id.edtNumber, " 140 ");
        assertEquals(View.VISIBLE, done.getVisibility());
        Host.click(done);

        add = Steps.menu(list, R.id.action_contains);
        assertTrue(add.<RadioButton>findViewById(R.id.chkContains).isChecked());
        BlockSteps.type(add, R.id.edtNumber, "555");
        Host.click(add.findViewById(R.id.fabDone));

        add = Steps.menu(list, R.id.action_add_number);
        assertFalse(add.<RadioButton>findViewById(R.id.chkBeginsWith).isChecked());
        assertFalse(add.<RadioButton>findViewById(R.id.chkContains).isChecked());
        BlockSteps.type(add, R.id.edtNumber, "6300112233");
        Host.click(add.findViewById(R.id.fabDone));

        List<BlockData> saved = BlockSteps.saved();
        assertEquals(3, saved.size());
        assertEntry(saved.get(0), "140%", true, false);
        assertEntry(saved.get(1), "%555%", false, true);
        assertEntry(saved.get(2), "6300112233", false, false);
    }

    private static void assertEntry(BlockData entry, String number, boolean beginWith, boolean contains) {
        assertEquals(number, entry.getNumber());
        assertEquals(beginWith, entry.isBeginWith());
        assertEquals(contains, entry.isContainsInNumber());
    }
}
