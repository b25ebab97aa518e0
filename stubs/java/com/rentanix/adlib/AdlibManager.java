/*
 * Stand-in for the Adlib ad mediation SDK (com.rentanix.adlib): the manager of one screen's ads.
 * Its banner is a plain placeholder (a house ad: a grey "AD" bar), reported as filled; its
 * interstitial never fills. Results go to the caller's Handler as messages (1 filled, -1 failed),
 * so they arrive after the call has returned.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdlibManager {
    public static final int FILLED = 1, FAILED = -1;

    private AdlibAdViewContainer container;

    public AdlibManager(String apiKey) {
    }

    public void onCreate(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        container = null;
    }

    public void bindAdsContainer(AdlibAdViewContainer container) {
        this.container = container;
    }

    /** The banner's results go to this handler; the placeholder banner is shown at once. */
    public void setAdsHandler(Handler handler) {
        if (container == null) return;
        TextView placeholder = new TextView(container.getContext());
        placeholder.setText("AD");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.GRAY);
        int height = (int) (50 * container.getResources().getDisplayMetrics().density);
        container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        handler.sendEmptyMessage(FILLED);
    }

    public void destroyAdsContainer() {
        if (container != null) container.removeAllViews();
        container = null;
    }

    public void loadFullInterstitialAd(Activity activity, Handler handler) {
        handler.sendEmptyMessage(FAILED);
    }
}
