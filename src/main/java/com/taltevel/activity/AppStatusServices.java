/*
 * Runs as a background service that checks the running process list about once a second and copies
 * whether this app's process is in the foreground into the shared flag Constant.isAppOnForeground.
 * onStartCommand fills in the activity manager and package name before starting the polling
 * thread, because isAppOnForeground reads both. The loop ends only when onDestroy sets isStop;
 * each start request spawns its own polling thread.
 */
package com.taltevel.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taltevel.frame.data.constant.Constant;

import java.util.List;

/**
 * AppOn服务
 */
public class AppStatusServices extends Service {

	private ActivityManager activityManager;
	private String packageName;
	/**
	 * Read by every polling thread and set only by onDestroy, so all loops exit on their next pass
	 * after the service is destroyed.
	 */
	private boolean isStop = false;

	/*******
	 * 程序是否在前台运行
	 * 
	 * @return
	 */
	public boolean isAppOnForeground() {

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// getRunningAppProcesses can return null; that case counts as not in the foreground.
		if (appProcesses != null) {
			for (RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}

			}

		}
		return false;

	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		isStop = true;

	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		packageName = getPackageName();
		new Thread() {

			@Override
			public void run() {

				try {
					while (!isStop) {
						Thread.sleep(1000);
						if (isAppOnForeground()) {
							Constant.isAppOnForeground = true;
						} else {
							Constant.isAppOnForeground = false;

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.start();

		return super.onStartCommand(intent, flags, startId);

	}

}
