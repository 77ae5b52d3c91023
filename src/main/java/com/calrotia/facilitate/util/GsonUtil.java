package com.calrotia.facilitate.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the server's answers {"meta":{"code":..,"msg":..},"data":..} into Maps and Lists. Whole
 * numbers come back as Integer (Long when they do not fit), because callers cast
 * (Integer) meta.get("code"); other numbers are Double, JSON null is null.
 */
public class GsonUtil {

	public static Map<String, Object> getMeta(String json) {
		return object(parse(json).optJSONObject("meta"));
	}

	public static Map<String, Object> getData(String json) {
		return object(parse(json).optJSONObject("data"));
	}

	public static ArrayList<Map<String, Object>> getDataArray(String json) {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		JSONArray array = parse(json).optJSONArray("data");
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(object(array.optJSONObject(i)));
		}
		return list;
	}

	/** The whole object as a flat map (WeChat API answers). */
	public static Map<String, Object> getWxParam(String json) {
		return object(parse(json));
	}

	private static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			throw new IllegalArgumentException("not a JSON object: " + json, e);
		}
	}

	private static Map<String, Object> object(JSONObject o) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (o != null) {
			for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
				String key = keys.next();
				map.put(key, convert(o.opt(key)));
			}
		}
		return map;
	}

	private static Object convert(Object v) {
		if (v instanceof JSONObject) {
			return object((JSONObject) v);
		}
		if (v instanceof JSONArray) {
			JSONArray array = (JSONArray) v;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(convert(array.opt(i)));
			}
			return list;
		}
		if (v == null || v == JSONObject.NULL) {
			return null;
		}
		if (v instanceof Long && (Long) v >= Integer.MIN_VALUE && (Long) v <= Integer.MAX_VALUE) {
			return ((Long) v).intValue();
		}
		return v;
	}
}
