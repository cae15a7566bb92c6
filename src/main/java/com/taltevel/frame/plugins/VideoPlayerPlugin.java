package com.taltevel.frame.plugins;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;

public class VideoPlayerPlugin extends Plugin{

	private final String TAG = "VideoPlayerPlugin";
	private static final String YOU_TUBE = "youtube.com";
	
	private void playVideo(String url){
		Uri uri = Uri.parse(url);
		Intent intent = null;
		// The substring may appear anywhere in the URL, including its query.
		if(url.contains(YOU_TUBE)){
			intent = new Intent(Intent.ACTION_VIEW,uri);
		}else{
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri,  "video/*");
		}
		ctx.startActivity(intent);
	}

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		Status status = Status.OK;
		Log.e("VideoPlayer", "VideoPlayer execute action: " + action);
		try {
			if ("playVideo".equals(action)) {
				// Reads element 0 as a string, so a missing element throws JSONException.
				String url = data.getString(0);
				playVideo(url);
			} else {
				status = Status.INVALID_ACTION;
			}
			return new PluginResult(status, "");
		} catch (JSONException e) {
			return new PluginResult(Status.JSON_EXCEPTION);
		} catch (android.content.ActivityNotFoundException e) {
			return new PluginResult(Status.ERROR);
		}
	}

}
