/*
 * Shows a banner ad by loading an inline HTML page into the container's WebView. The page pulls in
 * an ad script, requests a 320 by 50 bottom banner and signals the result with a JavaScript alert.
 * The chrome client turns that alert into the listener callback: "ad_loaded" gives true and any
 * other message gives false. The WebView client opens clicked links outside the WebView and
 * reports false on load errors; page start and finish are only logged. showAdView stores the
 * container and listener on the singleton before loadAd reads them.
 */
package com.obdevan.keyboard.finead.valuepotion;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdevan.keyboard.d.Logger;
import com.obdevan.keyboard.d.ResourceHelper;
import com.obdevan.keyboard.finead.FineADKeyboardManager;
import com.obdevan.keyboard.finead.keyword.BaseKeywordAdHelper;

public class ValuePotionHelper extends BaseKeywordAdHelper
{
    public interface ValuePotionListener
    {
        void onValuePotionHelperAdLoaded(boolean isLoaded);
    }

    private static ValuePotionHelper instance = null;
    private static Object lock = new Object();
    private ValuePotionListener listener;

    private ValuePotionHelper(Context context)
    {
        super(context);
    }

    public static ValuePotionHelper getInstance(Context context){
        synchronized (lock) {
            if (instance == null) {
                // The application context is kept, so the singleton outlives no Activity and
                // clicked links must start a new task.
                instance = new ValuePotionHelper(context.getApplicationContext());
            }

            return instance;
        }
    }


    /**
     * The container and listener must be stored first, because loadAd and every later callback
     * read these fields.
     */
    public void showAdView(final ViewGroup adContainer, final ValuePotionListener listener) {

        Logger.e(null, "ValuePotionHelper showAdView");

        this.adContainer = adContainer;
        this.listener = listener;

        loadAd();
    }


    private void loadAd() {

        try {

            ResourceHelper rHelper = ResourceHelper.createInstance(context);
            // Enables cookies through the shared CookieManager, which affects every WebView in the
            // process, not only this one, before the ad page loads.
            CookieManager.getInstance().setAcceptCookie(true);

            // The container must hold a WebView with the wv_ad id. If it does not, the exception
            // is caught below and false is reported.
            WebView webView = (WebView)adContainer.findViewById(rHelper.id.get("wv_ad"));
            webView.setVisibility(View.VISIBLE);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                    try {

                        Logger.e(null, "onJsAlert : " + message);

                        if ("ad_loaded".equalsIgnoreCase(message)) {
                            notifyLoaded(true);
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    notifyLoaded(false);

                    return false;
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                    Logger.e(null, "onConsoleMessage : " + consoleMessage.message());
                    Logger.e(null, "sourceId : " + consoleMessage.sourceId());
                    Logger.e(null, "lineNumber : " + consoleMessage.lineNumber());
                    Logger.e(null, "messageLevel : " + consoleMessage.messageLevel().name());

                    return super.onConsoleMessage(consoleMessage);
                }
            });

            // A null config or client id throws here or in replace below, and that reports false
            // through the catch.
            String clientId = FineADKeyboardManager.getInstance(context).getAdConfig().valuePotion.client_id;
            // The script's fill callback raises the alert that onJsAlert inspects. The 100% width
            // and height options stretch the ad to the WebView's size.
            String scriptTag = "<body style=\"margin:0\"><script type=\"text/javascript\" src=\"https://campaigns-assets-vp.daumcdn.net/websdk/vp-latest.min.js\"></script><div id=\"ad_container\"></div><script type=\"text/javascript\">VP.init({clientId: \"%1\"});var opts = {callback: function (filled) {if (filled) {alert(\"ad_loaded\");} else {alert(\"no_ad\");}},hideIframeDuringLoad:true, forceWidth: \"100%\", forceHeight: \"100%\"};VP.ad(\"ad_container\", \"bottom_banner\", 320, 50, opts);</script></body>";
            // Every %1 placeholder is replaced with the client id; for example, an id "abc" yields
            // clientId: "abc" in VP.init.
            scriptTag = scriptTag.replace("%1", clientId);

            webView.setWebViewClient(new ValuePotionWebClient());

            WebSettings webSettings = webView.getSettings();
            // Without JavaScript the script never runs, so no alert arrives and the listener only
            // hears about load errors.
            webSettings.setJavaScriptEnabled(true);
            webView.loadDataWithBaseURL("http://localhost/", scriptTag, "text/html", "utf-8", null);

        } catch (Exception e) {
            e.printStackTrace();
            notifyLoaded(false);
        }
    }

    private class ValuePotionWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {

                Logger.e(null, "url : " + url);

                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Logger.e(null, "onPageStarted : " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Logger.e(null, "onPageFinished : " + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Logger.e(null, "onReceivedError : " + description);

            // A load error reports false. The script's alert may still report separately if the
            // page got far enough to run it.
            notifyLoaded(false);
        }
    }

    private void notifyLoaded(boolean isLoaded)
    {
        try
        {
            // Listener exceptions are caught so they cannot escape into the WebView or chrome
            // client callbacks.
            if(listener != null)
                listener.onValuePotionHelperAdLoaded(isLoaded);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


}
