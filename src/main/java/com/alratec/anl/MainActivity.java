/*
 * Boots a Cordova web app from a versioned folder of HTML files, kept on external storage when it
 * is mounted and on device storage otherwise, and keeps that folder up to date. On first launch
 * the zip bundled in the assets is unpacked and its version names are recorded in shared
 * preferences; later launches load the recorded version straight away. An update check, throttled
 * to once an hour, feeds callback(), which chooses between a store upgrade prompt and a content
 * pack download. The download result passes through handler into unzipNewData() and
 * LoadingNewData(), which rotate the stored latest, current and previous version names and delete
 * stale folders. Every preference access is keyed by prefrenceKey, so getAppVersion() must run
 * before any of them.
 */
package com.alratec.anl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.taltevel.activity.AppStatusServices;
import com.taltevel.activity.CommonUtilities;
import com.taltevel.frame.data.SharedPreferenceSetting;
import com.taltevel.frame.data.constant.Constant;
import com.taltevel.frame.data.mo.FileVo;
import com.taltevel.frame.data.mo.PluginVersionVo;
import com.taltevel.frame.data.mo.ProductVersionVo;
import com.taltevel.frame.data.mo.WebVersionVo;
import com.taltevel.frame.net.CallbackListener;
import com.taltevel.frame.net.DataProcessor;
import com.taltevel.frame.util.FileUtil;
import com.taltevel.frame.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.cordova.DroidGap;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extends Cordova's DroidGap for the web view, and is passed as the CallbackListener to
 * DataProcessor requests.
 */
public class MainActivity extends DroidGap implements CallbackListener {

	/**
	 * Numeric id parsed from the bundled asset name in getAppVersion(). initData() writes it to
	 * preferences, and upgradeCheck() reads that stored copy, not this field.
	 */
	private int appId;

	private AlertDialog alertDialog;

	private ProgressDialog progressDialog, myProgressDialog;

	/**
	 * Dialog ids passed to showDialog() and resolved in onCreateDialog(). They are a separate
	 * range from the handler message codes below, so equal numbers in the two sets do not clash.
	 */
	private static final int LOADING_DIALOG = 1;
	private static final int QUIT_SYSTEM_DIALOG = 3;
	private static final int INITIALIZE_DIALOG = 4;
	private static final int FORCE_UPGRADE_DIALOG = 5;
	private static final int CHOOSE_UPGRADE_DIALOG = 6;
	private static final int DOWNLOAD_DIALOG = 2;
	private static final int CONFIRMUPDATE = 13;
	private int incrementProgress = 0;
	/**
	 * Message codes for handler. Work started from callbacks and background threads is routed
	 * through these codes so that dialogs and views are touched on the thread that owns handler.
	 */
	private static final int CLOSE_LOADING_HANDLE = 1;
	private static final int CHANGE_UI_HANDLE = 2;
	private static final int DOWNLOAD_VERSION_HANDLE = 3;
	private static final int COPY_COMPLETE_HANDLE = 4; // copy assets file is complete!
	private static final int FORCE_UPGRADE_HANDLE = 5;
	private static final int CHOOSE_UPGRADE_HANDLE = 6;

	private static final int DOWNLOAD_PROGRESS_HANDLE = 7;
	private static final int UPDATE_REUNZIP = 8;
	private static final int DOWNLOAD_ERROR_HANDLE = 9;
	private static final int DOWNLOAD_SUCCESS_HANDLE = 10;
	private static final int DOWNLOAD_PROGRESS_INIT = 11;
	private static final int NETWORK_STATUS = 12;
	/**
	 * Folder name (package name + "/m" + pack version) of the download in progress. It is compared
	 * with the stored failed name so that an older failed folder can be removed when a new attempt
	 * also fails or is abandoned.
	 */
	private String failedLastestVersion;
	/**
	 * Horizontal download bar built by the DOWNLOAD_DIALOG case. DOWNLOAD_PROGRESS_INIT and
	 * DOWNLOAD_PROGRESS_HANDLE move it, and it is dismissed on success, on failure or in onStop().
	 */
	private ProgressDialog increProgress;
	protected float ORIG_APP_W = 480;
	protected float ORIG_APP_H = 800;
	/**
	 * Product data from the latest "update" response. It is null until callback() parses one, and
	 * it is read later by the upgrade dialogs, unzipNewData() and the download error handler.
	 */
	private ProductVersionVo pvo;
	private Vector<PluginVersionVo> pluginsUpgrades = new Vector<PluginVersionVo>();
	private LinearLayout webviewLayout;
	private AbsoluteLayout startupLayout;
	private static final int CONFIRMEDRUNBYNOW = 14;
	/**
	 * Asset path of the bundled content zip. getAppVersion() replaces this default with
	 * "web/<name>" when a matching asset exists, and its version parsing depends on that
	 * dash-separated form.
	 */
	String accessFileName = "m.zip";

	/**
	 * Pack version text cut from the asset name. It keys every preference read and written here
	 * and is parsed as an int in initData(), so it must be numeric.
	 */
	private String prefrenceKey;

