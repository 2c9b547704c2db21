/*
 * Copies a prebuilt SQLite database from the app assets into the app's database directory on first
 * Initialize, and openDatabase then opens that copy by path. Initialize must run before
 * openDatabase, because path starts empty and is set only there. All state is static and shared
 * process-wide.
 */
package com.lorretro.app.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DbHelper {
	private static Context context;
	private static File databaseFile;
	private static boolean initialized = false;
	private static final String DATABASE_NAME = "fangrongjie.db3";
	private static String path = "";

	public static boolean isInitialized() {
		return initialized;
	}

	public static Context getContext() {
		return context;
	}

	public static void Initialize(Context mContext) {
		path = mContext.getDatabasePath(DATABASE_NAME).toString();
		context = mContext;
		databaseFile = mContext.getDatabasePath(path);
		try {
			if (!databaseFile.exists()) {
				// Copies only when the file is missing, so an existing database is never
				// overwritten by Initialize.
				copyDbFile(mContext.getAssets().open(DATABASE_NAME));
			}
		} catch (IOException e) {

			e.printStackTrace();
		}

		// Set even when the copy failed, so the flag records that Initialize ran, not that the
		// file exists.
		initialized = true;
	}

	private static void copyDbFile(InputStream inputStream) {
		try {
			File databaseFile = new File(path);
			if (databaseFile.exists()) {
				databaseFile.delete();
			} else {
				File folder = new File(databaseFile.getParent());
				folder.mkdirs();
				databaseFile.createNewFile();
			}
			// The whole asset is read into a single buffer sized by available() and written out in
			// one call.
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			FileOutputStream fos = new FileOutputStream(databaseFile);
			fos.write(buffer);
			fos.close();
		} catch (Exception e) {
			// Removing a partial file means the next Initialize sees it missing and tries the copy
			// again.
			new File(path).delete();
			Log.e("test",
					"fail to copy db file.path =>" + databaseFile.getAbsolutePath());
		}
	}

	public static SQLiteDatabase openDatabase() {
		SQLiteDatabase sqLiteDatabase = null;
		try {
			// Opens read-write without the localized collator table; returns null when opening
			// fails, so callers must check the result.
			sqLiteDatabase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
			Log.e("test", "fail to open database.file name=>" + path);
		}

		return sqLiteDatabase;
	}

}
