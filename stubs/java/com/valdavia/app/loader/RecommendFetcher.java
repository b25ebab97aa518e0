/*
 * Stand-in for the app-install (CPI) ad feed of the recommended-apps screen, whose service is not
 * rebuilt: it asks the feed host http://feed.recommend.example/apps (key, type, count) for a list
 * {"items":[{title, imageUrl, iconUrl, linkUrl, category}]} and hands it on as an AppListResponse.
 * An error answer or an empty list is a failure. The callback comes on the main looper.
 */
package com.valdavia.app.loader;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.valdavia.app.data.AppListResponse;

public class RecommendFetcher {
  private static final String FEED_URL = "http://feed.recommend.example/apps";

  public interface FetchCallback {
    void onSuccess(Object response);
    void onFailure();
  }

  private final Handler handler = new Handler(Looper.getMainLooper());
  private FetchCallback callback;

  public void setCallback(FetchCallback callback) {
    this.callback = callback;
  }

  public void fetch(String key, String type, int count) {
    final String url = FEED_URL + "?key=" + Uri.encode(key) + "&type=" + Uri.encode(type) + "&count=" + count;
    new Thread(new Runnable() {
      @Override
      public void run() {
        String json = RemoteLoader.get(url);
        AppListResponse parsed = null;
        try {
          parsed = json == null ? null : new Gson().fromJson(json, AppListResponse.class);
        } catch (Exception e) {
          // unreadable: a failure
        }
        final AppListResponse response = parsed;
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (callback == null) {
              return;
            }
            if (response != null && response.getItems() != null && !response.getItems().isEmpty()) {
              callback.onSuccess(response);
            } else {
              callback.onFailure();
            }
          }
        });
      }
    }).start();
  }
}
