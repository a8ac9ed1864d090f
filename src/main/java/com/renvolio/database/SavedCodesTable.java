/*
 * Keeps the saved-code slots in a SQLite table. When the database is first created it builds
 * saved_codes and fills it with fifteen placeholder rows, saveButton0 to saveButton14, each with
 * an empty title and code -1. readSavedCodes turns those rows into a fixed array of fifteen
 * SavedCode objects. saveSavedCodes writes titles and codes back by matching each object's button
 * id, so the save path updates existing rows and adds none.
 */
package com.renvolio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import models.SavedCode;

public class SavedCodesTable extends SQLiteOpenHelper {

	private Context context;
	private String name;
	private SQLiteDatabase.CursorFactory factory;
	private int version;

	public SavedCodesTable(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
		this.name = name;
		this.factory = factory;
		this.version = version;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the row key, but readSavedCodes sorts by button_id and saveSavedCodes matches on
		// it, so each slot is found by its button id rather than its _id.
		db.execSQL("CREATE TABLE saved_codes ( _id INTEGER PRIMARY KEY, button_id TEXT , title TEXT, code INTEGER );");
		// Seeding runs inside onCreate, which SQLiteOpenHelper calls only when the database file
		// is first made, so the placeholder rows are inserted once.
		instantiateTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Each slot starts with code -1 and an empty title. These rows must exist before
	 * saveSavedCodes runs, since an UPDATE with no matching button_id changes nothing.
	 */
	public void instantiateTable(SQLiteDatabase db) { // instantiate a new
														// table with dummy
														// data
		db.execSQL("INSERT INTO saved_codes (button_id, title, code) VALUES ('saveButton0', '', -1)");
		db.execSQL("INSERT INTO saved_codes (button_id, title, code) VALUES ('saveButton1', '', -1)");
		db.execSQL("INSERT INTO saved_codes (button_id, title, code) VALUES ('saveButton2', '', -1)");
		db.execSQL("INSERT INTO saved_codes (button_id, title, code) VALUES ('saveButton3', '', -1)");
		db.execSQL("INSERT INTO saved_codes (button_id, title, code) VALUES ('saveButton4', '', -1)");
		db.execSQL("INSERT INTO saved_codes (button_id, title, code) VALUES ('saveButton5', '', -1)");
		db.execSQL("INSERT INTO saved_codes (button_id, title, code) VALUES ('saveButton6', '', -1)");
		db.execSQL("INSERT INTO saved_codes (button_id, title, code) VALUES ('saveButton7', '', -1)");
		db.execSQL("INSERT INTO saved_codes (button_id, title, code) VALUES ('saveButton8', '', -1)");
		db.execSQL("INSERT INTO saved_codes (button_id, title, code) VALUES ('saveButton9', '', -1)");
		db.execSQL("INSERT INTO saved_codes (button_id, title, code) VALUES ('saveButton10', '', -1)");
		db.execSQL("INSERT INTO saved_codes (button_id, title, code) VALUES ('saveButton11', '', -1)");
		db.execSQL("INSERT INTO saved_codes (button_id, title, code) VALUES ('saveButton12', '', -1)");
		db.execSQL("INSERT INTO saved_codes (button_id, title, code) VALUES ('saveButton13', '', -1)");
		db.execSQL("INSERT INTO saved_codes (button_id, title, code) VALUES ('saveButton14', '', -1)");
	}
	
	public SavedCode[] readSavedCodes() {
		SQLiteDatabase db = getReadableDatabase();
		// button_id is TEXT, so ORDER BY sorts it as text: saveButton0, saveButton1, saveButton10
		// to saveButton14, then saveButton2 to saveButton9. As a result codes[2] holds
		// saveButton10, not saveButton2.
		Cursor data = db.rawQuery("SELECT * FROM saved_codes ORDER BY button_id", null);
		// The size is fixed at fifteen to match the seeded rows, and the read relies on the table
		// holding exactly those rows.
		SavedCode[] codes = new SavedCode[15];
		if (data.moveToFirst()) { // move the cursor to the first row
			String title = data.getString(data.getColumnIndex("title"));
			String button_id = data.getString(data.getColumnIndex("button_id"));
			int code = data.getInt(data.getColumnIndex("code"));
			codes[0] = new SavedCode(code, title, button_id);
		}
		// Rows 1 to 14 are read by stepping the cursor once per index after the first row.
		for(int i = 1; i < 15; i++) {
			data.moveToNext();
			String title = data.getString(data.getColumnIndex("title"));
			String button_id = data.getString(data.getColumnIndex("button_id"));
			int code = data.getInt(data.getColumnIndex("code"));
			codes[i] = new SavedCode(code, title, button_id);
		}
		data.close();
		return codes;
	}
	
	public void saveSavedCodes(SavedCode codes[]) {
		SQLiteDatabase db = getWritableDatabase();
		for (int i = 0; i < codes.length; i++) {
			// The code goes into the SQL as an int. sqlEscapeString quotes the title so quotes
			// inside it stay part of the text, and the button id is bound to the ? placeholder.
			db.execSQL("UPDATE saved_codes SET code=" + codes[i].getCode() + " , title=" + DatabaseUtils.sqlEscapeString(codes[i].getTitle()) + " WHERE button_id=?;", new Object[] { codes[i].getButtonId() });
		}
	}

}
