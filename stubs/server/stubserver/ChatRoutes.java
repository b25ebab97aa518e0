/* Stand-in server: the chat part's endpoints (see StubServer). */
package stubserver;

public class ChatRoutes implements StubServer.Routes {
    @Override
    public void register(StubServer server) {
    }
}
