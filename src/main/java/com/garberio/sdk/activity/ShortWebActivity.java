/*
 * Hosts a full-screen WebView that loads a configured page and surrounds it with AdMixer ads: a
 * bottom banner, throttled interstitials, and a close ad offered when the back key has no history
 * left. onCreate reads the intent extras and per-app SharedPreferences flags, picks the start URL,
 * wires the WebView clients and the "android" JavaScript bridge, and may fetch URL patterns whose
 * requests trigger interstitials. Page requests, bridge calls, video fullscreen, returning from
 * the browser and closing all lead into addInterstitialView, whose shared mInterstitialAdOk gate
 * spaces ads apart. The bridge acts only after checking the host that the WebViewClient recorded
 * in mPageUrl.
 */
package com.garberio.sdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admixer.AdInfo;
import com.admixer.AdView;
import com.admixer.AdViewListener;
import com.admixer.CloseAd;
import com.admixer.CloseAdListener;
import com.admixer.InterstitialAd;
import com.admixer.InterstitialAdListener;
import com.admixer.Logger;
import com.admixer.PopupInterstitialAdOption;
import com.garberio.sdk.animation.EasyProgress;
import com.garberio.sdk.interfaces.NetworkCallback;
import com.garberio.sdk.kits.LogKit;
import com.garberio.sdk.kits.Misc;
import com.garberio.sdk.kits.NetworkKit;
import com.garberio.sdk.kits.PushKit;
import com.garberio.sdk.kits.RegExHashSet;
import com.garberio.sdk.kits.RestHttpClient;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortWebActivity extends Activity implements AdViewListener, CloseAdListener, InterstitialAdListener  {
    final Activity activity = this;
    private static final String TAG = "WebActivity";
    /**
     * Static handle set by onCreate to the most recently created instance.
     */
    public static Activity firstActivity;
    private Intent intent;
    private String mMainUrl;
    private WebView mWebView;
    private TextView mTvName;
    private View contentView;
    private EasyProgress easyProgress;
    CloseAd mCloseAd = null;
    /**
     * Set when the page hands off to the external browser and the matching preference is on;
     * onResume then shows one interstitial and clears it. It starts true, but onCreate clears it
     * before the first onResume, so launching never counts as a return.
     */
    boolean mIsGoingBrowser = true;
    /**
     * Throttle gate for addInterstitialView: false while the minimum-interval timer runs, and true
     * again when that timer finishes.
     */
    private boolean mInterstitialAdOk = true;
    /**
     * Turns request-based interstitials on; only LoadInteceptUrl's result handling sets it, so
     * until then shouldInterceptRequest passes every request straight through.
     */
    private boolean mIsUrlIntercept = false;
    /**
     * Regex patterns whose requests may trigger an interstitial, filled from the intercept_url
     * array.
     */
    private RegExHashSet mIntercept_urls;
    /**
     * Regex patterns counted as referrer hits, filled from the intercept_refe_url array.
     */
    private RegExHashSet mIntercept_refer_urls;
    /**
     * Referrer hits seen since the last request-triggered interstitial; mFixreferCount (from
     * refer_count, 0 until loaded) is how many are needed before one.
     */
    private int mNowReferCount = 0;
    private int mFixreferCount = 0;
    /**
     * True while a video custom view is full screen; onKeyDown then leaves the back key unhandled.
     */
    boolean mIsFullScreenMode = false;
	boolean isOnline = false;
	boolean isOnlineToWifi = false;
	boolean isOnlineToMobile = false;
	boolean mFullScreenBack = false;
	private volatile String mPageUrl; // the page the web view shows, set as it starts loading

	/**
	 * AdMixer app key read from config; the banner, interstitial and close ad AdInfo objects are
	 * each built with it.
	 */
	private String admixer;

    public boolean isFullScreenMode() {
        return mIsFullScreenMode;
    }

    public void setFullScreenMode(boolean mIsFullScreenMode) {
        this.mIsFullScreenMode = mIsFullScreenMode;
    }

	public boolean isFullScreenBack() {
		return mFullScreenBack;
	}

	public void setFullScreenBack(boolean isFullScreenBack) {
		this.mFullScreenBack = isFullScreenBack;
	}

	/**
	 * Fires a one-off analytics request on a new thread, and sends nothing when either config
	 * value is empty. The query is path, then the package name, then the UTF-8 encoded title and
	 * the pid: path /api/click_chk.php?pack= with title "a b" gives
	 * /api/click_chk.php?pack=<package>&title=a+b&pid=<pid>, handed to NetworkKit with the server
	 * URL. The response is only logged, and encoding or thread-start failures are printed and
	 * ignored.
	 */
	protected void requestAnalyze(String path, final String title) {
		String pid = PushKit.getConfigString(this, "CONSTANT_PID");
		String analytics_server_url = PushKit.getConfigString(this, "CONSTANT_ANALYTICS");
    	
		LogKit.i("analytics:"+analytics_server_url + "pid:"+pid);
		
    	//pid값과 analytics_server_url값이 없는경우 예외처리
    	if(pid.equalsIgnoreCase("") || analytics_server_url.equalsIgnoreCase(""))
    	    return;

        try {
            String uri = path + this.getPackageName() + "&title=" + URLEncoder.encode(title, "UTF-8") + "&pid=" + pid;

            Thread t = new Thread(new NetworkKit(false, analytics_server_url, uri, new NetworkCallback(){

                @Override
                public void getResult(String json) {
                	LogKit.i("Analyize:"+json);
                }
            }));
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

	}
 
    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// The layout is built at run time from the XML asset by PushKit; without a view the
			// activity finishes at once, since everything below looks views up by tag inside it.
			contentView = PushKit.xml2View(this, "push_activity_web.xml");
			if (contentView == null) {
				finish();
				return;
			}
			this.setContentView(this.contentView);

		} catch (Exception e) {
			e.printStackTrace();

		}

		// Progress animation tagged process_animation; WebViewClientClass hides it when a page
		// finishes or fails.
		this.easyProgress = (EasyProgress) this.contentView.findViewWithTag("process_animation");

		Context context = getApplicationContext();
		Intent i = getIntent();
		String url = i.getStringExtra("url");
		String title = i.getStringExtra("title");
		admixer = PushKit.getConfigString(this, "CONSTANT_ADMIXER");
		LogKit.i("admixer:"+admixer);

		//trace code
		if(title != null && !title.equalsIgnoreCase("")) {
			// A click-tracking ping is sent only when the intent carries a non-empty title.
			requestAnalyze("/api/click_chk.php?pack=", title);
		}

		// mMainUrl starts as the url extra; the start-page block below may replace it, and
		// whatever it holds then is the page loaded.
		mMainUrl = url;
		setStartPage(url);

		isOnline = isOnline();
		isOnlineToWifi = isOnlineToWifi();
		isOnlineToMobile = isOnlineToMobile();

		// online is true when any of the three connectivity checks passes.
		if(!isOnline && !isOnlineToWifi && !isOnlineToMobile) {
			online = false;
		}else{
			online = true;
		}
		this.firstActivity = this;

		// Runtime switches come from SharedPreferences named after the package; most flags are
		// ints where 1 means on.
		SharedPreferences prefs = this.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		int is_intro_after_run_ad = prefs.getInt("is_intro_after_run_ad", 0);

		// circle_option 2 locks portrait, 3 locks landscape, and anything else (default 1) leaves
		// orientation to the sensor; onInterstitialAdClosed applies the same mapping again after
		// each interstitial.
		int circle_popup = prefs.getInt("circle_option", 1);
		switch (circle_popup) {
			case 2:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 3:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			default:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
		}

		// Hardware volume keys adjust media volume, which covers audio and video played in the
		// page.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Shows the offline retry dialog when no network is up; setup continues behind it.
		initData();
		// Cleared before the first onResume so the initial launch is not treated as a return from
		// the browser.
		mIsGoingBrowser = false;

		mWebView = (WebView) contentView.findViewWithTag("push_activity_webview");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(false);
		// Multiple-window support routes target=_blank links and window.open to
		// CoustomWebChromeClient.onCreateWindow.
		mWebView.getSettings().setSupportMultipleWindows(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.getSettings().setDomStorageEnabled(true);

		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		// Starts invisible; onPageFinished reveals it only when the network is connected.
		mWebView.setVisibility(View.INVISIBLE);



		// Exposes NativeJavaScriptInterface to page script as window.android; its methods check
		// isOwnPage, directly or through the methods they call.
		mWebView.addJavascriptInterface(new NativeJavaScriptInterface(this), "android");

		// On API 21 and up, HTTP content is allowed inside HTTPS pages and third-party cookies are
		// accepted for this WebView.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setAcceptThirdPartyCookies(mWebView, true);
		}

		mWebView.setWebViewClient(new WebViewClientClass(this));
		mWebView.setWebChromeClient(new CoustomWebChromeClient(this));

		// The banner is on by default: only a bottom_banenr value other than 1 turns it off.
		int bottom_banner = prefs.getInt("bottom_banenr", 1);
		if(bottom_banner == 1)
			addBannerView();



		// Chooses the start page: a non-empty runurl extra with isrunurl == 1 wins; otherwise the
		// frame page under the url extra gets the device's ANDROID_ID and the encoded phone
		// number. With url extra H and no readable line number, the page becomes
		// H/app/frame.php?android_id=<id>&pnumber=NONE. Any exception here, such as missing extras
		// or a failure reading the line number, leaves mMainUrl at the url extra.
		try {
			Intent mintent = getIntent();
			String runurl = mintent.getExtras().getString("runurl");
			int isrunurl = mintent.getExtras().getInt("isrunurl");

			if (!(runurl == null || runurl.equals("") || isrunurl!=1)) {
				setStartPage(runurl);
			}else{
				url = mMainUrl + "/app/frame.php";
				String android_id = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				String pnumber = URLEncoder.encode(getPhonNumber(),"UTF-8");
				url = String.format("%s?android_id=%s&pnumber=%s",url,android_id, pnumber);
				Log.d(TAG,"url call" + url);
				setStartPage(url);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		// The pattern sets exist before the first load and stay unused until LoadInteceptUrl fills
		// them and sets mIsUrlIntercept.
		mIntercept_urls = new RegExHashSet();
		mIntercept_refer_urls = new RegExHashSet();

		mWebView.loadUrl(mMainUrl);
		// Starts loading the close ad early so it is ready when back is pressed with no history.
		AddCloseAd();

		// Request-based interstitials need is_iframe_intercept_ad == 1; when offline, the retry
		// dialog is shown instead of fetching the patterns.
		int is_iframe_intercept_ad = prefs.getInt("is_iframe_intercept_ad", 0);
		if(is_iframe_intercept_ad == 1) {
			if(!isOnline && !isOnlineToWifi && !isOnlineToMobile) {
				Toast.makeText(this, "인터넷이 연결되지 않았습니다.", Toast.LENGTH_SHORT).show();
				new AlertDialog.Builder(this)
						.setMessage("네트워크 오류가 발생하였습니다.\n\n재시도 하시겠습니까?")
						.setPositiveButton("예", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Retry finishes and restarts the activity with the same intent,
								// which reruns the whole setup.
								Intent intent = getIntent();
								finish();
								startActivity(intent);
							}
						})
						.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								finish();
							}
						}).show();

			}else{
				new LoadInteceptUrl(this).execute();
			}
		}
		// is_intro_after_run_ad == 1 requests an interstitial right at launch, which also starts
		// the minimum-interval gate.
		if(is_intro_after_run_ad == 1) {
			Log.d(TAG, "addInterstitialView  onCreate");
			addInterstitialView();

		}
    }

	private void setWidget(boolean onlineCheck){

	}

    /**
     * Reuses this instance for a new intent: only isrunurl == 1 with a non-empty runurl loads a
     * page, straight into the WebView without touching mMainUrl; every other intent is ignored.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }else {
            try {
                if(intent.getExtras() == null) return;
                int isrunurl = intent.getExtras().getInt("isrunurl");
                if( isrunurl!=1)  return;
                String runurl = intent.getExtras().getString("runurl");
                if (!(runurl == null || runurl.equals(""))) {
                    mWebView.loadUrl(runurl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("MainActivity", "onDestroy");
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


	/**
	 * Refreshes the three connectivity flags and, when all are false, shows a retry-or-quit
	 * dialog; retry finishes and relaunches with the same intent.
	 */
	private void initData() {
		isOnline = isOnline();
		isOnlineToWifi = isOnlineToWifi();
		isOnlineToMobile = isOnlineToMobile();

		if(!isOnline && !isOnlineToWifi && !isOnlineToMobile) {
			Toast.makeText(this, "인터넷이 연결되지 않았습니다.", Toast.LENGTH_SHORT).show();
			new AlertDialog.Builder(this)
					.setMessage("네트워크 오류가 발생하였습니다.\n\n재시도 하시겠습니까?")
					.setPositiveButton("예", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent intent = getIntent();
							finish();
							startActivity(intent);
						}
					})
					.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							finish();
						}
					}).show();
		}
	}



    /**
     * Only records the URL; onCreate's loadUrl(mMainUrl) loads whatever was recorded last.
     */
    private void setStartPage(String url) {
        this.mMainUrl = url;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the WebView pause what it can while the activity is in the background; onResume
        // resumes it.
        mWebView.onPause();

    }

    @Override
    protected void onResume() {
        // The close ad is resumed together with the activity.
        if (mCloseAd != null) {
            mCloseAd.resume(this);
        }
		// Returning after GoToBrowser or onCreateWindow opened the external browser, with the
		// matching preference on, shows one interstitial.
		if (mIsGoingBrowser) {
			mIsGoingBrowser = false;
			addInterstitialView();
			Log.d(TAG, "addInterstitialView  onResume");
		}
        super.onResume();
        mWebView.onResume();





    }


	/**
	 * Back with history navigates the WebView back; back on the first page asks to quit through
	 * ShowCloseAd, and both return true so the key goes no further. Back during fullscreen video
	 * and every other key return false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && !isFullScreenMode()) {
			if (!mWebView.canGoBack()) {
				ShowCloseAd();
			} else if (mWebView.canGoBack()) {// 웹뷰에서 뒤로가기 버튼이 눌러졌을 때 조건문
				mWebView.goBack();// 뒤로가기
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Connectivity summary computed once in onCreate.
	 */
	boolean online = false;
	/**
	 * Records the current page for the bridge, controls WebView visibility and the progress view,
	 * and counts requests for the intercept feature.
	 */
	private class WebViewClientClass extends WebViewClient {

		private static final String TAG = "WebViewClientClass";
		private ShortWebActivity mContext;

		public WebViewClientClass(ShortWebActivity context) {
			mContext = context;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Runs on the UI thread while the bridge reads the value from its own thread, hence
			// the volatile field.
			mPageUrl = url;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// A load error only hides the progress; the WebView keeps its visibility, so it stays
			// invisible if no page has finished yet.
			easyProgress.setVisibility(View.GONE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// The WebView is shown only while the network is connected, so a page that finishes
			// while offline stays hidden.
			if(PushKit.isNetworkConnected(ShortWebActivity.this)){
				mWebView.setVisibility(View.VISIBLE);
			}else{
				mWebView.setVisibility(View.INVISIBLE);
			}
			easyProgress.setVisibility(View.GONE);
		}
		/**
		 * On API 21 and up the framework calls this overload; the default implementation forwards
		 * to the String overload below, where the counting happens.
		 */
		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,WebResourceRequest webResourceRequest) {
			return super.shouldInterceptRequest(view,webResourceRequest);
		}

		/**
		 * Called on a WebView background thread for each resource request. A match in the referrer
		 * set bumps the counter; otherwise a match in the intercept set, after at least
		 * mFixreferCount referrer hits, resets the counter and posts an interstitial to the main
		 * thread, because addInterstitialView starts a CountDownTimer that needs a looper. With
		 * refer_count 2, two referrer requests and then an intercept request give one ad; after
		 * only one hit, none. A URL matching both sets counts only as a referrer. The request
		 * itself is never altered.
		 */
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			Log.d(TAG,"_shouldInterceptRequest 1 :"+ url) ;
			try{
				if(!mIsUrlIntercept) return super.shouldInterceptRequest(view,url);

				if(mIntercept_refer_urls.containsRegEx(url)) {
					++mNowReferCount;

				}else if (mIntercept_urls.containsRegEx(url) && mNowReferCount >=mFixreferCount) {
					mNowReferCount = 0;
					Log.d(TAG, "addInterstitialView  __shouldInterceptRequest :" + url);
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							mContext.addInterstitialView();
						}
					}, 0);

				}

			}catch (Exception e){
				Log.d(TAG," shouldInterceptRequest  "+e.toString());
				e.printStackTrace();
			}

			return super.shouldInterceptRequest(view,url);
		}

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only logs; the default result lets the WebView load the link itself.
			Log.d(TAG, "My Webview" + url);
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	/**
	 * Bridge called by page script as window.android; its methods run on a WebView thread, not the
	 * UI thread, so UI work is posted or done through intents.
	 */
	class NativeJavaScriptInterface  {
		private ShortWebActivity mContext;

		public NativeJavaScriptInterface(ShortWebActivity activity) {
			mContext = activity;
		}

		// Only pages of the SDK's own host (that of the "url" extra) may use the bridge.
		private boolean isOwnPage() {
			// Compares hosts case-insensitively and ignores scheme, port and path; a host
			// differing only in letter case passes, while a null page URL, a missing url extra or
			// an unparsable host fails.
			String page = mPageUrl, home = mContext.getIntent().getStringExtra("url");
			String host = home == null ? null : Uri.parse(home).getHost();
			return page != null && host != null && host.equalsIgnoreCase(Uri.parse(page).getHost());
		}

		@JavascriptInterface
		public void FullscreenAD() {
			if (!isOwnPage()) return;
			// addInterstitialView creates views and a timer, so it is posted to the UI thread.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mContext.addInterstitialView();
				}
			});
			Log.d(TAG,"addInterstitialView shouldInterceptRequest ");

		}
		@JavascriptInterface
		public boolean IsExistApp(String packageName) {
			// Pages from other hosts get false rather than the real answer.
			return isOwnPage() && Misc.isExistApp(mContext, packageName);
		}
		@JavascriptInterface
		public void RunApp(String packageName) {
			if (!isOwnPage()) return;
			Misc.RunApp(mContext, packageName);
		}
		@JavascriptInterface
		public void GoToMarket(String packageName) {
			if (!isOwnPage()) return;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens the store listing for the package through the market: scheme.
			intent.setData(Uri.parse("market://details?id=" + packageName));
			mContext.startActivity(intent);
		}

		@JavascriptInterface
		public void GoToBrowser(String startUrl) {
			if (!isOwnPage()) return;
			// When is_browser_popup_after_ad is 1, marks that an interstitial should follow once
			// the user returns (see onResume).
			Intent intent_browser = new Intent(Intent.ACTION_VIEW);
			intent_browser.setData(Uri.parse(startUrl));

			Context context = mContext.getApplicationContext();
			SharedPreferences prefs = mContext.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			int is_browser_popup_after_ad = prefs.getInt("is_browser_popup_after_ad", 0);
			if(is_browser_popup_after_ad == 1){
				mIsGoingBrowser = true;
			}

			mContext.startActivity(intent_browser);
		}
		@JavascriptInterface
		public void SharedText(String subject, String title, String contents) {
			if (!isOwnPage()) return;
			// Shares plain text through the system chooser: subject goes into EXTRA_TITLE and
			// title into EXTRA_SUBJECT.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
			sendIntent.putExtra(Intent.EXTRA_TITLE, subject);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			sendIntent.putExtra(Intent.EXTRA_TEXT, contents);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "공유"));
		}
		@JavascriptInterface
		public void StartPackage(String packageName) {

			// Needs no host check of its own: for a foreign page IsExistApp is false and
			// GoToMarket returns at once, so nothing happens.
			if(IsExistApp(packageName)) {
				RunApp(packageName);
			}else {
				GoToMarket(packageName);
			}
		}
		@JavascriptInterface
		public void AppClose() {
			if (!isOwnPage()) return;
			mContext.finish();
		}
		
	}


	/**
	 * Static, so it reaches the activity only through mContext. Handles script dialogs,
	 * full-screen video and popup windows, and triggers interstitials according to preferences.
	 */
	static public final class CoustomWebChromeClient extends WebChromeClient {
		ShortWebActivity mContext;
		private View mCustomView;
		private WebChromeClient.CustomViewCallback mCustomViewCollback;
		private FullscreenHolder mFullscreenContainer;
		private int mOriginalOrientation;
		int mFullscreenCount;
		int mIs_video_fullscreen_befor_ad = 0;
		int mIs_video_fullscreen_after_ad = 0;



		public CoustomWebChromeClient(ShortWebActivity context) {
			mContext = context;
			mFullscreenCount = 0;
			Context context_t = mContext.getApplicationContext();
			SharedPreferences prefs = mContext.getSharedPreferences(context_t.getPackageName(), Context.MODE_PRIVATE);
			// Both video ad flags are read once here; a preference change applies only to a client
			// created later.
			mIs_video_fullscreen_befor_ad = prefs.getInt("is_video_fullscreen_befor_ad", 0);
			mIs_video_fullscreen_after_ad = prefs.getInt("is_video_fullscreen_after_ad", 0);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			// Not cancelable, so the JsResult is always settled by one of the two buttons;
			// returning true tells the WebView the dialog is handled.
			new AlertDialog.Builder(view.getContext())
					.setTitle("알림").setMessage(message)
					.setPositiveButton("네",
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									result.confirm();
								}
							})
					.setNegativeButton("아니오", new DialogInterface.OnClickListener() {// 취소버튼
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					}).setCancelable(false).create().show();
			return true;
		}
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Same for alerts, with a single OK button that confirms.
			new AlertDialog.Builder(view.getContext())
					.setTitle("알림").setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									result.confirm();
								}
							}).setCancelable(false).create().show();
			return true;
		}


		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Set first so onKeyDown stops handling back while the video is full screen.
			mContext.setFullScreenMode(true);
			try{
				mContext.setFullScreenBack(true);
				// Counts every entry, including dismissed ones; with is_video_fullscreen_befor_ad
				// on, entries 1, 3, 5 and so on request an interstitial first.
				mFullscreenCount++;
				if(mIs_video_fullscreen_befor_ad==1 && ((mFullscreenCount) % 2) == 1) {
					mContext.addInterstitialView();
					Log.d(TAG,"addInterstitialView  onShowCustomView");
				}

				// A second custom view arriving while one is showing is dismissed at once.
				if (mCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}
				// The orientation is saved so onHideCustomView can restore it after landscape is
				// forced below.
				mOriginalOrientation = mContext.getRequestedOrientation();
				FrameLayout decor = (FrameLayout) mContext.getWindow().getDecorView();
				mFullscreenContainer = new FullscreenHolder(mContext);
				// Index -1 appends the video view, and then the black holder to the decor view, so
				// it draws above the page.
				mFullscreenContainer.addView(view,-1);
				decor.addView(mFullscreenContainer,-1);
				mCustomView = view;
				mCustomViewCollback = callback;
				setFullscreen(true);

				mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }catch (Exception e){
                Log.d(TAG,"Coustom View onShowCustomView ~~~~~~~~~~~~~~"+e.toString());
            }
		}

		@Override
		public void onHideCustomView() {
			// Undoes onShowCustomView: clears the fullscreen flag while mCustomView is still set,
			// removes the holder, tells the player it is hidden and restores the orientation.
			try {
				mContext.setFullScreenMode(false);
				if (mCustomView == null)
					return;

				setFullscreen(false);
				FrameLayout decor = (FrameLayout) mContext.getWindow().getDecorView();
				decor.removeView(mFullscreenContainer);
				mFullscreenContainer = null;
				mCustomView = null;
				mCustomViewCollback.onCustomViewHidden();
				mContext.setRequestedOrientation(mOriginalOrientation);
				// With is_video_fullscreen_after_ad on, each exit requests an interstitial,
				// subject to the interval gate.
				if (mIs_video_fullscreen_after_ad == 1) {
					Log.d(TAG, "addInterstitialView  onHideCustomView");
					mContext.addInterstitialView();

				}
			}catch (Exception e){
                Log.d(TAG,"Coustom View onHideCustomView ~~~~~~~~~~~~~~"+e.toString());
            }
			// Repeated after the try so fullscreen mode is off even when hiding failed.
			mContext.setFullScreenMode(false);
		}
		
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,boolean isUserGesture, Message resultMsg) {
			Context context = mContext.getApplicationContext();
			SharedPreferences prefs = mContext.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			int is_blank_popup_after_ad = prefs.getInt("is_blank_popup_after_ad", 0); //blank popup이면 1

			Log.d(TAG,"onCreateWindow pop_ad "+is_blank_popup_after_ad);
			if (is_blank_popup_after_ad == 1) {
				mContext.mIsGoingBrowser = true;
			}
			
			// 새 창의 주소는 외부 브라우저로 연다.
			WebView newWebView = new WebView(mContext);
			newWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					Intent intent_browser = new Intent(Intent.ACTION_VIEW);
					intent_browser.setData(Uri.parse(url));
					mContext.startActivity(intent_browser);
					super.onPageStarted(view, url, favicon);
				}
			});
			// 새로운 웹뷰를 웹뷰 전송 메세지의 대상으로 한다.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			// Handing the new WebView back through the transport message lets the opener's
			// navigation continue in it; returning true reports the window as created.
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();
			return true;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void setFullscreen(boolean enabled) {
			Window window = mContext.getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
			if (enabled) {
				winParams.flags |= bits;
			} else {
				winParams.flags &= ~bits;
				if (mCustomView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
			window.setAttributes(winParams);
		}

		/**
		 * Black backdrop that swallows every touch so nothing reaches the page beneath the video.
		 */
		static class FullscreenHolder extends FrameLayout {
			public FullscreenHolder(Context ctx) {
				super(ctx);
				setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
			}

			@Override
			public boolean onTouchEvent(MotionEvent evt) {
				return true;
			}
		}
	}


	/**
	 * Fetches the intercept patterns for shouldInterceptRequest from the home_url preference,
	 * falling back to the url extra, plus /app/module/intercept_url.php.
	 */
	class LoadInteceptUrl extends AsyncTask<Void, Void, String> {
		private ShortWebActivity mcontext;


		public LoadInteceptUrl(ShortWebActivity context) {
			this.mcontext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {
			Context mcontext2 = getApplicationContext();

			SharedPreferences prefs = getSharedPreferences(mcontext2.getPackageName(), MODE_PRIVATE);
			String home_url = prefs.getString("home_url", getIntent().getStringExtra("url"));

			String url = String.format("%s%s", home_url, "/app/module/intercept_url.php");

			String result = "";
			try {
				// A failed request leaves the result empty; parsing that in onPostExecute throws,
				// so interception stays off.
				result = RestHttpClient.executeHttpGet(url);
			} catch (Exception e) {
				Log.d(TAG, url + " error " + e.toString());
			}

			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try{
				// Expects an object with string arrays intercept_url and intercept_refe_url and an
				// int refer_count. Patterns are added in order; a missing key throws after earlier
				// entries were added and leaves mIsUrlIntercept false. A null result skips parsing
				// but still turns interception on.
				if(result!=null) {
					JSONObject obj = new JSONObject(result);
					JSONArray intercept_url = obj.getJSONArray("intercept_url");
					int i = 0;
					String item = "";
					for (i = 0; i < intercept_url.length(); i++) {
						item = intercept_url.getString(i);
						mIntercept_urls.add(item);
					}

					JSONArray intercept_refe_url = obj.getJSONArray("intercept_refe_url");
					for (i = 0; i < intercept_refe_url.length(); i++) {
						item = intercept_refe_url.getString(i);
						mIntercept_refer_urls.add(item);
					}
					mFixreferCount = obj.getInt("refer_count");
				}
				mIsUrlIntercept = true;

			}catch (Exception e){
				Log.d(TAG," LoadInteceptUrl  "+e.toString());

			}



		}

	}


	/**
	 * Builds and starts loading the close ad once; later calls do nothing while mCloseAd exists.
	 */
	void  AddCloseAd(){

		if (mCloseAd == null) {
			Context context = getApplicationContext();
			SharedPreferences prefs = getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);


			AdInfo adinfo = new AdInfo(admixer); //admixer key 넣기
			adinfo.setButtonText("예", "아니요"); //버튼옆에 표시될 문구를 변경한다.
			adinfo.setDescriptionText("종료하시겠습니까?"); //가운데 문구를 변경한다.
			mCloseAd = new CloseAd(this);
			mCloseAd.setAdInfo(adinfo, this);
			mCloseAd.setCloseAdListener(this);
			mCloseAd.startCloseAd();

		}
	}



	/**
	 * Quit prompt for back with no history: the close ad when is_close_ad is 1 and it exists,
	 * otherwise a yes/no dialog whose yes runs setCloseAfterAD and whose no just dismisses. Any
	 * exception finishes the activity instead.
	 */
	void ShowCloseAd(){
		try {
			Context context = getApplicationContext();
			SharedPreferences prefs = getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			int is_close_ad = prefs.getInt("is_close_ad", 0);

			if (mCloseAd != null && is_close_ad == 1) mCloseAd.show(this);
			else {

				new AlertDialog.Builder(this)
						.setMessage("종료하시겠습니까?")
						.setPositiveButton("예", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								setCloseAfterAD();
							}
						})
						.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

							}
						}).show();

			}
		}catch (Exception e){
			finish();

		}
	}

	/**
	 * Finishes the activity; when is_close_after_run_ad is 1 and any network check passes, an
	 * interstitial is requested just before finishing.
	 */
	void setCloseAfterAD(){

		isOnline = isOnline();
		isOnlineToWifi = isOnlineToWifi();
		isOnlineToMobile = isOnlineToMobile();

		Context context = getApplicationContext();
		SharedPreferences prefs = getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		int is_close_after_run_ad = prefs.getInt("is_close_after_run_ad", 0);
		if (is_close_after_run_ad == 1) {
			if(!isOnline && !isOnlineToWifi && !isOnlineToMobile) {
				finish();
			} else {
				addInterstitialView();
				finish();
			}
		}else{
			finish();
		}
	}


	/**
	 * Expects msg.obj to be an Integer: codes 200 and 0 are logged, and other codes only reach the
	 * superclass.
	 */
	private Handler mAgreeResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			final int what = (Integer) msg.obj;
			switch (what) {
				case 200:
					Log.i("ServiceLog", "약관동의");

					break;
				case 0:
					Log.i("ServiceLog", "약관취소");
					break;
			}
			super.handleMessage(msg);
		}

	};


	/**
	 * Only the first banner changes the layout.
	 */
	private boolean isFirstAd = true;

	@Override
	public void onReceivedAd(String adspaceStrip,AdView adView) {
		if(isFirstAd) {

			isFirstAd = false;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
			// A 50 dp bottom margin keeps the bottom-aligned banner from covering the page; the
			// cast relies on the WebView sitting in a RelativeLayout.
			params.bottomMargin = Misc.DpToPixel(this,50);
			mWebView.setLayoutParams(params);
		}

	}


	@Override
	public void onFailedToReceiveAd(int errorCode, String adspaceStrip,AdView adView) {

	}

	@Override
	public void onClickedAd(String adspaceStrip,AdView adView) {

	}

	//EventListener

	InterstitialAd interstialAd = null;
	@Override
	public void onInterstitialAdReceived(String adspaceStrip, InterstitialAd interstitialAd) {
		// Every interstitial callback clears the reference, so the next addInterstitialView builds
		// and starts a fresh ad.
		interstialAd = null;
	}

	@Override
	public void onInterstitialAdFailedToReceive(int errorCode, String adspaceStrip, InterstitialAd interstitialAd) {
		interstialAd = null;
	}

	@Override
	public void onInterstitialAdClosed(InterstitialAd interstitialAd) {
		Context context = this.getApplicationContext();
		SharedPreferences prefs = getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Reapplies the circle_option orientation with the same mapping as onCreate.
		int circle = prefs.getInt("circle_option", 1);
		switch (circle) {
			case 2:
				ShortWebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //세로고정
				break;
			case 3:
				ShortWebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //가로고정
				break;
			default:
				ShortWebActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //자동
				break;
		}

		interstialAd = null;
	}

	@Override
	public void onInterstitialAdShown(String adspaceStrip, InterstitialAd interstitialAd) {
		interstialAd = null;
	}

	@Override
	public void onLeftClicked(String adspaceStrip, InterstitialAd interstitialAd) {
		interstialAd = null;
	}

	@Override
	public void onRightClicked(String adspaceStrip, InterstitialAd interstitialAd) {
		// The interstitial's right button finishes the activity.
		this.finish();
	}

	@Override
	public void onCloseAdReceived(String adspaceStrip, CloseAd closeAd) {

	}

	@Override
	public void onCloseAdFailedToReceive(int errorCode, String adspaceStrip, CloseAd closeAd) {

	}

	@Override
	public void onLeaveCloseAd(String adspaceStrip, CloseAd closeAd) {

	}

	@Override
	public void onShowedCloseAd(String adspaceStrip, CloseAd closeAd) {

	}

	@Override
	public void onLeftClicked(String adspaceStrip, CloseAd closeAd) {
		// The close ad's left button takes the same exit path as the dialog's yes.
		setCloseAfterAD();
	}

	@Override
	public void onRightClicked(String adspaceStrip, CloseAd closeAd) {

	}

	/**
	 * Adds a bottom-aligned banner to the RelativeLayout tagged push_activity_rl, and onReceivedAd
	 * then makes room for it; also raises the library's log level to verbose.
	 */
	void addBannerView(){
		Context context = getApplicationContext();
		SharedPreferences prefs = getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);


		AdInfo mAdInfo = new AdInfo(admixer);
		mAdInfo.setTestMode(false);
		mAdInfo.setDefaultAdTime(0);

		Logger.setLogLevel(Logger.LogLevel.Verbose);

		AdView adView = new AdView(this);
		adView.setAdInfo(mAdInfo, this);
		adView.setAdViewListener(this);
		adView.setAlwaysShowAdView(false);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adView.setLayoutParams(params);
		RelativeLayout rl = (RelativeLayout) contentView.findViewWithTag("push_activity_rl");
		rl.addView(adView);
	}

	/**
	 * Single entry point for interstitials, throttled: an accepted call closes mInterstitialAdOk
	 * for ad_min_interval_time ms (default 5000), and later calls do nothing until the timer
	 * reopens it. With the default, calls at 0 s and 3 s give one attempt, and a call at 6 s gives
	 * another. The gate closes even when an earlier ad is still pending and no new one is built.
	 * Must run on a looper thread for the CountDownTimer.
	 */
	void addInterstitialView(){

		if (mInterstitialAdOk) {
			Context context = getApplicationContext();
			SharedPreferences prefs = getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			final int ad_min_interval_time = prefs.getInt("ad_min_interval_time", 5000);

			mInterstitialAdOk = false;
			new CountDownTimer(ad_min_interval_time, 1) {
				public void onTick(long millisUntilFinished) {


				}

				public void onFinish() {
					mInterstitialAdOk = true;

				}
			}.start();

			// A new ad is built only when no earlier one is outstanding; the listener callbacks
			// clear interstialAd.
			if (interstialAd == null) {
				AdInfo mAdInfo = new AdInfo(admixer);
				mAdInfo.setInterstitialTimeout(0);
				mAdInfo.setUseRTBGPSInfo(true);
				mAdInfo.setMaxRetryCountInSlot(-1);
				mAdInfo.setBackgroundAlpha(true);
				mAdInfo.setTestMode(false); //실제 광고시 false

				PopupInterstitialAdOption popupOption = new PopupInterstitialAdOption();
				// The popup ignores the back key and offers only the left close button.
				popupOption.setDisableBackKey(true);
				popupOption.setButtonLeft("광고종료", "#234234");
				popupOption.setButtonRight(null, null);
				popupOption.setButtonFrameColor(null);
				mAdInfo.setInterstitialAdType(AdInfo.InterstitialAdType.Basic, popupOption);

				interstialAd = new InterstitialAd(this);
				interstialAd.setAdInfo(mAdInfo, this);
				interstialAd.setInterstitialAdListener(this);
				interstialAd.startInterstitial();
			}

		}

	}

	/**
	 * True when the default active network is connected or connecting.
	 */
	public boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Same test for the Wi-Fi type alone; a missing network of that type counts as offline, as in
	 * isOnlineToMobile.
	 */
	public boolean isOnlineToWifi() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWiFi = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		return isWiFi;
	}

	public boolean isOnlineToMobile() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMobile = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
		return isMobile;
	}

	/**
	 * Returns the SIM line number in domestic form, or NONE when it is absent or blank. Dashes are
	 * removed first, then every +82 becomes 0, then a leading 82 becomes 0: +82-10-1234-5678
	 * becomes 01012345678. Reading the line number needs phone permission, and onCreate catches
	 * any failure here.
	 */
	public String getPhonNumber(){
		TelephonyManager telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); //_텔레포니 매니저
		String phoneNumber= "NONE";
		if ( telephony.getLine1Number() !=null && !(telephony.getLine1Number().trim().equals(""))) {

			phoneNumber= telephony.getLine1Number().replace("-", "").replace("+82", "0");

			if (phoneNumber.startsWith("82")) {
				phoneNumber= phoneNumber.replaceFirst("82", "0");
			}
		}
		return phoneNumber;
	}
}
