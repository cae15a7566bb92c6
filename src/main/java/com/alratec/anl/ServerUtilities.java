/*
 * Sends the push registration id and this device's id to the server at CommonUtilities.SERVER_URL
 * as a UTF-8 form POST, from a static method of a class that cannot be instantiated; failures of
 * any kind are only logged, so the registrar's registered-on-server flag is the sole sign of
 * success.
 */
package com.alratec.anl;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.taltevel.activity.CommonUtilities;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 推送:向平台服务器注册设备
 */
public final class ServerUtilities {

	private static final String TAG = "ServerUtilities";

	/**
	 * Posts regId and the device id to the push server; a 200 answer marks the device as
	 * registered on the server.
	 */
	public static void register(Context context, String regId) {
		HttpURLConnection conn = null;
		try {
			String body = "regId=" + URLEncoder.encode(regId, "UTF-8")
					+ "&deviceId=" + URLEncoder.encode(CommonUtilities.DeviceId + "", "UTF-8");
			// The body becomes bytes before connecting because fixed-length streaming needs the
			// exact byte count up front, and a body of another length would make the write fail.
			byte[] bytes = body.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(CommonUtilities.SERVER_URL).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			if (conn.getResponseCode() == 200) {
				GCMRegistrar.setRegisteredOnServer(context, true);
			}
		} catch (Exception e) {
			Log.e(TAG, "register error:" + e.getMessage());
		} finally {
			// Disconnect runs on every path, including after exceptions and non-200 replies.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private ServerUtilities() {
	}
}
