/*
 * Stand-in for the analytics tracker of the hub's screens, whose service is not rebuilt: an event
 * is written to the log (tag "Tracker2") with the tracker key. No key, no tracker.
 */
package com.valdavia.app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class Tracker2 {
  private final String key;

  private Tracker2(String key) {
    this.key = key;
  }

  public static Tracker2 getInstance(Context context, String key) {
    return TextUtils.isEmpty(key) ? null : new Tracker2(key);
  }

  public void sendEvent(String event) {
    Log.i("Tracker2", key + ": " + event);
  }
}
