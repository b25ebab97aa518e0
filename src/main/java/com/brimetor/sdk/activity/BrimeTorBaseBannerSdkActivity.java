/*
 * A base Activity that builds a banner screen from an asset layout and hosts one hidden banner
 * view per ad network. onCreate inflates activity_banner.xml through ToolKit.xml2View and finds
 * its parts by tag. A subclass then calls the init*Ad methods, and it must do so after onCreate,
 * because addBanner needs bannerContainer. Each of those methods adds its view hidden under its
 * AD_TYPE and starts a load. Load results from every network reach the onReceivedAd and
 * onFailedToReceiveAd hooks, which subclasses override. adViewSwitch then shows a single
 * registered view, unless Config.BROWSER_BANNER_BANED pauses the rotation.
 */
package com.brimetor.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brimetor.sdk.config.Config;
import com.brimetor.sdk.kits.DeviceAdid;
import com.brimetor.sdk.kits.DeviceInfo;
import com.brimetor.sdk.kits.LogKit;
import com.brimetor.sdk.kits.ToolKit;
import com.brimetor.sdk.kits.VolleySingleton;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The banner counterpart of BrimeTorBaseFullSdkActivity: a banner area (asset activity_banner.xml)
 * holding one banner view per network, of which adViewSwitch shows one, and a close button.
 */
public class BrimeTorBaseBannerSdkActivity extends Activity implements CaulyAdViewListener {

    /**
     * Static, so it is shared by every instance of the activity. It is set from the web view each
     * time initFocusAd runs.
     */
    private static String userAgent;
    private View contentView;
    private View bannerLayout;
    private ViewGroup bannerContainer;
    private View bannerClose;
    /**
     * Holds one view per network type. Calling an init method twice for the same type replaces the
     * map entry, but the older view stays in the container, hidden and no longer reached by
     * adViewSwitch.
     */
    private final Map<Config.AD_TYPE, View> bannerViews = new HashMap<Config.AD_TYPE, View>();
    /** Runs the banner rotation; it stops with the activity. */
    protected ScheduledExecutorService scheduler;

    /**
     * Runs when the close button is tapped. The base does nothing; subclasses decide what closing
     * means.
     */
    protected void bannerStatusReload() {
        // hook: the user closed the banner
    }

    /**
     * Every network's success callback ends here with its AD_TYPE, so subclasses can choose which
     * banner to show.
     */
    protected void onReceivedAd(Config.AD_TYPE ad_type) {
        // hook: a banner of the given type has been received
    }

    /**
     * Every network's failure callback ends here, including a Focus reply that is not usable and a
     * web page error.
     */
    protected void onFailedToReceiveAd(Config.AD_TYPE ad_type) {
        // hook: a banner of the given type failed
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The scheduler is created before the layout is built, so onDestroy's shutdownNow has an
        // executor even when the asset fails and finish runs.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        try {
            contentView = ToolKit.xml2View(this, "activity_banner.xml");
            // xml2View returns null for a missing or unparseable asset, so the activity closes
            // instead of showing an empty window.
            if (contentView == null) {
                finish();
            } else {
                setContentView(contentView);
                // These tags come from the android:tag attributes in the asset layout. A tag that
                // isn't found gives null.
                bannerLayout = contentView.findViewWithTag("banner_layout");
                bannerContainer = (ViewGroup) contentView.findViewWithTag("banner_container");
                bannerClose = contentView.findViewWithTag("banner_close");
                bannerClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bannerStatusReload();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the banner area with its close button. */
    void showBannerClose() {
        // Only bannerLayout is checked. bannerClose is taken to exist whenever the layout does.
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.VISIBLE);
            bannerClose.setVisibility(View.VISIBLE);
        }
    }

    /** Hides the banner area. */
    void hideBannerClose() {
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /** Shows the banner of that network and hides the others, unless the rotation is paused. */
    void adViewSwitch(Config.AD_TYPE type) {
        // While the rotation is paused, the visibility of every banner view is left as it was.
        if (Config.BROWSER_BANNER_BANED) {
            return;
        }
        for (Map.Entry<Config.AD_TYPE, View> entry : bannerViews.entrySet()) {
            // For example, with CAULY and ADMOB registered, switching to ADMOB makes ADMOB visible
            // and CAULY gone. A type with no registered view hides them all.
            entry.getValue().setVisibility(entry.getKey() == type ? View.VISIBLE : View.GONE);
        }
    }

    private void addBanner(Config.AD_TYPE type, View view) {
        if (bannerContainer != null) {
            // The view starts hidden so nothing shows until adViewSwitch selects it. If there is
            // no container, the view is neither added nor recorded.
            view.setVisibility(View.GONE);
            bannerContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            bannerViews.put(type, view);
        }
    }

    void initCaulyAd(String appCode) {
        try {
            CaulyAdView caulyAdView = new CaulyAdView(this);
            // The activity itself is the listener, so Cauly results arrive in the onReceiveAd and
            // onFailedToReceiveAd overrides further down.
            caulyAdView.setAdInfo(new CaulyAdInfoBuilder(appCode).build());
            caulyAdView.setAdViewListener(this);
            addBanner(Config.AD_TYPE.CAULY, caulyAdView);
        } catch (Exception ignored) {
        }
    }

    void initInmobiAd(String appId, long placementId) {
        try {
            // The InMobi SDK is initialised with the app id before a banner is created for the
            // placement.
            InMobiSdk.init(this, appId);
            InMobiBanner inMobiBanner = new InMobiBanner(this, placementId);
            inMobiBanner.setListener(new InMobiBanner.BannerAdListener() {
                @Override
                public void onAdLoadSucceeded(InMobiBanner banner) {
                    LogKit.i("Inmobi banner onAdLoadSucceeded");
                    onReceivedAd(Config.AD_TYPE.INMOBI);
                }

                @Override
                public void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status) {
                    LogKit.i("Inmobi banner onAdLoadFailed");
                    onFailedToReceiveAd(Config.AD_TYPE.INMOBI);
                }
            });
            // The view is added before load starts, so it is already in the container when a load
            // callback fires.
            addBanner(Config.AD_TYPE.INMOBI, inMobiBanner);
            inMobiBanner.load();
        } catch (Exception ignored) {
        }
    }

