package kr.branotor.cc3mom;

import android.os.Bundle;

import kr.branotor.cc3mom.network.DownloadCallback;
import kr.branotor.cc3mom.network.EmbedMp3Downloader;
import kr.branotor.cc3mom.network.YtMp3Downloader;
import kr.co.selreren.app.AppActivity;

/**
 * MP3 변환 다운로드
 * Converts the YouTube video of extra "code" to an mp3 through a converter site, type "A" through
 * the embed converter (EmbedMp3Downloader), any other through ytmp3 (YtMp3Downloader). The mp3 is
 * queued in the downloads; the result is shown and the screen closes.
 */
public class Mp3DownActivity extends AppActivity {

    EmbedMp3Downloader embedDownloader;
    YtMp3Downloader ytMp3Downloader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acti_mp3_down);
        setFinishOnTouchOutside(false);

        String type = getArg("type");
        String code = getArg("code");
        if (type.equals("A")) {
            embedDownloader = new EmbedMp3Downloader(this, callback);
            embedDownloader.start(code);
        } else {
            ytMp3Downloader = new YtMp3Downloader(this, callback);
            ytMp3Downloader.start(code);
        }
    }

    DownloadCallback callback = new DownloadCallback() {
        @Override
        public void onResult(String result, String msg) {
            if (result.equals("S")) {
                toast("다운로드를 시작합니다.");
            } else {
                toast(msg.equals("") ? "MP3 변환에 실패했습니다." : msg);
            }
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        if (embedDownloader != null) embedDownloader.cancelRetry();
        if (ytMp3Downloader != null) ytMp3Downloader.cancelRetry();
        super.onDestroy();
    }
}
