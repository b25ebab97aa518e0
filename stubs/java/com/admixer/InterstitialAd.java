/*
 * Stand-in for the AdMixer ad SDK (com.admixer): an interstitial that never fills. Starting it is
 * answered "no fill" through the listener, on the main looper after the call has returned.
 */
package com.admixer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdInfo(AdInfo adInfo, Activity activity) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void startInterstitial() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialAdFailedToReceive(AdView.NO_FILL, "admixer", InterstitialAd.this);
                }
            }
        });
    }
}
