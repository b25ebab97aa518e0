/*
 * Loads one banner ad page into a WebView inside a caller-supplied container and reports through
 * OnMKloudAdLoadedListener whether an ad showed. showAdView stores the container and listener and
 * clears noAdReceived. It then fails at once when the mkloud section or its s_no is missing, and
 * otherwise calls loadAdWebView. MKloudWebViewClient sets noAdReceived when the page redirects to
 * the pass-back address or fails, and onPageFinished reports success only while that flag is still
 * false. The helper is a process-wide singleton, so each showAdView call replaces the container
 * and listener that pending WebView callbacks reach.
 */
package com.obdevan.keyboard.finead.mkloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdevan.keyboard.finead.FineADKeyboardManager;
import com.obdevan.keyboard.finead.data.AdConfig;
import com.obdevan.keyboard.finead.keyword.BaseKeywordAdHelper;
import com.obdevan.keyboard.d.Logger;
import com.obdevan.keyboard.d.ResourceHelper;

public class MKloudAdHelper extends BaseKeywordAdHelper
{
    public interface OnMKloudAdLoadedListener
    {
        public void onMKloudHelperAdLoaded(boolean isAdLoaded);
    }
    private static MKloudAdHelper instance = null;
    private static Object lock = new Object();

    /**
     * Set by the WebView client on pass-back or error so that onPageFinished does not also report
     * success; cleared at the start of each showAdView.
     */
    private boolean noAdReceived = false;
    private OnMKloudAdLoadedListener listener;
    private AdConfig.MKloud mkloudConfig;

    private MKloudAdHelper(Context context)
    {
        super(context);
        // Read once when the singleton is built, so later changes to the ad config are not seen by
        // this instance.
        mkloudConfig = FineADKeyboardManager.getInstance(context).getAdConfig().mkloud;
    }

    public static MKloudAdHelper getInstance(Context context)
    {
        // The lock makes first creation happen once across threads, and passing the application
        // context keeps the singleton from holding the caller's own context.
        synchronized (lock)
        {
            if(instance == null)
                instance = new MKloudAdHelper(context.getApplicationContext());
            return instance;
        }
    }

    public void showAdView(ViewGroup vgAdContainer, OnMKloudAdLoadedListener listener)
    {
        Logger.e("MKloud","MKloudHelper showAdView");
        this.adContainer = vgAdContainer;
        this.listener = listener;
        noAdReceived = false;
        if(mkloudConfig == null || TextUtils.isEmpty(mkloudConfig.s_no))
        {
            notifyAdLoaded(false);
            return;
        }
        loadAdWebView();
    }
    private void loadAdWebView()
    {
        try
        {
            ResourceHelper resHelper = ResourceHelper.createInstance(context);
            CookieManager.getInstance().setAcceptCookie(true);

            WebView wvAd;
            // The container must hold a WebView with the wv_ad ID; if it does not, the null result
            // throws on the next line and the catch below reports failure.
            wvAd = (WebView) adContainer.findViewById(resHelper.id.get("wv_ad"));
            wvAd.setVisibility(View.VISIBLE);

            wvAd.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result)
                {
                    try
                    {
                        Logger.e("MKloud", "onJsAlert : " + message);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Any alert counts as a failure, but unlike the client's error paths it leaves
                    // noAdReceived false, so a later onPageFinished can still report true.
                    notifyAdLoaded(false);
                    return false;
                }
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage)
                {
                    return super.onConsoleMessage(consoleMessage);
                }
            });

            String url = "http://imp.mklaud.com/ad?id=%1&pburl=http://no_ad.com";
            // The %1 placeholder is replaced by s_no; the pburl parameter names the pass-back
            // address that shouldOverrideUrlLoading watches for.
            url = url.replace("%1", mkloudConfig.s_no);
            wvAd.setWebViewClient(new MKloudWebViewClient());
            // Without JavaScript the ad page's scripts do not run, and onJsAlert above can never
            // fire.
            wvAd.getSettings().setJavaScriptEnabled(true);
            Logger.e("TEST", "wv_ad.getMeasuredHeight() : " + wvAd.getMeasuredHeight());
            wvAd.loadUrl(url);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            notifyAdLoaded(false);
        }
    }
    private void notifyAdLoaded(boolean isAdLoaded)
    {
        // A listener exception is caught so it cannot escape into WebView callbacks; with a null
        // listener this does nothing.
        try {
            if (listener != null)
                listener.onMKloudHelperAdLoaded(isAdLoaded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private class MKloudWebViewClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            Logger.e("MKloud", "onPageStarted : " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            Logger.e("MKloud","WebView : " + (view.getVisibility() == View.VISIBLE ? "VISIBLE" : "GONE"));
            Logger.e("MKloud", "onPageFinished : " + url);
            if(!noAdReceived)
                notifyAdLoaded(true);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Starts true so that an exception in the check still cancels the navigation;
            // returning true stops the WebView from loading the URL, while super returns false and
            // lets it load.
            boolean overriden = true;
            try
            {
                Logger.e("MKloud", "old shouldOverrideUrlLoading url : " + url);
                // Loading the pass-back URL means no ad was available
                if(url.startsWith("http://no_ad.com"))
                {
                    noAdReceived = true;
                    notifyAdLoaded(false);
                }
                else
                    overriden = super.shouldOverrideUrlLoading(view, url);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return overriden;
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.e("MKloud", "old onReceivedError : " + description);
            noAdReceived = true;
            notifyAdLoaded(false);
        }
    }
}
