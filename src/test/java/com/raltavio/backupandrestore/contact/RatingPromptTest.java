package com.raltavio.backupandrestore.contact;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import robohost.AppStart;
import robohost.Host;
import robohost.ProcessExit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Back on home offers the rating prompt; rate opens the store page, cancel closes the app. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    @Test
    public void rateOpensTheStorePageAndCancelClosesTheHomeInFrontEvenAfterARescan() {
        MainActivity home = AppStart.home();
        Host.back();
        Dialog prompt = Host.dialog();
        assertEquals("Love " + home.getString(R.string.app_name) + "?", prompt.<TextView>findViewById(R.id.title1).getText().toString());
        Host.click(prompt.findViewById(R.id.btnRateNow));
        Intent store = Host.lastOutside();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(), store.getDataString());
        assertNull(Host.dialog());
        assertSame(home, Host.top());

        // A re-scan opens a new home; Back there, then cancel, closes that home and ends the app.
        home.onOptionsItemSelected(Steps.item(home, R.id.action_rescan));
        assertTrue(Host.waitFor(() -> Host.top() instanceof MainActivity && Host.top() != home, 20_000));
        MainActivity fresh = (MainActivity) Host.top();
        Host.back();
        ProcessExit.watch();
        try {
            Host.click(Host.dialog().findViewById(R.id.btnCancel));
        } finally {
            ProcessExit.stop();
        }
        assertEquals(Integer.valueOf(0), ProcessExit.status());
        assertTrue(fresh.isFinishing());
        assertNull(Host.top());
    }
}
