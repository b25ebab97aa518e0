/*
 * Holds one server-supplied ad configuration and answers yes/no questions about which ad
 * placements may run. getBean parses a JSON text, reads the nested "data" member as text and
 * parses it again, then copies each key into a fresh bean through the setters; on any exception it
 * returns null. The isCheck methods read the stored fields: most first require all_ad_start_on to
 * be exactly 1, then a placement flag, then at least one network whose key is non-empty
 * (id-and-key pairs need both), and some narrow that by a letter in an order string. The int
 * helpers turn the day and minute strings into numbers, falling back to 0, and nothing is cached,
 * so a setter call changes the next answer at once.
 */
package com.brimetor.sdk.instance;

import com.brimetor.sdk.kits.ToolKit;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * CastAd에서 사용되는 정보를 담은 클래스
 */
public class BrimeTorBean {

    /**
     * Copied from the outer JSON object's "error" key with optInt, so an absent or non-numeric
     * value becomes 0; none of the isCheck methods branch on it.
     */
    private int error;
    /**
     * Taken from the outer object's "msg" key, empty when absent; like error it survives only if
     * the nested data also parses, because getBean nulls the whole bean on any exception.
     */
    private String msg;

    ////////////////////////////////////////////////
    ///// App Info

    private String app_name;
    /**
     * app_name and app_package come from the nested data object as strings, empty when their keys
     * are missing; none of the checks below consult them.
     */
    private String app_package;

    ////////////////////////////////////////////////
    ///// 모든 광고의 시작 유무
    ///// 0 : 미사용, 1 : 사용

    private int all_ad_start_on;

    ////////////////////////////////////////////////
    ///// 써드 광고 사용 유무
    ///// 0 : 미사용, 1 : 사용

    // 푸시 광고 사용유무
    private int thrid_push_ad_on;

    // 볼트 모바일 광고 사용유무
    private int thrid_voltmob_ad_on;

    // 에니팝 광고 사용유무
    private int thrid_anypop_ad_on;

    // 타겟 광고 사용유무
    private int thrid_target_ad_on;

    // 애드믹서 광고 키값
    private String admixer_key;

    ////////////////////////////////////////////////
    ///// 브라우저 내부 배너 광고 관련
    ///// Cauly : 콜리 / InMobi : 인모비 / Admob : 애드몹 / Focus : 포커스 / Web : 웹

    // 콜리
    private String browser_cauly_banner_key;

    // 인모비
    private String browser_inmobi_banner_id;
    /**
     * Paired with browser_inmobi_banner_id: every check that uses this network needs both strings
     * non-empty, so a key without an id, or an id without a key, never enables it.
     */
    private String browser_inmobi_banner_key;

    // 애드몹
    private String browser_admob_banner_id;
    /**
     * Paired with browser_admob_banner_id; an id of "x" with an empty key makes every banner check
     * treat this network as not configured and move on.
     */
    private String browser_admob_banner_key;

    // 포커스
    private String browser_focus_banner_key;

    // 웹
    private String browser_web_banner_url;

    // 배너 출력 순서
    private String browser_banner_order;

    // 배너 닫기 사용
    private int browser_banner_close_on;

    // 배너 출력 유무
    private int browser_banner_ad_on;

    // 배너 닫기 시간
    private String browser_banner_close_time;

    ////////////////////////////////////////////////
    ///// 브라우저 인터스티셜 광고 관련
    ///// Cauly : 콜리 / InMobi : 인모비 / Admob : 애드몹 / Focus : 포커스 / Web : 웹
    ///// Start : 브라우저 최초 시작 / Close : 브라우저를 닫을때
    ///// 미사용시 blank

    // 콜리
    private String browser_cauly_full_key;

    // 인모비
    private String browser_inmobi_full_id;
    /**
     * Pairs with browser_inmobi_full_id for the browser full-screen checks; both must be non-empty
     * for the pair to count.
     */
    private String browser_inmobi_full_key;

    // 애드몹
    private String browser_admob_full_id;
    /**
     * Pairs with browser_admob_full_id; one empty string of the two makes the full-screen checks
     * skip this network.
     */
    private String browser_admob_full_key;

    // 포커스
    private String browser_focus_full_key;

    // 웹
    private String browser_web_full_url;

    // 전면 출력 순서
    private String browser_full_order;

    // 전면 시작 사용
    private int browser_start_ad_on;

    // 전면 닫기 사용
    private int browser_close_ad_on;

    ////////////////////////////////////////////////
    ///// 타 어플 출력 전면 광고 관련
    ///// Cauly : 콜리 / InMobi : 인모비 / Admob : 애드몹 / Focus : 포커스 / Web : 웹
    ///// Screen : 화면이 켜질때 / App_Close : 어플이 닫힐때
    ///// 미사용시 blank

    // 콜리
    private String other_cauly_full_key;

    // 인모비
    private String other_inmobi_full_id;
    /**
     * Pairs with other_inmobi_full_id for the other-app full-screen checks; both must be
     * non-empty.
     */
    private String other_inmobi_full_key;

    // 애드몹
    private String other_admob_full_id;
    /**
     * Pairs with other_admob_full_id; the other-app checks need both non-empty, exactly like the
     * browser pairs.
     */
    private String other_admob_full_key;

    // 포커스
    private String other_focus_full_key;

    // 웹
    private String other_web_full_url;

    // 전면 출력 순서
    private String other_full_order;

    // 전면 출력 시간 제한
    private String other_full_time_limited;

    // 다른 어플 실행중 화면이 켜질때 전면 광고 출력 사용 유무
    private int other_app_screen_on_ad_on;

    // 다른 어플 닫기시 출력되는 광고
    private int other_app_close_ad_on;

    ////////////////////////////////////////////////
    ///// 구글 플레이 광고 관련
    ///// blank : 미사용
    ///// start_url : 광고 url

    private String google_start_url;

    ////////////////////////////////////////////////
    ///// 앱 업데이트 관련
    ///// blank : 미사용

    // 추가 패키지
    private String app_updte_packs;

    // 추가 버전
    private String app_updte_vers;

    // 추가 메세지
    private String app_updte_msg;

    ////////////////////////////////////////////////
    ///// Target 광고 관련
    ///// Target 광고의 출력 관련 기능들

    // Target 광고 출력 유무
    private int app_banner_ad_on;
    /**
     * app_start_ad_on and app_exit_ad_on, like app_banner_ad_on, count as on only at exactly 1,
     * and only after both all_ad_start_on and thrid_target_ad_on are 1.
     */
    private int app_start_ad_on;
    /**
     * Read by isCheckAppCloseAd; isCheckGoogleAdForClosing does not look at this flag, so that
     * check can pass while this is 0.
     */
    private int app_exit_ad_on;

    // app close google url
    private String app_close_google_url;

    // app closing google package black list
    private String app_close_google_package_list;

    ////////////////////////////////////////////////
    ///// 광고 실행 관련
    ///// 광고를 실행해 줄수 있는 조건등 기능들

    // cast 연결 시간 (Minutes)
    private String cast_conn_mins;

    // cast 실행 가능 (일)
    private String cast_ad_day;

    // volt 실행 가능 (일)
    private String volt_ad_day;

