/*
 * Opens the SQLite file cart.db at schema version 1 and, when the file is first created, builds
 * the cart table that CartGoodsDao reads and writes.
 */
package com.dalnorel.im;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context) {
		//null : 工厂
		super(context, "cart.db", null, 1);
	}

	/**
	 * 数据库文件不存在
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("数据库文件不存在，正在尝试重建。。。");
		// row_id is the only key, so one goods_id can appear in several rows, such as once per
		// user; goods_number defaults to 1.
		db.execSQL("CREATE TABLE IF NOT EXISTS cart (row_id integer primary key autoincrement , user_id integer, goods_id integer, goods_name nvarchar(128),goods_sn nvarchar(24),market_price float,shop_price flaot,goods_number integer default '1',goods_weight float,goods_image varchar(256))");
	}
	
	/**
	 * 数据库版本更新
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
