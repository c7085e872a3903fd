/*
 * Opens and versions the SQLite file the post cache lives in. A new file gets the post table, and
 * any version change throws the cached posts away.
 */
package com.dalvodor.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The forum's cache database: one table post(id, str) that ForumCache fills and reads, a post's
 * text kept under its id.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, int version) {
		// A null cursor factory gives the default cursors.
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is an INTEGER PRIMARY KEY and so SQLite's rowid: a second plain insert with the same
		// id fails.
		db.execSQL("create table if not exists post(id integer primary key, str text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The cache holds nothing that cannot be fetched again.
		db.execSQL("drop table if exists post");
		// Recreates the table empty, so the cache is refilled from the server.
		onCreate(db);
	}
}
