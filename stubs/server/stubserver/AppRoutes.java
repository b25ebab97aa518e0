/* Stand-in server: the app part's endpoints (see StubServer): the home, end and own-ad web pages. */
package stubserver;

public class AppRoutes implements StubServer.Routes {
    @Override
    public void register(StubServer server) {
        // MY_MAIN: the portal home page; its links call the app through window.android
        server.on(null, "/page/main", req -> req.html("<html><head><title>cc3mom</title></head><body>"
                + "<h3>cc3mom " + req.param("ver") + " (" + req.param("lang") + ")</h3>"
                + "<p><a href=\"javascript:android.action('ytlist','{\\\"type\\\":\\\"\\\",\\\"title\\\":\\\"Top\\\"}')\">Top</a></p>"
                + "<p><a href=\"javascript:android.action('ytsearch','{\\\"keyword\\\":\\\"music\\\"}')\">Search</a></p>"
                + "</body></html>"));
        // MY_END: the end dialog's page; "exit" hands an empty link to the app, which exits
        server.on(null, "/page/end", req -> req.html("<html><body><p>" + req.param("pkg") + "</p>"
                + "<p><a href=\"javascript:android.action('finish','')\">Exit</a></p></body></html>"));
        // MY_AD: the own-ad page, an ad for the asking package with a store link
        server.on(null, "/page/ad", req -> req.html("<html><body><h3>" + req.param("pkg") + "</h3>"
                + "<p><a href=\"market://details?id=" + req.param("pkg") + "\">Install</a></p></body></html>"));
    }
}
