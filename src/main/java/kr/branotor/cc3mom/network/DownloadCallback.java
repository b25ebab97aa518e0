package kr.branotor.cc3mom.network;

public interface DownloadCallback {

    void onResult(String result, String msg);
}
