package kr.branotor.cc3mom.network;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import kr.branotor.cc3mom.download.DownloadManager2;
import kr.co.selreren.ads.WebViewHelper;
import kr.co.selreren.app.AppConfig;
import kr.co.selreren.app.AppLog;
import kr.co.selreren.net.HttpDataRequest;
import kr.co.selreren.util.CommonUtil;
import kr.co.selreren.util.Prefs;

public class YtMp3Downloader {

    String downloadUrl = "https://ytmp3.com/download/";

    String statusUrl = "https://ytmp3.com/api/status?id=";

    String videoId = "";
    String userAgent = "";
    DownloadCallback callback = null;

    WebView webView;
    HttpClient httpClient = new DefaultHttpClient();

    InputStream inputStream = null;

    Activity activity;

    final int retryMessage = 91;
    DownloadManager2 downloadQueue;
    HttpDataRequest request;

    public YtMp3Downloader(Activity activity, DownloadCallback callback){

        this.activity = activity;
        this.callback = callback;

        downloadQueue = new DownloadManager2(activity.getContentResolver(), activity.getPackageName());

        //웹뷰 생성 후 user agent 가져옴
        webView = new WebView(this.activity);

        userAgent = webView.getSettings().getUserAgentString();
    }

    public void start(String videoId){

        this.videoId = videoId;

        //웹뷰로 링크 거침
        String url = this.downloadUrl + this.videoId;

        WebViewHelper helper = new WebViewHelper(activity, webView);
        helper.loadUrl(url);

        //status 링크 만들어서 먼저 호출
        String statusUrl = this.statusUrl + this.videoId;

        UrlFetcher fetcher = new UrlFetcher();
        fetcher.fetch(statusUrl, new UrlFetcher.Callback() {

            @Override
            public void onResult(String data) {
                AppLog.log("data=>" + data);
            }
        });

    }

    public void cancelRetry(){
        this.handler.removeMessages(retryMessage);
    }

    /**
     * 폴링 상태 체크
     */
    public class StatusTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return pollInBackground(params);
        }

        @Override
        protected void onPostExecute(String s) {

            onPollDone(s);
        }

        protected String pollInBackground(String... params){

            fetchStatus();

            return "";
        }

        protected void onPollDone(String result){

        }
    }

    protected void fetchStatus() {

        try {
            String reLink = statusUrl + videoId;

            HttpGet get = new HttpGet(reLink);
            get.setHeader("Connection", "keep-alive");
            get.setHeader("Pragma", "no-cache");
            get.setHeader("Cache-Control", "no-cache");
            get.setHeader("User-Agent", userAgent);
            get.setHeader("Accept-Encoding", "gzip, deflate");
            get.setHeader("Accept", "*/*");
            get.setHeader("Referer", downloadUrl + videoId);


            HttpResponse response = httpClient.execute(get);

            if (response != null) {
                inputStream = new GZIPInputStream(response.getEntity().getContent());

                ByteArrayOutputStream bout = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024 * 16];
                int n;

                while ((n = inputStream.read(buffer)) != -1) {
                    bout.write(buffer, 0, n);
                }

                bout.flush();

                AppLog.log("결과:::=>" + new String(bout.toByteArray()));

            } else {
                if (callback != null)
                    callback.onResult("F", "");
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null)
                callback.onResult("F", "");
        }
    }


    protected void downloadFile(String url, String title) {
        //프로토콜이 없는 경우 http: 추가하기
        if(!url.startsWith("http")) url = "http:" + url;

        //다운로드 이름에 특수문자 제거하기
        String oldPath = Prefs.getString("down_folder", AppConfig.pendingValue);
        String fileName = title.replaceAll("\\W", "_") + ".mp3";

        String filePath = CommonUtil.getAvailablePath(oldPath + "/" + fileName);

        File file = new File(filePath);

        Uri downUri = Uri.parse(url);

        DownloadManager2.DownloadRequest queRequest = new DownloadManager2.DownloadRequest(downUri);
        queRequest.setDestinationFolder(oldPath + "/");
        queRequest.setDestinationUri(Uri.fromFile(file));
        queRequest.setTitle(title);

        downloadQueue.enqueue(queRequest);

        if(callback!=null)
            callback.onResult("S", "");

    }



    //재시도 핸들러
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case retryMessage:
                    //백그라운드 폴링을 시작함
                    StatusTask retryTask = new StatusTask();
                    retryTask.execute();

                    break;
                default:
                    break;
            }
        }
    };



}
