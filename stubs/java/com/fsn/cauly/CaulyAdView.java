/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly): a banner view that never fills. Setting the ad
 * info starts the request; the "no fill" answer comes through the listener on the main looper,
 * after the caller has returned.
 */
package com.fsn.cauly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class CaulyAdView extends RelativeLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CaulyAdViewListener listener;

    public CaulyAdView(Context context) {
        super(context);
    }

    public void setAdInfo(CaulyAdInfo adInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(CaulyAdView.this, CaulyInterstitialAd.NO_FILL, "No fill");
                }
            }
        });
    }

    public void setAdViewListener(CaulyAdViewListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
