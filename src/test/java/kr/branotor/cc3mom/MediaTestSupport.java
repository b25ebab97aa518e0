package kr.branotor.cc3mom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import kr.branotor.cc3mom.download.AppDownloadManager;
import kr.branotor.cc3mom.download.DownloadService;
import kr.co.selreren.util.Prefs;
import stubserver.Await;
import stubserver.StubServer;

/** Helpers of the media part's screen tests. */
public final class MediaTestSupport {
    private MediaTestSupport() {
    }

    /** A new download folder (Prefs down_folder) for each test, with the stand-in server started. */
    public static TemporaryFolder downFolder() {
        return new TemporaryFolder() {
            @Override
            protected void before() throws Throwable {
                super.before();
                StubServer.start();
                Prefs.init(RuntimeEnvironment.getApplication());
                Prefs.putString("down_folder", getRoot().getPath());
            }
        };
    }

    /** Runs the main looper, the clock moving on (layout frames, retries), until cond holds. */
    public static void pump(Callable<Boolean> cond) {
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return cond.call();
        });
    }

    /** "uri -> local_uri" of the newest queued download. */
    public static String newestDownload(Activity activity) {
        Cursor c = new AppDownloadManager(activity.getContentResolver(), activity.getPackageName())
                .query(new AppDownloadManager.DownloadQuery());
        try {
            assertTrue("a download is queued", c.moveToFirst());
            return c.getString(c.getColumnIndexOrThrow(AppDownloadManager.COLUMN_URI)) + " -> "
                    + c.getString(c.getColumnIndexOrThrow(AppDownloadManager.COLUMN_LOCAL_URI));
        } finally {
            c.close();
        }
    }

    /** Runs DownloadService for each start the app asked for, as the system would, to its end. */
    public static void runDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        final ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        Intent intent;
        int startId = 0;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.get().onStartCommand(intent, 0, ++startId);
        }
        final int last = startId;
        Await.until(() -> shadowOf(service.get()).getStopSelfId() == last);
    }

    /** The first line of a downloaded file (the stand-in's media files name themselves there). */
    public static String fileHead(File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        return new String(data, 0, Math.min(data.length, 60), StandardCharsets.UTF_8).split("\n")[0];
    }

    /** The first view of the given class under root. */
    public static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }
}
