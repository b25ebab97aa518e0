/*
 * Tests SearchActivity's search types, given as the extras stype Y, D and S with otype and
 * searchkey, against the StubServer's catalogue. It uses MediaTestSupport's per-test download
 * folder. Results are read through the activity's adapter and RecyclerView fields. title takes the
 * YtubeVo of a SECTION_1 binder, and rowView finds a child view in a row that has been laid out.
 * The download tests click a row's item_btn2 and check the newest queued download. They then run
 * DownloadService with runDownloads and read the first line of the saved file.
 */
package kr.branotor.cc3mom;

import static kr.branotor.cc3mom.MediaTestSupport.fileHead;
import static kr.branotor.cc3mom.MediaTestSupport.newestDownload;
import static kr.branotor.cc3mom.MediaTestSupport.pump;
import static kr.branotor.cc3mom.MediaTestSupport.runDownloads;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.branotor.cc3mom.vo.YtubeVo;
import kr.co.selreren.ui.recycler.Section;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public TemporaryFolder tmp = MediaTestSupport.downFolder();

    private SearchActivity search(String stype, String otype, String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("stype", stype).putExtra("otype", otype).putExtra("searchkey", key);
        // setup runs the activity through resume, so the search for searchkey starts from the
        // intent alone.
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private TextView rowView(SearchActivity activity, int position, int id) {
        return (TextView) activity.recyclerView.getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    private String title(SearchActivity activity, int position) {
        return ((YtubeVo) activity.adapter.getBinders(Section.SECTION_1).get(position).getData()).getTitle();
    }

    @Test
    public void eachSearchTypeFindsCatalogueItemsAndPagesOnScroll() {
        for (String stype : new String[]{"Y", "D", "S"}) {
            // "song" is in 7 titles of the stand-in's catalogue, which answers 4 a page
            final SearchActivity activity = search(stype, "", "song");
            // Waits for the first page of 4. Scrolling to its last row, position 3, loads the next
            // page and brings the total to 4 + 3 = 7.
            pump(() -> activity.adapter.getItemCount() >= 4);
            activity.recyclerView.scrollToPosition(3);
            pump(() -> activity.adapter.getItemCount() == 7);
            // stype is the assertion message, so a failure names its search type. The titles at 0
            // and 6 show that both pages arrived in order.
            assertEquals(stype, "Spring Rain Song", title(activity, 0));
            assertEquals(stype, "Autumn Leaves Song", title(activity, 6));
        }
    }

    @Test
    public void tooShortQueryIsRefusedWithItsToast() {
        final SearchActivity activity = search("Y", "", "jazz");
        // "jazz" has one match, so the list has settled before the query is changed.
        pump(() -> activity.adapter.getItemCount() == 1);
        // A one-character query is refused with the toast checked next. "piano" then replaces the
        // list with its single match.
        activity.searchView.setQuery("a", true);
        assertEquals("2자이상 입력해 주십시오.", ShadowToast.getTextOfLatestToast());
        activity.searchView.setQuery("piano", true);
        pump(() -> activity.adapter.getItemCount() == 1 && "Winter Piano Song".equals(title(activity, 0)));
    }

    @Test
    public void dailymotionQualityPickDownloadsTheChosenStream() throws Exception {
        final SearchActivity activity = search("D", "", "jazz");
        pump(() -> activity.adapter.getItemCount() == 1);
        // On a D-type row, item_btn2 opens a dialog listing the qualities the video offers.
        rowView(activity, 0, R.id.item_btn2).performClick();
        pump(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // this video has no HD stream: high, normal, low
        assertEquals(3, dialog.getListView().getCount());
        assertEquals("일반화질", dialog.getListView().getItemAtPosition(1));
        // Position 1 picks the second entry. Its stream is queued to the title's name with
        // underscores for spaces and an .mp4 extension.
        dialog.getListView().performItemClick(null, 1, 1);
        File mp4 = new File(tmp.getRoot(), "Morning_Coffee_Jazz.mp4");
        assertEquals("http://www.dailymotion.com/cdn/H264-512x384/video/xcr7tmq.mp4 -> file://" + mp4.getPath(),
                newestDownload(activity));
        // runDownloads gives every recorded service start to DownloadService and waits until it
        // stops itself, so the file is complete before it is read.
        runDownloads();
        // The file's first line names the video and the stream format, which shows that the chosen
        // stream was the one fetched.
        assertEquals("STUB-MEDIA xcr7tmq H264-512x384", fileHead(mp4));
    }

    @Test
    public void soundcloudTrackDownloadsAsMp3() throws Exception {
        final SearchActivity activity = search("S", "", "piano");
        pump(() -> activity.adapter.getItemCount() == 1);
        // item_sub shows the track length as minutes and seconds.
        assertEquals("3:41", rowView(activity, 0, R.id.item_sub).getText().toString());
        // On an S-type row the button queues the track's stream directly as an .mp3, with no
        // quality dialog.
        rowView(activity, 0, R.id.item_btn2).performClick();
        File mp3 = new File(tmp.getRoot(), "Winter_Piano_Song.mp3");
        assertEquals("http://api.soundcloud.com/tracks/1008/stream -> file://" + mp3.getPath(), newestDownload(activity));
        runDownloads();
        assertEquals("STUB-MEDIA Winter Piano Song soundcloud", fileHead(mp3));
    }
}
