/*
 * Turns the text of one JSON object into a map of its top-level keys. Nested objects and arrays
 * stay as JSONObject or JSONArray, and text that is not an object throws JSONException.
 */
package util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** 试题内容（JSON 对象文本）解析为键值表 */
public class ContentParser {

	public static Map<String, Object> parse(String content) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject(content);
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, json.get(key));
		}
		return map;
	}
}
