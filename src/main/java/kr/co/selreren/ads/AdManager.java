/*
 * Chooses which ad networks to show on a screen, driven by a server config that maps keys to
 * comma-separated network names. loadConfig requests that config and builds one Ad_lib per
 * network. When the reply arrives, onConfigLoaded starts the front ad and, if a container is set,
 * the banner. Each network reports back through adListener, a failure moves on to the next name in
 * its list, and the handler delivers delayed retries. destroyAll cancels pending retries and tears
 * down every network.
 */
package kr.co.selreren.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import kr.branotor.cc3mom.AppAdActivity;
import kr.co.selreren.app.ActivityLogger;
import kr.co.selreren.app.ApiRequestFactory;
import kr.co.selreren.app.AppLog;
import kr.co.selreren.net.HttpDataRequest;
import kr.co.selreren.net.HttpRequest;
import kr.co.selreren.net.JsonNet;
import kr.co.selreren.util.Prefs;

/**
 * AdManager
 *  광고 관련 클래스
 */
public class AdManager {
    /**
     * Must be set through setAdContainer before createAdLibs runs, because each network keeps the
     * reference it was given at construction and a later change does not reach it.
     */
    ViewGroup adContainer;
    Activity activity;
    String placement = "";

    /**
     * The "bar" entry holds the banner list, and the key passed to showFrontAd selects a front
     * list; null until a reply or putConfig sets it.
     */
    Map<String, String> adConfig = null;
    Map<String, Ad_lib> adLibs = new HashMap<String, Ad_lib>();

    HttpDataRequest.RequestListener requestListener = new HttpDataRequest.RequestListener() {
        @Override
        public void state(String message) {

        }

        @Override
        public void response(HttpRequest req) {
            JsonNet resData = new JsonNet(req.getResponse());
            AppLog.log("ad", req.getResponse());

            // Only the AD_CHECK reply is handled, and its "item" object replaces the whole config,
            // including values set earlier with putConfig.
            if (req.getPath().equals(ApiRequestFactory.Endpoint.AD_CHECK.toString())) {
                adConfig = resData.getMap("item");
                // A config that arrives after destroyAll starts no ads on the torn-down screen.
                if (!destroyed) onConfigLoaded();
            }
        }
    };

    AdMngListener adListener = new AdMngListener() {
        @Override
        public void act(String adname, String adType, String adStatus) {
            AppLog.log("광고" + "=>" + adname + ":" + adType + ":" + adStatus);

            if (adType.equals("B") && adStatus.equals("S")) {
            }

            // A shown front ad marks adState visible and bumps a per-network counter plus the A_99
            // total; adlib, info and brimetor successes count only toward A_99.
            if (adType.equals("F") && adStatus.equals("S")) {
                adState = 3;

                if (adname.equals("cauly")) {
                    ActivityLogger.incrementCounter("A_01");
                } else if (adname.equals("tad")) {
                    ActivityLogger.incrementCounter("A_02");
                } else if (adname.equals("tnk")) {
                    ActivityLogger.incrementCounter("A_03");
                } else if (adname.equals("admixer")) {
                    ActivityLogger.incrementCounter("A_04");
                } else if (adname.equals("adpie")) {
                    ActivityLogger.incrementCounter("A_05");
                } else if (adname.equals("solbedor")) {
                    ActivityLogger.incrementCounter("A_06");
                } else if (adname.equals("info")) {
                }
                ActivityLogger.incrementCounter("A_99");
            }

            // A failed banner or front ad immediately tries the next network in its list.
            if (adType.equals("B") && adStatus.equals("F")) {
                showBarAd();
            }
            if (adType.equals("F") && adStatus.equals("F")) {
                tryFrontAd();
            }
            // Status C on a front ad closes the activity only after a showFrontAd("end") request.
            if (adType.equals("F") && adStatus.equals("C")) {
                if (finishWhenDone) {
                    activity.finish();
                }
            }
        }
    };

