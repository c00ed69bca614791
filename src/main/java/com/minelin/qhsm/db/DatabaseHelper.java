/*
 * Process-wide SQLite helper for qhsm.db, holding a cart table and a location search history
 * table. Both tables are created the first time the database is opened. When DB_VERSION changes,
 * both tables are dropped and created again, so every stored row is lost.
 */
package com.minelin.qhsm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 本地数据库：购物车表和位置搜索历史表。
 * Column names are DownloadDBService's constants. Every value is written as text.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String tag = DatabaseHelper.class.getSimpleName();

	private static final String DB_NAME = "qhsm.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops both tables with all
	 * their data.
	 */
	private static final int DB_VERSION = 1;

	private static DatabaseHelper instance;

	/**
	 * One helper for the whole process, bound to the application context.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so this single instance holds no Activity alive.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(tag, "onCreate");
		// Each table gets an autoincrement integer key, and all other columns are TEXT, so callers
		// convert prices, counts and coordinates to and from strings.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DownloadDBService.GW_DOWNLOAD + " ("
				+ DownloadDBService._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DownloadDBService.UESRNAME + " TEXT, "
				+ DownloadDBService.SHOP_ID + " TEXT, "
				+ DownloadDBService.SHOP_NAME + " TEXT, "
				+ DownloadDBService.PRODUCT_NAME + " TEXT, "
				+ DownloadDBService.PRODUCT_ID + " TEXT, "
				+ DownloadDBService.PRODUCT_PRICE + " TEXT, "
				+ DownloadDBService.PRODUCT_COUNT + " TEXT, "
				+ DownloadDBService.DATE + " TEXT, "
				+ DownloadDBService.IMAGE_URL + " TEXT, "
				+ DownloadDBService.SHOP_AFFE + " TEXT, "
				+ DownloadDBService.SHOP_DFFE + " TEXT, "
				+ DownloadDBService.DOWNLOAD_GW_3 + " TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DownloadDBService.SEARCH_HISTORY + " ("
				+ DownloadDBService.S_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DownloadDBService.S_UESRNAME + " TEXT, "
				+ DownloadDBService.S_SEARCHKEY + " TEXT, "
				+ DownloadDBService.S_LONGITUDE + " TEXT, "
				+ DownloadDBService.S_LATITUDE + " TEXT, "
				+ DownloadDBService.S_CITY + " TEXT, "
				+ DownloadDBService.S_DATE + " TEXT, "
				+ DownloadDBService.HISTORY_1 + " TEXT, "
				+ DownloadDBService.HISTORY_2 + " TEXT, "
				+ DownloadDBService.HISTORY_3 + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(tag, "onUpgrade " + oldVersion + " -> " + newVersion);
		// Both tables are dropped before onCreate runs, so they are rebuilt with the current
		// columns instead of being kept as they were.
		db.execSQL("DROP TABLE IF EXISTS " + DownloadDBService.GW_DOWNLOAD);
		db.execSQL("DROP TABLE IF EXISTS " + DownloadDBService.SEARCH_HISTORY);
		onCreate(db);
	}
}
