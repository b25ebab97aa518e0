/*
 * Shows full-screen interstitial ads from Cauly, AdMob, InMobi and an HTML source (FOCUS) inside
 * one activity. Subclasses call an init method for a network to start loading an ad, and the load
 * callbacks report a usable ad through onReceivedAd. A broadcast whose action names a network then
 * triggers display through adFullSwitch. adFullSwitch runs a TaskKit background task and, when
 * ToolKit.isPhoneOperationFound accepts its result, finishes the activity instead of showing the
 * ad. Showing sets Config.BROWSER_BANNER_BANED to true, and the close callbacks routed to
 * onReceiveClosed set it back to false.
 */
package com.brimetor.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brimetor.sdk.config.Config;
import com.brimetor.sdk.kits.DeviceAdid;
import com.brimetor.sdk.kits.DeviceInfo;
import com.brimetor.sdk.kits.LogKit;
import com.brimetor.sdk.kits.TaskKit;
import com.brimetor.sdk.kits.ToolKit;
import com.brimetor.sdk.kits.VolleySingleton;
import com.brimetor.sdk.kits.WebViewDebug;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrimeTorBaseFullSdkActivity extends Activity implements CaulyInterstitialAdListener,
        InMobiInterstitial.InterstitialAdListener {

    /**
     * Static, so one value is shared by all instances; it is filled in initFocusFullAd and sent as
     * "agent" in the FOCUS request body.
     */
    private static String userAgent;
    private View contentView;
    private WebView focusFullAd;
    private BrimeTorFocusFullDialog focusFullDialog;
    protected CaulyInterstitialAd caulyFullAd;
    private InterstitialAd adMobFullAd;
    private InMobiInterstitial inMobiFullAd;

    /**
     * Overrides should call super, otherwise BROWSER_BANNER_BANED stays true after showFullAd has
     * set it.
     */
    protected void onReceiveClosed() {
        // hook: a full ad was closed or the user left it
        Config.BROWSER_BANNER_BANED = false;
    }

    /**
     * Empty by default. It is called when Cauly reports a chargeable ad, InMobi is ready, AdMob
     * has loaded, or the FOCUS reply has HTML with an image tag.
     */
    protected void onReceivedAd(Config.AD_TYPE ad_type) {
        // hook: a full ad of the given type has been received
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why it comes before the
        // layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // When the layout can't be inflated, the activity finishes without registering the
            // receiver; onDestroy checks the same contentView for null, so it doesn't unregister a
            // receiver that was never registered.
            contentView = ToolKit.xml2View(this, "activity_fullscreen.xml");
            if (contentView == null) {
                finish();
            } else {
                setContentView(contentView);
                registerAdSwitchReceiver();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of the five actions maps to exactly one AD_TYPE in adSwitchReceiver.
     */
    private void registerAdSwitchReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("CONSTANT_CAULY_FULL_KEY");
        filter.addAction("CONSTANT_ADMOB_FULL_KEY");
        filter.addAction("CONSTANT_INMOBI_FULL_KEY");
        filter.addAction("CONSTANT_FOCUS_FULL_KEY");
        filter.addAction("CONSTANT_WEB_FULL_KEY");
        registerReceiver(adSwitchReceiver, filter);
    }

    private BroadcastReceiver adSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions outside the five registered ones fall through and do nothing. WEB reaches
            // showFullAd, where only the default branch matches, so no ad object is shown.
            String action = intent.getAction();
            if ("CONSTANT_CAULY_FULL_KEY".equals(action)) {
                adFullSwitch(Config.AD_TYPE.CAULY);
            } else if ("CONSTANT_ADMOB_FULL_KEY".equals(action)) {
                adFullSwitch(Config.AD_TYPE.ADMOB);
            } else if ("CONSTANT_INMOBI_FULL_KEY".equals(action)) {
                adFullSwitch(Config.AD_TYPE.INMOBI);
            } else if ("CONSTANT_FOCUS_FULL_KEY".equals(action)) {
                adFullSwitch(Config.AD_TYPE.FOCUS);
            } else if ("CONSTANT_WEB_FULL_KEY".equals(action)) {
                adFullSwitch(Config.AD_TYPE.WEB);
            }
        }
    };

    private void showFullAd(Config.AD_TYPE type) {
        LogKit.i("Full ad show:" + type);
        // Set before the switch, so the flag is already true while the network's show call runs.
        // It stays true until onReceiveClosed resets it.
        Config.BROWSER_BANNER_BANED = true;
        try {
            // A network whose init was never called leaves its field null, and the
            // NullPointerException from show is absorbed by the empty catch.
            switch (type) {
                case CAULY:
                    caulyFullAd.show();
                    break;
                case INMOBI:
                    inMobiFullAd.show();
                    break;
                case ADMOB:
                    adMobFullAd.show();
                    break;
                case FOCUS:
                    focusFullDialog.show();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * TaskKit runs in the background with this activity as its argument, and onPostExecute
     * receives its string on the main thread. If isPhoneOperationFound(s) returns true, the
     * activity finishes and nothing is shown; otherwise the ad of the captured type is displayed.
     */
    protected void adFullSwitch(Config.AD_TYPE type) {
        new TaskKit() {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (!ToolKit.isPhoneOperationFound(s)) {
                    showFullAd(type);
                } else {
                    finish();
                }
            }
        }.execute(this);
    }

    protected void removeAd() {

    }

    protected void initFocusFullAd(String mid) {
        if (focusFullAd != null) {
            focusFullAd = null;
        }
        try {
            // DeviceAdid must be initialized before initFocusAD reads getAdid. userAgent and
            // focusFullDialog are also set first, because the request body uses userAgent and the
            // response handler writes into focusFullDialog.
            DeviceAdid.initialize(this);
            WebViewDebug.set(false);
            userAgent = new WebView(getBaseContext()).getSettings().getUserAgentString();
            focusFullDialog = new BrimeTorFocusFullDialog(this);
            // Dismissing the dialog counts as closing the ad, so it resets the banner flag like
            // the other networks' close callbacks.
            focusFullDialog.setOnDismissListener(dialog -> onReceiveClosed());
            focusFullAd = new WebView(this);
            initFocusAD(mid);
        } catch (Exception ignored) {
        }
    }

    /**
     * Blanks the WebView before dismissing the dialog: clearView below API 18, loading about:blank
     * from API 18 on.
     */
    protected void destoryFocusFullAd() {
        if (focusFullDialog != null) {
            if (focusFullAd != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    focusFullAd.clearView();
                } else {
                    focusFullAd.loadUrl("about:blank");
                }
            }
            if (focusFullDialog.isShowing()) {
                focusFullDialog.dismiss();
            }
        }
        if (focusFullAd != null) {
            focusFullAd = null;
        }
    }

    /**
     * If a put throws, the fields added before it are kept and the request is still sent with a
     * partial body.
     */
    private void initFocusAD(String mid) {
        JSONObject jsonObjectToSend = new JSONObject();
        try {
            jsonObjectToSend.put("mid", mid); //媒体 id    최초의_어플리케이션_식별번호
            jsonObjectToSend.put("os", "android");
            jsonObjectToSend.put("adid", DeviceAdid.getAdid(this));
            jsonObjectToSend.put("adtype", 1);
            jsonObjectToSend.put("agent", userAgent);
            jsonObjectToSend.put("osv", DeviceInfo.getVersion()); //OS version
            jsonObjectToSend.put("model", DeviceInfo.getModel()); //모델
            LogKit.i("goto:"+ jsonObjectToSend.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://ad.focusm.kr/api2/ncpc_imp", jsonObjectToSend,
                new Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogKit.i("sucess:"+ response.toString());
                        try {
                            // Only code 10 with non-empty HTML that contains "img src" counts as
                            // an ad. For example, code 10 with html "<div>text</div>" is dropped
                            // silently, and so is any other code.
                            if (((Integer) response.get("code")).intValue() == 10) {
                                String html = (String) response.get("html");
                                if (!html.equalsIgnoreCase("") && html.contains("img src")) {
                                    onReceivedAd(Config.AD_TYPE.FOCUS);
                                    focusFullDialog.setHtml(html);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogKit.i("error:"+error.toString());
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        VolleySingleton.getInstance(this).getRequestQueue().add(req);
    }

    /**
     * Closing the ad and leaving the app both go through onReceiveClosed. Load failure and opening
     * are only logged.
     */
    private AdListener adMobListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            onReceiveClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            LogKit.i("AdMob full failed to load");
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            onReceiveClosed();
            LogKit.i("AdMob Full left application");
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            LogKit.i("AdMob Opened....");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            LogKit.i("AdMob full onAdLoaded");
            onReceivedAd(Config.AD_TYPE.ADMOB);
        }
    };

    /**
     * Any earlier ad is dropped before a new one is built. loadAd is asynchronous, and success
     * arrives at adMobListener.onAdLoaded.
     */
    protected void initAdMobFullAd(String appID, String PLACEMENT_ID) {
        try {
            if (adMobFullAd != null) {
                destoryAdMobFullAd();
            }
            adMobFullAd = new InterstitialAd(this);
            adMobFullAd.setAdUnitId(PLACEMENT_ID);
            adMobFullAd.setAdListener(adMobListener);
            AdRequest adRequest = new AdRequest.Builder().build();
            adMobFullAd.loadAd(adRequest);
        } catch (Exception ignored) {
        }
    }

    protected void destoryAdMobFullAd() {
        if (adMobFullAd != null) {
            adMobFullAd = null;
        }
    }

    protected void initInMobiFullAd(String appID, long PLACEMENT_ID) {
        try {
            if (inMobiFullAd != null) {
                destoryInMobiFull();
            }
            // The SDK is initialized with appID before the interstitial is built. The activity
            // itself is the listener, so load results arrive at onAdLoadSucceeded or
            // onAdLoadFailed.
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
            InMobiSdk.init(this, appID);
            inMobiFullAd = new InMobiInterstitial(this, PLACEMENT_ID, this);
            inMobiFullAd.load();
        } catch (Exception ignored) {
        }
    }

    protected void destoryInMobiFull() {
        if (inMobiFullAd != null) {
            inMobiFullAd = null;
        }
    }

    protected void initCaulyFullAd(String APP_COD) {
        try {
            if (caulyFullAd != null) {
                destoryCaulyFullad();
            }
            // requestInterstitialAd is asynchronous, and its result reaches
            // onReceiveInterstitialAd or onFailedToReceiveInterstitialAd on this activity.
            CaulyAdInfo adInfo = new CaulyAdInfoBuilder(APP_COD).build();
            caulyFullAd = new CaulyInterstitialAd();
            caulyFullAd.setAdInfo(adInfo);
            caulyFullAd.setInterstialAdListener(this);
            caulyFullAd.requestInterstitialAd(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancels the request but keeps the object in caulyFullAd.
     */
    protected void destoryCaulyFullad() {
        if (caulyFullAd != null) {
            caulyFullAd.cancel();
        }
    }

    //CaulyHandlers
    @Override
    public void onReceiveInterstitialAd(CaulyInterstitialAd ad, boolean isChargeableAd) {
        LogKit.i("Cauly Full onReceiveInterstitialAd");
        // An ad that is received but not chargeable is only logged, so subclasses never hear of
        // it.
        if (isChargeableAd) {
            onReceivedAd(Config.AD_TYPE.CAULY);
        }
    }

    @Override
    public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd ad, int errCode,
                                                String errMsg) {
        LogKit.i("Cauly Full onFailedToReceiveInterstitialAd:" + errMsg);
    }

    @Override
    public void onClosedInterstitialAd(CaulyInterstitialAd ad) {
        onReceiveClosed();
    }

    @Override
    public void onLeaveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd) {
        // Leaving the Cauly ad cancels it rather than going through onReceiveClosed.
        caulyInterstitialAd.cancel();
    }

    //InMOBIHandlers
    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial,
                                          Map<Object, Object> map) {
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        LogKit.i("Inmobi Opened....");
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        onReceiveClosed();
        LogKit.i("Inmobi Full onAdDismissed");
    }

    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        LogKit.i("Inmobi Full onAdLoadSucceeded");
        // A successful load is reported only when isReady also confirms the ad can be shown.
        if (inMobiInterstitial.isReady()) {
            onReceivedAd(Config.AD_TYPE.INMOBI);
        }
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial,
                               InMobiAdRequestStatus inMobiAdRequestStatus) {
        LogKit.i("Inmobi Full onAdLoadFailed");
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
        LogKit.i("Inmobi Full onUserLeftApplication");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentView != null) unregisterReceiver(adSwitchReceiver);
    }

}
