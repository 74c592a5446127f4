/*
 * Stores and reads app data in an SQLite database that DBHelper supplies. One group of methods
 * keeps a log of contact backups in table backup_contacts: each of these calls asks the helper for
 * a database itself and turns rows into BackupData lists. All the other methods run raw SQL
 * against many more tables (numbering plans, feeds, chat, user info, food, places, features,
 * comments) through the static db field, which only open() sets, so open() must run before any of
 * them. Both context and db are static, so every instance shares them, and the latest constructor
 * or open() call decides their values. Most query methods hand back a Cursor already moved to its
 * first row, and the caller must close it.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.raltavio.backupandrestore.contactbackupandrestorebackup.models.BackupData;

import java.io.InputStream;
import java.util.ArrayList;

public class DBAdapter
{

	/**
	 * Column names of backup_contacts. insertBackup writes every one except ID, which is only read
	 * back, by getBackupData and getBackupDataFromType.
	 */
	public static final String FILE_NAME = "file_name";
	public static final String BACKUP_TIME = "backup_time";
	public static final String CONTACTS_COUNT = "contacts_count";
	public static final String BACKUP_TYPE = "backup_type";
	public static final String FILE_SIZE = "file_size";
	public static final String ID = "id";

	/**
	 * Values stored in the backup_type column and passed as type to getBackupDataFromType and
	 * getBackupCountsFromType; the debug count in insertBackup uses 2, i.e. GOOGLE_DRIVE.
	 */
	public static final int LOCAL = 1;
	public static final int GOOGLE_DRIVE = 2;
	public static final int DROP_BOX = 3;
	public static final String BACKUP_CONTACTS = "backup_contacts";

	/**
	 * Static, so each new DBAdapter replaces the context for all instances before it asks DBHelper
	 * for a helper.
	 */
	private static Context context;
	/**
	 * Per-instance helper; the backup methods ask it for a database on every call instead of using
	 * db.
	 */
	private DBHelper DBHelper_2;
	public static InputStream databaseInputStream1;
	private static final String DATABASE_NAME = "call2location.db";
	private static final int DATABASE_VERSION = 3;
	/**
	 * Shared by every instance and null until some instance calls open(); every method from
	 * getSimData onward dereferences it directly.
	 */
	private static SQLiteDatabase db;

	/**
	 * Only stores the context and gets a helper; no database is opened here, so the db-based
	 * methods still need open().
	 */
	public DBAdapter(Context _context)
	{
		context = _context;
		DBHelper_2 = DBHelper.getInstance(context);
	}

	/**
	 * Sets the shared db to a writable database and returns this, so a call can be chained like
	 * new DBAdapter(ctx).open().
	 */
	public DBAdapter open() throws SQLException
	{
		db = DBHelper_2.getWritableDatabase();
		return this;
	}

	/**
	 * Closes the helper; after this the static db may point at a closed database, so call open()
	 * again before using the db-based methods.
	 */
	public void close()
	{
		DBHelper_2.close();
	}

	/**
	 * Copies the five BackupData fields into ContentValues keyed by the column constants and
	 * inserts one row into backup_contacts.
	 */
	public void insertBackup(BackupData backupdata)
	{
		SQLiteDatabase sqLiteDatabase = DBHelper_2.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(FILE_NAME, backupdata.getFileName());
		initialValues.put(BACKUP_TIME, backupdata.getTimeInMillies());
		initialValues.put(FILE_SIZE, backupdata.getFileSize());
		initialValues.put(CONTACTS_COUNT, backupdata.getTotalContacts());
		initialValues.put(BACKUP_TYPE, backupdata.getBackupType());
		System.out.println(">>>> data are inserted::::" + initialValues);
		// The Google Drive count is taken before the insert below, so it excludes the row being
		// added; getBackupCountsFromType opens and closes its own cursor.
		System.out.println(">>>> data are inserted 1111::::" + getBackupCountsFromType(2));

		// A null second argument is allowed here because initialValues always holds five columns,
		// so the insert never has an empty row.
		sqLiteDatabase.insert(BACKUP_CONTACTS, null, initialValues);
	}

	/**
	 * The id is bound as an argument rather than joined into the SQL; the result is the number of
	 * rows removed, 0 when no row has that id.
	 */
	public Integer deleteBackup(String id)
	{
		SQLiteDatabase sqLiteDatabase = DBHelper_2.getWritableDatabase();
		return sqLiteDatabase.delete(BACKUP_CONTACTS, "id = ? ", new String[] { id });
	}

	/**
	 * Reads every backup_contacts row into a new BackupData, in the order the database returns
	 * them.
	 */
	public ArrayList<BackupData> getBackupData()
	{
		ArrayList<BackupData> backupDataList = new ArrayList<BackupData>();
		SQLiteDatabase sqLiteDatabase = DBHelper_2.getReadableDatabase();
		String selectQuery = "select * from " + BACKUP_CONTACTS;
		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
		// On an empty table moveToFirst fails and isAfterLast is true because the count is 0, so
		// the loop is skipped and an empty list comes back.
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			BackupData backupData = new BackupData();
			// getColumnIndex gives -1 for a missing column, and reading index -1 throws, so these
			// names must match the table's schema exactly.
			backupData.setId(cursor.getString(cursor.getColumnIndex(ID)));
			backupData.setFileName(cursor.getString(cursor.getColumnIndex(FILE_NAME)));
			backupData.setFileSize(cursor.getString(cursor.getColumnIndex(FILE_SIZE)));
			backupData.setTimeInMillies(cursor.getString(cursor.getColumnIndex(BACKUP_TIME)));
			// The count and type are read as int, while id, name, size and time come back as
			// strings whatever type they were stored as.
			backupData.setTotalContacts(cursor.getInt(cursor.getColumnIndex(CONTACTS_COUNT)));
			backupData.setBackupType(cursor.getInt(cursor.getColumnIndex(BACKUP_TYPE)));
			backupDataList.add(backupData);
			cursor.moveToNext();
		}
		cursor.close();
		return backupDataList;
	}

	/**
	 * Same row mapping as getBackupData, limited to one backup type. Because type is an int, the
	 * SQL only ever gets digits, e.g. 3 gives "where backup_type = 3".
	 */
	public ArrayList<BackupData> getBackupDataFromType(int type)
	{
		ArrayList<BackupData> backupDataList = new ArrayList<BackupData>();
		SQLiteDatabase sqLiteDatabase = DBHelper_2.getReadableDatabase();
		String selectQuery = "select * from " + BACKUP_CONTACTS + " where " + BACKUP_TYPE + " = " + type;
		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			BackupData backupData = new BackupData();
			backupData.setId(cursor.getString(cursor.getColumnIndex(ID)));
			backupData.setFileName(cursor.getString(cursor.getColumnIndex(FILE_NAME)));
			backupData.setFileSize(cursor.getString(cursor.getColumnIndex(FILE_SIZE)));
			backupData.setTimeInMillies(cursor.getString(cursor.getColumnIndex(BACKUP_TIME)));
			backupData.setTotalContacts(cursor.getInt(cursor.getColumnIndex(CONTACTS_COUNT)));
			backupData.setBackupType(cursor.getInt(cursor.getColumnIndex(BACKUP_TYPE)));
			backupDataList.add(backupData);
			cursor.moveToNext();
		}
		cursor.close();
		return backupDataList;
	}

	/**
	 * Sorts backup_time descending and keeps one row, so the result is the largest stored time as
	 * a string, or null when the table is empty.
	 */
	public String getLatestBackukpTime()
	{
		SQLiteDatabase sqLiteDatabase = DBHelper_2.getReadableDatabase();
		String selectQuery = "select " + BACKUP_TIME + " from " + BACKUP_CONTACTS + " ORDER BY " + BACKUP_TIME + " DESC LIMIT 1";
		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0)
		{
			try
			{
				// The return value is read before the finally block closes the cursor, so the
				// string survives the close.
				return cursor.getString(0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				cursor.close();
			}
		}
		// Reached when there are no rows or when reading the value threw; in both cases the method
		// returns null.
		cursor.close();
		return null;
	}

	/**
	 * count(*) without GROUP BY always yields exactly one row, so the branch below is always
	 * taken. A table with no rows of that type gives 0, and 0 is also returned if reading the
	 * value throws.
	 */
	public int getBackupCountsFromType(int type)
	{
		SQLiteDatabase sqLiteDatabase = DBHelper_2.getReadableDatabase();
		String selectQuery = "select count(*)  from " + BACKUP_CONTACTS + " where " + BACKUP_TYPE + " = " + type;
		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0)
		{

			try
			{
				return cursor.getInt(0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				cursor.close();
			}
		}
		cursor.close();
		return 0;
	}

	/**
	 * Finds the numbering-plan row whose prefix is the longest prefix of MobileNM within country
	 * code numType. With one MAX aggregate, SQLite takes the other columns from the row that has
	 * the maximum. SUBSTR(?,0,n+1) returns the first n characters, because position 0 lies before
	 * the first character. Example: for number 12345 and prefixes 1 and 123, the rows compare "1"
	 * and "123" and both match, and 123 wins with length 3.
	 */
	public Cursor getSimData(int numType, String MobileNM) throws SQLException
	{
		Cursor cursor;

		// Picks the longest prefix of the number that matches a numbering plan entry
		String sql = "select np_id,np_country_code, np_country_name, np_prefix, np_operator, np_location,MAX(Length(np_prefix)) " + "from tbl_numbering_plan "
				+ "where np_country_code=" + numType + " and np_prefix=SUBSTR(?,0,Length(np_prefix)+1)";

		// Only the number is bound; numType is an int, so joining it into the SQL yields digits
		// only.
		cursor = db.rawQuery(sql, new String[] { String.valueOf(MobileNM) });

		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			// When no prefix matches, the aggregate still returns one row, with every column NULL,
			// so callers must check for null values rather than for an empty cursor.
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Same longest-prefix lookup as getSimData, run against tbl_numbering_plan_us.
	 */
	public Cursor getSimDataUsa(int numType, String MobileNM) throws SQLException
	{
		Cursor cursor;

		String sql = "select np_id,np_country_code, np_country_name, np_prefix, np_operator, np_location,MAX(Length(np_prefix)) " + "from tbl_numbering_plan_us "
				+ "where np_country_code=" + numType + " and  np_prefix=SUBSTR(?,0,Length(np_prefix)+1)";

		cursor = db.rawQuery(sql, new String[] { String.valueOf(MobileNM) });

		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns the ChatMessages rows with the given message_id, positioned on the first.
	 */
	public Cursor getChatMessageForId(String message_id) throws SQLException
	{
		String sql = "select * FROM ChatMessages where message_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(message_id) });
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Removes every row of ChatList; the table itself stays.
	 */
	public void deleteChatList() throws SQLException
	{
		String sql = "delete from ChatList";
		db.execSQL(sql);
	}

	/**
	 * Removes every row of ChatMessages.
	 */
	public void deleteChatMessages() throws SQLException
	{
		String sql = "delete from ChatMessages";
		db.execSQL(sql);
	}

	/**
	 * Inserts by column position: the first column gets null, and the six arguments fill the next
	 * six columns in the order given.
	 */
	public void add_tbl_numbering_plan(String np_country_code, String np_country_name, String np_prefix, String np_operator, String np_location, String np_key) throws SQLException
	{
		String sql = "insert into tbl_numbering_plan values(null,?,?,?,?,?,?);";

		db.execSQL(sql, new Object[] { np_country_code, np_country_name, np_prefix, np_operator, np_location, np_key });
	}

	/**
	 * Returns the Feed rows with the given feed_id.
	 */
	public Cursor getFeedById(String f_fID) throws SQLException
	{
		String sql = "select * FROM Feed where feed_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(f_fID) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Despite the name, this reads every row of tbl_numbering_plan.
	 */
	public Cursor getFeedList() throws SQLException
	{
		String sql = "select * FROM tbl_numbering_plan";
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Inserts one RecentFeed row by column position.
	 */
	public void addRecentList(String feedID, String FeedDate, String hashtag, String f_fID, String lat, String lng, String Likes, String islikebyme, String message, String messagetype,
			String username, String TagNumber, String videolink, String Place, String AreaName, String Country, String imagename, String imagelink, String age,
			String gender, String race, String distance, String TypeFeedData, String relationship, String isSync) throws SQLException
	{
		// Binding is positional: the array puts f_fID second and FeedDate after the null third
		// column, so the order of the array, not the order of the parameters, decides which column
		// each value lands in.
		String sql = "insert into " + "RecentFeed" + " values(?,?,null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

		db.execSQL(sql, new Object[] { feedID, f_fID, FeedDate, hashtag, lat, lng, Likes, islikebyme, message, messagetype, username, TagNumber, videolink, Place, AreaName, Country,
				imagename, imagelink, age, gender, race, distance, TypeFeedData, relationship, isSync });
	}

	public Cursor getRecentFeedById(String f_fID) throws SQLException
	{
		String sql = "select * FROM RecentFeed where feed_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(f_fID) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor getRecentFeedList() throws SQLException
	{
		String sql = "select * FROM RecentFeed";
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Same positional layout as addRecentList, written into NearByFeed.
	 */
	public void addNearByList(String feedID, String FeedDate, String hashtag, String f_fID, String lat, String lng, String Likes, String islikebyme, String message, String messagetype,
			String username, String TagNumber, String videolink, String Place, String AreaName, String Country, String imagename, String imagelink, String age,
			String gender, String race, String distance, String TypeFeedData, String relationship, String isSync) throws SQLException
	{
		String sql = "insert into " + "NearByFeed" + " values(?,?,null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

		db.execSQL(sql, new Object[] { feedID, f_fID, FeedDate, hashtag, lat, lng, Likes, islikebyme, message, messagetype, username, TagNumber, videolink, Place, AreaName, Country,
				imagename, imagelink, age, gender, race, distance, TypeFeedData, relationship, isSync });
	}

	/**
	 * Returns the NearByFeed rows with the given feed_id.
	 */
	public Cursor getNearByFeedById(String f_fID) throws SQLException
	{
		String sql = "select * FROM NearByFeed where feed_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(f_fID) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns Feed rows whose is_sync equals the bound string, e.g. "0" matches only rows storing
	 * that value.
	 */
	public Cursor syncFeed(String sync) throws SQLException
	{
		String sql = "select * FROM Feed where is_sync=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(sync) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Same is_sync filter as syncFeed, on RecentFeed.
	 */
	public Cursor syncRecentFeed(String sync) throws SQLException
	{
		String sql = "select * FROM RecentFeed where is_sync=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(sync) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Same is_sync filter, on NearByFeed.
	 */
	public Cursor syncNearByFeed(String sync) throws SQLException
	{
		String sql = "select * FROM NearByFeed where is_sync=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(sync) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Runs an UPDATE through rawQuery. The statement only executes when the cursor first moves, so
	 * the moveToFirst below is what applies the change, and the returned cursor has no rows. The
	 * arguments are ordered sync then id to match the two placeholders.
	 */
	public Cursor updateFeedBySync(String f_fID, String sync) throws SQLException
	{
		String sql = "update Feed set is_sync=? where feed_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(sync), String.valueOf(f_fID) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Same rawQuery-driven update as updateFeedBySync, on RecentFeed.
	 */
	public Cursor updateRecentFeedBySync(String f_fID, String sync) throws SQLException
	{
		String sql = "update RecentFeed set is_sync=? where feed_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(sync), String.valueOf(f_fID) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Same rawQuery-driven update, on NearByFeed.
	 */
	public Cursor updateNearByFeedBySync(String f_fID, String sync) throws SQLException
	{
		String sql = "update NearByFeed set is_sync=? where feed_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(sync), String.valueOf(f_fID) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor getNearByFeedList() throws SQLException
	{
		String sql = "select * FROM NearByFeed";
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	// //////////chat user list

	public void addChatUserList(String chat_id, String f_fID, String user_name, String follower_count, String following_count, String feed_count) throws SQLException
	{
		String sql = "insert into ChatUserList" + " values(?,null,?,?,?,?,?);";

		db.execSQL(sql, new Object[] { chat_id, f_fID, user_name, follower_count, following_count, feed_count });
	}

	/**
	 * Returns the ChatUserList rows with the given chat_id.
	 */
	public Cursor getChatUserListById(String chat_id) throws SQLException
	{
		String sql = "select * FROM ChatUserList where chat_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(chat_id) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns every ChatUserList row.
	 */
	public Cursor getAllUserList() throws SQLException
	{
		String sql = "select * FROM ChatUserList";
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	// ///////////other user info
	public void addOtherUserInfo(String user_id, String date, String age, String user_name, String chat_id, String follower_count, String following_count, String feed_count,
			String is_follow, String is_friend, String lat, String lang, String gender, String relationship) throws SQLException
	{
		String sql = "insert into OtherUserInfo values(?,?,?,?,null,?,?,?,?,?,?,?,?,?,?);";

		db.execSQL(sql, new Object[] { user_id, date, age, user_name, chat_id, follower_count, following_count, feed_count, is_follow, is_friend, lat, lang, gender, relationship });
	}

	/**
	 * Rewrites every column of the OtherUserInfo row whose Id matches. The parameter lang goes
	 * into the lng column, and Id is bound last to match the WHERE placeholder.
	 */
	public Cursor updateOtherUserInfo(String date, String age, String user_name, String chat_id, String user_id, String follower_count, String following_count, String feed_count,
			String is_follow, String is_friend, String lat, String lang, String gender, String relationship, String Id) throws SQLException
	{
		String sql = "update OtherUserInfo set date=?, age=?,user_name=?,chat_id=?,user_id=?,follower_count=?,following_count=?,feed_count=?,is_follow=?,is_friend=?,lat=?,lng=?,gender=?,relationship=? where Id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(date), String.valueOf(age), String.valueOf(user_name), String.valueOf(chat_id), String.valueOf(user_id),
				String.valueOf(follower_count), String.valueOf(following_count), String.valueOf(feed_count), String.valueOf(is_follow), String.valueOf(is_friend), String.valueOf(lat),
				String.valueOf(lang), String.valueOf(gender), String.valueOf(relationship), String.valueOf(Id) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			// Moving the cursor is what runs the UPDATE, as in updateFeedBySync.
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Looks up by user_id, while updateOtherUserInfo and deleteotherUserInfo select by Id.
	 */
	public Cursor getOtherUserInfoById(String user_id) throws SQLException
	{
		String sql = "select * FROM OtherUserInfo where user_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Deletes only the row with this Id; deleteOtherUserInfo below empties the whole table.
	 */
	public void deleteotherUserInfo(String Id) throws SQLException
	{
		String sql = "delete from OtherUserInfo where Id=?";
		db.execSQL(sql, new Object[] { Id });
	}

	/**
	 * Matches on the Id column, not feed_id as updateFeedBySync does, and sets likes,
	 * is_like_by_me and is_sync in one statement.
	 */
	public Cursor updateFeedList(String primary_key_id, String likes_count, String is_like_by_me, String isSync) throws SQLException
	{
		String sql = "update Feed set likes=?, is_like_by_me=?,is_sync=? where Id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(likes_count), String.valueOf(is_like_by_me), String.valueOf(isSync), String.valueOf(primary_key_id) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Same update keyed on Id, on RecentFeed.
	 */
	public Cursor updateRecentList(String primary_key_id, String likes_count, String is_like_by_me, String isSync) throws SQLException
	{
		String sql = "update RecentFeed set likes=?, is_like_by_me=?,is_sync=? where Id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(likes_count), String.valueOf(is_like_by_me), String.valueOf(isSync), String.valueOf(primary_key_id) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Same update keyed on Id, on NearByFeed.
	 */
	public Cursor updateNearByList(String primary_key_id, String likes_count, String is_like_by_me, String isSync) throws SQLException
	{
		String sql = "update NearByFeed set likes=?, is_like_by_me=?,is_sync=? where Id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(likes_count), String.valueOf(is_like_by_me), String.valueOf(isSync), String.valueOf(primary_key_id) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	// /////////////comment list

	public void addCommentList(String user_name, String chat_id, String created_date, String follower_count, String following_count, String feed_count, String comment_id) throws SQLException
	{
		String sql = "insert into CommentList" + " values(null,?,?,?,?,?,?,?);";

		db.execSQL(sql, new Object[] { user_name, chat_id, created_date, follower_count, following_count, feed_count, comment_id });
	}

	/**
	 * Returns the CommentList rows with the given comment_id.
	 */
	public Cursor getcommentListById(String comment_id) throws SQLException
	{
		String sql = "select * FROM CommentList where comment_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(comment_id) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Filters CommentList on feed_id instead of comment_id.
	 */
	public Cursor getcommentListByFeedId(String feed_id) throws SQLException
	{
		String sql = "select * FROM CommentList where feed_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(feed_id) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Each of these delete methods empties one whole table with no condition.
	 */
	public void deleteFeed() throws SQLException
	{
		String sql = "delete from Feed";
		db.execSQL(sql);
	}

	public void deleteRecentFeed() throws SQLException
	{
		String sql = "delete from RecentFeed";
		db.execSQL(sql);
	}

	public void deleteNearbyFeed() throws SQLException
	{
		String sql = "delete from NearByFeed";
		db.execSQL(sql);
	}

	public void deleteOtherUserInfo() throws SQLException
	{
		String sql = "delete from OtherUserInfo";
		db.execSQL(sql);
	}

	public void deleteCommentList() throws SQLException
	{
		String sql = "delete from CommentList";
		db.execSQL(sql);
	}

	public void deleteChatUser() throws SQLException
	{
		String sql = "delete from ChatUserList";
		db.execSQL(sql);
	}

	/**
	 * Returns all ChatMessages rows for this chat_random_id, not only the last one; the caller
	 * picks the row it needs.
	 */
	public Cursor getLastId(String chat_random_id) throws SQLException
	{
		String sql = "select * from ChatMessages where chat_random_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(chat_random_id) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns every ChatMessages row, positioned on the first.
	 */
	public Cursor getMessageLastId() throws SQLException
	{
		String sql = "select * from ChatMessages";
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	// Food Data Base

	public Cursor getFoodCatlist() throws SQLException
	{
		String sql = "select * from tbl_food_categories";
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * cat_id is matched against category_no in tbl_food_database.
	 */
	public Cursor getFoodSubcatList(String cat_id) throws SQLException
	{
		String sql = "select * from tbl_food_database where category_no=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(cat_id) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Names its five columns, so any other columns of tbl_food_settings take their defaults.
	 */
	public void addSettingDetail(String sid, String Glucose, String BG, String Insuline, String CBF) throws SQLException
	{
		String sql = "insert into tbl_food_settings(set_id,glucose_unit,target_BG,insulinCF,carbohydrate_factor) values(?,?,?,?,?);";

		db.execSQL(sql, new Object[] { sid, Glucose, BG, Insuline, CBF });
	}

	/**
	 * Returns every tbl_food_settings row.
	 */
	public Cursor getSettingList() throws SQLException
	{
		String sql = "select * from tbl_food_settings";
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Runs the same query as getSettingList.
	 */
	public Cursor getSettingsDetail() throws SQLException
	{
		String sql = "select * from tbl_food_settings";
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * set_id is bound last so it fills the WHERE placeholder; moving the cursor runs the UPDATE.
	 */
	public Cursor UpdateSettingsDetail(String set_id, String Glucose, String BG, String Insuline, String CBF) throws SQLException
	{
		String sql = "update tbl_food_settings set glucose_unit=?,target_BG=?,insulinCF=?,carbohydrate_factor=? where set_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(Glucose), String.valueOf(BG), String.valueOf(Insuline), String.valueOf(CBF), String.valueOf(set_id) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * foodno is an int joined into the SQL, e.g. 42 gives values(null,42).
	 */
	public void addfavouriteFood(int foodno) throws SQLException
	{
		String sql = "insert into tbl_fav_food values(null," + foodno + ");";

		db.execSQL(sql);
	}

	/**
	 * Positional insert: null, then food_no and Date.
	 */
	public void addinsulindetail(String food_no, String Date) throws SQLException
	{
		String sql = "insert into tbl_Insulin values(null,?,?);";

		db.execSQL(sql, new Object[] { food_no, Date });
	}

	/**
	 * Same positional layout, into tbl_Glucose.
	 */
	public void addglucosedetail(String food_no, String Date) throws SQLException
	{
		String sql = "insert into tbl_Glucose values(null,?,?);";

		db.execSQL(sql, new Object[] { food_no, Date });
	}

	/**
	 * Returns every tbl_fav_food row.
	 */
	public Cursor getFavlist() throws SQLException
	{
		String sql = "select * from tbl_fav_food";
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * ndb_no is an int, so the WHERE clause holds only digits.
	 */
	public Cursor getfavdetail(int ndb_no) throws SQLException
	{
		String sql = "select * from tbl_fav_food where NDB_No=" + ndb_no;
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Inner join: only food rows with a favourite entry come back, and a food favourited twice
	 * appears twice.
	 */
	public Cursor getFavDataList() throws SQLException
	{
		String sql = "select fd.* from " + "tbl_food_database" + " as fd inner join " + "tbl_fav_food " + " as ff on " + " ff.NDB_No = fd.NDB_No";
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Removes by fav_id, the favourite row's own key, not by NDB_No.
	 */
	public void deleteFav(int deletid) throws SQLException
	{
		String sql = "delete from tbl_fav_food where fav_id=" + deletid;
		db.execSQL(sql);
	}

	/**
	 * In LIKE, "%%" matches the same as "%", so this is a substring match on food; SQLite LIKE
	 * ignores case for ASCII letters by default.
	 */
	public Cursor getSearchList(String val) throws SQLException
	{
		String sql = "select * from tbl_food_database where food like ?";
		Cursor cursor = db.rawQuery(sql, new String[] { "%%" + val + "%%" });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns the place and city columns of every favourite row.
	 */
	public Cursor getfavouriteplacecity() throws SQLException
	{
		String sql = "select place,city from favourite";
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns columns in the order city, name.
	 */
	public Cursor getHotel() throws SQLException
	{
		String sql = "select city,name from hotel";
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns hotel rows whose name equals HotelName exactly.
	 */
	public Cursor getHotelDetail(String HotelName) throws SQLException
	{
		String sql = "select * from hotel where name=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(HotelName) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns placename and category for one city.
	 */
	public Cursor getplacedetails_for_city(String city) throws SQLException
	{
		String sql = "select placename,category from placedetails where city=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(city) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns city, label, placename and imagelink for every place.
	 */
	public Cursor getcitylabelplace() throws SQLException
	{
		String sql = "select city,label,placename,imagelink from placedetails";
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Looks up the image link by place name.
	 */
	public Cursor getplaceimage(String img) throws SQLException
	{
		String sql = "select imagelink from placedetails where placename=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(img) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns every festival row.
	 */
	public Cursor getfestival() throws SQLException
	{
		String sql = "select * from festival";
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Writes place, city, detail and discription into favourite; insertFavouriteArea writes name,
	 * lat and long into the same table, and each leaves the other's columns at their defaults.
	 */
	public void addfavouritePlace(String place, String city, String detail, String discription) throws SQLException
	{
		String sql = "insert into favourite(place,city,detail,discription) values(?,?,?,?);";

		db.execSQL(sql, new Object[] { place, city, detail, discription });
	}

	/**
	 * Deletes every favourite row with this place value, so duplicates all go.
	 */
	public void deleteFavourite(String place) throws SQLException
	{
		String sql = "delete from favourite where place=?";
		db.execSQL(sql, new Object[] { place });
	}

	/**
	 * Returns the full set of descriptive columns for one placename.
	 */
	public Cursor getcontrylistofplaces(String placename) throws SQLException
	{
		String sql = "select city,category,label,placename,details,address,lat,long,byair,bytrain,byroad,imagelink from placedetails where placename=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(placename) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Runs any statement text with no bound arguments; execSQL is meant for statements that return
	 * no rows.
	 */
	public void query(String query)
	{
		db.execSQL(query);
	}

	/**
	 * Unlike the other queries, this one does not move the cursor, so it sits before the first row
	 * and the caller must move it.
	 */
	public Cursor selectquery(String query)
	{
		return db.rawQuery(query, null);
	}

	/**
	 * Substring match on lowercased name, capped at 500 rows; the pattern itself is not
	 * lowercased, but SQLite LIKE already ignores ASCII case.
	 */
	public Cursor getSearch(String area1) throws SQLException
	{
		String sql = "select name,area,lat,long,elevation,country,type from features where lower(name) like ? limit 500";
		Cursor cursor = db.rawQuery(sql, new String[] { "%" + area1 + "%" });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Adds one favourite place by name and coordinates.
	 */
	public void insertFavouriteArea(String name, String lat, String lng) throws SQLException
	{
		String sql = "insert into favourite(name,lat,long) values(?,?,?);";

		db.execSQL(sql, new Object[] { name, lat, lng });
	}

	/**
	 * Names the three columns, so any others in tablecomment take their defaults.
	 */
	public void insertComment(String number, String comm, String sent) throws SQLException
	{
		String sql = "insert into tablecomment(number,comment,sentence) values(?,?,?);";

		db.execSQL(sql, new Object[] { number, comm, sent });
	}

	/**
	 * Returns name, lat and long for every favourite row.
	 */
	public Cursor getFavouriteItem() throws SQLException
	{
		String sql = "select name,lat,long from favourite";
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * DISTINCT applies to the whole selected row, not only to number, so two rows with the same
	 * number but different comments both come back.
	 */
	public Cursor getComment() throws SQLException
	{
		String sql = "select DISTINCT(number),comment from tablecomment order by comment";
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * For one number, returns the distinct rows across all three selected columns, sorted by
	 * sentence.
	 */
	public Cursor getComment1(String no) throws SQLException
	{
		String sql = "select DISTINCT(number),comment,sentence from tablecomment where number=? order by sentence";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(no) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Same filter as getComment1 but keeps duplicate rows and applies no ordering.
	 */
	public Cursor getCommentfordup(String no) throws SQLException
	{
		String sql = "select number,comment,sentence from tablecomment where number=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(no) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * no and no1 go into the SQL text unquoted, so each must be a numeric literal for the query to
	 * parse, e.g. 12.5 and 77.1 give where lat=12.5 and long=77.1.
	 */
	public Cursor getFavoritefordup(String no, String no1) throws SQLException
	{
		String sql = "select name,lat,long from favourite where lat=" + no + " and long=" + no1;
		Cursor cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Implicit join: keeps features at the given lat and long that also have a favourite row with
	 * the same coordinates.
	 */
	public Cursor getFavouriteItemJoin(String lat, String lng) throws SQLException
	{
		String sql = "select features.name,features.country,features.elevation,features.area,favourite.lat,favourite.long from favourite,features where features.lat=? and features.long=? and favourite.lat=features.lat and favourite.long=features.long";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(lat), String.valueOf(lng) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Returns the number column of features that match name, country, area, lat and long exactly.
	 */
	public Cursor getuniquenumber(String name, String country, String area, String lat, String lng, String elevation) throws SQLException
	{
		String sql = "select number from features where name=? and country=? and area=? and lat=? and long=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(name), String.valueOf(country), String.valueOf(area), String.valueOf(lat), String.valueOf(lng) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Reverse of getuniquenumber: fetches a feature's details from its number.
	 */
	public Cursor getAllItemFromFeatures(String no) throws SQLException
	{
		String sql = "select name,country,area,lat,long,elevation from features where number=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(no) });
		// Making sure that cursor is at the first row
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Prefix match: Selected + "%" finds place names that start with the given text.
	 */
	public Cursor getSearchData(String Selected) {

		Cursor   cursor;
		String sql = "select * from placedetails where placename like ?";
		cursor = db.rawQuery(sql, new String[] { Selected + "%" });
		// Making sure that cursor is at the first row
		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;

	}

	/**
	 * SQLite table names ignore case, so Festival here and festival in getfestival name the same
	 * table.
	 */
	public Cursor getFestivalData(String Selected) {

		Cursor   cursor;
		String sql = "select * from Festival where Name=?";
		cursor = db.rawQuery(sql, new String[] { String.valueOf(Selected) });
		// Making sure that cursor is at the first row
		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;

	}

	/**
	 * Returns each category that appears in placedetails, once per distinct value.
	 */
	public Cursor getCategory() {

		Cursor   cursor;
		String sql = "select distinct(category) from placedetails";
		cursor = db.rawQuery(sql, null);
		// Making sure that cursor is at the first row
		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;

	}

}
