/*
 * Stand-in for the InMobi ad SDK (com.inmobi): a banner view that never fills. load() is answered
 * "no fill" through the listener, on the main looper after the call has returned.
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class InMobiBanner extends FrameLayout {
    public interface BannerAdListener {
        void onAdLoadSucceeded(InMobiBanner ad);

        void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdLoadFailed(InMobiBanner.this, new InMobiAdRequestStatus());
            }
        });
    }
}