    void initAdMobAd(String appId, String adUnitId) {
        try {
            AdView adMobView = new AdView(this);
            // AdMob needs both the size and the ad unit id set before loadAd.
            adMobView.setAdSize(AdSize.BANNER);
            adMobView.setAdUnitId(adUnitId);
            adMobView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    onReceivedAd(Config.AD_TYPE.ADMOB);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    onFailedToReceiveAd(Config.AD_TYPE.ADMOB);
                }
            });
            addBanner(Config.AD_TYPE.ADMOB, adMobView);
            adMobView.loadAd(new AdRequest.Builder().build());
        } catch (Exception ignored) {
        }
    }

    /** A Focus M banner: the html ad that ad.focusm.kr answers, in a web view. */
    void initFocusAd(String mid) {
        try {
            // The id lookup runs on its own thread and is not waited for, so the adid sent below
            // can still be the empty default.
            DeviceAdid.initialize(this);
            final WebView focusView = new WebView(this);
            // The web view's own user agent is sent as "agent" and kept in the static userAgent.
            userAgent = focusView.getSettings().getUserAgentString();
            addBanner(Config.AD_TYPE.FOCUS, focusView);
            // Only JSONException is caught here. Any other exception reaches the caller, unlike in
            // the other init methods.
            JSONObject jsonObjectToSend = new JSONObject();
            jsonObjectToSend.put("mid", mid);
            jsonObjectToSend.put("os", "android");
            jsonObjectToSend.put("adid", DeviceAdid.getAdid(this));
            jsonObjectToSend.put("adtype", 2);
            jsonObjectToSend.put("agent", userAgent);
            jsonObjectToSend.put("osv", DeviceInfo.getVersion());
            jsonObjectToSend.put("model", DeviceInfo.getModel());
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://ad.focusm.kr/api2/ncpc_imp", jsonObjectToSend,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            String html = response.optString("html");
                            // A reply counts as received only when code is 10 and the html
                            // contains an "img src" tag. Anything else is reported as a failure.
                            if (response.optInt("code") == 10 && html.contains("img src")) {
                                // A null base URL loads the html as an inline document in the
                                // Focus view.
                                focusView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                                onReceivedAd(Config.AD_TYPE.FOCUS);
                            } else {
                                onFailedToReceiveAd(Config.AD_TYPE.FOCUS);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogKit.i("error:" + error.toString());
                    onFailedToReceiveAd(Config.AD_TYPE.FOCUS);
                }
            }) {
                // The JSON content type is set explicitly on the POST.
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
            // The request goes on the shared Volley queue, which delivers responses on the main
            // thread.
            VolleySingleton.getInstance(this).getRequestQueue().add(req);
        } catch (JSONException ignored) {
        }
    }

    /** A web banner: the page at url. */
    void initWebAd(String url) {
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // onPageFinished also fires after an error, so this flag keeps a failed load from also
            // being reported as received.
            private boolean failed;

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The flag is never reset, so after any error this view never reports a received
                // ad again.
                failed = true;
                onFailedToReceiveAd(Config.AD_TYPE.WEB);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!failed) {
                    onReceivedAd(Config.AD_TYPE.WEB);
                }
            }
        });
        addBanner(Config.AD_TYPE.WEB, webView);
        webView.loadUrl(url);
    }

    //CaulyHandlers
    @Override
    public void onReceiveAd(CaulyAdView adView, boolean isChargeableAd) {
        LogKit.i("Cauly banner onReceiveAd");
        // Cauly callbacks are mapped to the shared hooks under CAULY.
        onReceivedAd(Config.AD_TYPE.CAULY);
    }

    @Override
    public void onFailedToReceiveAd(CaulyAdView adView, int errorCode, String errorMsg) {
        LogKit.i("Cauly banner onFailedToReceiveAd:" + errorMsg);
        onFailedToReceiveAd(Config.AD_TYPE.CAULY);
    }

    @Override
    public void onShowLandingScreen(CaulyAdView adView) {
    }

    @Override
    public void onCloseLandingScreen(CaulyAdView adView) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow stops the rotation tasks so none run after the activity is gone.
        scheduler.shutdownNow();
    }
}
