package com.raltavio.backupandrestore.contact;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import robohost.AppStart;
import robohost.Host;
import robohost.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The caller-ID card for unknown numbers on incoming and outgoing calls. */
@RunWith(RobolectricTestRunner.class)
public class CallerIdCardTest {

    @Test
    public void anUnknownListedCallerGetsACardWithNameAndPlaceAContactOrAMissGetsNone() throws Exception {
        AppStart.home();

        // Ringing from a number whosthat knows: the card names the caller; the answer is cached.
        Phone.ring("+919845012345");
        assertTrue(Host.waitFor(() -> card() != null, 10_000));
        assertEquals("Ravi Kumar", text(R.id.tvName));
        JSONObject cached = PreferenceManager.getSearchedContactsByCall();
        assertEquals("Ravi Kumar", cached.getJSONObject("9845012345").getString("name"));
        Host.click(card().findViewById(R.id.ivClose));
        assertNull(card());
        Phone.hangUp("+919845012345");

        // A contact calling in local format (Ananya, 098450 77881) gets no card, not the last caller's.
        Phone.ring("098450 77881");
        assertFalse(Host.waitFor(() -> card() != null, 2_000));
        Phone.hangUp("098450 77881");

        // Dialling a number no lookup knows: no card, nothing cached.
        Phone.dial("+916300112233");
        assertFalse(Host.waitFor(() -> card() != null, 2_000));
        assertFalse(PreferenceManager.getSearchedContactsByCall().has("6300112233"));

        // Dialling a number only truesearch knows: name, number and place; a swipe sideways dismisses it.
        Phone.dial("+918826054321");
        assertTrue(Host.waitFor(() -> card() != null, 10_000));
        assertEquals("Sunita Verma", text(R.id.tvName));
        assertEquals("+91 88260 54321", text(R.id.tvNumber));
        assertEquals("New Delhi, Delhi", text(R.id.tvLocation));
        swipe(card(), 500);
        assertNull(card());
    }

    /** The caller-ID card: the overlay window (TYPE_PHONE) the app has added, or null. */
    private static View card() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) {
                return view;
            }
        }
        return null;
    }

    private static String text(int id) {
        return card().<TextView>findViewById(id).getText().toString();
    }

    /** A finger put on the card, moved dx pixels sideways and lifted. */
    private static void swipe(View view, int dx) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 5 + dx, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5 + dx, 5, 0));
        Host.settle();
    }
}
