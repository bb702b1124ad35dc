/*
 * Static helpers that open the app database through DatabaseHelper for one statement or query and
 * close it before returning. executeSQL runs a statement with optional bind arguments. queryList
 * copies every result row into a column-name-to-string map, so the data outlives the closed
 * cursor.
 */
package com.zenlenix.mobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DButils 
{
	public static void prn(Object obj)
	{
		System.out.println("***"+DButils.class.getSimpleName()+"*** "+obj);
	}
	

	public static void executeSQL(Context context,String sql,Object[] bindArgs) {

		// A fresh helper and connection are made on each call; the finally block closes the
		// connection even when execSQL throws.
		DatabaseHelper dbhelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		prn("-----------------db.getPath()-------------"+db.getPath());
		try {
		if (bindArgs == null) {
			db.execSQL(sql);
		} else {
			db.execSQL(sql, bindArgs);
		}
		} finally {
		db.close();
		}


	}

	public static List<HashMap> queryList(Context context,String sql) 
	{
		System.out.println("**** reinitparameter ****");
		System.out.println("***context=="+context);
		if (context == null) {
			// A null context gives null rather than an empty list, so callers must handle both.
			return null;
		}
		DatabaseHelper dbhelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		
		List<HashMap> data = new ArrayList<HashMap>();
		Cursor cur = null;
		try {
		cur = db.rawQuery(sql,null);
		System.err.println("============DButils================db.getPath():"+db.getPath());
		// 每一行转成 列名 -> 值 的映射
		if(cur.moveToFirst()){
			 if(!cur.isAfterLast()){
				 int columnCount=-1;
				 while(!cur.isAfterLast()){  
				       if(columnCount==-1){
				         columnCount=cur.getColumnCount();
				       }
				       // Every value is read with getString, so numbers come back as text; a
				       // column name repeated in the SELECT keeps only its last value.
				       HashMap<String, String> rowMap = new HashMap<String, String>();  
				       for(int i=0;i<columnCount;i++){  
				         rowMap.put(cur.getColumnName(i), cur.getString(i));  
				       }  
				       data.add(rowMap);  
				       cur.moveToNext();  
				     }  
			 }
		}
		} finally {
		if (cur != null) {
			cur.close();
		}
		db.close();
		}
		return data;
	}

}
