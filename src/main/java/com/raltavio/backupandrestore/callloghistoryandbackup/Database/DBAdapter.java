/*
 * Keeps a list of backups in the backup_contacts table: file name, time, size, contact count and
 * where each backup was stored. It also offers a long run of single-statement helpers over
 * numbering-plan, feed, chat, comment, food, settings and place tables. The backup methods ask
 * DBHelper for a database on every call, so they work on their own. All the other helpers use the
 * static db that open() sets, so open() must run on some instance before any of them. Parameters
 * are passed through bindArgs and bound as text. Each helper that returns a cursor has already
 * moved it to the first row, and the caller must close it.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.raltavio.backupandrestore.callloghistoryandbackup.models.BackupData;

import java.io.InputStream;
import java.util.ArrayList;

public class DBAdapter {
    /**
     * Storage codes written to and filtered on the backup_type column, for example
     * getBackupCountsFromType(GOOGLE_DRIVE) counts rows whose backup_type is 2.
     */
    public static final int LOCAL = 1;
    public static final int GOOGLE_DRIVE = 2;
    public static final int DROP_BOX = 3;
    /**
     * Column names looked up with getColumnIndex when rows are read back, so they must agree with
     * the columns the backup_contacts table really has.
     */
    public static final String ID = "id";
    public static final String FILE_NAME = "file_name";
    public static final String BACKUP_TIME = "backup_time";
    public static final String FILE_SIZE = "file_size";
    public static final String CONTACTS_COUNT = "contacts_count";
    public static final String BACKUP_TYPE = "backup_type";
    /**
     * Table name for every backup query; deleteBackup spells the same name out literally, so both
     * must change together.
     */
    public static final String BACKUP_CONTACTS = "backup_contacts";
    public static InputStream databaseInputStream1 = null;
    private static final String DATABASE_NAME = "call2location.db";
    private static final int DATABASE_VERSION = 3;
    /**
     * Static, so it is shared by every instance and set by whichever instance last called open();
     * it stays null until then, and all non-backup helpers dereference it.
     */
    private static SQLiteDatabase db;
    /**
     * Static, so each constructor call overwrites it and it holds the context passed most
     * recently.
     */
    private static Context context;
    /**
     * Per-instance helper; the backup methods fetch a database from it on each call instead of
     * using db.
     */
    private DBHelper dbHelper;


    /**
     * Only obtains the helper; no database is opened here, and db keeps whatever an earlier open()
     * stored.
     */
    public DBAdapter(Context _context) {
        context = _context;
        dbHelper = DBHelper.getInstance(context);
    }

    /**
     * Returns this so construction and opening can be chained; the writable database goes into the
     * static field and is therefore seen by all instances.
     */
    public DBAdapter open() throws SQLException {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes through the helper only; the static db field still holds its old reference
     * afterwards.
     */
    public void close() {
        dbHelper.close();
    }

    // Bind values as the former inlined literals read them: a null value becomes the text 'null'
    private static String[] bindArgs(String... values) {
        // Each value is bound as text, for example bindArgs("44", "7700") gives {"44","7700"}; the
        // array length must equal the number of ? marks in the statement it is passed with.
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Takes a writable database from the helper itself, so it does not depend on open(); the five
     * values come from the BackupData getters and no id is put.
     */
    public void insertBackup(BackupData backupData) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(FILE_NAME, backupData.getFileName());
        cv.put(BACKUP_TIME, backupData.getTimeInMillies());
        cv.put(FILE_SIZE, backupData.getFileSize());
        cv.put(CONTACTS_COUNT, backupData.getTotalContacts());
        cv.put(BACKUP_TYPE, backupData.getBackupType());
        System.out.println(">>>> data are inserted::::" + cv);
        // This count is taken before the insert below, so it does not include the row being added.
        System.out.println(">>>> data are inserted 1111::::" + getBackupCountsFromType(GOOGLE_DRIVE));
        // SQLiteDatabase.insert returns the new row id or -1 on failure; neither is passed back to
        // the caller.
        db.insert(BACKUP_CONTACTS, null, cv);
    }

    /**
     * The id is bound straight into a String[] without bindArgs, and Android rejects a null bind
     * value with an IllegalArgumentException; the result is the number of rows deleted, 0 when no
     * row has that id.
     */
    public Integer deleteBackup(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete("backup_contacts", "id = ? ", new String[]{id});
    }

    /**
     * Reads every row in whatever order SQLite returns them; on an empty table moveToFirst leaves
     * the cursor after the last row, so the loop is skipped and an empty list comes back.
     */
    public ArrayList<BackupData> getBackupData() {
        ArrayList<BackupData> arrayList = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + BACKUP_CONTACTS, null);
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            BackupData backupData = new BackupData();
            // Id, file size and backup time are read as strings and the count and type as ints;
            // getString on an integer column yields its text form.
            backupData.setId(res.getString(res.getColumnIndex(DBAdapter.ID)));
            backupData.setFileName(res.getString(res.getColumnIndex(DBAdapter.FILE_NAME)));
            backupData.setFileSize(res.getString(res.getColumnIndex(DBAdapter.FILE_SIZE)));
            backupData.setTimeInMillies(res.getString(res.getColumnIndex(DBAdapter.BACKUP_TIME)));
            backupData.setTotalContacts(res.getInt(res.getColumnIndex(DBAdapter.CONTACTS_COUNT)));
            backupData.setBackupType(res.getInt(res.getColumnIndex(DBAdapter.BACKUP_TYPE)));
            arrayList.add(backupData);
            res.moveToNext();
        }
        // The cursor is closed before returning, so the list holds plain objects and does not
        // depend on the cursor.
        res.close();
        return arrayList;
    }

    /**
     * Same row mapping as getBackupData, filtered by type; backupType is an int joined into the
     * SQL, so DROP_BOX gives "where backup_type = 3".
     */
    public ArrayList<BackupData> getBackupDataFromType(int backupType) {
        ArrayList<BackupData> arrayList = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + BACKUP_CONTACTS + " where " + DBAdapter.BACKUP_TYPE + " = " + backupType, null);
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            BackupData backupData = new BackupData();
            backupData.setId(res.getString(res.getColumnIndex(DBAdapter.ID)));
            backupData.setFileName(res.getString(res.getColumnIndex(DBAdapter.FILE_NAME)));
            backupData.setFileSize(res.getString(res.getColumnIndex(DBAdapter.FILE_SIZE)));
            backupData.setTimeInMillies(res.getString(res.getColumnIndex(DBAdapter.BACKUP_TIME)));
            backupData.setTotalContacts(res.getInt(res.getColumnIndex(DBAdapter.CONTACTS_COUNT)));
            backupData.setBackupType(res.getInt(res.getColumnIndex(DBAdapter.BACKUP_TYPE)));
            arrayList.add(backupData);
            res.moveToNext();
        }
        res.close();
        return arrayList;
    }

    /**
     * Sorts by backup_time descending and keeps one row, so the result is the largest backup_time
     * as SQLite orders that column; on an empty table getCount is 0 and null is returned.
     */
    public String getLatestBackukpTime() {
        String timeInMillis = null;
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        cursor = db.rawQuery("select " + BACKUP_TIME + " from " + BACKUP_CONTACTS + " ORDER BY " + BACKUP_TIME + " DESC LIMIT 1", null);
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            try {
                // If reading the value fails, the trace is printed and the method still returns
                // null.
                timeInMillis = cursor.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        cursor.close();
        return timeInMillis;
    }

    /**
     * count(*) without GROUP BY always yields exactly one row, so with no matching rows the result
     * is 0; with two rows of type 2, getBackupCountsFromType(2) returns 2.
     */
    public int getBackupCountsFromType(int backupType) {
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        cursor = db.rawQuery("select count(*) from " + BACKUP_CONTACTS + " where " + DBAdapter.BACKUP_TYPE + " = " + backupType, null);
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            try {
                // A read failure is printed and leaves count at 0.
                count = cursor.getInt(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        cursor.close();
        return count;
    }

    // call2location database functions
    public Cursor getSimData(int countryCode, String mobileNum)
            throws SQLException {
        // Picks the numbering-plan row whose np_prefix is the longest leading part of mobileNum
        // for this country. In SQLite, SUBSTR(x,0,n+1) returns the first n characters, because
        // position 0 lies before the first one; a prefix "9198" is compared with the first four
        // digits. With MAX(Length(np_prefix)), SQLite takes the bare columns from the row holding
        // the maximum, so when "91" and "9198" both match "919876...", the "9198" row is returned.
        // As an aggregate it always gives one row, whose columns are null when nothing matches.
        Cursor mCursor = db
                .rawQuery(
                        "select np_id,np_country_code, np_country_name, np_prefix, np_operator, np_location,MAX(Length(np_prefix)) from tbl_numbering_plan where np_country_code="
                                + countryCode
                                + " and np_prefix=SUBSTR(?,0,Length(np_prefix)+1)",
                        bindArgs(mobileNum));
        // The cursor is left on its single aggregate row, so callers can read columns at once and
        // must close it.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getSimDataUsa(int countryCode, String mobileNum)
            throws SQLException {
        // Same longest-prefix lookup as getSimData, run against tbl_numbering_plan_us; countryCode
        // is an int joined into the SQL, while the number is bound.
        Cursor mCursor = db
                .rawQuery(
                        "select np_id,np_country_code, np_country_name, np_prefix, np_operator, np_location,MAX(Length(np_prefix)) from tbl_numbering_plan_us where np_country_code="
                                + countryCode
                                + " and np_prefix=SUBSTR(?,0,Length(np_prefix)+1)",
                        bindArgs(mobileNum));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getChatMessageForId(String chatId)
            throws SQLException {
        // When no message has this id, moveToFirst returns false and the cursor is empty, so
        // callers should check getCount before reading columns.
        Cursor mCursor = db
                .rawQuery("select * FROM ChatMessages where message_id=?",
                        bindArgs(chatId));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
    public void deleteChatList()
            throws SQLException {
        // Removes every row of ChatList through the static db, so open() must have run first.
        db
                .execSQL("delete from ChatList");
    }

    public void deleteChatMessages()
            throws SQLException {
        db
                .execSQL("delete from ChatMessages");
    }

    public void add_tbl_numbering_plan(String np_country_code,
                                       String np_country_name, String np_prefix, String np_operator,
                                       String np_location, String np_length) throws SQLException {

        // With no column list, values fill the table's columns in declared order: null first, then
        // the six bound values, so the table must have exactly seven columns and np_length lands
        // in the last one.
        db
                .execSQL("insert into tbl_numbering_plan values(null,?,?,?,?,?,?);",
                        bindArgs(np_country_code, np_country_name,
                                np_prefix, np_operator, np_location,
                                np_length));

    }

    public Cursor getFeedById(String feedId)
            throws SQLException {
        Cursor mCursor = db
                .rawQuery("select * FROM Feed where feed_id=?",
                        bindArgs(feedId));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getFeedList()
            throws SQLException {
        // Despite the name, this reads every row of tbl_numbering_plan, not Feed.
        Cursor mCursor = db
                .rawQuery("select * FROM tbl_numbering_plan", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public void addRecentList(String Feed_ID, String Name, String ProfilePic,
                              String Creater_ID, String Post, String Date, String Time,
                              String Latitude, String Longitude, String Location, String Likes,
                              String Comments, String Shares, String ImagesArray,
                              String VideoArray, String ReportCount, String IsPublic,
                              String commentsCount, String url, String sourse_name,
                              String sourceImage, String title, String description,
                              String image, String is_sync)
            throws SQLException {

        // With no column list this fills 26 columns in order: 25 bound values plus a literal null
        // in the third. The bind order is Feed_ID, Creater_ID and then Name onward, so Creater_ID
        // goes into the second column although it is the fourth parameter. Any change to the
        // parameters must keep this list aligned with the column order.
        db
                .execSQL("insert into RecentFeed values(?,?,null,"
                        + "?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?);",
                        bindArgs(Feed_ID,
                                Creater_ID,
                                Name,
                                ProfilePic,
                                Post,
                                Date,
                                Time,
                                Latitude,
                                Longitude,
                                Location,
                                Likes,
                                Comments,
                                Shares,
                                ImagesArray,
                                VideoArray,
                                ReportCount,
                                IsPublic,
                                commentsCount,
                                url,
                                sourse_name,
                                sourceImage,
                                title,
                                description,
                                image,
                                is_sync));

    }

    public Cursor getRecentFeedById(String feedId)
            throws SQLException {
        Cursor mCursor = db
                .rawQuery("select * FROM RecentFeed where feed_id=?",
                        bindArgs(feedId));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getRecentFeedList()
            throws SQLException {
        // The cursor holds every RecentFeed row and is positioned on the first; the caller walks
        // it with moveToNext and closes it.
        Cursor mCursor = db
                .rawQuery("select * FROM RecentFeed", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public void addNearByList(String Feed_ID, String Name, String ProfilePic,
                              String Creater_ID, String Post, String Date, String Time,
                              String Latitude, String Longitude, String Location, String Likes,
                              String Comments, String Shares, String ImagesArray,
                              String VideoArray, String ReportCount, String IsPublic,
                              String commentsCount, String url, String sourse_name,
                              String sourceImage, String title, String description,
                              String image, String is_sync)
            throws SQLException {
        // Same 26-column layout and bind order as addRecentList, written to NearByFeed: a null
        // third column, with Creater_ID bound second.
        db
                .execSQL("insert into NearByFeed values(?,?,null,"
                        + "?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?,?,?,?,?,?,?,?,"
                        + "?,?,?);",
                        bindArgs(Feed_ID,
                                Creater_ID,
                                Name,
                                ProfilePic,
                                Post,
                                Date,
                                Time,
                                Latitude,
                                Longitude,
                                Location,
                                Likes,
                                Comments,
                                Shares,
                                ImagesArray,
                                VideoArray,
                                ReportCount,
                                IsPublic,
                                commentsCount,
                                url,
                                sourse_name,
                                sourceImage,
                                title,
                                description,
                                image,
                                is_sync));


    }

    public Cursor getNearByFeedById(String feedId)
            throws SQLException {
        Cursor mCursor = db
                .rawQuery("select * FROM NearByFeed where feed_id=?",
                        bindArgs(feedId));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor syncFeed(String sync)
            throws SQLException {
        // Matches is_sync against the bound text, so the value passed must be written the same way
        // it was stored by the add methods.
        Cursor mCursor = db
                .rawQuery("select * FROM Feed where is_sync=?",
                        bindArgs(sync));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor syncRecentFeed(String sync)
            throws SQLException {
        Cursor mCursor = db
                .rawQuery("select * FROM RecentFeed where is_sync=?",
                        bindArgs(sync));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor syncNearByFeed(String sync)
            throws SQLException {
        Cursor mCursor = db
                .rawQuery("select * FROM NearByFeed where is_sync=?",
                        bindArgs(sync));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor updateFeedBySync(String feedId, String sync)
            throws SQLException {
        // The UPDATE runs when the cursor is first stepped, which moveToFirst does here; the
        // returned cursor has no rows. sync is bound first because the SET clause comes before the
        // WHERE clause.
        Cursor mCursor = db
                .rawQuery("update Feed set is_sync=? where feed_id=?",
                        bindArgs(sync, feedId));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor updateRecentFeedBySync(String feedId, String sync)
            throws SQLException {
        // Same rawQuery update as updateFeedBySync, for RecentFeed rows keyed by feed_id.
        Cursor mCursor = db
                .rawQuery("update RecentFeed set is_sync=? where feed_id=?",
                        bindArgs(sync, feedId));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor updateNearByFeedBySync(String feedId, String sync)
            throws SQLException {
        // Same rawQuery update as updateFeedBySync, for NearByFeed rows keyed by feed_id.
        Cursor mCursor = db
                .rawQuery("update NearByFeed set is_sync=? where feed_id=?",
                        bindArgs(sync, feedId));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getNearByFeedList()
            throws SQLException {
        Cursor mCursor = db
                .rawQuery("select * FROM NearByFeed", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public void addChatUserList(String Chat_ID, String facebook_id,
                                String Name, String imgUrl, String location, String is_sync)
            throws SQLException {
        // Fills seven columns in declared order: Chat_ID first, a literal null second, then the
        // five bound values.
        db
                .execSQL("insert into ChatUserList values(?,null,?,?,?,?,?);",
                        bindArgs(Chat_ID,
                                facebook_id,
                                Name,
                                imgUrl,
                                location,
                                is_sync));
    }

    public Cursor getChatUserListById(String chatId)
            throws SQLException {
        Cursor mCursor = db
                .rawQuery("select * FROM ChatUserList where chat_id=?",
                        bindArgs(chatId));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getAllUserList()
            throws SQLException {
        // Returns every ChatUserList row, with the cursor on the first row.
        Cursor mCursor = db
                .rawQuery("select * FROM ChatUserList", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public void addOtherUserInfo(String date, String age, String user_name,
                                 String chat_id, String user_id, String follower_count,
                                 String following_count, String feed_count, String is_follow,
                                 String is_friend, String lat, String lng, String gender,
                                 String feed_privacy)
            throws SQLException {
        // Fills fifteen columns in declared order: four bound values, a literal null in the fifth
        // column, then ten more, so 14 arguments are bound.
        db
                .execSQL("insert into OtherUserInfo values(?,?,?,?,null,?,?,?,?,?,?,?,?,?,?);",
                        bindArgs(date,
                                age,
                                user_name,
                                chat_id,
                                user_id,
                                follower_count,
                                following_count,
                                feed_count,
                                is_follow,
                                is_friend,
                                lat,
                                lng,
                                gender,
                                feed_privacy));

    }

    public Cursor updateOtherUserInfo(String date, String age,
                                      String user_name, String chat_id, String user_id,
                                      String follower_count, String following_count,
                                      String feed_count, String is_follow, String is_friend,
                                      String lat, String lng, String gender, String feed_privacy, String Id)
            throws SQLException {
        // feed_privacy is written to the relationship column, and Id is bound last to fill the
        // WHERE placeholder; the update runs when moveToFirst steps the cursor.
        Cursor mCursor = db
                .rawQuery("update OtherUserInfo set date=?"
                        + ", age=?"
                        + ",user_name=?"
                        + ",chat_id=?"
                        + ",user_id=?"
                        + ",follower_count=?"
                        + ",following_count=?"
                        + ",feed_count=?"
                        + ",is_follow=?"
                        + ",is_friend=?"
                        + ",lat=?"
                        + ",lng=?"
                        + ",gender=?"
                        + ",relationship=?"
                        + " where Id=?",
                        bindArgs(date, age, user_name, chat_id, user_id,
                                follower_count, following_count, feed_count,
                                is_follow, is_friend, lat, lng, gender,
                                feed_privacy, Id));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getOtherUserInfoById(String userId)
            throws SQLException {
        // Looks up by user_id, while updateOtherUserInfo and deleteotherUserInfo key on the Id
        // column.
        Cursor mCursor = db
                .rawQuery("select * FROM OtherUserInfo where user_id=?",
                        bindArgs(userId));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public void deleteotherUserInfo(String Id)
            throws SQLException {
        // Deletes every OtherUserInfo row whose Id equals the bound text.
        db
                .execSQL("delete from OtherUserInfo where Id=?", bindArgs(Id));
    }

    public Cursor updateFeedList(String id, String likes, String like, String sync)
            throws SQLException {
        // Keys on the Id column, not on feed_id as updateFeedBySync does; the bind order likes,
        // like, sync, id follows the placeholders left to right.
        Cursor mCursor = db.rawQuery("update Feed set likes=?, is_like_by_me=?,is_sync=? where Id=?",
                bindArgs(likes, like, sync, id));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor updateRecentList(String id, String likes, String like, String sync)
            throws SQLException {
        // Same like-count update as updateFeedList, applied to RecentFeed by Id.
        Cursor mCursor = db.rawQuery("update RecentFeed set likes=?, is_like_by_me=?,is_sync=? where Id=?",
                bindArgs(likes, like, sync, id));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor updateNearByList(String id, String likes, String like, String sync)
            throws SQLException {
        // Same like-count update as updateFeedList, applied to NearByFeed by Id.
        Cursor mCursor = db.rawQuery("update NearByFeed set likes=?, is_like_by_me=?,is_sync=? where Id=?",
                bindArgs(likes, like, sync, id));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public void addCommentList(String feedId, String user_id,
                               String user_name, String comment, String created_date,
                               String created_time, String is_sync)
            throws SQLException {
        // Fills eight columns in declared order: a literal null first, then the feed id, user and
        // comment fields and is_sync.
        db
                .execSQL("insert into CommentList values(null,?,?,?,?,?,?,?);",
                        bindArgs(feedId, user_id, user_name,
                                comment, created_date, created_time,
                                is_sync));

    }

    public Cursor getcommentListById(String commentId)
            throws SQLException {
        Cursor mCursor = db
                .rawQuery("select * FROM CommentList where comment_id=?",
                        bindArgs(commentId));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getcommentListByFeedId(String feedId)
            throws SQLException {
        // Returns every comment stored for one feed, in the order SQLite yields them.
        Cursor mCursor = db
                .rawQuery("select * FROM CommentList where feed_id=?",
                        bindArgs(feedId));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public void deleteFeed()
            throws SQLException {
        // Clears the whole Feed table; the delete methods below each clear one table in the same
        // way.
        db
                .execSQL("delete from Feed");
    }

    public void deleteRecentFeed()
            throws SQLException {
        db
                .execSQL("delete from RecentFeed");

    }

    public void deleteNearbyFeed()
            throws SQLException {
        db
                .execSQL("delete from NearByFeed");
    }

    public void deleteOtherUserInfo()
            throws SQLException {
        db
                .execSQL("delete from OtherUserInfo");
    }

    public void deleteCommentList()
            throws SQLException {
        db
                .execSQL("delete from CommentList");
    }

    public void deleteChatUser()
            throws SQLException {
        db
                .execSQL("delete from ChatUserList");
    }

    /**
     * Returns every message of the room whose chat_random_id matches, not one row; the cursor
     * starts on the first of them.
     */
    public Cursor getLastId(String roomId)
            throws SQLException {
        Cursor mCursor = db
                .rawQuery("select * from ChatMessages where chat_random_id=?",
                        bindArgs(roomId));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getMessageLastId() throws SQLException {
        // Holds every ChatMessages row with the cursor on the first; reaching the final row is
        // left to the caller.
        Cursor mCursor = db
                .rawQuery("select * from ChatMessages", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    // food database function

    public Cursor getFoodCatlist() throws SQLException {
        Cursor mCursor = db
                .rawQuery("select * from tbl_food_categories", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getFoodSubcatList(String category_no) throws SQLException {
        // category_no is bound as text and compared using the column's affinity.
        Cursor mCursor = db
                .rawQuery("select * from tbl_food_database where category_no=?",
                        bindArgs(category_no));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public void addSettingDetail(String set_id, String glucose_unit,
                                 String target_BG, String insulinCF, String carbohydrate_factor)
            throws SQLException {
        // The explicit column list means any other columns of tbl_food_settings take their
        // defaults; the bind order matches that list.
        db
                .execSQL("insert into tbl_food_settings(set_id,glucose_unit,target_BG,insulinCF,carbohydrate_factor) values(?,?,?,?,?);",
                        bindArgs(set_id,
                                glucose_unit,
                                target_BG,
                                insulinCF,
                                carbohydrate_factor));

    }

    public Cursor getSettingList() throws SQLException {
        // Runs the same query as getSettingsDetail below.
        Cursor mCursor = db
                .rawQuery("select * from tbl_food_settings", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getSettingsDetail() throws SQLException {
        Cursor mCursor = db
                .rawQuery("select * from tbl_food_settings", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor UpdateSettingsDetail(String set_id, String glucose_unit,
                                       String target_BG, String insulinCF, String carbohydrate_factor)
            throws SQLException {
        // set_id is bound last, for the WHERE clause; the update runs when moveToFirst steps the
        // cursor.
        Cursor mCursor = db
                .rawQuery(
                        "update tbl_food_settings set glucose_unit=?,target_BG=?"
                                + ",insulinCF=?"
                                + ",carbohydrate_factor=? where set_id=?",
                        bindArgs(glucose_unit, target_BG, insulinCF,
                                carbohydrate_factor, set_id));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    // add fevourite food
    public void addfavouriteFood(int fevID) throws SQLException {
        // fevID is an int joined into the SQL, so 42 produces "insert into tbl_fav_food
        // values(null,42);", which fills a two-column row.
        db
                .execSQL("insert into tbl_fav_food values(null,"
                        + fevID + ");");
    }

    // insert insulin detail
    public void addinsulindetail(String name, String desc)
            throws SQLException {
        // Fills three columns in order: a literal null, then the bound name and description.
        db
                .execSQL("insert into tbl_Insulin values(null,?,?);",
                        bindArgs(name, desc));
    }

    // insert glucose detail

    public void addglucosedetail(String name, String desc)
            throws SQLException {
        // Same three-column layout as addinsulindetail, written to tbl_Glucose.
        db
                .execSQL("insert into tbl_Glucose values(null,?,?);",
                        bindArgs(name, desc));
    }

    public Cursor getFavlist() throws SQLException {
        Cursor mCursor = db
                .rawQuery("select * from tbl_fav_food", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getfavdetail(int favid) throws SQLException {
        // favid is an int joined into the SQL and matched on NDB_No, so 1001 gives "where
        // NDB_No=1001".
        Cursor mCursor = db
                .rawQuery(
                        "select * from tbl_fav_food where NDB_No="
                                + favid, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    // get Fevourite food List

    public Cursor getFavDataList() throws SQLException {
        // The inner join returns only foods that have a favourite row, once per favourite row with
        // the same NDB_No, so two favourite rows for one food yield two copies; only the food
        // table's columns are selected.
        Cursor mCursor = db
                .rawQuery(
                        "select fd.* from tbl_food_database as fd inner join"
                                + " tbl_fav_food  as ff on "
                                + " ff.NDB_No = fd.NDB_No", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    // delete favorite food
    public void deleteFav(int fevID) throws SQLException {
        // Deletes by fav_id, a different column from the NDB_No that getfavdetail matches, so the
        // caller must pass the favourite row's own id.
        db
                .execSQL("delete from tbl_fav_food where fav_id="
                        + fevID);
    }

    // get search food

    public Cursor getSearchList(String serch) throws SQLException {
        // For "rice" the pattern is "%%rice%%"; adjacent % wildcards act as one, so this is a
        // substring match, and SQLite's LIKE ignores ASCII case by default.
        Cursor mCursor = db
                .rawQuery(
                        "select * from tbl_food_database where food like ?",
                        bindArgs("%%" + serch + "%%"));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    // Navigation database functions

    public Cursor getfavouriteplacecity() throws SQLException {
        // Returns only the place and city columns of every favourite row.
        Cursor mCursor = db
                .rawQuery("select place,city from favourite", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getHotel() throws SQLException {
        Cursor mCursor = db.rawQuery("select city,name from hotel",
                null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getHotelDetail(String name) throws SQLException {
        // An exact, case-sensitive match on the hotel name.
        Cursor mCursor = db.rawQuery("select * from hotel where name=?",
                bindArgs(name));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getplacedetails_for_city(String city)
            throws SQLException {
        // Returns place name and category for every place in that exact city.
        Cursor mCursor = db
                .rawQuery(
                        "select placename,category from placedetails where city=?",
                        bindArgs(city));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getcitylabelplace() throws SQLException {
        Cursor mCursor = db
                .rawQuery(
                        "select city,label,placename,imagelink from placedetails",
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getplaceimage(String placename) throws SQLException {
        // An exact match on placename; several rows with the same name each return their own image
        // link.
        Cursor mCursor = db
                .rawQuery(
                        "select imagelink from placedetails where placename=?",
                        bindArgs(placename));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getfestival() throws SQLException {
        // Returns every festival row; SQLite table names ignore case, so this is the same table
        // getFestivalData reads as Festival.
        Cursor mCursor = db.rawQuery("select * from festival", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public void addfavouritePlace(String name, String city, String optional,
                                  String discription) throws SQLException {
        // name is stored in the place column and optional in detail, following the explicit column
        // list.
        db
                .execSQL("insert into favourite(place,city,detail,discription) values(?,?,?,?);",
                        bindArgs(name,
                                city,
                                optional,
                                discription));
    }

    public void deleteFavourite(String name) throws SQLException {
        // Removes every favourite whose place matches, so duplicate entries go together.
        db
                .execSQL("delete from favourite where place=?",
                        bindArgs(name));
    }

    public Cursor getcontrylistofplaces(String placename)
            throws SQLException {
        // Returns twelve columns in a fixed order, so callers reading by index depend on this
        // select list.
        Cursor mCursor = db
                .rawQuery(
                        "select city,category,label,placename,details,address,lat,long,byair,bytrain,byroad,imagelink from placedetails where placename=?",
                        bindArgs(placename));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    // query opeartion

    public void query(String query_indelete) {
        // Runs the given SQL as is on the static db; execSQL takes one statement and returns
        // nothing.
        db.execSQL(query_indelete);
    }

    public Cursor selectquery(String query) {
        // Unlike the other cursor helpers, this one does not move the cursor, so the caller must
        // move it before reading.
        return db.rawQuery(query, null);
    }

    // for searching
    public Cursor getSearch(String item) throws SQLException {
        // For "lake" the pattern is "%lake%", matched against the lowercased name; at most 500
        // rows come back.
        Cursor mCursor = db
                .rawQuery(
                        "select name,area,lat,long,elevation,country,type from features where lower(name) like ? limit 500",
                        bindArgs("%" + item + "%"));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    // insert into favourite
    public void insertFavouriteArea(String name, String lat, String longi)
            throws SQLException {
        // Writes the name, lat and long columns of the same favourite table that addfavouritePlace
        // fills through place and city.
        db.execSQL("insert into favourite(name,lat,long) values(?,?,?);",
                bindArgs(name, lat, longi));
    }

    // add comment in database
    public void insertComment(String number, String comment, String sentence)
            throws SQLException {
        // Binds the three values to the columns named in the list, in the same order.
        db
                .execSQL("insert into tablecomment(number,comment,sentence) values(?,?,?);",
                        bindArgs(number,
                                comment,
                                sentence));
    }

    // select all item from favourite table
    public Cursor getFavouriteItem() throws SQLException {
        // Returns name and coordinates for every favourite row.
        Cursor mCursor = db.rawQuery("select name,lat,long from favourite",
                null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getComment() throws SQLException {
        // DISTINCT applies to the whole (number, comment) pair, so one number with two different
        // comments appears twice; rows are sorted by comment.
        Cursor mCursor = db
                .rawQuery(
                        "select DISTINCT(number),comment from tablecomment order by comment",
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getComment1(String number) throws SQLException {
        // Returns the distinct (number, comment, sentence) rows for one number, sorted by
        // sentence.
        Cursor mCursor = db
                .rawQuery(
                        "select DISTINCT(number),comment,sentence from tablecomment where number=? order by sentence",
                        bindArgs(number));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getCommentfordup(String comment) throws SQLException {
        // The argument, though named comment, is compared with the number column.
        Cursor mCursor = db
                .rawQuery(
                        "select number,comment,sentence from tablecomment where number=?",
                        bindArgs(comment));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getFavoritefordup(String lat, String longi)
            throws SQLException {
        // A non-empty cursor means a favourite already holds exactly these lat and long texts.
        Cursor mCursor = db.rawQuery(
                "select name,lat,long from favourite where lat=? and long=?",
                bindArgs(lat, longi));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    // get all detail of favourite
    public Cursor getFavouriteItemJoin(String lat, String longi)
            throws SQLException {
        // Both the favourite and the feature must be at the given lat and long, so only the
        // matching favourite is paired with the feature there.
        Cursor mCursor = db
                .rawQuery(
                        "select features.name,features.country,features.elevation,features.area,favourite.lat,favourite.long from favourite,features where features.lat=?"
                                + " and features.long=?"
                                + " and favourite.lat=? and favourite.long=?",
                        bindArgs(lat, longi, lat, longi));
        // As a join of two tables, several favourites or features at the same point give one row
        // for every pairing.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    // get unique number of table
    public Cursor getuniquenumber(String table_name, String country,
                                  String elevation, String lat, String longi, String extra) throws SQLException {
        // table_name is matched against name and elevation against the area column; extra takes no
        // part in the query.
        Cursor mCursor = db.rawQuery("select number from features where name=?"
                + " and country=? and area=?"
                + " and lat=? and long=?",
                bindArgs(table_name, country, elevation, lat, longi));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    // get all from features
    public Cursor getAllItemFromFeatures(String number) throws SQLException {
        // Returns the feature row or rows whose number equals the bound text.
        Cursor mCursor = db
                .rawQuery(
                        "select name,country,area,lat,long,elevation from features where number=?",
                        bindArgs(number));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getSearchData(String placename) {
        // A prefix match: "Goa" becomes "Goa%" and finds every place name starting with it.
        Cursor mCursor = db.rawQuery("select * from placedetails where placename like ?", bindArgs(placename + "%"));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getFestivalData(String festival) {
        // An exact match on Name; each festival with that name gives one row.
        Cursor mCursor = db.rawQuery("select * from Festival where Name=?", bindArgs(festival));
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getCategory() {
        // One row for each distinct category value, with null counted as a value of its own.
        Cursor mCursor = db.rawQuery("select distinct(category) from placedetails", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

}
