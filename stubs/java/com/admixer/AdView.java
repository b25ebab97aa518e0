/*
 * Stand-in for the AdMixer ad SDK (com.admixer): a banner view that never fills. Setting the ad
 * info starts the request; the "no fill" answer comes through the listener on the main looper,
 * after the caller has returned.
 */
package com.admixer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    public enum AdAnimation { None }

    /** The code the stand-in reports: no ad to serve. */
    public static final int NO_FILL = -2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdViewListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdInfo(AdInfo adInfo, Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onFailedToReceiveAd(NO_FILL, "admixer", AdView.this);
            }
        });
    }

    public void setAdViewListener(AdViewListener listener) {
        this.listener = listener;
    }

    public void setAdAnimation(AdAnimation animation) {
    }

    public void setAdapterOption(String adapter, String key, String value) {
    }

    public void setAlwaysShowAdView(boolean always) {
    }
}
