/*
 * Stores contact backup records in a local SQLite database, and also reads and writes many
 * unrelated tables: feeds, chat, numbering plans, food, places, favourites and comments. The
 * backup methods (insert, delete, list, latest time, count by type) each get their own database
 * from the DBHelper held by the instance. Every other method runs on the static db field that
 * open() sets, so open() must be called before any of them. That field and the static context are
 * shared by all instances, so the most recent open() or constructor call decides what every
 * instance uses. Most read methods return a Cursor already moved to its first row and leave
 * closing it to the caller, while writes go through execSQL or rawQuery with arguments built by
 * bindArgs.
 */
package com.raltavio.backupandrestore.backupcontacts.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.raltavio.backupandrestore.backupcontacts.models.BackupData;

import java.io.InputStream;
import java.util.ArrayList;

public class DBAdapter {

    private static final String DATABASE_NAME = "call2location.db";
    private static final int DATABASE_VERSION = 3;

    public static final String ID = "id";
    public static final String BACKUP_TIME = "backup_time";
    public static final String FILE_NAME = "file_name";
    public static final String FILE_SIZE = "file_size";
    public static final String CONTACTS_COUNT = "contacts_count";
    public static final String BACKUP_TYPE = "backup_type";
    public static final String BACKUP_CONTACTS = "backup_contacts";

    /**
     * Values stored in the backup_type column to record where a backup was written;
     * getBackupDataFromType and getBackupCountsFromType filter rows on them.
     */
    public static final int LOCAL = 1;
    public static final int GOOGLE_DRIVE = 2;
    public static final int DROP_BOX = 3;
    public static InputStream databaseInputStream1;
    private DBHelper dbHelper;
    /**
     * Shared by every instance and set only by open(); every method from getSimData onward reads
     * it without a null check, so calling one of them before open() has run throws a
     * NullPointerException.
     */
    private static SQLiteDatabase db;

    private static Context context = null;

    /**
     * Initializes DataBase
     */
    public DBAdapter(Context mContaxt) {
        // The context goes into a static field, so a later constructor call replaces the context
        // seen by every instance.
        context = mContaxt;
        dbHelper = DBHelper.getInstance(mContaxt);
    }

    /**
     * To opening the database connection to write
     */
    public DBAdapter open() throws SQLException {
        // Returns this so a caller can create and open in one expression, and it sets the shared
        // db used by all non-backup methods.
        db = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * To close database connection
     */
    public void close() {
        // Methods that use the shared db field expect open() to have run again after this call.
        dbHelper.close();
    }

    // Query arguments are bound as text, a null value becoming "null" as it would in a quoted literal
    private static String[] bindArgs(String... values) {
        // Each value keeps its position, so the i-th argument fills the i-th ? in the statement it
        // is passed to.
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    public void insertBackup(BackupData mBackupData) {
        // Takes its own handle from the helper instead of the static db, so backup methods work
        // even if open() was never called.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(FILE_NAME, mBackupData.getFileName());
        cv.put(BACKUP_TIME, mBackupData.getTimeInMillies());
        cv.put(FILE_SIZE, mBackupData.getFileSize());
        cv.put(CONTACTS_COUNT, mBackupData.getTotalContacts());
        cv.put(BACKUP_TYPE, mBackupData.getBackupType());
        System.out.println(">>>> data are inserted::::" + cv);
        // Logging only; the count is read before the insert below, so it does not include this
        // row.
        System.out.println(">>>> data are inserted 1111::::" + getBackupCountsFromType(GOOGLE_DRIVE));
        // Columns that are not put in cv, including id, are left to the table's defaults.
        db.insert(BACKUP_CONTACTS, null, cv);
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has that id.
     */
    public Integer deleteBackup(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete(BACKUP_CONTACTS,
                ID + " = ? ",
                new String[]{id});
    }

    public ArrayList<BackupData> getBackupData() {
        BackupData mBackupData;
        ArrayList<BackupData> mBackupDataList = new ArrayList<BackupData>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + BACKUP_CONTACTS, null);
        // On an empty table isAfterLast is already true after this call, so the loop body never
        // runs and an empty list is returned.
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            mBackupData = new BackupData();
            // Columns are found by name with getColumnIndex, so the order of columns in the table
            // does not matter; id, name, size and time are read as text, count and type as int.
            mBackupData.setId(res.getString(res.getColumnIndex(ID)));
            mBackupData.setFileName(res.getString(res.getColumnIndex(FILE_NAME)));
            mBackupData.setFileSize(res.getString(res.getColumnIndex(FILE_SIZE)));
            mBackupData.setTimeInMillies(res.getString(res.getColumnIndex(BACKUP_TIME)));
            mBackupData.setTotalContacts(res.getInt(res.getColumnIndex(CONTACTS_COUNT)));
            mBackupData.setBackupType(res.getInt(res.getColumnIndex(BACKUP_TYPE)));
            mBackupDataList.add(mBackupData);
            res.moveToNext();
        }

        res.close();
        return mBackupDataList;
    }

    /**
     * Builds BackupData objects the same way as getBackupData, but only for rows of one
     * backup_type.
     */
    public ArrayList<BackupData> getBackupDataFromType(int BackupType) {
        BackupData mBackupData;
        ArrayList<BackupData> mBackupDataList = new ArrayList<BackupData>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The int type is joined straight into the SQL text; for example GOOGLE_DRIVE gives "where
        // backup_type = 2".
        Cursor res = db.rawQuery("select * from " + BACKUP_CONTACTS + " where " + BACKUP_TYPE + " = " + BackupType, null);
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            mBackupData = new BackupData();
            mBackupData.setId(res.getString(res.getColumnIndex(ID)));
            mBackupData.setFileName(res.getString(res.getColumnIndex(FILE_NAME)));
            mBackupData.setFileSize(res.getString(res.getColumnIndex(FILE_SIZE)));
            mBackupData.setTimeInMillies(res.getString(res.getColumnIndex(BACKUP_TIME)));
            mBackupData.setTotalContacts(res.getInt(res.getColumnIndex(CONTACTS_COUNT)));
            mBackupData.setBackupType(res.getInt(res.getColumnIndex(BACKUP_TYPE)));
            mBackupDataList.add(mBackupData);
            res.moveToNext();
        }

        res.close();
        return mBackupDataList;
    }

