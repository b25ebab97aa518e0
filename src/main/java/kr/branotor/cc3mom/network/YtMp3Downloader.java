package kr.branotor.cc3mom.network;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import kr.branotor.cc3mom.download.AppDownloadManager;
import kr.co.selreren.ads.WebViewHelper;
import kr.co.selreren.app.AppConfig;
import kr.co.selreren.app.AppLog;
import kr.co.selreren.net.FetchUrl;
import kr.co.selreren.net.HttpDataRequest;
import kr.co.selreren.net.JsonData;
import kr.co.selreren.util.CommonUtil;
import kr.co.selreren.util.Prefs;

public class YtMp3Downloader {

    String downloadUrl = "https://ytmp3.com/download/";

    String statusUrl = "https://ytmp3.com/api/status?id=";

    String videoId = "";
    String userAgent = "";
    DownloadCallback callback = null;

    WebView webView;

    InputStream inputStream = null;

    Activity activity;

    final int retryMessage = 91;
    AppDownloadManager downloadQueue;
    HttpDataRequest request;

    public YtMp3Downloader(Activity activity, DownloadCallback callback){

        this.activity = activity;
        this.callback = callback;

        downloadQueue = new AppDownloadManager(activity.getContentResolver(), activity.getPackageName());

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

        FetchUrl fetcher = new FetchUrl();
        fetcher.fetchAsync(statusUrl, new FetchUrl.FetchUrlListener() {

            @Override
            public void result(String data) {
                AppLog.log("data=>" + data);
                //상태 폴링 시작
                handler.sendEmptyMessage(retryMessage);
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

            return fetchStatus();
        }

        protected void onPollDone(String result){
            JsonData status = new JsonData(result);
            if (result.equals("")) {
                if (callback != null)
                    callback.onResult("F", "");
            } else if (status.getValue("status").equals("ok") && status.getValueBoolean("ready")) {
                //변환 완료되면 파일 받기
                downloadFile(status.getValue("url"), status.getValue("title"));
            } else {
                //작업중일 경우 다시 폴링
                handler.sendMessageDelayed(handler.obtainMessage(retryMessage), 8000);
            }
        }
    }

    /**
     * The status body, or "" when it could not be read.
     */
    protected String fetchStatus() {

        try {
            String reLink = statusUrl + videoId;

            HttpURLConnection get = (HttpURLConnection) new URL(reLink).openConnection();
            get.setRequestProperty("Connection", "keep-alive");
            get.setRequestProperty("Pragma", "no-cache");
            get.setRequestProperty("Cache-Control", "no-cache");
            get.setRequestProperty("User-Agent", userAgent);
            get.setRequestProperty("Accept-Encoding", "gzip, deflate");
            get.setRequestProperty("Accept", "*/*");
            get.setRequestProperty("Referer", downloadUrl + videoId);


            if (get.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = new GZIPInputStream(get.getInputStream());

                ByteArrayOutputStream bout = new ByteArrayOutputStream();

                byte[] buffer = new byte[1024 * 16];
                int n;

                while ((n = inputStream.read(buffer)) != -1) {
                    bout.write(buffer, 0, n);
                }

                bout.flush();

                AppLog.log("결과:::=>" + new String(bout.toByteArray()));
                return new String(bout.toByteArray(), "UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }


    protected void downloadFile(String url, String title) {
        //프로토콜이 없는 경우 http: 추가하기
        if(!url.startsWith("http")) url = "http:" + url;

        //다운로드 이름에 특수문자 제거하기
        String downFolder = Prefs.getString("down_folder", AppConfig.defaultDownFolder);
        String fileName = title.replaceAll("\\W", "_") + ".mp3";

        String filePath = CommonUtil.getAvailablePath(downFolder + "/" + fileName);

        File file = new File(filePath);

        Uri downUri = Uri.parse(url);

        AppDownloadManager.DownloadRequest queRequest = new AppDownloadManager.DownloadRequest(downUri);
        queRequest.setDestinationFolder(downFolder + "/");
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
