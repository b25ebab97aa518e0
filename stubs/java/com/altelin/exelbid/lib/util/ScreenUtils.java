/* Stand-in for the ExelBid ad SDK (com.altelin.exelbid): the screen size. */
package com.altelin.exelbid.lib.util;

import android.content.Context;
import android.graphics.Point;

public class ScreenUtils {
    public static Point getScreenSize(Context context) {
        return new Point(DisplayUtils.getScreenWidth(context), DisplayUtils.getScreenHeight(context));
    }
}
