package com.raltavio.backupandrestore.contact;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.raltavio.backupandrestore.contact.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import robohost.AppStart;
import robohost.Host;

import static org.junit.Assert.assertEquals;

/** The dial pad's editing rules: keys and Delete work at the cursor or on the selection; paste and suggestions stay in step. */
@RunWith(RobolectricTestRunner.class)
public class DialPadEditTest {

    @Test
    public void keysAndDeleteWorkAtTheCursorOrOnTheSelectionAndPastedOrTakenNumbersStayInStep() {
        MainActivity home = AppStart.home();
        DialPadTest.DialPad pad = DialPadTest.DialPad.open(home);
        EditText field = pad.view(R.id.edtNumber);
        ShadowSoundPool tones = pad.tones();

        for (int key : new int[]{1, 2, 3, 10, 11}) pad.type(key);
        assertEquals("123*#", pad.number());
        assertEquals(5, tones.getResourcePlaybacks(R.raw.key1).size() + tones.getResourcePlaybacks(R.raw.key2).size()
                + tones.getResourcePlaybacks(R.raw.key3).size());

        // A key goes in at the cursor and replaces a selection; Delete takes the digit before the
        // cursor or the selection, and nothing at the start.
        field.setSelection(1);
        pad.type(5);
        assertEquals("1523*#", pad.number());
        assertEquals(2, field.getSelectionStart());
        field.setSelection(1, 3);
        pad.type(9);
        assertEquals("193*#", pad.number());
        assertEquals(2, field.getSelectionStart());
        field.setSelection(3, 5);
        Host.click(pad.view(R.id.icnBack));
        assertEquals("193", pad.number());
        field.setSelection(0);
        Host.click(pad.view(R.id.icnBack));
        assertEquals("193", pad.number());

        // The typed digits are shown in bold within the suggested number.
        Host.longClick(pad.view(R.id.icnBack));
        for (int key : new int[]{9, 8, 7}) pad.type(key);
        assertEquals("Aarav Sharma", pad.suggestedName());
        Spanned number = (Spanned) pad.<TextView>view(R.id.txtSearchedNumber).getText();
        StyleSpan bold = number.getSpans(0, number.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("987", number.subSequence(number.getSpanStart(bold), number.getSpanEnd(bold)).toString());

        // Pasted digits find their contact, and Delete then works on the pasted text.
        Host.longClick(pad.view(R.id.icnBack));
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("name", "99887"));
        field.onTextContextMenuItem(android.R.id.paste);
        Host.settle();
        assertEquals("Rohan Mehta", pad.suggestedName());
        Host.click(pad.view(R.id.icnBack));
        assertEquals("9988", pad.number());

        // A suggestion taken puts the cursor after its number, so Delete takes its last digit.
        Host.click(pad.view(R.id.txtSearchedNumber));
        assertEquals("+91 99887 76655", pad.number());
        Host.click(pad.view(R.id.icnBack));
        assertEquals("+91 99887 7665", pad.number());
    }

    @Test
    public void aSelectionMadeFromRightToLeftIsReplacedOrDeletedLikeAnyOther() {
        DialPadTest.DialPad pad = DialPadTest.DialPad.open(AppStart.home());
        EditText field = pad.view(R.id.edtNumber);
        for (int key : new int[]{1, 2, 3, 4}) pad.type(key);

        // Dragged from right to left, the selection's start lies after its end.
        field.setSelection(3, 1);
        pad.type(9);
        assertEquals("194", pad.number());
        assertEquals(2, field.getSelectionStart());
        field.setSelection(2, 1);
        Host.click(pad.view(R.id.icnBack));
        assertEquals("14", pad.number());
        assertEquals(1, field.getSelectionStart());
    }
}
