package kr.co.selreren.listener;

/**
 * DownloadTask callbacks: start before the first file, end with the task's result ("ok" or "fail"),
 * and onCancelled when the download is cancelled.
 */
public interface FileDownloadListener {
    void start();
    void end(String result);
    void onCancelled();
}