	/**
	 * Receiver for push display broadcasts. checkPushSetting() registers it and onDestroy()
	 * unregisters it.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);

		}
	};

	/**
	 * Hides the startup image when a Constant.BROADCAST_INTENTFILTER broadcast arrives, by posting
	 * to handler rather than touching the view directly. onCreate() registers it; onDestroy()
	 * unregisters it and sets it to null.
	 */
	BroadcastReceiver pluginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("MainActivity",
					" ------------------------ broadcastReceiver --------------------------- ");
			handler.sendEmptyMessage(CHANGE_UI_HANDLE);
		}

	};

	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the activity,
	 * the main thread. Every case below therefore runs there, even when the message came from
	 * initUI()'s worker thread or from a download callback.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by onCreate() when checkNetWork() finds no connected network. The stored pages
			// still load, so this is only a notice.
			case NETWORK_STATUS: {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				builder.setTitle("Notification");
				builder.setMessage("An Internet connection is not available. You are now viewing this app in offline mode.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.create();
				builder.show();
				break;
			}
			// Wipes all stored settings and reruns the first-launch unpack. Unlike initUI(), this
			// runs initData() on the handler's thread rather than on a worker thread.
			case UPDATE_REUNZIP:

				SharedPreferenceSetting.getInstance(MainActivity.this
						.getSharedPreferences(SharedPreferenceSetting.settingName,
								MainActivity.MODE_PRIVATE));

				SharedPreferenceSetting.clearData(MainActivity.this);

				showDialog(INITIALIZE_DIALOG);

				System.out.println("can not find the html file3..................");
				initData();
				break;
			// Advances the bar by exactly one step for each new arg1 value and ignores repeats.
			// Example: after DOWNLOAD_PROGRESS_INIT with arg1 3, the messages 3, 3, 4 give a
			// single increment, at 4.
			case DOWNLOAD_PROGRESS_HANDLE:
				if (null != increProgress) {
					if (incrementProgress != msg.arg1) {
						incrementProgress = msg.arg1;
						increProgress.incrementProgressBy(1);

					}
				}

				break;

			// Closes whichever loading or initialise dialog onCreateDialog() last stored in
			// progressDialog. Nothing happens when none has been created.
			case CLOSE_LOADING_HANDLE:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			// Reached from pluginReceiver. It invalidates Cordova's root view and hides the
			// startup image, which LoadingNewData() makes visible again during an update.
			case CHANGE_UI_HANDLE:
				System.out.println("gone the bootup image........");
				MainActivity.this.root.invalidate();

				startupLayout.setVisibility(View.GONE);
				break;

			// Asks the user before downloading a newer content pack.
			case DOWNLOAD_VERSION_HANDLE:
				showDialog(CONFIRMUPDATE);
				break;

			// Posted by initData() after the asset unpack, so access() and its view setup run on
			// the main thread.
			case COPY_COMPLETE_HANDLE:
				access();
				break;
			case FORCE_UPGRADE_HANDLE:
				showDialog(FORCE_UPGRADE_DIALOG);
				break;
			case CHOOSE_UPGRADE_HANDLE:
				showDialog(CHOOSE_UPGRADE_DIALOG);
				break;
			// The OK button deletes the partly downloaded pack file: the pack URL after its first
			// slash, under APP_PATH. Example: pack URL "a/b/8.zip" becomes APP_PATH + "/b/8.zip".
			case DOWNLOAD_ERROR_HANDLE:

				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				builder.setTitle("DownLoad Failed");
				builder.setMessage(FileUtil.networkError
						+ "\n System will try again when next launch.");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								int first = pvo.getPackUrl().indexOf("/");

								String relativePath = pvo.getPackUrl()
										.substring(first + 1);

								try {
									FileUtil.delFile(FileUtil.APP_PATH + "/"
											+ relativePath);
								} catch (IOException e) {
									e.printStackTrace();
								}

								dialog.dismiss();
							}
						}); // Yes Button

				builder.create(); // Finished Building
				builder.show();

				// Failed-download bookkeeping. A recorded failed folder that differs from this
				// attempt's folder is deleted, and this attempt's folder then becomes the recorded
				// failure. Example: recorded "pkg/m7" and current "pkg/m8" means pkg/m7 is removed
				// and "pkg/m8" is stored; a repeat failure of m8 deletes nothing.
				SharedPreferenceSetting.getInstance(MainActivity.this
						.getSharedPreferences(SharedPreferenceSetting.settingName,
								MainActivity.MODE_PRIVATE));

				String failedPackVersion = SharedPreferenceSetting
						.getFailedPhoneLastestVersion(MainActivity.this,
								prefrenceKey);

				if (failedPackVersion != null && !"".equals(failedPackVersion)
						&& !failedPackVersion.equals(failedLastestVersion)) {
					try {
						FileUtil.delFilePath(FileUtil.APP_PATH + "/"
								+ failedPackVersion);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				SharedPreferenceSetting.setFailedPhoneLastestVersion(
						MainActivity.this, failedLastestVersion, prefrenceKey);

				break;
			// Order matters here. unzipNewData() must unpack the pack and record it as latest
			// before LoadingNewData() loads that version's index page. This case is the only place
			// in this class that stores the last-check time.
			case DOWNLOAD_SUCCESS_HANDLE:

				// 需要解压下载的文件
				unzipNewData();
				if (increProgress != null && increProgress.isShowing()) {
					increProgress.dismiss();
				}

				LoadingNewData();
				long checkTime = System.currentTimeMillis();
				SharedPreferenceSetting.setLastCheck(MainActivity.this,
						checkTime, prefrenceKey);

				break;
			// Sets the bar's absolute position and the baseline that DOWNLOAD_PROGRESS_HANDLE
			// compares against, so later increments start from this value.
			case DOWNLOAD_PROGRESS_INIT:

				if (null != increProgress) {
					incrementProgress = msg.arg1;
					Log.v("incrementProgress", incrementProgress + "");
					increProgress.setProgress(incrementProgress);
				}
				break;
			}

		}
	};

	/**
	 * Switches the web view to the freshly unpacked latest version. It shows the startup image
	 * over the page and loads latest/m/index-phonegap.html. It then deletes the old current folder
	 * and records latest as both current and previous.
	 */
	private void LoadingNewData() {
		startupLayout.setVisibility(View.VISIBLE);
		SharedPreferenceSetting.getInstance(this.getSharedPreferences(
				SharedPreferenceSetting.settingName, MainActivity.MODE_PRIVATE));
		String lastestName = SharedPreferenceSetting.getPhoneLastestVersion(
				this, prefrenceKey);

		// The ".nomedia" file keeps the platform's media scanner from indexing the web assets. Any
		// failure while creating it is ignored.
		if (android.os.Environment.MEDIA_MOUNTED
				.equals(android.os.Environment.getExternalStorageState())) {
			try {
				File dir = new File(FileUtil.APP_PATH);
				dir.mkdirs();
				File file = new File(FileUtil.APP_PATH + "/.nomedia");
				file.createNewFile();
			} catch (Exception e) {

			}
			super.loadUrl("file://" + FileUtil.APP_PATH + "/" + lastestName
					+ "/m/index-phonegap.html");

		} else {
			try {
				File dir = new File(FileUtil.DEVICE_PATH);
				dir.mkdirs();
				File file = new File(FileUtil.DEVICE_PATH + "/.nomedia");
				file.createNewFile();
			} catch (Exception e) {

			}
			super.loadUrl("file://" + FileUtil.DEVICE_PATH + "/"
					+ lastestName + "/m/index-phonegap.html");
		}

		// Read before the update below, so the superseded folder can be deleted after the new page
		// has been requested.
		String currentVersion = SharedPreferenceSetting
				.getPhoneCurrentVersion(this, prefrenceKey);

		try {
			FileUtil.delFilePath(FileUtil.APP_PATH + "/" + currentVersion);
		} catch (IOException e) {
			e.printStackTrace();
		}
		SharedPreferenceSetting.setPhoneCurrentVersion(this, lastestName,
				prefrenceKey);

		SharedPreferenceSetting.setPhonePrvVersion(this, lastestName,
				prefrenceKey);

	}

	/**
	 * Loads the current version's index page and builds the screen. The layout is set after
	 * loadUrl(), then Cordova's root view is moved into webviewLayout. Constant.isFirstTime is
	 * read before setisFirstTime("No") resets the flag, so the page still sees "Yes" once after a
	 * fresh unpack or update. The method ends with an update check and closes any loading dialog.
	 */
	private void access() {
		SharedPreferenceSetting.getInstance(this.getSharedPreferences(
				SharedPreferenceSetting.settingName, MainActivity.MODE_PRIVATE));
		boolean bZoomImage = true;
		String fileName = SharedPreferenceSetting.getPhoneCurrentVersion(this,
				prefrenceKey);
		Constant.currentVersion = fileName;

		Constant.isFirstTime = SharedPreferenceSetting.getIsFirstTime(this,
				prefrenceKey);

		Constant.bolZoomImage = bZoomImage;

		if (android.os.Environment.MEDIA_MOUNTED
				.equals(android.os.Environment.getExternalStorageState())) {
			try {
				File dir = new File(FileUtil.APP_PATH);
				dir.mkdirs();
				File file = new File(FileUtil.APP_PATH + "/.nomedia");
				file.createNewFile();
			} catch (Exception e) {

			}

			super.loadUrl("file://" + FileUtil.APP_PATH + "/" + fileName
					+ "/m/index-phonegap.html");

		} else {
			try {
				File dir = new File(FileUtil.DEVICE_PATH);
				dir.mkdirs();
				File file = new File(FileUtil.DEVICE_PATH + "/.nomedia");
				file.createNewFile();
			} catch (Exception e) {

			}
			super.loadUrl("file://" + FileUtil.DEVICE_PATH + "/"
					+ fileName + "/m/index-phonegap.html");
		}

		super.setContentView(R.layout.main);

		startupLayout = (AbsoluteLayout) this.findViewById(R.id.startupLayout);
		webviewLayout = (LinearLayout) this.findViewById(R.id.webviewLayout);
		webviewLayout.addView(root);

		// Appends a suffix to the platform's agent string rather than replacing it, so pages can
		// detect this shell.
		appView.getSettings().setUserAgentString(
				appView.getSettings().getUserAgentString()
						+ "-android-phone-appon");

		appView.getSettings().setAppCacheEnabled(false);
		appView.setVerticalScrollBarEnabled(false);
		appView.setHorizontalScrollBarEnabled(false);
		appView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		this.setisFirstTime("No");

		upgradeCheck();

		handler.sendEmptyMessage(CLOSE_LOADING_HANDLE);
	}

	/**
	 * Returns true when any network reported by the connectivity service is CONNECTED. A null
	 * array counts as offline.
	 */
	private boolean checkNetWork(Activity activity) {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Throws NullPointerException when reference is null, with the error_config string formatted
	 * with the given name.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(getString(R.string.error_config,
					name));
		}
	}

	/**
	 * Sets up push messaging. It checks the device and the manifest for the push library,
	 * registers the display receiver, then either requests a registration id or, if one already
	 * exists, sends it to the app server. A missing Play Store only shows a toast, and setup
	 * continues after it.
	 */
	private void checkPushSetting() {

		checkNotNull("http://push.example/push/mobileObjectFeed.action", "SERVER_URL");
		checkNotNull(CommonUtilities.SENDER_ID, "SENDER_ID");
		// Make sure the device has the proper dependencies.

		try {

			GCMRegistrar.checkDevice(this);

		} catch (UnsupportedOperationException uoe) {

			Log.e(TAG, "uoe:" + uoe.getMessage());

			Toast.makeText(
					this,
					"Please install Google Play Store Application first, for using Google Push Service. ",
					Toast.LENGTH_LONG).show();
		}

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);

		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				CommonUtilities.DISPLAY_MESSAGE_ACTION));

		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(this);

		// Check if regid already presents
		if (regId.equals("")) {

			// Register with GCM
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);

		} else {
			// Device is already registered on GCM Server
			if (GCMRegistrar.isRegisteredOnServer(this)) {

				// Already registered on the server: the id is sent again on a plain thread that is
				// neither tracked nor cancelled.
				new Thread(new Runnable() {

					@Override
					public void run() {
						ServerUtilities.register(getApplicationContext(), regId);
					}
				}

				).start();

			} else {

				final Context context = this;
				// Not yet registered on the server: the task is kept in mRegisterTask so
				// onDestroy() can cancel it, and the task clears the field itself when it
				// finishes.
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						// Register on our server
						ServerUtilities.register(context, regId);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}
		}
	}

	/**
	 * Picks the bundled content zip among the assets under "web"; when several names contain
	 * "-all.zip", the last one listed wins. appId is the text between "web/" and the first dash,
	 * and prefrenceKey is the text after "Android-" up to the last dash. Example:
	 * "web/12-Android-5-all.zip" gives appId 12 and key "5". If no asset matches, "m.zip" has no
	 * dash and the substring call throws.
	 */
	private void getAppVersion() {

		String[] fileNames = null;
		try {

			fileNames = getAssets().list("web");

			if (fileNames.length > 0) {
				for (String filename : fileNames) {
					if (filename.indexOf("-all.zip") > -1) {
						accessFileName = "web/" + filename;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Start index 4 skips the "web/" prefix added above.
		appId = Integer.parseInt(accessFileName.substring(4,
				accessFileName.indexOf("-")));

		prefrenceKey = accessFileName.substring(accessFileName.indexOf("Android-") + 8,
				accessFileName.lastIndexOf("-"));
		System.out.println("packVersion:" + prefrenceKey);

	}

	/**
	 * Unpacks the bundled zip on first launch or after the settings were cleared. On the very
	 * first access it also deletes a leftover APP_PATH/<package> tree. It then posts
	 * COPY_COMPLETE_HANDLE before CLOSE_LOADING_HANDLE, so handler runs access() before that close
	 * message.
	 */
	private void initData() {
		SharedPreferenceSetting.getInstance(this.getSharedPreferences(
				SharedPreferenceSetting.settingName, MainActivity.MODE_PRIVATE));

		boolean isFirstAccess = SharedPreferenceSetting
				.getPhoneFirstAccess(this, prefrenceKey);

		if (isFirstAccess) {

			File rootDir = new File(FileUtil.APP_PATH + "/"
					+ this.getPackageName());
			System.out.println("rootDir:" + rootDir.getAbsolutePath());
			if (rootDir.exists()) {
				try {
					FileUtil.delFilePath(rootDir.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			SharedPreferenceSetting.setPhoneFirstAccess(this, false,
					prefrenceKey);
		}

		boolean isCopyComplete = SharedPreferenceSetting
				.getPhoneCompleteCopy(this, prefrenceKey);

		if (!isCopyComplete) {
			// Example: package "p" with key "5" gives the folder name "p/m5", the same form
			// unzipNewData() builds from a server pack version.
			String fileName = getPackageName() + "/m" + prefrenceKey;
			System.out.println("filedir:" + fileName);

			if (android.os.Environment.MEDIA_MOUNTED
					.equals(android.os.Environment.getExternalStorageState())) {
				ZipUtils.assetsUnzip(this, accessFileName, FileUtil.APP_PATH
						+ "/" + fileName + "/");
			} else {
				ZipUtils.assetsUnzip(this, accessFileName,
						FileUtil.DEVICE_PATH + "/"
								+ fileName + "/");
			}

			// The same folder name is stored as previous, current and latest, so later swaps start
			// from a consistent state.
			SharedPreferenceSetting.setAppId(this, appId, prefrenceKey);

			SharedPreferenceSetting.setPhonePrvVersion(this, fileName,
					prefrenceKey);

			SharedPreferenceSetting.setPhoneCurrentVersion(this, fileName,
					prefrenceKey);

			SharedPreferenceSetting.setPhoneLastestVersion(this, fileName,
					prefrenceKey);

			SharedPreferenceSetting.setPhoneCompleteCopy(this, true,
					prefrenceKey);

			SharedPreferenceSetting
					.setIsFirstTime(this, "Yes", prefrenceKey);

			// The key is parsed back into the stored pack version, which callback() compares with
			// the server's pack version.
			SharedPreferenceSetting.setPhonePackVersion(this,
					Integer.parseInt(prefrenceKey), prefrenceKey);

			handler.sendEmptyMessage(COPY_COMPLETE_HANDLE);

		}

		handler.sendEmptyMessage(CLOSE_LOADING_HANDLE);
	}

	/**
	 * Clears all stored settings, shows the initialise dialog, and runs initData() on a worker
	 * thread so the unpack does not block the main thread; results come back through handler.
	 */
	private void initUI() {

		SharedPreferenceSetting.clearData(this);

		showDialog(INITIALIZE_DIALOG);

		new Thread() {
			public void run() {

				initData();

			}
		}.start();

	}

	/**
	 * Reload web elements when user unzip the new version.
	 * 
	 * @param versionName
	 */
	private void reloadData(String versionName) {

		// Chooses the base folder the same way access() does. versionName must already contain
		// m/index-phonegap.html.
		if (android.os.Environment.MEDIA_MOUNTED
				.equals(android.os.Environment.getExternalStorageState())) {

			super.loadUrl("file://" + FileUtil.APP_PATH + "/" + versionName
					+ "/m/index-phonegap.html");

		} else {

			super.loadUrl("file://" + FileUtil.DEVICE_PATH + "/"
					+ versionName + "/m/index-phonegap.html");

		}

	}

	/**
	 * Records the server's binary and pack versions as the installed ones, so the next check
	 * compares against them. callback() calls it when no download is needed, and again just before
	 * a successful download is handled.
	 */
	private void saveResponseData(ProductVersionVo pvo) {
		SharedPreferenceSetting.getInstance(this.getSharedPreferences(
				SharedPreferenceSetting.settingName, MainActivity.MODE_PRIVATE));

		// save the db packVersion and build verison
		SharedPreferenceSetting.setPhoneBinaryVersion(this,
				pvo.getBinaryVersion(), prefrenceKey);
		SharedPreferenceSetting.setPhonePackVersion(this, pvo.getPackVersion(),
				prefrenceKey);

	}

	/**
	 * Installs a downloaded pack. The file is renamed from its ".tmp" name if one exists, unzipped
	 * in place, and recorded as the latest version with the tips flag set. It then removes a
	 * recorded failed folder that differs from the new one. It also deletes the previous folder
	 * when that differs from current, moving previous up to current, and finally deletes the zip.
	 * An IOException skips the remaining deletions.
	 */
	private void unzipNewData() {
		// Example: pack URL "p/8.zip" with pack version 8 and package "x" gives folder "x/m8" and
		// file "8.zip".
		int pos = pvo.getPackUrl().lastIndexOf("/");
		String fileName = getPackageName() + "/m" + pvo.getPackVersion();
		String sFileName = pvo.getPackUrl().substring(pos + 1);
		// 重命名
		File file = new File(FileUtil.APP_PATH + "/" + fileName + "/"
				+ sFileName + ".tmp");
		if (file.exists()) {
			file.renameTo(new File(FileUtil.APP_PATH + "/" + fileName + "/"
					+ sFileName));
		}
		// 解压
		if (android.os.Environment.MEDIA_MOUNTED
				.equals(android.os.Environment.getExternalStorageState())) {
			ZipUtils.unzip(FileUtil.APP_PATH + "/" + fileName + "/" + sFileName,
					FileUtil.APP_PATH + "/" + fileName + "/");
		} else {
			ZipUtils.unzip(FileUtil.APP_PATH + "/" + fileName + "/" + sFileName,
					FileUtil.DEVICE_PATH + "/"
							+ fileName + "/");
		}

		// update the lastest version;

		SharedPreferenceSetting.getInstance(this.getSharedPreferences(
				SharedPreferenceSetting.settingName, MainActivity.MODE_PRIVATE));
		SharedPreferenceSetting.setPhoneLastestVersion(this, fileName,
				prefrenceKey);

		// Set first time display the tips view!
		SharedPreferenceSetting
				.setIsFirstTime(this, "Yes", prefrenceKey);

		// delete the previous version
		String prvFileName = SharedPreferenceSetting.getPhonePrvVersion(this,
				prefrenceKey);
		System.out.println("prvFileName:" + prvFileName);

		String currentVersion = SharedPreferenceSetting
				.getPhoneCurrentVersion(this, prefrenceKey);

		String failedPackVersion = SharedPreferenceSetting
				.getFailedPhoneLastestVersion(this, prefrenceKey);

		try {

			if (failedPackVersion != null && !"".equals(failedPackVersion)
					&& fileName != null && !"".equals(fileName)
					&& !failedPackVersion.equals(fileName)) {

				FileUtil.delFilePath(FileUtil.APP_PATH + "/" + failedPackVersion);

				SharedPreferenceSetting.setFailedPhoneLastestVersion(this, "",
						prefrenceKey);
			}

			// Example: previous "x/m6" and current "x/m7" means x/m6 is deleted and previous
			// becomes "x/m7". LoadingNewData() deletes x/m7 itself once x/m8 is loaded.
			if (prvFileName != null && !"".equals(prvFileName)
					&& currentVersion != null && !"".equals(currentVersion)
					&& !prvFileName.equals(currentVersion)) {

				FileUtil.delFilePath(FileUtil.APP_PATH + "/" + prvFileName);

				SharedPreferenceSetting.setPhonePrvVersion(this, currentVersion,
						prefrenceKey);

			}

			FileUtil.delFile(FileUtil.APP_PATH + "/" + fileName + "/"
					+ sFileName);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends an "update" request for the stored app id when more than 3,600,000 ms have passed
	 * since the stored last-check time; callback() receives the answer. Example: last check
	 * 1,000,000 and now 4,000,000 sends no request, while now 5,000,000 does. Returns whether a
	 * request was sent.
	 */
	private boolean upgradeCheck() {
		boolean bolChecked = false;
		long checktime = 0;
		SharedPreferenceSetting.getInstance(this.getSharedPreferences(
				SharedPreferenceSetting.settingName, MainActivity.MODE_PRIVATE));

		checktime = SharedPreferenceSetting.getLastCheckTime(this,
				prefrenceKey);

		System.out.println("lastchecktime:" + checktime);

		long now = System.currentTimeMillis();
		if (now - checktime > 60 * 60 * 1000) {
			bolChecked = true;
			int appid = SharedPreferenceSetting.getAppId(this, prefrenceKey);
			String reqGetUrl = Constant.getServerCheckUpdateUrl(appid + "");

			DataProcessor.getInstance().reqGet(reqGetUrl, "update", this);

		}

		return bolChecked;
	}

	private boolean validateEmail(String email) {
		return email
				.matches("[a-zA-Z0-9_\\-]{1,}@[a-zA-Z0-9_\\-]{1,}\\.[a-zA-Z0-9_\\-.]{1,}");
	}

	/**
	 * Handles DataProcessor results. For "update", a forceUpgrade of 1 or more leads to a store
	 * dialog whose buttons both close the app. Otherwise a binary version that differs from the
	 * stored one and is above 1 offers an optional store upgrade. Failing both, a higher server
	 * pack version prompts a download; if the pack is not newer, the versions are just stored. For
	 * "download", success stores the versions and installs the pack, and anything else closes the
	 * bar and reports failure.
	 */
	public void callback(String type, int status, Object data) {
		Log.e("MainActivity", "callback ----  type:" + type + "   position:" + status
				+ "  obj:" + data);
		// post
		if ("update".equals(type)) {
			if (data instanceof JSONObject) {
				try {

					pvo = new ProductVersionVo(((JSONObject) data)
							.getJSONObject("product"));
					SharedPreferenceSetting.getInstance(this
							.getSharedPreferences(SharedPreferenceSetting.settingName,
									MainActivity.MODE_PRIVATE));
					int savedSDKVersion = SharedPreferenceSetting
							.getPhoneBinaryVersion(this, prefrenceKey);
					int packVersion = SharedPreferenceSetting
							.getPhonePackVersion(this, prefrenceKey);

					System.out.println("packVersion:" + packVersion
							+ " pvo.getPackVersion():" + pvo.getPackVersion()
							+ "savedSDKVersion:" + savedSDKVersion);
					Constant.forceUpgradeUrl = pvo.getStoreUrl();
					// Check if needed to force upgrade.

					if (pvo.getForceUpgrade().intValue() >= 1) {

						handler.sendEmptyMessage(FORCE_UPGRADE_HANDLE);
					} else if (pvo.getForceUpgrade().intValue() < 1) {

						// system upgrade
						if (savedSDKVersion != pvo.getBinaryVersion()) {

							// Example: stored binary 2, server binary 3 and forceUpgrade 0 give
							// CHOOSE_UPGRADE_HANDLE. Server binary 1 with stored 2 skips the store
							// prompt and compares pack versions, as the equal-binary branch does.
							if (pvo.getBinaryVersion() > 1) {

								Constant.binaryVersion = pvo.getBinaryVersion();
								handler.sendEmptyMessage(CHOOSE_UPGRADE_HANDLE);
							} else {

								if (packVersion < pvo.getPackVersion()
										.intValue()) {
									handler.sendEmptyMessage(DOWNLOAD_VERSION_HANDLE);

								} else {
									saveResponseData(pvo);
								}
							}

						} else {
							// data upgrade
							if (packVersion < pvo.getPackVersion().intValue()) {
								handler.sendEmptyMessage(DOWNLOAD_VERSION_HANDLE);
							} else {
								saveResponseData(pvo);
							}

						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
		// download callback
		if ("download".equals(type)
				&& data instanceof DataProcessor.DownloadStatus) {

			if (data == DataProcessor.DownloadStatus.NET_SUCCESS) {
				saveResponseData(pvo);
				handler.sendEmptyMessage(DOWNLOAD_SUCCESS_HANDLE);
			} else {
				if (null != increProgress && increProgress.isShowing()) {
					increProgress.dismiss();
				}

				handler.sendEmptyMessage(DOWNLOAD_ERROR_HANDLE);
			}
		}

	}

	/**
	 * Returns the stored tips flag for this pack key: "Yes" after an unpack or update, "No" once
	 * access() has run.
	 */
	public String getIsFirstTime() {
		SharedPreferenceSetting.getInstance(this.getSharedPreferences(
				SharedPreferenceSetting.settingName, MainActivity.MODE_PRIVATE));
		return SharedPreferenceSetting.getIsFirstTime(this, prefrenceKey);
	}

	/**
	 * Builds a WebVersionVo from XML whose root holds ProductVersion, AppId, Server and
	 * CheckingList elements, and stores ProductVersion under the force-upgrade preference. Any
	 * parse error, missing element or non-numeric value is rethrown as a RuntimeException.
	 */
	public WebVersionVo parse(InputStream inputStream) {

		WebVersionVo wvVo = new WebVersionVo();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		List<FileVo> checkingList = new ArrayList<FileVo>();
		try {

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(inputStream);

			Element root = document.getDocumentElement();

			Integer productVersion = Integer.parseInt(root
					.getElementsByTagName("ProductVersion").item(0)
					.getFirstChild().getNodeValue());
			wvVo.setProductVersion(productVersion);

			SharedPreferenceSetting.getInstance(this.getSharedPreferences(
					SharedPreferenceSetting.settingName, MainActivity.MODE_PRIVATE));

			SharedPreferenceSetting.setPhoneForceUpgrade(this,
					productVersion, prefrenceKey);

			wvVo.setAppId(Integer.parseInt(root.getElementsByTagName("AppId")
					.item(0).getFirstChild().getNodeValue()));
			wvVo.setServer(root.getElementsByTagName("Server").item(0)
					.getFirstChild().getNodeValue());

			// Set checkinglist
			NodeList listNodes = root.getElementsByTagName("CheckingList");
			for (int j = 0; j < listNodes.getLength(); j++) {
				NodeList fileNodes = listNodes.item(j).getChildNodes();
				for (int k = 0; k < fileNodes.getLength(); k++) {
					// Each child of a CheckingList holds key and version children. Children with
					// no child nodes, such as whitespace text between elements, fail the length
					// test below and are skipped.
					NodeList fileProps = fileNodes.item(k).getChildNodes();
					FileVo file = new FileVo();
					for (int f = 0; f < fileProps.getLength(); f++) {
						Node prop = fileProps.item(f);
						String propName = prop.getNodeName();
						if (propName.equalsIgnoreCase("key"))
							file.setKey(prop.getFirstChild().getNodeValue());
						if (propName.equalsIgnoreCase("version"))
							file.setVersion(Integer.parseInt(prop
									.getFirstChild().getNodeValue()));
					}
					if (fileProps.getLength() > 0)
						checkingList.add(file);
				}
			}

			wvVo.setCheckingList(checkingList);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return wvVo;
	}

	/**
	 * Stores the tips flag under the current pack key; access() sets it to "No".
	 */
	public void setisFirstTime(String isFirstTime) {
		SharedPreferenceSetting.getInstance(this.getSharedPreferences(
				SharedPreferenceSetting.settingName, MainActivity.MODE_PRIVATE));
		SharedPreferenceSetting.setIsFirstTime(this, isFirstTime,
				prefrenceKey);

	}

	/**
	 * Builds the dialogs that showDialog() asks for. The activity caches each returned dialog per
	 * id, so these builders run once per id. CONFIRMUPDATE calls this method directly for
	 * DOWNLOAD_DIALOG, which bypasses that cache and builds a fresh bar for each download.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		// Returns straight away, unlike the other cases.
		case LOADING_DIALOG:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			progressDialog = new ProgressDialog(this);

			String title = getResources().getString(R.string.loading);

			progressDialog.setMessage(title);

			progressDialog.setOnKeyListener(dialogListener);

			return progressDialog;

		case INITIALIZE_DIALOG:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = new ProgressDialog(this);
			title = getResources().getString(R.string.initialize);

			progressDialog.setMessage(title);

			// Consumes the back key-down so the initialise dialog cannot be dismissed while the
			// unpack runs.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						return true;
					}
					return false;
				}
			}

			);

			dialog = progressDialog;
			break;
		case QUIT_SYSTEM_DIALOG:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			alertDialog = new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.app_name))
					.setMessage("Do you want to quit the application?")
					.setPositiveButton("Confirm",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									MainActivity.this.finish();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();

			alertDialog.setOnKeyListener(dialogListener);

			dialog = alertDialog;

			break;

		case FORCE_UPGRADE_DIALOG:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			alertDialog = new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.app_name))
					.setMessage(
							"There is a new version for this app. Please download")
					.setPositiveButton("Upgrade",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Uri uri = Uri
											.parse(Constant.forceUpgradeUrl);
									Intent it = new Intent(Intent.ACTION_VIEW,
											uri);
									MainActivity.this.startActivity(it);
									MainActivity.this.finish();

								}
							})
					.setNegativeButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									MainActivity.this.finish();
								}
							}).create();

			alertDialog.setOnKeyListener(dialogListener);

			dialog = alertDialog;

			break;
		case CHOOSE_UPGRADE_DIALOG:
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			alertDialog = new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.app_name))
					.setMessage(
							"There is a new version for this app. Do you want to update?")
					.setPositiveButton("Upgrade",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Uri uri = Uri
											.parse(Constant.forceUpgradeUrl);
									Intent it = new Intent(Intent.ACTION_VIEW,
											uri);
									MainActivity.this.startActivity(it);
									MainActivity.this.finish();

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// Cancel stores the offered binary version as installed, so
									// the next check's binary comparison matches and this prompt
									// is not shown again for that version. It then continues with
									// the same pack comparison that callback() uses.
									SharedPreferenceSetting
											.getInstance(MainActivity.this
													.getSharedPreferences(
															SharedPreferenceSetting.settingName,
															MainActivity.MODE_PRIVATE));

									SharedPreferenceSetting
											.setPhoneBinaryVersion(
													MainActivity.this,
													Constant.binaryVersion,
													prefrenceKey);

									if (pvo != null) {
										int packVersion = SharedPreferenceSetting
												.getPhonePackVersion(
														MainActivity.this,
														prefrenceKey);
										if (packVersion < pvo.getPackVersion()
												.intValue()) {

											handler.sendEmptyMessage(DOWNLOAD_VERSION_HANDLE);

										} else {
											saveResponseData(pvo);
										}
									}

								}
							}).create();

			alertDialog.setOnKeyListener(dialogListener);

			dialog = alertDialog;

			break;

		case DOWNLOAD_DIALOG:

			// Goes from 0 to 100 and cannot be cancelled by the back key; only its Cancel button
			// ends it early.
			increProgress = new ProgressDialog(this);
			increProgress.setIcon(android.R.drawable.ic_menu_more);

			title = getResources().getString(R.string.download);
			increProgress.setTitle(title);
			increProgress.setIndeterminate(false);
			increProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			increProgress.setMax(100);
			increProgress.setButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Detaches the download from handler, then does the same failed-folder
							// bookkeeping as the download error case, marking this attempt as
							// failed.
							DataProcessor.clearHandler();
							SharedPreferenceSetting.getInstance(MainActivity.this
									.getSharedPreferences(SharedPreferenceSetting.settingName,
											MainActivity.MODE_PRIVATE));

							String failedPackVersion = SharedPreferenceSetting
									.getFailedPhoneLastestVersion(
											MainActivity.this, prefrenceKey);

							if (failedPackVersion != null
									&& !"".equals(failedPackVersion)
									&& !failedPackVersion
											.equals(failedLastestVersion)) {
								try {
									FileUtil.delFilePath(FileUtil.APP_PATH
											+ "/" + failedPackVersion);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							SharedPreferenceSetting
									.setFailedPhoneLastestVersion(
											MainActivity.this,
											failedLastestVersion, prefrenceKey);

						}
					});
			increProgress.setCancelable(false);
			// Reset so that the first progress message with an arg1 above 0 moves the bar.
			incrementProgress = 0;
			dialog = increProgress;

			break;
		case CONFIRMUPDATE:

			alertDialog = new AlertDialog.Builder(MainActivity.this)
					.setTitle(getString(R.string.app_name))
					.setMessage(
							"There is a new update. Would you like to download it it?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									alertDialog.dismiss();
									// Nothing is downloaded when the pack URL is blank. The file
									// name is the URL's last segment, and the target folder
									// <package>/m<packVersion> is also kept in
									// failedLastestVersion for failure cleanup.
									if (pvo.getPackUrl() != null
											&& !"".equals(pvo.getPackUrl()
													.trim())) {
										int pos = pvo.getPackUrl().lastIndexOf(
												"/");

										String fileName = pvo.getPackUrl()
												.substring(pos + 1);

										String failedPackVersion = getPackageName()
												+ "/m" + pvo.getPackVersion();

										MainActivity.this.failedLastestVersion = failedPackVersion;

										// Shown directly rather than through showDialog(), so
										// increProgress is replaced on each download.
										onCreateDialog(DOWNLOAD_DIALOG).show();

										DataProcessor
												.getInstance()
												.reqDownload(
														MainActivity.this,
														"https://app.example/"
																+ pvo.getPackUrl(),
														fileName, "download",
														0, false, handler,
														MainActivity.this,
														failedPackVersion);

									}

								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									alertDialog.dismiss();
								}
							}).create();

			// Swallows the back key-down so the prompt needs an explicit Yes or No.
			alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						return true;
					}
					return false;
				}
			}

			);

			dialog = alertDialog;

			break;

		default:
			dialog = super.onCreateDialog(id);

		}

		return dialog;
	}

	/**
	 * Shared key listener that returns false for every key, leaving each key to the dialog's
	 * default handling.
	 */
	final DialogInterface.OnKeyListener dialogListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
			}
			return false;
		}

	};

	/**
	 * Stops delivery of download events to handler and dismisses any open prompt. If the download
	 * bar is still showing, the download counts as abandoned and gets the same failed-folder
	 * bookkeeping as a failure.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		DataProcessor.clearHandler();

		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}

		if (increProgress != null && increProgress.isShowing()) {
			increProgress.dismiss();

			SharedPreferenceSetting.getInstance(this.getSharedPreferences(
					SharedPreferenceSetting.settingName, MainActivity.MODE_PRIVATE));

			String failedPackVersion = SharedPreferenceSetting
					.getFailedPhoneLastestVersion(this, prefrenceKey);

			if (failedPackVersion != null && !"".equals(failedPackVersion)
					&& !failedPackVersion.equals(failedLastestVersion)) {
				try {
					FileUtil.delFilePath(FileUtil.APP_PATH + "/"
							+ failedPackVersion);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			SharedPreferenceSetting.setFailedPhoneLastestVersion(this,
					failedLastestVersion, prefrenceKey);

		}
		System.out.println("call onPause()........");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Request code 1 together with result code 1 rebuilds the page through access().
		if (requestCode == 1 && resultCode == 1) {
			System.out.println("on activity result...........................");
			access();
		}
		super.onActivityResult(requestCode, resultCode, intent);

	}

	/**
	 * getAppVersion() must set prefrenceKey before any preference lookup. A first launch, or a
	 * missing index page for the latest version, goes through initUI(); otherwise latest is
	 * promoted to current and access() loads it. The plugin receiver, offline notice, status
	 * service and push setup follow on either path.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Sets Cordova's splash image before any page is loaded.
		super.setIntegerProperty("splashscreen", R.drawable.bootupappx);

		CommonUtilities.DeviceId = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);


		System.out.println("call onCreate..............");

		getAppVersion();

		// Display the loading screen first!
		boolean isCopyComplete = SharedPreferenceSetting
				.getPhoneCompleteCopy(this, prefrenceKey);

		if (!isCopyComplete) { // Init the view when first access.

			super.setContentView(R.layout.main);
			initUI();

		} else { // Load web elements to ui directly.

			System.out.println("start onCreate..............");

			// /////////////////////////////
			// Check if the webPages is right.
			// /////////////////////////////
			SharedPreferenceSetting.getInstance(this.getSharedPreferences(
					SharedPreferenceSetting.settingName, MainActivity.MODE_PRIVATE));
			String lastestName = SharedPreferenceSetting
					.getPhoneLastestVersion(this, prefrenceKey);
			String currentName = SharedPreferenceSetting
					.getPhoneCurrentVersion(this, prefrenceKey);

			System.out.println("lastestName:" + lastestName + "  currentName:"
					+ currentName);

			// Promotes the latest recorded version to current, so a pack installed in an earlier
			// session is used from this launch on.
			SharedPreferenceSetting.setPhoneCurrentVersion(this, lastestName,
					prefrenceKey);

			String fileName = SharedPreferenceSetting
					.getPhoneCurrentVersion(this, prefrenceKey);

			if (android.os.Environment.MEDIA_MOUNTED
					.equals(android.os.Environment.getExternalStorageState())) {

				File file = new File(FileUtil.APP_PATH + "/" + fileName
						+ "/m/index-phonegap.html");

				// A missing index page means the stored version cannot be shown, so everything is
				// unpacked again from the assets.
				if (file.exists()) {
					access();
				} else {
					super.setContentView(R.layout.main);
					initUI();
				}

			} else {
				File file = new File(FileUtil.DEVICE_PATH + "/"
						+ fileName + "/m/index-phonegap.html");
				if (file.exists()) {
					access();
				} else {
					super.setContentView(R.layout.main);
					initUI();
				}

			}

		}

		System.out.println("" + getPackageName());

		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.BROADCAST_INTENTFILTER);

		registerReceiver(pluginReceiver, filter);

		if (!checkNetWork(this)) {
			handler.sendEmptyMessage(NETWORK_STATUS);
		}

		Intent startIntent = new Intent(MainActivity.this,
				AppStatusServices.class);

		startService(startIntent);

		checkPushSetting();

	}

	/**
	 * Undoes onCreate()'s registrations: both receivers, the pending server registration task, the
	 * push library's state and the status service. mHandleMessageReceiver is unregistered without
	 * a check, so checkPushSetting() must have registered it.
	 */
	@Override
	public void onDestroy() {

		if (pluginReceiver != null) {
			unregisterReceiver(pluginReceiver);
			pluginReceiver = null;
		}

		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}

		unregisterReceiver(mHandleMessageReceiver);
		System.out.println("call onDestroy()........");

		GCMRegistrar.onDestroy(getApplicationContext());

		Intent stopIntent = new Intent(MainActivity.this,
				AppStatusServices.class);

		stopService(stopIntent);

		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Repeats the hourly-throttled update check each time the activity returns after being
		// stopped.
		upgradeCheck();

	}

	/**
	 * Intercepts view intents, comparing the action case-insensitively with the view action
	 * string. Data starting with mailto:, or shaped like an address, is dropped. http URLs, apart
	 * from one excluded prefix, open in an in-app browser dialog. Other view intents set
	 * Constant.isEBP and pass through, and everything else passes through unchanged.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		Log.e(TAG, "startActivityForResult:intent:action:" + intent.getAction()
				+ "  data:" + intent.getDataString() + "   requestCode:"
				+ requestCode);

		String action = "android.intent.action.view";
		if (intent != null
				&& intent.getAction() != null
				&& intent.getAction().equalsIgnoreCase(action)
				&& intent.getDataString() != null
				&& (intent.getDataString().startsWith("mailto:") || validateEmail(intent
						.getDataString()))) {
			// mail addresses are not started from here

		} else if (intent != null
				&& intent.getAction() != null
				&& intent.getAction().equalsIgnoreCase(action)
				&& intent.getDataString() != null
				&& intent.getDataString().startsWith("http")
				&& !intent.getDataString().startsWith("http://www.youtube.com")) {

			// The spinner stays up until the first page finishes loading, and only then is the
			// browser dialog shown. Cancelling the spinner stops the load.
			myProgressDialog = ProgressDialog.show(this, "", "Loading...",
					true);

			myProgressDialog.setCancelable(true);

			final Dialog dialog = new Dialog(this.getActivity(),
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.web_dialog);

			ImageView closeButton = (ImageView) dialog
					.findViewById(R.id.webview_close);
			closeButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			final WebView wb = (WebView) dialog.findViewById(R.id.webview);

			myProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							wb.stopLoading();
						}
					});
			final ImageView backButton = (ImageView) dialog
					.findViewById(R.id.webview_back);
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					wb.goBack();
				}
			});

			wb.getSettings().setJavaScriptEnabled(true);
			wb.getSettings().setDomStorageEnabled(true);
			wb.getSettings().setLoadWithOverviewMode(true);
			wb.getSettings().setUseWideViewPort(true);
			wb.getSettings().setSupportZoom(true);
			wb.getSettings().setBuiltInZoomControls(true);

			wb.loadUrl(intent.getDataString());
			wb.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {

					// Only the first finished page shows the dialog; later pages find the spinner
					// already dismissed and only update the back button.
					if (null != myProgressDialog && myProgressDialog.isShowing()) {
						myProgressDialog.dismiss();
						dialog.show();
					}

					if (wb.canGoBack()) {
						backButton.setVisibility(View.VISIBLE);
					} else {
						backButton.setVisibility(View.GONE);
					}

				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {

					Toast.makeText(getActivity(), "Oh no! " + description,
							Toast.LENGTH_SHORT).show();

				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// tel: opens the dialer and mailto: becomes a send intent built from the
					// MailTo fields. http(s) loads in this view, and any other scheme does nothing
					// because every path returns true.
					if (url.startsWith("tel:")) {
						Intent dialIntent = new Intent(Intent.ACTION_DIAL,
								Uri.parse(url));
						startActivity(dialIntent);
						return true;
					} else if (url.startsWith("mailto:")) {

						MailTo mt = MailTo.parse(url);
						Intent i = new Intent(Intent.ACTION_SEND);
						i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt
								.getTo() });
						i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
						i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
						i.putExtra(Intent.EXTRA_CC, mt.getCc());
						i.setType("message/rfc822");
						startActivity(i);
						return true;

					} else if (url.startsWith("http:")
							|| url.startsWith("https:")) {

						view.loadUrl(url);
					}
					return true;
				}

			});

			dialog.setCancelable(true);

		} else if (intent != null
				&& intent.getAction() != null
				&& intent.getAction().equalsIgnoreCase(action)) {
			System.out.println("other app.......");

			// Sets the Constant.isEBP flag before handing the intent to the base class.
			Constant.isEBP = true;
			super.startActivityForResult(intent, requestCode);
		} else {
			super.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Server registration task from checkPushSetting(). It is null when none is pending and is
	 * cancelled in onDestroy().
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;

}
