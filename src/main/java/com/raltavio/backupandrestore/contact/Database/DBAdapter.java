/*
 * Wraps one SQLite database in helper methods: a backup-history table, plus query, insert, update
 * and delete helpers for numbering-plan, chat, feed, comment, food, settings, place, festival and
 * favourite tables. The backup methods get a database from dbHelper on each call. They turn rows
 * into BackupData lists, a count or a single time, and close their own cursors. The other methods
 * use the static db field, which only open() fills, so open() must run before any of them. Their
 * cursors come back moved to the first row and the caller must close them.
 */
package com.raltavio.backupandrestore.contact.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.raltavio.backupandrestore.contact.models.BackupData;

import java.io.InputStream;
import java.util.ArrayList;

public class DBAdapter {
    private static final String DATABASE_NAME = "call2location.db";
    private static final int DATABASE_VERSION = 3;
    public static InputStream databaseInputStream1;
    /**
     * Static, so constructing any DBAdapter replaces the context seen by every other instance.
     */
    private static Context context;
    /**
     * Static and set only by open(); every method that reads db fails with a NullPointerException
     * until some instance has called open().
     */
    private static SQLiteDatabase db;
    /**
     * Per-instance helper, used directly by the backup-table methods and by open() and close().
     */
    private DBHelper dbHelper;
    public static final String ID = "id";
    public static final String BACKUP_CONTACTS = "backup_contacts";
    /**
     * LOCAL, GOOGLE_DRIVE and DROP_BOX are the integer codes stored in the backup_type column and
     * matched by getBackupDataFromType and getBackupCountsFromType.
     */
    public static final int LOCAL = 1;
    public static final String BACKUP_TIME = "backup_time";
    public static final String BACKUP_TYPE = "backup_type";
    public static final String FILE_NAME = "file_name";
    public static final int GOOGLE_DRIVE = 2;
    public static final String CONTACTS_COUNT = "contacts_count";
    public static final String FILE_SIZE = "file_size";
    public static final int DROP_BOX = 3;
    /**
     * Stores ctx in the shared static field and asks DBHelper for its helper; no database is
     * opened here.
     */
    public DBAdapter(Context ctx) {
        context = ctx;
        dbHelper = DBHelper.getInstance(context);
    }
    /**
     * Returns this so a caller can chain calls, as in new DBAdapter(ctx).open(). It throws
     * SQLException if the database cannot be opened for writing.
     */
    public DBAdapter open() throws SQLException {
        db = dbHelper.getWritableDatabase();
        return this;
    }
    /**
     * Closes through the helper; after this, the static db held from an earlier open() should not
     * be used until open() runs again.
     */
    public void close() {
        dbHelper.close();
    }
    /**
     * Copies the five BackupData fields into ContentValues keyed by column name; id is not set, so
     * the table assigns it.
     */
    public void insertBackup(BackupData backupData){
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put(FILE_NAME, backupData.getFileName());
        initialValues.put(BACKUP_TIME, backupData.getTimeInMillies());
        initialValues.put(FILE_SIZE, backupData.getFileSize());
        initialValues.put(CONTACTS_COUNT, backupData.getTotalContacts());
        initialValues.put(BACKUP_TYPE, backupData.getBackupType());
        // Debug output only. The count printed on the next line is taken before the insert, so it
        // leaves out the row being added.
        System.out.println(">>>> data are inserted::::" + initialValues);
        System.out.println(">>>> data are inserted 1111::::" + getBackupCountsFromType(GOOGLE_DRIVE));
        // The second argument is null, so an empty ContentValues would fail rather than insert a
        // row of NULLs.
        sqLiteDatabase.insert(BACKUP_CONTACTS, null, initialValues);
    }

    /**
     * Binds id as an argument. It returns how many rows were removed: 0 when no row has that id,
     * and 1 for an id that exists once.
     */
    public Integer deleteBackup(String id){
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        return sqLiteDatabase.delete(BACKUP_CONTACTS, ID+" = ? ", new String[]{id});
    }

