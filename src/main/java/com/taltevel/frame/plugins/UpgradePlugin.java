/*
 * Answers the "isFirstTime" action by reading a named file from the directory
 * FileUtil.APP_PATH/Constant.currentVersion. The file's text is returned only while the shared
 * Constant.isFirstTime is "Yes". Once the text has been returned, the flag is set to "No", so
 * every later call gets ERROR. isInside keeps the requested name from resolving outside that
 * version directory.
 */
package com.taltevel.frame.plugins;

import android.util.Log;

import com.taltevel.frame.data.constant.Constant;
import com.taltevel.frame.util.FileUtil;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradePlugin extends Plugin {
	

	private final String TAG = "UpgradePlugin";

	/**
	 * On success it returns OK with {"code":1,"json":text}; any rejection returns ERROR with no
	 * payload.
	 */
	private PluginResult isFirstTime(String fileName){
		Log.e(TAG, "UpgradePlugin.upgrade(" + fileName +")");
		
		File baseDir = new File(FileUtil.APP_PATH+"/"+Constant.currentVersion);
		File file = new File(FileUtil.APP_PATH+"/"+Constant.currentVersion+"/"+ fileName);
		// Names such as "../x" resolve outside the directory and are rejected before any read.
		if(!isInside(baseDir, file)){
			return new PluginResult(Status.ERROR);
		}
		Log.e("file path:", file.getAbsolutePath());
		String isFirstTime = Constant.isFirstTime;
		Log.e("isFirstTime:", isFirstTime);
		// The buffer size comes from file.length(), which is 0 for a missing file.
		byte[] byteJson = FileUtil.readFile(file.getAbsolutePath(), (int)file.length());
		// The bytes are decoded with the platform default charset.
		String strJson = new String(byteJson);
		if(isFirstTime.equals("Yes")){
			JSONObject json = new JSONObject();
			try {
				json.put("code", 1);
				json.put("json", strJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PluginResult result = new PluginResult(Status.OK, json);
			// The flag is flipped after the result is built, so only the first successful caller
			// receives the content.
			Constant.isFirstTime = "No";
			return result;
		}else{
			JSONObject json = new JSONObject();
			try {
				json.put("code", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return new PluginResult(Status.ERROR);
		}
		
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. A prefix ending in a
	 * separator stops sibling matches: the base "/app/v1" gives "/app/v1/", which rejects
	 * "/app/v10/x". The base directory itself is also rejected. If either path cannot be resolved,
	 * the answer is false.
	 */
	private static boolean isInside(File baseDir, File file){
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		Status status = Status.OK;
		Log.e(TAG, "UpgradePlugin execute action: " + action);
		try {
			if (action.equals("upgrade")) {
			} else if (action.equals("isFirstTime")) {
				// The result of isFirstTime is returned directly, so its OK or ERROR reaches
				// JavaScript unchanged.
				return this.isFirstTime(((JSONObject)data.get(0)).getString("fileName"));
			} else {
				status = Status.INVALID_ACTION;
			}
			return new PluginResult(status, "");
		} catch (Exception e) {
			return new PluginResult(Status.JSON_EXCEPTION);
		}
	}
}
