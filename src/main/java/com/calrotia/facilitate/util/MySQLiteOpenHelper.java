/*
 * Opens the local tbl.db database at version 1. When the database is first created, onCreate makes
 * one table keyed by sn with time, wk, istmk and phone text columns.
 */
package com.calrotia.facilitate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "tbl.db"; // 数据库的名称
	public static final String TABLE_NAME = "tbl"; // 表的名称
	public static final int VERSION = 1; // 数据库的版本
	public static final String ID = "id";
	public static final String TEXT = "text";
	private MySQLiteOpenHelper myhelper = null;

	public MySQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// sn is the primary key, so a plain insert of a second row with the same sn fails.
		db.execSQL("CREATE TABLE " + TABLE_NAME + "(sn varchar(40) PRIMARY KEY ,time varchar(40),wk varchar(140),istmk varchar(1),phone varchar(11));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v("Himi", "onUpgrade");
	}

}
