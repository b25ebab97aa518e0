/*
 * Stand-in server: the keyboard part's endpoints (see StubServer).
 *
 * - The keyboard's remote configuration (RemoteConfig, setting "finead.config.url", pointed here):
 *   ${stub.server}/finead/keyboard/config?app=<package> answers the ad networks' codes, made from
 *   the app's package, and their ratios from the server's settings: the system property
 *   "stub.finead.<network>" (neov, plan11, mkloud, realClickSSP, valuePotion, altelin), else the
 *   default below; "stub.finead.notification" (true) is the keyboard's notification switch. No app,
 *   no configuration (404).
 * - Keyword ads: one ad for each keyword sent, its key made from the keyword
 *   (op.keyword-match.co.kr neov list and status; ssl.alldrive.co.kr plan11 list and status). An ad
 *   is live while the server has handed it out (in this run) and it has not been withdrawn with
 *   KeyboardRoutes.withdraw(key).
 * - Web banners: imp.mklaud.com/ad (an ad page for an id, else a move to the pass-back URL),
 *   the RealClick banner script of the configuration (ssp.realclick.example/banner.js) and the
 *   ValuePotion web SDK (campaigns-assets-vp.daumcdn.net/websdk/vp-latest.min.js).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class KeyboardRoutes implements StubServer.Routes {
    private static final String[][] RATIOS = {
            {"neov", "30"}, {"plan11", "30"}, {"mkloud", "15"}, {"realClickSSP", "10"}, {"valuePotion", "15"}, {"altelin", "0"}};
    private static final Set<String> LIVE = ConcurrentHashMap.newKeySet();

    /** The provider has ended the ad: its status answers dead from now on. */
    public static void withdraw(String adKey) {
        LIVE.remove(adKey);
    }

    private static String key(String prefix, String keyword) {
        String key = prefix + Integer.toHexString(keyword.hashCode());
        LIVE.add(key);
        return key;
    }

    @Override
    public void register(StubServer server) {
        System.setProperty("finead.config.url", server.url() + "/finead/keyboard/config");

        server.on(null, "/finead/keyboard/config", req -> {
            String app = req.param("app");
            if (app.isEmpty()) {
                req.send(404, "text/plain", "unknown app");
                return;
            }
            String code = app.substring(app.lastIndexOf('.') + 1);
            JSONObject platforms = new JSONObject();
            for (int i = 0; i < RATIOS.length; i++) {
                platforms.put(RATIOS[i][0], new JSONObject()
                        .put("platformRatio", Integer.parseInt(System.getProperty("stub.finead." + RATIOS[i][0], RATIOS[i][1])))
                        .put("platformPriority", i + 1));
            }
            platforms.getJSONObject("neov").put("cddtc", "kbd-" + code);
            platforms.getJSONObject("plan11").put("pid", "p-" + code);
            platforms.getJSONObject("mkloud").put("s_no", "s-" + code);
            platforms.getJSONObject("realClickSSP").put("bannerScript",
                    "<script type=\"text/javascript\" src=\"http://ssp.realclick.example/banner.js?code=rc-" + code + "\"></script>");
            platforms.getJSONObject("valuePotion").put("client_id", "vp-" + code);
            platforms.getJSONObject("altelin").put("appkey", "ak-" + code).put("unitid", "unit-" + code);
            JSONObject set = new JSONObject().put("xButtonSuspendTerm", 3600000).put("keywordAdAppKey", code)
                    .put("adConfigurationUnits", new JSONObject().put("banner", new JSONObject().put("platforms", platforms)));
            req.json(new JSONObject()
                    .put("keyboardConfiguration", new JSONObject()
                            .put("enableNotification", Boolean.parseBoolean(System.getProperty("stub.finead.notification", "true"))))
                    .put("adConfigurationSet", set).toString());
        });

        server.on("op.keyword-match.co.kr", "/banner_adlist_api.asp", req -> {
            JSONArray ads = new JSONArray();
            if (!req.param("cddtc").isEmpty()) {
                for (String keyword : req.param("tagkwd").split(",")) {
                    if (keyword.isEmpty()) continue;
                    String adkey = key("NV", keyword);
                    ads.put(new JSONObject().put("adkey", adkey).put("title", keyword + " 특가 모음").put("thumbnail", "")
                            .put("click_url", "http://op.keyword-match.co.kr/click.asp?adkey=" + adkey));
                }
            }
            req.json(ads.toString());
        });
        server.on("op.keyword-match.co.kr", "/banner_adstatus_api.asp", req -> {
            String adkey = req.param("tagkwd");
            req.json(new JSONArray().put(new JSONObject().put("adkey", adkey).put("status", LIVE.contains(adkey) ? "1" : "0")).toString());
        });

        server.on("ssl.alldrive.co.kr", "/_proc/ad_json_m.asp", req -> {
            JSONArray items = new JSONArray();
            int count = req.param("cnt").isEmpty() ? 1 : Integer.parseInt(req.param("cnt"));
            if (!req.param("pid").isEmpty()) {
                for (String word : req.param("qlist").split("\\|")) {
                    if (word.isEmpty() || items.length() >= count) continue;
                    String uid = key("P", word);
                    items.put(new JSONObject().put("Uid", uid).put("Title", word + " 할인")
                            .put("Thumbnail", System.getProperty("stub.server") + "/img/1565C0_64x64.png")
                            .put("AdUrl", "https://ssl.alldrive.co.kr/_proc/click.asp?id=" + uid));
                }
            }
            req.json(new JSONObject().put("AdCnt", items.length()).put("items", items).toString());
        });
        server.on("ssl.alldrive.co.kr", "/_proc/ad_json_m_check.asp", req ->
                req.json(new JSONObject().put("AdCnt", LIVE.contains(req.param("id")) ? 1 : 0).toString()));

        server.on("imp.mklaud.com", "/ad", req -> {
            String id = req.param("id");
            if (id.isEmpty()) {
                req.html("<html><body><script>location.href='" + req.param("pburl") + "';</script></body></html>");
            } else {
                req.html("<html><body style=\"margin:0\"><a href=\"http://imp.mklaud.com/click?id=" + id
                        + "\" style=\"display:block;height:50px;background:#FFE082;color:#212121\">MKloud ad " + id + "</a></body></html>");
            }
        });
        server.on("ssp.realclick.example", "/banner.js", req -> {
            String code = req.param("code");
            if (code.isEmpty()) {
                req.send(200, "application/javascript", "alert('no ad');");
            } else {
                req.send(200, "application/javascript", "document.write('<a href=\"http://ssp.realclick.example/click?code=" + code
                        + "\" style=\"display:block;height:50px;background:#B3E5FC\">RealClick ad " + code + "</a>');");
            }
        });
        server.on("campaigns-assets-vp.daumcdn.net", "/websdk/vp-latest.min.js", req ->
                req.send(200, "application/javascript", "var VP={clientId:'',init:function(o){VP.clientId=o.clientId||'';},"
                        + "ad:function(id,placement,w,h,opts){var filled=VP.clientId.length>0;if(filled){"
                        + "document.getElementById(id).innerHTML='<a href=\"https://campaigns-assets-vp.daumcdn.net/click?client='+VP.clientId"
                        + "+'&placement='+placement+'\" style=\"display:block;height:'+h+'px;background:#C8E6C9\">ValuePotion ad</a>';}"
                        + "opts.callback(filled);}};"));
    }
}
