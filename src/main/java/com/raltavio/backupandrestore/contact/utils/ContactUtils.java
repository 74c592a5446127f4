package com.raltavio.backupandrestore.contact.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Look-ups in the device's address book.
 */
public class ContactUtils {

    /**
     * Returns the display name of the saved contact whose number matches, or null when no
     * contact matches.
     */
    public static String checkNumberExist(Context context, String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
