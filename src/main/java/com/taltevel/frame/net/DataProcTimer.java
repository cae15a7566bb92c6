/*
 * Watches registered DataHandlers on its own thread, waking about once a second. Each pass first
 * stops any handler that needs a timer and has outlived its survival time. It then removes every
 * handler whose stop flag is set. addConnect registers a handler unless one with the same number
 * is already listed, and checkConnectQueue stops the first match when a request is cancelled.
 */
package com.taltevel.frame.net;

import java.util.Vector;

public class DataProcTimer implements Runnable {

	private Vector connectHandlerList = new Vector(1);
	private static final long waitTime = 1000;

	public DataProcTimer() {
		// The thread starts in the constructor, so each instance runs its own endless loop.
		Thread t = new Thread(this);
		t.start();
	}

	public synchronized void addConnect(DataHandler handler) {
		boolean bol = false;
		int size = connectHandlerList.size();
		for (int i = 0; i < size; i++) {
			DataHandler h = (DataHandler) connectHandlerList.elementAt(i);
			if (h.getDataHandlerNo() == handler.getDataHandlerNo()) {
				bol = true;
				break;
			}
		}
		if (!bol) {
			connectHandlerList.addElement(handler);
		}
	}

	public synchronized boolean checkConnectQueue(int handlerNo) {
		boolean bol = false;

		int size = connectHandlerList.size();
		for (int i = 0; i < size; i++) {
			DataHandler h = (DataHandler) connectHandlerList.elementAt(i);
			if (h.getDataHandlerNo() == handlerNo) {
				h.stopConnect();
				bol = true;
				break;
			}
		}

		return bol;
	}

	public void run() {
		while (true) {
			// The size is read once, so handlers added during this loop are first checked on the
			// next pass.
			int size = connectHandlerList.size();
			for (int i = 0; i < size; i++) {
				DataHandler h = (DataHandler) connectHandlerList.elementAt(i);
				if (h.isBolNeedTimer()) {
					if ((System.currentTimeMillis() - h.getWorkStartTime()) > h
							.getSurvTime()) {
						h.stopConnect();
					}
				}
			}

			for (int i = 0; i < connectHandlerList.size(); i++) {
				DataHandler h = (DataHandler) connectHandlerList.elementAt(i);
				if (h.isBolStopWork()) {
					synchronized (this) {
						// The decrement keeps the index on the element that slid into the removed
						// slot.
						connectHandlerList.removeElementAt(i--);
					}
				}
			}
			try {
				Thread.sleep(waitTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
