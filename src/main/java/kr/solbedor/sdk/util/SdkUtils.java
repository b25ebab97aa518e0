/*
 * Static helpers for screen metrics, manifest metadata, orientation, debug logging, dp conversion
 * and the pressed and enabled state drawables and colors used by the SDK views. None keep state;
 * those taking a Context read its resources or package manager.
 */
package kr.solbedor.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import kr.solbedor.sdk.config.SdkConstants;
import kr.solbedor.sdk.core.SolbedorSdk;

public class SdkUtils {

    /**
     * Returns the default display size minus the status-bar height, e.g. 1080x1920 with a 72px
     * status bar gives 1080x1848. The context must be an Activity, since it is cast to reach the
     * window manager.
     */
    public static Point getScreenSize(Context context) {
        final Point point = new Point();

        WindowManager wm = ((Activity)context).getWindowManager();

        // retrive status bar height
        int statusHeight = 0;
        // Looks up the platform status_bar_height dimen by name; 0 means not found, so no height
        // is subtracted.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) statusHeight = context.getResources().getDimensionPixelSize(resourceId);

        // screen size
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            wm.getDefaultDisplay().getSize(point);
            point.set(point.x, point.y - statusHeight);
        } else {
            Display display = wm.getDefaultDisplay();
            point.set(display.getWidth(), display.getHeight() - statusHeight);
        }
        return point;
    }

    /**
     * Returns the string under key in the application's manifest meta-data, or null when there is
     * no meta-data bundle, the key is absent, or the package lookup fails.
     */
    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle != null) {
                return bundle.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public static String getOrientationName(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return (orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
    }

    /**
     * Writes at error level under the SDK tag, and only when SolbedorSdk.debugEnabled is true;
     * SdkConstants.debugEnabled has no effect here.
     */
    public static void logDebug(String msg) {
        if (SolbedorSdk.debugEnabled) {
            Log.e(SdkConstants.LOG_TAG, msg);
        }
    }
    /**
     * Converts dp to whole pixels using the display density, rounded; e.g. 34dp at density 2.0
     * gives 68px.
     */
    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return Math.round(px);
    }
    /**
     * The pressed state shows pressedColor and every other state is transparent; the empty state
     * set must be added last because the first matching state wins. Alpha 45 of 255 applies to the
     * whole drawable.
     */
    public static StateListDrawable createPressedDrawable(int pressedColor) {
        StateListDrawable drawables = new StateListDrawable ();
        drawables.setExitFadeDuration(400);
        drawables.setAlpha(45);
        drawables.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        drawables.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return drawables;
    }

    public static ColorStateList createTextColors(int enabledColor, int disabledColor){
        int[][] state = new int [][]{
                new int []{android.R.attr.state_enabled}, // enabled
                new int []{-android.R.attr.state_enabled}  // disabled
        };
        int[] colors = new int [] {
                enabledColor,
                disabledColor
        };

        return new ColorStateList(state, colors);
    }

}
