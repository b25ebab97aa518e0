/*
 * Loads one banner from an external ad SDK into a given container and passes the SDK's load result
 * on to a listener. The single instance reads the app key and ad unit id from the "altelin"
 * section of the ad config. Each showAdView call hides the container, replaces its content with a
 * freshly inflated layout, and configures the ad view without auto-refresh. It then starts a load,
 * and onDestroy releases the last such view.
 */
package com.obdevan.keyboard.finead.onnuri;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.obdevan.keyboard.d.Logger;
import com.obdevan.keyboard.d.ResourceHelper;
import com.obdevan.keyboard.finead.FineADKeyboardManager;
import com.obdevan.keyboard.finead.data.AdConfig;
import com.altelin.exelbid.ExelBidAdView;
import com.altelin.exelbid.common.ExelBidErrorCode;
import com.altelin.exelbid.common.BannerAdListener;

public class OnnuriBannerAd {

    private static OnnuriBannerAd sInstance = null;
    private static Object instanceLock = new Object();

    public static OnnuriBannerAd getInstance(Context context) {
        synchronized (instanceLock) {
            if (sInstance == null) {
                sInstance = new OnnuriBannerAd(context.getApplicationContext());
            }

            return sInstance;
        }
    }

    /**
     * Callbacks of every earlier load read this field, so results go to the most recent caller of
     * showAdView.
     */
    private BannerLoadListener listener;
    private ExelBidAdView adView;
    private Context context;
    private AdConfig.Altelin config;
    private ViewGroup container;

    private OnnuriBannerAd(Context context) {
        this.context = context;
        FineADKeyboardManager manager = FineADKeyboardManager.getInstance(this.context);
        AdConfig adConfig = manager.getAdConfig();
        // The app key is registered with the SDK only here, when the single instance is first
        // built, and only if it is non-empty.
        config = adConfig.altelin;
        if (null != config && !TextUtils.isEmpty(config.appkey))
            com.altelin.exelbid.ExelBid.setAppKey(this.context, config.appkey);
    }

    public void showAdView(final ViewGroup view, final BannerLoadListener listener) {
        this.container = view;
        this.listener = listener;
        try {
            // The container is hidden here, and no code in this class makes it visible again.
            this.container.setVisibility(View.GONE);

            ResourceHelper res = ResourceHelper.createInstance(context);
            View mainView = res.inflateLayout("libkbd_customad_altelin");

            // the ad view of an earlier call leaves, so the one found below is the new one
            this.container.removeAllViews();
            this.container.addView(mainView);
            adView = (ExelBidAdView) this.container.findViewById(res.id.get("adview"));
            adView.setAutoreflashDisable();
            adView.setAdListener(new BannerAdListener() {
                @Override
                public void onAdLoaded() {
                    Logger.e(null, "AlteLin > Banner > onAdLoaded");
                    if (null != OnnuriBannerAd.this.listener)
                        OnnuriBannerAd.this.listener.onAdLoaded(true);
                }

                @Override
                public void onAdFailed(ExelBidErrorCode errorCode) {
                    Logger.e(null, "AlteLin > Banner > onAdFailed : " + errorCode.getErrorMessage());
                    if (null != OnnuriBannerAd.this.listener)
                        OnnuriBannerAd.this.listener.onAdLoaded(false);
                }

                @Override
                public void onAdClicked() {
                    // Clicks are only logged; the listener hears nothing of them.
                    Logger.e(null, "AlteLin > Banner > onAdClicked");
                }
            });
            // A missing altelin config throws here, and the catch reports failure.
            adView.setAdUnitId(config.unitid);

            adView.loadAd();


            Logger.e(null, "showBanner:AlteLin");


        } catch (Exception e) {
            e.printStackTrace();
            if (null != listener)
                listener.onAdLoaded(false);
        }
    }

    /**
     * Destroys only the view of the latest showAdView call; earlier ones were already removed from
     * the container.
     */
    public void onDestroy() {
        if (null != adView)
            adView.destroy();
    }

    public interface BannerLoadListener {
        void onAdLoaded(boolean result);
    }

}
