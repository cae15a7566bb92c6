/*
 * Describes a service call: a method name plus a list of nested MoliscMessage parameters. toObject
 * rebuilds that list from the "parameters" JSON array, creating each element from its "clazz"
 * value. It then lets each element run its own toObject, so nested ServiceMessage parameters
 * rebuild their own lists too.
 */
package com.taltevel.frame.data.mo;

import com.taltevel.frame.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceMessage extends MoliscMessage {

	private static final long serialVersionUID = -7855007585216015362L;
	private String serMethod;
	private List<MoliscMessage> parameters = new ArrayList<MoliscMessage>();

	public List<MoliscMessage> getParameters() {
		return parameters;
	}

	public String getSerMethod() {
		return serMethod;
	}

	public void setParameters(List<MoliscMessage> parameters) {
		this.parameters = parameters;
	}

	public void setSerMethod(String serMethod) {
		this.serMethod = serMethod;
	}

	@Override
	public void toObject(JSONObject jsonObject) {
		try {
			JSONArray array = jsonObject.getJSONArray("parameters");
			if (null != array || array.length() > 0) {
				// Clears the list before refilling it, so calling toObject twice does not append
				// the same parameters again.
				getParameters().clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jObject = (JSONObject) array.get(i);
					if (null != jObject) {
						// The element's "clazz" string picks the class JSONUtil instantiates.
						// toObject then applies that class's own adjustments before the element is
						// added.
						MoliscMessage bm = ((MoliscMessage) JSONUtil
								.convertToBean(jObject,
										jObject.getString("clazz"), true));
						bm.toObject(jObject);
						getParameters().add(bm);
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
