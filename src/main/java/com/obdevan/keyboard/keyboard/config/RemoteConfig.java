package com.obdevan.keyboard.keyboard.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.obdevan.keyboard.d.Logger;
import com.obdevan.keyboard.finead.data.AdConfigurationSet;
import com.obdevan.keyboard.finead.data.KeyboardConfiguration;
import com.obdevan.keyboard.keyboard.RequestQueueManager;

/**
 * The keyboard's remote configuration (ads and notifications): the JSON
 * {"keyboardConfiguration":{..}, "adConfigurationSet":{..}} at the URL of the setting
 * "finead.config.url". The last one received is kept in the prefs and used until a newer one
 * arrives; it is asked for once per process. Without it there is none (and no ads).
 */
public class RemoteConfig {
	private static final String URL_SETTING = "finead.config.url";
	private static final String DEFAULT_URL = "http://config.finead.example/keyboard/config";
	private static final String PREF_KEY = "remote_config";

	private static RemoteConfig instance;

	public static RemoteConfig getInstance(Context context) {
		if (instance == null) {
			instance = new RemoteConfig(context.getApplicationContext());
			instance.load();
		}
		return instance;
	}

	/** The JSON's top level. */
	private static class Data {
		KeyboardConfiguration keyboardConfiguration;
		AdConfigurationSet adConfigurationSet;
	}

	private final Context context;
	private final SharedPreferences prefs;
	private boolean hasData;
	private Data data = new Data();

	private RemoteConfig(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("libkbd_remote_config", Context.MODE_PRIVATE);
		set(prefs.getString(PREF_KEY, null));
	}

	public boolean hasRemoteConfigData() {
		return hasData;
	}

	public KeyboardConfiguration getKeyboardConfiguration() {
		return data.keyboardConfiguration;
	}

	public AdConfigurationSet getAdConfigurationSet() {
		return data.adConfigurationSet;
	}

	/** Asks the server for the configuration of this app (its package goes with it). */
	public void load() {
		String url = System.getProperty(URL_SETTING, DEFAULT_URL) + "?app=" + context.getPackageName();
		RequestQueueManager.getInstace(context).addRequest(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (set(response))
					prefs.edit().putString(PREF_KEY, response).apply();
			}
		}, null));
	}

	private boolean set(String json) {
		if (TextUtils.isEmpty(json))
			return false;
		try {
			Data parsed = new Gson().fromJson(json, Data.class);
			if (parsed == null)
				return false;
			data = parsed;
			hasData = true;
			return true;
		} catch (Exception e) {
			Logger.e(null, "RemoteConfig: " + e);
			return false;
		}
	}
}
