package kr.branotor.cc3mom.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

import kr.co.selreren.app.ApiRequestFactory;
import kr.co.selreren.net.JsonData;
import kr.co.selreren.util.Prefs;

/**
 * Parameters the web pages get, and sharing to other apps.
 */
public class ShareHelper {

    /**
     * The screen's string arguments as page parameters, plus the default ones.
     */
    public static void putParams(Map<String, String> params, Bundle args) {
        if (args != null) {
            for (String key : args.keySet()) {
                Object value = args.get(key);
                if (value instanceof String) {
                    params.put(key, (String) value);
                }
            }
        }
        putDefaultParams(params);
    }

    /**
     * The app and device values MyApp stores on every launch (ApiRequestFactory.DEFAULT_PARAMS).
     */
    public static void putDefaultParams(Map<String, String> params) {
        for (String key : ApiRequestFactory.DEFAULT_PARAMS) {
            params.put(key, Prefs.get(key));
        }
    }

    /**
     * Shares the page's text and link to KakaoTalk; throws when KakaoTalk is not installed.
     */
    public static void sendKakaoLinkData(Activity activity, JsonData data) throws Exception {
        activity.getPackageManager().getPackageInfo("com.kakao.talk", 0);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.kakao.talk");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, data.getValue("share_tit"));
        intent.putExtra(Intent.EXTRA_TEXT, data.getValue("share_txt1") + " " + data.getValue("share_link"));
        activity.startActivity(intent);
    }

    /**
     * Opens the contents hub with the hub key from APP_CHECK.
     */
    public static void openHub(Activity activity, String data) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.valdavia.chubuifordesignkey.ContentsHubActivity");
        intent.putExtra("contentshub_appkey", Prefs.get("hub"));
        activity.startActivity(intent);
    }
}
