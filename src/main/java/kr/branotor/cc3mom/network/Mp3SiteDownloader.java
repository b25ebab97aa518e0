package kr.branotor.cc3mom.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.selreren.app.AppLog;
import kr.co.selreren.net.HttpDataRequest;
import kr.co.selreren.net.HttpRequest;
import kr.co.selreren.net.JsonData;

public class Mp3SiteDownloader {

    //사이트에서 필요한 링크 정보
    //fetch 리소스를 받아와야함

    String fetchBaseUrl = "http://embed.yt-mp3.com/fetch?referrer=&apikey=YOUR_API_KEY&v=";
    String videoId = "";
    String fetchResourceUrl = "";

    public Activity activity;

    final int retryMessage = 91;

    HttpDataRequest request;

    WebView webView;

    public Mp3SiteDownloader(Activity activity){
        this.activity = activity;

        this.webView = new WebView(this.activity);
        this.request = new HttpDataRequest(this.activity, requestListener);

        setupWebView();
    }

    public void start(String videoId){

        this.videoId = videoId;

        String testUrl = this.fetchBaseUrl + this.videoId;
        webView.loadUrl(testUrl);
    }

    public void cancelRetry(){
        this.handler.removeMessages(retryMessage);
    }

    //재시도 핸들러
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case retryMessage:
                    //file request
                    requestFile();

                    break;
                default:
                    break;
            }
        }
    };

    protected void requestFile(){
        HttpRequest httpRequest = new HttpRequest("MP3SITE1", fetchResourceUrl);
        this.request.sendRequestWithState(false, httpRequest);
    }

    HttpDataRequest.RequestListener requestListener = new HttpDataRequest.RequestListener() {

        @Override
        public void response(HttpRequest responseData) {
            AppLog.log(responseData);

            if(responseData.getPath().equals("MP3SITE1")){
                JsonData resultData = new JsonData(responseData.getResponse());

                if(resultData.getValue("status").equals("ok")){
                    String url = resultData.getValue("url");
                    String title = resultData.getValue("title");

                    downloadFile(url, title);
                } else {
                    //작업중일 경우 다시 폴링 시작
                    android.os.Message msg = handler.obtainMessage(retryMessage);
                    handler.sendMessageDelayed(msg, 8000);
                }
            }

        }

        @Override
        public void state(String state) {

        }
    };

    protected void downloadFile(String url, String title){

        //다운로드 이름에 특수문자 제거하기
        String fileName = title.replaceAll("\\W", "_") + ".mp3";

        Uri downUri = Uri.parse(url);

        DownloadManager.Request down = new DownloadManager.Request(downUri);
        down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        down.allowScanningByMediaScanner();
        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        DownloadManager manager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(down);

    }

    public class JsBridge {
    }

    @SuppressLint("JavascriptInterface")
    public void setupWebView(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "android");

        webView.setWebViewClient(new Mp3PageClient());
        webView.setWebChromeClient(new Mp3ChromeClient());
    }

    private class Mp3PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            AppLog.log("res=> " + url);
            if(url.indexOf("yt-mp3.com/fetch")>0){
                fetchResourceUrl = url;
                handler.sendEmptyMessage(retryMessage);
            }

            super.onLoadResource(view, url);
        }
    }



    private class Mp3ChromeClient extends WebChromeClient {
    }

}
