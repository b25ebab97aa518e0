/* Stand-in server: the keyboard part's endpoints (see StubServer). */
package stubserver;

public class KeyboardRoutes implements StubServer.Routes {
    @Override
    public void register(StubServer server) {
    }
}
