/*
 * Stores per-app update and launch state in one Android SharedPreferences file, read and written
 * through static getters and setters. Every key is a fixed prefix joined to a caller-supplied
 * name, so one file holds separate values for each name. All methods share the static setting
 * field. getInstance may fill that field with any SharedPreferences; otherwise the first static
 * call opens the private file named by settingName through its Context and keeps it. Each setter
 * commits at once, so a getter called afterwards reads the new value.
 */
package com.taltevel.frame.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceSetting {
	/**
	 * Name of the private preferences file opened when no instance has supplied one.
	 */
	public static final String settingName = "apponSetting";

	/** 是否第一次启动 */
	public static final String ISFIRSTTIME = "isFirstTime";

	/** 上一次网页离线包最新版本号 */
	public static final String PHONEPRVVERSION = "prvVersion";

	/** 网页离线包当前版本号 */
	public static final String PHONECURRENTVERSION = "currentVersion";

	/** 失败尝试的网页离线包最新版本号 */
	public static final String FAILEDPHONELASTESTVERSION = "failedlastestVersion";

	/** 是否完整拷贝电子产品 */
	public static final String PHONECOMPLETECOPY = "phoneCompleteCopy";

	/** 当前是否第一次进入 */
	public static final String PHONEFIRSTACCESS = "phoneFirstAccess";

	/** 最新版本号 */
	public static final String PHONELASTESTVERSION = "lastestVersion";

	/** 源码版本 */
	public static final String PHONEPACKVERSION = "packVersion";

	/** 网页离线包版本号 */
	public static final String PHONEBINARYVERSION = "binaryVersion";

	/** 是否强制升级 */
	public static final String PHONEFORCEUPGRADE = "forceUpgrade";

	/** 上一次检查版本升级的时间 */
	public static final String LastCheckTime = "lastchecktime";

	/** appId */
	public static final String APPID = "appId";

	/**
	 * Held only so getInstance can return the same object; the accessors are static and never read
	 * it.
	 */
	public static SharedPreferenceSetting instance;

	/**
	 * Set either by the constructor or by the first static accessor. After that, the Context
	 * passed to accessors is no longer used to open the file.
	 */
	static SharedPreferences setting;

	private SharedPreferenceSetting(SharedPreferences setting) {
		SharedPreferenceSetting.setting = setting;
	}

	/**
	 * Only the first call builds the instance and stores its SharedPreferences in the static
	 * field. Later calls return that instance and ignore their argument, even a different
	 * preferences object.
	 */
	public static SharedPreferenceSetting getInstance(SharedPreferences setting) {
		if (instance == null) {
			instance = new SharedPreferenceSetting(setting);
		}
		return instance;
	}

	/**
	 * Removes every key in the file, not just one name's keys, because the editor clears the whole
	 * store before the commit.
	 */
	public static void clearData(Context context) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = setting.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Each key is a prefix plus the name. For name "demo" this reads "appIddemo" and returns 0 if
	 * that key was never written.
	 */
	public static int getAppId(Context context, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		return setting.getInt(APPID + name, 0);
	}

	public static String getFailedPhoneLastestVersion(Context context,
			String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		// An empty string means no failed version has been recorded for this name.
		return setting.getString(FAILEDPHONELASTESTVERSION + name, "");
	}

	/**
	 * Kept as a string rather than a boolean. An unwritten key reads as "Yes", so a name that was
	 * never stored counts as a first run.
	 */
	public static String getIsFirstTime(Context context, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		return setting.getString(ISFIRSTTIME + name, "Yes");
	}

	/**
	 * Returns 0L when setLastCheck has not yet run for this name.
	 */
	public static long getLastCheckTime(Context context, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		return setting.getLong(LastCheckTime + name, 0L);
	}

	public static int getPhoneBinaryVersion(Context context, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		return setting.getInt(PHONEBINARYVERSION + name, 0);
	}

	public static boolean getPhoneCompleteCopy(Context context, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		// Returns false until setPhoneCompleteCopy stores true for this name.
		return setting.getBoolean(PHONECOMPLETECOPY + name, false);
	}

	public static String getPhoneCurrentVersion(Context context, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		return setting.getString(PHONECURRENTVERSION + name, "");
	}

	public static boolean getPhoneFirstAccess(Context context, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		// Defaults to true, so a false value must be written explicitly to end the first-access
		// state.
		return setting.getBoolean(PHONEFIRSTACCESS + name, true);
	}

	public static int getPhoneForceUpgrade(Context context, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		// Defaults to 1 when nothing was stored, unlike the appId and binary version getters,
		// which default to 0.
		return setting.getInt(PHONEFORCEUPGRADE + name, 1);
	}

	public static String getPhoneLastestVersion(Context context, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		return setting.getString(PHONELASTESTVERSION + name, "");
	}

	public static int getPhonePackVersion(Context context, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		// Defaults to 20 when unset, so a name with no stored pack version reports 20 rather than
		// 0.
		return setting.getInt(PHONEPACKVERSION + name, 20);
	}

	public static String getPhonePrvVersion(Context context, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		return setting.getString(PHONEPRVVERSION + name, "");
	}

	public static void setAppId(Context context, int appId, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		// commit blocks until the write finishes, unlike apply. Every setter below follows the
		// same edit, put and commit steps.
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt(APPID + name, appId);
		editor.commit();
	}

	public static void setFailedPhoneLastestVersion(Context context,
			String version, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(FAILEDPHONELASTESTVERSION + name, version);
		editor.commit();
	}

	public static void setIsFirstTime(Context context, String value, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = setting.edit();
		// Stores any string as given. getIsFirstTime returns it unchanged, so callers must write
		// the same spelling they later compare against, such as "Yes".
		editor.putString(ISFIRSTTIME + name, value);
		editor.commit();
	}

	public static void setLastCheck(Context context, long time, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = setting.edit();
		// Pairs with getLastCheckTime through the same prefix-plus-name key.
		editor.putLong(LastCheckTime + name, time);
		editor.commit();
	}

	public static void setPhoneBinaryVersion(Context context,
			int binaryVersion, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt(PHONEBINARYVERSION + name, binaryVersion);
		editor.commit();
	}

	public static void setPhoneCompleteCopy(Context context,
			boolean CompleteCopy, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean(PHONECOMPLETECOPY + name, CompleteCopy);
		editor.commit();
	}

	public static void setPhoneCurrentVersion(Context context,
			String currentVersion, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(PHONECURRENTVERSION + name, currentVersion);
		editor.commit();
	}

	public static void setPhoneFirstAccess(Context context,
			boolean firstAccess, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean(PHONEFIRSTACCESS + name, firstAccess);
		editor.commit();
	}

	public static void setPhoneForceUpgrade(Context context,
			int forceUpgrade, String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt(PHONEFORCEUPGRADE + name, forceUpgrade);
		editor.commit();
	}

	public static void setPhoneLastestVersion(Context context, String version,
			String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(PHONELASTESTVERSION + name, version);
		editor.commit();
	}

	public static void setPhonePackVersion(Context context, int packVersion,
			String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt(PHONEPACKVERSION + name, packVersion);
		editor.commit();
	}

	public static void setPhonePrvVersion(Context context, String prvVersion,
			String name) {
		if (setting == null) {
			setting = context.getSharedPreferences(settingName,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(PHONEPRVVERSION + name, prvVersion);
		editor.commit();
	}
}
