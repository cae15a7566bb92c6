package com.taltevel.frame.data.mo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品版本信息
 */
public class ProductVersionVo implements Serializable {
	private static final long serialVersionUID = -5309919242192759502L;
	
	private String platform;
	private int binaryVersion;
	private int packVersion;
	private int forceUpgrade;
	private String storeUrl;
	private String packUrl;
	
	public ProductVersionVo(JSONObject json){
		try {
			this.platform = json.getString("platform");
			this.binaryVersion = Double.valueOf(json.getString("binaryVersion")).intValue();
			this.packVersion = json.getInt("packVersion");
			this.forceUpgrade = json.getInt("forceUpgrade");
			this.packUrl = json.optString("packUrl", null);
			this.storeUrl = json.getString("storeUrl");
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * @return the platform
	 */
	public String getPlatform() {
		return platform;
	}

	/**
	 * @return the binaryVersion
	 */
	public int getBinaryVersion() {
		return binaryVersion;
	}

	/**
	 * @return the packVersion
	 */
	public Integer getPackVersion() {
		return packVersion;
	}

	/**
	 * @return the forceUpgrade
	 */
	public Integer getForceUpgrade() {
		return forceUpgrade;
	}

	/**
	 * @return the storeUrl
	 */
	public String getStoreUrl() {
		return storeUrl;
	}

	/**
	 * @return the packUrl
	 */
	public String getPackUrl() {
		return packUrl;
	}

	/**
	 * @param platform the platform to set
	 */
	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * @param binaryVersion the binaryVersion to set
	 */
	public void setBinaryVersion(int binaryVersion) {
		this.binaryVersion = binaryVersion;
	}

	/**
	 * @param packVersion the packVersion to set
	 */
	public void setPackVersion(Integer packVersion) {
		this.packVersion = packVersion;
	}

	/**
	 * @param forceUpgrade the forceUpgrade to set
	 */
	public void setForceUpgrade(Integer forceUpgrade) {
		this.forceUpgrade = forceUpgrade;
	}

	/**
	 * @param storeUrl the storeUrl to set
	 */
	public void setStoreUrl(String storeUrl) {
		this.storeUrl = storeUrl;
	}

	/**
	 * @param packUrl the packUrl to set
	 */
	public void setPackUrl(String packUrl) {
		this.packUrl = packUrl;
	}

}
