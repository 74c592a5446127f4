/*
 * Keeps every SQLite access the app needs behind one adapter. Backup records go into the
 * backup_contacts table through a helper that DBHelper.getInstance supplies, and each backup
 * method asks that helper for a database on every call. Every other method runs raw SQL over other
 * tables through the static db field, which only open() assigns, so open() must run before any of
 * them, and the field is shared by all adapters. Methods that return a Cursor move it to the first
 * row and leave closing it to the caller.
 */
package com.raltavio.backupandrestore.contactbackupbackup.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.raltavio.backupandrestore.contactbackupbackup.models.BackupData;

import java.io.InputStream;
import java.util.ArrayList;

public class DBAdapter {
    private static final String DATABASE_NAME = "call2location.db";

	public static InputStream databaseInputStream1 = null;

	private static final int DATABASE_VERSION = 3;
	/**
	 * Column names of the backup table, with BACKUP_CONTACTS below as the table name; the backup
	 * queries are built from these constants, so renaming a column here changes every one of them
	 * together.
	 */
	public static final String ID = "id";
	public static final String FILE_NAME = "file_name";
	public static final String FILE_SIZE = "file_size";
	public static final String CONTACTS_COUNT = "contacts_count";
	public static final String BACKUP_TIME = "backup_time";
	public static final String BACKUP_TYPE = "backup_type";
	public static final String BACKUP_CONTACTS = "backup_contacts";
	/**
	 * Codes stored in backup_type: insertBackup writes whatever getBackupType returns, and the
	 * type filters compare against these integers.
	 */
	public static final int LOCAL = 1;
	public static final int GOOGLE_DRIVE = 2;
	public static final int DROP_BOX = 3;

	// Context of application who uses us.
	private static Context context;
	/**
	 * Per-adapter handle from DBHelper.getInstance; the backup methods and close() go through it,
	 * not through db.
	 */
	private DBHelper dbHelper;
	/**
	 * Static, so one open() call serves every adapter instance, and a later open() on any adapter
	 * replaces it for all.
	 */
	static private SQLiteDatabase db;

	// -----------------------------------------------------------------------------------------

