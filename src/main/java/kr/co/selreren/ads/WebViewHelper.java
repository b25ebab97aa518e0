package kr.co.selreren.ads;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads a page in a web view that is not shown (scripts, DOM storage and cookies on), so the site
 * runs its page script and keeps its session cookies for the requests made after it.
 */
public class WebViewHelper {

    private WebView webView;

    public WebViewHelper(Activity activity, WebView webView) {
        this.webView = webView;

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setWebViewClient(new WebViewClient());
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
