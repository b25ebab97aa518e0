/*
 * Stand-in for the Adlib ad mediation SDK (com.rentanix.adlib): its logger, onto android.util.Log.
 */
package com.rentanix.adlib.util;

import android.util.Log;

public class LogUtil {
    private static final LogUtil instance = new LogUtil();

    public static LogUtil getInstance() {
        return instance;
    }

    public void debug(Class<?> from, String message) {
        Log.d("ADLIB_SDK", from.getSimpleName() + ": " + message);
    }

    public void error(Class<?> from, Exception e) {
        Log.e("ADLIB_SDK", from.getSimpleName(), e);
    }
}
