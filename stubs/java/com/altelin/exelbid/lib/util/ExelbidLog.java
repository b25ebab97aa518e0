/* Stand-in for the ExelBid ad SDK (com.altelin.exelbid): its log. */
package com.altelin.exelbid.lib.util;

import android.util.Log;

public class ExelbidLog {
    public static void debug(String message) {
        Log.d("ExelBid", message);
    }
}
