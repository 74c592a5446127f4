package com.raltavio.backupandrestore.contact.models;

import android.database.Cursor;

/**
 * Copies single columns of a contacts data cursor row into a Contact.
 */
class ColumnMapper {

    static void mapDisplayName(Cursor cursor, Contact contact, int columnIndex) {
        contact.setDisplayName(cursor.getString(columnIndex));
    }

    static void mapStarred(Cursor cursor, Contact contact, int columnIndex) {
        contact.setStarred(cursor.getInt(columnIndex) != 0);
    }

    static void mapPhoto(Cursor cursor, Contact contact, int columnIndex) {
        contact.setStrPhoto(cursor.getString(columnIndex));
    }

    /**
     * The first phone row of a contact sets its number; later rows leave it as it is.
     */
    static void mapPhoneNumber(Cursor cursor, Contact contact, int columnIndex) {
        String number = cursor.getString(columnIndex);
        if (number != null && contact.getFormattedNumber() == null) {
            contact.setFormattedNumber(number);
            contact.setPhoneNumber(number.replaceAll("[^0-9]", ""));
        }
    }
}
