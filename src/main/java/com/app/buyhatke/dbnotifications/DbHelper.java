/*
 * Stores price-drop and message notifications in the SQLite database notificationStore, in a
 * priceDrop table and a message table that both have an autoincrement id. The create methods
 * insert rows, getPriceDrop and getAllPriceDropNotifications turn rows back into
 * NotificationPriceDrop objects by column name, and the delete methods remove rows by id. None of
 * the data methods closes the connection; closeDB does that, and a later call to
 * getWritableDatabase or getReadableDatabase opens it again. A version change drops both tables.
 */
package com.app.buyhatke.dbnotifications;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.buyhatke.models.NotificationMessage;
import com.app.buyhatke.models.NotificationPriceDrop;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "notificationStore";
	// Database version.
	private static final int DATABASE_VERSION = 1;
	// SQLite DB table name.
	private static final String TABLE_PRICEDROP = "priceDrop";
	private static final String TABLE_MESSAGE = "message";

	// Columns/fields of TABLE_PRICEDROP.
	private static final String KEY_ID = "id";
	private static final String KEY_PRODUCTNAME = "productName";
	private static final String KEY_CURRENTPRICE = "currentPrice";
	private static final String KEY_DROP = "percentDrop";
	/**
	 * The column is named previousPrice but holds the value from getSetPrice.
	 */
	private static final String KEY_SETPRICE = "previousPrice";
	private static final String KEY_WEBICONURL = "webIconUrl";
	private static final String KEY_TIME = "time";

	// Columns/fields of TABLE_MESSAGE.
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_MESSAGEIMGURL = "messageImageUrl";

	// Create TABLE PRICEDROP query.
	private static final String CREATE_TABLE_PRICEDROP = "CREATE TABLE "
			+ TABLE_PRICEDROP + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
			+ KEY_PRODUCTNAME + " TEXT" + "," + KEY_CURRENTPRICE + " TEXT" + ","
			+ KEY_SETPRICE + " TEXT" + "," + KEY_DROP + " TEXT" + ","
			+ KEY_WEBICONURL + " TEXT" + "," + KEY_TIME + " TEXT" + ")";

	// Create TABLE_MESSAGE query.
	private static final String CREATE_TABLE_MESSAGE = "CREATE TABLE "
			+ TABLE_MESSAGE + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
			+ KEY_MESSAGE + " TEXT" + "," + KEY_MESSAGEIMGURL + " TEXT" + ")";

	/**
	 * Kept so reopen can build a helper with the same context.
	 */
	private Context context;

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(CREATE_TABLE_PRICEDROP);
		db.execSQL(CREATE_TABLE_MESSAGE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRICEDROP);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
		onCreate(db);

	}

	/**
	 * getReadableDatabase opens the database if it is not open yet, so this call may open a
	 * connection only to close it.
	 */
	public void closeDB() {
		SQLiteDatabase db = this.getReadableDatabase();
		if (db != null && db.isOpen())
			db.close();
	}

	public void reopen() {
		// getWritableDatabase opens a fresh connection when the cached one was closed, for example
		// after closeDB.
		SQLiteDatabase db = this.getWritableDatabase();
		if (db == null || !db.isOpen()) {
			this.close();
			new DbHelper(context);
		}
	}

	/**
	 * Create Price drop Notification
	 * 
	 * @param notificationPriceDrop
	 */

	public long createPriceDrop(NotificationPriceDrop notificationPriceDrop) {
		// Returns the new row id from insert, or -1 if the insert fails; the id column is not put,
		// so autoincrement assigns it.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_PRODUCTNAME, notificationPriceDrop.getProductName());
		values.put(KEY_CURRENTPRICE, notificationPriceDrop.getCurrentPrice());
		values.put(KEY_SETPRICE, notificationPriceDrop.getSetPrice());
		values.put(KEY_DROP, notificationPriceDrop.getPriceDrop());
		values.put(KEY_WEBICONURL, notificationPriceDrop.getWebIconUrl());
		values.put(KEY_TIME, notificationPriceDrop.getTime());
		return db.insert(TABLE_PRICEDROP, null, values);
	}

	/**
	 * Create Message Notification
	 * 
	 * @param notificationMessage
	 */
	public void createMessage(NotificationMessage notificationMessage) {
		// Unlike createPriceDrop, the new row id is not returned.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_MESSAGE, notificationMessage.getMessage());
		values.put(KEY_MESSAGEIMGURL, notificationMessage.getMessageImageUrl());

		db.insert(TABLE_MESSAGE, null, values);
	}

	/**
	 * Get a Price Drop Notification given its id
	 * 
	 * @param id
	 * @return NotificationPriceDrop
	 */
	public NotificationPriceDrop getPriceDrop(int id) {
		// The int id is concatenated into the SQL, so only digits and a sign can appear.
		String priceDropQuery = "SELECT * FROM " + TABLE_PRICEDROP
				+ " WHERE " + KEY_ID + " = " + id;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(priceDropQuery, null);

		// If no row has this id, moveToFirst leaves the cursor before the first row and the reads
		// below throw.
		if (c != null) {
			c.moveToFirst();
		}

		// Constructor order is id, time, icon URL, product name, current price, set price, drop;
		// this differs from the table's column order, and getColumnIndex maps each value by name.
		return new NotificationPriceDrop(c.getInt(c.getColumnIndex(KEY_ID)),
				c.getString(c.getColumnIndex(KEY_TIME)), c.getString(c.getColumnIndex(KEY_WEBICONURL)),
				c.getString(c.getColumnIndex(KEY_PRODUCTNAME)), c.getString(c.getColumnIndex(KEY_CURRENTPRICE)),
				c.getString(c.getColumnIndex(KEY_SETPRICE)), c.getString(c.getColumnIndex(KEY_DROP)));
	}

	/**
	 * Get All Price Drop Notifications
	 * 
	 * @return List<NotificationPriceDrop>
	 */
	public List<NotificationPriceDrop> getAllPriceDropNotifications() {
		List<NotificationPriceDrop> notificationPriceDropList = new ArrayList<NotificationPriceDrop>();
		// Ordering by id descending puts the newest insert first: ids 1, 2, 3 are returned as 3,
		// 2, 1.
		String allPriceDropsQuery = "SELECT * FROM " + TABLE_PRICEDROP
				+ " ORDER BY " + KEY_ID + " DESC";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(allPriceDropsQuery, null);

		if (c.moveToFirst()) {
			do {
				NotificationPriceDrop notificationPriceDrop = new NotificationPriceDrop(c.getInt(c.getColumnIndex(KEY_ID)),
						c.getString(c.getColumnIndex(KEY_TIME)), c.getString(c.getColumnIndex(KEY_WEBICONURL)),
						c.getString(c.getColumnIndex(KEY_PRODUCTNAME)), c.getString(c.getColumnIndex(KEY_CURRENTPRICE)),
						c.getString(c.getColumnIndex(KEY_SETPRICE)), c.getString(c.getColumnIndex(KEY_DROP)));

				// Appending keeps the SQL order, unlike the other helpers that prepend each row.
				notificationPriceDropList.add(notificationPriceDrop);
			} while (c.moveToNext());
		}

		return notificationPriceDropList;
	}

	/**
	 * Delete a Price Drop Notification by id
	 * 
	 * @param id
	 */
	public void deletePriceDrop(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The id is bound as an argument; an unknown id deletes nothing.
		db.delete(TABLE_PRICEDROP, KEY_ID + " = ?",
				new String[] { String.valueOf(id) });
	}

	public void deleteMessage(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes from the message table by its own id; an unknown id deletes nothing.
		db.delete(TABLE_MESSAGE, KEY_ID + " = ?",
				new String[] { String.valueOf(id) });
	}
}
