/*
 * Stand-in for the ExelBid ad SDK (com.altelin.exelbid): the banner view. It never fills: a load
 * (a()) answers onAdFailed(NO_FILL) through the listener on the main looper, after the caller has
 * returned. b() destroys it (no answer is given after that).
 */
package com.altelin.exelbid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.altelin.exelbid.common.g;
import com.altelin.exelbid.common.q;

public class ExelBidAdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private q listener;
    private String unitId;

    public ExelBidAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoreflashDisable() {
    }

    public void setAdListener(q listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    /** Loads an ad for the unit: no fill. */
    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdFailed(unitId == null || unitId.isEmpty() ? g.INVALID_UNIT_ID : g.NO_FILL);
            }
        });
    }

    public void b() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
