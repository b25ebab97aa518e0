/*
 * Stand-in server: the hub part's endpoints (see StubServer).
 *
 * - The hub's configuration (RemoteLoader, setting "chubui.config.url", pointed here):
 *   ${stub.server}/chubui/config?appkey=<key> answers colors made from the key, the tracker key, the
 *   contents URL for the key and one "app" entry of type solbedor (its feed key). No key, no
 *   configuration (404).
 * - The hub's contents: ${stub.server}/chubui/contents?appkey=<key>, five items of that key.
 * - The app-install feed of the recommended apps (RecommendFetcher's host feed.recommend.example):
 *   /apps?key=&type=&count= answers up to count items of the key, four apps and three games. It
 *   fails (503) for no key, or while the setting "stub.hub.feed" is "fail".
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;

public class HubRoutes implements StubServer.Routes {
    private static final String[] CATEGORIES = {"도구", "사진", "음악", "교육", "게임", "게임", "게임"};

    /** A dark "#RRGGBB" made from the text. */
    private static String color(String text, int shift) {
        return String.format("#%06X", (text.hashCode() >>> shift) & 0x7F7F7F);
    }

    @Override
    public void register(StubServer server) {
        System.setProperty("chubui.config.url", server.url() + "/chubui/config");

        server.on(null, "/chubui/config", req -> {
            String key = req.param("appkey");
            if (key.isEmpty()) {
                req.send(404, "text/plain", "unknown app key");
                return;
            }
            req.json(new JSONObject()
                    .put("colors", new JSONArray().put(color(key, 0)).put(color(key, 1)))
                    .put("trackerKey", "tk-" + key)
                    .put("contentsUrl", server.url() + "/chubui/contents?appkey=" + URLEncoder.encode(key, "UTF-8"))
                    .put("entries", new JSONObject().put("app", new JSONArray().put(new JSONObject()
                            .put("type", "solbedor").put("label", "solbedor").put("count", 1).put("key", "sb-" + key))))
                    .toString());
        });

        server.on(null, "/chubui/contents", req -> {
            String key = req.param("appkey");
            JSONArray items = new JSONArray();
            for (int i = 1; i <= 5 && !key.isEmpty(); i++) {
                items.put(new JSONObject().put("title", key + " 콘텐츠 " + i)
                        .put("imageUrl", server.url() + "/img/" + color(key + i, 0).substring(1) + "_160x90.png")
                        .put("linkUrl", "http://contents.hub.example/" + key + "/" + i));
            }
            req.json(new JSONObject().put("items", items).toString());
        });

        server.on("feed.recommend.example", "/apps", req -> {
            String key = req.param("key");
            if (key.isEmpty() || "fail".equals(System.getProperty("stub.hub.feed"))) {
                req.send(503, "text/plain", "feed unavailable");
                return;
            }
            int count = Math.min(CATEGORIES.length, Integer.parseInt(req.param("count")));
            JSONArray items = new JSONArray();
            for (int i = 0; i < count; i++) {
                String icon = server.url() + "/img/" + color(key + i, 0).substring(1) + "_96x96.png";
                items.put(new JSONObject().put("title", key + " " + req.param("type") + " " + (i + 1))
                        .put("imageUrl", icon).put("iconUrl", icon).put("category", CATEGORIES[i])
                        .put("linkUrl", "market://details?id=example." + key + ".app" + (i + 1)));
            }
            req.json(new JSONObject().put("items", items).toString());
        });
    }
}
