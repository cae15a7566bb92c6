package com.taltevel.frame.data.mo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 插件版本实体
 *
 */
public class PluginVersionVo implements Serializable {
	//插件下载地址
	private String url;
	//插件key值
	private String key;
	//插件版本号
	private Integer version;
	
	public PluginVersionVo(){}
	
	public PluginVersionVo(JSONObject json) {
		try {
			url = json.getString("url");
			key = json.optString("key", null);
			version = json.getInt("version");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return the version
	 */
	public Integer getVersion() {
		return version;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(Integer version) {
		this.version = version;
	}

}
