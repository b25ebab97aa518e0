/*
 * Resolves resources by name within the app's package, held as a singleton on the application
 * context and rebuilt when another application context arrives.
 */
package com.valdavia.app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/** Looks the app's resources up by name. */
public class ResourceHelper {
  private static ResourceHelper instance;

  public static ResourceHelper getInstance(Context context) {
    Context app = context.getApplicationContext();
    if (instance == null || instance.context != app) {
      instance = new ResourceHelper(app);
    }
    return instance;
  }

  private final Context context;

  private ResourceHelper(Context context) {
    this.context = context;
  }

  private int getId(String name, String type) {
    // getIdentifier returns 0 when no resource has that name and type; getDimension then throws
    // Resources.NotFoundException.
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }

  public int getLayoutId(String name) {
    return getId(name, "layout");
  }

  public int getViewId(String name) {
    return getId(name, "id");
  }

  public float getDimension(String name) {
    return context.getResources().getDimension(getId(name, "dimen"));
  }

  public View inflate(String layoutName) {
    // The root is null, so the caller must set any layout params.
    return LayoutInflater.from(context).inflate(getLayoutId(layoutName), null);
  }
}
