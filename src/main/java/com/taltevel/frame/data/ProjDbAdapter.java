/*
 * Provides a singleton data access layer over the web version and plugin tables, whose CREATE
 * statements DbAdapter runs. The static mDb is shared with DbAdapter's connection. Each query or
 * update first calls checkOpen, which reopens through DbAdapter if the handle is null or closed.
 * Plugin rows start with status "download", and updateDownloadInstall sets "install". close tears
 * down both this singleton and DbAdapter's helper.
 */
package com.taltevel.frame.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.taltevel.frame.data.mo.PluginVersionVo;

import java.util.ArrayList;
import java.util.List;

public final class ProjDbAdapter {
	/**
	 * Created by the first getInstance call and cleared by close.
	 */
	private static ProjDbAdapter instance = null;

	/**
	 * The first caller's context, used whenever checkOpen has to reopen the database.
	 */
	private final Context mCtx;

	public static final String K_TWEBVERSION = "t_web_version";

	public static final String K_TPLUGINS = "t_plugins";

	public static final String K_PLUGIN_KEY = "key";
	public static final String K_PLUGIN_VERSION = "version";
	public static final String K_PLUGIN_URL = "url";
	public static final String K_PLUGIN_STATUS = "status";
	public static final String K_PLUGIN_ID = "_id";

	private static final String TAG = "ProjDbAdapter";

	public static final int PAGE_SIZE = 10;

	public static final String K_SET_PRODUCTVERSION = "ProductVersion";
	public static final String K_SET_APPID = "AppId";
	public static final String K_SET_SERVER = "Server";
	public static final String K_WEBVERSION_ID = "_id";

	public static final String TABLE_WEBVERSION_SETTINGS = "CREATE TABLE IF NOT EXISTS "
			+ K_TWEBVERSION
			+ " ("
			+ K_WEBVERSION_ID
			+ " integer primary key autoincrement, "
			+ K_SET_PRODUCTVERSION
			+ " integer, "
			+ K_SET_APPID
			+ " integer, "
			+ K_SET_SERVER
			+ " text );";

	/**
	 * The key column has integer affinity, so SQLite stores a numeric key string such as "12" as
	 * the integer 12 and keeps a non-numeric key as text; unique rejects a second row with the
	 * same key.
	 */
	public static final String TABLE_PLUGINS_SETTING = "CREATE TABLE IF NOT EXISTS "
			+ K_TPLUGINS
			+ " ( "
			+ K_PLUGIN_ID
			+ " integer primary key autoincrement, "
			+ K_PLUGIN_KEY
			+ " integer not null unique, "
			+ K_PLUGIN_VERSION
			+ " integer, "
			+ K_PLUGIN_URL + " text, " + K_PLUGIN_STATUS + " text );";

	/**
	 * Static, so every instance, including one created after close, shares the same handle.
	 */
	private static SQLiteDatabase mDb;

	/**
	 * 添加插件信息
	 * 
	 * @return 始终返回false
	 */
	public synchronized boolean addPlugins(String key, int version, String url) {
		checkOpen();
		ContentValues initialValues = new ContentValues();
		initialValues.put(K_PLUGIN_KEY, key);
		initialValues.put(K_PLUGIN_VERSION, version);
		initialValues.put(K_PLUGIN_URL, url);
		initialValues.put(K_PLUGIN_STATUS, "download");
		// SQLiteDatabase.insert returns -1 instead of throwing when the unique key already exists;
		// that result is not checked.
		mDb.insert(K_TPLUGINS, null, initialValues);
		return false;

	}

	/**
	 * 添加webVersion信息
	 * 
	 * @param productVersion
	 * @param AppId
	 * @param Server
	 * @return 始终返回false
	 */
	public boolean addWebVersion(int productVersion, int AppId, String Server) {
		checkOpen();
		ContentValues initialValues = new ContentValues();
		initialValues.put(K_SET_PRODUCTVERSION, productVersion);
		initialValues.put(K_SET_APPID, AppId);
		initialValues.put(K_SET_SERVER, Server);
		mDb.insert(K_TWEBVERSION, null, initialValues);
		return false;

	}

