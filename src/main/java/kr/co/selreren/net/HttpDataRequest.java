/*
 * Sends requests to a web server through the loopj asynchronous client. Query parameters and file
 * paths from an HttpRequest are copied into RequestParams, then sent with a 20-second timeout by
 * POST or, for any other method name, by GET. sendRequest reports only through the onResult hook,
 * while sendRequestWithState also signals a listener before sending and hands the request back
 * with its response or failure body filled in. Subclasses override onResult to see each success
 * and each failure that carries a body. Both send methods repeat the same parameter-building
 * steps.
 */
package kr.co.selreren.net;

import android.content.Context;

import com.google.common.collect.Multimap;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Set;

import javax.net.ssl.SSLContext;

import kr.co.selreren.util.LogHelper;

/**
 * 웹서버 통신 헬퍼 클래스
 * (loopj)
 */
public class HttpDataRequest {

    /**
     * response receives the request once a result arrives; state receives "show" before a send
     * when sendRequestWithState is asked to show state.
     */
    public interface RequestListener {
        void response(HttpRequest req);
        void state(String state);
    }

    /**
     * One client serves every request from this instance, so the timeout set in each send applies
     * to all of them.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    RequestListener listener = null;
    private Context context;

    public HttpDataRequest(Context c) {
        context = c;
    }

    public HttpDataRequest(Context c , RequestListener listener){
        context = c;
        this.listener = listener;
    }

    /**
     * 기본 인증서 검증을 사용하는 SSLContext 생성
     */
    public SSLContext createSslContext() {
        // init with null key and trust managers makes the context use the platform defaults; if
        // getting or initialising it fails, the error is printed and null is returned.
        SSLContext sslContext = null;

        try {
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, null, new SecureRandom());
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (final KeyManagementException e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    /**
     * 웹서버 전송 요청
     */
    public void sendRequest(HttpRequest req){
        String url = req.getUrl();
        String method = req.getMethodName();

        // The multimaps are raw, so keys and values are cast to String, and each value of a key is
        // put under that same key in turn.
        Multimap queryMap = req.getParams();
        RequestParams params = new RequestParams();
        // 일반 파라미터
        for (String key : (Set<String>) queryMap.keySet()){
            for (String v : (Collection<String>) queryMap.get(key)){
                params.put(key, v);
            }
        }

        // Body params map a field name to local file paths. With the encrypted flag each file goes
        // under the bare key; otherwise keys are indexed, so key "photo" with two paths becomes
        // "photo[0]" and "photo[1]".
        Multimap files = req.getBodyParams();
        if (req.isParamsEncrypted()) {
            // 같은 키로 파일 전송
            for (String key : (Set<String>) files.keySet()) {
                // A failure while adding one key's files, such as a missing file, is logged and
                // skips that key's remaining files but no other key.
                try {
                    for (String v : (Collection<String>) files.get(key)) {
                        params.put(key, new File(v));
                    }
                } catch (Exception e) {
                    LogHelper.logInfo("upload error=>" + e.getMessage() + "\n");
                }
            }
        }
        else {
            // 키에 인덱스를 붙여 파일 전송
            for (String key : (Set<String>) files.keySet()){
                try {
                    Collection<String> relativePaths = files.get(key);
                    int idx = 0;
                    for (String v : relativePaths) {
                        params.put(key + "[" + idx + "]", new File(v));
                        ++idx;
                    }
                } catch (Exception e) {
                    LogHelper.logInfo("upload error=>" + e.getMessage() + "\n");
                }
            }
        }

        LogHelper.logInfo("url=>" + url + "\nparams=>" + params.toString());
        client.setTimeout(20000);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            //fail
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // Without a body, a failure is only logged, and onResult is not called.
                if (response != null){
                    // A failure body is decoded with the platform default charset, while success
                    // bodies are decoded as UTF-8.
                    String strResult = new String(response);
                    onResult(statusCode, headers, strResult, error);
                }
                else {
                    LogHelper.logInfo("onFailure");
                }

            }

            //success
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String strResult = "";

                if (response != null){
                    try {
                        // If UTF-8 decoding is unsupported, the result stays empty and is still
                        // reported.
                        strResult = new String(response, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                onResult(statusCode, headers, strResult, null);
                LogHelper.logInfo(strResult);
            }
        };

        // Method names are compared case-sensitively, so only "POST" posts, and "post" or "PUT"
        // are sent as GET.
        if (method.equals("POST")){

            client.post(context, url, params, handler);
        }
        else {
            client.get(context, url, params, handler);
        }

    }

    /**
     * 웹서버 전송 요청
     * (요청시 실행 리스너 실행)
     */
    public void sendRequestWithState(boolean showState, HttpRequest req){
        // The listener gets "show" only when showState is true and a listener exists; no other
        // state is sent here.
        if (showState && listener != null){
            listener.state("show");
        }

        String url = req.getUrl();
        String method = req.getMethodName();

        Multimap queryMap = req.getParams();
        RequestParams params = new RequestParams();
        // 일반 파라미터
        for (String key : (Set<String>) queryMap.keySet()){
            for (String v : (Collection<String>) queryMap.get(key)){
                params.put(key, v);
            }
        }

        Multimap files = req.getBodyParams();
        if (req.isParamsEncrypted()) {
            // 같은 키로 파일 전송
            for (String key : (Set<String>) files.keySet()) {
                try {
                    for (String v : (Collection<String>) files.get(key)) {
                        params.put(key, new File(v));
                    }
                } catch (Exception e) {
                    LogHelper.logInfo("upload error=>" + e.getMessage() + "\n");
                }
            }
        }
        else {
            // 키에 인덱스를 붙여 파일 전송
            for (String key : (Set<String>) files.keySet()){
                try {
                    Collection<String> relativePaths = files.get(key);
                    int idx = 0;
                    for (String v : relativePaths) {
                        params.put(key + "[" + idx + "]", new File(v));
                        ++idx;
                    }
                } catch (Exception e) {
                    LogHelper.logInfo("upload error=>" + e.getMessage() + "\n");
                }
            }
        }

        LogHelper.logInfo("url=>" + url + "\nparams=>" + params.toString());
        client.setTimeout(20000);
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            //fail
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // Unlike in sendRequest, a failure reaches the listener even without a body. With
                // a body, onResult runs and the body is stored as the system message; without one,
                // the request is handed back unchanged.
                if (response != null){
                    String strResult = new String(response);
                    onResult(statusCode, headers, strResult, error);
                    req.setSystemMessage(new String(response));
                }
                if (listener != null){
                    listener.response(req);
                }
            }

            //success
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String strResult = "";

                if (response != null){
                    try {
                        strResult = new String(response, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                }
                onResult(statusCode, headers, strResult, null);
                LogHelper.logInfo(strResult);
                // The response is stored on the request before the listener is told, so the
                // listener reads it from req.
                req.setResponse(strResult);
                if (listener != null){
                    listener.response(req);
                }
            }
        };

        if (method.equals("POST")){

            client.post(context, url, params, handler);
        }
        else {
            client.get(context, url, params, handler);
        }

    }

    /**
     * 전송 결과 처리
     */
    protected void onResult(int statusCode, Header[] headers, String strResult, Throwable e){

    }
}
