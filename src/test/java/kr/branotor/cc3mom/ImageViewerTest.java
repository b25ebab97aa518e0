/*
 * Checks the image viewer screen under Robolectric. It builds ImageViewerActivity from an intent
 * holding an "imgs" list of three StubServer image URLs and a start "position". It then reads the
 * ViewPager and the header title to see the "n/total" counter follow the pager, and Back finish
 * the screen.
 */
package kr.branotor.cc3mom;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.selreren.app.ImageViewerActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The image viewer a page opens ("imgviewer"): it pages through the images, "n/total" on top. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    @Test
    public void pagesThroughTheImages() {
        String base = StubServer.start().url() + "/img/";
        ArrayList<String> imgs = new ArrayList<>(Arrays.asList(base + "ff0000_40x30.png", base + "00ff00_40x30.png", base + "0000ff_40x30.png"));
        // The "position" extra counts from zero, so 1 selects the second of the three images, and
        // the title reads "2/3".
        Intent intent = new Intent().putStringArrayListExtra("imgs", imgs).putExtra("position", 1);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        TextView title = viewer.findViewById(R.id.header_title);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", title.getText().toString());

        // The title is read right after each setCurrentItem, with no looper idle, so the counter
        // changes within the page change itself. Item 2 gives "3/3" and item 0 gives "1/3".
        pager.setCurrentItem(2);
        assertEquals("3/3", title.getText().toString());
        pager.setCurrentItem(0);
        assertEquals("1/3", title.getText().toString());

        // The header's back button finishes the viewer instead of paging back.
        viewer.findViewById(R.id.header_back).performClick();
        assertTrue(viewer.isFinishing());
    }
}