    /////////////////////////////////////////////////////////////////////////////////////////////
    /////
    ///// Bean 에서 사용되는 BrimeTor 정보 생성
    /////
    /////////////////////////////////////////////////////////////////////////////////////////////

    public BrimeTorBean getBean(String result) {

        // getBean never reads or changes this instance. It always builds a new BrimeTorBean and
        // returns it, so the receiver keeps its old values and callers must use the return value.
        BrimeTorBean bean = new BrimeTorBean();

        // Every parse step sits in one try, so any exception, from malformed text to a failed
        // cast, lands in the catch and the method returns null rather than a partly filled bean.
        try {

            JSONObject json;
            JSONObject json_data;
            String json_data_parser;

            // nextValue returns whatever JSON value begins the text, and the cast demands an
            // object; a text such as [1] or "ok" raises ClassCastException and leads to null.
            json = (JSONObject) new JSONTokener(result).nextValue();

            // optInt and optString do not throw on a missing key; they give 0 and the empty
            // string, so absent flags read as off and absent keys as unset in the checks.
            bean.setError(json.optInt("error"));
            bean.setMsg(json.optString("msg"));

            // The payload lives under "data" and is read back as text, so it must itself be JSON
            // text (or a value whose string form is JSON) for the second parse to succeed.
            json_data_parser = json.optString("data");

            // When data is absent, optString yields an empty string and parsing it throws, so a
            // reply carrying only error and msg still returns null, not a bean with those two set.
            json_data = (JSONObject) new JSONTokener(json_data_parser).nextValue();

            // Each data key maps to the setter of the same-named field; a reply key spelled any
            // other way is not matched and its field keeps the optString or optInt default.
            bean.setApp_name(json_data.optString("app_name"));
            bean.setApp_package(json_data.optString("app_package"));
            // Stored as an int; later only the value 1 counts as on, so a server value of 2 or -1
            // leaves every master-gated check false.
            bean.setAll_ad_start_on(json_data.optInt("all_ad_start_on"));
            bean.setThrid_push_ad_on(json_data.optInt("thrid_push_ad_on"));
            bean.setThrid_voltmob_ad_on(json_data.optInt("thrid_voltmob_ad_on"));
            bean.setThrid_anypop_ad_on(json_data.optInt("thrid_anypop_ad_on"));
            bean.setThrid_target_ad_on(json_data.optInt("thrid_target_ad_on"));
            bean.setAdmixer_key(json_data.optString("admixer_key"));
            bean.setBrowser_cauly_banner_key(json_data.optString("browser_cauly_banner_key"));
            bean.setBrowser_inmobi_banner_id(json_data.optString("browser_inmobi_banner_id"));
            bean.setBrowser_inmobi_banner_key(json_data.optString("browser_inmobi_banner_key"));
            bean.setBrowser_admob_banner_id(json_data.optString("browser_admob_banner_id"));
            bean.setBrowser_admob_banner_key(json_data.optString("browser_admob_banner_key"));
            bean.setBrowser_focus_banner_key(json_data.optString("browser_focus_banner_key"));
            bean.setBrowser_web_banner_url(json_data.optString("browser_web_banner_url"));
            bean.setBrowser_banner_order(json_data.optString("browser_banner_order"));
            // browser_banner_close_on needs exactly 1 in isCheckBrowserBannerClose, whereas
            // browser_banner_ad_on on the next line is tested with != 0 and so accepts any
            // non-zero value.
            bean.setBrowser_banner_close_on(json_data.optInt("browser_banner_close_on"));
            bean.setBrowser_banner_ad_on(json_data.optInt("browser_banner_ad_on"));
            // Kept as text; isCheckBrowserBannerCloseTime only tests that it is non-empty, and
            // nothing in this class parses it as a number.
            bean.setBrowser_banner_close_time(json_data.optString("browser_banner_close_time"));
            bean.setBrowser_cauly_full_key(json_data.optString("browser_cauly_full_key"));
            bean.setBrowser_inmobi_full_id(json_data.optString("browser_inmobi_full_id"));
            bean.setBrowser_inmobi_full_key(json_data.optString("browser_inmobi_full_key"));
            bean.setBrowser_admob_full_id(json_data.optString("browser_admob_full_id"));
            bean.setBrowser_admob_full_key(json_data.optString("browser_admob_full_key"));
            bean.setBrowser_focus_full_key(json_data.optString("browser_focus_full_key"));
            bean.setBrowser_web_full_url(json_data.optString("browser_web_full_url"));
            bean.setBrowser_full_order(json_data.optString("browser_full_order"));
            bean.setBrowser_start_ad_on(json_data.optInt("browser_start_ad_on"));
            bean.setBrowser_close_ad_on(json_data.optInt("browser_close_ad_on"));
            bean.setOther_cauly_full_key(json_data.optString("other_cauly_full_key"));
            bean.setOther_inmobi_full_id(json_data.optString("other_inmobi_full_id"));
            bean.setOther_inmobi_full_key(json_data.optString("other_inmobi_full_key"));
            bean.setOther_admob_full_id(json_data.optString("other_admob_full_id"));
            bean.setOther_admob_full_key(json_data.optString("other_admob_full_key"));
            bean.setOther_focus_full_key(json_data.optString("other_focus_full_key"));
            bean.setOther_web_full_url(json_data.optString("other_web_full_url"));
            bean.setOther_full_order(json_data.optString("other_full_order"));
            bean.setOther_full_time_limited(json_data.optString("other_full_time_limited"));
            // other_app_close_ad_on and other_app_screen_on_ad_on each open the other-app
            // per-network checks when exactly 1; the screen-on and close checks each need their
            // own flag.
            bean.setOther_app_close_ad_on(json_data.optInt("other_app_close_ad_on"));
            bean.setOther_app_screen_on_ad_on(json_data.optInt("other_app_screen_on_ad_on"));
            bean.setGoogle_start_url(json_data.optString("google_start_url"));
            // The three update strings together drive isCheckUpdate, which needs every one of them
            // non-empty.
            bean.setApp_updte_packs(json_data.optString("app_updte_packs"));
            bean.setApp_updte_vers(json_data.optString("app_updte_vers"));
            bean.setApp_updte_msg(json_data.optString("app_updte_msg"));
            bean.setAll_ad_start_on(json_data.optInt("all_ad_start_on"));
            bean.setApp_banner_ad_on(json_data.optInt("app_banner_ad_on"));
            bean.setApp_start_ad_on(json_data.optInt("app_start_ad_on"));
            bean.setApp_exit_ad_on(json_data.optInt("app_exit_ad_on"));
            bean.setApp_close_google_url(json_data.optString("app_close_google_url"));
            bean.setApp_close_google_package_list(json_data.optString("app_close_google_package_list"));
            // cast_conn_mins, cast_ad_day and volt_ad_day stay strings in the bean;
            // getCastConnMins, getBrimeTorDay and getVoltAdDay convert them to ints on every call.
            bean.setCast_conn_mins(json_data.optString("cast_conn_mins"));
            bean.setCast_ad_day(json_data.optString("cast_ad_day"));
            bean.setVolt_ad_day(json_data.optString("volt_ad_day"));

        } catch (Exception e) {
            // Nulling drops everything set so far, including error and msg, so callers must test
            // the result for null before calling any isCheck method on it.
            bean = null;
        }

        return bean;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    /////
    ///// 현재 값을 확인후 cast ad 의 사용 가능 여부를 판단하는 메소드
    ///// 만일 BrimeTor 의 사용에 문제가 있다면, 이곳에서 체크를 한다
    /////
    /////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////
    ///// get volt ad day
    public int getVoltAdDay() {

        // 0 is the answer for every rejected case: a null or empty string, the literal "0", text
        // that ToolKit.isInteger rejects, or a parse failure caught below.
        int volt_ad_day = 0;

        try {

            // The "0" test only skips parsing, since "0" would parse to the same result; for
            // example "7" passes every test and returns 7, while "" stops here and returns 0.
            if (getVolt_ad_day() != null && !getVolt_ad_day().equalsIgnoreCase("") &&
                    !getVolt_ad_day().equalsIgnoreCase("0")) {
                if (ToolKit.isInteger(getVolt_ad_day())) {
                    // If ToolKit.isInteger accepts text that parseInt cannot hold, such as
                    // 2147483648 past the int range, the NumberFormatException is swallowed by the
                    // empty catch and 0 comes back.
                    volt_ad_day = Integer.parseInt(getVolt_ad_day());
                }
            }
        } catch (Exception e) {}

        return volt_ad_day;
    }

    ////////////////////////////////////////////////
    ///// get cast ad day
    public int getBrimeTorDay() {

        // Reads cast_ad_day through getCast_ad_day; the filter matches getVoltAdDay exactly, so
        // null, "", "0" and unparseable text all give 0.
        int cast_ad_day = 0;

        try {

            if (getCast_ad_day() != null && !getCast_ad_day().equalsIgnoreCase("") &&
                    !getCast_ad_day().equalsIgnoreCase("0")) {
                if (ToolKit.isInteger(getCast_ad_day())) {
                    // Example: cast_ad_day "3" returns 3; the parsed value is returned as is, with
                    // no upper or lower bound applied here.
                    cast_ad_day = Integer.parseInt(getCast_ad_day());
                }
            }
        } catch (Exception e) {}

        return cast_ad_day;
    }

    ////////////////////////////////////////////////
    ///// get cast conn mins
    public int getCastConnMins() {

        // Minutes come from cast_conn_mins; "30" gives 30, while "30.5" gives 0 whether isInteger
        // rejects it or parseInt throws and the catch absorbs it.
        int conn_mins = 0;

        try {

            if (getCast_conn_mins() != null && !getCast_conn_mins().equalsIgnoreCase("") &&
                    !getCast_conn_mins().equalsIgnoreCase("0")) {
                if (ToolKit.isInteger(getCast_conn_mins())) {
                    conn_mins = Integer.parseInt(getCast_conn_mins());
                }
            }
        } catch (Exception e) {}

        return conn_mins;
    }

    ////////////////////////////////////////////////
    ///// 브라우저 배너 출력 가능 유무
    public boolean isCheckBrowserBannerAd() {

        boolean check_on;

        // init
        check_on = false;

        // Unlike the per-network banner checks below, this one also requires browser_banner_ad_on,
        // and accepts any non-zero value for it, so 2 passes just as 1 does.
        if (getAll_ad_start_on() == 1 && getBrowser_banner_ad_on() != 0) {

            // cauly banner key 값이 있으면 고
            if (!getBrowser_cauly_banner_key().equalsIgnoreCase("")) {
                // The else-if chain stops at the first configured network; the order of the tests
                // only decides which one is found first, never the boolean that comes back.
                check_on = true;
            }
            // inmobi banner id, banner key 모두 있으면 고
            else if (!(getBrowser_inmobi_banner_id().equalsIgnoreCase("") ||
                    getBrowser_inmobi_banner_key().equalsIgnoreCase(""))) {
                // !(id empty || key empty) is true only when both strings are non-empty; an id "x"
                // with key "" falls through to the next network's test.
                check_on = true;
            }
            // admob banner id, key 모두 있으면 고
            else if (!(getBrowser_admob_banner_id().equalsIgnoreCase("") ||
                    getBrowser_admob_banner_key().equalsIgnoreCase(""))) {
                check_on = true;
            }
            // focus banner key 값이 있으면 고
            else if (!getBrowser_focus_banner_key().equalsIgnoreCase("")) {
                check_on = true;
            }
            // web banner url 값이 있으면 고
            else if (!getBrowser_web_banner_url().equalsIgnoreCase("")) {
                check_on = true;
            }
        }

        // browser_banner_order plays no part here, so a network with its keys set counts even when
        // the order string leaves its letter out.
        return check_on;
    }

    ////////////////////////////////////////////////
    ///// 애드믹서 광고 출력 가능 유무
    public boolean isCheckAdmixerAd() {

        boolean check_on;

        // init
        check_on = false;

        // Only the master switch gates this; no placement flag is consulted, so a non-empty
        // admixer_key with all_ad_start_on 1 is enough.
        if (getAll_ad_start_on() == 1) {

            // This key check tests for null before comparing, so an admixer_key never set returns
            // false instead of reaching equalsIgnoreCase.
            if (getAdmixer_key() != null && !getAdmixer_key().equalsIgnoreCase("")) {
                check_on = true;
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    ///// 브라우저 배너 : 콜리 브라우저 출력 가능 유무
    public boolean isCheckBrowserCaulyBannerAd() {

        boolean check_on;

        // init
        check_on = false;

        // This per-network check ignores browser_banner_ad_on; only the master switch gates it, so
        // it can be true while isCheckBrowserBannerAd is false.
        if (getAll_ad_start_on() == 1) {
            // An empty order string means no filter: the network counts whenever its own key is
            // set.
            if (getBrowser_banner_order().equalsIgnoreCase("")) {
                if (!getBrowser_cauly_banner_key().equalsIgnoreCase("")) {
                    check_on = true;
                }
            } else {
                // A non-empty order works as a letter whitelist and contains is case-sensitive:
                // order "CA" passes when the key is set, while "ca" or "AF" return false even with
                // a key.
                if (getBrowser_banner_order().contains("C")) {
                    if (!getBrowser_cauly_banner_key().equalsIgnoreCase("")) {
                        check_on = true;
                    }
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    ///// 브라우저 배너 : 인모비 브라우저 출력 가능 유무
    public boolean isCheckBrowserInMoBiBannerAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            if (getBrowser_banner_order().equalsIgnoreCase("")) {
                // With no order filter, both browser_inmobi_banner_id and
                // browser_inmobi_banner_key must be non-empty for true.
                if (!(getBrowser_inmobi_banner_id().equalsIgnoreCase("") ||
                        getBrowser_inmobi_banner_key().equalsIgnoreCase(""))) {
                    check_on = true;
                }
            } else {
                if (getBrowser_banner_order().contains("I")) {
                    if (!(getBrowser_inmobi_banner_id().equalsIgnoreCase("") ||
                            getBrowser_inmobi_banner_key().equalsIgnoreCase(""))) {
                        check_on = true;
                    }
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    ///// 브라우저 배너 : 애드몹 브라우저 출력 가능 유무
    public boolean isCheckBrowserAdmobBannerAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            if (getBrowser_banner_order().equalsIgnoreCase("")) {
                if (!(getBrowser_admob_banner_id().equalsIgnoreCase("") ||
                        getBrowser_admob_banner_key().equalsIgnoreCase(""))) {
                    check_on = true;
                }
            } else {
                // Letter A selects this network; order "FA" with both id and key set returns true,
                // order "F" returns false whatever the keys hold.
                if (getBrowser_banner_order().contains("A")) {
                    if (!(getBrowser_admob_banner_id().equalsIgnoreCase("") ||
                            getBrowser_admob_banner_key().equalsIgnoreCase(""))) {
                        check_on = true;
                    }
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    ///// 브라우저 배너 : 포커스 브라우저 출력 가능 유무
    public boolean isCheckBrowserFocusBannerAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            if (getBrowser_banner_order().equalsIgnoreCase("")) {
                if (!getBrowser_focus_banner_key().equalsIgnoreCase("")) {
                    check_on = true;
                }
            } else {
                // Letter F; the order is only a membership test, so "FW" and "WF" give the same
                // answer and position in the string has no effect here.
                if (getBrowser_banner_order().contains("F")) {
                    if (!getBrowser_focus_banner_key().equalsIgnoreCase("")) {
                        check_on = true;
                    }
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    ///// 브라우저 배너 : 웹 브라우저 출력 가능 유무
    public boolean isCheckBrowserWebBannerAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            if (getBrowser_banner_order().equalsIgnoreCase("")) {
                if (!getBrowser_web_banner_url().equalsIgnoreCase("")) {
                    check_on = true;
                }
            } else {
                // Letter W selects the web banner; with an empty order, a non-empty
                // browser_web_banner_url alone is enough.
                if (getBrowser_banner_order().contains("W")) {
                    if (!getBrowser_web_banner_url().equalsIgnoreCase("")) {
                        check_on = true;
                    }
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    ///// 브라우저 배너 : 브라우저 설정에 따른 출력 가능 유무
    public boolean isCheckBrowserBannerByConfig() {

        // True whenever browser_banner_order is non-empty, with no master-switch test, so it can
        // be true while all_ad_start_on is 0; isCheckBrowserFullByConfig does test the switch.
        boolean check_on;

        // init
        check_on = !getBrowser_banner_order().equalsIgnoreCase("");

        return check_on;
    }

    ////////////////////////////////////////////////
    ///// 브라우저 배너 : 브라우저 배너 닫기 사용 유무
    public boolean isCheckBrowserBannerClose() {
        // Only exactly 1 enables closing; browser_banner_close_on of 2 returns false, and the
        // master switch is not tested.
        return getBrowser_banner_close_on() == 1;
    }

    ////////////////////////////////////////////////
    ///// 브라우저 배너 : 배너가 닫히는 시간 출력 가능 유무
    public boolean isCheckBrowserBannerCloseTime() {
        // Only tests that browser_banner_close_time is non-empty; a value such as "abc" still
        // returns true because nothing parses it.
        return !getBrowser_banner_close_time().equalsIgnoreCase("");
    }

    ////////////////////////////////////////////////
    // 전면 : 브라우저 출력 가능 유무
    public boolean isCheckBrowserFullAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            // Either the start or the close flag at exactly 1 opens this gate;
            // isCheckBrowserStartAd and isCheckBrowserCloseAd each test a single flag instead.
            if (getBrowser_start_ad_on() == 1 || getBrowser_close_ad_on() == 1) {

                // cauly full key 값이 있으면 고
                if (!getBrowser_cauly_full_key().equalsIgnoreCase("")) {
                    check_on = true;
                }
                // inmobi full id, full key 모두 있으면 고
                else if (!(getBrowser_inmobi_full_id().equalsIgnoreCase("") ||
                        getBrowser_inmobi_full_key().equalsIgnoreCase(""))) {
                    check_on = true;
                }
                // admob full id, key 모두 있으면 고
                else if (!(getBrowser_admob_full_id().equalsIgnoreCase("") ||
                        getBrowser_admob_full_key().equalsIgnoreCase(""))) {
                    check_on = true;
                }
                // focus full key 값이 있으면 고
                else if (!getBrowser_focus_full_key().equalsIgnoreCase("")) {
                    check_on = true;
                }
                // web full url 값이 있으면 고
                else if (!getBrowser_web_full_url().equalsIgnoreCase("")) {
                    check_on = true;
                }
            }
        }

        // browser_full_order is not consulted, so this answers whether any full-screen network is
        // usable, not which one the order allows.
        return check_on;
    }

    ////////////////////////////////////////////////
    // 전면 : 브라우저 : 콜리 출력 가능 유무
    public boolean isCheckBrowserCaulyFullAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            // The same start-or-close gate as isCheckBrowserFullAd comes before the order filter;
            // with both flags 0 every browser per-network full check returns false.
            if (getBrowser_start_ad_on() == 1 || getBrowser_close_ad_on() == 1) {
                // An empty browser_full_order means no filter, so any network with its key set
                // passes.
                if (getBrowser_full_order().equalsIgnoreCase("")) {
                    if (!getBrowser_cauly_full_key().equalsIgnoreCase("")) {
                        check_on = true;
                    }
                } else {
                    // Full-screen checks filter on browser_full_order, kept apart from the banner
                    // order, so a banner order of "C" has no effect on this answer.
                    if (getBrowser_full_order().contains("C")) {
                        if (!getBrowser_cauly_full_key().equalsIgnoreCase("")) {
                            check_on = true;
                        }
                    }
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 전면 : 브라우저 : 인모비 출력 가능 유무
    public boolean isCheckBrowserInmobiFullAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            if (getBrowser_start_ad_on() == 1 || getBrowser_close_ad_on() == 1) {
                if (getBrowser_full_order().equalsIgnoreCase("")) {
                    if (!(getBrowser_inmobi_full_id().equalsIgnoreCase("") ||
                            getBrowser_inmobi_full_key().equalsIgnoreCase(""))) {
                        check_on = true;
                    }
                } else {
                    if (getBrowser_full_order().contains("I")) {
                        if (!(getBrowser_inmobi_full_id().equalsIgnoreCase("") ||
                                getBrowser_inmobi_full_key().equalsIgnoreCase(""))) {
                            check_on = true;
                        }
                    }
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 전면 : 브라우저 : 애드몹 출력 가능 유무
    public boolean isCheckBrowserAdmobFullAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            if (getBrowser_start_ad_on() == 1 || getBrowser_close_ad_on() == 1) {
                if (getBrowser_full_order().equalsIgnoreCase("")) {
                    if (!(getBrowser_admob_full_id().equalsIgnoreCase("") ||
                            getBrowser_admob_full_key().equalsIgnoreCase(""))) {
                        check_on = true;
                    }
                } else {
                    // Letter A; order "AW" with id and key set returns true, and order "W" returns
                    // false whatever the id and key hold.
                    if (getBrowser_full_order().contains("A")) {
                        if (!(getBrowser_admob_full_id().equalsIgnoreCase("") ||
                                getBrowser_admob_full_key().equalsIgnoreCase(""))) {
                            check_on = true;
                        }
                    }
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 전면 : 브라우저 : 포커스 출력 가능 유무
    public boolean isCheckBrowserFocusFullAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            if (getBrowser_start_ad_on() == 1 || getBrowser_close_ad_on() == 1) {
                if (getBrowser_full_order().equalsIgnoreCase("")) {
                    if (!getBrowser_focus_full_key().equalsIgnoreCase("")) {
                        check_on = true;
                    }
                } else {
                    // Letter F, case-sensitive; order "f" does not match, so it returns false even
                    // when browser_focus_full_key is set.
                    if (getBrowser_full_order().contains("F")) {
                        if (!getBrowser_focus_full_key().equalsIgnoreCase("")) {
                            check_on = true;
                        }
                    }
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 전면 : 브라우저 : 웹 출력 가능 유무
    public boolean isCheckBrowserWebFullAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            if (getBrowser_start_ad_on() == 1 || getBrowser_close_ad_on() == 1) {
                if (getBrowser_full_order().equalsIgnoreCase("")) {
                    if (!getBrowser_web_full_url().equalsIgnoreCase("")) {
                        check_on = true;
                    }
                } else {
                    // Letter W; a non-empty browser_web_full_url is the only other requirement
                    // once the gate and letter pass.
                    if (getBrowser_full_order().contains("W")) {
                        if (!getBrowser_web_full_url().equalsIgnoreCase("")) {
                            check_on = true;
                        }
                    }
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 전면 : 브라우저 시작 : 출력 가능 유무
    public boolean isCheckBrowserStartAd() {

        boolean check_on;

        // init
        check_on = false;

        // Like isCheckBrowserCloseAd, this needs the master switch and browser_start_ad_on to be 1.
        if (getAll_ad_start_on() == 1 && getBrowser_start_ad_on() == 1) {

            // cauly full key 값이 있으면 고
            if (!getBrowser_cauly_full_key().equalsIgnoreCase("")) {
                // Same network fallback as isCheckBrowserFullAd; browser_full_order plays no part,
                // and the close flag is irrelevant here.
                check_on = true;
            }
            // inmobi full id, full key 모두 있으면 고
            else if (!(getBrowser_inmobi_full_id().equalsIgnoreCase("") ||
                    getBrowser_inmobi_full_key().equalsIgnoreCase(""))) {
                check_on = true;
            }
            // admob full id, key 모두 있으면 고
            else if (!(getBrowser_admob_full_id().equalsIgnoreCase("") ||
                    getBrowser_admob_full_key().equalsIgnoreCase(""))) {
                check_on = true;
            }
            // focus full key 값이 있으면 고
            else if (!getBrowser_focus_full_key().equalsIgnoreCase("")) {
                check_on = true;
            }
            // web full url 값이 있으면 고
            else if (!getBrowser_web_full_url().equalsIgnoreCase("")) {
                check_on = true;
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 전면 : 브라우저 닫힐때 : 출력 가능 유무
    public boolean isCheckBrowserCloseAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            // Only browser_close_ad_on matters; start flag 1 with close flag 0 returns false here,
            // although isCheckBrowserFullAd returns true for the same bean.
            if (getBrowser_close_ad_on() == 1) {

                // cauly full key 값이 있으면 고
                if (!getBrowser_cauly_full_key().equalsIgnoreCase("")) {
                    check_on = true;
                }
                // inmobi full id, full key 모두 있으면 고
                else if (!(getBrowser_inmobi_full_id().equalsIgnoreCase("") ||
                        getBrowser_inmobi_full_key().equalsIgnoreCase(""))) {
                    check_on = true;
                }
                // admob full id, key 모두 있으면 고
                else if (!(getBrowser_admob_full_id().equalsIgnoreCase("") ||
                        getBrowser_admob_full_key().equalsIgnoreCase(""))) {
                    check_on = true;
                }
                // focus full key 값이 있으면 고
                else if (!getBrowser_focus_full_key().equalsIgnoreCase("")) {
                    check_on = true;
                }
                // web full url 값이 있으면 고
                else if (!getBrowser_web_full_url().equalsIgnoreCase("")) {
                    check_on = true;
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 전면 : 브라우저 : 브라우저 설정에 따른 출력 가능 유무
    public boolean isCheckBrowserFullByConfig() {

        boolean check_on;

        // init
        check_on = false;
        // Gated by the master switch, unlike isCheckBrowserBannerByConfig; with all_ad_start_on 0
        // this stays false even when browser_full_order is set.
        if (getAll_ad_start_on() == 1) {
            check_on = !getBrowser_full_order().equalsIgnoreCase("");
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 전면 : 다른 어플 : 콜리 출력 가능 유무
    public boolean isCheckOtherCaulyFullAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            // Other-app checks use other_app_screen_on_ad_on and other_app_close_ad_on, not the
            // browser flags; either at exactly 1 opens the gate.
            if (getOther_app_screen_on_ad_on() == 1 || getOther_app_close_ad_on() == 1) {
                if (getOther_full_order().equalsIgnoreCase("")) {
                    if (!getOther_cauly_full_key().equalsIgnoreCase("")) {
                        check_on = true;
                    }
                } else {
                    // Filtered by other_full_order, independent of browser_full_order; browser
                    // order "C" with other order "I" lets this network pass only in the browser
                    // checks.
                    if (getOther_full_order().contains("C")) {
                        if (!getOther_cauly_full_key().equalsIgnoreCase("")) {
                            check_on = true;
                        }
                    }
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 전면 : 다른 어플 : 인모비 출력 가능 유무
    public boolean isCheckOtherInmobiFullAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            if (getOther_app_screen_on_ad_on() == 1 || getOther_app_close_ad_on() == 1) {
                if (getOther_full_order().equalsIgnoreCase("")) {
                    // With no order filter, both other_inmobi_full_id and other_inmobi_full_key
                    // must be non-empty.
                    if (!(getOther_inmobi_full_id().equalsIgnoreCase("") ||
                            getOther_inmobi_full_key().equalsIgnoreCase(""))) {
                        check_on = true;
                    }
                } else {
                    if (getOther_full_order().contains("I")) {
                        if (!(getOther_inmobi_full_id().equalsIgnoreCase("") ||
                                getOther_inmobi_full_key().equalsIgnoreCase(""))) {
                            check_on = true;
                        }
                    }
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 전면 : 다른 어플 : 애드몹 출력 가능 유무
    public boolean isCheckOtherAdmobFullAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            if (getOther_app_screen_on_ad_on() == 1 || getOther_app_close_ad_on() == 1) {
                if (getOther_full_order().equalsIgnoreCase("")) {
                    if (!(getOther_admob_full_id().equalsIgnoreCase("") ||
                            getOther_admob_full_key().equalsIgnoreCase(""))) {
                        check_on = true;
                    }
                } else {
                    // Letter A in other_full_order; order "CA" with id and key set returns true.
                    if (getOther_full_order().contains("A")) {
                        if (!(getOther_admob_full_id().equalsIgnoreCase("") ||
                                getOther_admob_full_key().equalsIgnoreCase(""))) {
                            check_on = true;
                        }
                    }
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 전면 : 다른 어플 : 포커스 출력 가능 유무
    public boolean isCheckOtherFocusFullAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            if (getOther_app_screen_on_ad_on() == 1 || getOther_app_close_ad_on() == 1) {
                if (getOther_full_order().equalsIgnoreCase("")) {
                    if (!getOther_focus_full_key().equalsIgnoreCase("")) {
                        check_on = true;
                    }
                } else {
                    // Letter F; since contains is a plain membership test, duplicates such as "FF"
                    // behave the same as "F".
                    if (getOther_full_order().contains("F")) {
                        if (!getOther_focus_full_key().equalsIgnoreCase("")) {
                            check_on = true;
                        }
                    }
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 전면 : 다른 어플 : 웹 출력 가능 유무
    public boolean isCheckOtherWebFullAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            if (getOther_app_screen_on_ad_on() == 1 || getOther_app_close_ad_on() == 1) {
                if (getOther_full_order().equalsIgnoreCase("")) {
                    if (!getOther_web_full_url().equalsIgnoreCase("")) {
                        check_on = true;
                    }
                } else {
                    // Letter W; a non-empty other_web_full_url completes the requirement.
                    if (getOther_full_order().contains("W")) {
                        if (!getOther_web_full_url().equalsIgnoreCase("")) {
                            check_on = true;
                        }
                    }
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 전면 : 다른 어플 : 화면이 켜져있을때 : 출력 가능 유무
    public boolean isCheckOtherScreenOnAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            // Needs other_app_screen_on_ad_on at 1 regardless of the close flag, then any
            // configured other_ network; other_full_order is not consulted.
            if (getOther_app_screen_on_ad_on() == 1) {

                // cauly full key 값이 있으면 고
                if (!getOther_cauly_full_key().equalsIgnoreCase("")) {
                    check_on = true;
                }
                // inmobi full id, full key 모두 있으면 고
                else if (!(getOther_inmobi_full_id().equalsIgnoreCase("") ||
                        getOther_inmobi_full_key().equalsIgnoreCase(""))) {
                    check_on = true;
                }
                // admob full id, key 모두 있으면 고
                else if (!(getOther_admob_full_id().equalsIgnoreCase("") ||
                        getOther_admob_full_key().equalsIgnoreCase(""))) {
                    check_on = true;
                }
                // focus full key 값이 있으면 고
                else if (!getOther_focus_full_key().equalsIgnoreCase("")) {
                    check_on = true;
                }
                // web full url 값이 있으면 고
                else if (!getOther_web_full_url().equalsIgnoreCase("")) {
                    check_on = true;
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 전면 : 다른 어플 : 어플이 닫힐때 : 출력 가능 유무
    public boolean isCheckOtherAppCloseAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            // Mirror of isCheckOtherScreenOnAd for other_app_close_ad_on; screen-on 1 with close 0
            // returns false here.
            if (getOther_app_close_ad_on() == 1) {

                // cauly full key 값이 있으면 고
                if (!getOther_cauly_full_key().equalsIgnoreCase("")) {
                    check_on = true;
                }
                // inmobi full id, full key 모두 있으면 고
                else if (!(getOther_inmobi_full_id().equalsIgnoreCase("") ||
                        getOther_inmobi_full_key().equalsIgnoreCase(""))) {
                    check_on = true;
                }
                // admob full id, key 모두 있으면 고
                else if (!(getOther_admob_full_id().equalsIgnoreCase("") ||
                        getOther_admob_full_key().equalsIgnoreCase(""))) {
                    check_on = true;
                }
                // focus full key 값이 있으면 고
                else if (!getOther_focus_full_key().equalsIgnoreCase("")) {
                    check_on = true;
                }
                // web full url 값이 있으면 고
                else if (!getOther_web_full_url().equalsIgnoreCase("")) {
                    check_on = true;
                }
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 구글 플레이 : 출력 가능 유무
    public boolean isCheckGoogleStartAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            // Only a non-empty google_start_url is required beyond the master switch; no placement
            // flag is tested.
            check_on = !getGoogle_start_url().equalsIgnoreCase("");
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 앱 업데이트 : 출력 가능 유무
    public boolean isCheckUpdate() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1) {
            // All three update strings must be non-empty; packs and versions set with an empty
            // message returns false, and their contents are not compared to anything here.
            check_on = ( !getApp_updte_packs().equalsIgnoreCase("") &&
                         !getApp_updte_vers().equalsIgnoreCase("") &&
                         !getApp_updte_msg().equalsIgnoreCase("") );
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 모든 광고 사용가능 : 체크
    public boolean isCheckAllAdOn() {

        boolean check_on;

        // init
        check_on = false;

        // Only the exact value 1 counts; this is the same test that opens most of the other
        // isCheck methods.
        if (getAll_ad_start_on() == 1) {
            check_on = true;
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 볼트 모바일 광고 사용가능 : 체크
    public boolean isCheckVoltMobOn() {

        boolean check_on;

        // init
        check_on = false;

        // Not gated by all_ad_start_on: thrid_voltmob_ad_on at 1 returns true even while the
        // master switch is 0.
        if (getThrid_voltmob_ad_on() == 1) {
            check_on = true;
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 에니팝 광고 사용가능 : 체크
    public boolean isCheckAnyPopOn() {

        boolean check_on;

        // init
        check_on = false;

        // Like isCheckVoltMobOn, only thrid_anypop_ad_on is tested, and only exactly 1 counts.
        if (getThrid_anypop_ad_on() == 1) {
            check_on = true;
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 타겟 광고 사용가능 : 체크
    public boolean isCheckTargetAdOn() {

        boolean check_on;

        // init
        check_on = false;

        // Tests thrid_target_ad_on alone; the isCheckApp methods and isCheckGoogleAdForClosing
        // combine this same flag with the master switch.
        if (getThrid_target_ad_on() == 1) {
            check_on = true;
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 푸시 광고 사용가능 : 체크
    public boolean isCheckGarbeRioOn() {

        boolean check_on;

        // init
        check_on = false;

        // Reads thrid_push_ad_on, and like the other thrid_ checks it ignores the master switch.
        if (getThrid_push_ad_on() == 1) {
            check_on = true;
        }

        return check_on;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    /////
    ///// Getter / Setter - cast ad 정보를 바탕으로 값을 설정하거나, 생성된 값을 가져오는 역할
    /////
    /////////////////////////////////////////////////////////////////////////////////////////////

    public String getApp_updte_vers() {
        return app_updte_vers;
    }

    /**
     * Setters store the value as given; the isCheck methods call equalsIgnoreCase on most string
     * fields without a null test, so pass "" for unset, as getBean does through optString.
     */
    public void setApp_updte_vers(String app_updte_vers) {
        this.app_updte_vers = app_updte_vers;
    }

    /**
     * Holds the server's error code exactly as parsed; no method in this class branches on it.
     */
    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_package() {
        return app_package;
    }

    public void setApp_package(String app_package) {
        this.app_package = app_package;
    }

    public String getBrowser_cauly_banner_key() {
        return browser_cauly_banner_key;
    }

    public void setBrowser_cauly_banner_key(String browser_cauly_banner_key) {
        this.browser_cauly_banner_key = browser_cauly_banner_key;
    }

    public String getBrowser_inmobi_banner_id() {
        return browser_inmobi_banner_id;
    }

    public void setBrowser_inmobi_banner_id(String browser_inmobi_banner_id) {
        this.browser_inmobi_banner_id = browser_inmobi_banner_id;
    }

    public String getBrowser_inmobi_banner_key() {
        return browser_inmobi_banner_key;
    }

    public void setBrowser_inmobi_banner_key(String browser_inmobi_banner_key) {
        this.browser_inmobi_banner_key = browser_inmobi_banner_key;
    }

    public String getBrowser_admob_banner_id() {
        return browser_admob_banner_id;
    }

    public void setBrowser_admob_banner_id(String browser_admob_banner_id) {
        this.browser_admob_banner_id = browser_admob_banner_id;
    }

    public String getBrowser_admob_banner_key() {
        return browser_admob_banner_key;
    }

    public void setBrowser_admob_banner_key(String browser_admob_banner_key) {
        this.browser_admob_banner_key = browser_admob_banner_key;
    }

    public String getBrowser_focus_banner_key() {
        return browser_focus_banner_key;
    }

    public void setBrowser_focus_banner_key(String browser_focus_banner_key) {
        this.browser_focus_banner_key = browser_focus_banner_key;
    }

    public String getBrowser_web_banner_url() {
        return browser_web_banner_url;
    }

    public void setBrowser_web_banner_url(String browser_web_banner_url) {
        this.browser_web_banner_url = browser_web_banner_url;
    }

    /**
     * Feeds both the banner letter filter in the per-network banner checks and
     * isCheckBrowserBannerByConfig.
     */
    public String getBrowser_banner_order() {
        return browser_banner_order;
    }

    public void setBrowser_banner_order(String browser_banner_order) {
        this.browser_banner_order = browser_banner_order;
    }

    public String getBrowser_cauly_full_key() {
        return browser_cauly_full_key;
    }

    public void setBrowser_cauly_full_key(String browser_cauly_full_key) {
        this.browser_cauly_full_key = browser_cauly_full_key;
    }

    public String getBrowser_inmobi_full_id() {
        return browser_inmobi_full_id;
    }

    public void setBrowser_inmobi_full_id(String browser_inmobi_full_id) {
        this.browser_inmobi_full_id = browser_inmobi_full_id;
    }

    public String getBrowser_inmobi_full_key() {
        return browser_inmobi_full_key;
    }

    public void setBrowser_inmobi_full_key(String browser_inmobi_full_key) {
        this.browser_inmobi_full_key = browser_inmobi_full_key;
    }

    public String getBrowser_admob_full_id() {
        return browser_admob_full_id;
    }

    public void setBrowser_admob_full_id(String browser_admob_full_id) {
        this.browser_admob_full_id = browser_admob_full_id;
    }

    public String getBrowser_admob_full_key() {
        return browser_admob_full_key;
    }

    public void setBrowser_admob_full_key(String browser_admob_full_key) {
        this.browser_admob_full_key = browser_admob_full_key;
    }

    public String getBrowser_focus_full_key() {
        return browser_focus_full_key;
    }

    public void setBrowser_focus_full_key(String browser_focus_full_key) {
        this.browser_focus_full_key = browser_focus_full_key;
    }

    public String getBrowser_web_full_url() {
        return browser_web_full_url;
    }

    public void setBrowser_web_full_url(String browser_web_full_url) {
        this.browser_web_full_url = browser_web_full_url;
    }

    /**
     * Feeds the browser full-screen letter filter and isCheckBrowserFullByConfig; the banner order
     * is a separate field.
     */
    public String getBrowser_full_order() {
        return browser_full_order;
    }

    public void setBrowser_full_order(String browser_full_order) {
        this.browser_full_order = browser_full_order;
    }

    public String getGoogle_start_url() {
        return google_start_url;
    }

    public void setGoogle_start_url(String google_start_url) {
        this.google_start_url = google_start_url;
    }

    public String getApp_updte_packs() {
        return app_updte_packs;
    }

    public void setApp_updte_packs(String app_updte_packs) {
        this.app_updte_packs = app_updte_packs;
    }

    /**
     * This flag is the one isCheckGarbeRioOn tests.
     */
    public int getThrid_push_ad_on() {
        return thrid_push_ad_on;
    }

    public void setThrid_push_ad_on(int thrid_push_ad_on) {
        this.thrid_push_ad_on = thrid_push_ad_on;
    }

    public int getThrid_voltmob_ad_on() {
        return thrid_voltmob_ad_on;
    }

    public void setThrid_voltmob_ad_on(int thrid_voltmob_ad_on) {
        this.thrid_voltmob_ad_on = thrid_voltmob_ad_on;
    }

    /**
     * Read by isCheckBrowserBannerClose, where only exactly 1 counts.
     */
    public int getBrowser_banner_close_on() {
        return browser_banner_close_on;
    }

    public void setBrowser_banner_close_on(int browser_banner_close_on) {
        this.browser_banner_close_on = browser_banner_close_on;
    }

    public int getBrowser_start_ad_on() {
        return browser_start_ad_on;
    }

    public void setBrowser_start_ad_on(int browser_start_ad_on) {
        this.browser_start_ad_on = browser_start_ad_on;
    }

    public int getBrowser_close_ad_on() {
        return browser_close_ad_on;
    }

    public void setBrowser_close_ad_on(int browser_close_ad_on) {
        this.browser_close_ad_on = browser_close_ad_on;
    }

    public String getOther_cauly_full_key() {
        return other_cauly_full_key;
    }

    public void setOther_cauly_full_key(String other_cauly_full_key) {
        this.other_cauly_full_key = other_cauly_full_key;
    }

    public String getOther_inmobi_full_id() {
        return other_inmobi_full_id;
    }

    public void setOther_inmobi_full_id(String other_inmobi_full_id) {
        this.other_inmobi_full_id = other_inmobi_full_id;
    }

    public String getOther_inmobi_full_key() {
        return other_inmobi_full_key;
    }

    public void setOther_inmobi_full_key(String other_inmobi_full_key) {
        this.other_inmobi_full_key = other_inmobi_full_key;
    }

    public String getOther_admob_full_id() {
        return other_admob_full_id;
    }

    public void setOther_admob_full_id(String other_admob_full_id) {
        this.other_admob_full_id = other_admob_full_id;
    }

    public String getOther_admob_full_key() {
        return other_admob_full_key;
    }

    public void setOther_admob_full_key(String other_admob_full_key) {
        this.other_admob_full_key = other_admob_full_key;
    }

    public String getOther_focus_full_key() {
        return other_focus_full_key;
    }

    public void setOther_focus_full_key(String other_focus_full_key) {
        this.other_focus_full_key = other_focus_full_key;
    }

    public String getOther_web_full_url() {
        return other_web_full_url;
    }

    public void setOther_web_full_url(String other_web_full_url) {
        this.other_web_full_url = other_web_full_url;
    }

    /**
     * Letter filter for the other-app per-network checks; empty means every configured network may
     * pass.
     */
    public String getOther_full_order() {
        return other_full_order;
    }

    public void setOther_full_order(String other_full_order) {
        this.other_full_order = other_full_order;
    }

    /**
     * Returned as stored text; this class does no parsing of it.
     */
    public String getOther_full_time_limited() {
        return other_full_time_limited;
    }

    public void setOther_full_time_limited(String other_full_time_limited) {
        this.other_full_time_limited = other_full_time_limited;
    }

    public int getOther_app_close_ad_on() {
        return other_app_close_ad_on;
    }

    public void setOther_app_close_ad_on(int other_app_close_ad_on) {
        this.other_app_close_ad_on = other_app_close_ad_on;
    }

    public int getOther_app_screen_on_ad_on() {
        return other_app_screen_on_ad_on;
    }

    public void setOther_app_screen_on_ad_on(int other_app_screen_on_ad_on) {
        this.other_app_screen_on_ad_on = other_app_screen_on_ad_on;
    }

    public String getBrowser_banner_close_time() {
        return browser_banner_close_time;
    }

    public void setBrowser_banner_close_time(String browser_banner_close_time) {
        this.browser_banner_close_time = browser_banner_close_time;
    }

    public String getApp_updte_msg() {
        return app_updte_msg;
    }

    public void setApp_updte_msg(String app_updte_msg) {
        this.app_updte_msg = app_updte_msg;
    }

    /**
     * The one placement flag tested with != 0 rather than == 1, in isCheckBrowserBannerAd.
     */
    public int getBrowser_banner_ad_on() {
        return browser_banner_ad_on;
    }

    public void setBrowser_banner_ad_on(int browser_banner_ad_on) {
        this.browser_banner_ad_on = browser_banner_ad_on;
    }

    /**
     * The master switch: most isCheck methods return false at once unless this returns exactly 1.
     */
    public int getAll_ad_start_on() {
        return all_ad_start_on;
    }

    /**
     * A bean made with new starts at 0, so every master-gated check is false until this is set to
     * 1; getBean sets it from the data object, not the outer one.
     */
    public void setAll_ad_start_on(int all_ad_start_on) {
        this.all_ad_start_on = all_ad_start_on;
    }

    /**
     * Second gate for the isCheckApp methods and isCheckGoogleAdForClosing, which need both this
     * and the master switch at 1.
     */
    public int getThrid_target_ad_on() {
        return thrid_target_ad_on;
    }

    public void setThrid_target_ad_on(int thrid_target_ad_on) {
        this.thrid_target_ad_on = thrid_target_ad_on;
    }

    /**
     * Read by isCheckAppBannerAd after the master and target gates.
     */
    public int getApp_banner_ad_on() {
        return app_banner_ad_on;
    }

    public void setApp_banner_ad_on(int app_banner_ad_on) {
        this.app_banner_ad_on = app_banner_ad_on;
    }

    public int getApp_start_ad_on() {
        return app_start_ad_on;
    }

    public void setApp_start_ad_on(int app_start_ad_on) {
        this.app_start_ad_on = app_start_ad_on;
    }

    public int getApp_exit_ad_on() {
        return app_exit_ad_on;
    }

    public void setApp_exit_ad_on(int app_exit_ad_on) {
        this.app_exit_ad_on = app_exit_ad_on;
    }

    /**
     * Must be non-empty together with the package list for isCheckGoogleAdForClosing to return
     * true.
     */
    public String getApp_close_google_url() {
        return app_close_google_url;
    }

    public void setApp_close_google_url(String app_close_google_url) {
        this.app_close_google_url = app_close_google_url;
    }

    /**
     * Only tested for emptiness in this class; its entries are not split or read here.
     */
    public String getApp_close_google_package_list() {
        return app_close_google_package_list;
    }

    public void setApp_close_google_package_list(String app_close_google_package_list) {
        this.app_close_google_package_list = app_close_google_package_list;
    }

    ////////////////////////////////////////////////
    // Target 어플 종료시 구글 광고 : 출력 가능 유무
    public boolean isCheckGoogleAdForClosing() {

        boolean check_on;

        // init
        check_on = false;

        // Needs the master switch and thrid_target_ad_on both at 1; app_exit_ad_on is not tested,
        // so this can be true while isCheckAppCloseAd is false.
        if (getAll_ad_start_on() == 1 && getThrid_target_ad_on() == 1) {

            // Both strings must be non-empty; an URL set with an empty package list returns false.
            if (!(getApp_close_google_url().equalsIgnoreCase("") ||
                  getApp_close_google_package_list().equalsIgnoreCase(""))) {
                check_on = true;
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 앱 : 종료 광고 : 출력 가능 유무
    public boolean isCheckAppCloseAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1 && getThrid_target_ad_on() == 1) {
            // After both gates, only app_exit_ad_on at exactly 1 makes this true.
            if (getApp_exit_ad_on() == 1) {
                check_on = true;
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 앱 : 배너 광고 : 출력 가능 유무
    public boolean isCheckAppBannerAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1 && getThrid_target_ad_on() == 1) {
            // After both gates, only app_banner_ad_on at exactly 1 makes this true.
            if (getApp_banner_ad_on() == 1) {
                check_on = true;
            }
        }

        return check_on;
    }

    ////////////////////////////////////////////////
    // 앱 : 시작 광고 : 출력 가능 유무
    public boolean isCheckAppStartAd() {

        boolean check_on;

        // init
        check_on = false;

        if (getAll_ad_start_on() == 1 && getThrid_target_ad_on() == 1) {
            // After both gates, only app_start_ad_on at exactly 1 makes this true.
            if (getApp_start_ad_on() == 1) {
                check_on = true;
            }
        }

        return check_on;
    }

    /**
     * Read by isCheckAnyPopOn, which ignores the master switch.
     */
    public int getThrid_anypop_ad_on() {
        return thrid_anypop_ad_on;
    }

    public void setThrid_anypop_ad_on(int thrid_anypop_ad_on) {
        this.thrid_anypop_ad_on = thrid_anypop_ad_on;
    }

    /**
     * 애드믹서 광고 key 가져오기
     */
    public String getAdmixer_key() {
        // May be null on a bean filled by hand; isCheckAdmixerAd tests for null before comparing
        // it.
        return admixer_key;
    }

    public void setAdmixer_key(String admixer_key) {
        this.admixer_key = admixer_key;
    }

    /**
     * Raw text; getCastConnMins turns it into minutes, giving 0 when it is unset, "0" or not an
     * integer.
     */
    public String getCast_conn_mins() {
        return cast_conn_mins;
    }

    public void setCast_conn_mins(String cast_conn_mins) {
        this.cast_conn_mins = cast_conn_mins;
    }

    /**
     * Raw text read by getBrimeTorDay, which returns 0 for null, empty, "0" or unparseable values.
     */
    public String getCast_ad_day() {
        return cast_ad_day;
    }

    public void setCast_ad_day(String cast_ad_day) {
        this.cast_ad_day = cast_ad_day;
    }

    /**
     * Raw text read by getVoltAdDay with the same fallback to 0.
     */
    public String getVolt_ad_day() {
        return volt_ad_day;
    }

    public void setVolt_ad_day(String volt_ad_day) {
        this.volt_ad_day = volt_ad_day;
    }

}
