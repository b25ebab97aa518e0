/*
 * Stand-in server: the sdks part's endpoints (see StubServer). The Solbedor init answer and its ad
 * page, the Focus M ad, BrimeTor's click analytics, and GarbeRio's landing page, click check and
 * intercept list.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkRoutes implements StubServer.Routes {
    /** The ad channels this stand-in sells, and how many impressions each has left per app. */
    private static final int[][] CHANNELS = {{1, 3}, {2, 2}, {3, 1}};

    private final AtomicInteger sdkSeq = new AtomicInteger();

    @Override
    public void register(StubServer server) {
        for (String host : new String[]{"sdk.live-server.example", "sdk.dev-server.example"}) {
            server.on(host, "/app/initialize", this::solbedorInit);
            server.on(host, "/SDK/ShowADBox", this::solbedorAdPage);
        }
        server.on("ad.focusm.kr", "/api2/ncpc_imp", this::focusAd);
        server.on("adserver.example", "/api/adclick_chk.php",
                r -> r.send(r.params.isEmpty() ? 400 : 200, "text/plain", r.params.isEmpty() ? "no" : "ok"));
        server.on(null, "/app/frame.php", this::garberioFrame);
        server.on(null, "/api/click_chk.php", r -> {
            boolean ok = !r.param("pack").isEmpty() && !r.param("title").isEmpty() && !r.param("pid").isEmpty();
            r.send(ok ? 200 : 400, "text/plain", ok ? "ok" : "no");
        });
        server.on(null, "/app/module/intercept_url.php", r -> r.json(new JSONObject()
                .put("intercept_url", new JSONArray().put("http://" + r.host + "/app/view.php"))
                .put("intercept_refe_url", new JSONArray().put("http://" + r.host + "/app/list.php"))
                .put("refer_count", 1).toString()));
    }

    /** Solbedor init: an app with a package name and a certification code gets its ad views. */
    private void solbedorInit(StubServer.Request r) throws Exception {
        JSONObject answer = new JSONObject();
        if (r.param("Package_Name").isEmpty() || r.param("Certification_Code").isEmpty()) {
            r.json(answer.put("Code", 401).put("Message", "Not valid Certification Code").toString());
            return;
        }
        JSONArray channels = new JSONArray();
        for (int[] channel : CHANNELS) {
            channels.put(new JSONObject().put("Channel", channel[0]).put("Count", channel[1]));
        }
        r.json(answer.put("Code", 200).put("SDK_SEQ", sdkSeq.incrementAndGet()).put("Channels", channels)
                .put("ViewInfo", new JSONArray().put(new JSONObject().put("ViewType", "FULLSIZE")
                        .put("Url", "https://" + r.host + "/SDK/ShowADBox"))).toString());
    }

    /** Solbedor ad page: an ad of the first usable channel (0: the house ad), named in tp:channel. */
    private void solbedorAdPage(StubServer.Request r) throws Exception {
        if (!r.param("SDK_SEQ").equals(String.valueOf(r.header("SDK_SEQ")))) {
            r.send(400, "text/plain", "SDK_SEQ header and parameter differ");
            return;
        }
        String channel = "0";
        for (String usable : r.param("usable_channel").split(",")) {
            if (!usable.isEmpty() && !usable.equals("0")) {
                channel = usable;
                break;
            }
        }
        r.html("<html><head><meta property=\"tp:channel\" content=\"" + channel + "\">"
                + "<script>function $(s){var e=document.querySelector(s);"
                + "return {attr:function(a){return e?e.getAttribute(a):null;}};}</script></head>"
                + "<body style=\"margin:0;min-height:" + escape(r.param("height")) + "px\">"
                + "<a href=\"https://" + r.host + "/SDK/ShowADBox?" + "channel=" + channel + "\">"
                + "Ad of channel " + channel + " for " + escape(r.param("Package_Name")) + " ("
                + escape(r.param("Orientation")) + ")</a></body></html>");
    }

    /** Focus M: an image ad (code 10) for a known media id on android, else code 20 and no html. */
    private void focusAd(StubServer.Request r) throws Exception {
        JSONObject ask = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
        String mid = ask.optString("mid");
        JSONObject answer = new JSONObject();
        if (mid.isEmpty() || !"android".equals(ask.optString("os"))) {
            r.json(answer.put("code", 20).put("html", "").toString());
            return;
        }
        String size = ask.optInt("adtype") == 1 ? "full" : "banner";
        r.json(answer.put("code", 10).put("html", "<html><body style=\"margin:0\"><a href=\"http://ad.focusm.kr/click?mid="
                + escape(mid) + "\"><img src=\"http://ad.focusm.kr/img/" + size + ".png\" width=\"100%\"></a>"
                + "</body></html>").toString());
    }

    /** GarbeRio landing page: the device's page, whose buttons call the "android" bridge. */
    private void garberioFrame(StubServer.Request r) throws Exception {
        String home = "http://" + r.host;
        r.html("<html><body><h3>Device " + escape(r.param("android_id")) + "</h3>"
                + "<p>Phone " + escape(r.param("pnumber")) + "</p>"
                + "<button onclick=\"alert(window.android.IsExistApp('com.android.chrome'))\">Chrome?</button>"
                + "<button onclick=\"window.android.GoToBrowser('" + home + "/app/view.php')\">Open</button>"
                + "<button onclick=\"window.android.FullscreenAD()\">Ad</button>"
                + "<button onclick=\"window.android.AppClose()\">Close</button></body></html>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}
