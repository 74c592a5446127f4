package com.raltavio.backupandrestore.contact.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database (one shared instance). The backup_contacts table is created when
 * missing on every open as well, because ContactSyncActivity may replace the database file with
 * the bundled asset after it was first created.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "call2location.db";
    private static final int DATABASE_VERSION = 3;

    private static DBHelper instance;

    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DBAdapter.BACKUP_CONTACTS + " ("
                + DBAdapter.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DBAdapter.FILE_NAME + " TEXT, "
                + DBAdapter.BACKUP_TIME + " INTEGER, "
                + DBAdapter.FILE_SIZE + " TEXT, "
                + DBAdapter.CONTACTS_COUNT + " INTEGER, "
                + DBAdapter.BACKUP_TYPE + " INTEGER)");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
