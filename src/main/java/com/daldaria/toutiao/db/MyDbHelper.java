/*
 * Opens the cache file sskttcache.db at version 1 and creates table fenlei in it the first time;
 * FenleiDao does all reads and writes.
 */
package com.daldaria.toutiao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 分类缓存数据库，表fenlei
 **/
public class MyDbHelper extends SQLiteOpenHelper {


	public final static String sql_fenlei = "create table fenlei("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ "fenlei_id VARCHAR(100)," 
			+ "name VARCHAR(100)"
			+ ") ";

	public MyDbHelper(Context context) {
		super(context, "sskttcache.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("创建数据库", "-->>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		// Runs only when the file does not yet exist; onUpgrade is empty, so the schema stays as
		// first created.
		db.execSQL(sql_fenlei);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
