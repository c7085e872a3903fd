/*
 * Stores post strings in the SQLite table post, keyed by int id, through one writable database
 * opened in the constructor and shared by every call. add inserts a row, find returns the str
 * column of the first row with that id or an empty string when none matches, and empty deletes
 * every row.
 */
package com.dalvodor.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ForumCache {
	private Context context;
	private DBHelper dbHelper;
	private SQLiteDatabase sqliteDatabase;
	public ForumCache(Context ctx){
		context = ctx;
		dbHelper = new DBHelper(context,"db_dalvodor_cache",2);
		sqliteDatabase = dbHelper.getWritableDatabase();
	}
	public void add(int id,String value){
		sqliteDatabase.execSQL("insert into post values(?,?)", new Object[]{id, value});
	}
	public String find(int id){
		Cursor cursor = sqliteDatabase.rawQuery("select * from post where id=?", new String[]{""+id});
		if(cursor.moveToFirst()){
			return cursor.getString(cursor.getColumnIndex("str"));
		}else{
			return "";
		}
	}
	public void empty(){
		sqliteDatabase.execSQL("delete from post");
	}
}
