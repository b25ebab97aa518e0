/*
 * Stand-in for the ExelBid ad SDK (com.altelin.exelbid): its start-up call (app key). It keeps the
 * key; the stand-in has no ad server to register with.
 */
package com.altelin.exelbid;

import android.content.Context;

public class ExelBid {
    static String appKey;

    public static void setAppKey(Context context, String appKey) {
        ExelBid.appKey = appKey;
    }
}
