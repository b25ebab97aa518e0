/* Stand-in server: the framework part's endpoints (see StubServer). */
package stubserver;

public class FrameworkRoutes implements StubServer.Routes {
    @Override
    public void register(StubServer server) {
    }
}
