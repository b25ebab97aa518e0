/*
 * Wraps the Admixer SDK as one of AdManager's networks. bar adds a new banner AdView to the shared
 * container, and front starts an interstitial. Both forward SDK callbacks through result, which
 * clears the stored views and reports to AdManager as "admixer" with type B or F and status S, F
 * or C.
 */
package kr.co.selreren.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.admixer.AdInfo;
import com.admixer.AdView;
import com.admixer.AdViewListener;
import com.admixer.InterstitialAd;
import com.admixer.InterstitialAdListener;

public class AdmixerAd implements Ad_lib {
    Activity activity;
    ViewGroup container;
    AdManager.AdMngListener listener;

    AdView bannerView;
    InterstitialAd interstitialAd;

    public AdmixerAd(Activity act, ViewGroup container, AdManager.AdMngListener listener) {
        this.activity = act;
        this.container = container;
        this.listener = listener;
    }

    @Override
    public void bar() {
        // Each call builds a fresh AdInfo and AdView, and bannerView holds only the latest one.
        AdInfo adInfo = new AdInfo("YOUR_ADMIXER_APP_CODE");
        adInfo.setDefaultAdTime(0);

        bannerView = new AdView(activity);
        bannerView.setAdInfo(adInfo, activity);

        // Receive, fail and click map to B/S, B/F and B/C; in AdManager only B/F leads to any
        // action.
        bannerView.setAdViewListener(new AdViewListener() {
            @Override
            public void onReceivedAd(String s, AdView adView) {
                result("B", "S");
            }

            @Override
            public void onFailedToReceiveAd(int i, String s, AdView adView) {
                result("B", "F");
            }

            @Override
            public void onClickedAd(String s, AdView adView) {
                result("B", "C");
            }
        });

        adInfo.setTestMode(false);
        bannerView.setAdAnimation(AdView.AdAnimation.None);
        bannerView.setAdapterOption("admixerrtb", "bannerHeight", "fixed");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // There is no null check here: container is whatever AdManager held when it built its
        // networks, and a null would throw on addView.
        container.addView(bannerView, params);
    }

    @Override
    public void front() {
        AdInfo adInfo = new AdInfo("YOUR_ADMIXER_APP_CODE");
        adInfo.setInterstitialTimeout(3); //3 sec
        adInfo.setUseRTBGPSInfo(true);
        adInfo.setMaxRetryCountInSlot(0); //No Resend
        adInfo.setBackgroundAlpha(true);
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdInfo(adInfo, activity);
        interstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialAdReceived(String s, InterstitialAd interstitialAd) {
                // A received interstitial is not reported; success is reported only once it is
                // shown.
                AdmixerAd.this.interstitialAd = null;
            }

            @Override
            public void onInterstitialAdFailedToReceive(int i, String s, InterstitialAd interstitialAd) {
                AdmixerAd.this.interstitialAd = null;
                // A failed load reports F/F, so AdManager moves on to the next front network.
                result("F", "F");
            }

            @Override
            public void onInterstitialAdClosed(InterstitialAd interstitialAd) {
                AdmixerAd.this.interstitialAd = null;
                // Closing reports F/C, which lets AdManager finish the activity after an end
                // request.
                result("F", "C");
            }

            @Override
            public void onInterstitialAdShown(String s, InterstitialAd interstitialAd) {
                result("F", "S");
            }

            // Clicks on the side buttons are ignored.
            @Override
            public void onLeftClicked(String s, InterstitialAd interstitialAd) {

            }

            @Override
            public void onRightClicked(String s, InterstitialAd interstitialAd) {

            }
        });

        interstitialAd.startInterstitial();
    }

    @Override
    public void result(String adType, String adStatus) {
        // Any event, banner or front, drops both references. A failed banner leaves the
        // container, so AdManager.showBarAd can ask the next network.
        interstitialAd = null;

        if (bannerView != null) {
            if (adType.equals("B") && adStatus.equals("F")) container.removeView(bannerView);
            bannerView = null;
        }

        if (listener != null) {
            listener.act("admixer", adType, adStatus);
        }
    }

    @Override
    public void destroy() {
        // This only forgets the banner reference; the view stays in the container, and the
        // interstitial and the SDK are left as they are.
        if (bannerView != null) {
            bannerView = null;
        }
    }
}
