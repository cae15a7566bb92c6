/*
 * Carries the same app id, platform and message as the broadcast model, plus a receiver uid that
 * addresses one recipient. It relies on the inherited JSON wrapping.
 */
package com.taltevel.frame.data.mo;

import org.json.JSONObject;

/**
 * 单推地推模型
 * 
 */
public class PushMsgSingleMo extends MoliscMessage {

	private static final long serialVersionUID = 5291165813570489488L;

	private String receiverUid;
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

	public String getReceiverUid() {
		return receiverUid;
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

	public void setReceiverUid(String receiverUid) {
		this.receiverUid = receiverUid;
	}

	/**
	 * Does nothing, so after conversion from JSON the fields stay exactly as JSONUtil set them.
	 */
	@Override
	public void toObject(JSONObject jsonObject) {

	}
}
