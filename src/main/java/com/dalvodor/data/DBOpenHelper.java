/*
 * SQLiteOpenHelper for the local file dalvodor.db at schema version 1. Android calls onCreate the
 * first time the file is opened, to run the two stored table statements. It calls onUpgrade when
 * VERSION is higher than the version already installed.
 */
package com.dalvodor.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DBNAME="dalvodor.db";
	/**
	 * Raising this number makes Android run onUpgrade on devices that already have the database.
	 */
	private static final int VERSION=1;
	private String creatUserTable="create table ";
	public static final String TABLE_USER_INFO="user";
	public static final String TABLE_MESSAGE_NAME="message";
	private String creatMessageTable="create table ";
	
	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(creatUserTable);
		db.execSQL(creatMessageTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " +DBNAME );
		onCreate(db);
	}

}
