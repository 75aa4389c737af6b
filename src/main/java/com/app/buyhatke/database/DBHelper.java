/*
 * Stores search history and notification messages in the SQLite database hatkeDB.db, using two
 * tables: search history (named "contacts") keyed by the search text, and messages with an
 * autoincrement id. Each method gets the shared connection from getWritableDatabase or
 * getReadableDatabase; the add and single-delete methods close it afterwards, while the readers,
 * counts, updates and deleteAllSearch leave it open. Both list readers build their result by
 * inserting each row at index 0, so the list is the reverse of the cursor order. Any schema
 * version change drops both tables, so stored data does not survive an upgrade.
 */
package com.app.buyhatke.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.app.buyhatke.models.NotificationMessage;
import com.app.buyhatke.models.RecentSearch;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

	public static final String RECENT_SEARCH = "recent";
	/**
	 * Raising this runs onUpgrade, which deletes every stored search and message.
	 */
	private static final int DATABASE_VERSION = 7;
	public static final String DATABASE_NAME = "hatkeDB.db";
	/**
	 * The search-history table is named "contacts"; renaming it without a version bump would leave
	 * existing installs without the table.
	 */
	private static final String SEARCH_HISTORY = "contacts";
	private static final String TABLE_MESSAGE = "message";

	// Search history table column names
	private static final String KEY_ID = "id";
	private static final String KEY_SEARCH = "search";

	// Message table column names
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_LINK = "link";
	private static final String KEY_ID_NOTIFICATIONS = "id_notifications";
	private static final String KEY_MESSAGEIMGURL = "messageImageUrl";


	/**
	 * Column order is id_notifications, message, messageImageUrl; getAllNotification reads the
	 * message by position 1, so this order must be kept.
	 */
	private static final String CREATE_TABLE_MESSAGE = "CREATE TABLE " + TABLE_MESSAGE + "("
			+ KEY_ID_NOTIFICATIONS + " INTEGER PRIMARY KEY AUTOINCREMENT" + " ,"
			+ KEY_MESSAGE + " TEXT ," + KEY_MESSAGEIMGURL +" TEXT" + ")";


	// Search history table create statement
	private static final String CREATE_RECENT_SEARCH = "CREATE TABLE "
			+ SEARCH_HISTORY + "(" + KEY_ID + " INTEGER ,"
			+ KEY_SEARCH + " TEXT PRIMARY KEY" + ")";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_RECENT_SEARCH);
		db.execSQL(CREATE_TABLE_MESSAGE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Versions are ignored: every upgrade drops and recreates both tables.
		db.execSQL("DROP TABLE IF EXISTS " + SEARCH_HISTORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
		onCreate(db);
	}

	public void addNotificationElements(NotificationMessage notification){

		// id_notifications is left out so SQLite assigns it; the connection is closed after the
		// insert.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_MESSAGE, notification.getMessage());
		values.put(KEY_MESSAGEIMGURL, notification.getMessageImageUrl());

		db.insert(TABLE_MESSAGE, null, values);
		db.close();
	}

	/**
	 * search is the primary key, so inserting text that is already stored fails. In that case
	 * insert returns -1 instead of adding a duplicate. id takes the row's rowid, which
	 * updateSearch matches.
	 */
	public void addSearchHistoryElements(RecentSearch recentSearch) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_SEARCH, recentSearch.getRecent());

		db.insert(SEARCH_HISTORY, null, values);
		db.execSQL("UPDATE " + SEARCH_HISTORY + " SET " + KEY_ID + " = rowid WHERE " + KEY_ID + " IS NULL");
		db.close();
	}

	public List<NotificationMessage> getAllNotification() {
		List<NotificationMessage> notificationMessages = new ArrayList<>();
		String select = "SELECT * FROM " + TABLE_MESSAGE;

		// Only column 1, the message text, is copied into each object; the id and image URL stay
		// unset on the returned items.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(select, null);
		Log.d("notifymessage","cursor with message " );
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				NotificationMessage notificationMessage = new NotificationMessage();
				Log.d("notifymessage","cursor with message string 1 " + cursor.getString(1));
				Log.d("notifymessage","cursor with message string 2" + cursor.getString(2));
				Log.d("notifymessage","" + cursor.getString(1));
				notificationMessage.setMessage(cursor.getString(1));
				// Prepending reverses the cursor order: rows A, B, C come back as C, B, A.
				notificationMessages.add(0, notificationMessage);
				Log.d("notifymessage","cursor with message " + notificationMessages.toString());
			} while (cursor.moveToNext());
		}
		cursor.close();

		Log.d("Notifications SAVE", "Adding Notification with message " + notificationMessages.size());
		return notificationMessages;
	}

	/*
	 * Getting all searches
	 * returns list of searches
	 * */
	public List<RecentSearch> getAllSearches() {
		List<RecentSearch> recentSearches = new ArrayList<RecentSearch>();
		String selectQuery = "SELECT * FROM " + SEARCH_HISTORY;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				RecentSearch recentSearch = new RecentSearch();
				// Positions follow the CREATE statement: 0 is id, 1 is the search text.
				recentSearch.setId(cursor.getInt(0));
				recentSearch.setRecent(cursor.getString(1));
				// Adding search to list
				recentSearches.add(0, recentSearch);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return recentSearches;
	}

	// Deleting single search
	public void deleteSearch(RecentSearch recentSearch) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Matches by search text, not id; String.valueOf turns a null text into the literal
		// "null", which then matches only that stored string.
		db.delete(SEARCH_HISTORY, KEY_SEARCH + " = ?",
				new String[] { String.valueOf(recentSearch.getRecent()) });
		db.close();
	}

	// Deleting all searches
	public int deleteAllSearch() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every search row and leaves the connection open.
		return db.delete(SEARCH_HISTORY, null, null);
	}

	// Updating single notification
	public int updateNotification(NotificationMessage notifications) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_MESSAGE, notifications.getMessage());
		values.put(KEY_MESSAGEIMGURL, notifications.getMessageImageUrl());

		// updating row
		return db.update(TABLE_MESSAGE, values, KEY_ID_NOTIFICATIONS + " = ?",
				new String[] { String.valueOf(notifications.getId()) });
	}

	// Updating single search
	public int updateSearch(RecentSearch recentSearch) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_SEARCH, recentSearch.getRecent());

		// updating row
		return db.update(SEARCH_HISTORY, values, KEY_ID + " = ?",
				new String[] { String.valueOf(recentSearch.getId()) });
	}


	public int getSearchCount() {
		// The count comes from loading every row and taking the cursor size, not from COUNT(*).
		String countQuery = "SELECT  * FROM " + SEARCH_HISTORY;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		// return count
		return count;
	}

	public int getNotificationCount() {
		// Counts message rows the same way as getSearchCount.
		String countQuery = "SELECT  * FROM " + TABLE_MESSAGE;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		// return count
		return count;
	}

}
