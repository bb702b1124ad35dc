package com.zenlenix.mobile.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *@Description: 管理及创建数据库文件以及字段
 */

public class DatabaseHelper extends SQLiteOpenHelper
{
	
	private static final String DB_NAME = "zenlenix.db";
	/**
	 * Raising this calls onUpgrade for existing files; onCreate does not run again.
	 */
	private static final int version = 1; //数据库版本
	
	public DatabaseHelper(Context c)
	{
		super(c, DB_NAME, null, version);
	}
	
	/**
	 * Runs only when zenlenix.db does not exist yet. IF NOT EXISTS makes the statement a no-op when
	 * the table is already there.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		System.err.println("============onCreate================db.getPath():"+db.getPath());
		// Key-value table: k is the primary key, so a plain insert of an existing k fails.
		db.execSQL("CREATE TABLE IF NOT EXISTS t_toohuuconfig (k text primary key, v text )");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_toohuuconfig (k text primary key, v text )");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	} 

}
