/*
 * Dispatches three JavaScript actions to Android: "didLoad" sends an app-wide broadcast on
 * Constant.BROADCAST_INTENTFILTER, "youtubeVideo" opens a URL, and "zoomImage" opens
 * ZoomImageActivity. Both URL actions read the "url" key of the first argument object. The zoom
 * path uses two shared static fields in Constant: bolZoomImage gates the request, and zoomImageUrl
 * carries the URL. This class clears the flag but never sets it, so later zoom requests are
 * skipped until the flag is true again.
 */
package com.taltevel.frame.plugins;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.taltevel.activity.ZoomImageActivity;
import com.taltevel.frame.data.constant.Constant;
import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApponPlugin extends Plugin{

	private final String TAG = "ApponPlugin";

	private void didLoad(){
		Intent intent = new Intent(Constant.BROADCAST_INTENTFILTER);
		ctx.getApplicationContext().sendBroadcast(intent);
	}

	private void playVideo(String url){
		Uri uri = Uri.parse(url);
		Intent intent = null;
		if(url.contains("youtube.com")){
			intent = new Intent(Intent.ACTION_VIEW,uri);
		}else{
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri,  "video/*");
		}
		ctx.startActivity(intent);
	}

	private void zoomImage(String zoomImageUrl){

		Intent intent = new Intent(ctx.getApplicationContext(),ZoomImageActivity.class);
		// The URL goes through a static field instead of an intent extra, and it is written before
		// the activity is started.
		Constant.zoomImageUrl = zoomImageUrl;
		ctx.startActivity(intent);
	}

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		Status status = Status.OK;
		Log.e(TAG, "ApponPlugin execute action: " + action);
		try {
			if (action.equals("didLoad")) {
				didLoad();
			} else if ("youtubeVideo".equals(action)) {
				String url = ((JSONObject)data.get(0)).getString("url");
				Log.e(TAG, "YoutubeVideo:url:" +url);
				playVideo(url);
			}else if ("zoomImage".equals(action)) {
				String url = ((JSONObject)data.get(0)).getString("url");
				Log.e(TAG, "zoomImage:url:" +url);
				
				// The flag is cleared before the activity starts, so a second request arriving
				// right after the first one is ignored.
				if(Constant.bolZoomImage){
					Constant.bolZoomImage = false;
					zoomImage(url);
				}
				
			} else {
				status = Status.INVALID_ACTION;
			}
			return new PluginResult(status, "");
		} catch (Exception e) {
			return new PluginResult(Status.JSON_EXCEPTION);
		}
	}

}
