package kr.co.selreren.net;

import org.json.JSONObject;

/**
 * JSON 객체 데이터
 * A null, empty or unparsable text gives an empty object, so every getter returns its default.
 */
public class JsonData {
	protected JSONObject json;

	public JsonData(String jsonStr) {
		try {
			json = new JSONObject(jsonStr);
		} catch (Exception e) {
			json = new JSONObject();
		}
	}

	/**
	 * The value as text: "" when absent or null; an object or array gives its JSON text.
	 */
	public String getValue(String key) {
		if (json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	/**
	 * 0 when absent or not a number; numeric text such as "5" counts.
	 */
	public int getValueInt(String key) {
		return json.optInt(key, 0);
	}

	/**
	 * true for true or "true" (any case); false otherwise.
	 */
	public boolean getValueBoolean(String key) {
		return json.optBoolean(key, false);
	}
}
