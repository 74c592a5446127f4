/*
 * Stores a history of contact backups in SQLite and runs raw SQL against many other tables:
 * numbering plans, feeds, chat, comments, food, places, favourites and map features. The backup
 * methods (insertBackup through getBackupCountsFromType) get a fresh handle from DBHelper on every
 * call and close their own cursors. Every other method uses the static db field, so open() must be
 * called before any of them. Most of those methods return a cursor already moved to its first row,
 * and the caller must close it. Text values placed inside SQL literals go through escape first.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.raltavio.backupandrestore.contactsmanagerbackup.models.BackupData;

import java.io.InputStream;
import java.util.ArrayList;

public class DBAdapter {

    // table names
    public static final String BACKUP_CONTACTS = "backup_contacts";

    // Column for BACKUP_CONTACTS
    public static final String ID = "id";
    public static final String FILE_NAME = "file_name";
    public static final String FILE_SIZE = "file_size";
    public static final String BACKUP_TIME = "backup_time";
    public static final String CONTACTS_COUNT = "contacts_count";
    public static final String BACKUP_TYPE = "backup_type";

    /**
     * Codes stored in the backup_type column. getBackupDataFromType and getBackupCountsFromType
     * filter on these numbers; for example, type 2 selects the GOOGLE_DRIVE rows.
     */
    public static final int LOCAL = 1;
    public static final int GOOGLE_DRIVE = 2;
    public static final int DROP_BOX = 3;


    public static InputStream databaseInputStream1 = null;
    private static final String DATABASE_NAME = "call2location.db";
    private static final int DATABASE_VERSION = 3;
    /**
     * Static, so every DBAdapter shares one context, and each new instance replaces it with the
     * context passed to its constructor.
     */
    private static Context context = null;
    private DBHelper dbHelper;
    /**
     * Static and shared by all instances. It stays null until some instance calls open(), and
     * every method from getSimData onward dereferences it.
     */
    private static SQLiteDatabase db;

    /**
     * Only looks up the helper; no database is opened here, so call open() before using any method
     * that relies on db.
     */
    public DBAdapter(Context _context) {
        context = _context;
        dbHelper = DBHelper.getInstance(context);
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escape(String value) {
        // String.valueOf turns null into the four letters null, which then sit inside quotes as
        // text rather than SQL NULL. A quote is doubled, so O'Brien becomes O''Brien and the
        // literal stays closed where intended.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Takes a writable handle from the helper and stores it in the shared static field, then
     * returns this so it can be chained, as in new DBAdapter(ctx).open().
     */
    public DBAdapter open() throws SQLException {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes through the helper; the static db field keeps its reference and is not cleared here.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Copies the five BackupData getters into ContentValues keyed by column name. The id column is
     * not set. The row id that insert returns is discarded.
     */
    public void insertBackup(BackupData backupData) {
        SQLiteDatabase database = null;
        ContentValues contentValues = null;


        database = dbHelper.getWritableDatabase();
        contentValues = new ContentValues();
        contentValues.put(FILE_NAME, backupData.getFileName());
        contentValues.put(BACKUP_TIME, backupData.getTimeInMillies());
        contentValues.put(FILE_SIZE, backupData.getFileSize());
        contentValues.put(CONTACTS_COUNT, backupData.getTotalContacts());
        contentValues.put(BACKUP_TYPE, backupData.getBackupType());

        System.out.println(">>>> data are inserted::::" + contentValues);
        // The count query runs before the insert below, so the logged number for type 2 does not
        // include the row being added.
        System.out.println(">>>> data are inserted 1111::::" + getBackupCountsFromType(2));
        database.insert(BACKUP_CONTACTS, null, contentValues);
    }

    /**
     * The id is bound as an argument rather than spliced into the SQL. The result is the number of
     * rows removed, which is 0 when no row has that id.
     */
    public Integer deleteBackup(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(BACKUP_CONTACTS, "id = ? ", new String[]{id});
    }

    /**
     * Reads every backup row into a new BackupData and looks each column up by name. On an empty
     * table moveToFirst leaves the cursor after the last row, so the loop is skipped and an empty
     * list comes back. The cursor is closed before returning, so the list does not depend on it.
     */
    public ArrayList<BackupData> getBackupData() {

         SQLiteDatabase database = dbHelper.getReadableDatabase();

        ArrayList<BackupData> backupList = new ArrayList<BackupData>();

        Cursor cursor = database.rawQuery("select * from " + BACKUP_CONTACTS, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            BackupData backupData = new BackupData();
            // id, size and time are read as strings, while contacts_count and backup_type are read
            // as ints.
            backupData.setId(cursor.getString(cursor.getColumnIndex(ID)));
            backupData.setFileName(cursor.getString(cursor.getColumnIndex(FILE_NAME)));
            backupData.setFileSize(cursor.getString(cursor.getColumnIndex(FILE_SIZE)));
            backupData.setTimeInMillies(cursor.getString(cursor.getColumnIndex(BACKUP_TIME)));
            backupData.setTotalContacts(cursor.getInt(cursor.getColumnIndex(CONTACTS_COUNT)));
            backupData.setBackupType(cursor.getInt(cursor.getColumnIndex(BACKUP_TYPE)));

            backupList.add(backupData);
            cursor.moveToNext();
        }
        cursor.close();
        return backupList;
    }

    /**
     * Same mapping as getBackupData, limited to one backup type. The int is concatenated directly,
     * so it needs no quoting, and a type with no rows yields an empty list.
     */
    public ArrayList<BackupData> getBackupDataFromType(int type) {

        SQLiteDatabase database = dbHelper.getReadableDatabase();

        ArrayList<BackupData> backupList = new ArrayList<BackupData>();

        Cursor cursor = database.rawQuery("select * from " + BACKUP_CONTACTS + " where " + BACKUP_TYPE + " = " + type, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            BackupData backupData = new BackupData();
            backupData.setId(cursor.getString(cursor.getColumnIndex(ID)));
            backupData.setFileName(cursor.getString(cursor.getColumnIndex(FILE_NAME)));
            backupData.setFileSize(cursor.getString(cursor.getColumnIndex(FILE_SIZE)));
            backupData.setTimeInMillies(cursor.getString(cursor.getColumnIndex(BACKUP_TIME)));
            backupData.setTotalContacts(cursor.getInt(cursor.getColumnIndex(CONTACTS_COUNT)));
            backupData.setBackupType(cursor.getInt(cursor.getColumnIndex(BACKUP_TYPE)));

            backupList.add(backupData);
            cursor.moveToNext();
        }
        cursor.close();
        return backupList;
    }

    /**
     * Sorts by backup_time in descending order and keeps one row, so the result is the largest
     * stored time. On an empty table getCount is 0 and null is returned. If reading the column
     * throws, the trace is printed and null is returned.
     */
    public String getLatestBackukpTime() {

        SQLiteDatabase database = dbHelper.getReadableDatabase();

        String backupTime = null;

        Cursor cursor = database.rawQuery("select " + BACKUP_TIME + " from " + BACKUP_CONTACTS + " ORDER BY " + BACKUP_TIME + " DESC LIMIT 1", null);
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            try {
                backupTime = cursor.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        return backupTime;
    }

    /**
     * count(*) without GROUP BY always yields one row, so the getCount check passes even when no
     * backup matches, and the result is then 0. A read failure is printed and also gives 0.
     */
    public int getBackupCountsFromType(int type) {

        SQLiteDatabase database = dbHelper.getReadableDatabase();

        int backupCounts = 0;

        Cursor cursor = database.rawQuery("select count(*) from " + BACKUP_CONTACTS + " where " + BACKUP_TYPE + " = " + type, null);
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            try {
                backupCounts = cursor.getInt(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        return backupCounts;
    }




    // Sim Data
    public Cursor getSimData(int np_country_code, String np_prefix) throws SQLException {
        // Matches a numbering-plan prefix against the start of the given number string. In SQLite,
        // SUBSTR with start 0 returns one character fewer than the requested length, so
        // Length(np_prefix)+1 takes exactly as many leading characters as the stored prefix has. A
        // stored prefix 987 compares against SUBSTR('98765',0,4), which is '987'.
        // MAX(Length(np_prefix)) is the only aggregate, so SQLite takes the bare columns from the
        // longest matching prefix. With no match, the aggregate still returns one row, with null
        // values.
        Cursor c = db.rawQuery("select np_id,np_country_code, np_country_name, np_prefix, np_operator, np_location,MAX(Length(np_prefix)) from tbl_numbering_plan where np_country_code="
                + np_country_code + " and np_prefix=SUBSTR('" + escape(np_prefix) + "',0,Length(np_prefix)+1)", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getSimDataUsa(int np_country_code, String np_prefix)
            throws SQLException {
        // Same longest-prefix lookup as getSimData, run against tbl_numbering_plan_us instead of
        // tbl_numbering_plan.
        Cursor c1 = db
                .rawQuery(
                        "select np_id,np_country_code, np_country_name, np_prefix, np_operator, np_location,MAX(Length(np_prefix)) from tbl_numbering_plan_us where np_country_code="
                                + np_country_code
                                + " and np_prefix=SUBSTR('"
                                + escape(np_prefix) + "',0,Length(np_prefix)+1)", null);
        if (c1 != null) {
            c1.moveToFirst();
        }
        return c1;

    }


    /**
     * Exact match on message_id. When nothing matches, moveToFirst returns false and the cursor
     * has no current row, so callers must check before reading.
     */
    public Cursor getChatMessageForId(String messageid) throws SQLException {
        Cursor c = db.rawQuery("select * FROM ChatMessages where message_id='"
                + escape(messageid) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Removes every row but keeps the table, so later inserts still work.
     */
    public void deleteChatList() throws SQLException {
        db.execSQL("delete from ChatList");
    }

    public void deleteChatMessages() throws SQLException {
        db.execSQL("delete from ChatMessages");
    }

    public void add_tbl_numbering_plan(String countryName, String countryCode,
                                       String prefix, String operator, String location,
                                       String cellular) throws SQLException {
        // No column list is given, so the values must follow the table's column order exactly:
        // null first, then the six quoted strings in the order written here.
        db.execSQL("insert into tbl_numbering_plan values"
                + "(null,'" + escape(countryName) + "','" + escape(countryCode) + "','" + escape(prefix)
                + "','" + escape(operator) + "','" + escape(location) + "','" + escape(cellular) + "');");
    }


    /**
     * Exact match on feed_id in the Feed table; the parameter is compared to feed_id, not to a
     * user column.
     */
    public Cursor getFeedById(String userId) throws SQLException {
        Cursor c = db.rawQuery("select * FROM Feed where feed_id='" + escape(userId)
                + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }


    /**
     * Returns every row of tbl_numbering_plan, not of the Feed table.
     */
    public Cursor getFeedList() throws SQLException {
        Cursor c = db
                .rawQuery(
                        "select * FROM tbl_numbering_plan",
                        null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    /**
     * Takes 25 strings and writes 26 positional values: the 25 strings plus one null.
     */
    public void addRecentList(String name, String feed_id, String remoteImage,
                              String localImage, String timeago, String message, String lat,
                              String lng, String feedImage, String profilePic,
                              String userId, String isLike, String likes, String tag,
                              String menu_name, String comments_count,
                              String recent_comment, String recent_comment_by,
                              String age, String gender, String is_friend,
                              String look_for_chat, String city, String type,
                              String is_sync)
            throws SQLException {
        // The column order is fixed by the table and differs from the parameter order. localImage
        // goes second, null third, feed_id fourth and remoteImage fifth, so reordering any
        // argument here shifts data into the wrong columns.
        db.execSQL("insert into RecentFeed values" + "('" + escape(name) + "','"
                + escape(localImage) + "',null,'" + escape(feed_id) + "','" + escape(remoteImage) + "','"
                + escape(timeago) + "','" + escape(message) + "','" + escape(lat) + "','" + escape(lng) + "','"
                + escape(feedImage) + "','" + escape(profilePic) + "','" + escape(userId) + "','"
                + escape(isLike) + "','" + escape(likes) + "','" + escape(tag) + "','" + escape(menu_name)
                + "','" + escape(comments_count) + "','" + escape(recent_comment) + "','"
                + escape(recent_comment_by) + "','" + escape(age) + "','" + escape(gender) + "','"
                + escape(is_friend) + "','" + escape(look_for_chat) + "','" + escape(city) + "','" + escape(type)
                + "','" + escape(is_sync) + "');");

    }


    /**
     * Exact match on feed_id in RecentFeed, with the cursor on the first match.
     */
    public Cursor getRecentFeedById(String feed_id) throws SQLException {
        Cursor c = db.rawQuery("select * FROM RecentFeed where feed_id='"
                + escape(feed_id) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Whole RecentFeed table, in whatever order SQLite returns it.
     */
    public Cursor getRecentFeedList() throws SQLException {
        Cursor c = db.rawQuery("select * FROM RecentFeed", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    /**
     * Same 26-value positional layout as addRecentList, written to NearByFeed. Both inserts must
     * change together if either table's columns change.
     */
    public void addNearByList(String name, String feed_id, String remoteImage,
                              String localImage, String timeago, String message, String lat,
                              String lng, String feedImage, String profilePic,
                              String userId, String isLike, String likes, String tag,
                              String menu_name, String comments_count,
                              String recent_comment, String recent_comment_by,
                              String age, String gender, String is_friend,
                              String look_for_chat, String city, String type,
                              String is_sync) throws SQLException {
        db.execSQL("insert into NearByFeed values" + "('" + escape(name) + "','"
                + escape(localImage) + "',null,'" + escape(feed_id) + "','" + escape(remoteImage) + "','"
                + escape(timeago) + "','" + escape(message) + "','" + escape(lat) + "','" + escape(lng) + "','"
                + escape(feedImage) + "','" + escape(profilePic) + "','" + escape(userId) + "','"
                + escape(isLike) + "','" + escape(likes) + "','" + escape(tag) + "','" + escape(menu_name)
                + "','" + escape(comments_count) + "','" + escape(recent_comment) + "','"
                + escape(recent_comment_by) + "','" + escape(age) + "','" + escape(gender) + "','"
                + escape(is_friend) + "','" + escape(look_for_chat) + "','" + escape(city) + "','" + escape(type)
                + "','" + escape(is_sync) + "');");

    }


    /**
     * Exact match on feed_id in NearByFeed.
     */
    public Cursor getNearByFeedById(String feed_id) throws SQLException {
        Cursor c = db.rawQuery("select * FROM NearByFeed where feed_id='"
                + escape(feed_id) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Selects Feed rows whose is_sync text equals the given flag. The comparison is between
     * strings, so the caller must pass the same text that was stored.
     */
    public Cursor syncFeed(String sync) throws SQLException {
        Cursor c = db.rawQuery("select * FROM Feed where is_sync='"
                + escape(sync) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    /**
     * Same is_sync filter as syncFeed, applied to RecentFeed.
     */
    public Cursor syncRecentFeed(String sync) throws SQLException {
        Cursor c = db.rawQuery("select * FROM RecentFeed where is_sync='"
                + escape(sync) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    /**
     * Same is_sync filter as syncFeed, applied to NearByFeed.
     */
    public Cursor syncNearByFeed(String sync) throws SQLException {
        Cursor c = db.rawQuery("select * FROM NearByFeed where is_sync='"
                + escape(sync) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    /**
     * The UPDATE is sent through rawQuery. An Android cursor only runs its statement when it is
     * first moved, so moveToFirst is what applies the change, and the returned cursor has no rows.
     * The row is found by feed_id.
     */
    public Cursor updateFeedBySync(String feedID, String is_sync)
            throws SQLException {
        Cursor c = db.rawQuery("update Feed set is_sync='" + escape(is_sync)
                + "' where feed_id='" + escape(feedID) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Same deferred UPDATE as updateFeedBySync, applied to RecentFeed by feed_id. Without the
     * moveToFirst call the update would not run.
     */
    public Cursor updateRecentFeedBySync(String feedID, String is_sync)
            throws SQLException {
        Cursor c = db.rawQuery("update RecentFeed set is_sync='" + escape(is_sync)
                + "' where feed_id='" + escape(feedID) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    /**
     * Same deferred UPDATE as updateFeedBySync, applied to NearByFeed by feed_id.
     */
    public Cursor updateNearByFeedBySync(String feedID, String is_sync)
            throws SQLException {
        Cursor c = db.rawQuery("update NearByFeed set is_sync='" + escape(is_sync)
                + "' where feed_id='" + escape(feedID) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    /**
     * Whole NearByFeed table, with the cursor on the first row.
     */
    public Cursor getNearByFeedList() throws SQLException {
        Cursor c = db.rawQuery("select * FROM NearByFeed", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public void addChatUserList(String chatuser_id, String imageLocal,
                                String imgUrl, String timeAgo, String user_level, String activity)
            throws SQLException {
        // Positional: chatuser_id first, a null second, then the five remaining strings in
        // parameter order.
        db.execSQL("insert into ChatUserList values" + "('" + escape(chatuser_id)
                + "',null,'" + escape(imageLocal) + "','" + escape(imgUrl) + "','" + escape(timeAgo)
                + "','" + escape(user_level) + "','" + escape(activity) + "');");

    }


    /**
     * The argument is compared with the chat_id column.
     */
    public Cursor getChatUserListById(String chatuser_id) throws SQLException {
        Cursor c = db.rawQuery("select * FROM ChatUserList where chat_id='"
                + escape(chatuser_id) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public Cursor getAllUserList() throws SQLException {
        Cursor c = db.rawQuery("select * FROM ChatUserList", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }


    public void addOtherUserInfo(String date, String age, String user_id,
                                 String name, String chat_id, String imageurl, String age2,
                                 String lat, String lng, String gender, String relatiocshiip,
                                 String follower_count, String following_count,
                                 String count_feed) throws SQLException {
        // Positional: four strings, a null in the fifth column, then ten more. Both age and age2
        // are written, into the second and eighth columns.
        db.execSQL("insert into OtherUserInfo values" + "('" + escape(date) + "','"
                + escape(age) + "','" + escape(user_id) + "','" + escape(name) + "',null,'" + escape(chat_id)
                + "','" + escape(imageurl) + "','" + escape(age2) + "','" + escape(lat) + "','" + escape(lng)
                + "','" + escape(gender) + "','" + escape(relatiocshiip) + "','"
                + escape(follower_count) + "','" + escape(following_count) + "','" + escape(count_feed)
                + "');");

    }


    public Cursor updateOtherUserInfo(String date, String age, String user_name,
                                      String chat_id, String user_id, String follower_count,
                                      String following_count, String feed_count, String is_follow,
                                      String is_friend, String lat, String lng, String gender,
                                      String relationship, String Id) throws SQLException {
        // Rewrites fourteen columns of the row whose Id column equals the last argument, not the
        // row matching user_id. As with the other rawQuery updates, moveToFirst is what executes
        // it.
        Cursor c = db.rawQuery("update OtherUserInfo set date='" + escape(date)
                + "', age='" + escape(age) + "',user_name='" + escape(user_name)
                + "',chat_id='" + escape(chat_id) + "',user_id='" + escape(user_id)
                + "',follower_count='" + escape(follower_count) + "',following_count='" + escape(following_count)
                + "',feed_count='" + escape(feed_count) + "',is_follow='" + escape(is_follow)
                + "',is_friend='" + escape(is_friend) + "',lat='" + escape(lat) + "',lng='"
                + escape(lng) + "',gender='" + escape(gender) + "',relationship='" + escape(relationship)
                + "' where Id='" + escape(Id) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    /**
     * Looks the row up by user_id, whereas updateOtherUserInfo and deleteotherUserInfo match the
     * Id column.
     */
    public Cursor getOtherUserInfoById(String user_id) throws SQLException {
        Cursor c = db.rawQuery("select * FROM OtherUserInfo where user_id='"
                + escape(user_id) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public void deleteotherUserInfo(String user_id) throws SQLException {
        // Despite the parameter name, this deletes by the Id column, so the caller must pass an Id
        // value.
        db.execSQL("delete from OtherUserInfo where Id='" + escape(user_id) + "'");
    }

    public Cursor updateFeedList(String feedID, String likecount, String userLike,
                                 String is_sync) throws SQLException {
        // Sets likes, is_like_by_me and is_sync on the Feed row whose Id equals feedID.
        // updateFeedBySync matches feed_id instead.
        Cursor c = db.rawQuery("update Feed set likes='" + escape(likecount)
                + "', is_like_by_me='" + escape(userLike) + "',is_sync='" + escape(is_sync)
                + "' where Id='" + escape(feedID) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;


    }


    public Cursor updateRecentList(String feedID, String likecount, String userLike,
                                   String is_sync) throws SQLException {
        // Same three-column update as updateFeedList on RecentFeed, keyed by Id and executed by
        // moveToFirst.
        Cursor c = db.rawQuery("update RecentFeed set likes='" + escape(likecount)
                + "', is_like_by_me='" + escape(userLike) + "',is_sync='" + escape(is_sync)
                + "' where Id='" + escape(feedID) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;


    }


    public Cursor updateNearByList(String feedID, String likecount, String userLike,
                                   String is_sync) throws SQLException {
        // Same three-column update as updateFeedList on NearByFeed, keyed by Id.
        Cursor c = db.rawQuery("update NearByFeed set likes='" + escape(likecount)
                + "', is_like_by_me='" + escape(userLike) + "',is_sync='" + escape(is_sync)
                + "' where Id='" + escape(feedID) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;


    }

    public void addCommentList(String comment_id, String user_id, String feed_id,
                               String comment, String user_name, String timeago, String icon)
            throws SQLException {
        // Positional: null first, then the seven strings in parameter order.
        db.execSQL("insert into CommentList values(null" + ",'" + escape(comment_id)
                + "','" + escape(user_id) + "','" + escape(feed_id) + "','" + escape(comment) + "','"
                + escape(user_name) + "','" + escape(timeago) + "','" + escape(icon) + "');");

    }

    /**
     * Exact match on comment_id in CommentList.
     */
    public Cursor getcommentListById(String comment_id) throws SQLException {
        Cursor c = db.rawQuery("select * FROM CommentList where comment_id='"
                + escape(comment_id) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    /**
     * All comments whose feed_id matches, so several rows may come back.
     */
    public Cursor getcommentListByFeedId(String feed_id) throws SQLException {
        Cursor c = db.rawQuery("select * FROM CommentList where feed_id='"
                + escape(feed_id) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    /**
     * Clears Feed.
     */
    public void deleteFeed() throws SQLException {
        db.execSQL("delete from Feed");
    }

    /**
     * Clears RecentFeed.
     */
    public void deleteRecentFeed() throws SQLException {
        db.execSQL("delete from RecentFeed");
    }


    /**
     * Clears NearByFeed.
     */
    public void deleteNearbyFeed() throws SQLException {
        db.execSQL("delete from NearByFeed");
    }

    /**
     * Clears every OtherUserInfo row, unlike deleteotherUserInfo, which removes one row by Id.
     */
    public void deleteOtherUserInfo() throws SQLException {
        db.execSQL("delete from OtherUserInfo");
    }

    /**
     * Clears CommentList.
     */
    public void deleteCommentList() throws SQLException {
        db.execSQL("delete from CommentList");
    }

    /**
     * Clears ChatUserList.
     */
    public void deleteChatUser() throws SQLException {
        db.execSQL("delete from ChatUserList");
    }


    /**
     * Returns all messages with the given chat_random_id, positioned on the first row rather than
     * the last.
     */
    public Cursor getLastId(String chat_random_id) throws SQLException {
        Cursor c = db.rawQuery("select * from ChatMessages where chat_random_id='"
                + escape(chat_random_id) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Whole ChatMessages table, with the cursor on its first row.
     */
    public Cursor getMessageLastId() throws SQLException {
        Cursor c = db.rawQuery("select * from ChatMessages", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    /**
     * All food categories.
     */
    public Cursor getFoodCatlist() throws SQLException {
        Cursor c = db.rawQuery("select * from tbl_food_categories", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    /**
     * category_no is compared with a quoted string, so the code must be given as text.
     */
    public Cursor getFoodSubcatList(String category_code) throws SQLException {
        Cursor c = db.rawQuery("select * from tbl_food_database where category_no='" +
                escape(category_code) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public void addSettingDetail(String set_id, String glucoseunit,
                                 String target_BG, String insulinCF, String carbohydrate_factor)
            throws SQLException {
        // The explicit column list lets these five values land correctly whatever the table's
        // column order is.
        db.execSQL("insert into tbl_food_settings(set_id,glucose_unit,target_BG,insulinCF,carbohydrate_factor) values"
                + "('" + escape(set_id) + "','" + escape(glucoseunit) + "','" + escape(target_BG) + "','" + escape(insulinCF) + "','" + escape(carbohydrate_factor)
                + "');");
    }


    /**
     * Same query as getSettingsDetail; either returns every settings row.
     */
    public Cursor getSettingList() throws SQLException {
        Cursor c = db.rawQuery("select * from tbl_food_settings", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor getSettingsDetail() throws SQLException {
        // Identical query to getSettingList.
        Cursor c = db.rawQuery("select * from tbl_food_settings", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public Cursor UpdateSettingsDetail(String set_id, String glucoseunit,
                                       String target_bg, String insulin, String carb) throws SQLException {
        // Updates four columns of the settings row matching set_id. The change is applied when
        // moveToFirst runs the statement.
        Cursor c = db.rawQuery("update tbl_food_settings set glucose_unit='"
                + escape(glucoseunit) + "',target_BG='" + escape(target_bg) + "',insulinCF='" + escape(insulin) + "',carbohydrate_factor='"
                + escape(carb) + "' where set_id='" + escape(set_id) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public void addfavouriteFood(int id) throws SQLException {
        // The int id is concatenated unquoted into the second column, with null in the first.
        db.execSQL("insert into tbl_fav_food values" + "(null," + id + ");");
    }


    public void addinsulindetail(String date, String unit) throws SQLException {
        // Positional insert into tbl_Insulin: null, date, unit.
        db.execSQL("insert into tbl_Insulin values" + "(null,'" + escape(date) + "'"
                + ",'" + escape(unit) + "');");
    }

    public void addglucosedetail(String date, String unit) throws SQLException {
        // Positional insert into tbl_Glucose: null, date, unit.
        db.execSQL("insert into tbl_Glucose values" + "(null,'" + escape(date) + "'"
                + ",'" + escape(unit) + "');");
    }


    public Cursor getFavlist() throws SQLException {
        // Whole favourites table, with the cursor on the first row.
        Cursor c = db.rawQuery("select * from tbl_fav_food", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public Cursor getfavdetail(int id) throws SQLException {
        // Matches on NDB_No, the food number. deleteFav instead matches fav_id, the favourite's
        // own id.
        Cursor c = db.rawQuery("select * from tbl_fav_food " +
                "where NDB_No=" + id, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public Cursor getFavDataList() throws SQLException {
        // Returns full food rows for foods that have a favourite entry. A food favourited twice
        // appears twice.
        Cursor c = db.rawQuery("select fd.* from tbl_food_database as fd " +
                "inner join tbl_fav_food  as ff on  ff.NDB_No = fd.NDB_No", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public void deleteFav(int id) throws SQLException {
        // Deletes by fav_id; passing an NDB_No here would target a different row.
        db.execSQL("delete from tbl_fav_food where fav_id=" + id);
    }


    public Cursor getSearchList(String str) throws SQLException {
        // In LIKE, %% is just two wildcards, so this is a substring match: apple matches Pineapple
        // juice. escape only doubles quotes, so any % or _ in str also acts as a wildcard.
        Cursor c = db.rawQuery("select * from tbl_food_database where food like '%%" + escape(str) + "%%'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    public Cursor getfavouriteplacecity() throws SQLException {

        // Reads the place and city columns written by addfavouritePlace.
        Cursor c = db.rawQuery("select place,city from favourite",
                null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }
    public Cursor getHotel() throws SQLException {

        // Only city and name from hotel.
        Cursor c = db.rawQuery("select city,name from hotel",
                null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    public Cursor getHotelDetail(String name)throws  SQLException{
        // Exact name match returning every hotel column.
        Cursor c=db.rawQuery("select * from hotel where name='"+escape(name)+"'",null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
    public Cursor getplacedetails_for_city(String city) throws SQLException {

        // Places in one city, returning only placename and category.
        Cursor c = db.rawQuery("select placename,category from placedetails where city='"
                + escape(city) + "'", null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }
    public Cursor getcitylabelplace() throws SQLException {

        // Four columns for every place row.
        Cursor c = db.rawQuery("select city,label,placename,imagelink from placedetails",
                null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    public Cursor getplaceimage(String placename) throws SQLException {

        // Image link for each place with exactly this name.
        Cursor c = db.rawQuery("select imagelink from placedetails where placename='"+escape(placename)+"'",
                null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    public Cursor getfestival() throws SQLException {

        // Whole festival table.
        Cursor c = db.rawQuery("select * from festival",
                null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }


    public void addfavouritePlace(String name, String city, String placename, String discription) throws SQLException {
        // Fills place, city, detail and discription. The favourite table is also written by
        // insertFavouriteArea with other columns, and columns not listed take their defaults.
        db.execSQL("insert into favourite(place,city,detail,discription) values"
                + "('" + escape(name) + "','" + escape(city) + "','" + escape(placename) + "','" + escape(discription) + "');");
    }
    public void deleteFavourite(String place) throws  SQLException{
        // Removes every favourite whose place equals the argument.
        db.execSQL("delete from favourite where place='"+escape(place)+"'");
    }

    public Cursor getcontrylistofplaces(String Placename) throws SQLException {

        // Full detail columns for places with exactly this name.
        Cursor c = db.rawQuery("select city,category,label,placename,details,address,lat,long,byair,bytrain,byroad,imagelink from placedetails where placename='"
                        + escape(Placename) + "'",
                null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    public void query(String query) {

        // Runs the caller's SQL verbatim, with no escaping, and returns nothing.
        db.execSQL(query);


    }

    public Cursor selectquery(String query) {

        // Unlike the other cursor methods, this one does not move the cursor, so the caller must
        // position it before reading.
        Cursor c = db.rawQuery(query, null);
        return c;

    }

    public Cursor getSearch(String Searchstring) throws SQLException {

        // Substring search on the lower-cased name, capped at 500 rows. The search string itself
        // is not lower-cased, but LIKE already ignores ASCII case in SQLite.
        Cursor c = db.rawQuery("select name,area,lat,long,elevation,country,type from features where lower(name) like '%"
                + escape(Searchstring) + "%' limit 500",
                null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    public void insertFavouriteArea(String name, String lat, String lng) throws SQLException {
        // Writes the name, lat and long columns of favourite, leaving the place columns to their
        // defaults.
        db.execSQL("insert into favourite(name,lat,long) values"
                + "('" + escape(name) + "','" + escape(lat) + "','" + escape(lng) + "');");
    }

    public void insertComment(String no, String comment, String sentence) throws SQLException {
        // Stores one comment and sentence against a number.
        db.execSQL("insert into tablecomment(number,comment,sentence) values"
                + "('" + escape(no) + "','" + escape(comment) + "','" + escape(sentence) + "');");
    }


    public Cursor getFavouriteItem() throws SQLException {

        Cursor c = db.rawQuery("select name,lat,long from favourite",
                null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    public Cursor getComment() throws SQLException {

        // DISTINCT applies to the whole row, so one number with two different comments gives two
        // rows. Results are ordered by comment.
        Cursor c = db.rawQuery("select DISTINCT(number),comment from tablecomment order by comment",
                null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    public Cursor getComment1(String number) throws SQLException {

        // Distinct number, comment and sentence triples for one number, sorted by sentence.
        Cursor c = db.rawQuery("select DISTINCT(number),comment,sentence from tablecomment where number='" + escape(number) + "' order by sentence",
                null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }


    public Cursor getCommentfordup(String number) throws SQLException {

        // Every stored row for the number, with no de-duplication. An empty cursor means the
        // number has no comment yet.
        Cursor c = db.rawQuery("select number,comment,sentence from tablecomment where number='" + escape(number) + "'",
                null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    public Cursor getFavoritefordup(String lat, String lng) throws SQLException {

        // The coordinates are bound as arguments, so no escaping is applied. moveToFirst returning
        // false means no favourite exists at that point.
        Cursor c = db.rawQuery("select name,lat,long from favourite where lat=? and long=?",
                new String[]{lat, lng});
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }


    public Cursor getFavouriteItemJoin(String lat, String lng) throws SQLException {

        // Joins favourite and features on equal lat and long, keeping only the given coordinates.
        // Each favourite at that point pairs with each feature at that point.
        Cursor c = db.rawQuery("select features.name,features.country,features.elevation,features.area,favourite.lat,favourite.long from favourite,features where favourite.lat=features.lat and favourite.long=features.long and features.lat='" + escape(lat) + "' and features.long='" + escape(lng) + "'",
                null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }


    public Cursor getuniquenumber(String name, String country, String area, String lat, String lng, String elevation) throws SQLException {

        // Finds the number of a feature that matches all five values. elevation is accepted but
        // not used in the query.
        Cursor c = db.rawQuery("select number from features where name='" + escape(name) + "' and country='" + escape(country) + "' and area='" + escape(area) + "' and lat='" + escape(lat) + "' and long='" + escape(lng) + "'",
                null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }

    public Cursor getAllItemFromFeatures(String Uniquenumber) throws SQLException {

        // Reverse of getuniquenumber: returns the stored fields for the feature with that number.
        Cursor c = db.rawQuery("select name,country,area,lat,long,elevation from features where number='" + escape(Uniquenumber) + "'",
                null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;

    }


    public Cursor getSearchData(String query) {
        // Prefix match, so a query of Fort matches Fort Road. Wildcard characters in query still
        // apply.
        Cursor c = db.rawQuery("select * from placedetails where placename like '" + escape(query) + "%'", null);
        if (c != null) {
            c.moveToFirst();

        }
        return c;
    }
    public Cursor getFestivalData(String name){
        // SQLite table names ignore case, so Festival here and festival in getfestival name the
        // same table.
        Cursor c = db.rawQuery("select * from Festival where Name='" + escape(name) + "'", null);
        if (c != null) {
            c.moveToFirst();

        }
        return c;


    }

    public Cursor getCategory() {
        // Each category appears once.
        Cursor c = db.rawQuery("select distinct(category) from placedetails", null);
        if (c != null) {
            c.moveToFirst();

        }
        return c;

    }
}