	/**
	 * 检出所有插件信息
	 * 
	 * @return 插件信息列表
	 */
	public List<PluginVersionVo> checkAllPlugins() {
		checkOpen();
		Cursor mCursor = null;
		List<PluginVersionVo> pluginVO = new ArrayList<PluginVersionVo>();
		try {
			mCursor = mDb.query(K_TPLUGINS, new String[] { K_PLUGIN_KEY,
					K_PLUGIN_VERSION, K_PLUGIN_URL, K_PLUGIN_STATUS }, null,
					null, null, null, null);
			// An empty table skips the loop and returns an empty list.
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					String pluginKey = mCursor.getString(mCursor
							.getColumnIndex(K_PLUGIN_KEY));
					int pluginVersion = mCursor.getInt(mCursor
							.getColumnIndex(K_PLUGIN_VERSION));
					String pluginUrl = mCursor.getString(mCursor
							.getColumnIndex(K_PLUGIN_URL));
					mCursor.getString(mCursor.getColumnIndex(K_PLUGIN_STATUS));

					PluginVersionVo plugin = new PluginVersionVo();
					plugin.setKey(pluginKey);
					plugin.setUrl(pluginUrl);
					plugin.setVersion(pluginVersion);
					pluginVO.add(plugin);
					mCursor.moveToNext();
				}

			}

		} catch (Exception ex) {
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return pluginVO;

	}

	/**
	 * 检出相应插件的下载状态----Download
	 * 
	 * @return 未下载完成的插件数
	 */
	public int checkDownloadStatusDownload(int pluginKey) {
		checkOpen();
		Cursor mCursor = null;
		int downloadStatusCount = 0;
		try {
			mCursor = mDb.query(K_TPLUGINS, new String[] { K_PLUGIN_KEY,
					K_PLUGIN_STATUS }, null, null, null, null, null);
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					if (pluginKey == mCursor.getInt(mCursor
							.getColumnIndex(K_PLUGIN_KEY))) {
						String downloadStatus = mCursor
								.getString(mCursor
										.getColumnIndex(K_PLUGIN_STATUS));
						Log.v("checkDownloadDownload", downloadStatusCount
								+ ":" + downloadStatus);

						if ("download".equals(downloadStatus)) {
							downloadStatusCount++;
						}
					}
					mCursor.moveToNext();
				}

			}

		} catch (Exception ex) {

			Log.v("dataerror", ex.getMessage() + "");

		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return downloadStatusCount;

	}

	/**
	 * 检出相应插件的下载状态----Finish
	 * 
	 * @return downloadStatusCount 已下载完成的插件数
	 */
	public int checkDownloadStatusFinish(int pluginKey) {
		checkOpen();
		Cursor mCursor = null;
		int downloadStatusCount = 0;
		try {
			mCursor = mDb.query(K_TPLUGINS, new String[] { K_PLUGIN_KEY,
					K_PLUGIN_STATUS }, null, null, null, null, null);
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					if (pluginKey == mCursor.getInt(mCursor
							.getColumnIndex(K_PLUGIN_KEY))) {
						String downloadStatus = (mCursor
								.getString(mCursor
										.getColumnIndex(K_PLUGIN_STATUS)));

						if ("finish".equals(downloadStatus)) {
							downloadStatusCount++;
						}
					}
					mCursor.moveToNext();
				}

			}

		} catch (Exception ex) {

			Log.v("dataerror", ex.getMessage() + "");

		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return downloadStatusCount;

	}

	/**
	 * 检测mDb句柄是否打开
	 * 
	 */
	public void checkOpen() {
		// Reconnects if DbAdapter.close was called elsewhere or the handle was closed.
		if ((mDb == null) || (!mDb.isOpen())) {
			mDb = DbAdapter.getInstance(mCtx);
		}
	}

	/**
	 * close database
	 */
	public static synchronized void close() {

		DbAdapter.close();
		// The next getInstance builds a new instance and a new helper.
		instance = null;
	}

	/**
	 * Delete All
	 */
	public void deleteAll() {
		checkOpen();
		// Removes only the web version rows; the plugin rows stay.
		mDb.delete(K_TWEBVERSION, null, null);
	}

	/**
	 * get instance by context
	 * 
	 * @param context
	 *            the Context within which to work
	 * @return the instance of this class
	 */
	public static ProjDbAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new ProjDbAdapter(context);
		}
		// Reconnects an existing instance whose shared handle was closed.
		if ((mDb == null) || (!mDb.isOpen())) {
			mDb = DbAdapter.getInstance(context);
		}
		return instance;
	}

	/**
	 * judge database is open or not
	 * 
	 * @return true if open; else false
	 */
	public static boolean isOpen() {
		// Reports only whether the singleton exists, not whether the database handle is open.
		return instance != null;
	}

	/**
	 * 加载web version
	 */
	public Cursor loadWebVersion() {

		checkOpen();

		// The caller owns the returned cursor and must close it.
		return mDb.query(K_TWEBVERSION, new String[] { K_WEBVERSION_ID,
				K_SET_PRODUCTVERSION, K_SET_APPID, K_SET_SERVER }, null, null,
				null, null, null, null);

	}

	/**
	 * open database by DbAdapter
	 * 
	 * @see DbAdapter#open()
	 */
	public void open() {
		DbAdapter.open();
	}

	/**
	 * Update Downloadapk Status
	 * 
	 * @param pluginKey
	 * @return always false
	 */
	public boolean updateDownloadInstall(String pluginKey) {
		checkOpen();
		// If no row has this key, nothing changes.
		mDb.execSQL("UPDATE " + K_TPLUGINS + " SET " + K_PLUGIN_STATUS
				+ " =? WHERE " + K_PLUGIN_KEY + " = ? ", new Object[] {
				"install", pluginKey });
		return false;
	}

	/**
	 * update Plugins info
	 * 
	 * @param key
	 * @param version
	 * @param url
	 * @return always false
	 */
	public synchronized boolean updatePluginsInfo(String key, int version,
			String url) {
		checkOpen();
		// Changes only the version and URL and leaves the status as it is.
		mDb.execSQL("UPDATE " + K_TPLUGINS + " SET " + K_PLUGIN_VERSION
				+ " =?," + K_PLUGIN_URL + " =? WHERE " + K_PLUGIN_KEY
				+ " = ? ", new Object[] { version, url, key });

		return false;

	}

	/**
	 * private constructor to block instantiation
	 * 
	 * @param context
	 */
	private ProjDbAdapter(Context context) {
		mCtx = context;
		// Opens the database right away, so getInstance returns an instance that is already
		// connected.
		mDb = DbAdapter.getInstance(mCtx);
	}

}
