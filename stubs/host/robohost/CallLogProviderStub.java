/*
 * A stand-in for the device's call log provider (authority call_log), which Robolectric lacks:
 * CallLog.Calls.CONTENT_URI on an SQLite table with the provider's column names (query with any
 * selection and sort order, insert, update, delete). addCall logs a call the way a phone does,
 * with the caller's name, number type and photo cached from the contacts provider.
 */
package robohost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

public class CallLogProviderStub extends ContentProvider {

    private static final int CALLS = 1;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // An in-memory database: each start of the host seeds it anew.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                        + " presentation INTEGER NOT NULL DEFAULT 1, date INTEGER, duration INTEGER,"
                        + " type INTEGER, new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT,"
                        + " countryiso TEXT, is_read INTEGER, formatted_number TEXT, normalized_number TEXT,"
                        + " matched_number TEXT, photo_uri TEXT, photo_id INTEGER NOT NULL DEFAULT 0,"
                        + " lookup_uri TEXT, geocoded_location TEXT)");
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
     * Logs a call as a phone does and returns its _ID: a number saved in the address book gets
     * the contact's name, number type, label and photo cached on the row. date is in epoch
     * milliseconds, duration in seconds, countryIso the phone's country (e.g. "IN").
     */
    public long addCall(String number, int type, long date, long duration, String countryIso) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.NEW, type == CallLog.Calls.MISSED_TYPE ? 1 : 0);
        values.put(CallLog.Calls.IS_READ, type == CallLog.Calls.MISSED_TYPE ? 0 : 1);
        values.put(CallLog.Calls.COUNTRY_ISO, countryIso);
        String formatted = PhoneNumberUtils.formatNumber(number, countryIso);
        values.put(CallLog.Calls.CACHED_FORMATTED_NUMBER, formatted != null ? formatted : number);
        Cursor contact = getContext().getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.TYPE,
                        ContactsContract.PhoneLookup.LABEL, ContactsContract.PhoneLookup.PHOTO_URI,
                        ContactsContract.PhoneLookup.NUMBER},
                null, null, null);
        if (contact != null) {
            if (contact.moveToFirst()) {
                values.put(CallLog.Calls.CACHED_NAME, contact.getString(0));
                values.put(CallLog.Calls.CACHED_NUMBER_TYPE, contact.getInt(1));
                values.put(CallLog.Calls.CACHED_NUMBER_LABEL, contact.getString(2));
                values.put(CallLog.Calls.CACHED_PHOTO_URI, contact.getString(3));
                values.put(CallLog.Calls.CACHED_MATCHED_NUMBER, contact.getString(4));
            }
            contact.close();
        }
        return ContentUris.parseId(insert(CallLog.Calls.CONTENT_URI, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        check(uri);
        Cursor cursor = db().query("calls", projection, selection, selectionArgs, null, null,
                sortOrder != null ? sortOrder : CallLog.Calls.DEFAULT_SORT_ORDER);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        long id = db().insert("calls", null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        check(uri);
        int count = db().update("calls", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        check(uri);
        int count = db().delete("calls", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static void check(Uri uri) {
        if (MATCHER.match(uri) != CALLS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
