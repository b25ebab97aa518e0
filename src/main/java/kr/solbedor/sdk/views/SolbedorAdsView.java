/*
 * Displays an ad page in a WebView inside a NestedScrollView once the shared SDK has initialized.
 * Every constructor registers this view as the InitListener, so construction starts initialize; on
 * success loadAdContent builds the web view and requests the ad URL with parameters from the
 * cached AdResponse, otherwise the owner is asked to close. After each page loads, a script passes
 * the page's tp:channel meta value to ChannelBridge, which lowers that channel's count in the
 * shared AdResponse; those counts decide which channels are sent as usable next time. Links
 * outside the ad pages open externally and close the view.
 */
package kr.solbedor.sdk.views;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kr.solbedor.api.model.AdResponse;
import kr.solbedor.api.model.Channel;
import kr.solbedor.sdk.config.SdkConstants;
import kr.solbedor.sdk.core.SolbedorSdk;
import kr.solbedor.sdk.util.SdkUtils;

public class SolbedorAdsView extends RelativeLayout implements SolbedorSdk.InitListener {

    public interface Listener {
        public void onClose();
    }

	private Listener listener = null;

    private Context context = null;
    private NestedScrollView scrollView = null;
    private WebView webView = null;
    /**
     * Selects which view info from the AdResponse supplies the base URL; FULLSIZE unless set by a
     * constructor or the XML attribute.
     */
    private String viewType = SdkConstants.VIEW_TYPE_FULLSIZE;

    private void registerInitListener() {
        SolbedorSdk.getInstance(context).initialize(this);
    }

