/*
 * A serializable bean holding one resource's key and integer version, read and written only
 * through its getters and setters.
 */
package com.taltevel.frame.data.mo;

import java.io.Serializable;

/**
 * 资源增量列表中的一项
 */
public class FileVo implements Serializable {
	//资源key值
	private String key;
	//资源版本号
	private int version;

	public String getKey() {
		return key;
	}

	public int getVersion() {
		return version;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
