/*
 * Holds an SMS recipient list and body read from a JSON object.
 */
package com.taltevel.frame.data.mo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSMo implements Serializable {
	private String toRecipients;
	private String body;

	public SMSMo(JSONObject jbase) {
		// Both reads share one try block. If "toRecipients" is missing, body is never read, and
		// both fields stay null.
		try {
			toRecipients = jbase.getString("toRecipients");
			body = jbase.getString("body");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getBody() {
		return body;
	}

	public String getToRecipients() {
		return toRecipients;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setToRecipients(String toRecipients) {
		this.toRecipients = toRecipients;
	}
}
