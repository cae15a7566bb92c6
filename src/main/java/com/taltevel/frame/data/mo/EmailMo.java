/*
 * Holds the fields of an email (recipients, copy lists, subject, body and an HTML flag) read from
 * a JSON object. Each field is read in its own try block, so a missing key leaves only that field
 * null while the others still load. The setters let callers change any field after parsing.
 */
package com.taltevel.frame.data.mo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailMo implements Serializable {
	private String toRecipients;
	private String ccRecipients;
	private String bccRecipients;
	private String subject;
	private String body;
	private String bIsHTML;

	/**
	 * For example, JSON without "ccRecipients" logs one stack trace, leaves ccRecipients null and
	 * still fills bccRecipients, subject, body and bIsHTML.
	 */
	public EmailMo(JSONObject jbase) {
		try {
			toRecipients = jbase.getString("toRecipients");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			ccRecipients = jbase.getString("ccRecipients");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			bccRecipients = jbase.getString("bccRecipients");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			subject = jbase.getString("subject");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			body = jbase.getString("body");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// The flag is kept as the raw string from the JSON, not converted to a boolean.
			bIsHTML = jbase.getString("bIsHTML");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getBccRecipients() {
		return bccRecipients;
	}

	public String getBody() {
		return body;
	}

	public String getCcRecipients() {
		return ccRecipients;
	}

	public String getSubject() {
		return subject;
	}

	public String getToRecipients() {
		return toRecipients;
	}

	public String getbIsHTML() {
		return bIsHTML;
	}

	public void setBccRecipients(String bccRecipients) {
		this.bccRecipients = bccRecipients;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setCcRecipients(String ccRecipients) {
		this.ccRecipients = ccRecipients;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setToRecipients(String toRecipients) {
		this.toRecipients = toRecipients;
	}

	public void setbIsHTML(String bIsHTML) {
		this.bIsHTML = bIsHTML;
	}
}
