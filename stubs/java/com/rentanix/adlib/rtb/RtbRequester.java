/*
 * Stand-in for the Adlib ad mediation SDK (com.rentanix.adlib): the native ad requester. It serves
 * no native ad: a request is answered "no fill" through the request's "adListener", on the main
 * looper after the call has returned.
 */
package com.rentanix.adlib.rtb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rentanix.adlib.nativead.NativeAdListener;

import org.json.JSONObject;

public class RtbRequester {
    /** The error code of a request that found no ad. */
    public static final int NO_FILL = 300;

    private static RtbRequester instance;

    public Context context;

    public static synchronized RtbRequester getInstance() {
        if (instance == null) instance = new RtbRequester();
        return instance;
    }

    public void requestAd(JSONObject request) {
        final NativeAdListener listener = (NativeAdListener) request.opt("adListener");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_FILL);
            }
        });
    }
}
