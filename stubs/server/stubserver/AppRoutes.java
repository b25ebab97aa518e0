/* Stand-in server: the app part's endpoints (see StubServer). */
package stubserver;

public class AppRoutes implements StubServer.Routes {
    @Override
    public void register(StubServer server) {
    }
}
