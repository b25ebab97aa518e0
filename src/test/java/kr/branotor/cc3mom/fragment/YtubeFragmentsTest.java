/*
 * Hosts the video fragments in SubActivity against the stub server. The browser test drives the
 * HTML5WebView client's callbacks by hand to show and use its buttons, and the list test scrolls a
 * curated list until paging stops.
 */
package kr.branotor.cc3mom.fragment;

import static kr.branotor.cc3mom.MediaTestSupport.find;
import static kr.branotor.cc3mom.MediaTestSupport.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.SubActivity;
import kr.branotor.cc3mom.YTDListActivity;
import kr.branotor.cc3mom.ui.HTML5WebView;
import stubserver.MediaRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class YtubeFragmentsTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    /**
     * setClass turns an extras-only intent into one aimed at SubActivity before the activity is
     * built and set up.
     */
    private SubActivity host(Intent extras) {
        return Robolectric.buildActivity(SubActivity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), SubActivity.class)).setup().get();
    }

    @Test
    public void browserShowsItsButtonsOnAWatchPageAndOpensTheStreamList() {
        SubActivity activity = host(new Intent().putExtra("frag", "youtube").putExtra("title", "Youtube"));
        // The web view is found by its type anywhere in the window's decor view.
        HTML5WebView web = find(activity.getWindow().getDecorView(), HTML5WebView.class);
        View buttons = activity.findViewById(R.id.lay_btn);
        assertEquals("http://m.youtube.com", shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getSavePassword());
        // A resource loaded on the site's root page keeps lay_btn hidden.
        shadowOf(web).getWebViewClient().onLoadResource(web, "http://m.youtube.com/");
        assertEquals(View.GONE, buttons.getVisibility());

        // the page's link to a video
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.youtube.com/watch?v=dK5sNw8uXa1");
        shadowOf(web).getWebViewClient().onLoadResource(web, "http://m.youtube.com/yts/player.js");
        assertEquals(View.VISIBLE, buttons.getVisibility());
        pump(() -> MediaRoutes.hits("dK5sNw8uXa1") == 1);

        // tv_stream starts YTDListActivity in "stream" mode with the video id and the watch URL.
        activity.findViewById(R.id.tv_stream).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(YTDListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("stream", list.getStringExtra("act"));
        assertEquals("dK5sNw8uXa1", list.getStringExtra("yt_id"));
        assertEquals("http://m.youtube.com/watch?v=dK5sNw8uXa1", list.getStringExtra("yt_url"));
    }

    @Test
    public void curatedListPagesToItsEnd() {
        SubActivity activity = host(new Intent().putExtra("frag", "ytlist").putExtra("type", "music"));
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The list has 8 music videos and loads 4 per page, so the test first waits for the first
        // page.
        pump(() -> list.getAdapter().getItemCount() >= 4);
        // the stand-in has 8 music videos, 4 a page: the second page says there is no next one
        list.scrollToPosition(3);
        pump(() -> list.getAdapter().getItemCount() == 8);
        list.scrollToPosition(7);
        // After scrolling to the end, the test waits one second and checks that no third page was
        // added.
        final long end = System.currentTimeMillis() + 1000;
        pump(() -> System.currentTimeMillis() > end);
        assertEquals(8, list.getAdapter().getItemCount());
    }
}
