/* Stand-in server: the download part's endpoints (see StubServer). */
package stubserver;

public class DownloadRoutes implements StubServer.Routes {
    @Override
    public void register(StubServer server) {
    }
}
