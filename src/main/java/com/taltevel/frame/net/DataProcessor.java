/*
 * Single shared entry point that turns request calls into DataHandler jobs and hands them to a
 * ThreadManager. Each request method increments dataHandlerNo, builds a handler with that number,
 * queues it through startToProc and returns the number, which callers later pass to cancelHandler.
 * A dispatcher thread started in the constructor takes the head of requestQueue, passes it to
 * process, then removes it. Cancelling records the number in cancelQueue, which handlers consult
 * through checkNoCancelQueue before calling back. It also tries to pull the job from the pending
 * queue, the thread manager or the timer.
 */
package com.taltevel.frame.net;

import android.content.Context;
import android.os.Handler;

import java.util.Vector;

public class DataProcessor implements Runnable {

	public static enum DownloadStatus {
		NET_SUCCESS, NET_FAILURE, NET_SDCARD_NO_EXIST, NET_ERROR, NET_INTRUPT, NET_INPUTSTREAM_NULL
	}
	/** socket io等待时间 500ms */
	public static final int SOCKET_SLEEP_NORMAL = 500;
	/** socket io等待时间 2分钟 */
	public static final int SOCKET_SLEEP_SAFE_MODE = 1000 * 60 * 2;

/**	静态单例对象 */
	private static DataProcessor instance = new DataProcessor();
	
	/**
	 * Image numbers also sit in allQueue, so clearAllQueue passes them to cancelHandler a second
	 * time.
	 */
	public static void clearHandler() {
		getInstance().clearImageQueue();
		getInstance().clearAllQueue();
	}

	/**
	 * All values are in milliseconds: two minutes for the connect and socket timeouts, and
	 * survTime is the one-minute lifetime that startConnect gives each handler.
	 */
	public static final int CONNECT_HTTP_TIMEOUT = 1000 * 60 * 2;
	public static final int CONNECT_SOCKET_TIMEOUT = 1000 * 60 * 2;
	public static final int survTime = 1000 * 60 * 1;

	private boolean isStop = false;

	/**
	 * Handlers waiting for the dispatcher, head first; the head stays here while process runs.
	 */
	private Vector requestQueue = new Vector();
	/**
	 * Holds the number of every handler queued through startToProc, as Integer values, until
	 * clearAllQueue empties it.
	 */
	private Vector allQueue = new Vector();

	/**
	 * Numbers of cancelled handlers, stored as strings and consumed by checkNoCancelQueue.
	 */
	private Vector cancelQueue = new Vector();
	private Vector imageQueue = new Vector();

	private Vector mapQueue = new Vector();

	private ThreadManager threadMan = new ThreadManager();
	private DataProcTimer dataTimer = new DataProcTimer();

	private Thread thread;

	/**
	 * Last issued handler number; each request method increments it before building a handler, so
	 * the first handler gets 1.
	 */
	private int dataHandlerNo = 0;

	private DataProcessor() {
		thread = new Thread(this);
		thread.start();
	}

	private boolean checkConnectQueue(int handlerNo) {
		return dataTimer.checkConnectQueue(handlerNo);
	}

	/**
	 * Removes the first pending handler with this number and reports whether one was found. The
	 * head that is being processed can also be removed here, because it stays queued during
	 * process.
	 */
	private synchronized boolean checkQueue(int handlerNo) {
		boolean bol = false;
		int size = requestQueue.size();
		for (int i = 0; i < size; i++) {
			DataHandler h = (DataHandler) requestQueue.elementAt(i);
			if (h.getDataHandlerNo() == handlerNo) {
				requestQueue.removeElementAt(i);
				return true;
			}
		}

		return bol;
	}

	private boolean checkThreadProc(int handlerNo) { 
		return threadMan.workerCancelHandler(handlerNo);
	}

	public static DataProcessor getInstance() {
		return instance;
	}

