/*
 * Stores and reads app records in SQLite through a DBHelper. Backup entries go to the
 * backup_contacts table as BackupData objects. The rest of the methods run fixed SQL on many other
 * tables (numbering plans, feeds, chat, food, places, comments) and hand back Android cursors. The
 * backup methods get a database from dbHelper on each call and close their own cursors. Every
 * other method uses the static db handle that open() sets, so open() must run first on some
 * instance; most of their cursors come back already moved to the first row and are left for the
 * caller to close.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.raltavio.backupandrestore.contactsbackuprestore.models.BackupData;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Instances share the static db and context fields, so constructing or opening through one
 * instance changes what every other instance sees.
 */
public class DBAdapter {

    public static InputStream databaseInputStream1;
    /**
     * Shared by all instances and null until open() runs; the cursor methods read it directly,
     * while the backup methods go through dbHelper instead.
     */
    private static SQLiteDatabase db;
    /**
     * Column names of the backup_contacts table, used both to write rows in insertBackup and to
     * look up column indexes when reading them back.
     */
    public static final String ID="id";
    public static final String FILE_NAME="file_name";
    public static final String BACKUP_TIME="backup_time";
    public static final String FILE_SIZE="file_size";
    public static final String CONTACTS_COUNT="contacts_count";
    public static final String BACKUP_TYPE="backup_type";
    /**
     * Values stored in the backup_type column; getBackupDataFromType and getBackupCountsFromType
     * filter on them, e.g. passing GOOGLE_DRIVE selects rows whose backup_type is 2.
     */
    public static final int LOCAL=1;
    public static final int GOOGLE_DRIVE=2;
    public static final int DROP_BOX=3;

    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "call2location.db";
    /**
     * Static, so each constructor call replaces the value for all instances.
     */
    private static Context context;

    /**
     * Table that holds one row per backup written by insertBackup.
     */
    public static final String BACKUP_CONTACTS="backup_contacts";

    private DBHelper dbHelper;




    /**
     * Keeps the context and gets the helper but opens no database; open() must be called before
     * any method that uses db.
     */
    public DBAdapter(Context _context) {
        context=_context;
        dbHelper = DBHelper.getInstance(_context);
    }

