package kr.co.selreren.net;

import android.app.Activity;

import com.google.gson.Gson;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.selreren.ui.recycler.BaseBinder;
import kr.co.selreren.ui.recycler.BinderListener;
import kr.co.selreren.ui.recycler.ViewType;
import kr.co.selreren.util.JsonUtils;

/**
 * 서버 응답 JSON
 * "err" is the error flag ("N" = ok) and "err_msg" its message.
 */
public class JsonNet extends JsonData {

	public JsonNet(String jsonStr) {
		super(jsonStr);
	}

	public String getError() {
		return getValue("err");
	}

	public String getError_msg() {
		return getValue("err_msg");
	}

	/**
	 * Each element of the array at key read into cls by Gson. A missing array gives an empty list.
	 */
	public <T> ArrayList<T> fromList(String key, Class<T> cls) {
		ArrayList<T> list = new ArrayList<T>();
		JSONArray array = json.optJSONArray(key);
		if (array != null) {
			Gson gson = new Gson();
			for (int i = 0; i < array.length(); i++) {
				list.add(gson.fromJson(array.optString(i), cls));
			}
		}
		return list;
	}

	/**
	 * The object at key as a map of texts. A missing object gives an empty map.
	 */
	public Map<String, String> getMap(String key) {
		return JsonUtils.getMap(getValue(key));
	}

	/**
	 * One binder per element of the array at key: the element is read into voCls and handed to
	 * binderCls's (Activity, ViewType, Object) constructor, with the listener set.
	 */
	public List<BaseBinder> bindList(Activity activity, String key, ViewType viewType,
			Class<? extends BaseBinder> binderCls, Class<?> voCls, BinderListener listener) {
		List<BaseBinder> binders = new ArrayList<BaseBinder>();
		for (Object vo : fromList(key, voCls)) {
			BaseBinder binder = BaseBinder.create(binderCls, activity, viewType, vo);
			binder.setListener(listener);
			binders.add(binder);
		}
		return binders;
	}
}
