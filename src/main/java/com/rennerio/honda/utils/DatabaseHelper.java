package com.rennerio.honda.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The app's local database HONDA_DB, which an update deletes. It holds no tables: no screen reads
 * one.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "HONDA_DB";

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	/**
	 * A helper on the application context, so it never holds an activity.
	 */
	public static DatabaseHelper getInstance(Context context) {
		return new DatabaseHelper(context.getApplicationContext());
	}

	/**
	 * Makes sure the database file exists.
	 */
	public void createDataBase() throws IOException {
		try {
			getWritableDatabase();
		} catch (Exception e) {
			throw new IOException("HONDA_DB can't be created", e);
		}
	}

	public SQLiteDatabase openDataBase() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