    public SolbedorAdsView(Context context) {
        this(context, (AttributeSet) null);
    }
    public SolbedorAdsView(Context context, String viewType) {
        this(context, viewType, null);
    }
    public SolbedorAdsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads viewType from the layout attribute in the SDK namespace; only an exception during the
     * lookup restores the FULLSIZE default.
     */
    public SolbedorAdsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        if (null != attrs) {
            try {
                viewType = attrs.getAttributeValue("http://schemas.android.com/apk/lib/sdk.solbedor.kr", "viewType");
            } catch (Exception e) {
                viewType = SdkConstants.VIEW_TYPE_FULLSIZE;
            }
        }
        registerInitListener();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SolbedorAdsView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        registerInitListener();
    }

	public SolbedorAdsView(Context context, String viewType, Listener listener) {
        super(context);
		this.viewType = viewType;
        this.context = context;
		this.listener = listener;
        registerInitListener();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Builds the scroll and web views, then loads the ad URL for viewType. Must run only after a
	 * successful init, because it reads the cached AdResponse, advertising ID and usable channels;
	 * a missing piece throws NullPointerException, which is logged and leaves the web view empty.
	 */
	private void loadAdContent() {
		SdkUtils.logDebug("SolbedorAdsView initLayout... ");

        // The visible height, screen minus status bar, is sent as the height parameter.
        Point point = SdkUtils.getScreenSize(context);

        scrollView = new NestedScrollView(context);
        RelativeLayout.LayoutParams scrollParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(scrollParam);
        addView(scrollView);

        webView = new WebView(context);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(webParams);
        webView.setVerticalScrollBarEnabled(false);
        scrollView.addView(webView);

		webView.getSettings().setJavaScriptEnabled(true);

        // Consumes long clicks so the WebView shows no text-selection or context menu.
        webView.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false);

		// Exposes ChannelBridge to page scripts as window.solbedor; the script run in
		// onPageFinished relies on this name.
		webView.addJavascriptInterface(new ChannelBridge(webView), "solbedor");

        webView.setWebViewClient(new WebViewClient()  {

			// Ad box pages stay inside the WebView; any other URL is opened as a browsable VIEW
			// intent, a missing handler is only logged, and the owner is closed either way.
			public boolean shouldOverrideUrlLoading(WebView view, String inUrl) {
                SdkUtils.logDebug("shouldOverrideUrlLoading..." + inUrl);
                if (inUrl.contains("/SDK/ShowADBox") || inUrl.contains("/sdk/showsdkbox")) {
                    return false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(inUrl));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        SdkUtils.logDebug(e.toString());
                    }
                    if (listener != null) listener.onClose();
                    return true;
                }
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Relies on the loaded page providing jQuery's $; the bridge call carries the
                // content of the tp:channel meta tag.
                view.loadUrl("javascript:window.solbedor.showHTML('tp:channel', $('meta[property=\"tp:channel\"]').attr('content'));");
            }
        });

        try {
            SolbedorSdk sdk = SolbedorSdk.getInstance(context);
            AdResponse adResponse = sdk.getAdResponse();
            // set header
            Map headers = new HashMap();
            headers.put("SDK_SEQ", String.valueOf(adResponse.getSdkSeq()));
            // load url by view type
            String url = String.format("%s?Package_Name=%s&Orientation=%s&Certification_Code=%s&SDK_SEQ=%s&height=%s&ad_id=%s&usable_channel=%s&viewType=%s",
                    adResponse.getViewInfo(viewType).getUrl(),
                    context.getPackageName(),
                    SdkUtils.getOrientationName(context),
                    SdkUtils.getMetaDataString(context, SdkConstants.APP_KEY_META_NAME),
                    String.valueOf(adResponse.getSdkSeq()),
                    String.valueOf(point.y),
                    sdk.getGoogleAdId(),
                    sdk.getUsableChannels(),
                    viewType);
            webView.loadUrl(url, headers);
        } catch(NullPointerException e) {
            SdkUtils.logDebug(e.toString());
        }

	}

    /**
     * Called through SolbedorSdk.initialize; on success loads the ad, on failure shows a toast
     * only when SdkConstants.debugEnabled is set and asks the owner to close.
     */
    @Override
    public void onInitResult(int code, String message) {
        SdkUtils.logDebug("onSolbedorDataInitialized ... " + code);
        if (code == SdkConstants.INIT_SUCCESS) loadAdContent();
        else {
            if (SdkConstants.debugEnabled) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            if (listener != null) listener.onClose();
        }

    }

    public WebView getWebView(){
        return this.webView;
    }

    /**
     * Its methods are called from page JavaScript on the WebView's bridge thread, not on the main
     * thread.
     */
    public class ChannelBridge {
        private WebView webView;

        public ChannelBridge(WebView webView) {
            this.webView = webView;
        }

        /**
         * Accepts only all-digit content for the tp:channel property and ignores 0. It takes the
         * first channel in the shared AdResponse with the same number and lowers its count by one;
         * e.g. content "7" with channel 7 at count 2 leaves count 1, so after one more view
         * channel 7 is left out of usable_channel.
         */
        @JavascriptInterface
		public void showHTML(String property, String content) {
            if (property.equals("tp:channel") && content != null && content.matches("\\d+")) { // no channel when the page lacks the tag
                int channel = Integer.parseInt(content);
                if (channel != 0) {
                    SolbedorSdk sdk = SolbedorSdk.getInstance(context);
                    AdResponse adResponse = sdk.getAdResponse();
                    Iterator<Channel> channels = adResponse.getChannels().iterator();
                    Channel matched = null;
                    while (channels.hasNext()) {
                        Channel ch = channels.next();
                        if (ch.getChannel() == channel) {
                            matched = ch;
                            break;
                        }
                    }
                    if (matched != null)
                        matched.setCount(matched.getCount() - 1);
                }
            }
		}
	}

    /**
     * Provides a playVideo script callback that only writes a debug log.
     */
    public class VideoBridge {

        private Context context;
        VideoBridge(Context ctx) {
            context = ctx;
        }
        @JavascriptInterface
        public void playVideo(){
            SdkUtils.logDebug("playVideo");
        }
    }

}
