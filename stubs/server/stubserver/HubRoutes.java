/* Stand-in server: the hub part's endpoints (see StubServer). */
package stubserver;

public class HubRoutes implements StubServer.Routes {
    @Override
    public void register(StubServer server) {
    }
}
