package kr.branotor.cc3mom.network;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.branotor.cc3mom.download.AppDownloadManager;
import kr.co.selreren.app.AppConfig;
import kr.co.selreren.app.AppLog;
import kr.co.selreren.net.FetchUrl;
import kr.co.selreren.net.HttpDataRequest;
import kr.co.selreren.net.HttpRequest;
import kr.co.selreren.net.JsonData;
import kr.co.selreren.util.Prefs;

public class EmbedMp3Downloader {

    String watchUrl = "http://embed.yt-mp3.com/watch?v=";
    String fetchUrl = "http://embed.yt-mp3.com/fetch?";
    String apiKey = "";
    String videoId = "";
    String pendingTitle = "";
    DownloadCallback callback = null;

    HttpDataRequest.RequestListener requestListener = new HttpDataRequest.RequestListener() {
        @Override
        public void state(String state) {

        }

        @Override
        public void response(HttpRequest responseData) {
            AppLog.log(responseData);
        }
    };
    HttpDataRequest request;
    Activity activity;

    final int retryMessage = 91;
    AppDownloadManager downloadQueue;

    public EmbedMp3Downloader(Activity activity, DownloadCallback callback) {
        this.activity = activity;
        this.callback = callback;
        request = new HttpDataRequest(activity, requestListener);

        downloadQueue = new AppDownloadManager(activity.getContentResolver(), activity.getPackageName());
    }

    //재시도 해제
    public void cancelRetry() {
        this.handler.removeMessages(retryMessage);
    }

    public void start(String id) {
        videoId = id;
        String url = watchUrl + videoId;

        FetchUrl fetch = new FetchUrl();
        fetch.fetchAsync(url, new FetchUrl.FetchUrlListener() {
            @Override
            public void result(String data) {
                parseApiKey(data);
            }
        });
    }

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case retryMessage:
                    checkStatus();
                    break;
                default:
                    break;
            }
        }
    };

    public void parseApiKey(String data) {
        AppLog.log(data);
        //apikey 파싱함

        Pattern pattern = Pattern.compile("\\{\"apikey\":(.*?)\\}");
        Matcher matcher = pattern.matcher(data);

        if (matcher.find()) {
            apiKey = matcher.group(1).replaceAll("\"", "");
            AppLog.log("apiKey:::***");

            //apikey 구한후 바로 상태 체크 시작함
            checkStatus();
        }

    }

    protected void checkStatus() {
        //apikey 구해옴 바로 다음꺼 호출함
        String url = fetchUrl + "referrer=&apikey=" + apiKey + "&v=" + videoId;

        AppLog.log("ckURL=>" + fetchUrl + "referrer=&apikey=***&v=" + videoId);

        FetchUrl fetch = new FetchUrl();
        fetch.fetchAsync(url, new FetchUrl.FetchUrlListener() {
            @Override
            public void result(String data) {
                AppLog.log("ckdata=>" + data);
                if (data != null && !data.equals("")) {
                    JsonData jsonData = new JsonData(data);

                    if (jsonData.getValue("status").equals("ok")) {
                        //작업완료되면 파일 받아오기
                        if (jsonData.getValueBoolean("ready")) {
                            String url = jsonData.getValue("url");
                            String title = jsonData.getValue("title");

                            //파일 다운로드
                            downloadFile(url, title);

                        } else {
                            //작업중일 경우 다시 폴링 시작
                            android.os.Message msg = handler.obtainMessage(retryMessage);
                            handler.sendMessageDelayed(msg, 8000);
                        }
                    } else {//상태 체크 실패 다시 상태 체크 시도
                        android.os.Message msg = handler.obtainMessage(retryMessage);
                        handler.sendMessageDelayed(msg, 8000);
                    }

                } else {
                    if (callback != null)
                        callback.onResult("F", "");
                }
            }
        });
    }

    protected void downloadFile(String url, String title) {
        //프로토콜이 없는 경우 http: 추가하기
        if (!url.startsWith("http")) url = "http:" + url;

        //다운로드 이름에 특수문자 제거하기
        String downFolder = Prefs.getString("down_folder", AppConfig.defaultDownFolder);
        String fileName = title.replaceAll("\\W", "_") + ".mp3";

        Uri downUri = Uri.parse(url);

        //파일 중복 확인
        File file = new File(downFolder + "/" + fileName);

        if (file.exists()) {
            callback.onResult("F", "이미 파일이 존재합니다.");
        } else {

            AppDownloadManager.DownloadRequest queRequest = new AppDownloadManager.DownloadRequest(downUri);
            queRequest.setDestinationFolder(downFolder + "/");
            queRequest.setDestinationUri(Uri.fromFile(file));
            queRequest.setTitle(title);

            downloadQueue.enqueue(queRequest);

            if (callback != null)
                callback.onResult("S", "");
        }


    }


}
