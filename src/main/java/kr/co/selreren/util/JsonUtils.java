package kr.co.selreren.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtils {

    /**
     * The elements of a JSON array as texts, or null if json is not an array.
     */
    public static String[] getArray(String json) {
        try {
            JSONArray array = new JSONArray(json);
            String[] result = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                result[i] = array.optString(i);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The members of a JSON object as texts; empty if json is not an object.
     */
    public static Map<String, String> getMap(String json) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, obj.optString(key, ""));
            }
        } catch (Exception e) {
            LogHelper.logInfo("getMap=>" + e.getMessage());
        }
        return map;
    }
}