    public String getLatestBackukpTime() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Sorting descending with LIMIT 1 keeps the single greatest backup_time, as SQLite orders
        // the stored values.
        Cursor cursor = db.rawQuery("select " + BACKUP_TIME + " from " + BACKUP_CONTACTS + " ORDER BY " + BACKUP_TIME + " DESC LIMIT 1", null);
        cursor.moveToFirst();
        // With no backups the count is 0, so the method falls through and returns null.
        if (cursor != null && (cursor.getCount() > 0)) {
            String temp = null;
            try {
                temp = cursor.getString(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
            return temp;
        }
        cursor.close();
        return null;
    }

    public int getBackupCountsFromType(int BackupType) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // count(*) without GROUP BY always yields exactly one row, so a type with no backups
        // returns 0 instead of reaching the final return.
        Cursor cursor = db.rawQuery("select count(*) from " + BACKUP_CONTACTS + " where " + BACKUP_TYPE + " = " + BackupType, null);
        cursor.moveToFirst();
        if (cursor != null && (cursor.getCount() > 0)) {
            int temp = 0;
            try {
                temp = cursor.getInt(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
            return temp;
        }
        cursor.close();
        return 0;
    }


    public Cursor getSimData(int countryCode, String code) throws SQLException {
        // Finds the longest np_prefix that begins the given number for one country. SQLite's
        // SUBSTR with start 0 returns one fewer character than the length given, so
        // SUBSTR(code,0,Length(np_prefix)+1) is the first Length(np_prefix) characters of code.
        // With code 98765 and prefixes 9, 98 and 987, all three match, and MAX(Length(np_prefix))
        // makes SQLite take the other columns from the row with prefix 987.
        Cursor cursor = db
                .rawQuery(
                        "select np_id,np_country_code, np_country_name, np_prefix, np_operator, np_location,MAX(Length(np_prefix))"
                                + " from "
                                + "tbl_numbering_plan"
                                + " where "
                                + "np_country_code"
                                + "="
                                + countryCode
                                + " and "
                                + "np_prefix"
                                + "="
                                + "SUBSTR(?,0,Length("
                                + "np_prefix"
                                + ")+1)", bindArgs(code));
        // Because the query uses an aggregate, it returns one row even when no prefix matches,
        // with null in every column, so getCount alone does not show whether a prefix matched.
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor getSimDataUsa(int countryCode, String code)
            throws SQLException {
        // Same longest-prefix lookup as getSimData, read from tbl_numbering_plan_us instead.
        Cursor cursor = db
                .rawQuery(
                        "select np_id,np_country_code, np_country_name, np_prefix, np_operator, np_location,MAX(Length(np_prefix))"
                                + " from "
                                + "tbl_numbering_plan_us"
                                + " where "
                                + "np_country_code"
                                + "="
                                + countryCode
                                + " and "
                                + "np_prefix"
                                + "="
                                + "SUBSTR(?,0,Length("
                                + "np_prefix"
                                + ")+1)", bindArgs(code));
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }


    // For Chat Table

    public Cursor getChatMessageForId(String selectId) throws SQLException {

        // The message_id is bound as text; the returned cursor belongs to the caller, who must
        // close it.
        Cursor cursor = db
                .rawQuery(
                        "select * "
                                + " FROM "
                                + " ChatMessages"
                                + " where "
                                + "message_id" + "=?", bindArgs(selectId));

        // moveToFirst returns false on an empty result but the cursor is still returned, so
        // callers check getCount before reading a column; every read method below follows this
        // pattern.
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public void deleteChatList() throws SQLException {

        // Removes every row but keeps the table.
        db.execSQL("delete from ChatList");
    }

    public void deleteChatMessages() throws SQLException {

        db.execSQL("delete from ChatMessages");
    }

    // numbering plan

    public void add_tbl_numbering_plan(String code, String countryName, String prefix, String operator,
                                       String location, String prefixLength) throws SQLException {

        // The null goes into the first column; if that column is an INTEGER PRIMARY KEY, SQLite
        // assigns the next rowid. The six arguments fill the following columns in order.
        db.execSQL("insert into tbl_numbering_plan values(null,?,?,?,?,?,?);",
                bindArgs(code, countryName, prefix, operator, location, prefixLength));
    }


    /*
     * select Feed
     */

    public Cursor getFeedById(String selectId) throws SQLException {

        // Binds selectId as text and compares it with feed_id.
        Cursor cursor = db.rawQuery("select * " + " FROM " +
                " Feed" + " where " +
                "feed_id" + "=?", bindArgs(selectId));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor getFeedList() throws SQLException {
        // Reads every row of tbl_numbering_plan, not the Feed table.
        Cursor cursor = db.rawQuery("select *" + " FROM "
                        + "tbl_numbering_plan"
                , null);

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public void addRecentList(String feedId, String time, String message, String msg_type,
                              String friendsName, String likes, String feedImage, String feedImageWidth,
                              String feedImageHeight, String feedThumb, String feedImageSize, String userId,
                              String postName, String postImage, String poststatus, String latitude,
                              String longitude, String is_admin, String start_time, String end_time,
                              String feedVideo, String isLikedByMe, String commentCount, String contacts, String feedTitle) throws SQLException {

        // Without a column list, the values fill RecentFeed's columns by position: feedId, then
        // msg_type, then null in the third column, then the other 23 arguments from time to
        // feedTitle. Any change in the table's column order or count has to be mirrored here, and
        // the 25 arguments must stay in step with the 25 question marks.
        db.execSQL("insert into RecentFeed values(?,?,null,"
                        + "?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?);",
                bindArgs(feedId, msg_type, time, message,
                        friendsName, likes,
                        feedImage, feedImageWidth, feedImageHeight,
                        feedThumb, feedImageSize, userId, postName,
                        postImage, poststatus, latitude, longitude,
                        is_admin, start_time, end_time, feedVideo,
                        isLikedByMe, commentCount, contacts, feedTitle));
    }

    public Cursor getRecentFeedById(String selectId) throws SQLException {

        Cursor cursor = db.rawQuery("select * " + " FROM " +
                "RecentFeed" + " where " +
                "feed_id" + "=?", bindArgs(selectId));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor getRecentFeedList() throws SQLException {
        Cursor cursor = db.rawQuery("select *" + " FROM "
                        + "RecentFeed"
                , null);

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public void addNearByList(String feedId, String time, String message, String msg_type,
                              String friendsName, String likes, String feedImage, String feedImageWidth,
                              String feedImageHeight, String feedThumb, String feedImageSize, String userId,
                              String postName, String postImage, String poststatus, String latitude,
                              String longitude, String is_admin, String start_time, String end_time, String feedVideo,
                              String isLikedByMe, String commentCount, String contacts, String feedTitle) throws SQLException {

        // Same 25-value positional layout as addRecentList, written to NearByFeed.
        db.execSQL("insert into NearByFeed values(?,?,null,"
                        + "?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?);",
                bindArgs(feedId, msg_type, time, message,
                        friendsName, likes,
                        feedImage, feedImageWidth, feedImageHeight,
                        feedThumb, feedImageSize, userId, postName,
                        postImage, poststatus, latitude, longitude,
                        is_admin, start_time, end_time, feedVideo,
                        isLikedByMe, commentCount, contacts, feedTitle));
    }

    public Cursor getNearByFeedById(String selectId) throws SQLException {

        Cursor cursor = db.rawQuery("select * " + " FROM " +
                "NearByFeed" + " where " +
                "feed_id" + "=?", bindArgs(selectId));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor syncFeed(String sync) throws SQLException {

        // Filters on is_sync compared as text; syncRecentFeed and syncNearByFeed differ only in
        // the table they read.
        Cursor cursor = db.rawQuery("select * " + " FROM " +
                "Feed" + " where " +
                "is_sync" + "=?", bindArgs(sync));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor syncRecentFeed(String sync) throws SQLException {

        Cursor cursor = db.rawQuery("select * " + " FROM " +
                "RecentFeed" + " where " +
                "is_sync" + "=?", bindArgs(sync));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor syncNearByFeed(String sync) throws SQLException {

        Cursor cursor = db.rawQuery("select * " + " FROM " +
                "NearByFeed" + " where " +
                "is_sync" + "=?", bindArgs(sync));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor updateFeedBySync(String id, String sync) throws SQLException {

        // An UPDATE run through rawQuery is only compiled here and changes nothing yet; the
        // arguments bind in order, sync to is_sync and id to feed_id.
        Cursor cursor = db.rawQuery("update Feed" + " set "
                + "is_sync" + "=?"
                + " where " + "feed_id" + "=?", bindArgs(sync, id));

        // moveToFirst makes the cursor fill its window, which is what executes the UPDATE; without
        // this call no row would change.
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor updateRecentFeedBySync(String id, String sync) throws SQLException {

        // Same as updateFeedBySync on RecentFeed, matched on feed_id and run by the moveToFirst
        // below.
        Cursor cursor = db.rawQuery("update RecentFeed" + " set "
                + "is_sync" + "=?"
                + " where " + "feed_id" + "=?", bindArgs(sync, id));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor updateNearByFeedBySync(String id, String sync) throws SQLException {

        // Same as updateFeedBySync on NearByFeed, matched on feed_id and run by the moveToFirst
        // below.
        Cursor cursor = db.rawQuery("update NearByFeed" + " set "
                + "is_sync" + "=?"
                + " where " + "feed_id" + "=?", bindArgs(sync, id));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor getNearByFeedList() throws SQLException {
        Cursor cursor = db.rawQuery("select *" + " FROM "
                        + "NearByFeed"
                , null);

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public void addChatUserList(String chatId, String personalChatId,
                                String firstName, String lastName, String picture,
                                String fullName) throws SQLException {

        // Values go into columns by position: chatId first, null in the second column, then the
        // five remaining arguments.
        db.execSQL("insert into ChatUserList values(?,null,?,?,?,?,?);",
                bindArgs(chatId, personalChatId,
                        firstName, lastName, picture,
                        fullName));

    }

    public Cursor getChatUserListById(String selectId) throws SQLException {

        Cursor cursor = db.rawQuery("select * " + " FROM " +
                "ChatUserList" + " where " +
                "chat_id" + "=?", bindArgs(selectId));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor getAllUserList() throws SQLException {
        Cursor cursor = db.rawQuery("select *" + " FROM "
                        + "ChatUserList"
                , null);

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public void addOtherUserInfo(String date, String age, String name, String country,
                                 String chatId, String userId, String followingCount, String followerCount,
                                 String is_follow, String is_friend, String latitude, String longitude,
                                 String userType, String dateOfRank) throws SQLException {

        // Fifteen columns are filled by position: date, age, name and country, null in the fifth
        // column, then chatId through dateOfRank.
        db.execSQL("insert into OtherUserInfo values(?,?,?,?,null,?,?,?,?,?,?,?,?,?,?);",
                bindArgs(date, age, name, country,
                        chatId, userId, followingCount, followerCount,
                        is_follow, is_friend, latitude, longitude,
                        userType, dateOfRank));
    }


    public Cursor updateOtherUserInfo(String date, String age, String name,
                                      String chatId, String userId, String followerCount, String followingCount,
                                      String feedCount, String is_follow, String is_friend, String latitude,
                                      String longitude, String userType, String dateOfRank, String id) throws SQLException {

        // The fifteen arguments bind in order to the question marks: userType is written to
        // gender, dateOfRank to relationship, and the row is chosen by Id. The moveToFirst below
        // runs the UPDATE.
        Cursor cursor = db.rawQuery("update OtherUserInfo" + " set "
                + "date" + "=?, "
                + "age" + "=?,"
                + "user_name" + "=?,"
                + "chat_id" + "=?,"
                + "user_id" + "=?,"
                + "follower_count" + "=?,"
                + "following_count" + "=?,"
                + "feed_count" + "=?,"
                + "is_follow" + "=?,"
                + "is_friend" + "=?,"
                + "lat" + "=?,"
                + "lng" + "=?,"
                + "gender" + "=?,"
                + "relationship" + "=?"
                + " where " + "Id" + "=?",
                bindArgs(date, age, name, chatId, userId, followerCount, followingCount, feedCount,
                        is_follow, is_friend, latitude, longitude, userType, dateOfRank, id));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor getOtherUserInfoById(String selectId) throws SQLException {

        Cursor cursor = db.rawQuery("select * " + " FROM " +
                "OtherUserInfo" + " where " +
                "user_id" + "=?", bindArgs(selectId));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public void deleteotherUserInfo(String id) throws SQLException {

        // Deletes one row by Id, while deleteOtherUserInfo with a capital O empties the whole
        // table.
        db.execSQL("delete from OtherUserInfo where Id=?", bindArgs(id));
    }

    // like update
    public Cursor updateFeedList(String id, String likes, String likeByMe, String sync)
            throws SQLException {

        // Unlike updateFeedBySync, this matches on Id rather than feed_id and sets likes,
        // is_like_by_me and is_sync in one statement; it takes effect when moveToFirst fills the
        // cursor.
        Cursor cursor = db.rawQuery("update Feed"
                + " set "
                + "likes"
                + "=?, "
                + "is_like_by_me"
                + "=?,"
                + "is_sync"
                + "=?"
                + " where "
                + "Id"
                + "=?", bindArgs(likes, likeByMe, sync, id));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor updateRecentList(String id, String likes, String likeByMe, String sync)
            throws SQLException {

        // The same like update as updateFeedList, on RecentFeed and matched on Id.
        Cursor cursor = db
                .rawQuery(
                        "update RecentFeed"
                                + " set "
                                + "likes"
                                + "=?, "
                                + "is_like_by_me"
                                + "=?,"
                                + "is_sync"
                                + "=?" + " where "
                                + "Id"
                                + "=?", bindArgs(likes, likeByMe, sync, id));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor updateNearByList(String id, String likes, String likeByMe, String sync)
            throws SQLException {

        // The same like update as updateFeedList, on NearByFeed and matched on Id.
        Cursor cursor = db
                .rawQuery(
                        "update NearByFeed"
                                + " set "
                                + "likes"
                                + "=?, "
                                + "is_like_by_me"
                                + "=?,"
                                + "is_sync"
                                + "=?" + " where "
                                + "Id"
                                + "=?", bindArgs(likes, likeByMe, sync, id));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    // chat page comment list

    public void addCommentList(String feedId, String message, String date,
                               String firstName, String lastName, String userId, String type)
            throws SQLException {

        // Null in the first column, then the seven arguments in the order they are declared.
        db.execSQL("insert into CommentList values(null,?,?,?,?,?,?,?);",
                bindArgs(feedId, message, date,
                        firstName, lastName, userId,
                        type));

    }

    public Cursor getcommentListById(String selectId) throws SQLException {

        // Looks up a single comment by comment_id, while getcommentListByFeedId below returns
        // every comment for one feed_id.
        Cursor cursor = db.rawQuery("select * " + " FROM " +
                "CommentList" + " where " +
                "comment_id" + "=?", bindArgs(selectId));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor getcommentListByFeedId(String selectId) throws SQLException {

        Cursor cursor = db.rawQuery("select * " + " FROM " +
                "CommentList" + " where " +
                "feed_id" + "=?", bindArgs(selectId));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }


    // deletefeed

    public void deleteFeed() throws SQLException {
        // Empties Feed; the delete methods that follow each empty one other table in the same way.
        db.execSQL("delete from Feed");

    }

    // delete recent feed
    public void deleteRecentFeed() throws SQLException {
        db.execSQL("delete from RecentFeed");
    }

    // delete nearBy feed
    public void deleteNearbyFeed() throws SQLException {
        db.execSQL("delete from NearByFeed");
    }

    public void deleteOtherUserInfo() throws SQLException {
        db.execSQL("delete from OtherUserInfo");
    }

    public void deleteCommentList() throws SQLException {
        db.execSQL("delete from CommentList");
    }

    public void deleteChatUser() throws SQLException {
        db.execSQL("delete from ChatUserList");

    }


    // check chat random id

    public Cursor getLastId(String randomId) throws SQLException {

        // Returns every message whose chat_random_id matches, so a non-zero getCount means a
        // message with that id is already stored.
        Cursor cursor = db.rawQuery("select * from " +
                        "ChatMessages" + " where " +
                        "chat_random_id" + "=?"
                , bindArgs(randomId));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;

    }

    public Cursor getMessageLastId() throws SQLException {

        // Returns all of ChatMessages, with no ordering or limit.
        Cursor cursor = db.rawQuery("select * from " +
                        "ChatMessages"
                , null);

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;

    }

    /**
     * Food Tables
     */

    public Cursor getFoodCatlist() throws SQLException {
        Cursor cursor = db
                .rawQuery("select * from tbl_food_categories",
                        null);

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;

    }

    public Cursor getFoodSubcatList(String category_no) throws SQLException {
        // category_no is bound as text and compared with the column.
        Cursor cursor = db.rawQuery("select * " + " from "
                        + "tbl_food_database" + " where " + "category_no"
                        + "=?",
                bindArgs(category_no));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;

    }

    /**
     * ADD SETTING DETAIL
     */

    public void addSettingDetail(String setting_id, String unit, String targetbg,
                                 String insulincf, String crboHy) throws SQLException {

        // The five columns are named, so any other columns of tbl_food_settings take their
        // defaults.
        db.execSQL("insert into tbl_food_settings(set_id,glucose_unit,"
                + "target_BG,insulinCF,carbohydrate_factor" + ") values(?,?,?,?,?);",
                bindArgs(setting_id, unit, targetbg, insulincf, crboHy));
    }

    public Cursor getSettingList() throws SQLException {

        // Runs the same query as getSettingsDetail below.
        Cursor cursor = db.rawQuery("select *" + " from "
                        + "tbl_food_settings"
                , null);

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    public Cursor getSettingsDetail() throws SQLException {

        Cursor cursor = db.rawQuery("select * from tbl_food_settings"
                , null);

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;

    }

    public Cursor UpdateSettingsDetail(String setting_id, String unit, String targetbg,
                                       String insulincf, String crboHy) throws SQLException {
        // Changes the settings row whose set_id matches; setting_id is bound last because its ?
        // comes last, and the UPDATE runs only when moveToFirst below fills the cursor.
        Cursor cursor = db.rawQuery("update " + "tbl_food_settings" + " set "
                + "glucose_unit" + "=?, " + "target_BG"
                + "=?," + "insulinCF" + "=?"
                + "," + "carbohydrate_factor" + "=?"
                + " where " + "set_id" + "=?", bindArgs(unit, targetbg, insulincf, crboHy, setting_id));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;

    }

    /** add item to favourite List **/

    public void addfavouriteFood(int favouriteId) throws SQLException {

        // The int id is joined into the SQL text after a null first column.
        db.execSQL("insert into tbl_fav_food values(null," + favouriteId + ""
                + ");");
    }

    public void addinsulindetail(String insulin, String date) throws SQLException {

        db.execSQL("insert into tbl_Insulin values(null,?,?);", bindArgs(insulin, date));
    }

    public void addglucosedetail(String glucose, String date) throws SQLException {

        db.execSQL("insert into tbl_Glucose values(null,?,?);", bindArgs(glucose, date));
    }

    public Cursor getFavlist() throws SQLException {

        Cursor cursor = db.rawQuery("select * from tbl_fav_food", null);

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;

    }

    public Cursor getfavdetail(int catid) throws SQLException {

        // Matches on NDB_No, so the argument is a food number rather than a fav_id; the int is
        // joined into the SQL text.
        Cursor cursor = db.rawQuery("select * from tbl_fav_food where NDB_No="
                + catid, null);

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;

    }

    public Cursor getFavDataList() throws SQLException {

        // The inner join keeps only food rows that have a favourite entry; a food entered twice in
        // tbl_fav_food appears twice.
        Cursor cursor = db.rawQuery(
                "select fd.*" + " from " + "tbl_food_database"
                        + " as fd inner join " + "tbl_fav_food" + "  as ff"
                        + " on  ff." + "NDB_No" + " = fd."
                        + "NDB_No",
                null);

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;

    }

    public void deleteFav(int id) throws SQLException {
        // Deletes by fav_id, while getfavdetail looks rows up by NDB_No.
        db.execSQL("delete from " +
                "tbl_fav_food" + " where " +
                "fav_id"
                + "=" + id);
    }

    // search from List

    public Cursor getSearchList(String code) throws SQLException {

        // Each doubled percent sign is two wildcards and matches like a single one, so code "rice"
        // becomes %%rice%% and finds any food containing rice; SQLite LIKE ignores ASCII case.
        Cursor cursor = db.rawQuery("select * from tbl_food_database where "
                + "food" + " like ?", bindArgs("%%" + code + "%%"));

        if (cursor != null)
            cursor.moveToFirst();
        return cursor;

    }

    /*
     * For getting all favourite places with their city
     */
    public Cursor getfavouriteplacecity() throws SQLException {
        // Returns only the place and city columns of favourite.
        Cursor cursor = db.rawQuery(
                "select place,city from favourite",
                null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;

    }

    public Cursor getHotel() throws SQLException {
        // Returns the city and name of every hotel.
        Cursor cursor = db.rawQuery("select city,name from hotel",
                null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getHotelDetail(String hotel_name) throws SQLException {
        // Exact match on name; getHotel's name column gives the values that match here.
        Cursor cursor = db.rawQuery("select * from hotel where name=?",
                bindArgs(hotel_name));
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getplacedetails_for_city(String city_name) throws SQLException {
        Cursor cursor = db.rawQuery(
                "select placename,category from placedetails where city=?",
                bindArgs(city_name));
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getcitylabelplace() throws SQLException {
        Cursor cursor = db
                .rawQuery(
                        "select city,label,placename,imagelink from placedetails",
                        null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getplaceimage(String placename) throws SQLException {
        Cursor cursor = db
                .rawQuery(
                        "select imagelink from placedetails where placename=?",
                        bindArgs(placename));
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getfestival() throws SQLException {

        Cursor cursor = db.rawQuery("select * from festival", null);

        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /*
     * Favourite database CURD operations
     */
    public void addfavouritePlace(String place, String city, String detail,
                                  String discription) throws SQLException {
        // Writes only place, city, detail and discription; other columns of favourite take their
        // defaults.
        db.execSQL("insert into " + "favourite" + "(" + "place" + ","
                + "city" + "," + "detail" + "," + "discription"
                + ") values(?,?,?,?);", bindArgs(place, city, detail, discription));
    }

    public void deleteFavourite(String city) throws SQLException {
        // The argument is compared with the place column, not city.
        db.execSQL("delete from " + "favourite" + " where " + "place"
                + "=?", bindArgs(city));
    }

    public Cursor getcontrylistofplaces(String city) throws SQLException {
        // The argument is matched against placename and returns the full set of details for that
        // place.
        Cursor cursor = db
                .rawQuery(
                        "select city,category,label,placename,details,address,lat,long,byair,bytrain,byroad,imagelink from placedetails where placename=?",
                        bindArgs(city));
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * for query from another classes
     */

    public void query(String query) {

        // Runs any SQL text on the shared db with no bound arguments and returns nothing.
        db.execSQL(query);

    }

    public Cursor selectquery(String query) {
        // Unlike the other read methods, this one does not move the cursor, so it starts before
        // the first row and the caller must move it before reading.
        return db.rawQuery(query, null);
    }

    public Cursor getSearch(String text) throws SQLException {
        // Only name is lowered; since SQLite LIKE already ignores ASCII case, text "Par" still
        // matches "paris". Results stop at 500 rows.
        Cursor cursor = db
                .rawQuery(
                        "select name,area,lat,long,elevation,country,type from features where lower(name) like ? limit 500",
                        bindArgs("%" + text + "%"));

        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public void insertFavouriteArea(String areaName, String Lat, String Long)
            throws SQLException {
        // Same favourite table as addfavouritePlace, but fills name, lat and long instead.
        db.execSQL("insert into " + "favourite" + "(" + "name" + ","
                + "lat" + "," + "long" + ") values(?,?,?);", bindArgs(areaName, Lat, Long));
    }

    /*
     * add comment*******
     */

    public void insertComment(String number, String Comment, String time)
            throws SQLException {
        // The time argument is stored in the sentence column.
        db.execSQL("insert into " + "tablecomment" + "(" + "number"
                + "," + "comment" + "," + "sentence" + ") values(?,?,?);",
                bindArgs(number, Comment, time));

    }

    public Cursor getFavouriteItem() throws SQLException {

        Cursor cursor = db.rawQuery(
                "select name,lat,long from favourite",
                null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;

    }

    public Cursor getComment() throws SQLException {
        // DISTINCT applies to the whole selected row, not only number, so a number appears once
        // for each different comment.
        Cursor cursor = db.rawQuery(
                "select DISTINCT(number),comment from tablecomment order by comment",
                null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getComment1(String number) throws SQLException {
        // Rows for one number ordered by sentence, which holds the time given to insertComment.
        Cursor cursor = db
                .rawQuery(
                        "select DISTINCT(number),comment,sentence from tablecomment where number=?"
                                + " order by sentence", bindArgs(number));
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;

    }

    public Cursor getCommentfordup(String num) throws SQLException {
        // Every comment row for that number; a non-zero count shows the number is already present.
        Cursor cursor = db.rawQuery(
                "select number,comment,sentence from tablecomment where number=?",
                bindArgs(num));
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getFavoritefordup(String lat, String lon)
            throws SQLException {
        // Exact text match on both lat and long, so the values must be formatted as they were when
        // stored.
        Cursor cursor = db.rawQuery(
                "select name,lat,long from favourite where lat=?"
                        + " and long=?", bindArgs(lat, lon));
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;

    }

    public Cursor getFavouriteItemJoin(String lat, String lon)
            throws SQLException {

        Cursor cursor = db
                .rawQuery(
                        "select features.name,features.country,features.elevation,features.area,favourite.lat,favourite.long from favourite,features where features.lat=?"
                                + " and features.long=?", bindArgs(lat, lon));

        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;

    }

    public Cursor getuniquenumber(String name, String country, String area,
                                  String lat, String lQong, String extra) throws SQLException {
        // Returns number for the features row whose five fields all match exactly.
        Cursor cursor = db
                .rawQuery(
                        "select number from features where name=?"
                                + " and country=?"
                                + " and area=?"
                                + " and lat=?" + " and long=?",
                        bindArgs(name, country, area, lat, lQong));
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;

    }

    /**
     * Reverses getuniquenumber: from a features number back to its name, country, area, position
     * and elevation.
     */
    public Cursor getAllItemFromFeatures(String number) throws SQLException {
        Cursor cursor = db
                .rawQuery(
                        "select name,country,area,lat,long,elevation from features where number=?",
                        bindArgs(number));
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /*
     * *****************
     * Search Data*************************
     */

    public Cursor getSearchData(String s) {
        // Prefix match: s followed by %, so "Ta" finds every placename starting with Ta.
        Cursor cursor = db.rawQuery(
                "select * from placedetails where placename like ?",
                bindArgs(s + "%"));
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /*
     * festival page
     */
    public Cursor getFestivalData(String festivalName) {
        // SQLite table names ignore case, so Festival is the same table that getfestival reads.
        Cursor cursor = db.rawQuery(
                "select * from Festival where Name=?",
                bindArgs(festivalName));
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /*
     * get category list
     */
    public Cursor getCategory() {
        // Each category appears once, in no guaranteed order.
        Cursor cursor = db.rawQuery(
                "select distinct(category) from placedetails", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

}
