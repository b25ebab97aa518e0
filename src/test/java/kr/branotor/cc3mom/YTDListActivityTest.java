/*
 * Tests YTDListActivity, which lists the formats of the video given by the "yt_id" and "yt_url"
 * extras. streams builds it with act "download" or "stream" and waits for all five rows. The test
 * downloads the medium MP4 row, then the AAC row, which ends as an .mp3. It then opens the same
 * video in stream mode and checks that a row starts a view intent on the stream URL with its MIME
 * type.
 */
package kr.branotor.cc3mom;

import static kr.branotor.cc3mom.MediaTestSupport.fileHead;
import static kr.branotor.cc3mom.MediaTestSupport.newestDownload;
import static kr.branotor.cc3mom.MediaTestSupport.pump;
import static kr.branotor.cc3mom.MediaTestSupport.runDownloads;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Await;


@RunWith(RobolectricTestRunner.class)
public class YTDListActivityTest {
    @Rule
    public TemporaryFolder tmp = MediaTestSupport.downFolder();

    private YTDListActivity streams(String act, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YTDListActivity.class)
                .putExtra("act", act).putExtra("yt_url", "http://m.youtube.com/watch?v=" + id).putExtra("yt_id", id);
        final YTDListActivity activity = Robolectric.buildActivity(YTDListActivity.class, intent).setup().get();
        // hd720, medium and small video with sound, then AAC and OGG audio
        pump(() -> activity.adapter.getItemCount() == 5);
        return activity;
    }

    @Test
    public void downloadsOneFormatAndStreamsAnother() throws Exception {
        YTDListActivity activity = streams("download", "aqz1Kd9QvB0");
        assertEquals("Spring Rain Song", activity.titleView.getText().toString());
        android.view.View medium = activity.recyclerView.getLayoutManager().findViewByPosition(1);
        // Row 1 is the medium video. Its info line gives the container, the frame size and the
        // file size.
        assertEquals("MP4 640x360 - 24 KB", ((TextView) medium.findViewById(R.id.tv_info)).getText().toString());
        // In "download" mode a row click queues that stream into down_folder under the title, with
        // underscores for spaces.
        medium.performClick();
        File mp4 = new File(tmp.getRoot(), "Spring_Rain_Song.mp4");
        assertEquals("http://redirector.googlevideo.com/videoplayback?id=aqz1Kd9QvB0&itag=18 -> file://" + mp4.getPath(),
                newestDownload(activity));
        // Runs DownloadService to its end so the file is complete before its first line is read.
        runDownloads();
        assertEquals("STUB-MEDIA aqz1Kd9QvB0 itag 18", fileHead(mp4));
        // the AAC stream ends as an mp3
        activity.recyclerView.getLayoutManager().findViewByPosition(3).performClick();
        runDownloads();
        File mp3 = new File(tmp.getRoot(), "Spring_Rain_Song.mp3");
        // The AAC file becomes an .mp3 after its download, so the test polls until the .mp3 exists
        // and the .aac is gone.
        Await.until(() -> mp3.exists() && !new File(tmp.getRoot(), "Spring_Rain_Song.aac").exists());

        // A second screen for the same video in "stream" mode: a row click starts playback instead
        // of a download.
        activity = streams("stream", "aqz1Kd9QvB0");
        activity.recyclerView.getLayoutManager().findViewByPosition(2).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://redirector.googlevideo.com/videoplayback?id=aqz1Kd9QvB0&itag=36", play.getDataString());
        // Row 2, the small video, carries the 3GPP MIME type on its view intent.
        assertEquals("video/3gpp", play.getType());
    }
}
