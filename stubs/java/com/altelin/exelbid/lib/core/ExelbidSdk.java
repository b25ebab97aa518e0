/* Stand-in for the ExelBid ad SDK (com.altelin.exelbid): its start-up; nothing to start here. */
package com.altelin.exelbid.lib.core;

import android.content.Context;

public class ExelbidSdk {
    public static void initialize(Context context) {
    }
}