	/**
	 * Each of the four known types goes to threadMan.netProcess. Any other type code does nothing,
	 * and run then drops the handler without running it.
	 */
	private void process(DataHandler obj) {

		switch (obj.getHandlerType()) {

		case DataHandler.DataTypeImage:
			threadMan.netProcess(obj);
			break;
		case DataHandler.DataTypeJson:
			threadMan.netProcess(obj);
			break;
		case DataHandler.DataTypeByte:
			threadMan.netProcess(obj);
			break;
		case DataHandler.DataTypeInSt:
			threadMan.netProcess(obj);
			break;
		}
	}
 

	/**
	 * Queues the handler, records its number, then wakes the dispatcher that waits in run on this
	 * same monitor.
	 */
	private synchronized void startToProc(DataHandler handler) {
		requestQueue.addElement(handler);
		allQueue.add(handler.getDataHandlerNo());
		notify();
	}

	public synchronized void addImageQueue(int handlerNo) {
		imageQueue.addElement(handlerNo + "");
	}

	public synchronized void addMapQueue(int handlerNo) {
		mapQueue.addElement(handlerNo + "");
	}


	/**
	 * The number goes into cancelQueue before any search, so a handler that has already left every
	 * queue still skips its callback. The searches short-circuit in order: the pending queue, then
	 * the thread manager, then the timer, which stops a match.
	 */
	public synchronized boolean cancelHandler(int handlerNo) {
		cancelQueue.addElement(handlerNo + "");
		return checkQueue(handlerNo) || checkThreadProc(handlerNo)
				|| checkConnectQueue(handlerNo);
	}

	/**
	 * Returns false and consumes the entry if the number was cancelled, and true otherwise. When
	 * nothing matches and more than 50 entries are held, the whole list is cleared, so a cleared
	 * entry no longer suppresses its callback.
	 */
	public synchronized boolean checkNoCancelQueue(int handlerNo) {
		boolean bol = false; 
		if (cancelQueue.size() > 0) {
			for (int i = 0; i < cancelQueue.size(); i++) {
				if (cancelQueue.elementAt(i).equals(handlerNo + "")) {
					cancelQueue.removeElementAt(i);
					return bol;
				}
			}
		}

		if (cancelQueue.size() > 50) {
			cancelQueue.removeAllElements();
		}

		bol = true;

		return bol;
	}
 
	public synchronized void clearAllQueue() {
		int size = allQueue.size();
		for (int i = 0; i < size; i++) {
			// allQueue holds Integer values; joining each with an empty string and parsing it
			// turns it back into an int.
			cancelHandler(Integer.parseInt(allQueue.elementAt(i) + ""));
		}
		allQueue.removeAllElements();
	}
 
	public synchronized void clearImageQueue() {
		int imageNum = imageQueue.size();
		for (int i = 0; i < imageNum; i++) {
			cancelHandler(Integer.parseInt(imageQueue.elementAt(i) + ""));
		}
		imageQueue.removeAllElements();
	}
 

 
	public synchronized void clearMapQueue() {
		int mapImageNum = mapQueue.size();
		for (int i = 0; i < mapImageNum; i++) {
			cancelHandler(Integer.parseInt(mapQueue.elementAt(i) + ""));
		}
		mapQueue.removeAllElements();
	}

	public DataProcTimer getDataTimer() {
		return dataTimer;
	}
 
	public int imageProc(String imageUrl, int position, String type,
			String taskcode, CallbackListener listener) {
		dataHandlerNo++;
		DataHandler handler = new ImageGet(imageUrl, position, taskcode,
				DataProcessor.getInstance(), dataHandlerNo, listener);

		handler.setHandlerType(DataHandler.DataTypeImage);
		startToProc(handler);

		// Chooses which list clearMapQueue or clearImageQueue will cancel: "map" goes to mapQueue
		// and anything else to imageQueue. The handler is already queued here, so a null type
		// throws only after queueing.
		if (type.equals("map")) {
			DataProcessor.getInstance().addMapQueue(dataHandlerNo);
		} else {
			DataProcessor.getInstance().addImageQueue(dataHandlerNo);
		}

		return dataHandlerNo;
	}
 
