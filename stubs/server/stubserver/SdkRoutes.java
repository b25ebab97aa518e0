/* Stand-in server: the sdk part's endpoints (see StubServer). */
package stubserver;

public class SdkRoutes implements StubServer.Routes {
    @Override
    public void register(StubServer server) {
    }
}
