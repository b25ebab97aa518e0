/*
 * Starts ContentsHubActivity with the exact intent that ShareHelper.openHub builds, after putting
 * a hub key in Prefs. StubServer answers the network calls. Each test checks one path. A key loads
 * AppConfig and fills the list, a content_url extra opens that link at once, and an empty key
 * loads nothing.
 */
package com.valdavia.chubuifordesignkey;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valdavia.app.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.media.ShareHelper;
import kr.co.selreren.util.Prefs;
import stubserver.Await;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contents hub, started as ShareHelper.openHub starts it, with the stand-in's configuration and contents. */
@RunWith(RobolectricTestRunner.class)
public class ContentsHubActivityTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    /** The intent ShareHelper.openHub starts from a screen, with the hub key that the launch check stored. */
    private static Intent openHub(String hubKey) {
        // Prefs must be initialised before put, and openHub reads the stored key.
        Prefs.init(RuntimeEnvironment.getApplication());
        Prefs.put("hub", hubKey);
        // openHub needs a running activity to start from; the started intent is taken from that
        // host's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper.openHub(host, "");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ContentsHubActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void appKeyLoadsConfigurationAndListsContents() {
        ContentsHubActivity hub = Robolectric.buildActivity(ContentsHubActivity.class, openHub("hubkey")).setup().get();
        RecyclerView list = hub.findViewById(R.id.chubui_activity_contentshub_listview);
        // Loading is asynchronous, so the test waits until the adapter is set and at least one row
        // is laid out.
        Await.until(() -> list.getAdapter() != null && list.getChildCount() > 0);

        AppConfig config = AppConfig.getInstance(hub);
        // After a successful load shouldLoadRemote is false, and the tracker key is the hub key
        // prefixed with "tk-".
        assertFalse(config.shouldLoadRemote());
        assertEquals("tk-hubkey", config.getTrackerKey());
        // The status bar takes the first configured colour, and the progress view is hidden once
        // the list is shown.
        assertEquals(Color.parseColor(config.getColors()[0]), hub.getWindow().getStatusBarColor());
        assertEquals(View.GONE, hub.findViewById(R.id.chubui_activity_contentshub_progress).getVisibility());
        assertEquals(5, list.getAdapter().getItemCount());

        View first = list.getChildAt(0);
        assertEquals("hubkey 콘텐츠 1", ((TextView) first.findViewById(R.id.chubui_item_contents_title_tv)).getText().toString());
        // Clicking a row opens that content's link as an ACTION_VIEW intent.
        first.performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://contents.hub.example/hubkey/1", open.getDataString());
    }

    @Test
    public void contentUrlOpensItsLinkAlsoOnASecondIntent() {
        // content_url opens its link during setup even with an empty hub key.
        ActivityController<ContentsHubActivity> controller = Robolectric.buildActivity(ContentsHubActivity.class,
                openHub("").putExtra("content_url", "http://contents.hub.example/first")).setup();
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://contents.hub.example/first", open.getDataString());

        // newIntent on the running activity opens the second link too, so handling it does not
        // happen only in onCreate.
        controller.newIntent(openHub("").putExtra("content_url", "http://contents.hub.example/second"));
        assertEquals("http://contents.hub.example/second", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void noAppKeyLoadsNothing() throws Exception {
        ContentsHubActivity hub = Robolectric.buildActivity(ContentsHubActivity.class, openHub("")).setup().get();
        // The sleep lets any background request finish, and idling the main looper runs any posted
        // result before the checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(((RecyclerView) hub.findViewById(R.id.chubui_activity_contentshub_listview)).getAdapter());
        // Without a key, nothing is loaded, so the list has no adapter and AppConfig still has no
        // colours.
        assertTrue(AppConfig.getInstance(hub).shouldLoadRemote());
        assertNull(AppConfig.getInstance(hub).getColors());
    }
}
