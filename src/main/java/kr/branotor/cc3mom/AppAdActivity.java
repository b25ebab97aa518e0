package kr.branotor.cc3mom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;

import kr.branotor.cc3mom.media.ShareHelper;
import kr.co.selreren.app.ApiRequestFactory;
import kr.co.selreren.listener.BaseWebViewListener;
import kr.co.selreren.ui.view.MhBaseWebView;
import kr.co.selreren.util.CommonUtil;

/**
 * The own-ad (house ad) screen that AdManager opens when the front-ad chain gives up and Prefs
 * "myad" is "Y": the app server's own-ad page above a close button.
 */
public class AppAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acti_app_ad);
        MhBaseWebView wv = (MhBaseWebView) findViewById(R.id.webview);
        wv.setAppWebViewListener(new BaseWebViewListener(this) {
            @Override
            public void logEvent(String name, Object... args) {
            }
        });
        HashMap<String, String> params = new HashMap<String, String>();
        ShareHelper.putDefaultParams(params);
        wv.loadUrl(ApiRequestFactory.Endpoint.MY_AD.getUrl() + "?" + CommonUtil.buildQueryString(params));
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