	public int reqDownload(Context context, String url, int cacheStartIndex,
			int totalsize, int startPos, String cacheName, String apkName,
			boolean showNotification, Handler handler,
			CallbackListener listener) {
		dataHandlerNo++;
		DataHandler h = new RequestDownload(context, url, cacheStartIndex,
				totalsize, startPos, cacheName, apkName, showNotification,
				handler, DataProcessor.getInstance(), dataHandlerNo, listener);
		h.setHandlerType(DataHandler.DataTypeJson);

		startToProc(h);

		return dataHandlerNo;
	}

	public int reqDownload(Context context, String url, String cacheName,
			String apkName, int taskItemNo, boolean showNotification,
			Handler handler, CallbackListener listener, String apkVersion) {
		dataHandlerNo++;
		DataHandler h = new RequestDownload(context, url, cacheName, apkName,
				taskItemNo, showNotification, handler,
				DataProcessor.getInstance(), dataHandlerNo, listener,
				apkVersion);
		h.setHandlerType(DataHandler.DataTypeJson);

		startToProc(h);

		return dataHandlerNo;
	}
 
	public int reqGet(String url, String type, CallbackListener listener) {
		dataHandlerNo++;
		DataHandler h = new RequestGet(url, 0, type, false,
				DataProcessor.getInstance(), dataHandlerNo, listener); 
		h.setHandlerType(DataHandler.DataTypeJson);

		startToProc(h);

		return dataHandlerNo;
	}
 
	public int reqPost(String url, String para, int reqType, String taskCode,
			boolean IsZip, CallbackListener listener) {
		dataHandlerNo++;
		DataHandler h = new RequestPost(url, para, reqType, taskCode, IsZip,
				DataProcessor.getInstance(), dataHandlerNo, listener);
		h.setHandlerType(DataHandler.DataTypeJson);

		startToProc(h);

		return dataHandlerNo;
	}
 
	public int reqProc(String url, String para, int reqType, String taskCode,
			boolean IsZip, CallbackListener listener) {
		dataHandlerNo++;

		DataHandler h = new RequestPost(url, para, reqType, taskCode, IsZip,
				DataProcessor.getInstance(), dataHandlerNo, listener);
		h.setHandlerType(DataHandler.DataTypeJson);

		startToProc(h);

		return dataHandlerNo;
	}
 
	/**
	 * Gives a reused handler a fresh number before queueing it again, so a cancel aimed at its old
	 * number no longer matches.
	 */
	public void restartToProc(DataHandler h) {
		dataHandlerNo++;
		h.setDataHandlerNo(dataHandlerNo);
		startToProc(h);
	}
 
	public void run() {
		while (!isStop) {

			// Re-checks the size after every wake-up, and under the lock before waiting, so a
			// notify cannot come between them. setStop does not notify, so a stop is noticed only
			// after the next wake.
			while (requestQueue.size() == 0) {
				try {
					synchronized (this) {
						if (requestQueue.size() == 0)
							wait();
					}
				} catch (InterruptedException e) {
					System.out.println("error in  -run");
				}
				if (isStop)
					break;
			}
			if (isStop)
				return;

			DataHandler head = null;
			if (requestQueue.size() > 0) {
				// The head stays queued while process runs and is removed under the lock
				// afterwards, by itself, so a cancel in between cannot cost the next one.
				head = (DataHandler) requestQueue.elementAt(0);
				process(head);
			}

			synchronized (this) {
				// If a cancel emptied the queue after the wait loop, head is null and nothing is
				// removed.
				requestQueue.removeElement(head);
			}

		}
	} 

	public int sendSMS(String number, String message, int flag, String taskCode,
			CallbackListener listener) { 
		dataHandlerNo++;

		DataHandler h = new SendSMS(number, message, flag, taskCode,
				DataProcessor.getInstance(), dataHandlerNo, listener);

		// SMS jobs carry the image type code and are dispatched like every other type.
		h.setHandlerType(DataHandler.DataTypeImage);
		startToProc(h);

		return dataHandlerNo;
	}

	public void setStop() {
		this.isStop = true;
	}

}
