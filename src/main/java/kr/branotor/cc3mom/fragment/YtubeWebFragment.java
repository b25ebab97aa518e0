package kr.branotor.cc3mom.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.Map;

import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.YTDListActivity;
import kr.branotor.cc3mom.ui.HTML5WebView;
import kr.co.selreren.app.ApiRequestFactory;
import kr.co.selreren.app.HttpFragment;
import kr.co.selreren.net.HttpRequest;
import kr.co.selreren.util.CommonUtil;

/**
 * 유튜브 웹 화면
 */
public class YtubeWebFragment extends HttpFragment {

	String url = "";

	private HTML5WebView webView;

	public static YtubeWebFragment newInstance(Bundle args) {
		
		YtubeWebFragment fragment = new YtubeWebFragment();
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setLayoutId(R.layout.frag_ytd_web);

		url = getArg("ytd_url");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		buttonLayout = (LinearLayout)mContentView.findViewById(R.id.lay_btn);
		downloadButton = (LinearLayout)mContentView.findViewById(R.id.tv_download);
		streamButton = (LinearLayout)mContentView.findViewById(R.id.tv_stream);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, YTDListActivity.class);
				i.putExtra("act", "download");
				i.putExtra("yt_url", "http://m.youtube.com/watch?v=" + videoId);
				i.putExtra("yt_id", videoId);
				startActivity(i);

				activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);
			}
		});
		streamButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, YTDListActivity.class);
				i.putExtra("act", "stream");
				i.putExtra("yt_url", "http://m.youtube.com/watch?v=" + videoId);
				i.putExtra("yt_id", videoId);
				startActivity(i);

				activity.overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);

			}
		});
		
		webView = new HTML5WebView(activity);


		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);

		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDomStorageEnabled(true);

		webView.setWebChromeClient(new YtubeChromeClient());
		webView.setWebViewClient(new YtubePageClient());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED); // 하드웨어 가속
		}

		//webview 생성하기
		ViewGroup webGroup = (ViewGroup)mContentView.findViewById(R.id.lay_contents);
		webGroup.addView(webView.getLayout());

        loadUrl();


		fragementLoaded();
	}
	public void loadUrl(){
		if (url != null && !url.equals(""))
			webView.loadUrl(url);
		else
			webView.loadUrl("http://m.youtube.com");
    }

	//로딩되는 페이지에 따라 링크 받아오기
	String lastUrl = "";
	String videoId = "";
	LinearLayout buttonLayout;
	LinearLayout downloadButton;
	LinearLayout streamButton;


	private void checkPageUrl(){
		String curUrl = webView.getUrl();

		if(curUrl==null || curUrl.equals("")) return ;

		if(curUrl.contains("/#/")) curUrl = curUrl.replace("/#/", "/");

		if(lastUrl.equals(curUrl)) return ;

		lastUrl = curUrl;

		try{

			URI u = new URI(curUrl);

			//유투브닷컴에서만
			if(u.getHost().equals("m.youtube.com")){
				if(u.getPath().startsWith("/watch")){
					Map<?, ?> params = CommonUtil.parseQueryString(u.getQuery());

					videoId = (String) params.get("v");

					//유투브 로그
					HttpRequest request = ApiRequestFactory.getInstance().hitLogRequest("v", videoId, "");
					requester.sendRequest(request);
				} else {
					videoId = "";
				}
			} else {
				videoId = "";
			}
		} catch(Exception e){
			videoId = "";
		}
		if (videoId != null && !videoId.equals("")){
			buttonLayout.setVisibility(View.VISIBLE);
		} else {
			buttonLayout.setVisibility(View.GONE);
		}

	}

	public boolean goBack(){

		boolean backEvent = false;

		if(webView.canGoBack()){
			backEvent = true;
			webView.goBack();
		}

		return backEvent;
	}

	private class YtubePageClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			onPageDone();
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			
			checkPageUrl();
		}
		
	}
	
	public class YtubeChromeClient extends HTML5WebView.FullscreenClient {
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	        result.confirm();
	        return true;
	    }
	    
	}
	/**
	 * 페이지 완료시 실행함
	 */
	private void onPageDone(){
		
	}
	
    @Override
    public void onPause()
    {

        if (webView!=null) {
            try {
            	 Method pauseMethod = WebView.class.getMethod("onPause");
                 pauseMethod.invoke(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {

        if (webView!=null) {
            try {
            	 Method resumeMethod = WebView.class.getMethod("onResume");
                 resumeMethod.invoke(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }


}