    /**
     * Reads every backup row in table order and builds one BackupData per row; an empty table
     * gives an empty list, not null.
     */
    public ArrayList<BackupData> getBackupData(){
        ArrayList<BackupData> backupDataArrayList = new ArrayList<BackupData>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        Cursor res =  sqLiteDatabase.rawQuery( "select * from "+ BACKUP_CONTACTS , null );
        // On an empty result moveToFirst leaves the cursor after the last row, so the while test
        // fails at once and the loop body never runs.
        res.moveToFirst();

        while(res.isAfterLast() == false){
            BackupData backupData = new BackupData();
            // Column positions are looked up by name for each row, so the order of columns in the
            // table does not matter here.
            backupData.setId(res.getString(res.getColumnIndex(ID)));
            backupData.setFileName(res.getString(res.getColumnIndex(FILE_NAME)));
            backupData.setFileSize(res.getString(res.getColumnIndex(FILE_SIZE)));
            // file_size and backup_time are read as strings. SQLite converts a stored number to
            // its text form, so a stored 2048 comes back as "2048".
            backupData.setTimeInMillies(res.getString(res.getColumnIndex(BACKUP_TIME)));
            backupData.setTotalContacts(res.getInt(res.getColumnIndex(CONTACTS_COUNT)));
            backupData.setBackupType(res.getInt(res.getColumnIndex(BACKUP_TYPE)));
            backupDataArrayList.add(backupData);
            res.moveToNext();
        }
        res.close();
        return backupDataArrayList;
    }

    /**
     * Same row-to-BackupData conversion as getBackupData, limited to rows whose backup_type equals
     * type.
     */
    public ArrayList<BackupData> getBackupDataFromType(int type){
        ArrayList<BackupData> backupDataArrayList = new ArrayList<BackupData>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // type is an int joined straight into the SQL, so it can only add digits and a sign. For
        // example, GOOGLE_DRIVE gives "... where backup_type = 2".
        Cursor res =  sqLiteDatabase.rawQuery( "select * from "+ BACKUP_CONTACTS +" where "+BACKUP_TYPE+" = "+type , null );
        res.moveToFirst();

        while(res.isAfterLast() == false){
            BackupData backupData = new BackupData();
            backupData.setId(res.getString(res.getColumnIndex(ID)));
            backupData.setFileName(res.getString(res.getColumnIndex(FILE_NAME)));
            backupData.setFileSize(res.getString(res.getColumnIndex(FILE_SIZE)));
            backupData.setTimeInMillies(res.getString(res.getColumnIndex(BACKUP_TIME)));
            backupData.setTotalContacts(res.getInt(res.getColumnIndex(CONTACTS_COUNT)));
            backupData.setBackupType(res.getInt(res.getColumnIndex(BACKUP_TYPE)));
            backupDataArrayList.add(backupData);
            res.moveToNext();
        }
        res.close();
        return backupDataArrayList;
    }

