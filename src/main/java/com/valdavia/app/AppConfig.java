package com.valdavia.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valdavia.app.data.AppEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The hub's remote configuration (colors, entries by kind, tracker key, contents URL), kept in the
 * prefs. A refresh from the server is due when none was loaded yet or the last one is older than
 * REFRESH_TERM.
 */
public class AppConfig {
  private static final long REFRESH_TERM = 6 * 60 * 60 * 1000L;

  private static AppConfig instance;

  public static AppConfig getInstance(Context context) {
    Context app = context.getApplicationContext();
    if (instance == null || instance.context != app) {
      instance = new AppConfig(app);
    }
    return instance;
  }

  /** The configuration as the server sends it. */
  private static class Data {
    String[] colors;
    String trackerKey;
    String contentsUrl;
    Map<String, ArrayList<AppEntry>> entries;
  }

  private final Context context;
  private final SharedPreferences prefs;
  private Data data;

  private AppConfig(Context context) {
    this.context = context;
    prefs = context.getSharedPreferences("chubui_config", Context.MODE_PRIVATE);
    data = parse(prefs.getString("config", null));
    if (data == null) {
      data = new Data();
    }
  }

  public boolean shouldLoadRemote() {
    return System.currentTimeMillis() - prefs.getLong("loaded_at", 0) > REFRESH_TERM;
  }

  /** "#RRGGBB" strings; [0] colors the status and title bars. */
  public String[] getColors() {
    return data.colors;
  }

  public String getTrackerKey() {
    return data.trackerKey;
  }

  public String getContentsUrl() {
    return data.contentsUrl;
  }

  public List<AppEntry> getEntries(String kind) {
    return data.entries == null ? null : data.entries.get(kind);
  }

  /** Keeps a configuration from the server, with the default colors where it has none. */
  public boolean setRemote(String json, String[] defaultColors) {
    Data parsed = parse(json);
    if (parsed == null) {
      return false;
    }
    if (parsed.colors == null || parsed.colors.length == 0) {
      parsed.colors = defaultColors;
    }
    data = parsed;
    prefs.edit().putString("config", new Gson().toJson(parsed))
        .putLong("loaded_at", System.currentTimeMillis()).apply();
    return true;
  }

  /** After a failed load: the default colors, while no configuration has given any. */
  public void setDefaultColors(String[] colors) {
    if (data.colors == null || data.colors.length == 0) {
      data.colors = colors;
    }
  }

  private static Data parse(String json) {
    if (TextUtils.isEmpty(json)) {
      return null;
    }
    try {
      return new Gson().fromJson(json, Data.class);
    } catch (Exception e) {
      return null;
    }
  }
}
