/*
 * Stand-in for the ExelBid ad SDK (com.altelin.exelbid): the view of an HTML creative, a plain
 * WebView. It reports the ad shown once the creative is rendered, and a link the creative opens as
 * a click (the link goes to the browser).
 */
package com.altelin.exelbid.lib.ads.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout implements ResponseRenderer {
    private final WebView webView;
    private AdViewListener2 listener;

    public BaseAdView(Context context) {
        super(context);
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null)
                    listener.onAdClicked(BaseAdView.this, url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                return true;
            }
        });
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdViewListener(AdViewListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void render(String response) {
        webView.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
        if (listener != null)
            listener.onAdShown(this);
    }

    public void destroy() {
        listener = null;
        removeAllViews();
        webView.destroy();
    }
}
