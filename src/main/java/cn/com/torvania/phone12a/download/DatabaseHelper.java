/*
 * Opens an existing song database file through SQLiteOpenHelper; the short constructor always asks
 * for version 1.
 */
package cn.com.torvania.phone12a.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 歌曲数据库, name 是数据库文件的绝对路径。文件是现成的(内置的演示库或从房间服务器下载的库), 所以不建表。
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;

	public DatabaseHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public DatabaseHelper(Context context, String name) {
		this(context, name, null, VERSION);
	}

	/**
	 * Empty because the file already holds its tables, so nothing is created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Does nothing, so a file opened with a higher version only has its version number updated and
	 * its tables stay as they were.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
