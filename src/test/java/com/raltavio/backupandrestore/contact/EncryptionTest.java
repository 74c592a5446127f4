package com.raltavio.backupandrestore.contact;

import com.raltavio.backupandrestore.contact.utils.Encryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Encryption moves every character one code up and Decrypt moves it back. */
@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {

    @Test
    public void encryptShiftsEachCharacterUpAndDecryptGivesTheTextBack() {
        assertEquals("IBM!:111", Encryption.Encrypt("HAL 9000"));
        assertEquals("HAL 9000", Encryption.Decrypt("IBM!:111"));
        String text = "Zoë Khan, +91 90000 11111 \uFFFF";
        assertEquals(text, Encryption.Decrypt(Encryption.Encrypt(text)));
    }
}
