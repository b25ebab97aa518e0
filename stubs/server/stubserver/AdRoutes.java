/* Stand-in server: the ad part's endpoints (see StubServer). */
package stubserver;

public class AdRoutes implements StubServer.Routes {
    @Override
    public void register(StubServer server) {
    }
}
