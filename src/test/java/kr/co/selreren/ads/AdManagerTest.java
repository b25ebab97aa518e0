/*
 * Drives AdManager on a bare Robolectric activity whose FrameLayout container records the class of
 * every view added to it, so each test can assert which banner networks were tried and in what
 * order. Each placement's bar, front and end network lists are set as system properties under a
 * stub.ad prefix. The helpers then replay the app's call order: create the manager, set the
 * container, request the front ad, and load the config. Time moves only through the main looper,
 * so delayed retries run when a test calls wait or idle. Give-up and show counters such as A_98
 * and A_99 are read back through ActivityLogger.
 */
package kr.co.selreren.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.admixer.AdView;
import com.fsn.cauly.CaulyAdView;
import com.rentanix.adlib.AdlibAdViewContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.branotor.cc3mom.AppAdActivity;
import kr.branotor.cc3mom.R;
import kr.co.selreren.app.ActivityLogger;
import kr.co.selreren.app.ApiRequestFactory.Endpoint;
import kr.co.selreren.util.Prefs;
import stubserver.Await;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdManager driven on a screen as AppActivity.loadAd and handleExit drive it, with AD_CHECK from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private Activity activity;
    private FrameLayout container;
    private AdManager adManager;
    /**
     * Holds the classes of views added to the container, in order, including views removed later.
     * Assertions compare against this list, not against the current children.
     */
    private final List<Class<?>> banners = new ArrayList<Class<?>>();

    @Before
    public void setUp() {
        // Prefs and ActivityLogger are bound to the test's application before any test sets myad
        // or reads a counter.
        StubServer.start();
        Prefs.init(RuntimeEnvironment.getApplication());
        ActivityLogger.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // The listener records each addition even when the view is removed afterwards, so a banner
        // that failed still leaves its class in banners.
        container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                banners.add(child.getClass());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /** The placement's config on the stand-in server: bar, front, end lists. */
    private static void config(String placement, String bar, String front, String end) {
        System.setProperty("stub.ad." + placement + ".bar", bar);
        System.setProperty("stub.ad." + placement + ".front", front);
        System.setProperty("stub.ad." + placement + ".end", end);
    }

    /** As AppActivity.loadAd. */
    private AdManager startAd(String placement) {
        adManager = new AdManager(activity, placement);
        adManager.setAdContainer(container);
        // showFrontAd is called before loadConfig, in the same order AppActivity.loadAd uses, so
        // the front request is made while adConfig is still null.
        adManager.showFrontAd("front");
        adManager.loadConfig();
        return adManager;
    }

    /** As AppActivity.loadAd; returns once the config has arrived and the looper is idle. */
    private void loadAd(String placement) {
        final AdManager manager = startAd(placement);
        // The config arrives asynchronously, so the test polls adConfig and then idles the looper
        // to run whatever was posted when it arrived.
        Await.until(() -> manager.adConfig != null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As AppActivity.handleExit. */
    private void handleExit() {
        // Above state 2 the end ad is requested and the screen stays open until that ad closes. At
        // 2 or below the activity finishes at once.
        if (adManager.getAdState() > 2) {
            adManager.showFrontAd("end");
        } else {
            activity.finish();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock by the given number of seconds, running any delayed retries
     * that fall due in that span.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void bannerRotatesThroughFailingNetworksAndRetriesUntilOneFills() {
        // In rotate every bar network fails. Only cauly and admixer add a view, and each is
        // removed again, so banners gets two entries and the container ends up empty.
        config("rotate", "tad,cauly,admixer", "", "");
        config("replaced", "adlib", "", "");
        // A screen that replaces its manager (a GChatMainActivity tab) tears the old one down
        // before its config has arrived: that config starts nothing.
        final AdManager stale = startAd("replaced");
        stale.destroyAll();
        loadAd("rotate");
        // Waiting for the stale manager's config and then idling shows that its arrival added no
        // adlib view to banners.
        Await.until(() -> stale.adConfig != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.<Class<?>>asList(CaulyAdView.class, AdView.class), banners);
        assertEquals(0, container.getChildCount());

        // After five seconds the whole bar chain is retried once, which adds the same two failed
        // views again.
        wait(5);
        assertEquals(Arrays.<Class<?>>asList(CaulyAdView.class, AdView.class, CaulyAdView.class, AdView.class), banners);

        adManager.destroyAll();
        banners.clear();
        config("fill", "cauly,adlib,tad", "", "");
        loadAd("fill");
        // In fill, cauly fails and adlib fills. Twenty seconds later nothing more has been tried
        // and the adlib view is still the only child.
        wait(20);
        assertEquals(Arrays.<Class<?>>asList(CaulyAdView.class, AdlibAdViewContainer.class), banners);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdlibAdViewContainer);
    }

    @Test
    public void frontChainGivesUpAfterItsAttemptsAndTheEndAdThenFinishes() {
        config("cap", "", "tad,cauly,admixer", "tad");
        loadAd("cap");
        // Two seconds in, the front chain is still trying: the state is 1 and A_98 has not counted
        // a give-up yet.
        wait(2);
        assertEquals(1, adManager.getAdState());
        assertEquals(0, ActivityLogger.loadInt("A_98", 0));

        // Three networks allow 11 attempts: the third pass gives up.
        wait(2);
        // State 9 follows the front chain's give-up, which is counted once in A_98. With myad
        // unset, no own-ad screen opens and the activity does not finish.
        assertEquals(9, adManager.getAdState());
        assertEquals(1, ActivityLogger.loadInt("A_98", 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Attempts add up over the manager's life, so the end ad gives up at once and finishes.
        handleExit();
        // The end chain's give-up raises A_98 to 2, and the screen then finishes.
        assertEquals(2, ActivityLogger.loadInt("A_98", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endAdFinishesTheScreenWhenClosed() {
        config("end", "", "", "tnk,info");
        loadAd("end");
        // After the config has loaded the state is above 2, so handleExit shows the end ad instead
        // of finishing.
        handleExit();

        // The end ad opens as an AdInfoPop activity, which is built from the captured intent as
        // the system would build it.
        Intent pop = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdInfoPop.class.getName(), pop.getComponent().getClassName());
        ActivityController<AdInfoPop> popup = Robolectric.buildActivity(AdInfoPop.class, pop).setup();
        // While the popup is open the state is 3 and A_99 has counted one end-ad show; the screen
        // underneath has not finished yet.
        assertEquals(3, adManager.getAdState());
        assertEquals(1, ActivityLogger.loadInt("A_99", 0));
        assertFalse(activity.isFinishing());

        // Closing the popup and destroying it is what finishes the screen underneath.
        popup.get().findViewById(R.id.iv_close).performClick();
        popup.destroy();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ownAdScreenOpensWhenTheChainGivesUpAndMyadIsY() {
        // With myad set to Y, a front chain of a single tad network that gives up within four
        // seconds opens the own-ad screen instead.
        Prefs.putString("myad", "Y");
        config("own", "", "tad", "");
        loadAd("own");
        wait(4);

        Intent own = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppAdActivity.class.getName(), own.getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // the app server's own-ad page above the close button, which closes the screen
        AppAdActivity ownAd = Robolectric.buildActivity(AppAdActivity.class, own).setup().get();
        // The own-ad page must be the MY_AD endpoint with a query string, and that query must
        // carry this app's package name.
        String page = shadowOf((WebView) ownAd.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(page, page.startsWith(Endpoint.MY_AD.getUrl() + "?") && page.contains("pkg=" + ownAd.getPackageName()));
        ownAd.findViewById(R.id.btn_close).performClick();
        assertTrue(ownAd.isFinishing());
    }
}
