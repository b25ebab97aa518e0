/*
 * Wraps the Adlib mediation SDK as one of AdManager's networks and turns the Handler messages it
 * sends into B or F results. The constructor registers sub-platform view classes and creates the
 * AdlibManager. bar attaches and binds a container view, and front loads a full-screen
 * interstitial. result cleans up a failed banner and then reports to AdManager as "adlib".
 */
package kr.co.selreren.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.rentanix.adlib.AdlibAdViewContainer;
import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibManager;

public class AdlibAd implements Ad_lib {
    private AdlibManager adlibManager;

    Activity activity;
    ViewGroup container;
    AdlibAdViewContainer adView;
    AdManager.AdMngListener listener;

    public AdlibAd(Activity act, ViewGroup container, AdManager.AdMngListener listener) {
        this.activity = act;
        this.container = container;
        this.listener = listener;

        // Platforms are bound by class-name strings, so those classes must exist under exactly
        // these names.
        AdlibConfig.getInstance().bindPlatform("CAULY", "kr.co.selreren.ads.SubAdlibAdViewCauly");
        AdlibConfig.getInstance().bindPlatform("TAD", "kr.co.selreren.ads.SubAdlibAdViewTAD");
        AdlibConfig.getInstance().bindPlatform("TNK", "kr.co.selreren.ads.SubAdlibAdViewTNK");

        adlibManager = new AdlibManager("YOUR_ADLIB_API_KEY");
        adlibManager.onCreate(activity);
    }

    @Override
    public void bar() {
        // Without a container nothing is shown and no result is reported.
        if (container != null) {
            adView = new AdlibAdViewContainer(activity);
            container.addView(adView);
            adlibManager.bindAdsContainer(adView);

            adlibManager.setAdsHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // Message 1 is a received banner and -1 a failure; an exception while
                        // reporting is turned into a failure.
                        switch (msg.what) {
                            case 1:
                                result("B", "S");
                                break;
                            case -1:
                                result("B", "F");
                                break;
                        }
                    } catch (Exception e) {
                        result("B", "F");
                    }
                }
            });
        }
    }

    @Override
    public void front() {
        adlibManager.loadFullInterstitialAd(activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1:
                            result("F", "S");
                            break;
                        // 8527 is reported as status C, which AdManager uses to finish the
                        // activity after an end request.
                        case 8527:
                            result("F", "C");
                            break;
                        case -1:
                            result("F", "F");
                            break;
                    }
                } catch (Exception e) {
                    result("F", "F");
                }
            }
        });
    }

    @Override
    public void result(String adType, String adStatus) {
        // On a failed banner the container is emptied, so the next showBarAd call finds no
        // children and tries the next network.
        if (adView != null && adType.equals("B") && adStatus.equals("F")) {
            container.removeView(adView);
            container.removeAllViews();

            adView.removeAllViews();
            adView = null;

            adlibManager.destroyAdsContainer();
        }

        if (listener != null) {
            listener.act("adlib", adType, adStatus);
        }
    }

    @Override
    public void destroy() {
        // Pairs with the onCreate call made in the constructor.
        if (adlibManager != null) {
            adlibManager.onDestroy(activity);
        }
    }
}
