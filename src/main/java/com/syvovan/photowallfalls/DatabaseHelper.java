/*
 * Opens the app's SQLite database at version 1 and, when it is first created, makes the fav table
 * with one row per stored file name. Its autoincrement id gives the rows in insertion order when
 * sorted by it.
 */
package com.syvovan.photowallfalls;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 收藏数据库: the fav table keeps the image names of the favourites.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "photowallfalls.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table fav (id integer primary key autoincrement, filename text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
