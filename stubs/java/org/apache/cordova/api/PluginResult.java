/*
 * Stand-in for Cordova 2's PluginResult: the status and message a plugin hands back to the page.
 */
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {

	public enum Status {
		OK, ERROR, INVALID_ACTION, JSON_EXCEPTION
	}

	private final Status status;
	private final Object message;

	public PluginResult(Status status) {
		this(status, (Object) null);
	}

	public PluginResult(Status status, String message) {
		this(status, (Object) message);
	}

	public PluginResult(Status status, JSONObject message) {
		this(status, (Object) message);
	}

	private PluginResult(Status status, Object message) {
		this.status = status;
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	public Object getMessage() {
		return message;
	}
}
