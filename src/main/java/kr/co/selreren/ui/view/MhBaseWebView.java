/*
 * Sets up a WebView once when it is constructed and passes page events, JavaScript dialogs, calls
 * from page script and file picking to an optional BaseWebViewListener. initSettings configures
 * rendering and web settings, exposes a JavaScriptExtention object to page scripts under the name
 * "android", and installs this class's own WebViewClient and WebChromeClient. Most hooks forward
 * only when a listener is set. File picking takes two steps: the chrome client stores the page's
 * callback and asks the listener to launch a chooser with REQUEST_FILE_CHOOSER, and the host then
 * passes the activity result to handleFileChooserResult, which delivers the stored callback and
 * clears it.
 */
package kr.co.selreren.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.selreren.listener.BaseWebViewListener;

public class MhBaseWebView extends WebView {
    /**
     * Final Static Variables
     */
    public static final int REQUEST_FILE_CHOOSER = 10;
    public static final int REQUEST_FILE_UPLOAD = 11;

    /**
     * Set through setAppWebViewListener. While it is null, most hooks do nothing, although
     * JavaScript dialogs are still reported to WebView as handled.
     */
    public BaseWebViewListener appWebViewListener = null;

    /**
     * Kept so that openBrowser can start activities from it.
     */
    public Context context;

    public MhBaseWebView(Context context) {
        super(context);
        this.context = context;
        initSettings();
    }

    public MhBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSettings();
    }

    /**
     * Runs from both constructors, so each instance gets new client objects and a new script
     * interface.
     */
    public void initSettings() {
        /**
         * Set Layer type (Int Range )
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        /** LAYER_TYPE_HARDWARE, LAYER_TYPE_SOFTWARE, LAYER_TYPE_NONE **/
        this.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        /**
         * Webview Setting
         */
        this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setDatabaseEnabled(true);
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setGeolocationEnabled(true);
        this.getSettings().setSaveFormData(true);
        this.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        this.getSettings().setSupportZoom(true);
        this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts, including calls to the "android" interface, need JavaScript enabled.
        this.getSettings().setJavaScriptEnabled(true);


        // Page script reaches these methods as window.android. On API 17 and later, only methods
        // annotated with @JavascriptInterface can be called.
        this.addJavascriptInterface(new JavaScriptExtention(), "android");

        /**
         * Set Webviewclient, Chrome Client
         */
        this.setWebViewClient(new MhWebViewClient());
        this.setWebChromeClient(new MhChromeClient());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, a secure page will not load insecure subresources.
            this.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }


    /**
     * WebView calls these methods on its own bridge thread, not on the UI thread. The three
     * overloads of action let script pass one to three strings, and each overload forwards to the
     * logEvent overload with the same number of arguments.
     */
    public class JavaScriptExtention {
        @JavascriptInterface
        public void action(String name) {
            if (appWebViewListener != null) {
                appWebViewListener.logEvent(name);
            }
        }

        @JavascriptInterface
        public void action(String name, String value) {
            if (appWebViewListener != null) {
                appWebViewListener.logEvent(name, value);
            }
        }

        @JavascriptInterface
        public void action(String name, String value, String value2) {
            if (appWebViewListener != null) {
                appWebViewListener.logEvent(name, value, value2);
            }
        }

        @JavascriptInterface
        public String getValue(String key) {
            // Script gets an empty string rather than null when no listener is set.
            String value = "";
            if (appWebViewListener != null) {
                value = appWebViewListener.getPromptDefault(key);
            }
            return value;
        }

        @JavascriptInterface
        public void openBrowser(String url) {
            // Only web pages open, and only in an app that takes links from a browser.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                context.startActivity(intent);
            }
        }

        @JavascriptInterface
        public void jsCall(String s) {
            if (appWebViewListener != null) {
                // Lets script report a string to the listener's onPageFinished. The client's own
                // onPageFinished only logs and never calls that method.
                appWebViewListener.onPageFinished(s);
            }
        }
    }

    public void setAppWebViewListener (BaseWebViewListener appWebViewListener) {
        this.appWebViewListener = appWebViewListener;
    }

    /**
     * Callback from the openFileChooser path used before Android 5. A new request replaces a
     * pending one.
     */
    ValueCallback<Uri> fileUploadCallback;
    /**
     * Callback from onShowFileChooser. It expects an array, or null when nothing was picked.
     */
    private ValueCallback<Uri[]> filesUploadCallback;

    /**
     * The host must call this from its activity-result handling for REQUEST_FILE_CHOOSER. Each
     * field is nulled after delivery, so a callback is answered once.
     */
    public void handleFileChooserResult(int resultCode, Intent data) {
        if (fileUploadCallback != null) {

            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

            fileUploadCallback.onReceiveValue(result);
            fileUploadCallback = null;
        }
        if (filesUploadCallback != null) {
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            // A single pick is wrapped in a one-element array. For example, RESULT_OK with a
            // content URI gives an array holding that URI, while a cancelled result gives null and
            // the page sees no file.
            filesUploadCallback.onReceiveValue(result == null ? null : new Uri[] { result });
            filesUploadCallback = null;
        }
    }

    private class MhWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            if (appWebViewListener != null) {
                appWebViewListener.logEvent("error");
            }
            // Replaces the failed page with the bundled error page and appends the failing address
            // after "?r=".
            MhBaseWebView.this.loadUrl("file:///android_asset/error.html" + "?r=" + failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (appWebViewListener != null) {
                appWebViewListener.logEvent("pageStarted", url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Flushes cookies first so that getCookie reflects the page that just loaded. The
            // cookie string is sent with the "pageFinish" event.
            CookieSyncManager.getInstance().sync();
            String cookie = CookieManager.getInstance().getCookie(url);

            if (appWebViewListener != null) {
                appWebViewListener.logEvent("pageFinish", url, cookie);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The listener's return value decides. With no listener, the view loads every URL
            // itself and returns true, so navigation stays inside this WebView.
            if (appWebViewListener != null) {
                return appWebViewListener.shouldOverrideUrlLoading(view, url);
            }
            view.loadUrl(url);
            return true;
        }
    }

    public class MhChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (appWebViewListener != null) {
                // Returning true leaves result to the app, so the listener is expected to call
                // confirm or cancel on it.
                appWebViewListener.onJsAlert(view, url, message, result);
            }
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if (appWebViewListener != null) {
                appWebViewListener.onJsConfirm(view, url, message, result);
            }
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            // Leave-page prompts are confirmed with no UI, so navigating away always proceeds.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Every prompt() is cancelled, so page script receives null from it.
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsTimeout() {
            // Returning true lets long-running script continue.
            return true;
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (appWebViewListener != null) {
                appWebViewListener.onProgressChanged(view, newProgress);
            }
        }

        // openFileChooser is the name under which WebView before Android 5 calls these.
        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            // Delegates with an empty accept type.
            openFileChooser(filePathCallback, "");
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
            // acceptType is ignored and any file type is offered. The chooser is launched only
            // through the listener, and the callback stays stored until handleFileChooserResult
            // runs.
            fileUploadCallback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            if (appWebViewListener != null) {
                appWebViewListener.launchActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_FILE_CHOOSER);
            }
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            // Both acceptType and capture are dropped.
            openFileChooser(filePathCallback, "");
        }

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            filesUploadCallback = filePathCallback;
            // Passing null clears fileUploadCallback, so only filesUploadCallback receives the
            // result. The values in fileChooserParams are not used, and returning true tells
            // WebView that the app will answer the callback.
            openFileChooser(null, "");
            return true;
        }
    }
}
