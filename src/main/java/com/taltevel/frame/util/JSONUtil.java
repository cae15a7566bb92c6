/*
 * Maps between JSON and bean-style objects by reflection over public getters. convertToBean
 * creates an instance of a class in the com.taltevel.frame.data.mo package and fills it through
 * setters, recursing into List and Map properties. wrapObject walks the getters the other way to
 * build a JSONObject. The message helpers sit on top: outgoing messages are wrapped and turned
 * into text, and incoming text becomes the message class named by its "clazz" field.
 */
package com.taltevel.frame.util;

import android.util.Log;

import com.taltevel.frame.data.mo.MoliscMessage;
import com.taltevel.frame.data.mo.ServiceMessage;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class JSONUtil {
	/**
	 * Class names coming from JSON are simple names; this prefix makes them fully qualified for
	 * Class.forName, so every converted type must sit directly in this package.
	 */
	private static final String MO_PACKAGES = "com.taltevel.frame.data.mo.";

	/**
	 * Returns a new no-argument instance whose properties are read from jsonObj. When isReturnBean
	 * is false the values are still read but no setter runs, so the instance keeps its constructor
	 * defaults.
	 */
	public static Object convertToBean(JSONObject jsonObj, String className,
			boolean isReturnBean) {
		Class clazz = null;
		Object obj = null;
		try {
			clazz = Class.forName(MO_PACKAGES + className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e(JSONUtil.class.getName(), e.getMessage());
		}

		try {
			obj = clazz.newInstance();
		} catch (IllegalAccessException e) {
			Log.e(JSONUtil.class.getName(), e.getMessage());
		} catch (InstantiationException e) {
			Log.e(JSONUtil.class.getName(), e.getMessage());
		}

		Class cls = obj.getClass();
		Method toMethods[] = cls.getMethods();

		for (int i = 0; i < toMethods.length; i++) {
			Method toMethod = toMethods[i];

			if (toMethod.getName().startsWith("get")
					|| toMethod.getName().startsWith("is")) {

				if (toMethod.getName().equalsIgnoreCase("getClass")) {
					continue;
				}

				int offset = "get".length();
				if (toMethod.getName().startsWith("is")) {
					offset = "is".length();
				}

				String toMethodName = "set" + toMethod.getName().substring(offset);

				try {
					// A property is filled only if a public setter takes exactly the getter's
					// return type; getUserName pairs with setUserName and JSON key "userName", and
					// isActive pairs with setActive and key "active".
					Method fromMethod = cls.getMethod(toMethodName, toMethod.getReturnType());

					String fromMethodName = toMethod.getName().substring(offset);
					fromMethodName = fromMethodName.substring(0, 1).toLowerCase()
							+ fromMethodName.substring(1);

					Object result = null;
					List results = null;
					Map resultMap = null;

					Class retClass = toMethod.getReturnType();
					boolean isList = false;
					boolean isMap = false;
					if (retClass.equals(List.class)) {
						isList = true;
					} else if (retClass.equals(Map.class)) {
						isMap = true;
					}

					if (isList) {// List
						results = new ArrayList();
						// The array is fetched as text and parsed again, and each element is
						// converted with the simple name of the List's type argument, so elements
						// must be objects of a class in the same package.
						String resultStr = jsonObj.getString(fromMethodName);
						JSONTokener jsonParser = new JSONTokener(resultStr);
						JSONArray array = new JSONArray(jsonParser);
						for (int index = 0; index < array.length(); index++) {
							JSONObject newjsonObj = array.getJSONObject(index);
							String newClassName = (((Class) ((ParameterizedType) toMethod
									.getGenericReturnType()).getActualTypeArguments()[0]))
									.getSimpleName();
							results.add(convertToBean(newjsonObj, newClassName, true));
						}
					} else if (isMap) {// Map
						resultMap = new HashMap();

						// Each map value must be a JSON object that names its own class in a
						// "clazz" field, and an empty object gives an empty map. A missing key for
						// a List or Map throws to the catch below, so that property stays unset.
						JSONObject mapObj = jsonObj.getJSONObject(fromMethodName);

						if (mapObj.length() > 0) {
							JSONArray mapNames = mapObj.names();

							for (int k = 0; k < mapNames.length(); k++) {
								String key = mapNames.getString(k);
								JSONObject tmpJsonObj = mapObj.getJSONObject(key);
								Object tmpResult = convertToBean(tmpJsonObj,
										tmpJsonObj.getString("clazz"), true);

								resultMap.put(key, tmpResult);
							}
						}

					} else {// Single Object

						// A missing key or a value of the wrong type is swallowed here and leaves
						// result null, so the property is skipped rather than set.
						try {
							if (retClass.equals(Long.class)) {
								result = jsonObj.getLong(fromMethodName);
							} else if (retClass.equals(Integer.class)) {
								result = jsonObj.getInt(fromMethodName);
							} else if (retClass.equals(String.class)) {
								result = jsonObj.getString(fromMethodName);
							} else if (retClass.equals(Date.class)) {
								// 无设定返回类型，统一使用get
								result = jsonObj.get(fromMethodName);
								// A Date is expected as a JSON number of epoch milliseconds.
								result = new Date(((Number) result).longValue());
							} else if (retClass.equals(Float.class)) {
								result = jsonObj.get(fromMethodName);
								// Float values arrive as JSON numbers and are narrowed to float.
								result = new Float(((Number) result).floatValue());
							} else if (retClass.equals(Double.class)) {
								result = jsonObj.getDouble(fromMethodName);
							} else {
								// 无设定返回类型，统一使用get
								result = jsonObj.get(fromMethodName);
							}
						} catch (JSONException e) {

						}

						// A string value "null" is treated like a missing key.
						if (result == null) {
							continue;
						} else if (result.equals("null")) {
							continue;
						}
					}

					if (isReturnBean) {
						if (isList) {
							fromMethod.invoke(obj, new Object[] { results });
						} else if (isMap) {
							fromMethod.invoke(obj, new Object[] { resultMap });
						} else {

							if(result != null && !result.equals("null"))
								fromMethod.invoke(obj, new Object[] { result });
						}
					}

				} catch (Exception e) {
					// A failure on one property is logged and the loop goes on, so a partly filled
					// object can be returned.
					Log.e(JSONUtil.class.getName(), "convertToBean prop: " + toMethodName
							+ " error=" + e.getMessage());
				}

			}
		}

		return obj;

	}

	public static String messageToJSONStringer(MoliscMessage message) throws Exception {

		return wrapObject(message).toString();
	}

	/**
	 * Produces {"clazz":…,"serMethod":…,"parameters":[…]}, with each parameter wrapped the same
	 * way as a single message.
	 */
	public static String serviceMessageToJSONStringer(ServiceMessage message) throws Exception {
		JSONArray parameters = new JSONArray();
		for (MoliscMessage parameter : message.getParameters()) {
			parameters.put(wrapObject(parameter));
		}
		return new JSONStringer().object().key("clazz")
				.value(message.getClazz()).key("serMethod")
				.value(message.getSerMethod()).key("parameters")
				.value(parameters).endObject().toString();

	}

	/**
	 * The "clazz" field picks the class. After reflective filling, the message's own toObject
	 * receives the same JSON. Any failure, such as bad JSON or a class that is not a
	 * MoliscMessage, returns null.
	 */
	public static MoliscMessage strToMoliscMessage(String str, String type) {
		MoliscMessage imessage = null;
		try {
			JSONObject jsonObject = new JSONObject(str);
			
			imessage = (MoliscMessage) JSONUtil.convertToBean(jsonObject, jsonObject.getString("clazz"), true);
			imessage.toObject(jsonObject);
			
		} catch (Exception e) {
			e.printStackTrace();
			imessage = null;
		}
		return imessage;
	}

	/**
	 * Uses the key naming convertToBean reads, so getName or isName becomes "name". Map values and
	 * List elements are wrapped again as beans, Map keys are cast to String, and other values are
	 * stored as returned. A getter that throws, or a null Map or List, only drops that key.
	 */
	public static JSONObject wrapObject(Object requestBean) throws Exception {
		if (requestBean == null)
			return null;

		JSONObject jsonResult = new JSONObject();

		Class cls = requestBean.getClass();
		Method methods[] = cls.getMethods();

		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];

			if (method.getName().startsWith("get") || method.getName().startsWith("is")) {
				int offset = "get".length();
				if (method.getName().startsWith("is")) {
					offset = "is".length();
				}
				Log.i(JSONUtil.class.getName(), "wrapObject : srcMethodName="
						+ method.getName());

				try {
					String srcMethodName = method.getName().substring(offset);
					srcMethodName = srcMethodName.substring(0, 1).toLowerCase()
							+ srcMethodName.substring(1);

					if (srcMethodName.equalsIgnoreCase("class")) {
						continue;
					}

					Log.i(JSONUtil.class.getName(), "wrapObject : srcMethodName="
							+ srcMethodName);

					Object result = null;

					Class retClass = method.getReturnType();
					boolean isMap = false;
					boolean isList = false;

					if (retClass.equals(Map.class)) {
						isMap = true;
					} else if (retClass.equals(List.class)) {
						isList = true;
					}

					if (isMap) {
						Map map = (Map) method.invoke(requestBean);
						JSONObject jsonObj =  new JSONObject();

						Set mapSet = map.keySet();
						Iterator it = mapSet.iterator();
						while (it.hasNext()) {
							String key = (String) it.next();
							
							// A value gets a "clazz" key only through a getClazz getter, and
							// convertToBean needs that key to rebuild map entries.
							Object objJsonObj = wrapObject(map.get(key));
							jsonObj.put(key, objJsonObj);
						}
						result = jsonObj;
					} else if (isList) {
						List lst = (List) method.invoke(requestBean);

						JSONArray jsonArr = new JSONArray();
						Iterator it = lst.iterator();
						while (it.hasNext()) {
							Object o = it.next();
							jsonArr.put(wrapObject(o));
						}

						result = jsonArr;
					} else {
						result = method.invoke(requestBean);
					}

					Log.i(JSONUtil.class.getName(), srcMethodName + "  wrapObject:::result="
							+ result);

					jsonResult.put(srcMethodName, result);
				} catch (Exception e) {
					Log.e(JSONUtil.class.getName(), "wrapObject error=" + e.getMessage());
				}

			}
		}

		return jsonResult;
	}

}
