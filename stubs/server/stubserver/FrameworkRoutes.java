/*
 * Stand-in server: the framework part's endpoints (see StubServer and
 * kr.co.selreren.app.ApiRequestFactory.Endpoint): the launch check, usage statistics, push
 * registration, install referrer, file upload, images and the update package. Each request is kept (last(path)) as the real
 * server would store it.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FrameworkRoutes implements StubServer.Routes {
    private static final Map<String, StubServer.Request> LAST = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger();

    /** The last request the server got on this path, or null. */
    public static StubServer.Request last(String path) {
        return LAST.get(path);
    }

    @Override
    public void register(StubServer server) {
        // APP_CHECK: the server flags for this version. "stub.app_check" picks the case the launch
        // shows: none (default), notice (an alert), update (a newer version in the store) or apk (a
        // newer package to download, /app/cc3mom-<last>.apk, with its MD5). The contents hub's key is
        // "stub.app_check.hub" (default cc3mom), the own-ad flag "stub.app_check.myad" (default N).
        server.on(null, "/app/check", req -> {
            LAST.put(req.path, req);
            int ver = parseInt(req.param("ver"));
            String mode = System.getProperty("stub.app_check", "none");
            boolean newer = "update".equals(mode) || "apk".equals(mode);
            StringBuilder json = new StringBuilder("{\"err\":\"N\",\"err_msg\":\"\"");
            json.append(",\"last\":").append(newer ? ver + 1 : ver);
            json.append(",\"ver_name\":\"1.").append(newer ? ver + 1 : ver).append("\"");
            json.append(",\"fake\":\"N\",\"hub\":").append(MediaRoutes.q(System.getProperty("stub.app_check.hub", "cc3mom")))
                    .append(",\"myad\":").append(MediaRoutes.q(System.getProperty("stub.app_check.myad", "N")));
            json.append(",\"islog\":\"Y\",\"brimetor\":\"N\",\"finead\":\"N\",\"infoc\":\"N\"");
            if ("update".equals(mode)) {
                json.append(",\"update\":{\"type\":\"update\",\"title\":\"Update\",\"message\":\"Version ")
                        .append(ver + 1).append(" is out.\",\"url\":\"market://details?id=").append(req.param("pkg"))
                        .append("\",\"ok\":\"update\",\"close\":\"finish\",\"cancel\":\"finish\",\"fmd5\":\"\"}");
            } else if ("apk".equals(mode)) {
                String apk = "/app/cc3mom-" + (ver + 1) + ".apk";
                json.append(",\"update\":{\"type\":\"update\",\"title\":\"Update\",\"message\":\"Version ")
                        .append(ver + 1).append(" is out.\",\"url\":\"").append(System.getProperty("stub.server")).append(apk)
                        .append("\",\"ok\":\"update\",\"close\":\"finish\",\"cancel\":\"finish\",\"fmd5\":\"")
                        .append(md5(apk(apk))).append("\"}");
            } else if ("notice".equals(mode)) {
                json.append(",\"alert\":{\"type\":\"notice\",\"title\":\"Notice\",\"message\":\"Hello ")
                        .append(req.param("lang")).append("-").append(req.param("ctr"))
                        .append("\",\"url\":\"\",\"ok\":\"ok\",\"close\":\"\",\"cancel\":\"\",\"fmd5\":\"\"}");
            }
            req.json(json.append("}").toString());
        });
        // The update package of the "apk" case: bytes made from its name, its MD5 in the answer above.
        server.on(null, "/app/cc3mom-", req -> req.file(apk(req.path), "application/vnd.android.package-archive"));
        // AD_LOG: stores the statistics and answers their log id ("end" or "asm" mode).
        server.on(null, "/ad/log", req -> {
            LAST.put(req.path, req);
            boolean ok = req.param("mode").equals("end") || req.param("mode").equals("asm");
            req.json(ok ? "{\"err\":\"N\",\"err_msg\":\"\",\"log_id\":\"" + req.param("mode") + "-" + IDS.incrementAndGet() + "\"}"
                    : "{\"err\":\"Y\",\"err_msg\":\"unknown mode\"}");
        });
        // GCM_REG and APP_REF: stored; the app reads no answer.
        server.on(null, "/app/gcm_reg", req -> {
            LAST.put(req.path, req);
            req.json("{\"err\":\"" + (req.param("registration_id").isEmpty() ? "Y" : "N") + "\",\"err_msg\":\"\"}");
        });
        server.on(null, "/app/ref", req -> {
            LAST.put(req.path, req);
            req.json("{\"err\":\"N\",\"err_msg\":\"\",\"utm_source\":\"" + req.param("utm_source") + "\"}");
        });
        // UPFILE: keeps the file "upfile" and answers its URL, served under /file/up/.
        server.on(null, "/file/upload", req -> {
            LAST.put(req.path, req);
            byte[] data = req.files.get("upfile");
            if (data == null) {
                req.json("{\"err\":\"Y\",\"err_msg\":\"no file\",\"key\":\"" + req.param("key") + "\"}");
                return;
            }
            String name = IDS.incrementAndGet() + "_" + req.fileNames.get("upfile");
            UPLOADS.put(name, data);
            req.json("{\"err\":\"N\",\"err_msg\":\"\",\"key\":\"" + req.param("key") + "\",\"upfile\":\""
                    + System.getProperty("stub.server") + "/file/up/" + name + "\"}");
        });
        // Images: /img/RRGGBB_WxH.png is a PNG of that color and size (AppImage, Glide).
        server.on(null, "/img/", req -> {
            Matcher m = Pattern.compile("/img/([0-9a-fA-F]{6})_(\\d+)x(\\d+)\\.png")
                    .matcher(req.path);
            if (!m.matches()) {
                req.send(404, "text/plain", "no such image");
                return;
            }
            BufferedImage image = new BufferedImage(Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(Integer.parseInt(m.group(1), 16)));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            req.send(200, "image/png", out.toByteArray());
        });
        server.on(null, "/file/up/", req -> {
            byte[] data = UPLOADS.get(req.path.substring("/file/up/".length()));
            if (data == null) req.send(404, "text/plain", "no such file");
            else req.file(data, "application/octet-stream");
        });
    }

    /** 8 KB computed from the package's path. */
    private static byte[] apk(String path) {
        byte[] data = new byte[8192];
        byte[] name = path.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) data[i] = (byte) (name[i % name.length] + i / name.length);
        return data;
    }

    private static String md5(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
