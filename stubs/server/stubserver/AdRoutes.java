/*
 * Stand-in server: the ad part's endpoints (see StubServer).
 *
 * AD_CHECK (GET, act = the placement) answers {"item":{"bar":..,"front":..,"end":..,"ad":..}}: for
 * each key, a comma list of network names (cauly, tad, adlib, tnk, admixer, adpie, solbedor, info,
 * brimetor) taken from the server's settings: the system property "stub.ad.<act>.<key>", else
 * "stub.ad.<key>", else the default below. An empty list means no ad for that key.
 */
package stubserver;

import kr.co.selreren.app.ApiRequestFactory;

import org.json.JSONObject;

public class AdRoutes implements StubServer.Routes {
    private static final String[][] DEFAULTS = {
            {"bar", "cauly,tad,adlib"}, {"front", "admixer,cauly"}, {"end", "info"}, {"ad", "tnk,cauly"}};

    @Override
    public void register(StubServer server) {
        server.on(null, ApiRequestFactory.Endpoint.AD_CHECK.toString(), req -> {
            String act = req.param("act");
            JSONObject item = new JSONObject();
            for (String[] d : DEFAULTS) {
                item.put(d[0], System.getProperty("stub.ad." + act + "." + d[0], System.getProperty("stub.ad." + d[0], d[1])));
            }
            req.json(new JSONObject().put("item", item).toString());
        });
    }
}
