package com.valdavia.app.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.valdavia.app.AppConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches the hub's configuration for an app key into AppConfig, from the URL of the setting
 * "chubui.config.url" (?appkey=). The callback comes on the main looper; on a failure the config
 * keeps what it had, with the default colors if it had none.
 */
public class RemoteLoader {
  private static final String URL_SETTING = "chubui.config.url";
  private static final String DEFAULT_URL = "http://config.contentshub.example/chubui/config";

  public interface LoadCallback {
    void onSuccess();
    void onFailure();
  }

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final AppConfig config;
  private LoadCallback callback;

  public RemoteLoader(Context context, AppConfig config) {
    this.config = config;
  }

  public void setCallback(LoadCallback callback) {
    this.callback = callback;
  }

  /** color1 and color2 are the default colors. */
  public void load(String appKey, String color1, String color2) {
    final String[] defaultColors = {color1, color2};
    final String url = System.getProperty(URL_SETTING, DEFAULT_URL) + "?appkey=" + Uri.encode(appKey);
    new Thread(new Runnable() {
      @Override
      public void run() {
        final String json = get(url);
        handler.post(new Runnable() {
          @Override
          public void run() {
            boolean ok = json != null && config.setRemote(json, defaultColors);
            if (!ok) {
              config.setDefaultColors(defaultColors);
            }
            if (callback != null) {
              if (ok) { callback.onSuccess(); } else { callback.onFailure(); }
            }
          }
        });
      }
    }).start();
  }

  /** The body of a 200 answer to a GET, else null (the hub's loaders read with it). */
  public static String get(String url) {
    try {
      HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
      try {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
          return null;
        }
        InputStream in = conn.getInputStream();
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
      } finally {
        conn.disconnect();
      }
    } catch (Exception e) {
      return null;
    }
  }
}
