/*
 * Stand-in server: the download part's files, served whole or by Range (see StubServer).
 * /dl/bytes?size=N[&delay=ms]: N bytes of a fixed pattern (bytes(N)); delay holds a request
 * without Range that long before answering, so a test can pause the download meanwhile.
 * /dl/sample.aac: one second of a 440 Hz tone, AAC in an mp4 container (made with ffmpeg).
 * Any other /dl/ name: 404.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;

public class DownloadRoutes implements StubServer.Routes {

    /** The body of /dl/bytes?size=size. */
    public static byte[] bytes(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + i / 256);
        }
        return data;
    }

    /** The body of /dl/sample.aac (also the stand-in YouTube's AAC stream). */
    static byte[] sample() throws IOException {
        try (InputStream in = DownloadRoutes.class.getResourceAsStream("sample.aac")) {
            return in.readAllBytes();
        }
    }

    @Override
    public void register(StubServer server) {
        server.on(null, "/dl/", req -> {
            if (req.path.equals("/dl/bytes")) {
                if (req.header("Range") == null && !req.param("delay").isEmpty()) {
                    Thread.sleep(Long.parseLong(req.param("delay")));
                }
                req.file(bytes(Integer.parseInt(req.param("size"))), "application/octet-stream");
            } else if (req.path.equals("/dl/sample.aac")) {
                req.file(sample(), "audio/mp4");
            } else {
                req.send(404, "text/plain", "no such file");
            }
        });
    }
}
