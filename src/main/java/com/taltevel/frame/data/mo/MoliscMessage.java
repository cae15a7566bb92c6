/*
 * Base type for messages that turn themselves into JSON through JSONUtil.wrapObject. Subclasses
 * apply their own adjustments in toObject after being rebuilt from JSON. The clazz value tells
 * ServiceMessage which class to rebuild each nested parameter as.
 */
package com.taltevel.frame.data.mo;

import com.taltevel.frame.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class MoliscMessage implements Serializable{

	private static final long serialVersionUID = -5086986087741155478L;
	private String clazz;

	/**
	 * Falls back to the runtime simple class name, so an unset PushMsgMo reports "PushMsgMo".
	 */
	public String getClazz() {
		if (clazz == null) {
			return this.getClass().getSimpleName();
		}
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	

	/**
	 * Returns null if JSONUtil throws, after printing the stack trace.
	 */
	public JSONObject wrapObject() {
		JSONObject jsonObject = null;
		try {
			jsonObject = JSONUtil.wrapObject(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	/**
	 * 利用JSONUtil.wrapObject(this)方法，会把所有类的属性都转换成json，
	 * 如果属性中没有需要隐藏的属性，或者该属性不需要添加到json中，那么这里不需要做任何处理，
	 * 如果需要特殊处理，比如要加密属性，或者不要某属性等，通过对jsonObject进行修改
	 * 
	 * @param jsonObject
	 */
	public abstract void toObject(JSONObject jsonObject);
}
