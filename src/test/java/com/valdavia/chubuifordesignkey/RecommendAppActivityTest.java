/*
 * Starts RecommendAppActivity with an app key and checks how StubServer's feed fills it. The
 * header shows one app, the apps section has rows of three slots, and a separate section holds
 * games. Taps open a market link and log an event under the "Tracker2" tag. The "stub.hub.feed"
 * property makes the feed fail; tearDown clears it so it cannot carry into later tests.
 */
package com.valdavia.chubuifordesignkey;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdavia.app.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kr.branotor.cc3mom.R;
import stubserver.Await;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recommended apps, started by a host with its app key, from the stand-in's feed. */
@RunWith(RobolectricTestRunner.class)
public class RecommendAppActivityTest {
    /**
     * Each row has these three slots; a slot that is not VISIBLE holds no item.
     */
    private static final int[] SLOTS = {R.id.chubui_layout_recomapp_item_container1,
            R.id.chubui_layout_recomapp_item_container2, R.id.chubui_layout_recomapp_item_container3};

    @Before
    public void setUp() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.hub.feed");
    }

    private static RecommendAppActivity start(String appKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendAppActivity.class);
        intent.putExtra("contentshub_appkey", appKey);
        // setup() takes the activity through create, start and resume, so the feed request is made
        // here.
        return Robolectric.buildActivity(RecommendAppActivity.class, intent).setup().get();
    }

    /** The filled slots of the rows, in order. */
    private static List<View> items(ViewGroup rows) {
        // Walks the rows in order and, within each row, the slots in order, so an index follows
        // screen order. With four apps, the second row has one visible slot.
        List<View> items = new ArrayList<>();
        for (int r = 0; r < rows.getChildCount(); r++)
            for (int slot : SLOTS) {
                View v = rows.getChildAt(r).findViewById(slot);
                if (v.getVisibility() == View.VISIBLE) items.add(v);
            }
        return items;
    }

    private static String title(View item) {
        // The item's second child is its title view.
        return ((TextView) ((ViewGroup) item).getChildAt(1)).getText().toString();
    }

    private static List<String> events() {
        // Collects the messages of every "Tracker2" log line in order, so each tracked click adds
        // one entry.
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker2")) events.add(item.msg);
        return events;
    }

    @Test
    public void feedFillsHeaderAndRowsAndATapOpensTheLinkAndIsTracked() {
        RecommendAppActivity screen = start("reckey");
        TextView headerTitle = screen.findViewById(R.id.chubui_activity_recomapp_header_title_tv);
        // The header is filled only after the feed arrives, so the test waits for its title.
        Await.until(() -> headerTitle.length() > 0);

        assertEquals(Color.parseColor(AppConfig.getInstance(screen).getColors()[0]),
                ((ColorDrawable) screen.findViewById(R.id.chubui_activity_recomapp_titlebar).getBackground()).getColor());
        // the feed's four apps in two rows, its three games in one
        ViewGroup appRows = screen.findViewById(R.id.chubui_activity_recomapp_container1);
        ViewGroup gameRows = screen.findViewById(R.id.chubui_activity_recomapp_container2);
        assertEquals(2, appRows.getChildCount());
        assertEquals(1, gameRows.getChildCount());
        List<View> apps = items(appRows);
        HashSet<String> games = new HashSet<>();
        // Games are compared as a set because their order in the row is not fixed.
        for (View v : items(gameRows)) games.add(title(v));
        assertEquals(4, apps.size());
        assertEquals(new HashSet<>(Arrays.asList("sb-reckey app 5", "sb-reckey app 6", "sb-reckey app 7")), games);
        // The header shows one of the feed's apps, so only its prefix is fixed.
        assertTrue(headerTitle.getText().toString().startsWith("sb-reckey app "));

        String header = headerTitle.getText().toString();
        screen.findViewById(R.id.chubui_activity_recomapp_header_down_btn).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The market id ends with the number after the title's last space, so header "… app 3"
        // opens an id ending in app3.
        assertEquals("market://details?id=example.sb-reckey.app" + header.substring(header.lastIndexOf(' ') + 1), open.getDataString());
        // The header click is the first tracked event, logged with the "tk-" tracker key.
        assertEquals(Arrays.asList("tk-reckey: RecommendApp Header Click"), events());

        View app = apps.get(3);
        String title = title(app);
        app.performClick();
        open = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=example.sb-reckey.app" + title.substring(title.lastIndexOf(' ') + 1), open.getDataString());
        // A tap on the fourth app is logged as the second event, after the header click.
        assertEquals("tk-reckey: RecommendApp Cpi Solbedor Click", events().get(1));
    }

    @Test
    public void failedFeedHidesBothSections() {
        System.setProperty("stub.hub.feed", "fail");
        RecommendAppActivity screen = start("reckey");
        View appSection = screen.findViewById(R.id.chubui_activity_recomapp_layout_container1);
        View gameSection = screen.findViewById(R.id.chubui_activity_recomapp_layout_container2);
        // A failed feed hides both sections and leaves the rows and header title empty.
        Await.until(() -> appSection.getVisibility() == View.GONE && gameSection.getVisibility() == View.GONE);

        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.chubui_activity_recomapp_container1)).getChildCount());
        assertEquals(0, ((TextView) screen.findViewById(R.id.chubui_activity_recomapp_header_title_tv)).length());
    }
}
