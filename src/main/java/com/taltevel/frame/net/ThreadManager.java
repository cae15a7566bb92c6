/*
 * Routes each DataHandler to one of two AsyncProcessor queues, built with 4 for image handlers and
 * 1 for the rest, and cancels handlers by number across both.
 */
package com.taltevel.frame.net;

/**
 * 线程管理器
 *
 */
public class ThreadManager{

	/** 图片线程池 */
	AsyncProcessor asyncImage;
	/** 普通线程池 */
	AsyncProcessor asyncNormal;

	public ThreadManager() {
		asyncImage = new AsyncProcessor(4);
		asyncNormal = new AsyncProcessor(1);
	}

	/**
	 * 向队列中加入DataHandler
	 * @param r DataHandler对象
	 */
	public void netProcess(DataHandler r) {
		if (r.isHandlerImage()) {
			asyncImage.enqueueJob(r);
		} else {
			asyncNormal.enqueueJob(r);
		}
	}

	/**
	 * 通过编号取消线程
	 * @param threadNo 线程编号
	 */
	public boolean workerCancelHandler(int threadNo) {
		// The normal queue is tried first and the image queue only if it returns false; true means
		// either queue reported the cancel.
		return asyncNormal.asynCancelHandler(threadNo) || asyncImage.asynCancelHandler(threadNo);
	}

}
