/*
 * Stand-in for Cordova 2's old-package PluginResult (see org.apache.cordova.api.PluginResult).
 */
package com.phonegap.api;

import org.json.JSONObject;

/**
 * Old-package PluginResult whose constructors all pass straight through to the newer class.
 */
public class PluginResult extends org.apache.cordova.api.PluginResult {

	public PluginResult(Status status) {
		super(status);
	}

	public PluginResult(Status status, String message) {
		super(status, message);
	}

	public PluginResult(Status status, JSONObject message) {
		super(status, message);
	}
}
