/*
 * Defines the app's local SQLite schema of four tables (hub, hub_status, zones and devices) and
 * hands out one shared helper through getInstance. The Android helper runs onCreate the first time
 * the file is opened, and runs onUpgrade when DB_VERSION differs from the stored version. The
 * upgrade drops every table and rebuilds it, so no local rows survive a version bump.
 */
package com.ralvaren.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class RalvaRenDB extends SQLiteOpenHelper
{
	private final static String DB_NAME = "ralvaren.db";// 数据库名
	private final static int DB_VERSION = 9;// 数据库版本号
	
	/**
	 * Created on the first getInstance call with that call's context and reused for every later
	 * call; the DAO reaches the database only through this instance.
	 */
	private static RalvaRenDB sdbHelper;
	
	// 表名
	private final static String HUB = "hub";
	private final static String HUB_STATUS = "hub_status";
	private final static String ZONES = "zones";
	private final static String DEVICES = "devices";
	
	// 常用字段
	private final static String ID = "id";// 自增长的id
	private final static String HUB_ID = "hub_id";// 集线器id
	private final static String ZONE_ID = "zone_id";// 区域id
	private final static String DEVICE_ID = "device_id";// 设备id
	private final static String USER_NAME = "user_name";// 用户名(邮箱)
	
	// 集线器字段
	private final static String HUB_ALIAS = "hub_alias";// 集线器别名
	private final static String HUB_PWD = "hub_pwd";// 集线器密码
	
	// 区域字段
	private final static String ZONE_NAME = "zone_name";// 区域名
	private final static String ZONE_PHOTO_ADDRESS = "zone_photo_address";// 相册地址
	private final static String IS_FIRST = "is_first";// 是否第一个
	
	// 设备字段
	private final static String DEVICE = "device";// 设备号
	
	/**
	 * Scratch text reused by onCreate for each CREATE TABLE statement; it carries nothing between
	 * calls.
	 */
	private String sql = "";
	
	public RalvaRenDB(Context context, String name, CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}
	
	public static RalvaRenDB getInstance(Context context)
	{
		if(sdbHelper == null)
		{
			sdbHelper = new RalvaRenDB(context);
		}
		return sdbHelper;
	}
	
	public RalvaRenDB(Context context)
	{
		this(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// 创建"hub"表
		sql = "create table " + HUB + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," // 自增长的id
				+ USER_NAME + " varchar," // 用户邮箱
				+ HUB_ALIAS + " varchar," // 集线器别名
				+ HUB_ID + " varchar," // 集线器id
				+ HUB_PWD + " varchar)"; // 集线器密码
		db.execSQL(sql);
		
		// 创建"hub_status"表
		sql = "create table " + HUB_STATUS + "(" + USER_NAME + " varchar PRIMARY KEY," // 用户邮箱
				+ HUB_ID + " varchar)"; // 集线器id
		// user_name is the primary key here, so each user has at most one row, holding a single
		// hub id.
		db.execSQL(sql);
		
		// 创建"zones"表
		sql = "create table " + ZONES + "(" + ZONE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," // 自增长的id
				+ USER_NAME + " varchar," // 用户邮箱
				+ HUB_ID + " varchar," // 集线器id
				+ ZONE_NAME + " varchar," // 区域名
				+ ZONE_PHOTO_ADDRESS + " varchar," // 相册名
				+ IS_FIRST + " varchar)"; // 是否第一个
		db.execSQL(sql);
		
		// 创建"devices"表
		sql = "create table " + DEVICES + "(" + DEVICE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," // 自增长的id
				+ ZONE_ID + " varchar," // 区域id
				+ DEVICE + " varchar)"; // 设备
		// zone_id is declared varchar here, so an integer zone id is stored as text, e.g. 7 as
		// "7", and lookups by zone pass String.valueOf(zoneId).
		db.execSQL(sql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// With equal versions there is nothing to rebuild, so the tables and their rows are kept.
		if(oldVersion == newVersion)
		{
			return;
		}
		
		db.execSQL("DROP TABLE IF EXISTS " + HUB);
		db.execSQL("DROP TABLE IF EXISTS " + HUB_STATUS);
		db.execSQL("DROP TABLE IF EXISTS " + ZONES);
		db.execSQL("DROP TABLE IF EXISTS " + DEVICES);
		onCreate(db);
	}
	
}
