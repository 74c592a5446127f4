package com.raltavio.backupandrestore.contact;

import com.google.gson.Gson;
import com.raltavio.backupandrestore.contact.models.BlockData;
import com.raltavio.backupandrestore.contact.utils.CommonUtils;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The blocking rules of CommonUtils.isContactBlocked: exact numbers, begins with, contains, and the rest. */
@RunWith(RobolectricTestRunner.class)
public class BlockRulesTest {

    @Test
    public void exactNumbersMatchWholeBeginsWithMatchesTheStartContainsMatchesAnywhere() {
        assertFalse("nothing saved", CommonUtils.isContactBlocked("6300112233"));

        PreferenceManager.setBlockContacts(new Gson().toJson(Arrays.asList(
                entry("6300112233", false, false), entry("140%", true, false), entry("%555%", false, true))));
        assertTrue(CommonUtils.isContactBlocked("6300112233"));
        assertFalse("an exact number is no prefix", CommonUtils.isContactBlocked("63001122334"));
        assertTrue(CommonUtils.isContactBlocked("1401234567"));
        assertFalse("begins with, not contains", CommonUtils.isContactBlocked("9140123456"));
        assertTrue(CommonUtils.isContactBlocked("9855512345"));
        assertTrue(CommonUtils.isContactBlocked("5550000000"));
        assertFalse(CommonUtils.isContactBlocked("9123456780"));

        PreferenceManager.setBlockContacts("not a list");
        assertFalse("an unreadable list blocks nothing", CommonUtils.isContactBlocked("6300112233"));
    }

    private static BlockData entry(String number, boolean beginWith, boolean contains) {
        BlockData data = new BlockData();
        data.setNumber(number);
        data.setBeginWith(beginWith);
        data.setContainsInNumber(contains);
        return data;
    }
}
