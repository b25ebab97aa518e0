/*
 * Requests keyword-matched banner ads from a remote ad server and checks whether a stored ad is
 * still live, using Volley string requests. doLoadAdList builds a GET query on a new thread and
 * queues it. The response body is parsed inside parseNetworkResponse into KeywordADData records
 * and passed to KeywordADListener. doADLiveCheck recovers an ad's adkey from its stored JSON and
 * reports through KeywordADLiveCheckListener whether the server returns it with a non-zero status.
 * Both requests share one singleton whose cddtcCode is read from the ad config when the singleton
 * is first built.
 */
package com.obdevan.keyboard.finead.neov;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdevan.keyboard.finead.FineADKeyboardManager;
import com.obdevan.keyboard.finead.keyword.KeywordADLiveCheckListener;
import com.obdevan.keyboard.finead.keyword.KeywordADManager;
import com.obdevan.keyboard.finead.keyword.data.KeywordADData;
import com.obdevan.keyboard.finead.keyword.data.NeovBannerData;
import com.obdevan.keyboard.keyboard.RequestQueueManager;
import com.obdevan.keyboard.d.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NeovAdClient {
    private final static String url = "http://op.keyword-match.co.kr/banner_adlist_api.asp";
    private final static String liveCheckUrl = "http://op.keyword-match.co.kr/banner_adstatus_api.asp";
    private static NeovAdClient instance = null;
    private Context context;
    /**
     * Kept only when reading the neov section throws, for example when that section is null; a
     * present section with a null cddtc overwrites it with null.
     */
    private String cddtcCode = "fadkbd";

    private NeovAdClient(Context context) {
        this.context = context;
        try {
            cddtcCode = FineADKeyboardManager.getInstance(context).getAdConfig().neov.cddtc;
            Logger.e(null, "NeovClient cddcCode : " + cddtcCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static NeovAdClient getInstance(Context context) {
        // Built from whichever context arrives first; later calls return that instance and ignore
        // their own context.
        if(instance == null)
            instance = new NeovAdClient(context);
        return instance;
    }

    /**
     * Early failures report false with a null list. The listener can run on the caller's thread,
     * this method's worker thread, Volley's error delivery or the thread that parses responses.
     */
    public void doLoadAdList(final String cddtc, final ArrayList<String> keywords, final KeywordADListener listener) {
        try {

            if (TextUtils.isEmpty(cddtc)) {
                if (listener != null) {
                    listener.onADLoad(false, null);
                }
            } else {
                // Query building and queuing run off the caller's thread; an exception inside is
                // only printed, so the listener then hears nothing.
                new Thread() {
                    @Override
                    public void run() {
                        StringBuilder builder;
                        try {
                            if (keywords != null && !keywords.isEmpty()) {
                                builder = new StringBuilder();

                                // The query carries cddtc, a fixed 320x50 size, rs=X and the
                                // keywords, all sent in the URL of a GET request.
                                builder.append("cddtc");
                                builder.append("=");
                                builder.append(cddtc);

                                builder.append("&");
                                builder.append("sz=320x50");

                                builder.append("&");
                                builder.append("rs=X");

                                String tagged_keyword = "";
                                StringBuilder keywordBuilder = new StringBuilder();
                                for(String keyword : keywords) {
                                    try {
                                        // Each keyword is URL-encoded as UTF-8; a keyword that
                                        // fails to encode or encodes to empty is skipped rather
                                        // than ending the request.
                                        tagged_keyword = URLEncoder.encode(keyword, "UTF-8");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        tagged_keyword = null;
                                    }
                                    if(!TextUtils.isEmpty(tagged_keyword)) {
                                        keywordBuilder.append(tagged_keyword);
                                        keywordBuilder.append(",");
                                    }
                                }
                                // Reached when every keyword was skipped, so no request is sent.
                                if(keywordBuilder.length() == 0) {
                                    if (listener != null) {
                                        listener.onADLoad(false, null);
                                    }
                                } else {
                                    builder.append("&");
                                    builder.append("tagkwd");
                                    builder.append("=");
                                    // Each kept keyword is followed by a comma, so the keywords a
                                    // b and c become a+b,c, here, and the trailing comma is
                                    // removed below.
                                    builder.append(keywordBuilder.toString());


                                    if (builder.length() == 0) {
                                        if (listener != null) {
                                            listener.onADLoad(false, null);
                                        }
                                    } else {

                                        // Drop the trailing keyword separator
                                        builder.deleteCharAt(builder.length() - 1);
                                        Logger.e("NeovClient", "Neov doLoadAdList SEND : " + builder.toString());

                                        String request_url = url + "?" + builder.toString();
                                        Logger.e("NeovClient", "Neov doLoadAdList request_url : " + request_url);
                                        StringRequest request = new StringRequest(Request.Method.GET, request_url, new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {

                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                if (listener != null)
                                                    listener.onADLoad(false, null);
                                            }
                                        }) {
                                            @Override
                                            public byte[] getBody() {
                                                return builder.toString().getBytes();
                                            }

                                            @Override
                                            protected void deliverResponse(String response) {

                                                super.deliverResponse(response);
                                            }

                                            @Override
                                            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                                // keywords is known to be non-empty here, so get(0)
                                                // cannot throw; it only tags the log line.
                                                Logger.e("NeovClient", "Neov parseNetworkResponse RES(" + keywords.get(0) + ") : " + new String(response.data));
                                                // The listener is called here, on Volley's network
                                                // dispatcher thread, so onResponse above has nothing
                                                // left to do; the super call still builds the
                                                // response that Volley delivers.
                                                parseResponse(new String(response.data), listener);
                                                return super.parseNetworkResponse(response);
                                            }
                                        };
                                        RequestQueueManager.getInstace(context).addRequest(request);
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onADLoad(false, null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void doLoadAdList(ArrayList<String> keywords, final KeywordADListener listener) {
        doLoadAdList(cddtcCode, keywords, listener);
    }

    /**
     * Turns a JSON array of NeovBannerData into KeywordADData records and reports once to a
     * non-null listener. An empty body gives false and null; otherwise the result is success only
     * if at least one record was built.
     */
    private void parseResponse(String response, final KeywordADListener listener) {
        ArrayList<KeywordADData> ad_list = new ArrayList<>();
        Logger.e("NeovClient", "Neov doLoadAdList RES : " + response);
        if (TextUtils.isEmpty(response)) {
            if (listener != null) {
                listener.onADLoad(false, null);
            }
        } else {
            try {
                // TypeToken keeps the generic element type at runtime, so Gson builds
                // NeovBannerData objects rather than maps.
                Type listType = new TypeToken<ArrayList<NeovBannerData>>(){}.getType();
                // A body that is not a JSON array throws here, and a literal null yields a null
                // list that throws in the loop; both land in the outer catch, and the listener
                // gets false with an empty list.
                List<NeovBannerData> list = new Gson().fromJson(response, listType);


                // Ads expire two days from now
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
                Calendar c = Calendar.getInstance();
                // Calendar.add rolls over month and year ends. The yyyyMMddHHmm pattern gives
                // twelve digits whose numeric order follows time order, so contentCloseEstimate
                // can be compared as a long.
                c.add(Calendar.DAY_OF_MONTH, 2);
                String expire_date = df.format(c.getTimeInMillis());

                for(NeovBannerData data: list) {
                    try {
                        KeywordADData ad_data = new KeywordADData();
                        ad_data.contentCode = 0;
                        ad_data.contentProvider = "neov";
                        ad_data.contentIdInProvider = data.adkey;
                        // Holds the current epoch milliseconds plus the manager's live-check term,
                        // unlike contentCloseEstimate, which holds the formatted digits.
                        ad_data.contentLiveCheckTime = System.currentTimeMillis() + KeywordADManager.getInstance(context).getLiveCheckTerm();
                        ad_data.contentCloseEstimate = Long.parseLong(expire_date);
                        // Stores the whole banner as JSON so that doADLiveCheck can later read its
                        // adkey back.
                        ad_data.ad_data = new Gson().toJson(data, NeovBannerData.class);
                        Logger.e(null, ad_data.ad_data);
                        ad_list.add(ad_data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener != null) {
                // After an exception partway through, records already built are still delivered,
                // with true if any exist.
                listener.onADLoad(ad_list.size() > 0, ad_list);
            }
        }
    }

    /**
     * Checks one stored ad against the live-check endpoint using the configured cddtcCode rather
     * than a caller-supplied one, and reports liveness through the listener.
     */
    public void doADLiveCheck(final KeywordADLiveCheckListener listener, final KeywordADData adData) {
        try {
            // A missing code or missing ad fails at once on the caller's thread.
            if (TextUtils.isEmpty(cddtcCode) || adData == null) {
                if (listener != null) {
                    listener.onKeywordADLiveCheck(false);
                }
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        StringBuilder builder;
                        try {
                            builder = new StringBuilder();

                            builder.append("cddtc");
                            builder.append("=");
                            builder.append(cddtcCode);

                            // Reverses the toJson done in parseResponse; a null or malformed
                            // ad_data makes this or the adkey read throw, which the catch below
                            // reports as not live.
                            NeovBannerData ad_data = new Gson().fromJson(adData.ad_data, NeovBannerData.class);
                            builder.append("&");
                            builder.append("tagkwd");
                            builder.append("=");
                            builder.append(ad_data.adkey);

                            builder.append("&");
                            // Asks for a JSON reply, which onResponse parses as an array of
                            // objects with adkey and status fields.
                            builder.append("rs=");
                            builder.append("JSON");

                            Logger.e("NeovClient", "Neov doADLiveCheck SEND : " + builder.toString());

                            String request_url = liveCheckUrl + "?" + builder.toString();
                            Logger.e("NeovClient", "Neov doADLiveCheck request_url : " + request_url);
                            StringRequest request = new StringRequest(Request.Method.GET, request_url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Logger.e("NeovClient", "Neov doADLiveCheck RES : " + response);
                                    if (TextUtils.isEmpty(response)) {
                                        if (listener != null) {
                                            listener.onKeywordADLiveCheck(false);
                                        }
                                    } else {

                                        try {
                                            JSONArray jsonArray = new JSONArray(response);
                                            JSONObject jsonObject;
                                            for(int i = 0; i < jsonArray.length(); i++) {
                                                jsonObject = jsonArray.getJSONObject(i);
                                                // The first entry whose adkey matches decides the
                                                // result. Its status is parsed as an integer, so 0
                                                // means not live and 1 means live, while a
                                                // non-numeric status throws and reports false.
                                                if(ad_data.adkey.equals(jsonObject.getString("adkey"))) {
                                                    if (listener != null) {
                                                        boolean isLive = Integer.valueOf(jsonObject.getString("status")) != 0;
                                                        listener.onKeywordADLiveCheck(isLive);
                                                    }
                                                    // Returning here keeps the fallback false below from
                                                    // also reaching the listener.
                                                    return;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Reached when no entry matches or parsing failed.
                                        if (listener != null) {
                                            listener.onKeywordADLiveCheck(false);
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (listener != null)
                                        listener.onKeywordADLiveCheck(false);
                                }
                            }) {
                                @Override
                                public byte[] getBody() {
                                    return builder.toString().getBytes();
                                }
                            };
                            RequestQueueManager.getInstace(context).addRequest(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onKeywordADLiveCheck(false);
                            }
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