    /**
     * Returns the highest backup_time as text, or null when the table has no rows or reading the
     * value throws.
     */
    public String getLatestBackukpTime(){
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // Sorting descending and taking one row gives the largest value. With stored times 900 and
        // 1200, the query returns "1200".
        Cursor res =  sqLiteDatabase.rawQuery( "select "+BACKUP_TIME+" from "+ BACKUP_CONTACTS +" ORDER BY "+BACKUP_TIME+" DESC LIMIT 1", null );
        res.moveToFirst();
        // An empty table gives a count of 0, which skips the read and falls through to the null
        // return.
        if(res.getCount() > 0) {
            try {
                String time = res.getString(0);
                res.close();
                return time;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        res.close();
        return null;
    }

    /**
     * Counts the backups of one type. It returns 0 when none match, and also when the read throws.
     */
    public int getBackupCountsFromType(int type){
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        // count(*) always yields exactly one row, even when no backup has this type; that row then
        // holds 0.
        Cursor res =  sqLiteDatabase.rawQuery( "select count(*) from "+ BACKUP_CONTACTS +" where "+BACKUP_TYPE+" = "+type, null );
        res.moveToFirst();
        if(res.getCount() > 0) {
            try {
                int count = res.getInt(0);
                res.close();
                return count;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        res.close();
        return 0;
    }

    /**
     * Finds the numbering-plan row for a country code whose prefix matches the start of number.
     * Among several matching prefixes it picks the longest.
     */
    public Cursor getSimData(int code, String number) throws SQLException {
        // SUBSTR with start 0 returns one character fewer than the length given, so
        // SUBSTR(number,0,Length(prefix)+1) is the first Length(prefix) characters. With MAX in
        // the select, SQLite takes the other columns from the row with the longest prefix. For
        // "9198", prefixes "91" and "919" both match and "919" wins.
        Cursor cur = db
                .rawQuery(
                        "select np_id,np_country_code, np_country_name, np_prefix, np_operator, np_location,MAX(Length(np_prefix)) from tbl_numbering_plan where np_country_code="
                                + code
                                + " and np_prefix=SUBSTR(?,0,Length(np_prefix)+1)",
                        new String[]{String.valueOf(number)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Same longest-prefix lookup as getSimData, run against tbl_numbering_plan_us instead.
     */
    public Cursor getSimDataUsa(int code, String number) throws SQLException {
        Cursor cur = db
                .rawQuery(
                        "select np_id,np_country_code, np_country_name, np_prefix, np_operator, np_location,MAX(Length(np_prefix)) from tbl_numbering_plan_us where np_country_code="
                                + code
                                + " and np_prefix=SUBSTR(?,0,Length(np_prefix)+1)",
                        new String[]{String.valueOf(number)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * String.valueOf on a String argument returns the text "null" when the argument is null, so a
     * null id is matched as that four-letter text, not as SQL NULL.
     */
    public Cursor getChatMessageForId(String string) throws SQLException {
        Cursor cur = db.rawQuery("select * FROM ChatMessages where message_id=?", new String[]{String.valueOf(string)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Removes every row from ChatList; the table itself and its schema stay.
     */
    public void deleteChatList() throws SQLException {
        db.execSQL("delete from ChatList");
    }

    public void deleteChatMessages() throws SQLException {
        db.execSQL("delete from ChatMessages");
    }

    /**
     * Inserts by position: the leading null lets the first column take its automatic value, and
     * the six arguments fill the next six columns in order.
     */
    public void add_tbl_numbering_plan(String country_code,
                                       String country_name, String prefix, String operator,
                                       String location, String max_length) throws SQLException {
        db.execSQL("insert into tbl_numbering_plan values(null,?,?,?,?,?,?);",
                new Object[]{country_code, country_name, prefix, operator, location, max_length});
    }

    /**
     * Rows of Feed whose feed_id equals id; the cursor has zero rows when none match, and
     * moveToFirst then returns false.
     */
    public Cursor getFeedById(String id) throws SQLException {
        Cursor cur = db.rawQuery("select * FROM Feed where feed_id=?", new String[]{String.valueOf(id)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Returns every row of tbl_numbering_plan.
     */
    public Cursor getFeedList() throws SQLException {
        Cursor cur = db.rawQuery("select * FROM tbl_numbering_plan", null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * The insert lists no column names, so RecentFeed must have exactly 26 columns in this order.
     * The argument array is not in parameter order: date goes to the fourth column, after id,
     * feedId and the null. The 25 values fill every column but the third.
     */
    public void addRecentList(String id, String date, String user_id,
                              String feedId, String chatId, String userName,
                              String profilePic, String feedType, String flagUrl2,
                              String timeZone, String age, String gender,
                              String followerCount, String followingCount, String feedCount,
                              String likes, String replyCount, String isFollow,
                              String isFriend, String isBlock, String isBlockByMe,
                              String isLikeByme, String relationship, String lat, String lng) throws SQLException {
        // feedId is stored in the second column, ahead of the auto id
        db.execSQL("insert into RecentFeed values(?,?,null,"
                + "?,?,?,?,?,?,?,?,?,?,"
                + "?,?,?,?,?,?,?,?,?,?,"
                + "?,?,?);",
                new Object[]{id, feedId, date, user_id, chatId,
                        userName, profilePic, feedType,
                        flagUrl2, timeZone, age, gender,
                        followerCount, followingCount, feedCount,
                        likes, replyCount, isFollow, isFriend,
                        isBlock, isBlockByMe, isLikeByme, relationship, lat, lng});

    }

    /**
     * Looks up RecentFeed rows by feed_id, the column that addRecentList fills from feedId.
     */
    public Cursor getRecentFeedById(String id) throws SQLException {
        Cursor cur = db.rawQuery("select * FROM RecentFeed where feed_id=?", new String[]{String.valueOf(id)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Every RecentFeed row, moved to the first; the caller must close the cursor.
     */
    public Cursor getRecentFeedList() throws SQLException {
        Cursor cur = db.rawQuery("select * FROM RecentFeed", null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Same 26-column positional layout and argument order as addRecentList, written to NearByFeed.
     */
    public void addNearByList(String id, String date, String user_id,
                              String feedId, String chatId, String userName,
                              String profilePic, String feedType, String flagUrl2,
                              String timeZone, String age, String gender,
                              String followerCount, String followingCount, String feedCount,
                              String likes, String replyCount, String isFollow,
                              String isFriend, String isBlock, String isBlockByMe,
                              String isLikeByme, String relationship, String lat, String lng) throws SQLException {
        // feedId is stored in the second column, ahead of the auto id
        db.execSQL("insert into NearByFeed values(?,?,null,"
                + "?,?,?,?,?,?,?,?,?,?,"
                + "?,?,?,?,?,?,?,?,?,?,"
                + "?,?,?);",
                new Object[]{id, feedId, date, user_id, chatId,
                        userName, profilePic, feedType,
                        flagUrl2, timeZone, age, gender,
                        followerCount, followingCount, feedCount,
                        likes, replyCount, isFollow, isFriend,
                        isBlock, isBlockByMe, isLikeByme, relationship, lat, lng});

    }

    /**
     * Looks up NearByFeed rows by feed_id.
     */
    public Cursor getNearByFeedById(String id) throws SQLException {
        Cursor cur = db.rawQuery("select * FROM NearByFeed where feed_id=?", new String[]{String.valueOf(id)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Rows of Feed whose is_sync text equals sync; the comparison is on the stored value, so the
     * caller must pass the same form that was written.
     */
    public Cursor syncFeed(String sync) throws SQLException {
        Cursor cur = db.rawQuery("select * FROM Feed where is_sync=?", new String[]{String.valueOf(sync)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    public Cursor syncRecentFeed(String sync) throws SQLException {
        Cursor cur = db.rawQuery("select * FROM RecentFeed where is_sync=?", new String[]{String.valueOf(sync)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    public Cursor syncNearByFeed(String sync) throws SQLException {
        Cursor cur = db.rawQuery("select * FROM NearByFeed where is_sync=?", new String[]{String.valueOf(sync)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Sets is_sync for the Feed rows with this feed_id. The UPDATE goes through rawQuery, so it
     * runs only when the cursor is first moved; the moveToFirst below is what carries it out.
     */
    public Cursor updateFeedBySync(String feedId, String flag) throws SQLException {
        // The bind order matches the placeholders: flag fills is_sync and feedId fills the where
        // clause.
        Cursor cur = db.rawQuery("update Feed set is_sync=? where feed_id=?",
                new String[]{String.valueOf(flag), String.valueOf(feedId)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Same sync-flag update as updateFeedBySync, applied to RecentFeed; moveToFirst makes the
     * statement run.
     */
    public Cursor updateRecentFeedBySync(String feedId, String flag) throws SQLException {
        Cursor cur = db.rawQuery("update RecentFeed set is_sync=? where feed_id=?",
                new String[]{String.valueOf(flag), String.valueOf(feedId)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Same sync-flag update applied to NearByFeed.
     */
    public Cursor updateNearByFeedBySync(String feedId, String flag) throws SQLException {
        Cursor cur = db.rawQuery("update NearByFeed set is_sync=? where feed_id=?",
                new String[]{String.valueOf(flag), String.valueOf(feedId)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Every NearByFeed row; the caller must close the cursor.
     */
    public Cursor getNearByFeedList() throws SQLException {
        Cursor cur = db.rawQuery("select * FROM NearByFeed", null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    public void addChatUserList(String id, String date, String chat_login_time,
                                String friend_user_id, String friend_user_name, String profile_pic) throws SQLException {
        // Positional insert into seven columns: id goes first and the null second, so the
        // automatic value is in the second column here, not the first.
        db.execSQL("insert into ChatUserList values(?,null,?,?,?,?,?);",
                new Object[]{id, date, chat_login_time, friend_user_id, friend_user_name, profile_pic});

    }

    /**
     * Rows of ChatUserList matched on chat_id, which is neither argument name used by
     * addChatUserList.
     */
    public Cursor getChatUserListById(String id) throws SQLException {
        Cursor cur = db.rawQuery("select * FROM ChatUserList where chat_id=?",
                new String[]{String.valueOf(id)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Every ChatUserList row, moved to the first; the caller must close the cursor.
     */
    public Cursor getAllUserList() throws SQLException {
        Cursor cur = db.rawQuery("select * FROM ChatUserList", null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    public void addOtherUserInfo(String date, String age,
                                 String user_name, String chat_id, String user_id,
                                 String follower_count, String following_count,
                                 String feed_count, String is_follow, String is_friend,
                                 String lat, String lng, String gender, String relationship) throws SQLException {
        // Fifteen columns filled by position: the four leading arguments, a null in the fifth
        // column, then the remaining ten arguments in order.
        db.execSQL("insert into OtherUserInfo values(?,?,?,?,null,?,?,?,?,?,?,?,?,?,?);",
                new Object[]{date, age, user_name, chat_id,
                        user_id, follower_count, following_count,
                        feed_count, is_follow, is_friend,
                        lat, lng, gender, relationship});


    }

    public Cursor updateOtherUserInfo(String date, String age,
                                      String user_name, String chat_id, String user_id,
                                      String follower_count, String following_count,
                                      String feed_count, String is_follow, String is_friend,
                                      String lat, String lng, String gender, String relationship, String id)
            throws SQLException {
        // Overwrites all fourteen data columns of the OtherUserInfo row whose Id equals id. Each
        // argument passes through String.valueOf, so a null is stored as the text "null". The
        // update runs when moveToFirst steps the cursor.
        Cursor cur = db.rawQuery("update OtherUserInfo set date=?, age=?,user_name=?,chat_id=?,user_id=?,follower_count=?"
                + ",following_count=?,feed_count=?,is_follow=?,is_friend=?,lat=?,lng=?,gender=?,relationship=? where Id=?",
                new String[]{String.valueOf(date), String.valueOf(age), String.valueOf(user_name),
                        String.valueOf(chat_id), String.valueOf(user_id), String.valueOf(follower_count),
                        String.valueOf(following_count), String.valueOf(feed_count), String.valueOf(is_follow),
                        String.valueOf(is_friend), String.valueOf(lat), String.valueOf(lng),
                        String.valueOf(gender), String.valueOf(relationship), String.valueOf(id)});

        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Matches on user_id, not Id, so several rows for one user all come back.
     */
    public Cursor getOtherUserInfoById(String user_id) throws SQLException {
        Cursor cur = db.rawQuery("select * FROM OtherUserInfo where user_id=?",
                new String[]{String.valueOf(user_id)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Deletes by the Id column; an id that matches no row deletes nothing and raises no error.
     */
    public void deleteotherUserInfo(String id) throws SQLException {
        db.execSQL("delete from OtherUserInfo where Id=?", new Object[]{id});
    }

    public Cursor updateFeedList(String id, String likes, String is_like_by_me, String is_sync)
            throws SQLException {
        // Updates likes, is_like_by_me and is_sync on the Feed row with this Id. The moveToFirst
        // below executes the statement.
        Cursor cur = db.rawQuery("update Feed set likes=?, is_like_by_me=?,is_sync=? where Id=?",
                new String[]{String.valueOf(likes), String.valueOf(is_like_by_me), String.valueOf(is_sync), String.valueOf(id)});

        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Same three-column update applied to RecentFeed by Id.
     */
    public Cursor updateRecentList(String id, String likes, String is_like_by_me, String is_sync)
            throws SQLException {
        Cursor cur = db.rawQuery("update RecentFeed set likes=?, is_like_by_me=?,is_sync=? where Id=?",
                new String[]{String.valueOf(likes), String.valueOf(is_like_by_me), String.valueOf(is_sync), String.valueOf(id)});

        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Same three-column update applied to NearByFeed by Id.
     */
    public Cursor updateNearByList(String id, String likes, String is_like_by_me, String is_sync)
            throws SQLException {
        Cursor cur = db.rawQuery("update NearByFeed set likes=?, is_like_by_me=?,is_sync=? where Id=?",
                new String[]{String.valueOf(likes), String.valueOf(is_like_by_me), String.valueOf(is_sync), String.valueOf(id)});

        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    public void addCommentList(String comment_id, String feed_id,
                               String date, String comment, String user_id, String user_name, String profile_pic) throws SQLException {
        // The leading null fills the first column, and the seven arguments fill the next seven in
        // the order they are listed.
        db.execSQL("insert into CommentList values(null,?,?,?,?,?,?,?);",
                new Object[]{comment_id, feed_id, date, comment, user_id, user_name, profile_pic});

    }

    /**
     * Comments with a given comment_id; a repeated comment_id returns every copy.
     */
    public Cursor getcommentListById(String id) throws SQLException {
        Cursor cur = db.rawQuery("select * FROM CommentList where comment_id=?", new String[]{String.valueOf(id)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * All comments stored for one feed_id, in table order.
     */
    public Cursor getcommentListByFeedId(String id) throws SQLException {
        Cursor cur = db.rawQuery("select * FROM CommentList where feed_id=?", new String[]{String.valueOf(id)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Removes every row from Feed.
     */
    public void deleteFeed() throws SQLException {
        db.execSQL("delete from Feed");
    }

    public void deleteRecentFeed() throws SQLException {
        db.execSQL("delete from RecentFeed");
    }

    public void deleteNearbyFeed() throws SQLException {
        db.execSQL("delete from NearByFeed");
    }


    /**
     * Removes every row of OtherUserInfo; deleteotherUserInfo removes a single row by Id instead.
     */
    public void deleteOtherUserInfo() throws SQLException {
        db.execSQL("delete from OtherUserInfo");
    }

    public void deleteCommentList() throws SQLException {
        db.execSQL("delete from CommentList");
    }

    public void deleteChatUser() throws SQLException {
        db.execSQL("delete from ChatUserList");
    }

    /**
     * Messages whose chat_random_id equals the argument.
     */
    public Cursor getLastId(String string) throws SQLException {
        Cursor cur = db.rawQuery("select * from ChatMessages where chat_random_id=?", new String[]{String.valueOf(string)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Returns every row of ChatMessages.
     */
    public Cursor getMessageLastId() throws SQLException {
        Cursor cur = db.rawQuery("select * from ChatMessages", null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Every food category row; the caller must close the cursor.
     */
    public Cursor getFoodCatlist() throws SQLException {
        Cursor cur = db.rawQuery("select * from tbl_food_categories", null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Food rows whose category_no equals cat_no. The value is bound as text, so it matches the
     * stored column under SQLite's usual type-affinity rules.
     */
    public Cursor getFoodSubcatList(String cat_no) throws SQLException {
        Cursor cur = db.rawQuery("select * from tbl_food_database where category_no=?", new String[]{String.valueOf(cat_no)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    public void addSettingDetail(String settingId, String glucoseUnit, String targetBG, String insulinCF, String carbohydrateFactor) throws SQLException {
        // Names five columns, so any other columns of tbl_food_settings take their default values.
        db.execSQL("insert into tbl_food_settings(set_id,glucose_unit,target_BG,insulinCF,carbohydrate_factor) "
                + "values(?,?,?,?,?);",
                new Object[]{settingId, glucoseUnit, targetBG, insulinCF, carbohydrateFactor});

    }

    /**
     * Returns every settings row.
     */
    public Cursor getSettingList() throws SQLException {
        Cursor cur = db.rawQuery("select * from tbl_food_settings", null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Runs the same query as getSettingList.
     */
    public Cursor getSettingsDetail() throws SQLException {
        Cursor cur = db.rawQuery("select * from tbl_food_settings", null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * settingId is bound last because it fills the where placeholder after the four set values.
     * The update runs once moveToFirst steps the cursor.
     */
    public Cursor UpdateSettingsDetail(String settingId, String glucoseUnit, String targetBG, String insulinCF, String carbohydrateFactor) throws SQLException {
        Cursor cur = db.rawQuery("update tbl_food_settings set glucose_unit=?,target_BG=?,insulinCF=?,carbohydrate_factor=? where set_id=?",
                new String[]{String.valueOf(glucoseUnit), String.valueOf(targetBG), String.valueOf(insulinCF),
                        String.valueOf(carbohydrateFactor), String.valueOf(settingId)});

        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    public void addfavouriteFood(int NDB_No) throws SQLException {
        // NDB_No is an int joined into the SQL, so only digits and a sign reach the statement. The
        // null fills the first column.
        db.execSQL("insert into tbl_fav_food values(null,"
                + NDB_No + ");");
    }

    /**
     * Stores a date and an amount after a null first column.
     */
    public void addinsulindetail(String date, String amount) throws SQLException {
        db.execSQL("insert into tbl_Insulin values(null,?,?);", new Object[]{date, amount});
    }

    /**
     * Same two-value layout as addinsulindetail, written to tbl_Glucose.
     */
    public void addglucosedetail(String date, String amount) throws SQLException {
        db.execSQL("insert into tbl_Glucose values(null,?,?);", new Object[]{date, amount});
    }


    /**
     * Every favourite-food row.
     */
    public Cursor getFavlist() throws SQLException {
        Cursor cur = db.rawQuery("select * from tbl_fav_food", null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * The int is joined into the SQL; a cursor with rows means the food is already a favourite.
     */
    public Cursor getfavdetail(int ndb_no) throws SQLException {
        Cursor cur = db.rawQuery("select * from tbl_fav_food where NDB_No=" + ndb_no, null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    public Cursor getFavDataList() throws SQLException {
        // The inner join returns only foods with a favourite row. A food favourited twice appears
        // twice.
        Cursor cur = db.rawQuery("select fd.* from tbl_food_database as fd inner join tbl_fav_food  as ff on  ff.NDB_No = fd.NDB_No", null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Deletes by fav_id, the row's own key, not by the food's NDB_No.
     */
    public void deleteFav(int favId) throws SQLException {
        db.execSQL("delete from tbl_fav_food where fav_id=" + favId);
    }

    public Cursor getSearchList(String search) throws SQLException {
        // In LIKE, '%%' acts the same as '%', so this is a substring match: "apple" finds "green
        // apple pie". SQLite LIKE ignores case for ASCII letters, and any % or _ in search acts as
        // a wildcard.
        Cursor cur = db.rawQuery("select * from tbl_food_database where food like '%%' || ? || '%%'", new String[]{String.valueOf(search)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Only the place and city columns of each favourite.
     */
    public Cursor getfavouriteplacecity() throws SQLException {
        Cursor cur = db.rawQuery("select place,city from favourite", null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * City and name of every hotel.
     */
    public Cursor getHotel() throws SQLException {
        Cursor cur = db.rawQuery("select city,name from hotel", null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Full hotel rows whose name matches exactly.
     */
    public Cursor getHotelDetail(String name) throws SQLException {
        Cursor cur = db.rawQuery("select * from hotel where name=?", new String[]{String.valueOf(name)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Place names and categories for one city.
     */
    public Cursor getplacedetails_for_city(String city) throws SQLException {
        Cursor cur = db.rawQuery("select placename,category from placedetails where city=?", new String[]{String.valueOf(city)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * City, label, place name and image link for every place.
     */
    public Cursor getcitylabelplace() throws SQLException {
        Cursor cur = db.rawQuery("select city,label,placename,imagelink from placedetails", null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Image links of places with this exact name; several places with one name give several rows.
     */
    public Cursor getplaceimage(String place) throws SQLException {
        Cursor cur = db.rawQuery("select imagelink from placedetails where placename=?", new String[]{String.valueOf(place)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Every festival row.
     */
    public Cursor getfestival() throws SQLException {
        Cursor cur = db.rawQuery("select * from festival", null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    public void addfavouritePlace(String placeId, String cityId,
                                  String detail, String discription)
            throws SQLException {
        // Names four columns of favourite; the others, such as name, lat and long used by
        // insertFavouriteArea, get their defaults.
        db.execSQL("insert into favourite(place,city,detail,discription) values(?,?,?,?);",
                new Object[]{placeId, cityId, detail, discription});

    }

    /**
     * Deletes every favourite whose place equals deleteid, so duplicates go together.
     */
    public void deleteFavourite(String deleteid) throws SQLException {
        db.execSQL("delete from favourite where place=?", new Object[]{deleteid});
    }

    /**
     * Twelve detail columns, in this fixed order, for places with this name; callers that read
     * columns by index depend on the order.
     */
    public Cursor getcontrylistofplaces(String place) throws SQLException {
        Cursor cur = db.rawQuery("select city,category,label,placename,details,address,lat,long,byair,bytrain,byroad,imagelink from placedetails where placename=?",
                new String[]{String.valueOf(place)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Runs the given statement as written, with no bound arguments; it must be a single statement
     * that returns no rows.
     */
    public void query(String q) {
        db.execSQL(q);
    }

    public Cursor selectquery(String string) {

        // Unlike the other cursor methods, this one does not move the cursor, so it starts before
        // the first row and the caller must move it.
        return db.rawQuery(string, null);
    }

    public Cursor getSearch(String search) throws SQLException {
        // Substring match on the lowercased name, capped at 500 rows. LIKE already ignores ASCII
        // case, so an uppercase search still matches.
        Cursor cur = db
                .rawQuery(
                        "select name,area,lat,long,elevation,country,type from features where lower(name) like '%' || ? || '%' limit 500",
                        new String[]{String.valueOf(search)});
        if (cur != null) {
            cur.moveToFirst();

        }
        return cur;
    }


    public void insertFavouriteArea(String name, String lat, String longi)
            throws SQLException {
        // Fills name, lat and long of favourite, which is the column set read back by
        // getFavouriteItem and getFavoritefordup.
        db.execSQL("insert into favourite(name,lat,long) values(?,?,?);",
                new Object[]{name, lat, longi});
    }

    public void insertComment(String number, String comment, String sentence)
            throws SQLException {
        // Adds a comment row keyed by number; nothing here stops the same number from being stored
        // more than once.
        db.execSQL("insert into tablecomment(number,comment,sentence) values(?,?,?);",
                new Object[]{number, comment, sentence});
    }

    /**
     * Name and coordinates of every favourite.
     */
    public Cursor getFavouriteItem() throws SQLException {
        Cursor cur = db.rawQuery("select name,lat,long from favourite", null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }


    public Cursor getComment() throws SQLException {
        // DISTINCT applies to the whole (number, comment) pair, not to number alone. One number
        // with two comments gives two rows, ordered by comment.
        Cursor cur = db.rawQuery("select DISTINCT(number),comment from tablecomment order by comment", null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Rows for one number, duplicate triples removed, ordered by sentence.
     */
    public Cursor getComment1(String number) throws SQLException {
        Cursor cur = db.rawQuery("select DISTINCT(number),comment,sentence from tablecomment where number=? order by sentence",
                new String[]{String.valueOf(number)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Every comment row for the number with no DISTINCT, so a row count above 0 means the number
     * already has comments.
     */
    public Cursor getCommentfordup(String number) throws SQLException {
        Cursor cur = db.rawQuery("select number,comment,sentence from tablecomment where number=?", new String[]{String.valueOf(number)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Favourites at exactly this lat and long; the values are compared as stored, so "12.50" and
     * "12.5" count as different if they were stored as text.
     */
    public Cursor getFavoritefordup(String lat, String lon) throws SQLException {
        Cursor cur = db.rawQuery("select name,lat,long from favourite where lat=? and long=?",
                new String[]{String.valueOf(lat), String.valueOf(lon)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    public Cursor getFavouriteItemJoin(String lat, String lon) throws SQLException {
        // The where clause filters only features, with no condition on favourite. Each matching
        // feature row is paired with every favourite row, so 2 matching features and 3 favourites
        // give 6 rows.
        Cursor cur = db.rawQuery("select features.name,features.country,features.elevation,features.area,favourite.lat,favourite.long from favourite,features where features.lat=? and features.long=?",
                new String[]{String.valueOf(lat), String.valueOf(lon)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Finds the number of a feature by matching all five descriptive columns exactly.
     */
    public Cursor getuniquenumber(String name, String country, String area, String lat, String lon, String id) throws SQLException {
        Cursor cur = db.rawQuery("select number from features where name=? and country=? and area=? and lat=? and long=?",
                new String[]{String.valueOf(name), String.valueOf(country), String.valueOf(area), String.valueOf(lat), String.valueOf(lon)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    /**
     * Reads the descriptive columns back from a feature's number, the reverse of getuniquenumber.
     */
    public Cursor getAllItemFromFeatures(String number) throws SQLException {
        Cursor cur = db.rawQuery("select name,country,area,lat,long,elevation from features where number=?", new String[]{String.valueOf(number)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    public Cursor getSearchData(String name) {

        // Prefix match: "Gar" finds "Garden" but not "Old Garden". Any % or _ in name acts as a
        // wildcard.
        Cursor cur = db.rawQuery("select * from placedetails where placename like ? || '%'", new String[]{String.valueOf(name)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    public Cursor getFestivalData(String name) {
        // SQLite table names ignore case, so Festival here is the same table that getfestival
        // reads as festival.
        Cursor cur = db.rawQuery("select * from Festival where Name=?", new String[]{String.valueOf(name)});
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

    public Cursor getCategory() {
        // One row per distinct category value; a NULL category, if present, gives its own row.
        Cursor cur = db.rawQuery("select distinct(category) from placedetails", null);
        if (cur != null) {
            cur.moveToFirst();
        }
        return cur;
    }

}
