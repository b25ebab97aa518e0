/*
 * Records app usage sessions in a private preferences file named "logData": start time stime, last
 * activity time etime, last send time ntime, retention check time chtime, and usage counters.
 * onStart, onBack, onReturn and onEnd update these times and the in-memory state, and schedule or
 * cancel a delayed MSG_FLUSH on handler. When a flush fires, trySend applies its gates, and
 * sendStats posts the session with its counters and then zeroes them. init must run first, because
 * every load and save reads prefs and every send uses requester.
 */
package kr.co.selreren.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import kr.co.selreren.net.HttpDataRequest;
import kr.co.selreren.net.HttpRequest;
import kr.co.selreren.net.JsonNet;
import kr.co.selreren.util.DateUtil;
import kr.co.selreren.util.Prefs;

public class ActivityLogger {
    static String lastLogId = "";
    static long lastActivityTime = 0;
    /**
     * Held only in memory, so a new process starts at 0 while the stored times survive.
     */
    static int state = 0; //0-start, 1-in, 2-back, 3-end

    private static SharedPreferences prefs;
    protected static HttpDataRequest requester;

    /**
     * MyApp.onCreate calls this before it registers the lifecycle callbacks; until then prefs is
     * null and no load or save can run.
     */
    public static void init(Context context){
        prefs = context.getSharedPreferences("logData", Context.MODE_PRIVATE);
        requester = new HttpDataRequest(context, listener);
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that first
     * initialises this class; a fired MSG_FLUSH reports the stored stime and etime in mode "A".
     */
    final static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FLUSH){
                trySend("A", loadLong("stime", 0), loadLong("etime", 0));
            }
        }
    };
    static final int MSG_FLUSH = 0x01;


    /**
     * A launch within 300000 ms (5 minutes) of the stored stime continues that session. Example:
     * with stime at 10:00, a launch at 10:03 gives 180000 and nothing changes. A launch at 10:10
     * gives 600000: the old session is sent in mode "B" if etime > ntime, retention is checked,
     * stime and etime restart at now, and r_cnt goes up.
     */
    public static void onStart() {
        long now = System.currentTimeMillis();

        long stime = loadLong("stime", 0);
        long etime = loadLong("etime", 0);
        long ntime = loadLong("ntime", now);

        // Cancels a flush queued by onBack or onEnd, so one left from the previous session cannot
        // fire during this one.
        handler.removeMessages(MSG_FLUSH);

        if (stime == 0) {
            saveLong("stime", now);
            saveLong("etime", now);
            incrementCounter("r_cnt");
            state = 0;
        } else {
            if (now - stime < 300000) {
                AppLog.log("AL 시작타임미만2");
            } else {
                if (etime > ntime) { //마지막 전송 이후의 기록이 있으면 기존데이터 전송
                    trySend("B", stime, etime);
                }
                checkRetention();
                saveLong("stime", now); //시작타임초기화
                saveLong("etime", now); //종료타임초기화
                incrementCounter("r_cnt"); //앱 실행 카운트
                state = 0; //state초기화
            }
        }
    }

    /**
     * etime becomes the session end, and state 3 stops later onBack calls from moving it; the
     * flush follows after 60000 ms (1 minute).
     */
    public static void onEnd() { //out
        long now = System.currentTimeMillis();

        saveLong("etime", now); //더이상 액티비티 호출이 없으면, 종료시간 갱신

        state = 3; //종료상태
        handler.sendEmptyMessageDelayed(MSG_FLUSH, 60000);
    }

    /**
     * Each move to the background before the end pushes etime forward and queues a flush in 300000
     * ms, which onReturn cancels if the app comes back first.
     */
    public static void onBack() { //out
        long now = System.currentTimeMillis();

        if (state != 3) { //종료상태가 아니라면
            saveLong("etime", now); //액티비티 종료시간 저장
            lastActivityTime = now;
            state = 2;
            handler.sendEmptyMessageDelayed(MSG_FLUSH, 300000); //5분
        }
    }

    /**
     * Coming back cancels all pending flushes, and state 1 stops a mode "A" send.
     */
    public static void onReturn() { //in
        lastActivityTime = 0;
        state = 1;
        handler.removeMessages(MSG_FLUSH);
    }

    public static void countActivity(){
        incrementCounter("acti_cnt");
    }

    /**
     * state callbacks are ignored; for the AD_LOG path with err "N", the response's log_id is kept
     * in lastLogId.
     */
    static HttpDataRequest.RequestListener listener = new HttpDataRequest.RequestListener() {
        @Override
        public void state(String state) {

        }

        @Override
        public void response(HttpRequest request) {
            AppLog.log(request);
            JsonNet json = new JsonNet(request.getResponse());

            if (request.getPath().equals(ApiRequestFactory.Endpoint.AD_LOG.toString())) {
                if (json.getValue("err").equals("N")) {
                    lastLogId = json.getValue("log_id");
                }
            }
        }
    };

    /**
     * Gates, in order: the "islog" preference must be "Y", acti_cnt must be above 0, requester
     * must exist, and, once a send has happened, at least 1800000 ms (30 minutes) must have passed
     * since ntime. Example: ntime 12:00 and a flush at 12:20 give 1200000, so nothing is sent.
     * After that, mode "B" sends at once, and mode "A" sends only in state 2 or 3.
     */
    private static void trySend(String mode, long stime, long etime){ //로그 전송시도
        if (!Prefs.loadString("islog", "N").equals("Y")) {
            AppLog.log("AL 로그N");
            return;
        }

        if (loadInt("acti_cnt", 0) == 0){
            AppLog.log("AL CNT 0 !!!");
            return;
        }
        if (requester == null) {
            return;
        }

        long now = System.currentTimeMillis();
        long ntime = loadLong("ntime", 0);

        if (ntime != 0) {
            if (now - ntime < 1800000) { //30분 미만이라면
                AppLog.log("AL 전송 30 !!!");
                return;
            }
        }

        if (mode.equals("B")) {
            sendStats(stime, etime);
            return; //전송을 한다.
        }

        if (state == 0 || state == 1) { //액티비티가 돌아오거나 실행되고 있다면 보내지 않는다.
            return;
        }

        sendStats(stime, etime); //그외에 경우 전송
    }

    /**
     * ntime is saved before the request is built, so the 30-minute gate starts even if the request
     * fails; the counters are zeroed as soon as the request is handed to requester, without
     * looking at its response.
     */
    private static void sendStats(long stime, long etime){
        saveLong("ntime", System.currentTimeMillis()); //이번 전송시간을 새로 생성한다.

        String startStr = DateUtil.yyyymmddhhmmss_1.format(stime);
        String endStr = DateUtil.yyyymmddhhmmss_1.format(etime);
        int acti_cnt = loadInt("acti_cnt", 0);
        int a_98 = loadInt("A_98", 0);
        int a_99 = loadInt("A_99", 0);
        int a_01 = loadInt("A_01", 0);
        int a_02 = loadInt("A_02", 0);
        int a_03 = loadInt("A_03", 0);
        int a_04 = loadInt("A_04", 0);
        int a_05 = loadInt("A_05", 0);
        int a_06 = loadInt("A_06", 0);

        HttpRequest request = ApiRequestFactory.getInstance().adLogRequest();
        request.addParam("mode", "end");
        request.addParam("stime", startStr);
        request.addParam("etime", endStr);
        request.addParam("acti_cnt", acti_cnt);

        request.addParam("a_98", a_98);
        request.addParam("a_99", a_99);
        request.addParam("a_01", a_01);
        request.addParam("a_02", a_02);
        request.addParam("a_03", a_03);
        request.addParam("a_04", a_04);
        request.addParam("a_05", a_05);
        request.addParam("a_06", a_06);

        requester.sendRequestWithState(false, request);
        resetCounters();
    }

    /**
     * Compares ntime with stime, both defaulting to now, so with no stored values the difference
     * is 0 and nothing happens. Example: stime day 1 09:00 and ntime day 2 10:00 give 25 hours, at
     * least 86400000 ms; the first such call stores chtime, and a later call more than 24 hours
     * past chtime posts a mode "asm" request.
     */
    public static void checkRetention(){ //리텐션체크
        if (!Prefs.loadString("islog", "N").equals("Y")) {
            return;
        }

        long now = System.currentTimeMillis();
        long stime = loadLong("stime", now);
        long ntime = loadLong("ntime", now);
        long diff = ntime - stime;

        if (diff >= 86400000){ //24시간지났다면
            long chtime = loadLong("chtime", 0);

            if (chtime == 0) { //체크시간이 없다면, 현재시간으로 설정
                saveLong("chtime", now);
            } else { //있다면
                diff = now - chtime;
                if (diff > 86400000) { //체크시간에서 24시간이 넘었다면
                    HttpRequest request = ApiRequestFactory.getInstance().adLogRequest();
                    request.addParam("mode", "asm");
                    requester.sendRequestWithState(false, request);
                }
            }

            return;
        }

        return;
    }

    public static void incrementCounter(String name){
        int cnt = loadInt(name, 0);
        saveInt(name, ++cnt);
    }

    /**
     * Clears the counters that sendStats reports; r_cnt is not among them.
     */
    public static void resetCounters(){
        saveInt("acti_cnt", 0);
        saveInt("A_98", 0);
        saveInt("A_99", 0);
        saveInt("A_01", 0);
        saveInt("A_02", 0);
        saveInt("A_03", 0);
        saveInt("A_04", 0);
        saveInt("A_05", 0);
        saveInt("A_06", 0);
    }

    public static void saveString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
    public static void saveLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    public static void saveInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static String loadString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }
    public static long loadLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }
    public static int loadInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }
    public static String loadStringOrEmpty(String key) { return prefs.getString(key, ""); }
}
