/*
 * Stand-in for the remote servers the app calls (its own API server, the ad, SDK, media and
 * keyboard hosts): a small HTTP server on loopback, started by the tests and by the start command.
 * Each part of the app registers its endpoints from its own Routes class (see ROUTES). Answers are
 * computed from the request.
 *
 * How the app reaches it, without any change to the hosts the code names:
 * - the app's own API server: the system property "stub.server" (read by ApiRequestFactory);
 * - any other http host: the JVM proxy settings http.proxyHost/http.proxyPort point at this server,
 *   which serves the absolute URI of a proxied request by its host and path;
 * - any https URL: a URL stream handler factory installed at start maps https://host/path to
 *   http://host/path through the same proxy.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    /** The parts' route classes; each registers its endpoints in register(). */
    private static final String[] ROUTES = {
            "stubserver.FrameworkRoutes", "stubserver.AdRoutes", "stubserver.SdkRoutes",
            "stubserver.ChatRoutes", "stubserver.MediaRoutes", "stubserver.DownloadRoutes",
            "stubserver.AppRoutes", "stubserver.KeyboardRoutes", "stubserver.HubRoutes"};

    public interface Routes {
        void register(StubServer server);
    }

    public interface Handler {
        void handle(Request request) throws Exception;
    }

    private static final class Route {
        final String host, path;
        final Handler handler;

        Route(String host, String path, Handler handler) {
            this.host = host;
            this.path = path;
            this.handler = handler;
        }
    }

    private static StubServer instance;
    private static URL defaultHttpsContext;

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::dispatch);
        http.start();
    }

    /** Starts the server once (per class loader) and points the JVM's settings at it. */
    public static synchronized StubServer start() {
        if (instance != null) return instance;
        try {
            instance = new StubServer();
            for (String name : ROUTES) {
                ((Routes) Class.forName(name).getDeclaredConstructor().newInstance()).register(instance);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        int port = instance.port();
        System.setProperty("stub.server", "http://localhost:" + port);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", Integer.toString(port));
        installHttpsHandler();
        return instance;
    }

    private static void installHttpsHandler() {
        try {
            defaultHttpsContext = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    String port = System.getProperty("http.proxyPort");
                    if (port == null) return new URL(defaultHttpsContext, u.toString()).openConnection();
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", Integer.parseInt(port)));
                    // "|" (Plan11's keyword separator) is percent-encoded: the JDK server refuses it in a request line
                    return new URL("http", u.getHost(), u.getPort(), u.getFile().replace("|", "%7C")).openConnection(proxy);
                }
            });
        } catch (Error | IOException alreadySet) {
            // Another class loader of this JVM installed it; it reads the port from the properties.
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL of the app's own API server. */
    public String url() {
        return "http://localhost:" + port();
    }

    /**
     * Serves requests whose path starts with the given prefix. host null matches any host (the
     * app's own server is reached directly as localhost); otherwise the proxied request's host.
     * The longest matching prefix wins.
     */
    public synchronized StubServer on(String host, String pathPrefix, Handler handler) {
        routes.add(new Route(host, pathPrefix, handler));
        return this;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Route best = null;
        synchronized (this) {
            for (Route r : routes) {
                boolean hostOk = r.host == null || r.host.equalsIgnoreCase(request.host);
                if (hostOk && request.path.startsWith(r.path)
                        && (best == null || r.path.length() > best.path.length()
                        || (r.path.length() == best.path.length() && best.host == null))) {
                    best = r;
                }
            }
        }
        try {
            if (best == null) request.send(404, "text/plain", "no stand-in for " + request.host + request.path);
            else best.handler.handle(request);
        } catch (Exception e) {
            request.send(500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** One request: its host, path, parameters (query and form), uploaded files and headers. */
    public static final class Request {
        public final String method, host, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public final byte[] body;
        private final HttpExchange exchange;
        private boolean sent;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String h = exchange.getRequestURI().getHost();
            if (h == null) h = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
            host = h;
            path = exchange.getRequestURI().getRawPath();
            parseQuery(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The parameter's value, or "" when absent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public void send(int status, String contentType, byte[] data) throws IOException {
            if (sent) return;
            sent = true;
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }

        public void send(int status, String contentType, String text) throws IOException {
            send(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        public void json(String json) throws IOException {
            send(200, "application/json; charset=utf-8", json);
        }

        public void html(String html) throws IOException {
            send(200, "text/html; charset=utf-8", html);
        }

        /** Serves data whole or, for a "Range: bytes=from-[to]" request, the asked part (206). */
        public void file(byte[] data, String contentType) throws IOException {
            String range = header("Range");
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (range == null || !range.startsWith("bytes=")) {
                send(200, contentType, data);
                return;
            }
            String[] fromTo = range.substring(6).split("-", -1);
            int from = Integer.parseInt(fromTo[0].trim());
            int to = fromTo.length > 1 && !fromTo[1].trim().isEmpty() ? Integer.parseInt(fromTo[1].trim()) : data.length - 1;
            if (from >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(416, contentType, new byte[0]);
                return;
            }
            to = Math.min(to, data.length - 1);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(data, from, part, 0, part.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            send(206, contentType, part);
        }

        private void parseQuery(String query) throws IOException {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void parseMultipart(String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                String name = head.replaceFirst("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=\"")) {
                    files.put(name, bytes);
                    fileNames.put(name, head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"));
                } else {
                    params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
