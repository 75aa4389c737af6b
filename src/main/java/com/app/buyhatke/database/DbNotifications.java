/*
 * Keeps a history of notifications in the SQLite database NOTIFICAIONSAVER, one row per
 * NotificationType with title, content, link and time text and an autoincrement ID. Rows are
 * mapped to objects by column position, so the column order in onCreate is what the readers rely
 * on. The add and delete methods close the connection after use; the readers, count and update
 * leave it open. A version change drops the table, losing all saved notifications.
 */
package com.app.buyhatke.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DbNotifications extends SQLiteOpenHelper {

	/**
	 * Raising this runs onUpgrade, which drops every saved notification.
	 */
	private static final int DATABASE_VERSION = 9;
	private static final String DATABASE_NAME = "NOTIFICAIONSAVER";
	private static final String TABLE_NOTIFICATIONS = "NOTIFICATIONS";

	// Notifications table column names
	private static final String KEY_ID = "ID";
	private static final String KEY_TITLE = "TITLE";
	private static final String KEY_CONTENT = "CONTENT";
	private static final String KEY_LINK = "LINK";
	private static final String KEY_TIME = "NOTIFICATIONTIME";

	public DbNotifications(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Readers index columns 0 to 4 in this order: ID, TITLE, CONTENT, LINK, NOTIFICATIONTIME.
		String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE " + TABLE_NOTIFICATIONS + "("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_TITLE + " TEXT," + KEY_CONTENT + " TEXT,"
				+ KEY_LINK + " TEXT,"
				+ KEY_TIME + " TEXT"
				+ ")";

		db.execSQL(CREATE_NOTIFICATIONS_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);

		// Create tables again
		onCreate(db);
	}

	public void addNotification(NotificationType notificationType) {
		Log.d("inside DB ", "adding notifications");
		// ID is not put, so SQLite assigns the next autoincrement value.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TITLE, notificationType.getTitle());
		values.put(KEY_CONTENT, notificationType.getContent());
		values.put(KEY_LINK, notificationType.getLink());
		values.put(KEY_TIME, notificationType.getNotificationTime());

		// Inserting Row
		db.insert(TABLE_NOTIFICATIONS, null, values);
		db.close(); // Closing database connection
	}

	// Getting single notification
	public NotificationType getNotification(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NOTIFICATIONS, new String[] { KEY_ID,
						KEY_TITLE, KEY_CONTENT, KEY_LINK, KEY_TIME }, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		// The result of moveToFirst is not checked: if no row has this id, reading column 1 below
		// throws instead of returning null.
		if (cursor != null)
			cursor.moveToFirst();

		// Constructor order is title, content, link, time, matching columns 1 to 4.
		NotificationType notificationType = new NotificationType(cursor.getString(1),
				cursor.getString(2), cursor.getString(3), cursor.getString(4));
		notificationType.setId(cursor.getInt(0));
		cursor.close();
		// return notification
		return notificationType;
	}

	// Getting all notifications
	public List<NotificationType> getAllNotifications() {
		List<NotificationType> notificationTypes = new ArrayList<>();
		// Select All Query
		String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATIONS;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				NotificationType notificationType = new NotificationType();
				// The INTEGER id is read as text and parsed back to int.
				notificationType.setId(Integer.parseInt(cursor.getString(0)));
				notificationType.setTitle(cursor.getString(1));
				notificationType.setContent(cursor.getString(2));
				notificationType.setLink(cursor.getString(3));
				notificationType.setNotificationTime(cursor.getString(4));
				// Adding notification to list
				notificationTypes.add(0, notificationType);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return notificationTypes;
	}

	// Getting notifications count
	public int getNotificationCount() {
		// The count comes from loading every row and taking the cursor size.
		String countQuery = "SELECT  * FROM " + TABLE_NOTIFICATIONS;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		// return count
		return count;
	}

	// Updating single notification
	public int updateNotification(NotificationType notificationType) {
		// Only title and content are written; link and time keep their stored values.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TITLE, notificationType.getTitle());
		values.put(KEY_CONTENT, notificationType.getContent());

		// updating row
		return db.update(TABLE_NOTIFICATIONS, values, KEY_ID + " = ?",
				new String[] { String.valueOf(notificationType.getId()) });
	}

	// Deleting single notification
	public void deleteNotifications(NotificationType notificationType) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The id is bound as an argument; an id with no row deletes nothing.
		db.delete(TABLE_NOTIFICATIONS, KEY_ID + " = ?",
				new String[] { String.valueOf(notificationType.getId()) });
		db.close();
	}

	// Deleting single notification
	public void deleteNotification(NotificationType notificationType) {
		// The title is logged before deleting, so it is read even though only the id is used for
		// matching.
		Log.d("deletingPush", notificationType.getTitle());
		SQLiteDatabase db = this.getWritableDatabase();
		// Unlike deleteNotifications, the id is written into the WHERE text inside quotes rather
		// than bound as an argument.
		db.delete(TABLE_NOTIFICATIONS, KEY_ID + " = \"" + notificationType.getId() + "\"", null);
		db.close();
	}

}