	/*
	 * @param context Context of application who uses us.
	 */
	public DBAdapter(Context context) {
		// The context field is static, so each new adapter overwrites the context every other
		// instance sees.
		this.context = context;
		dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * Open database
	 * 
	 * @return this adapter
	 * @throws SQLException
	 */
	public DBAdapter open() throws SQLException {

		// Must precede every method from getSimData onward, since those dereference db directly
		// and it stays null until this runs.
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {

		// Closes through the helper, which is also where open() got db, so call open() again
		// before using the db-based methods.
		dbHelper.close();
	}

		/**
		 * Writes one backup row from the model's file name, time, size, contact count and type;
		 * the id column is not set here.
		 */
		public void insertBackup(BackupData backupData) {

			SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();

			// Insert a new record into the TABLE
			ContentValues initialValues = new ContentValues();
			initialValues.put(FILE_NAME, backupData.getFileName());
			initialValues.put(BACKUP_TIME, backupData.getTimeInMillies());
			initialValues.put(FILE_SIZE, backupData.getFileSize());
			initialValues.put(CONTACTS_COUNT, backupData.getTotalContacts());
			initialValues.put(BACKUP_TYPE, backupData.getBackupType());
			System.out.println(">>>> data are inserted::::" + initialValues);

			// This count query runs before the insert below, so the logged Google Drive count
			// excludes the row being added.
			System.out.println(">>>> data are inserted 1111::::" + getBackupCountsFromType(GOOGLE_DRIVE));

			writableDatabase.insert(BACKUP_CONTACTS, null, initialValues);
		}

		/**
		 * Returns the number of rows removed, for example 0 when no row has that id and 1 when one
		 * does; the id is bound as a parameter, not concatenated.
		 */
		public Integer deleteBackup(String id) { // Define the where clause
			String whereClause = ID + " = ? ";

			return dbHelper.getWritableDatabase().delete(BACKUP_CONTACTS, whereClause,
					new String[] { id });
		}

		// -----------------------------------------------------------------------
		public ArrayList<BackupData> getBackupData() {
			// Loads every backup row into a new list, looking each column up by name so column
			// order in the table does not matter.
			ArrayList<BackupData> mBackupList = new ArrayList<BackupData>();

			String query = "select * from " + BACKUP_CONTACTS;

			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(query, null);

			// On an empty table moveToFirst leaves the cursor after the last row, so the loop body
			// never runs and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				BackupData backupData = new BackupData();

				backupData.setId(cursor.getString(cursor.getColumnIndex(
						ID)));

				backupData.setFileName(cursor.getString(cursor.getColumnIndex(
						FILE_NAME)));

				backupData
						.setFileSize(cursor.getString(cursor.getColumnIndex(FILE_SIZE)));
				// The time is read back as a string whatever type insertBackup stored it with, and
				// setTimeInMillies receives that text.
				backupData.setTimeInMillies(cursor.getString(cursor
						.getColumnIndex(BACKUP_TIME)));
				backupData.setTotalContacts(cursor.getInt(cursor
						.getColumnIndex(CONTACTS_COUNT)));
				backupData.setBackupType(cursor.getInt(cursor.getColumnIndex(BACKUP_TYPE)));

				mBackupList.add(backupData);

				cursor.moveToNext();
			}

			cursor.close();
			return mBackupList;
		}

		// -----------------------------------------------------------------------
		
		public ArrayList<BackupData> getBackupDataFromType(int backupType) {
			// Same row-to-model mapping as getBackupData, limited to one backup type.
			ArrayList<BackupData> mBackupList = new ArrayList<BackupData>();

			// The int is concatenated into the SQL, so GOOGLE_DRIVE yields "where backup_type =
			// 2"; being an int, it cannot carry quotes or extra clauses.
			String query = "select * from " + BACKUP_CONTACTS + " where " + BACKUP_TYPE + " = " + backupType;

			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(query, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				BackupData backupData = new BackupData();

				backupData.setId(cursor.getString(cursor.getColumnIndex(
						ID)));

				backupData.setFileName(cursor.getString(cursor.getColumnIndex(
						FILE_NAME)));

				backupData
						.setFileSize(cursor.getString(cursor.getColumnIndex(FILE_SIZE)));
				backupData.setTimeInMillies(cursor.getString(cursor
						.getColumnIndex(BACKUP_TIME)));
				backupData.setTotalContacts(cursor.getInt(cursor
						.getColumnIndex(CONTACTS_COUNT)));
				backupData.setBackupType(cursor.getInt(cursor.getColumnIndex(BACKUP_TYPE)));

				mBackupList.add(backupData);

				cursor.moveToNext();
			}

			cursor.close();
			return mBackupList;
		}

		// -----------------------------------------------------------------------

		public String getLatestBackukpTime() {
			// Orders by backup_time descending and keeps one row, so the result is the largest
			// stored time under SQLite's comparison rules for that column's values.
			String query = "select " + BACKUP_TIME + " from " + BACKUP_CONTACTS

					+ " ORDER BY " + BACKUP_TIME + " DESC LIMIT 1";

			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(query, null);

			String time = null;

			cursor.moveToFirst();

			// With no backups the cursor is empty, time stays null, and callers receive null
			// rather than an empty string.
			if (cursor.getCount() > 0) {

				try {
					time = cursor.getString(0);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			cursor.close();
			return time;

		}
		
		public int getBackupCountsFromType(int backupType) {
			// Counts rows of one type; count(*) without GROUP BY always yields one row, so 0 comes
			// back when nothing matches.
			String query = "select count(*) from " + BACKUP_CONTACTS

					+ " where " + BACKUP_TYPE + " = " + backupType;

			Cursor cursor = dbHelper.getReadableDatabase().rawQuery(query, null);

			int backupCount = 0;

			cursor.moveToFirst();

			if (cursor.getCount() > 0) {

				try {
					// If reading the column throws, the trace is printed and the initial 0 is
					// returned.
					backupCount = cursor.getInt(0);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			cursor.close();
			return backupCount;

		}
		
	/**
	 * Finds the numbering-plan row whose prefix is the longest leading match of number within one
	 * country code; the cursor is positioned on its first row.
	 */
	public Cursor getSimData(int countryCode, String number) throws SQLException
     {
     // SUBSTR(?,0,len+1) yields the first len characters, so a prefix "98" with number "9812345"
     // compares against "98". MAX(Length(np_prefix)) makes SQLite take the bare columns from the
     // longest matching row. With no match, the aggregate still returns one row whose columns are
     // null.
     Cursor mCursor = db.rawQuery("select np_id,np_country_code, np_country_name, np_prefix, np_operator, np_location,MAX(Length(np_prefix)) from tbl_numbering_plan where np_country_code="+countryCode+" and np_prefix=SUBSTR(?,0,Length(np_prefix)+1)", new String[] { number });
        if (mCursor != null) {
        	mCursor.moveToFirst();
       }
        return mCursor;	
     }
	
	/**
	 * Same longest-prefix lookup as getSimData, run against tbl_numbering_plan_us instead.
	 */
	public Cursor getSimDataUsa(int country_code, String number) throws SQLException
	 {
		 Cursor mCursor = db.rawQuery("select np_id,np_country_code, np_country_name, np_prefix, np_operator, np_location,MAX(Length(np_prefix)) from tbl_numbering_plan_us " +"where np_country_code="+country_code+" and np_prefix=SUBSTR(?,0,Length(np_prefix)+1)",
	        new String[] { number });
	        if (mCursor != null) {
	        	mCursor.moveToFirst();
	        }
	        return mCursor;
		 }
	/**
	 * Returns the ChatMessages rows whose message_id equals id, positioned on the first; the
	 * caller closes the cursor.
	 */
	public Cursor getChatMessageForId(String id) throws SQLException
	 {
	Cursor mCursor =
	db.rawQuery("select * FROM ChatMessages" +
	" where message_id=?", new String[] { id });
	 if (mCursor != null)
	 {
	mCursor.moveToFirst();
	 }
	 return mCursor;
	 }
	 /**
	  * Empties the table but keeps its structure; the same pattern is used by every delete method
	  * without a where clause.
	  */
	 public void deleteChatList() throws SQLException {
	
	db.execSQL("delete from ChatList");
	 }
	 public void deleteChatMessages() throws SQLException {
	
	db.execSQL("delete from ChatMessages");
	 }
	 /**
	  * Inserts positionally with null in the first column, so the argument order must match the
	  * table's column order exactly, with np_id last.
	  */
	 public void add_tbl_numbering_plan(String country_code,
						      String country_name, String prefix, String operator,
						      String location,String np_id) throws SQLException {
	 db.execSQL("insert into tbl_numbering_plan values(null,?,?,?,?,?,?);",
			 new Object[] { country_code, country_name, prefix, operator, location, np_id });
	 }
	 public Cursor getFeedById(String id) throws SQLException {
	 Cursor mCursor =
	 db.rawQuery("select * FROM Feed" +
			 " where feed_id=?"
					 + "", new String[] { id });
	 
	 if (mCursor != null) {
	 mCursor.moveToFirst();
	 }
	 return mCursor;
	 }

	 public Cursor getFeedList() throws SQLException {                                       
		 Cursor mCursor =
		 db.rawQuery("select * FROM Feed", null);
		 
		 if (mCursor != null) {
		 mCursor.moveToFirst();
		 }
		 return mCursor;
		 }
	 /**
	  * Inserts one RecentFeed row by column position, so any change to the table's columns shifts
	  * every value.
	  */
	 public void addRecentList(String ID,String value1, String value2,
				      String value3, String value4, String value5,
				      String value6, String value7,
				      String value8, String value9,
				      String value10, String value11,String value12,
				      String value13, String value14,
				      String value15, String value16,
				      String value17, String value18,
				      String value19, String value20,String value21,
				      String value22, String value23,String value24) throws SQLException {
	 // Binding order is ID, value3, null, value1, value2, then value4 through value24, so value3
	 // fills the second column and value1 the fourth.
	 db.execSQL("insert into RecentFeed values(?,?,null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
			 new Object[] { ID, value3, value1, value2, value4, value5, value6, value7,
					 value8, value9, value10, value11, value12, value13, value14, value15,
					 value16, value17, value18, value19, value20, value21, value22, value23, value24 });
	 }
	 public Cursor getRecentFeedById(String id) throws SQLException {
		 Cursor mCursor =
		 db.rawQuery("select * FROM RecentFeed" +
				 " where feed_id=?"
						 + "", new String[] { id });
		 
		 if (mCursor != null) {
		 mCursor.moveToFirst();
		 }
		 return mCursor;
		 }

	 public Cursor getRecentFeedList() throws SQLException {
		 Cursor mCursor =
		 db.rawQuery("select * FROM RecentFeed", null);
		 
		 if (mCursor != null) {
		 mCursor.moveToFirst();
		 }
		 return mCursor;
		 }


	 /**
	  * Same positional layout and argument shuffle as addRecentList, written to NearByFeed.
	  */
	 public void addNearByList(String ID,String value1, String value2,
				      String value3, String value4, String value5,
				      String value6, String value7,
				      String value8, String value9,
				      String value10, String value11,String value12,
				      String value13, String value14,
				      String value15, String value16,
				      String value17, String value18,
				      String value19, String value20,String value21,
				      String value22, String value23,String value24) throws SQLException {
	 db.execSQL("insert into NearByFeed values(?,?,null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
			 new Object[] { ID, value3, value1, value2, value4, value5, value6, value7,
					 value8, value9, value10, value11, value12, value13, value14, value15,
					 value16, value17, value18, value19, value20, value21, value22, value23, value24 });
	 }
	 public Cursor getNearByFeedById(String id) throws SQLException {
		 Cursor mCursor =
		 db.rawQuery("select * FROM NearByFeed" +
				 " where feed_id=?"
						 + "", new String[] { id });
		 
		 if (mCursor != null) {
		 mCursor.moveToFirst();
		 }
		 return mCursor;
		 }

	 /**
	  * Returns Feed rows whose is_sync equals the given text value; the Recent and NearBy variants
	  * below do the same on their tables.
	  */
	 public Cursor syncFeed(String value) throws SQLException {
	 Cursor mCursor =
	 db.rawQuery("select * FROM Feed" +
			 " where is_sync=?"
					 + "", new String[] { value });
	 
	 if (mCursor != null) {
	 mCursor.moveToFirst();
	 }
	 return mCursor;
	 }
	 public Cursor syncRecentFeed(String value) throws SQLException {
		 Cursor mCursor =
		 db.rawQuery("select * FROM RecentFeed" +
				 " where is_sync=?"
						 + "", new String[] { value });
		 
		 if (mCursor != null) {
		 mCursor.moveToFirst();
		 }
		 return mCursor;
	}
	 public Cursor syncNearByFeed(String value) throws SQLException {
		 Cursor mCursor =
		 db.rawQuery("select * FROM NearByFeed" +
				 " where is_sync=?"
						 + "", new String[] { value });
		 
		 if (mCursor != null) {
		 mCursor.moveToFirst();
		 }
		 return mCursor;
		 }
	 /**
	  * Binds Value to is_sync and ID to feed_id, in that order, so swapping the arguments updates
	  * the wrong rows.
	  */
	 public Cursor updateFeedBySync(String ID, String Value) throws SQLException {
	 Cursor mCursor =
			 db.rawQuery("update Feed set is_sync=? where feed_id=?"
					 , new String[] { Value, ID });

	 if (mCursor != null) {
	 mCursor.moveToFirst();
	 }
	 return mCursor;
	 }
	 public Cursor updateRecentFeedBySync(String ID, String Value) throws SQLException {
		 Cursor mCursor =
				 db.rawQuery("update RecentFeed set is_sync=? where feed_id=?"
						 , new String[] { Value, ID });

		 if (mCursor != null) {
		 mCursor.moveToFirst();
		 }
		 return mCursor;
		 }
	 public Cursor updateNearByFeedBySync(String ID, String Value) throws SQLException {
		 Cursor mCursor =
				 db.rawQuery("update NearByFeed set is_sync=? where feed_id=?"
						 , new String[] { Value, ID });

		 if (mCursor != null) {
		 mCursor.moveToFirst();
		 }
		 return mCursor;
		 }
	 
	 public Cursor getNearByFeedList() throws SQLException {
		 Cursor mCursor =
		 db.rawQuery("select * FROM NearByFeed", null);
		 
		 if (mCursor != null) {
		 mCursor.moveToFirst();
		 }
		 return mCursor;
		 }
	 /**
	  * value1 fills the first column and the second column is null; the remaining five values
	  * follow in order.
	  */
	 public void addChatUserList(String value1, String value2,
			      String value3, String value4,
			      String value5, String value6) throws SQLException {
	 db.execSQL("insert into ChatUserList values(?,null,?,?,?,?,?);",
			 new Object[] { value1, value2, value3, value4, value5, value6 });
	 }
	 public Cursor getChatUserListById(String id) throws SQLException {
	Cursor mCursor =
	db.rawQuery("select * FROM ChatUserList" +
			" where chat_id=?"
					+ "", new String[] { id });
	 if (mCursor != null) {
	mCursor.moveToFirst();
	 }
	 return mCursor;
	 }
	 public Cursor getAllUserList() throws SQLException {
	 Cursor mCursor =
	db.rawQuery("select * FROM ChatUserList", null);
		
	 if (mCursor != null) {
	mCursor.moveToFirst();
	 }
	 return mCursor;
	 }
	 /**
	  * Fourteen values bound positionally around a null fifth column: value1 to value4 fill
	  * columns one to four and value5 starts at column six.
	  */
	 public void addOtherUserInfo(String value1, String value2,
			      String value3, String value4, String value5, String value6,
			      String value7, String value8, String value9,
			      String value10, String value11, String value12, String value13,
			      String value14) throws SQLException {
	 db.execSQL("insert into OtherUserInfo values(?,?,?,?,null,?,?,?,?,?,?,?,?,?,?);",
			 new Object[] { value1, value2, value3, value4, value5, value6, value7,
					 value8, value9, value10, value11, value12, value13, value14 });

	 }
	 
	 /**
	  * value1 to value14 map in order to date through relationship, and value15 is the Id that
	  * selects the row.
	  */
	 public Cursor updateOtherUserInfo(String value1, String value2,String value3,String value4,String value5,String value6,String value7, String value8,String value9,String value10,String value11,String value12, String value13,String value14,String value15) throws SQLException {
	 Cursor mCursor =
			 db.rawQuery("update OtherUserInfo" +
					 " set date=?, age=?,user_name=?,chat_id=?,user_id=?" +
						",follower_count=?,following_count=?,feed_count=?,is_follow=?,is_friend=?,lat=?" +
					 ",lng=?,gender=?,relationship=?" +
				" where Id=?",
						 new String[] { value1, value2, value3, value4, value5, value6, value7, value8,
								 value9, value10, value11, value12, value13, value14, value15 });
		
			if (mCursor != null) {
			 mCursor.moveToFirst();
			 }
			 return mCursor;
	 }
	 /**
	  * Looks rows up by user_id, while updateOtherUserInfo and deleteotherUserInfo match on Id.
	  */
	 public Cursor getOtherUserInfoById(String id) throws SQLException {
	Cursor mCursor =
	db.rawQuery("select * FROM OtherUserInfo" +
			" where user_id=?"
					+ "", new String[] { id });
	 if (mCursor != null) {
	mCursor.moveToFirst();
	 }
	 return mCursor;
	 }
	 public void deleteotherUserInfo(String value) throws SQLException {

	 db.execSQL("delete from OtherUserInfo"+
			" where Id=?", new Object[] { value });
	 }
	 
	 /**
	  * value1 is the Id and is bound last; value2, value3 and value4 set likes, is_like_by_me and
	  * is_sync.
	  */
	 public Cursor updateFeedList(String value1, String value2, String value3,String value4) throws SQLException {
		 Cursor mCursor =
				 db.rawQuery("update Feed set likes=?, is_like_by_me=?, is_sync=? where Id=?"
						 , new String[] { value2, value3, value4, value1 });
				 
		 if (mCursor != null) {
		 mCursor.moveToFirst();
		 }
		 return mCursor;
	 }

	 public Cursor updateRecentList(String value1, String value2, String value3,String value4) throws SQLException {
		 Cursor mCursor =
				 db.rawQuery("update RecentFeed set likes=?, is_like_by_me=?, is_sync=? where Id=?"
						 , new String[] { value2, value3, value4, value1 });
				 
		 if (mCursor != null) {
		 mCursor.moveToFirst();
		 }
		 return mCursor;
	 }

	 public Cursor updateNearByList(String value1, String value2, String value3,String value4) throws SQLException {
		 Cursor mCursor =
				 db.rawQuery("update NearByFeed set likes=?, is_like_by_me=?, is_sync=? where Id=?"
						 , new String[] { value2, value3, value4, value1 });
				 
		 if (mCursor != null) {
		 mCursor.moveToFirst();
		 }
		 return mCursor;
	 }
	 
	 /**
	  * Inserts seven values after a null first column, bound positionally in the table's column
	  * order.
	  */
	 public void addCommentList(String value1, String value2,
							 String value3, String value4,
							 String value5, String value6, String value7) throws SQLException {
			 db.execSQL("insert into CommentList values(null,?,?,?,?,?,?,?);",
					 new Object[] { value1, value2, value3, value4, value5, value6, value7 });
			 }
		 
	 public Cursor getcommentListById(String id) throws SQLException {
		 Cursor mCursor =
		 db.rawQuery("select * FROM CommentList" +
				 " where comment_id=?"
						 + "", new String[] { id });
		 
		 if (mCursor != null) {
		 mCursor.moveToFirst();
		 }
		 return mCursor;
		 }

	 /**
	  * Returns every comment stored for one feed_id, whereas getcommentListById matches a single
	  * comment_id.
	  */
	 public Cursor getcommentListByFeedId(String id) throws SQLException {
		 Cursor mCursor =
		 db.rawQuery("select * FROM CommentList" +
				 " where feed_id=?"
						 + "", new String[] { id });
		 
		 if (mCursor != null) {
		 mCursor.moveToFirst();
		 }
		 return mCursor;
		 }
	 public void deleteFeed() throws SQLException {

		 db.execSQL("delete from Feed");
		 }	
	 public void deleteRecentFeed() throws SQLException {

		 db.execSQL("delete from RecentFeed");
		 }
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
	 
	 /**
	  * Despite the name, returns all ChatMessages rows with the given chat_random_id, positioned
	  * on the first.
	  */
	 public Cursor getLastId(String id) throws SQLException {
	Cursor mCursor =
	db.rawQuery("select * from ChatMessages" +
			" where chat_random_id=?"
					+ "", new String[] { id });
		 if (mCursor != null) {
		mCursor.moveToFirst();
		 }
		 return mCursor;
		 }

	 /**
	  * Returns every ChatMessages row; finding the last one is left to the caller.
	  */
	 public Cursor getMessageLastId() throws SQLException {
	 Cursor mCursor =
	db.rawQuery("select * from ChatMessages" + "", null);
		 if (mCursor != null) {
		mCursor.moveToFirst();
		 }
		 return mCursor;
		 }
	 
	 public Cursor getFoodCatlist() throws SQLException {
		 Cursor mCursor =
	        db.rawQuery("select * from tbl_food_categories"
	        		+ "", null);
	        if (mCursor != null) {
	        	mCursor.moveToFirst();
	        }
	        return mCursor;
	        } 
	 
//get food details list from database
	public Cursor getFoodSubcatList(String categoryId) throws SQLException {
		// Returns the food rows in one category, matching category_no against the bound string.
		Cursor mCursor =
	        db.rawQuery("select * from tbl_food_database" +
	        " where category_no=?", new String[] { categoryId });

	        if (mCursor != null) {
	        	mCursor.moveToFirst();
	        }
	        return mCursor;
	        }

//add food details settings
	public void addSettingDetail(String Set_id,String Glocose_unit,String Bg,String Insulincf,String caborate_factor) throws SQLException {
		 // Lists its columns explicitly, so extra columns in tbl_food_settings do not affect this
		 // insert.
		 db.execSQL("insert into tbl_food_settings(set_id,glucose_unit,target_BG,insulinCF,carbohydrate_factor) values(?,?,?,?,?);",
		 new Object[] { Set_id, Glocose_unit, Bg, Insulincf, caborate_factor });

	}
	
	/**
	 * Runs the same query as getSettingsDetail below; both return every settings row.
	 */
	public Cursor getSettingList() throws SQLException {
		Cursor mCursor =
	        db.rawQuery("select * from tbl_food_settings" + "",null);
	        if (mCursor != null) {
	        	mCursor.moveToFirst();
	        }
	        return mCursor;	        
}
	
//get insert settings list from database
	public Cursor getSettingsDetail() throws SQLException {
		Cursor mCursor =
	        db.rawQuery("select * from tbl_food_settings" + "", null);
	        if (mCursor != null) {
	        	    mCursor.moveToFirst();
	        }
	        return mCursor;
    }

//update food detail settings
	public Cursor UpdateSettingsDetail(String settingId,String glosoceUnit,String Bg,String insulinCf,String caborate) throws SQLException {
		 // The four new values are bound first and settingId last, matching the set_id filter.
		 Cursor mCursor =db.rawQuery("update tbl_food_settings"+" set glucose_unit=?,target_BG=?"+
				 				",insulinCF=?,carbohydrate_factor=? where set_id=?"
						 		,new String[] { glosoceUnit, Bg, insulinCf, caborate, settingId });
		 
		 if (mCursor != null) {
		 mCursor.moveToFirst();
		 }
		 return mCursor;
    }
	
//add favourite list	
	public void addfavouriteFood(int NDBNo) throws SQLException {
		 // NDBNo is concatenated as an int after a null first column, giving e.g. "insert into
		 // tbl_fav_food values(null,1234);".
		 db.execSQL("insert into tbl_fav_food values("+
				 "null"+
				 ","+NDBNo+
				 ");");

	}
	
	public void addinsulindetail(String Time,String Unit) throws SQLException {
		 db.execSQL("insert into tbl_Insulin values(null,?,?);",
				 new Object[] { Time, Unit });

	}
	
	public void addglucosedetail(String Date,String Unit) throws SQLException {
		 db.execSQL("insert into tbl_Glucose values(null,?,?);",
				 new Object[] { Date, Unit });

	}
	
//get favourite list from database
	
	public Cursor getFavlist() throws SQLException {
		// Returns every favourite-food row positioned on the first; getFavDataList below joins
		// these to the food details.
		Cursor mCursor =
	        db.rawQuery("select * from tbl_fav_food"
	        		      + "", null);
	        if (mCursor != null) {
	        	mCursor.moveToFirst();
	        }
	        return mCursor;        
}
	
//get favourite list details
	public Cursor getfavdetail(int id) throws SQLException {
		// The id is concatenated as an int into the NDB_No filter; for an id with no favourite the
		// cursor is empty.
		Cursor mCursor =
	        db.rawQuery("select * from tbl_fav_food" + " where NDB_No="+id+"", null);
	        if (mCursor != null) {
	        	mCursor.moveToFirst();
	        }
	        return mCursor;
       }
	
//inner join food database and fav food
	public Cursor getFavDataList() throws SQLException {
		// Returns only the food rows that have a favourite entry with the same NDB_No; a food
		// favourited twice appears twice.
		Cursor mCursor =
	        db.rawQuery("select fd.* from tbl_food_database as fd inner join tbl_fav_food  as ff on  ff.NDB_No = fd.NDB_No", null);
	        if (mCursor != null) {
	        	mCursor.moveToFirst();
	        }
	        return mCursor;
	        }

//delete favourite list
	public void deleteFav(int id) throws SQLException {

		 // Removes by fav_id, the favourite row's own key, not by NDB_No.
		 db.execSQL("delete from tbl_fav_food where fav_id="+id);	 }

//search list
	 public Cursor getSearchList(String search) throws SQLException {
		 // "%%" acts as a single wildcard in LIKE, so this matches the text anywhere in food;
		 // SQLite's LIKE ignores ASCII case.
		 Cursor mCursor =
		        db.rawQuery("select * from tbl_food_database where food like ?"
		        		+ "", new String[] { "%%" + search + "%%" });
		        if (mCursor != null) {
		        	mCursor.moveToFirst();
		        }
		        return mCursor;
		        } 	
	 
	 /**
	  * Returns only place and city from favourite, positioned on the first row.
	  */
	 public Cursor getfavouriteplacecity() throws SQLException
	 {
		  
		    Cursor mCursor =
		
		db.rawQuery("select place,city from favourite", null);
				
		     if (mCursor != null) 
		    {
		         mCursor.moveToFirst();
		    }
		    return mCursor;
		    }
	 
	 public Cursor getHotel() throws SQLException

	 {
	  
	    Cursor mCursor =

	        db.rawQuery("select city,name from hotel", null);
	        if (mCursor != null) {

	            mCursor.moveToFirst();

	        }



	        return mCursor;

	    }
	 
	 /**
	  * Returns the hotel rows whose name equals the argument exactly, every column included.
	  */
	 public Cursor getHotelDetail(String name) throws SQLException

	 {
		  
	    Cursor mCursor =

	        db.rawQuery("select * from hotel where name=?", new String[] { name });

	        if (mCursor != null) {

	            mCursor.moveToFirst();

	        }



	        return mCursor;

	    }
	 
	 /**
	  * Lists place names and categories for one city, matched exactly on the city column.
	  */
	 public Cursor getplacedetails_for_city(String name) throws SQLException

	 {
		  
	    Cursor mCursor =

	        db.rawQuery("select placename,category from placedetails where city=?", new String[] { name });

	        if (mCursor != null) {

	            mCursor.moveToFirst();

	        }



	        return mCursor;

	    }
	 
	 public Cursor getcitylabelplace() throws SQLException

	 {
		  
	    Cursor mCursor =

	        db.rawQuery("select city,label,placename,imagelink from placedetails", null);

	        if (mCursor != null) {

	            mCursor.moveToFirst();

	        }
  

	        return mCursor;

	    }
	 
	 /**
	  * Returns the image link of each placedetails row with that exact placename.
	  */
	 public Cursor getplaceimage(String placename) throws SQLException

	 {
		  
	    Cursor mCursor =

	        db.rawQuery("select imagelink from placedetails where placename=?", new String[] { placename });

	        if (mCursor != null) {

	            mCursor.moveToFirst();

	        }



	        return mCursor;

	    }
	 
	 public Cursor getfestival() throws SQLException

	 {
		  
	    Cursor mCursor =

	        db.rawQuery("select * from festival", null);

	        if (mCursor != null) {

	            mCursor.moveToFirst();

	        }
  

	        return mCursor;

	    }
	 
	 /**
	  * Writes to a column spelled discription, so the table must keep that spelling for this
	  * insert to work.
	  */
	 public void addfavouritePlace(String place ,String city ,String detail,String description) throws SQLException {
		 
			 db.execSQL("insert into favourite(place,city,detail,discription) values(?,?,?,?);",
					 new Object[] { place, city, detail, description });
		 }
	 
	 /**
	  * Deletes every favourite row with that place, not just one.
	  */
	 public void deleteFavourite(String place)throws SQLException
	 {
		 db.execSQL("delete from favourite where place=?", new Object[] { place });
	 }
	 
	 /**
	  * Selects a fixed list of twelve columns, so readers can use indexes 0 to 11 in that order.
	  */
	 public Cursor getcontrylistofplaces(String placename) throws SQLException

	 {
		  
	    Cursor mCursor =

	        db.rawQuery("select city,category,label,placename,details,address,lat,long,byair,bytrain,byroad,imagelink from placedetails where placename=?", new String[] { placename });

	        if (mCursor != null) {

	            mCursor.moveToFirst();

	        }



	        return mCursor;

	    }
	 
	 /**
	  * Executes the given statement as-is on db; it returns nothing, so it cannot be used for
	  * queries.
	  */
	 public void query( String data)
	 {
		 db.execSQL(data);
		 
	 }
	 
	 /**
	  * Unlike the other readers, this leaves the cursor before the first row, so the caller must
	  * move it before reading.
	  */
	 public Cursor selectquery(String data)
	 {
		 return db.rawQuery(data, null);
			
	 }
	 

	 /**
	  * Matches name as a substring after lowering it, and LIMIT caps the result at 500 rows.
	  */
	 public Cursor getSearch(String search) throws SQLException {

			Cursor mCursor =

					db.rawQuery(
							"select name,area,lat,long,elevation,country,type from features where lower(name) like ?"
									+ " limit 500",
							new String[] { "%" + search + "%" });

			if (mCursor != null) {

				mCursor.moveToFirst();
			}

			return mCursor;
		}
	 
	 /**
	  * Writes name, lat and long into favourite, while addfavouritePlace writes place, city,
	  * detail and discription into the same table.
	  */
	 public void insertFavouriteArea(String name,String lat,String lng) throws SQLException
	 { db.execSQL("insert into favourite(name,lat,long) values(?,?,?);", new Object[] { name, lat, lng });
		 }
	 public void insertComment(String num,String comment,String sentence) throws SQLException
	 { db.execSQL("insert into tablecomment(number,comment,sentence) values(?,?,?);", new Object[] { num, comment, sentence });
		 }
	 public Cursor getFavouriteItem() throws SQLException
	 {
		 Cursor mCursor = db.rawQuery(
	                "select name,lat,long from favourite", null);
		 if (mCursor != null) {
             mCursor.moveToFirst();
         }
         return mCursor;
	 }
	  /**
	   * DISTINCT covers the whole selected row, so each distinct (number, comment) pair appears
	   * once, ordered by comment.
	   */
	  public Cursor getComment() throws SQLException
	 {
		 Cursor mCursor = db.rawQuery(
	                "select DISTINCT(number),comment from tablecomment order by comment", null);
		 if (mCursor != null) {
             mCursor.moveToFirst();
         }
         return mCursor;
	 }
	  
	  /**
	   * Same de-duplication limited to one number, with rows ordered by sentence.
	   */
	  public Cursor getComment1(String num) throws SQLException
	 {
		 Cursor mCursor = db.rawQuery(
	                "select DISTINCT(number),comment,sentence from tablecomment where number=? order by sentence", new String[] { num });
		 if (mCursor != null) {
             mCursor.moveToFirst();
         }
         return mCursor;
	 }
	  /**
	   * Returns every comment row for that number; a non-empty cursor tells the caller the number
	   * is already stored.
	   */
	  public Cursor getCommentfordup(String number) throws SQLException
	  {
		  Cursor mCursor = db.rawQuery(
	                "select number,comment,sentence from tablecomment where number=?", new String[] { number });
		 if (mCursor != null) {
             mCursor.moveToFirst();
         }
         return mCursor;
		  }
	  /**
	   * Finds favourites at exactly this lat and long, compared as the bound strings.
	   */
	  public Cursor getFavoritefordup(String lat,String lng) throws SQLException
	  {
		  Cursor mCursor = db.rawQuery(
	                "select name,lat,long from favourite where lat=? and long=?", new String[] { lat, lng });
		 if (mCursor != null) {
             mCursor.moveToFirst();
         }
         return mCursor;
		  }
	  
	  /**
	   * Joins favourite and features with no shared key; each is filtered on the same lat and
	   * long, so the same pair is bound four times.
	   */
	  public Cursor getFavouriteItemJoin(String lat,String lng) throws SQLException
	    {
		 Cursor mCursor = db.rawQuery("select features.name,features.country,features.elevation,features.area,favourite.lat,favourite.long from favourite,features where features.lat=? and features.long=? and favourite.lat=? and favourite.long=?",new String[] { lat, lng, lat, lng });
		 if (mCursor != null) 
		 {
	        mCursor.moveToFirst();
	     }
	     return mCursor;
		 }
	  
	  public Cursor getuniquenumber(String name,String countryname,String area,String lat,String lng,String number) throws SQLException
	    {
		   // Matches on name, country, area, lat and long only.
		   Cursor mCursor = db.rawQuery("select number from features where name=? and country=? and area=? and lat=? and long=?",new String[] { name, countryname, area, lat, lng });
		   if (mCursor != null) 
		   {
	          mCursor.moveToFirst();
	       }
	       return mCursor;
		  }
	  
	  public Cursor getAllItemFromFeatures(String sr_number) throws SQLException
	    {
		   // Reverses getuniquenumber, returning a feature's descriptive columns for one number.
		   Cursor mCursor = db.rawQuery("select name,country,area,lat,long,elevation from features where number=?",new String[] { sr_number });
		   if (mCursor != null) 
		   {
	          mCursor.moveToFirst();
	       }
	       return mCursor;
		  }
	  
	  public Cursor getSearchData(String search)
 	 {
 	 // Appends only a trailing wildcard, so this matches place names that start with the search
 	 // text.
 	 Cursor c=db.rawQuery("select * from placedetails where placename like ?", new String[] { search + "%" });
 	 if(c!=null)
 	 {
 	 c.moveToFirst();
 	 }
 	 return c;
 	 }
	  
	  public Cursor getFestivalData(String Name)
 	 {
 	 // SQLite table names ignore case, so Festival here is the same table getfestival reads as
 	 // festival.
 	 Cursor c=db.rawQuery("select * from Festival where Name=?",new String[] { Name });
 	 if(c!=null)
 	 {
 	 c.moveToFirst();
 	 }
 	 return c;
 	 }
	  
	  public Cursor getCategory()
 	 {
 	 // Returns each category once, with the cursor positioned on the first.
 	 Cursor c=db.rawQuery("select distinct(category) from placedetails", null);
 	 if(c!=null)
 	 {
 	 c.moveToFirst();
 	 }
 	 return c;
 	 }

}
