/*
 * Stand-in for the InMobi ad SDK (com.inmobi), which no registry serves: its start-up calls. The
 * stand-in keeps no account and logs nothing.
 */
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
    public enum LogLevel { DEBUG }

    public static void setLogLevel(LogLevel level) {
    }

    public static void init(Context context, String accountId) {
    }
}
