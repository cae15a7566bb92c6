/*
 * Holds the push-related constants and the device id, which BootupActivity sets from ANDROID_ID.
 * displayMessage broadcasts a string under DISPLAY_MESSAGE_ACTION and stores it under
 * EXTRA_MESSAGE. Receivers registered for that action read the text from that extra.
 */
package com.taltevel.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 推送--定义客户端常用的变量
 */
public final class CommonUtilities {

	// **********************************************************************
	// ********************** CONFIG SETTINGS *******************************
	// **********************************************************************
	/**
	 * 谷歌云推送注册id
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * 平台推送消息url
	 */
	public static final String SERVER_URL = "http://m.push.example/push.appsquare/mobileObjectFeed.action";

	/**
	 * Tag用于调试日志消息
	 */
	static final String TAG = "AlraTecPush";

	/**
	 * 意图过滤器 用于广播消息
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.taltevel.frame.push.DISPLAY_MESSAGE";
	/**
	 * 带有消息的意图字符键
	 */
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * 设备Id
	 */
	public static String DeviceId = "";

	/**
	 * 广播要显示的消息
	 */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		// Any receiver registered for the action gets the broadcast, since no permission is
		// passed.
		context.sendBroadcast(intent);
	}

}
