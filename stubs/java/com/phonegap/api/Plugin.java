/*
 * Stand-in for Cordova 2's Plugin base class. The host sets ctx and cordova to the DroidGap that
 * shows the page, then calls execute for each call the page makes.
 */
package com.phonegap.api;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public abstract class Plugin {

	public DroidGap ctx;

	public DroidGap cordova;

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);
}
