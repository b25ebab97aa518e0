/*
 * Builds a Font by assembling JSON with string and bounds fields and parsing it with Gson, so
 * create("A", 10, 20) yields bounds [10.0, 20.0].
 */
package com.obdevan.keyboard.keyboard.data;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Font extends GsonBean {
	public String string;
	public List<Double> bounds;

	public static Font create(String title, double width, double height) throws JSONException {
		JSONArray bounds = new JSONArray();
		bounds.put(width);
		bounds.put(height);
		JSONObject obj = new JSONObject();
		obj.put("string", title);
		obj.put("bounds", bounds);

		Gson gson = new Gson();
		return gson.fromJson(obj.toString(), Font.class);
	}
}
