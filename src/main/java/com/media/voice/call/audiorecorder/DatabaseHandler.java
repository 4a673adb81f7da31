/*
 * Keeps two tables in one SQLite database: calls, whose rows come back as CallRecord objects, and
 * sms_templates, whose rows come back as "text;id" strings. SQLiteOpenHelper creates both tables
 * through onCreate the first time a readable or writable database is asked for. Every read orders
 * by id, so list positions follow insertion order. The ids carried in those results are what
 * deleteCall, updateSmsTemplate and deleteSms take.
 */
package com.media.voice.call.audiorecorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one database: the recorded calls and the SMS reply templates.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Any higher value makes SQLiteOpenHelper call onUpgrade on a database that already exists.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "callRecorder";

	private static final String TABLE_CALLS = "calls";
	private static final String TABLE_SMS = "sms_templates";
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_NUMBER = "number";
	private static final String KEY_CALL_TIME = "call_time";
	private static final String KEY_RECORD_PATH = "record_path";
	private static final String KEY_PHOTO_URI = "photo_uri";
	private static final String KEY_SMS = "sms";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT ids start at 1 in a new database and are not reused after a delete, so ids
		// can have gaps while list positions do not.
		db.execSQL("CREATE TABLE " + TABLE_CALLS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_NAME + " TEXT," + KEY_NUMBER + " TEXT," + KEY_CALL_TIME + " TEXT,"
				+ KEY_RECORD_PATH + " TEXT," + KEY_PHOTO_URI + " TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_SMS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_SMS + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops both tables, with every stored call and template, before recreating them empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SMS);
		onCreate(db);
	}

	/**
	 * Every call, in id order: the order that PlayerActivity's "pos" indexes.
	 */
	public List<CallRecord> getCallHistory() {
		List<CallRecord> list = new ArrayList<CallRecord>();
		// The getters below read by position in this projection: 0 id, 1 name, 2 number, 3 call
		// time, 4 record path, 5 photo URI; a table with no rows gives an empty list.
		Cursor cursor = getReadableDatabase().query(TABLE_CALLS, new String[] { KEY_ID, KEY_NAME,
				KEY_NUMBER, KEY_CALL_TIME, KEY_RECORD_PATH, KEY_PHOTO_URI }, null, null, null, null, KEY_ID);
		while (cursor.moveToNext()) {
			list.add(new CallRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4), cursor.getString(5)));
		}
		cursor.close();
		return list;
	}

	public void deleteCall(int id) {
		// Removes only the row; this method leaves the recording at its path alone.
		getWritableDatabase().delete(TABLE_CALLS, KEY_ID + " = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Every template, in id order, as "text;id".
	 */
	public List<String> getAllSms() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().query(TABLE_SMS, new String[] { KEY_ID, KEY_SMS },
				null, null, null, null, KEY_ID);
		while (cursor.moveToNext()) {
			// The text may itself contain ';', so a reader has to take the id from after the last
			// ';'.
			list.add(cursor.getString(1) + ";" + cursor.getInt(0));
		}
		cursor.close();
		return list;
	}

	public void addAllTemplates(String[] templates) {
		for (String sms : templates) {
			addSMSTemplate(sms);
		}
	}

	public void addSMSTemplate(String sms) {
		ContentValues values = new ContentValues();
		values.put(KEY_SMS, sms);
		getWritableDatabase().insert(TABLE_SMS, null, values);
	}

	public void updateSmsTemplate(String sms, int id) {
		ContentValues values = new ContentValues();
		values.put(KEY_SMS, sms);
		getWritableDatabase().update(TABLE_SMS, values, KEY_ID + " = ?", new String[] { String.valueOf(id) });
	}

	public void deleteSms(int id) {
		getWritableDatabase().delete(TABLE_SMS, KEY_ID + " = ?", new String[] { String.valueOf(id) });
	}
}
