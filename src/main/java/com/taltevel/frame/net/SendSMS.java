/*
 * Sends one text message on a background thread and reports the outcome through a callback. run
 * calls sendSms and passes its status string, or any Throwable, to the listener only when the
 * DataProcessor's queue check for this handler's number returns true.
 */
package com.taltevel.frame.net;

import android.telephony.SmsManager;

/**
 * 发送短信类
 * 
 */
public class SendSMS extends DataHandler {
	
	/** 发送号码  */
	private String phone;
	/** 发送信息 */
	private String content;
	/** 位置索引 */
	private int position;
	/** 回调类型 */
	private String type;
	
	private DataProcessor proc;
	
	public SendSMS(String phone, String content, int position, String type,
			DataProcessor proc, int threadNo, CallbackListener callbackListener) {
		super(threadNo, callbackListener);
		this.phone = phone;
		this.content = content;
		this.position = position;
		this.proc = proc;
		this.type = type;
	}
	
	/**
	 * 线程run方法，发送短信后回调
	 */
	public void run() {
		// The callback receives sendSms's result text, or the Throwable if it threw.
		Object ret = new Object();
		
		try {
			ret = sendSms(phone, content);
		} catch (Throwable e) {
			ret = e;
		}
		if(proc.checkNoCancelQueue(super.getDataHandlerNo()))
			getCallbackListener().callback(type, position, ret);
	}
	
		
	public String sendSms(String phone,String content) {	
		try {
			// No sent or delivery intents are passed, so "SEND SMS SUCCESS" only means the call
			// returned without an exception, not that the message arrived.
			SmsManager.getDefault().sendTextMessage(phone, null, content, null, null);
		} catch (Exception e) {
			return "SEND SMS FAILURE";
		}
		return "SEND SMS SUCCESS";
	}

}
