package com.dorretec.media.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Replacement for the ad SDK's download list: a SQLite table of its own. The ad service's list
 * sync that fills it is not rebuilt; rows are inserted by whoever holds the items.
 */
public class DownloadDao extends SQLiteOpenHelper {
	private static DownloadDao instance;
	private final Context context;

	private DownloadDao(Context context) {
		super(context, "media_download.db", null, 1);
		this.context = context;
	}

	public static synchronized DownloadDao getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DownloadDao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table download (id integer primary key, module text, type integer, status integer,"
				+ " resName text, subDir text, downloadUrl text, wifiOnly integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The item of that module and type with the smallest id above afterId, or null. */
	public DownloadItem findNext(String module, int type, int afterId) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"select id,status,resName,subDir,downloadUrl,wifiOnly from download where module=? and type=? and id>? order by id limit 1",
				new String[] { module, String.valueOf(type), String.valueOf(afterId) });
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			DownloadItem item = new DownloadItem();
			item.id = cursor.getInt(0);
			item.status = cursor.getInt(1);
			item.resName = cursor.getString(2);
			item.subDir = cursor.getString(3);
			item.downloadUrl = cursor.getString(4);
			item.wifiOnly = cursor.getInt(5);
			return item;
		} finally {
			cursor.close();
		}
	}
}
