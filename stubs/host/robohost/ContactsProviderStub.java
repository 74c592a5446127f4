/*
 * A stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. Contacts, raw contacts and data rows live in SQLite tables; views named after the
 * provider's columns serve the URIs the app uses: contacts (query, starring), data (query, insert,
 * update), phones, e-mails, postal addresses, raw contacts (query, insert, delete), phone lookup
 * and each contact's photo. Selections, their arguments and sort orders go straight to SQLite.
 */
package robohost;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContactsProviderStub extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACT_PHOTO = 2;
    private static final int DATA = 3;
    private static final int PHONES = 4;
    private static final int EMAILS = 5;
    private static final int POSTALS = 6;
    private static final int RAW_CONTACTS = 7;
    private static final int PHONE_LOOKUP = 8;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/postals", POSTALS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private static final String DATA_COLUMNS = "data1, data2, data3, data4, data5, data6, data7, data8, "
            + "data9, data10, data11, data12, data13, data14, data15";

    // The schema: one row per contact (the aggregate), its raw contacts, and their data rows.
    // display_name, has_phone_number and photo_id of a contact are worked out from its data rows
    // after every write (updateAggregates).
    private static final String[] SCHEMA = {
            "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                    + " starred INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0,"
                    + " last_time_contacted INTEGER NOT NULL DEFAULT 0,"
                    + " has_phone_number INTEGER NOT NULL DEFAULT 0, photo_id INTEGER)",
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " account_name TEXT, account_type TEXT)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                    + " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
                    + " is_super_primary INTEGER NOT NULL DEFAULT 0, data_version INTEGER NOT NULL DEFAULT 0,"
                    + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT,"
                    + " data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT,"
                    + " data14 TEXT, data15 BLOB)",
            "CREATE VIEW view_contacts AS SELECT _id, display_name, display_name AS display_name_alt,"
                    + " display_name AS sort_key, display_name AS sort_key_alt, starred, times_contacted,"
                    + " last_time_contacted, has_phone_number, photo_id,"
                    + " CASE WHEN photo_id IS NULL THEN NULL"
                    + " ELSE 'content://com.android.contacts/contacts/' || _id || '/photo' END AS photo_uri,"
                    + " CASE WHEN photo_id IS NULL THEN NULL"
                    + " ELSE 'content://com.android.contacts/contacts/' || _id || '/photo' END AS photo_thumb_uri,"
                    + " '0r' || _id AS lookup, 1 AS in_visible_group FROM contacts",
            "CREATE VIEW view_raw_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                    + " r.contact_id AS contact_id, d.mimetype AS mimetype, d.is_primary AS is_primary,"
                    + " d.is_super_primary AS is_super_primary, d.data_version AS data_version, "
                    + DATA_COLUMNS + ", r.account_name AS account_name, r.account_type AS account_type"
                    + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id",
            "CREATE VIEW view_data AS SELECT d._id AS _id, raw_contact_id, contact_id, mimetype, is_primary,"
                    + " is_super_primary, data_version, " + DATA_COLUMNS + ", account_name, account_type,"
                    + " c.display_name AS display_name, c.display_name_alt AS display_name_alt,"
                    + " c.sort_key AS sort_key, c.sort_key_alt AS sort_key_alt, c.starred AS starred,"
                    + " c.times_contacted AS times_contacted, c.last_time_contacted AS last_time_contacted,"
                    + " c.has_phone_number AS has_phone_number, c.photo_id AS photo_id,"
                    + " c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri, c.lookup AS lookup,"
                    + " c.in_visible_group AS in_visible_group"
                    + " FROM view_raw_data d JOIN view_contacts c ON d.contact_id = c._id",
            "CREATE VIEW view_phones AS SELECT * FROM view_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'",
            "CREATE VIEW view_emails AS SELECT * FROM view_data WHERE mimetype = '" + Email.CONTENT_ITEM_TYPE + "'",
            "CREATE VIEW view_postals AS SELECT * FROM view_data WHERE mimetype = '"
                    + StructuredPostal.CONTENT_ITEM_TYPE + "'",
            "CREATE VIEW view_raw_contacts AS SELECT r._id AS _id, r.contact_id AS contact_id,"
                    + " r.account_name AS account_name, r.account_type AS account_type, 0 AS deleted,"
                    + " c.display_name AS display_name, c.starred AS starred"
                    + " FROM raw_contacts r JOIN contacts c ON r.contact_id = c._id",
            "CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, contact_id, _id AS data_id,"
                    + " display_name, starred, times_contacted, last_time_contacted, has_phone_number,"
                    + " photo_id, photo_uri, photo_thumb_uri, lookup, in_visible_group,"
                    + " data1 AS number, data2 AS type, data3 AS label FROM view_phones"
    };

    // The first non-empty value of the given kind among a contact's data rows.
    private static final String FIRST_VALUE = "(SELECT data1 FROM view_raw_data WHERE contact_id = contacts._id"
            + " AND mimetype = ? AND data1 <> '' ORDER BY _id LIMIT 1)";

    // A contact is named after its structured name, else its company, phone number or e-mail, as
    // a phone names it; contacts left without raw contacts are gone.
    private static final String UPDATE_AGGREGATES = "UPDATE contacts SET display_name = COALESCE("
            + FIRST_VALUE + ", " + FIRST_VALUE + ", " + FIRST_VALUE + ", " + FIRST_VALUE + "),"
            + " has_phone_number = EXISTS (SELECT 1 FROM view_raw_data WHERE contact_id = contacts._id"
            + " AND mimetype = ?),"
            + " photo_id = (SELECT _id FROM view_raw_data WHERE contact_id = contacts._id AND mimetype = ?"
            + " AND data15 IS NOT NULL ORDER BY _id LIMIT 1)";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // An in-memory database: each start of the host seeds it anew.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /**
     * Seeds a contact (the aggregate) with the given starred mark and returns its _ID. Its raw
     * contacts are added with addRawContact.
     */
    public long addContact(boolean starred) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, starred ? 1 : 0);
        return db().insert("contacts", null, values);
    }

    /**
     * Seeds a raw contact of the given account that belongs to the contact contactId, and returns
     * its _ID. Its data rows are added through insert(Data.CONTENT_URI).
     */
    public long addRawContact(long contactId, String accountName, String accountType) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.CONTACT_ID, contactId);
        values.put(ContactsContract.RawContacts.ACCOUNT_NAME, accountName);
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType);
        long id = db().insert("raw_contacts", null, values);
        changed();
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                cursor = db().query("view_contacts", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case DATA:
                cursor = db().query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case PHONES:
                cursor = db().query("view_phones", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case EMAILS:
                cursor = db().query("view_emails", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case POSTALS:
                cursor = db().query("view_postals", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case RAW_CONTACTS:
                cursor = db().query("view_raw_contacts", projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            case PHONE_LOOKUP:
                cursor = lookup(uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * One row per phone number that matches the number the way a phone compares numbers: on the
     * trailing digits, whatever the formatting, trunk prefix or country code.
     */
    private Cursor lookup(String number, String[] projection, String selection, String[] selectionArgs,
                          String sortOrder) {
        List<String> args = new ArrayList<>();
        Cursor phones = db().query("view_phones", new String[]{"_id", Phone.NUMBER}, null, null, null, null,
                "_id");
        try {
            while (phones.moveToNext()) {
                if (PhoneNumberUtils.compare(number, phones.getString(1))) {
                    args.add(phones.getString(0));
                }
            }
        } finally {
            phones.close();
        }
        String where = "data_id IN (" + TextUtils.join(",", Collections.nCopies(args.size(), "?")) + ")";
        if (selection != null) {
            where = "(" + where + ") AND (" + selection + ")";
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return db().query("view_phone_lookup", projection, where, args.toArray(new String[0]), null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                // Every new raw contact makes a new contact of its own.
                ContentValues row = new ContentValues(values);
                row.put(ContactsContract.RawContacts.CONTACT_ID, addContact(false));
                id = db().insert("raw_contacts", null, row);
                break;
            }
            case DATA: {
                ContentValues row = new ContentValues(values);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
                    fixName(row);
                }
                id = db().insert("data", null, row);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (id < 0) {
            return null;
        }
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        switch (MATCHER.match(uri)) {
            case CONTACTS: {
                // starred (and the contact counts) belong to the contact itself.
                String where = selection == null ? null
                        : "_id IN (SELECT _id FROM view_contacts WHERE " + selection + ")";
                count = db().update("contacts", values, where, selectionArgs);
                break;
            }
            case DATA: {
                Cursor rows = db().query("view_data", new String[]{"_id", "mimetype"}, selection, selectionArgs,
                        null, null, null);
                try {
                    while (rows.moveToNext()) {
                        ContentValues row = new ContentValues(values);
                        if (StructuredName.CONTENT_ITEM_TYPE.equals(rows.getString(1))) {
                            fixName(row);
                        }
                        count += db().update("data", row, "_id = ?", new String[]{rows.getString(0)});
                    }
                } finally {
                    rows.close();
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        changed();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != RAW_CONTACTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A raw contact goes with its data rows; a contact left without raw contacts goes too.
        int count = 0;
        Cursor rows = db().query("view_raw_contacts", new String[]{"_id"}, selection, selectionArgs, null, null,
                null);
        try {
            while (rows.moveToNext()) {
                String[] id = {rows.getString(0)};
                db().delete("data", "raw_contact_id = ?", id);
                count += db().delete("raw_contacts", "_id = ?", id);
            }
        } finally {
            rows.close();
        }
        changed();
        return count;
    }

    /**
     * A batch is applied whole or not at all, as on a phone.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Serves content://com.android.contacts/contacts/<id>/photo from the contact's photo row.
     */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != CONTACT_PHOTO) {
            throw new FileNotFoundException("Unknown URI " + uri);
        }
        String contactId = uri.getPathSegments().get(1);
        byte[] png = null;
        Cursor cursor = db().rawQuery("SELECT d.data15 FROM data d JOIN contacts c ON d._id = c.photo_id"
                + " WHERE c._id = ?", new String[]{contactId});
        try {
            if (cursor.moveToFirst()) {
                png = cursor.getBlob(0);
            }
        } finally {
            cursor.close();
        }
        if (png == null) {
            throw new FileNotFoundException("No photo for " + uri);
        }
        File file = new File(getContext().getCacheDir(), "contact-photo-" + contactId + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == CONTACT_PHOTO ? "image/png" : null;
    }

    /**
     * Fills a structured name row the way a phone does: a display name alone is split into given,
     * middle and family names; name parts alone are joined into the display name.
     */
    private static void fixName(ContentValues row) {
        String displayName = row.getAsString(StructuredName.DISPLAY_NAME);
        boolean hasParts = !TextUtils.isEmpty(row.getAsString(StructuredName.PREFIX))
                || !TextUtils.isEmpty(row.getAsString(StructuredName.GIVEN_NAME))
                || !TextUtils.isEmpty(row.getAsString(StructuredName.MIDDLE_NAME))
                || !TextUtils.isEmpty(row.getAsString(StructuredName.FAMILY_NAME))
                || !TextUtils.isEmpty(row.getAsString(StructuredName.SUFFIX));
        if (!hasParts && !TextUtils.isEmpty(displayName)) {
            String[] words = displayName.trim().split("\\s+");
            row.put(StructuredName.PREFIX, (String) null);
            row.put(StructuredName.GIVEN_NAME, words[0]);
            row.put(StructuredName.MIDDLE_NAME, words.length > 2
                    ? TextUtils.join(" ", Arrays.copyOfRange(words, 1, words.length - 1)) : null);
            row.put(StructuredName.FAMILY_NAME, words.length > 1 ? words[words.length - 1] : null);
            row.put(StructuredName.SUFFIX, (String) null);
        } else if (hasParts && TextUtils.isEmpty(displayName)) {
            List<String> parts = new ArrayList<>();
            for (String key : new String[]{StructuredName.PREFIX, StructuredName.GIVEN_NAME,
                    StructuredName.MIDDLE_NAME, StructuredName.FAMILY_NAME, StructuredName.SUFFIX}) {
                if (!TextUtils.isEmpty(row.getAsString(key))) {
                    parts.add(row.getAsString(key).trim());
                }
            }
            row.put(StructuredName.DISPLAY_NAME, TextUtils.join(" ", parts));
        }
    }

    private void changed() {
        SQLiteDatabase db = db();
        db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts WHERE contact_id IS NOT NULL)",
                null);
        db.execSQL(UPDATE_AGGREGATES, new Object[]{StructuredName.CONTENT_ITEM_TYPE,
                Organization.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
                Phone.CONTENT_ITEM_TYPE, Photo.CONTENT_ITEM_TYPE});
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }
}
