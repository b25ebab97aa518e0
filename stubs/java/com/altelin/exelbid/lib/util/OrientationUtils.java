/* Stand-in for the ExelBid ad SDK (com.altelin.exelbid): locks the ad screen's orientation. */
package com.altelin.exelbid.lib.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.altelin.exelbid.lib.ads.model.AdOrientation;

public class OrientationUtils {
    public static void setOrientation(Activity activity, AdOrientation orientation) {
        if (orientation == AdOrientation.PORTRAIT)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (orientation == AdOrientation.LANDSCAPE)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
