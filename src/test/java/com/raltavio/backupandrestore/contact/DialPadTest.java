package com.raltavio.backupandrestore.contact;

import android.content.Intent;
import android.media.SoundPool;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.activity.MainActivity;
import com.raltavio.backupandrestore.contact.fragments.DiallerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dial pad: keys with tones, the first matching contact suggested, delete, call. */
@RunWith(RobolectricTestRunner.class)
public class DialPadTest {

    @Test
    public void keysTypeWithTonesTheFirstMatchIsSuggestedAndItsNumberIsCalled() {
        DialPad pad = DialPad.open(AppStart.home());
        ShadowSoundPool tones = pad.tones();

        // An empty number calls nobody.
        int sent = Host.outside().size();
        Host.click(pad.view(R.id.icnCall));
        assertEquals(sent, Host.outside().size());

        pad.type(9);
        pad.type(1);
        assertEquals("91", pad.number());
        assertEquals("Aarav Sharma", pad.suggestedName());
        pad.type(2);
        assertEquals("912", pad.number());
        assertTrue(tones.wasResourcePlayed(R.raw.key9) && tones.wasResourcePlayed(R.raw.key1) && tones.wasResourcePlayed(R.raw.key2));
        assertEquals("Priya Patel", pad.suggestedName());
        assertEquals("9123456780", pad.<TextView>view(R.id.txtSearchedNumber).getText().toString());

        Host.click(pad.view(R.id.txtSearchedName));
        assertEquals("9123456780", pad.number());
        Host.click(pad.view(R.id.icnCall));
        Intent call = Host.lastOutside();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9123456780", call.getDataString());

        Host.click(pad.view(R.id.icnBack));
        assertEquals("912345678", pad.number());
        Host.longClick(pad.view(R.id.icnBack));
        assertEquals("", pad.number());
        assertEquals(View.GONE, pad.view(R.id.searchDataLayout).getVisibility());
        Host.click(pad.view(R.id.icnCall));
        assertEquals(sent + 1, Host.outside().size());
    }

    /** The dial pad page of home, reached by its tab. */
    static final class DialPad {
        final MainActivity home;
        final DiallerFragment fragment;

        private DialPad(MainActivity home, DiallerFragment fragment) {
            this.home = home;
            this.fragment = fragment;
        }

        static DialPad open(MainActivity home) {
            Steps.tab(home, 1);
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DiallerFragment) return new DialPad(home, (DiallerFragment) fragment);
            }
            throw new IllegalStateException("no dial pad");
        }

        <T extends View> T view(int id) {
            return fragment.getView().findViewById(id);
        }

        /** Taps key 0..9, 10 (*) or 11 (#). */
        void type(int key) {
            Host.click(view(home.getResources().getIdentifier("num_" + key, "id", home.getPackageName())));
        }

        String number() {
            return this.<EditText>view(R.id.edtNumber).getText().toString();
        }

        String suggestedName() {
            return view(R.id.searchDataLayout).getVisibility() == View.VISIBLE
                    ? this.<TextView>view(R.id.txtSearchedName).getText().toString() : null;
        }

        /** The sound pool the pad plays its key tones on. */
        ShadowSoundPool tones() {
            try {
                Field playSound = DiallerFragment.class.getDeclaredField("playSound");
                playSound.setAccessible(true);
                Object player = playSound.get(fragment);
                Field pool = player.getClass().getDeclaredField("soundPool");
                pool.setAccessible(true);
                return shadowOf((SoundPool) pool.get(player));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