    /**
     * Next position in the "bar" list; it advances with each attempt and goes back to 0 after a
     * full pass.
     */
    int barIndex = 0;
    boolean destroyed = false;
    /**
     * Set by showFrontAd("end") and not cleared afterwards, so every path that stops the front
     * chain then finishes the activity.
     */
    boolean finishWhenDone = false;
    String frontKey = "";
    int frontIndex = 0;
    /**
     * Counts each tryFrontAd pass that gets past the config checks, including skipped unknown
     * names; nothing in this class resets it.
     */
    int frontCallCount = 0;

    // adState 0 대기
    // adState 1 로딩중
    // adState 3 보임
    // adState 9 완료
    int adState = 0;

    /**
     * Message 1 retries the banner and message 2 the front ad. The no-argument Handler binds to
     * the constructing thread's Looper, so AdManager must be built on a thread that has one, such
     * as the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showBarAd();
                    break;
                case 2:
                    tryFrontAd();
                    break;
            }
        }
    };

    public AdManager(Activity act) {
        this.activity = act;
        this.placement = "";
    }

    public AdManager(Activity act, String placeName) {
        this.activity = act;
        this.placement = placeName;
    }

    /** 광고 설정을 가져온다.
     *
     */
    public void loadConfig() {
        HttpRequest req = ApiRequestFactory.getInstance()
                .newRequest(ApiRequestFactory.Endpoint.AD_CHECK, HttpRequest.HttpMethod.GET, true);
        // Sends the device SDK level as bvi and the placement name as act.
        req.addParam("bvi", Build.VERSION.SDK_INT);
        req.addParam("act", placement);

        HttpDataRequest hr = new HttpDataRequest(activity, requestListener);
        hr.sendRequestWithState(false, req);

        // The networks are built at once, before the reply arrives, so adContainer has to be set
        // by now.
        createAdLibs();
    }

    public void createAdLibs() {
        adLibs.put("cauly", new CaulyAd(activity, adContainer, adListener));
        adLibs.put("tad", new TadAd(activity, adContainer, adListener));
        adLibs.put("adlib", new AdlibAd(activity, adContainer, adListener));
        adLibs.put("tnk", new TnkAd(activity, adListener));
        adLibs.put("admixer", new AdmixerAd(activity, adContainer, adListener));
        adLibs.put("adpie", new AdpieAd(activity, adContainer, adListener));
        adLibs.put("solbedor", new SolbedorAd(activity, adContainer, adListener));
        adLibs.put("info", new YmediaAd(activity, adListener));
        adLibs.put("brimetor", new BrimeTorAd(activity, adContainer, adListener));


    }

    /**
     * Lets a caller fill the config by hand, creating the map on first use; a later server reply
     * replaces the map.
     */
    public void putConfig(String key, String value) {
        if (adConfig == null) adConfig = new HashMap<String, String>();

        adConfig.put(key, value);
    }

    public void destroyAll() {
        destroyed = true;
        // Removing messages 1 and 2 cancels pending banner and front retries before the networks
        // are destroyed.
        handler.removeMessages(1);
        handler.removeMessages(2);

        for (Map.Entry<String, Ad_lib> ad : adLibs.entrySet()) {
            ad.getValue().destroy();
        }
    }

    public void onConfigLoaded() {
        // tryFrontAd drops adState straight to 9 unless showFrontAd already set a key, since
        // frontKey starts empty.
        adState = 1;
        tryFrontAd();

        if (adContainer != null) {
            showBarAd();
        }
    }

    /** 광고 컨테이너를 설정함
     *
     * @param layout ViewGroup
     */
    public void setAdContainer(ViewGroup layout) {
        this.adContainer = layout;
    }

    /** 베너광고를 보여줌
     *
     */
    public void showBarAd() {
        if (adContainer == null) return;

        if (adConfig == null) return;

        String adList = adConfig.get("bar");

        if (adList == null || "".equals(adList)) return;

        String[] adPl = adList.split(",");

        // split drops trailing empty strings, so a list such as "," yields length 0.
        if (adPl.length == 0) return; // 광고 플랫폼이 없음

        // With bar = "cauly,tad": the first call shows cauly (index 1), its failure shows tad
        // (index 2), and tad's failure finds 2 > 2 false and restarts from cauly after 5 s.
        if (adPl.length > barIndex) {
            String pname = adPl[barIndex]; // 광고사 결정

            // A banner is requested only while the container is empty; otherwise this call returns
            // without scheduling anything.
            if (adContainer.getChildCount() <= 0) {
                if (adLibs.containsKey(pname)) {
                    adLibs.get(pname).bar();
                    barIndex++;
                } else {
                    barIndex++; // 광고사 없음
                    Message msg = handler.obtainMessage(1);
                    handler.sendMessageDelayed(msg, 5 * 1000);
                }
            }
        } else {
            // 배너 1회전 끝
            resetBarIndex();
        }
    }

