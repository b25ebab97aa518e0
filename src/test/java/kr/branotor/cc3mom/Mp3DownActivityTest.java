/*
 * Tests Mp3DownActivity's two converter paths against the StubServer, picked by the "type" extra A
 * or B together with a video "code". It uses MediaTestSupport's per-test download folder rule.
 * convert builds the screen, pumps the main looper until the screen finishes itself, and checks
 * the start toast. Each test then reads the newest queued download's source and target from
 * AppDownloadManager.
 */
package kr.branotor.cc3mom;

import static kr.branotor.cc3mom.MediaTestSupport.newestDownload;
import static kr.branotor.cc3mom.MediaTestSupport.pump;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class Mp3DownActivityTest {
    @Rule
    public TemporaryFolder tmp = MediaTestSupport.downFolder();

    /** Converts the video, the converter's retries (8 s apart) running, until the screen closes. */
    private Mp3DownActivity convert(String type, String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mp3DownActivity.class)
                .putExtra("type", type).putExtra("code", code);
        final Mp3DownActivity activity = Robolectric.buildActivity(Mp3DownActivity.class, intent).setup().get();
        // pump moves the looper clock on in 500 ms steps, so the converter's delayed retries run
        // without real waiting.
        pump(activity::isFinishing);
        // The toast is checked only after the screen has finished, so it must be the latest toast
        // shown during the whole conversion.
        assertEquals("다운로드를 시작합니다.", ShadowToast.getTextOfLatestToast());
        return activity;
    }

    @Test
    public void embedConverterPathAQueuesTheMp3() {
        Mp3DownActivity activity = convert("A", "cR7tMq2vZe4");
        // The target file lies in the rule's temporary folder, which the rule stored as the Prefs
        // down_folder.
        assertEquals("http://dl.yt-mp3.com/get/cR7tMq2vZe4.mp3 -> file://"
                + new File(tmp.getRoot(), "Morning_Coffee_Jazz.mp3").getPath(), newestDownload(activity));
    }

    @Test
    public void ytmp3PathBPollsItsStatusAndQueuesTheMp3() {
        Mp3DownActivity activity = convert("B", "eJ2rBv6tWq9");
        assertEquals("http://dl.ytmp3.com/get/eJ2rBv6tWq9.mp3 -> file://"
                + new File(tmp.getRoot(), "City_Lights_Song.mp3").getPath(), newestDownload(activity));
    }
}
