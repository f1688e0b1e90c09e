/*
 * Converts between Java collections and org.json. setJosn and setList call each other to turn a
 * map, whose list values hold maps, into nested JSON. getList turns JSON array text into a list of
 * maps, one level deep.
 */
package com.dorsario.wyyf.fragment.activity.zby.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtil {

	/** Map转成JSONObject,值为List<Map>时转成JSONArray */
	@SuppressWarnings("unchecked")
	public static JSONObject setJosn(Map<String, ?> map) throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			// Every element of a List value must be a Map, or the loop in setList throws
			// ClassCastException; any other value is put unchanged.
			json.put(entry.getKey(), value instanceof List ? setList((List<Map<String, Object>>) value) : value);
		}
		return json;
	}

	public static JSONArray setList(List<Map<String, Object>> list) throws JSONException {
		JSONArray array = new JSONArray();
		for (Map<String, Object> map : list) {
			array.put(setJosn(map));
		}
		return array;
	}

	/** JSON数组字符串转成List<Map> */
	public static List<Map<String, Object>> getList(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<?> keys = object.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				// Nested objects and arrays stay as JSONObject or JSONArray values, and a JSON
				// null becomes JSONObject.NULL; [{"a":1}] yields one map {a=1}.
				map.put(key, object.get(key));
			}
			list.add(map);
		}
		return list;
	}
}