    private void resetBarIndex() {
        barIndex = 0;
        Message msg = handler.obtainMessage(1);
        handler.sendMessageDelayed(msg, 5 * 1000); // 5초 후 재시도
    }

    /** 전면광고를 보여줌
     *
     */
    public void showFrontAd(String action) {
        adState = 1; // 로딩 체크
        this.frontKey = action;

        // "end" marks an exit-time ad: once the front chain closes or gives up, the activity is
        // finished.
        if (this.frontKey.equals("end")) finishWhenDone = true;

        frontIndex = 0;

        tryFrontAd();
    }

    public int getAdState() {
        return adState;
    }

    /** 전면광고 시도 함수
     *
     */
    public void tryFrontAd() {
        // Each early return below marks the chain done (9) and finishes the activity if an end
        // request is pending.
        if (adConfig == null) {
            adState = 9;
            if (finishWhenDone) {
                activity.finish();
            }
            return;
        }

        if (frontKey == null || frontKey.equals("")) {
            adState = 9;
            if (finishWhenDone) {
                activity.finish();
            }
            return;
        }

        String adList = adConfig.get(frontKey);

        if (adList == null || "".equals(adList)) {
            adState = 9;
            if (finishWhenDone) {
                activity.finish();
            }

            return;
        }

        String[] adPl = adList.split(",");

        if (adPl.length == 0) {
            adState = 9;
            if (finishWhenDone) {
                activity.finish();
            }

            return; // 광고 플랫폼이 없음
        }

        // Call cap: with more than two networks up to 11 passes run (counts 0 to 10), otherwise 4;
        // past that the chain gives up, logs A_98 and may open AppAdActivity.
        if (adPl.length > 2) {
            if (frontCallCount > 10) {
                adState = 9;
                AppLog.log("frontCall 카운드오버!!!!");
                ActivityLogger.incrementCounter("A_98");

                finishOrOpenMyAd();

                return;
            }
        } else {
            if (frontCallCount > 3) {
                adState = 9;
                AppLog.log("frontCall 카운드오버!!!!");
                ActivityLogger.incrementCounter("A_98");

                finishOrOpenMyAd();

                return;
            }
        }

        frontCallCount++;

        if (adPl.length > frontIndex) {
            String pname = adPl[frontIndex]; // 광고사 결정

            // frontIndex advances before front(), so a failure callback resumes at the next name;
            // an unknown name recurses straight on and still spends a pass.
            if (adLibs.containsKey(pname)) {
                frontIndex++;
                adLibs.get(pname).front();
            } else {
                frontIndex++;
                tryFrontAd();
            }
        } else {
            // 2초 후 다시 광고 실행 시도함.
            if (finishWhenDone) {
                adState = 9;
                AppLog.log("end ad 오버!!!!");
                ActivityLogger.incrementCounter("A_98");

                finishOrOpenMyAd();
            } else {
                scheduleFrontRetry();
            }
        }
    }

    private void scheduleFrontRetry() {
        frontIndex = 0; // 다시 처음으로..
        Message msg = handler.obtainMessage(2);
        handler.sendMessageDelayed(msg, 2 * 1000); // 2초 후 재시도
    }

    /** 자사 광고를 여는 코드
     */
    private void finishOrOpenMyAd() {
        // AppAdActivity opens only when the stored "myad" preference equals "Y"; the finish
        // follows either way when an end request is pending.
        if (Prefs.get("myad").equals("Y")) {
            // 자사광고
            Intent intent = new Intent(activity, AppAdActivity.class);
            activity.startActivity(intent);
        }

        if (finishWhenDone) {
            activity.finish();
        }
    }

    public interface AdMngListener {
        void act(String adname, String adType, String adStatus); // B:베너광고, F:전면광고, // S:성공함, F:실패함
    }
}
