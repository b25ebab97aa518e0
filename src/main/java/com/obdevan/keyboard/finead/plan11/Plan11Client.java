/*
 * Fetches keyword ads for a list of search words from a remote HTTP endpoint, and checks whether a
 * stored ad is still live. doLoadAdList builds a GET query from the configured pid, the device's
 * MAC and IP, and the URL-encoded words. It queues the query through RequestQueueManager from a
 * new thread and hands the JSON reply to parseAdListResponse. That method wraps each item as a
 * KeywordADData with provider "plan11", a next live-check time and a close estimate two days out.
 * doADLiveCheck sends an ad's Uid to a check endpoint and reports whether the reply's AdCnt is
 * positive.
 */
package com.obdevan.keyboard.finead.plan11;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdevan.keyboard.d.Logger;
import com.obdevan.keyboard.finead.FineADKeyboardManager;
import com.obdevan.keyboard.finead.data.AdConfig;
import com.obdevan.keyboard.finead.keyword.KeywordADLiveCheckListener;
import com.obdevan.keyboard.finead.keyword.KeywordADManager;
import com.obdevan.keyboard.finead.keyword.data.KeywordADData;
import com.obdevan.keyboard.finead.keyword.data.Plan11ADData;
import com.obdevan.keyboard.finead.util.NetworkUtils;
import com.obdevan.keyboard.keyboard.RequestQueueManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class Plan11Client {
    private static Plan11Client sInstance = null;

    private final String TAG = "Plan11Client";

    /**
     * Read once from the ad config's plan11 section in the constructor. It stays null if that
     * lookup throws, and then the one-argument doLoadAdList always reports failure.
     */
    private String pid = null;

    private final String PID_KEY = "pid";
    /**
     * Name of the count field read from both the list reply and the live-check reply.
     */
    private final String AD_COUNT_KEY = "AdCnt";

    private Context appContext;

    private final String BASE_URL = "https://ssl.alldrive.co.kr/_proc/";

    private Plan11Client(Context context) {
        appContext = context;
        try {
            FineADKeyboardManager manager = FineADKeyboardManager.getInstance(appContext);
            AdConfig adConfig = manager.getAdConfig();
            pid = adConfig.plan11.pid;
            Logger.e(null, "Plan11Client pid : " + pid);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * The context from the first call is kept for all later calls; later arguments are ignored.
     */
    public static Plan11Client getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Plan11Client(context);
        }

        return sInstance;
    }

    /**
     * Cached across calls and passed back into NetworkUtils.getUserIP, which receives the previous
     * value each time.
     */
    private String clientIp = null;

    public void doLoadAdList(ArrayList<String> qlist, AdListLoadListener listener) {
        doLoadAdList(pid, qlist, listener);
    }

    /**
     * An empty pid fails at once on the caller's thread. Every other path runs on a new thread, so
     * the listener is called from that thread or from the request callbacks.
     */
    public void doLoadAdList(final String pid, final ArrayList<String> list, final AdListLoadListener listener) {
        if (TextUtils.isEmpty(pid)) {
            if (null != listener)
                listener.onADLoad(false, null);
        } else {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // A null or empty word list fails without any request.
                        if (null != list && !list.isEmpty()) {
                            StringBuilder urlBuilder = new StringBuilder();
                            urlBuilder.append(PID_KEY);
                            urlBuilder.append("=");
                            urlBuilder.append(pid);

                            urlBuilder.append("&type=1");

                            //device
                            urlBuilder.append("&d=");

                            //mac
                            String mac = NetworkUtils.getMacAddress(appContext);
                            urlBuilder.append("&mac=" + mac);

                            //ip
                            clientIp = NetworkUtils.getUserIP(appContext, clientIp);
                            urlBuilder.append("&ip=" + clientIp);

                            //num
                            urlBuilder.append("&cnt=" + 5);

                            StringBuilder sb = new StringBuilder();
                            // Each word is URL-encoded as UTF-8 and followed by "|", and a word
                            // whose encoding fails or comes out empty is skipped. For example "a
                            // b" and "c" give "a+b|c|", sent as qlist=a+b|c.
                            for (String word : list) {
                                String encodedWord = null;
                                try {
                                    encodedWord = URLEncoder.encode(word, "UTF-8");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (!TextUtils.isEmpty(encodedWord)) {
                                    sb.append(encodedWord).append("|");
                                }
                            }

                            // If every word was skipped there is nothing to query, so the listener
                            // hears false.
                            if (sb.length() == 0) {
                                if (null != listener)
                                    listener.onADLoad(false, null);
                            } else {
                                urlBuilder.append("&qlist=").append(sb.toString());

                                if (urlBuilder.length() == 0) {
                                    if (null != listener)
                                        listener.onADLoad(false, null);
                                } else {
                                    // drop the trailing "|" separator
                                    urlBuilder.deleteCharAt(urlBuilder.length() - 1);

                                    Logger.e(TAG, "doLoadAdList SEND : " + urlBuilder.toString());

                                    // The encoded query goes into the URL of a GET request;
                                    // getBody returns the same text.
                                    String request_url = BASE_URL +"ad_json_m.asp?" + urlBuilder.toString();
                                    Logger.e(TAG, "doLoadAdList request_url : " + request_url);

                                    RequestQueueManager queue = RequestQueueManager.getInstace(appContext);

                                    StringRequest request = new StringRequest(Request.Method.GET, request_url, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String res) {
                                            // The log labels the reply with the first word only;
                                            // the list is non-empty on this path, so get(0) cannot
                                            // fail.
                                            Logger.e(TAG, "onResponse RES(" + list.get(0) + ") : " + res);

                                            parseAdListResponse(res, listener);
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Network or HTTP errors report false with no list.
                                            if (null != listener)
                                                listener.onADLoad(false, null);
                                        }
                                    }) {
                                        @Override
                                        public byte[] getBody() {
                                            return urlBuilder.toString().getBytes();
                                        }

                                        @Override
                                        protected void deliverResponse(String response) {
                                            super.deliverResponse(response);
                                        }

                                        @Override
                                        protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                            Logger.e(TAG, "parseNetworkResponse RES(" + list.get(0) + ") : " + new String(response.data));
                                            return super.parseNetworkResponse(response);
                                        }
                                    };
                                    queue.addRequest(request);
                                }
                            }
                        } else {
                            if (null != listener)
                                listener.onADLoad(false, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Null data reports false at once on the caller's thread. Otherwise the ad's stored JSON is
     * parsed back into Plan11ADData on a new thread to get its Uid, the only query parameter.
     */
    public void doADLiveCheck(final KeywordADLiveCheckListener listener, final KeywordADData data) {
        try {
            if (null == data) {
                if (null != listener)
                    listener.onKeywordADLiveCheck(false);
            } else {

                new Thread() {
                    @Override
                    public void run() {
                        try {
                            StringBuilder urlBuilder = new StringBuilder();

                            Gson gson = new Gson();
                            // Null ad_data makes adData null and the next line throw, and
                            // malformed JSON throws here; either way the catch below reports
                            // false.
                            Plan11ADData adData = gson.fromJson(data.ad_data, Plan11ADData.class);

                            //id
                            urlBuilder.append("id=");
                            urlBuilder.append(adData.Uid);

                            Logger.e(TAG, "doADLiveCheck SEND : " + urlBuilder.toString());

                            String request_url = BASE_URL + "ad_json_m_check.asp?" + urlBuilder.toString();
                            Logger.e(TAG, "doADLiveCheck request_url : " + request_url);

                            RequestQueueManager queue = RequestQueueManager.getInstace(appContext);

                            StringRequest request = new StringRequest(Request.Method.GET, request_url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String res) {
                                    Logger.e(TAG, "doADLiveCheck RES : " + res);

                                    if (TextUtils.isEmpty(res)) {
                                        if (null != listener)
                                            listener.onKeywordADLiveCheck(false);
                                    } else {
                                        // A body that is not JSON or lacks AdCnt leaves adCount at
                                        // 0, so the ad counts as not live. For example {"AdCnt":2}
                                        // reports true and {"AdCnt":0} false.
                                        int adCount = 0;
                                        try {
                                            JSONObject json = new JSONObject(res);
                                            adCount = json.getInt(AD_COUNT_KEY);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (null != listener)
                                            listener.onKeywordADLiveCheck(adCount > 0);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (null != listener)
                                        listener.onKeywordADLiveCheck(false);
                                }
                            }) {
                                @Override
                                public byte[] getBody() {
                                    return urlBuilder.toString().getBytes();
                                }
                            };

                            queue.addRequest(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (null != listener)
                                listener.onKeywordADLiveCheck(false);
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty body or an AdCnt of 0 reports false with a null list. Otherwise the items array is
     * read with Gson, and each item becomes one KeywordADData record.
     */
    private void parseAdListResponse(String res, AdListLoadListener listener) {

        Logger.e(TAG, "doLoadAdList RES : " + res);

        if (TextUtils.isEmpty(res)) {
            if (null != listener)
                listener.onADLoad(false, null);
        } else {

            ArrayList<KeywordADData> itemList = new ArrayList<KeywordADData>();

            try {
                // A parse failure in this block still falls through to the final report with the
                // items added so far. A reply that fails before any item is added reports false
                // with an empty list, not null.
                JSONObject json = new JSONObject(res);

                int adCount = json.getInt(AD_COUNT_KEY);
                if (adCount == 0) {
                    if (null != listener)
                        listener.onADLoad(false, null);
                    return;
                } else {
                    Gson gson = new Gson();
                    Type collectionType = new TypeToken<ArrayList<Plan11ADData>>() {
                    }.getType();

                    List<Plan11ADData> dataList = gson.fromJson(json.getString("items"), collectionType);

                    // The close estimate is the time two days from now written as yyyyMMddHHmm and
                    // read back as a 12-digit long, so later times give larger numbers. It is
                    // computed once, so every record of one reply shares it.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DATE, 2);
                    String expire_time = sdf.format(calendar.getTimeInMillis());

                    for (Plan11ADData itemData : dataList) {
                        try {
                            KeywordADData keywordAd = new KeywordADData();
                            keywordAd.contentCode = 0;
                            keywordAd.contentProvider = "plan11";
                            keywordAd.contentIdInProvider = itemData.Uid;
                            // The next live check falls one manager term after now; with a term of
                            // 60,000 ms, a record built now becomes due a minute later.
                            keywordAd.contentLiveCheckTime = System.currentTimeMillis() + KeywordADManager.getInstance(appContext).getLiveCheckTerm();
                            keywordAd.contentCloseEstimate = Long.parseLong(expire_time);

                            // The item is stored back as JSON, which doADLiveCheck later parses to
                            // recover Uid.
                            keywordAd.ad_data = gson.toJson(itemData, Plan11ADData.class);

                            Logger.e(null, keywordAd.ad_data);
                            itemList.add(keywordAd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Success means at least one record was built.
            if (null != listener)
                listener.onADLoad(itemList.size() > 0, itemList);
        }
    }
}
