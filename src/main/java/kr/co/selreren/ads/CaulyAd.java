/*
 * Cauly banner and interstitial ads behind the Ad_lib calls. Every SDK callback funnels into
 * result, which reports to AdManager's listener under the name "cauly". For a failed banner,
 * result first takes the view out of the container. bar and front each build a new ad object and
 * replace the one held in the field.
 */
package kr.co.selreren.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;

/**
 * The Cauly network: a CaulyAdView banner in the container and a Cauly interstitial.
 */
public class CaulyAd implements Ad_lib {
    Activity activity;
    ViewGroup container;
    AdManager.AdMngListener listener;

    /**
     * Null before bar and again after a failed banner, which lets result and destroy test it.
     */
    CaulyAdView bannerView;
    CaulyInterstitialAd interstitialAd;

    public CaulyAd(Activity act, ViewGroup container, AdManager.AdMngListener listener) {
        this.activity = act;
        this.container = container;
        this.listener = listener;
    }

    @Override
    public void bar() {
        CaulyAdInfo adInfo = new CaulyAdInfoBuilder("YOUR_CAULY_APP_CODE").build();

        // The view goes into the container at once. It stays there unless the failure callback
        // removes it.
        bannerView = new CaulyAdView(activity);
        bannerView.setAdInfo(adInfo);
        bannerView.setAdViewListener(new CaulyAdViewListener() {
            @Override
            public void onReceiveAd(CaulyAdView adView, boolean isChargeableAd) {
                result("B", "S");
            }

            @Override
            public void onFailedToReceiveAd(CaulyAdView adView, int errorCode, String errorMsg) {
                result("B", "F");
            }

            @Override
            public void onShowLandingScreen(CaulyAdView adView) {
            }

            @Override
            public void onCloseLandingScreen(CaulyAdView adView) {
            }
        });

        container.addView(bannerView);
    }

    @Override
    public void front() {
        CaulyAdInfo adInfo = new CaulyAdInfoBuilder("YOUR_CAULY_APP_CODE").build();

        // Each front call makes a new interstitial. destroy cancels only the latest one.
        interstitialAd = new CaulyInterstitialAd();
        interstitialAd.setAdInfo(adInfo);
        interstitialAd.setInterstialAdListener(new CaulyInterstitialAdListener() {
            @Override
            public void onReceiveInterstitialAd(CaulyInterstitialAd ad, boolean isChargeableAd) {
                // The ad is shown as soon as it arrives, and only then reported as shown. A later
                // close reports "C".
                ad.show();
                result("F", "S");
            }

            @Override
            public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd ad, int errorCode, String errorMsg) {
                result("F", "F");
            }

            @Override
            public void onClosedInterstitialAd(CaulyInterstitialAd ad) {
                result("F", "C");
            }

            @Override
            public void onLeaveInterstitialAd(CaulyInterstitialAd ad) {
            }
        });
        interstitialAd.requestInterstitialAd(activity);
    }

    @Override
    public void result(String adType, String adStatus) {
        // A failed banner leaves the container, so AdManager.showBarAd can ask the next network.
        if (bannerView != null && adType.equals("B") && adStatus.equals("F")) {
            container.removeView(bannerView);
            bannerView.destroy();
            bannerView = null;
        }

        if (listener != null) {
            listener.act("cauly", adType, adStatus);
        }
    }

    /**
     * It releases the SDK objects but leaves the fields set and the banner in the container.
     */
    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.cancel();
        }
    }
}
