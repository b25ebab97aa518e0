/*
 * Loads a banner ad by writing a script tag from the ad config into the container's WebView, and
 * reports through a listener whether it loaded. The adLoaded flag is shared by three parties:
 * showAdView clears it, the WebView client sets it when a page starts and clears it on an error,
 * and the chrome client clears it on any JavaScript alert. When the page finishes, the flag's
 * current value is reported. Link navigations from the ad are opened outside the WebView.
 */
package com.obdevan.keyboard.finead.realclick;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdevan.keyboard.d.Logger;
import com.obdevan.keyboard.d.ResourceHelper;
import com.obdevan.keyboard.finead.FineADKeyboardManager;
import com.obdevan.keyboard.finead.keyword.BaseKeywordAdHelper;

public class RealclickSSPHelper extends BaseKeywordAdHelper
{
    public interface RealclickSSPListener
    {
        void onRealclickSSPHelperAdLoaded(boolean isLoaded);
    }

    private static RealclickSSPHelper instance = null;
    private static Object lock = new Object();
    private RealclickSSPListener listener;
    /**
     * Reset on each showAdView so state from an earlier ad does not carry into the next report.
     */
    private boolean adLoaded = false;

    private RealclickSSPHelper(Context context)
    {
        super(context);
    }

    public static RealclickSSPHelper getInstance(Context context){
        synchronized (lock) {
            if (instance == null) {
                // Built from the application context, which is why clicked links later need
                // FLAG_ACTIVITY_NEW_TASK.
                instance = new RealclickSSPHelper(context.getApplicationContext());
            }

            return instance;
        }
    }

    /**
     * The container must hold a WebView with the wv_ad id, and the config must carry a banner
     * script. If either is missing, the exception is caught and false is reported.
     */
    public void showAdView(final ViewGroup adContainer, final RealclickSSPListener listener) {

        Logger.e(null, "RealclickSSPHelper showAdView");

        this.adContainer = adContainer;
        this.listener = listener;
        adLoaded = false;

        try
        {
            ResourceHelper rHelper = ResourceHelper.createInstance(context);
            WebView webView = (WebView)adContainer.findViewById(rHelper.id.get("wv_ad"));
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                    try {

                        Logger.e(null, "onJsAlert : " + message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    adLoaded = false;
                    return false;
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                    try {

                        Logger.e(null, "consoleMessage : " + consoleMessage.message());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return super.onConsoleMessage(consoleMessage);
                }
            });
            webView.setWebViewClient(new RealclickWebClient());

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            String scriptTag = FineADKeyboardManager.getInstance(context).getAdConfig().realClickSSP.getBannerScript();
            String html = "<body style=\"margin:0\">" + scriptTag + "<body>";
            // The inline page is loaded under an http base URL, against which any relative URLs in
            // the script resolve.
            webView.loadDataWithBaseURL("http://localhost", html, "text/html", "utf-8", null);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            notifyLoaded(false);
        }
    }

    private class RealclickWebClient extends WebViewClient {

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
            // A page that starts and then gets no alert or error counts as loaded when it
            // finishes.
            adLoaded = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Logger.e(null, "onPageFinished : " + url);

            // Reports the flag as it stands at finish, so an earlier error or alert turns this
            // into a false report.
            notifyLoaded(adLoaded);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Logger.e(null, "onReceivedError : " + failingUrl);

            // The flag is cleared as well as reported, so a later page finish also reports false.
            adLoaded = false;
            notifyLoaded(false);
        }
    }

    private void notifyLoaded(boolean isLoaded)
    {
        try
        {
            // Listener exceptions are caught so they never propagate back into the WebView
            // callbacks.
            if(listener != null)
                listener.onRealclickSSPHelperAdLoaded(isLoaded);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


}
