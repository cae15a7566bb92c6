/*
 * Keeps one static SQLiteOpenHelper and its writable database for the whole process. getInstance
 * creates the helper from the first caller's context, then opens and returns the database. close
 * clears both references, so the next getInstance builds a new helper. open relies on the helper
 * already existing, so it is only valid after getInstance.
 */
package com.taltevel.frame.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbAdapter {

	private static final int DATABASE_VERSION = 1;
	private static DatabaseHelper mDbHelper = null;
	private static SQLiteDatabase mDb = null;
	private static final String DATABASE_NAME = "appOn.a001.DB1";
	private static final String TAG = "DbAdapter";

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Raising DATABASE_VERSION makes the helper call onUpgrade on existing databases.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}
		
		private void initDatabase(SQLiteDatabase sqLiteDatabase){
	
			// Both tables are created from the statements defined in ProjDbAdapter.
			sqLiteDatabase.execSQL(ProjDbAdapter.TABLE_WEBVERSION_SETTINGS);
			sqLiteDatabase
					.execSQL(ProjDbAdapter.TABLE_PLUGINS_SETTING);
			
		}

		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {
							
			initDatabase(sqLiteDatabase);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			try {
				// Runs the creation statements again; because they use IF NOT EXISTS, existing
				// tables and rows stay and only missing tables are added.
				onCreate(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * @Title: close
	 * @Description: 关闭数据库
	 * @return void
	 */
	public static void close() {
		if (mDbHelper != null) {
			try {
				mDbHelper.close();
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				// Cleared even if close throws, so a later getInstance builds a new helper.
				mDbHelper = null;
			}

		}
		if (mDb != null) {
			try {
				if (mDb.isOpen())
					mDb.close();

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				mDb = null;
			}

		}

	}

	/**
	 * @param context
	 * @return SQLiteDatabase
	 * @throws SQLException
	 * @Title: getInstance
	 */
	public static SQLiteDatabase getInstance(Context context)
			throws SQLException {

		if (mDbHelper == null) {
			// The helper keeps the context it is given, so the first caller's context is the one
			// used later.
			mDbHelper = new DatabaseHelper(context);
		}
		open();
		return mDb;
	}

	public static void open() {

		// SQLiteOpenHelper returns its cached database while it is open, so repeated calls do not
		// create extra connections.
		mDb = mDbHelper.getWritableDatabase();

	}

	/**
	 * 禁止实例化
	 */
	private DbAdapter() {
	}

}
