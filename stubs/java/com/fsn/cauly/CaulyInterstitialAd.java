/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly): an interstitial that never fills. A request is
 * answered "no fill" through the listener, on the main looper after the call has returned; show()
 * then has nothing to show.
 */
package com.fsn.cauly;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CaulyInterstitialAd {
    /** The code the stand-in reports: no ad to serve. */
    public static final int NO_FILL = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CaulyInterstitialAdListener listener;

    public void setAdInfo(CaulyAdInfo adInfo) {
    }

    public void setInterstialAdListener(CaulyInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void requestInterstitialAd(Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveInterstitialAd(CaulyInterstitialAd.this, NO_FILL, "No fill");
                }
            }
        });
    }

    public void show() {
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
