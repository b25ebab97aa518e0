package kr.co.selreren.ads;

import android.app.Activity;
import android.view.ViewGroup;

import kr.solbedor.sdk.config.SdkConstants;
import kr.solbedor.sdk.core.SolbedorSdk;
import kr.solbedor.sdk.views.AdDialog;
import kr.solbedor.sdk.views.SolbedorAdsView;

/**
 * The Solbedor network, through the in-tree Solbedor SDK: a SolbedorAdsView banner in the container
 * and an AdDialog front ad.
 */
public class SolbedorAd implements Ad_lib {
    Activity activity;
    ViewGroup container;
    AdManager.AdMngListener listener;

    SolbedorAdsView bannerView;

    public SolbedorAd(Activity act, ViewGroup container, AdManager.AdMngListener listener) {
        this.activity = act;
        this.container = container;
        this.listener = listener;
    }

    @Override
    public void bar() {
        // The view closes itself when the SDK cannot start or when its ad is opened: the slot is
        // then given to the next network.
        bannerView = new SolbedorAdsView(activity, SdkConstants.VIEW_TYPE_FULLSIZE, new SolbedorAdsView.Listener() {
            @Override
            public void onClose() {
                result("B", "F");
            }
        });
        container.addView(bannerView);
    }

    @Override
    public void front() {
        new AdDialog(activity, new SolbedorSdk.AdsListener() {
            @Override
            public void onShown() {
                result("F", "S");
            }

            @Override
            public void onError(Error e) {
                result("F", "F");
            }

            @Override
            public void onClosed() {
                result("F", "C");
            }
        }).show();
    }

    @Override
    public void result(String adType, String adStatus) {
        if (bannerView != null && adType.equals("B") && adStatus.equals("F")) {
            container.removeView(bannerView);
            bannerView = null;
        }

        if (listener != null) {
            listener.act("solbedor", adType, adStatus);
        }
    }

    @Override
    public void destroy() {
        bannerView = null;
    }
}