    // Bind arguments for SQL statements; a null value is bound as the text "null"
    private static String[] args(String... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    /**
     * Stores a writable database in the static db and returns this, so creating and opening can be
     * chained, e.g. new DBAdapter(ctx).open().
     */
    public DBAdapter open() throws SQLException {
        db=dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes through the helper; the static db field is not cleared here, so it keeps pointing at
     * the handle the helper gave out before.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Maps the five BackupData values to their columns and inserts them; id is not set here, so
     * its value is left to the table definition. The Google Drive count in the log is read before
     * the insert, so it never includes the new row.
     */
    public void insertBackup(BackupData data)
    {
        SQLiteDatabase database=dbHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put(FILE_NAME,data.getFileName());
        values.put(BACKUP_TIME,data.getTimeInMillies());
        values.put(FILE_SIZE,data.getFileSize());
        values.put(CONTACTS_COUNT,data.getTotalContacts());
        values.put(BACKUP_TYPE,data.getBackupType());
        System.out.println(">>>> data are inserted::::"+values);
        System.out.println(">>>> data are inserted 1111::::"+getBackupCountsFromType(DBAdapter.GOOGLE_DRIVE));
        database.insert(BACKUP_CONTACTS,null,values);

    }


    /**
     * Deletes the row whose id matches the bound backupId and returns how many rows were removed,
     * so 0 means no row had that id.
     */
    public  Integer deleteBackup(String backupId)
    {
        SQLiteDatabase database=dbHelper.getWritableDatabase();
        return database.delete(BACKUP_CONTACTS,""+ ID + " = ? ", new String[] { backupId });
    }

    /**
     * Reads every backup_contacts row into a new BackupData, in the order SQLite returns them, and
     * closes the cursor before returning.
     */
    public ArrayList<BackupData> getBackupData()
    {
        ArrayList<BackupData> list=new ArrayList<>();
        Cursor cursor=dbHelper.getReadableDatabase().rawQuery("select * from "+BACKUP_CONTACTS,null);
        // On an empty table moveToFirst fails and leaves the cursor past the last row, so the loop
        // never runs and an empty list comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            BackupData data=new BackupData();
            // Columns are looked up by name, so their order in the table does not matter; id, size
            // and time are read as strings, count and type as ints.
            data.setId(cursor.getString(cursor.getColumnIndex(ID)));
            data.setFileName(cursor.getString(cursor.getColumnIndex(FILE_NAME)));
            data.setFileSize(cursor.getString(cursor.getColumnIndex(FILE_SIZE)));
            data.setTimeInMillies(cursor.getString(cursor.getColumnIndex(BACKUP_TIME)));
            data.setTotalContacts(cursor.getInt(cursor.getColumnIndex(CONTACTS_COUNT)));
            data.setBackupType(cursor.getInt(cursor.getColumnIndex(BACKUP_TYPE)));
            list.add(data);
            cursor.moveToNext();

        }

        cursor.close();
        return list;
    }

    /**
     * Same mapping as getBackupData but keeps only rows whose backup_type equals type; the int is
     * written into the SQL as digits, e.g. type 3 gives where backup_type = 3. A type with no rows
     * gives an empty list.
     */
    public ArrayList<BackupData> getBackupDataFromType(int type)
    {
        ArrayList<BackupData> list=new ArrayList<>();
        Cursor cursor=dbHelper.getReadableDatabase().rawQuery("select * from "+BACKUP_CONTACTS+" where "+BACKUP_TYPE+" = "+type,null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            BackupData data=new BackupData();
            data.setId(cursor.getString(cursor.getColumnIndex(ID)));
            data.setFileName(cursor.getString(cursor.getColumnIndex(FILE_NAME)));
            data.setFileSize(cursor.getString(cursor.getColumnIndex(FILE_SIZE)));
            data.setTimeInMillies(cursor.getString(cursor.getColumnIndex(BACKUP_TIME)));
            data.setTotalContacts(cursor.getInt(cursor.getColumnIndex(CONTACTS_COUNT)));
            data.setBackupType(cursor.getInt(cursor.getColumnIndex(BACKUP_TYPE)));
            list.add(data);
            cursor.moveToNext();

        }

        cursor.close();
        return list;
    }

    /**
     * Returns the largest backup_time as text by sorting descending and taking one row, e.g.
     * stored times 100, 300 and 200 give "300"; it stays null when the table is empty.
     */
    public String getLatestBackukpTime()
    {
        String backupTime=null;
        Cursor cursor=dbHelper.getReadableDatabase().rawQuery("select "+BACKUP_TIME+" from "+BACKUP_CONTACTS+" ORDER BY "+ BACKUP_TIME + " DESC LIMIT 1",null);

        cursor.moveToFirst();
        // getCount is 0 only for an empty table; a read failure is printed and null is returned.
        if(cursor.getCount()>0){
            try{

                backupTime=cursor.getString(0);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        cursor.close();
        return  backupTime;
    }



    /**
     * count(*) without GROUP BY always yields exactly one row, e.g. two rows with backup_type 1
     * give 2 for LOCAL and 0 for a type with no rows; the getCount check and the catch fall back
     * to 0.
     */
    public int getBackupCountsFromType(int type)
    {
        int countValue=0;
        Cursor cursor=dbHelper.getReadableDatabase().rawQuery("select count(*) from "+BACKUP_CONTACTS+" where "+BACKUP_TYPE+" = "+type,null);
        cursor.moveToFirst();
        if (cursor.getCount()>0)
        {
            try{
                countValue=cursor.getInt(0);

            }catch (Exception e)
            {
                e.printStackTrace();
            }


        }


        cursor.close();
        return countValue;



    }





    /**
     * Finds the numbering-plan row in countryCode whose np_prefix is the longest prefix of number.
     * In SQLite SUBSTR(x,0,n) returns the first n-1 characters, so
     * SUBSTR(number,0,Length(np_prefix)+1) takes as many leading digits as the prefix has. With
     * MAX and bare columns, SQLite takes those columns from the row with the largest length: for
     * number 9876543210 and prefixes 98 and 9876, the 9876 row is returned. With no match, the
     * single aggregate row holds nulls.
     */
    public Cursor getSimData(int countryCode,String number)throws SQLException{

        Cursor cursor=db.rawQuery("select np_id,np_country_code, np_country_name, np_prefix, np_operator, np_location,MAX(Length(np_prefix))"+" from tbl_numbering_plan where np_country_code="+countryCode+" and np_prefix=SUBSTR(?,0,Length(np_prefix)+1)",args(number));

        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Same longest-prefix lookup as getSimData, run against tbl_numbering_plan_us.
     */
    public Cursor getSimDataUsa(int countryCode,String number)throws SQLException{

        Cursor cursor=db.rawQuery("select np_id,np_country_code, np_country_name, np_prefix, np_operator, np_location,MAX(Length(np_prefix))"+" from tbl_numbering_plan_us where np_country_code="+countryCode+" and np_prefix=SUBSTR(?,0,Length(np_prefix)+1)",args(number));

        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }


    /**
     * Like the other cursor getters below, the result is positioned on its first row, or past the
     * end when nothing matches, and must be closed by the caller.
     */
    public Cursor getChatMessageForId(String message_id)throws SQLException{
        Cursor cursor=db.rawQuery("select * FROM ChatMessages where message_id=?", args(message_id));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Removes every row of ChatList; there is no WHERE clause.
     */
    public void deleteChatList()throws SQLException{
        db.execSQL("delete from ChatList");
    }
    public void deleteChatMessages()throws SQLException{
        db.execSQL("delete from ChatMessages");
    }
    /**
     * Values are bound in column order, with NULL first so the first column is left to the table;
     * prefixSize goes into the last column.
     */
    public void add_tbl_numbering_plan(String np_country_code, String np_country_name,String np_prefix,String  np_operator,String  np_location,String prefixSize)throws SQLException{
        db.execSQL("insert into tbl_numbering_plan values(null,?,?,?,?,?,?);", args(np_country_code, np_country_name, np_prefix, np_operator, np_location, prefixSize));
    }

    public Cursor getFeedById(String feed_id)throws SQLException{
        Cursor cursor=db.rawQuery("select * FROM Feed where feed_id=?", args(feed_id));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Reads all rows of tbl_numbering_plan, not Feed.
     */
    public Cursor getFeedList()throws SQLException{
        Cursor cursor=db.rawQuery("select * FROM tbl_numbering_plan", null);
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Binds positionally in the args order, not the parameter order: feedId, then userId, then a
     * literal NULL, then description onward. The table's second column receives userId and its
     * third is set to NULL.
     */
    public void addRecentList(String feedId,String description,String gender,String userId,String userName,String date,String time,String address,String lat,String lng,String bearing,String likes,String feedType,String commentsCount,String mediaUrl,String userImg,String is_like_by_me,String age,String is_follow,String follower_count,String following_count,String feed_count,String is_friend,String relation_ship,String created_by)throws SQLException{
        db.execSQL("insert into RecentFeed values(?,?,null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", args(feedId,userId,description,gender,userName,date,time,address,lat,lng,bearing,likes,feedType,commentsCount,mediaUrl,userImg,is_like_by_me,age,is_follow,follower_count,following_count,feed_count,is_friend,relation_ship,created_by));
    }

    public Cursor getRecentFeedById(String feed_id)throws SQLException{
        Cursor cursor=db.rawQuery("select * FROM RecentFeed where feed_id=?", args(feed_id));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getRecentFeedList()throws SQLException{
        Cursor cursor=db.rawQuery("select * FROM RecentFeed", null);
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Same column layout and argument order as addRecentList, inserted into NearByFeed.
     */
    public void addNearByList(String feedId,String description,String gender,String userId,String userName,String date,String time,String address,String lat,String lng,String bearing,String likes,String feedType,String commentsCount,String mediaUrl,String userImg,String is_like_by_me,String age,String is_follow,String follower_count,String following_count,String feed_count,String is_friend,String relation_ship,String created_by)throws SQLException{
        db.execSQL("insert into NearByFeed values(?,?,null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", args(feedId,userId,description,gender,userName,date,time,address,lat,lng,bearing,likes,feedType,commentsCount,mediaUrl,userImg,is_like_by_me,age,is_follow,follower_count,following_count,feed_count,is_friend,relation_ship,created_by));
    }

    public Cursor getNearByFeedById(String feed_id)throws SQLException{
        Cursor cursor=db.rawQuery("select * FROM NearByFeed where feed_id=?", args(feed_id));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * The three sync getters differ only in table (Feed, RecentFeed or NearByFeed), each returning
     * the rows whose is_sync equals the bound value.
     */
    public Cursor syncFeed(String is_sync)throws SQLException{
        Cursor cursor=db.rawQuery("select * FROM Feed where is_sync=?", args(is_sync));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor syncRecentFeed(String is_sync)throws SQLException{
        Cursor cursor=db.rawQuery("select * FROM RecentFeed where is_sync=?", args(is_sync));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor syncNearByFeed(String is_sync)throws SQLException{
        Cursor cursor=db.rawQuery("select * FROM NearByFeed where is_sync=?", args(is_sync));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * The UPDATE is issued through rawQuery and only runs when the cursor is stepped, which the
     * moveToFirst call does; the returned cursor holds no rows. isSync is bound before feedId to
     * match the SET and WHERE placeholders.
     */
    public Cursor updateFeedBySync(String feedId,String isSync)throws SQLException{
        Cursor cursor=db.rawQuery("update Feed set is_sync=? where feed_id=?", args(isSync, feedId));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Same as updateFeedBySync, for RecentFeed; the statement executes on moveToFirst.
     */
    public Cursor updateRecentFeedBySync(String feedId,String isSync)throws SQLException{
        Cursor cursor=db.rawQuery("update RecentFeed set is_sync=? where feed_id=?", args(isSync, feedId));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }
    public Cursor updateNearByFeedBySync(String feedId,String isSync)throws SQLException{
        Cursor cursor=db.rawQuery("update NearByFeed set is_sync=? where feed_id=?", args(isSync, feedId));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getNearByFeedList()throws SQLException{
        Cursor cursor=db.rawQuery("select * FROM NearByFeed", null);
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * userId fills the first column and a literal NULL the second; the other five values follow in
     * parameter order.
     */
    public void addChatUserList(String userId,String isSync,String date,String chatId,String userName,String userIcon)throws SQLException{
        db.execSQL("insert into ChatUserList values(?,null,?,?,?,?,?);", args(userId, isSync, date, chatId, userName, userIcon));
    }

    public Cursor getChatUserListById(String chat_id)throws SQLException{
        Cursor cursor=db.rawQuery("select * FROM ChatUserList where chat_id=?", args(chat_id));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getAllUserList()throws SQLException{
        Cursor cursor=db.rawQuery("select * FROM ChatUserList", null);
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Binds date, age, userName and chatId into the first four columns, NULL into the fifth, and
     * userId onward after it.
     */
    public void addOtherUserInfo(String date,String age,String userName,String chatId,String userId,String followerCount,String followingCount,String feedCount,String isFollow,String isFriend,String lat,String lng,String gender,String relationship)throws SQLException{
        db.execSQL("insert into OtherUserInfo values(?,?,?,?,null,?,?,?,?,?,?,?,?,?,?);", args(date,age,userName,chatId,userId,followerCount,followingCount,feedCount,isFollow,isFriend,lat,lng,gender,relationship));
    }

    /**
     * Rewrites every listed column of the row whose Id matches the last argument; Id is bound last
     * to line up with the WHERE placeholder. The update runs when moveToFirst steps the cursor.
     */
    public Cursor updateOtherUserInfo(String date,String age,String userName,String chatId,String userId,String followerCount,String followingCount,String feedCount,String isFollow,String isFriend,String lat,String lng,String gender,String relationship,String Id)throws SQLException{
        Cursor cursor=db.rawQuery("update OtherUserInfo set date=?, age=?,user_name=?,chat_id=?,user_id=?,follower_count=?,following_count=?,feed_count=?,is_follow=?,is_friend=?,lat=?,lng=?,gender=?,relationship=? where Id=?", args(date,age,userName,chatId,userId,followerCount,followingCount,feedCount,isFollow,isFriend,lat,lng,gender,relationship,Id));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getOtherUserInfoById(String user_id)throws SQLException{
        Cursor cursor=db.rawQuery("select * FROM OtherUserInfo where user_id=?", args(user_id));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Deletes one OtherUserInfo row by Id, unlike deleteOtherUserInfo below, which clears the
     * whole table.
     */
    public void deleteotherUserInfo(String Id)throws SQLException{
        db.execSQL("delete from OtherUserInfo where Id=?", args(Id));
    }
    /**
     * Sets likes, is_like_by_me and is_sync on the Feed row whose Id column equals feedId; feedId
     * is bound last to match the WHERE placeholder.
     */
    public Cursor updateFeedList(String feedId,String likes,String isLikeByMe,String is_sync)throws SQLException{
        Cursor cursor=db.rawQuery("update Feed set likes=?, is_like_by_me=?,is_sync=? where Id=?", args(likes, isLikeByMe, is_sync, feedId));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor updateRecentList(String feedId,String likes,String isLikeByMe,String is_sync)throws SQLException{
        Cursor cursor=db.rawQuery("update RecentFeed set likes=?, is_like_by_me=?,is_sync=? where Id=?", args(likes, isLikeByMe, is_sync, feedId));

        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor updateNearByList(String feedId,String likes,String isLikeByMe,String is_sync)throws SQLException{
        Cursor cursor=db.rawQuery("update NearByFeed set likes=?, is_like_by_me=?,is_sync=? where Id=?", args(likes, isLikeByMe, is_sync, feedId));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * NULL goes into the first column; comment_id and the six other values follow in parameter
     * order.
     */
    public void addCommentList(String comment_id,String feed_id,String user_id,String comment,String user_image,String user_name,String created_at)throws SQLException{
        db.execSQL("insert into CommentList values(null,?,?,?,?,?,?,?);", args(comment_id,feed_id,user_id,comment,user_image,user_name,created_at));
    }

    public Cursor getcommentListById(String comment_id)throws SQLException{
        Cursor cursor=db.rawQuery("select * FROM CommentList where comment_id=?", args(comment_id));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getcommentListByFeedId(String feed_id)throws SQLException{
        Cursor cursor=db.rawQuery("select * FROM CommentList where feed_id=?", args(feed_id));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Each of these delete methods empties a whole table, with no condition.
     */
    public void deleteFeed()throws SQLException{
        db.execSQL("delete from Feed");
    }
    public void deleteRecentFeed()throws SQLException{
        db.execSQL("delete from RecentFeed");
    }
       public void deleteNearbyFeed()throws SQLException{
        db.execSQL("delete from NearByFeed");
    }
    public void deleteOtherUserInfo()throws SQLException{
        db.execSQL("delete from OtherUserInfo");
    }

    public void deleteCommentList()throws SQLException{
        db.execSQL("delete from CommentList");
    }
    public void deleteChatUser()throws SQLException{
        db.execSQL("delete from ChatUserList");
    }
    /**
     * Returns every ChatMessages row with the given chat_random_id, not just one.
     */
    public Cursor getLastId( String chat_random_id)throws SQLException{
        Cursor cursor=db.rawQuery("select * from ChatMessages where chat_random_id=?", args(chat_random_id));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }
    public Cursor getMessageLastId()throws SQLException{
        Cursor cursor=db.rawQuery("select * from ChatMessages", null);
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }
    public Cursor getFoodCatlist()throws SQLException{
        Cursor cursor=db.rawQuery("select * from tbl_food_categories",null);
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * The id is bound as text and compared with category_no, giving the foods of that category.
     */
    public Cursor getFoodSubcatList(String id)throws SQLException{
        Cursor cursor=db.rawQuery("select * from tbl_food_database where category_no=?",args(id));
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return  cursor;
    }

    /**
     * Names the five target columns explicitly, so other columns of tbl_food_settings take their
     * defaults; id goes into set_id.
     */
    public void addSettingDetail(String id,String select_bg_unit,String target_bg,String insulin_cf,String carb_factor)throws SQLException{

        db.execSQL("insert into tbl_food_settings(set_id,glucose_unit,target_BG,insulinCF,carbohydrate_factor) values(?,?,?,?,?);", args(id,select_bg_unit,target_bg,insulin_cf,carb_factor));

    }

    public Cursor getSettingList()throws SQLException{
        Cursor cursor=db.rawQuery("select * from tbl_food_settings", null);
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Runs the same query as getSettingList.
     */
    public Cursor getSettingsDetail()throws SQLException{
        Cursor cursor=db.rawQuery("select * from tbl_food_settings",null);
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return  cursor;
    }

    /**
     * id is bound last to match where set_id=?; the update executes when moveToFirst steps the
     * cursor.
     */
    public Cursor UpdateSettingsDetail(String id,String select_bg_unit,String target_bg,String insulin_cf,String carb_factor)throws SQLException{
        Cursor cursor=db.rawQuery("update tbl_food_settings set glucose_unit=?,target_BG=?,insulinCF=?,carbohydrate_factor=? where set_id=?", args(select_bg_unit,target_bg,insulin_cf,carb_factor,id));
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return  cursor;
    }

    /**
     * mNDB_No is an int, so it is written into the SQL as digits; NULL fills the first column.
     */
    public void addfavouriteFood(int mNDB_No)throws SQLException{
        db.execSQL("insert into tbl_fav_food values(null,"+mNDB_No+");");
    }

    /**
     * Inserts NULL first, then id and the time text; addglucosedetail does the same for
     * tbl_Glucose.
     */
    public void addinsulindetail(String id, String dt_time_insulin)throws SQLException{
        db.execSQL("insert into tbl_Insulin values(null,?,?);", args(id, dt_time_insulin));
    }

    public void addglucosedetail(String id, String dt_time_glucose)throws SQLException{
        db.execSQL("insert into tbl_Glucose values(null,?,?);", args(id, dt_time_glucose));
    }

    public Cursor getFavlist()throws SQLException{
        Cursor cursor=db.rawQuery("select * from tbl_fav_food", null);
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * The getCount of the result shows how many favourite rows that food has.
     */
    public Cursor getfavdetail(int mNDB_No)throws SQLException{
        Cursor cursor=db.rawQuery("select * from tbl_fav_food where NDB_No="+mNDB_No, null);
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Returns full tbl_food_database rows for the foods listed in tbl_fav_food; a food listed
     * twice there appears twice.
     */
    public Cursor getFavDataList()throws SQLException{
        Cursor cursor=db.rawQuery("select fd.* from tbl_food_database as fd inner join tbl_fav_food  as ff on  ff.NDB_No = fd.NDB_No",null);
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }

        return cursor;


    }

    /**
     * Matches fav_id, not NDB_No, so callers pass the favourite row's fav_id.
     */
    public void deleteFav(int fav_id)throws SQLException{
        db.execSQL("delete from tbl_fav_food where fav_id="+fav_id);
    }

    /**
     * Matches food names that contain search anywhere; the doubled percent signs match the same as
     * single ones, e.g. app finds apple pie. LIKE in SQLite ignores case for ASCII letters.
     */
    public Cursor getSearchList(String search)throws SQLException{
        Cursor cursor=db.rawQuery("select * from tbl_food_database where food like ?", args("%%" +search+ "%%"));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getfavouriteplacecity()throws SQLException{
        Cursor cursor=db.rawQuery("select place,city from favourite",null);
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Only the city and name columns are returned; getHotelDetail gives the full row for one name.
     */
    public Cursor getHotel()throws SQLException{
        Cursor cursor=db.rawQuery("select city,name from hotel", null);
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }
    public  Cursor getHotelDetail(String name)throws SQLException{
        Cursor cursor=db.rawQuery("select * from hotel where name=?", args(name));
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Returns placename and category for each place in the given city.
     */
    public Cursor getplacedetails_for_city(String city)throws SQLException {
        Cursor cursor=db.rawQuery("select placename,category from placedetails where city=?", args(city));
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }
    public Cursor getcitylabelplace()throws SQLException {
        Cursor cursor=db.rawQuery("select city,label,placename,imagelink from placedetails", null);
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Returns the imagelink of each placedetails row with that exact placename.
     */
    public Cursor getplaceimage(String placeName)throws SQLException {
        Cursor cursor=db.rawQuery("select imagelink from placedetails where placename=?", args(placeName));
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }
    public Cursor getfestival()throws SQLException {
        Cursor cursor=db.rawQuery("select * from festival", null);
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Inserts into four named columns of favourite; deleteFavourite removes all rows with the same
     * place.
     */
    public void addfavouritePlace(String place,String city,String detail,String discription) throws SQLException{
        db.execSQL("insert into favourite(place,city,detail,discription) values(?,?,?,?);", args(place, city, detail, discription));
    }
    public void deleteFavourite(String place)throws SQLException {
        db.execSQL("delete from favourite where place=?", args(place));
    }

    /**
     * Returns the full set of place fields for an exact placename match, in the listed column
     * order.
     */
    public Cursor getcontrylistofplaces(String placeName)throws SQLException {
        Cursor cursor=db.rawQuery("select city,category,label,placename,details,address,lat,long,byair,bytrain,byroad,imagelink from placedetails where placename=?", args(placeName));
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Executes a complete SQL statement given as text, with nothing bound; it returns nothing, so
     * reads go through selectquery.
     */
    public void query(String query){
        db.execSQL(query);

    }

    /**
     * Unlike the getters, the cursor is returned without moveToFirst, so callers must move it
     * before reading a row.
     */
    public Cursor selectquery(String query){

        return db.rawQuery(query, null);


    }
    /**
     * Searches feature names for search anywhere in them, capped at 500 rows; search is wrapped in
     * % on both sides, e.g. lak matches Blue Lake.
     */
    public Cursor getSearch(String search)throws SQLException
    {
        Cursor cursor=db.rawQuery("select name,area,lat,long,elevation,country,type from features where lower(name) like ? limit 500", args("%" + search + "%"));
        if(cursor!=null){
            cursor.moveToFirst();
        }
        return cursor;

    }

    /**
     * Fills the name, lat and long columns of favourite; long1 is bound to the long column.
     */
    public void insertFavouriteArea(String name,String lat,String long1) throws SQLException{
        db.execSQL("insert into favourite(name,lat,long) values(?,?,?);", args(name, lat, long1));
    }

    /**
     * sentance is stored in the sentence column.
     */
    public void insertComment(String number,String comment,String sentance) throws SQLException{
        db.execSQL("insert into tablecomment(number,comment,sentence) values(?,?,?);", args(number, comment, sentance));
    }

    public Cursor getFavouriteItem()throws SQLException
    {
        Cursor cursor=db.rawQuery("select name,lat,long from favourite",null);
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * DISTINCT applies to the whole (number, comment) pair, so a number with two different
     * comments appears twice; rows are ordered by comment.
     */
    public Cursor getComment()throws SQLException
    {
        Cursor cursor=db.rawQuery("select DISTINCT(number),comment from tablecomment order by comment",null);
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Rows for one number, distinct over number, comment and sentence together, ordered by
     * sentence.
     */
    public Cursor getComment1(String number)throws SQLException
    {
        Cursor cursor=db.rawQuery("select DISTINCT(number),comment,sentence from tablecomment where number=? order by sentence",args(number));
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }
    /**
     * Returns every row for the number, duplicates included, so getCount shows how many times it
     * was stored.
     */
    public Cursor getCommentfordup(String number)throws SQLException
    {
        Cursor cursor=db.rawQuery("select number,comment,sentence from tablecomment where number=?",args(number));
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Compares lat and long with the bound text; a getCount above 0 means a favourite already sits
     * at those exact coordinates.
     */
    public Cursor getFavoritefordup(String lati,String longi)throws SQLException
    {
        Cursor cursor=db.rawQuery("select name,lat,long from favourite where lat=? and long=?",args(lati, longi));
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getFavouriteItemJoin(String lati,String longi)throws SQLException
    {
        Cursor cursor=db.rawQuery("select features.name,features.country,features.elevation,features.area,favourite.lat,favourite.long from favourite,features where features.lat=? and features.long=?",args(lati, longi));
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor getuniquenumber(String lat,String lang,String shortname,String type,String country,String area)throws SQLException
    {
        Cursor cursor=db.rawQuery("select number from features where name=? and country=? and area=? and lat=? and long=?",args(lat, lang, shortname, type, country));
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Looks up features by their number column.
     */
    public Cursor getAllItemFromFeatures(String number1)throws SQLException
    {
            Cursor cursor=db.rawQuery("select name,country,area,lat,long,elevation from features where number=?",args(number1));
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Prefix match on placename: text ab finds names that start with ab.
     */
    public  Cursor getSearchData(String text)
    {
        Cursor cursor=db.rawQuery("select * from placedetails where placename like ?",args(text+"%"));
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;

    }

    /**
     * SQLite table names ignore case, so Festival here is the same table as festival in
     * getfestival.
     */
    public  Cursor getFestivalData(String name)
    {
        Cursor cursor=db.rawQuery("select * from Festival where Name=?",args(name));
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Returns each category once; the rows come in no guaranteed order.
     */
    public  Cursor getCategory()
    {
        Cursor cursor=db.rawQuery("select distinct(category) from placedetails",null);
        if(cursor!=null)
        {
            cursor.moveToFirst();
        }
        return cursor;
    }

}
