/*
 * Carries an app id, platform and message text for a broadcast push. It uses the inherited JSON
 * wrapping unchanged.
 */
package com.taltevel.frame.data.mo;

import org.json.JSONObject;

/**
 * 群发地推模型
 * 
 */
public class PushMsgMo extends MoliscMessage {

	private static final long serialVersionUID = 5796539807642807636L;

	private String appId;
	private String platform;
	private String msg;

	public String getAppId() {
		return appId;
	}

	public String getMsg() {
		return msg;
	}

	public String getPlatform() {
		return platform;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * Does nothing, so a rebuilt instance keeps only the fields JSONUtil filled in.
	 */
	@Override
	public void toObject(JSONObject jsonObject) {

	}
}
