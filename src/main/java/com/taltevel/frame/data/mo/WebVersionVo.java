/*
 * Plain holder for an app id, a product version, a resource server address and a list of FileVo
 * entries. It has no parsing of its own; values are set through its setters.
 */
package com.taltevel.frame.data.mo;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * web版本信息实体
 *
 */
public class WebVersionVo implements Serializable {
	/**
	 * Boxed Integer, so an unset value reads as null rather than 0.
	 */
	private Integer AppId;
	//私有协议目录版本号
	private Integer ProductVersion;
	//资源文件服务地址
	private String Server;
	//资源增量列表
	private List<FileVo> CheckingList;

	public Integer getAppId() {
		return AppId;
	}

	public List<FileVo> getCheckingList() {
		return CheckingList;
	}

	public Integer getProductVersion() {
		return ProductVersion;
	}

	public String getServer() {
		return Server;
	}

	public void setAppId(Integer appId) {
		AppId = appId;
	}

	public void setCheckingList(List<FileVo> checkingList) {
		CheckingList = checkingList;
	}

	public void setProductVersion(Integer productVersion) {
		ProductVersion = productVersion;
	}

	public void setServer(String server) {
		Server = server;
	}

}
