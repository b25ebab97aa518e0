/*
 * Stand-in for the ExelBid ad SDK (com.altelin.exelbid): the banner view. It never fills: a load
 * (loadAd()) answers onAdFailed(NO_FILL) through the listener on the main looper, after the
 * caller has returned. destroy() stops it (no answer is given after that).
 */
package com.altelin.exelbid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.altelin.exelbid.common.BannerAdListener;
import com.altelin.exelbid.common.ExelBidErrorCode;

public class ExelBidAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdListener listener;
    private String unitId;

    public ExelBidAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoreflashDisable() {
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    /** Loads an ad for the unit: no fill. */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdFailed(unitId == null || unitId.isEmpty() ? ExelBidErrorCode.INVALID_UNIT_ID : ExelBidErrorCode.NO_FILL);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
