/*
 * Base class for network jobs run by DataProcessor. It holds a request number used to cancel the
 * job, a type code that chooses the dispatch, the callback listener and an HttpURLConnection.
 * startConnect clears the stop flag and records the start time and allowed lifetime, which
 * DataProcTimer checks against the clock. stopConnect sets the stop flag and disconnects.
 * Subclasses supply run.
 */
package com.taltevel.frame.net;

import java.net.HttpURLConnection;

public abstract class DataHandler implements Runnable {

	public static final int MaxLinkTime = 4;
	/**
	 * Type codes are stored through setHandlerType, and DataProcessor.process sends all four to
	 * the same thread manager call.
	 */
	public static final int DataTypeImage = 1;
	public static final int DataTypeJson = 2;
	public static final int DataTypeByte = 3;
	public static final int DataTypeInSt = 4;

	private boolean bolWorked;
	private boolean bolStopWork; 
	/**
	 * When true, DataProcTimer stops the handler once more than getSurvTime milliseconds have
	 * passed since getWorkStartTime.
	 */
	private boolean bolNeedTimer; 
	/**
	 * Number issued by DataProcessor; the cancel, timer and queue lookups all match on it.
	 */
	private int DataHandlerNo;
	private boolean bolFirstTime;

	private int DataHandlerType;
	private int linkTime = 0;
	private long workStartTime;
	private long survTime;

	private CallbackListener listener = null;

	protected HttpURLConnection hc;

	public DataHandler(int DataHandlerNo, CallbackListener listener) { 
		this.DataHandlerNo = DataHandlerNo;
		this.listener = listener;
	}

	public void addLinkTime() {
		this.linkTime++;
	}

	public CallbackListener getCallbackListener() {
		return this.listener;
	}

	public int getDataHandlerNo() {
		return DataHandlerNo;
	}

	public int getHandlerType() {
		return this.DataHandlerType;
	}

	public HttpURLConnection getHc() {
		return hc;
	}

	public int getLinkTime() {
		return this.linkTime;
	}

	public long getSurvTime() {
		return survTime;
	}

	public long getWorkStartTime() {
		return workStartTime;
	}

	public boolean isBolFirstTime() {
		return bolFirstTime;
	}

	public boolean isBolNeedTimer() {
		return bolNeedTimer;
	}

	public boolean isBolStopWork() {
		return bolStopWork;
	}

	public boolean isBolWorked() {
		return bolWorked;
	}

	public boolean isHandlerImage() {
		return this.DataHandlerType == DataTypeImage;
	}

	public void setBolFirstTime(boolean bolFirstTime) {
		this.bolFirstTime = bolFirstTime;
	}

	public void setBolNeedTimer(boolean bolNeedTimer) {
		this.bolNeedTimer = bolNeedTimer;
	}

	public void setBolStopWork(boolean bolStopWork) {
		this.bolStopWork = bolStopWork;
	} 

	public void setBolWorked(boolean bolWorked) {
		this.bolWorked = bolWorked;
	} 

	public void setDataHandlerNo(int dataHandlerNo) {
		DataHandlerNo = dataHandlerNo;
	}

	/**
	 * Writes DataHandlerType, exactly as setHandlerType does; the handler number changes only
	 * through setDataHandlerNo.
	 */
	public void setHandlerNo(int dataHandlerType) {
		this.DataHandlerType = dataHandlerType;
	}

	public void setHandlerType(int dataHandlerType) {
		this.DataHandlerType = dataHandlerType;
	}

	public void setHc(HttpURLConnection hc) {
		this.hc = hc;
	}

	public void setLinkTime(int linkTime) {
		this.linkTime = linkTime;
	}

	public void setSurvTime(long survTime) {
		this.survTime = survTime;
	}

	public void setWorkStartTime(long workStartTime) {
		this.workStartTime = workStartTime;
	}

	/**
	 * Opens the survival window. With survTime at 60000 ms, a handler started at time t is stopped
	 * by the first timer pass after t + 60000.
	 */
	public synchronized void startConnect() {
		setBolStopWork(false);
		setWorkStartTime(System.currentTimeMillis());
		setSurvTime(DataProcessor.survTime);
	}

	/**
	 * Shares this handler's monitor with startConnect. The flag is set before disconnecting, so
	 * the timer still drops the handler if disconnect throws. hc is cleared, so a repeat call only
	 * sets the flag.
	 */
	public synchronized void stopConnect() {
		this.setBolStopWork(true);
		try {
			if (hc != null) {
				hc.disconnect();
				hc = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
