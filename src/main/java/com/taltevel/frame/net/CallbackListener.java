package com.taltevel.frame.net;

/**
 * 网络请求回调接口
 */
public interface CallbackListener {

	/**
	 * @param type 请求类型
	 * @param status 位置索引
	 * @param data 请求结果
	 */
	public void callback(String type, int status, Object data);
}
