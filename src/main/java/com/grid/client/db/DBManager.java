/*
 * Keeps download records in a SQLite table named "download" in grid.db, one row per url. db()
 * creates the helper lazily with the application context the first time it is used, and the table
 * is created when the database is first made. Each method takes a TableType, but only the download
 * table exists. insert replaces any row with the same url; update and remove match rows by url.
 */
package com.grid.client.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.grid.client.GridApplication;
import com.grid.client.download.DownloadInfo;

/**
 * The app's own tables, in SQLite.
 */
public class DBManager {

	public enum TableType {
		DOWNLOAD_TABLE
	}

	private static final String DOWNLOAD = "download";
	private static SQLiteOpenHelper helper;

	/**
	 * synchronized so that two threads cannot both create the helper.
	 */
	private static synchronized SQLiteDatabase db() {
		if (helper == null) {
			helper = new SQLiteOpenHelper(GridApplication.getInstance(), "grid.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE " + DOWNLOAD + " (url TEXT PRIMARY KEY, file_path TEXT, file_name TEXT,"
							+ " file_length INTEGER, start_pos INTEGER, finished INTEGER)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper.getWritableDatabase();
	}

	/** Columns in order: url, file path, file name, file length, start position, finished (0/1). */
	public static Cursor getAllData(TableType type) {
		// The caller gets an open cursor and must close it.
		return db().rawQuery("SELECT url, file_path, file_name, file_length, start_pos, finished FROM " + DOWNLOAD, null);
	}

	public static void insert(TableType type, DownloadInfo info) {
		// With CONFLICT_REPLACE, inserting a url that is already stored overwrites its row instead
		// of failing.
		db().insertWithOnConflict(DOWNLOAD, null, values(info), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void update(TableType type, DownloadInfo info) {
		// Changes nothing when no row has this url.
		db().update(DOWNLOAD, values(info), "url = ?", new String[] { info.downloadUrl });
	}

	public static void remove(TableType type, DownloadInfo info) {
		db().delete(DOWNLOAD, "url = ?", new String[] { info.downloadUrl });
	}

	private static ContentValues values(DownloadInfo info) {
		ContentValues values = new ContentValues();
		values.put("url", info.downloadUrl);
		values.put("file_path", info.filePath);
		values.put("file_name", info.fileName);
		values.put("file_length", info.fileLength);
		values.put("start_pos", info.startDownloadPos);
		// Stored as 1 or 0, because SQLite has no boolean type.
		values.put("finished", info.downloadFinished ? 1 : 0);
		return values;
	}
}
