/*
 * Runs Runnable jobs on a fixed set of worker threads that all pull from one shared FIFO queue.
 * enqueueJob appends a job under this object's monitor and wakes one waiting worker. Each worker
 * takes the head, runs it outside the lock, and loops. dispose sets a flag and wakes every worker;
 * workers still drain queued jobs and exit only when the queue is empty.
 */
package com.taltevel.frame.net;

import java.util.Vector;

public class AsyncProcessor {
	private final Vector queue;
	private final Object lock;
	private boolean disposed;

	public AsyncProcessor(int threadNum) {
		queue = new Vector();
		// lock is this object, so the synchronized asynCancelHandler and the blocks on lock share
		// one monitor.
		lock = this;
		disposed = false;

		for (int i = 0; i < threadNum; i++) {
			new Worker().start();
		}
	}

	public synchronized boolean asynCancelHandler(int handlerNo) {
		boolean flag = false;
		// Each queued entry is treated as a DataHandler and matched on its number; only the first
		// match is removed.
		for (int i = 0; i < queue.size(); i++) {
			DataHandler h = (DataHandler) queue.elementAt(i);
			if (h.getDataHandlerNo() == handlerNo) {
				queue.removeElementAt(i--);
				return true;
			}
		}

		return flag;
	}

	public void dispose() {

		synchronized (lock) {
			disposed = true;
			lock.notifyAll();
		}

	}

	public void enqueueJob(Runnable job) {

		if (job == null) {
			throw new IllegalArgumentException("job is null");
		}

		synchronized (lock) {

			if (disposed) {
				throw new IllegalStateException(
						"Attempt to add job to disposed AsyncProcessor queue.");
			}

			queue.addElement(job);
			lock.notify();
		}

	}

	private class Worker extends Thread {

		Worker() {
		}

		public void run() {
			try { 
				while (true) {

					Runnable job = null;

					synchronized (lock) {
						while (job == null) {
							if (queue.size() > 0) {
								job = (Runnable) queue.firstElement();
								queue.removeElementAt(0);
							} else {
								if (disposed) {
									return;
								}
								try {
									// The wait sits inside the loop, so a wake-up that finds the
									// queue empty just waits again, and interrupts are ignored.
									lock.wait();
								} catch (InterruptedException e) {
								}
							}
						}
					}
					try {
						job.run();
					} catch (Throwable e) {
						// a failed job hands its place to a replacement worker
						try {
							e.printStackTrace();
						} finally {
							new Worker().start();
						}
						return;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

}
