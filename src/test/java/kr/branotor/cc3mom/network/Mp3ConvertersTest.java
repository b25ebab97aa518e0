package kr.branotor.cc3mom.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.branotor.cc3mom.download.DownloadManager2;
import kr.co.selreren.util.Prefs;
import stubserver.Await;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Mp3ConvertersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Activity activity;
    String[] result;

    DownloadCallback callback = new DownloadCallback() {
        @Override
        public void onResult(String r, String msg) {
            result = new String[]{r, msg};
        }
    };

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Prefs.init(activity);
        Prefs.putString("down_folder", tmp.getRoot().getPath());
    }

    /** Polls the converter (its retries are 8 s apart) until it reports. */
    private void awaitResult() {
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return result != null;
        });
    }

    private String queuedUri() {
        Cursor c = new DownloadManager2(activity.getContentResolver(), activity.getPackageName())
                .query(new DownloadManager2.DownloadQuery());
        assertTrue(c.moveToFirst());
        String uri = c.getString(c.getColumnIndexOrThrow(DownloadManager2.COLUMN_URI));
        String local = c.getString(c.getColumnIndexOrThrow(DownloadManager2.COLUMN_LOCAL_URI));
        c.close();
        return uri + " -> " + local;
    }

    @Test
    public void embedConverterQueuesTheMp3OnceReady() {
        new EmbedMp3Downloader(activity, callback).start("cR7tMq2vZe4");
        awaitResult();
        assertEquals("S", result[0]);
        assertEquals("http://dl.yt-mp3.com/get/cR7tMq2vZe4.mp3 -> file://"
                + new File(tmp.getRoot(), "Morning_Coffee_Jazz.mp3").getPath(), queuedUri());
    }

    @Test
    public void ytmp3ConverterPollsItsStatusAndQueuesTheMp3() {
        new YtMp3Downloader(activity, callback).start("eJ2rBv6tWq9");
        awaitResult();
        assertEquals("S", result[0]);
        assertEquals("http://dl.ytmp3.com/get/eJ2rBv6tWq9.mp3 -> file://"
                + new File(tmp.getRoot(), "City_Lights_Song.mp3").getPath(), queuedUri());
    }
}
