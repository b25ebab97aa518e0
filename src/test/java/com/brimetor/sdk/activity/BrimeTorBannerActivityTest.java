/*
 * Robolectric tests of BrimeTorBannerActivity, driven by a config JSON stored under
 * CONSTANT_SDK_CONFIG. With a working config, the activity fills a tagged container with one
 * WebView per network and rotates the loaded ones. The close button hides the banner and records a
 * stop time. A stop time still inside the close time keeps the banner hidden, and an error config
 * finishes the activity with no network at all. The tests share static state, a parsed config and
 * a ban flag, and setUp resets both before each test.
 */
package com.brimetor.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brimetor.sdk.config.Config;
import com.brimetor.sdk.instance.ActivityDB;
import com.brimetor.sdk.kits.ToolKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import stubserver.Await;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrimeTorBannerActivityTest {
    /**
     * Only the web-banner network loads this URL, which is how banner(...) tells its WebView apart
     * from the others.
     */
    private static final String WEB_URL = "http://banner.example/ad.html";
    private Context app;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        ActivityDB.getInstance().setConfigBean(null); // the parsed config is kept per process
        // Static flag: the hidden-banner test leaves it true, and it would carry into later tests.
        Config.BROWSER_BANNER_BANED = false;
    }

    /**
     * Writes the config the activity reads at startup. error 0 lets the banner run and 3 blocks
     * it; closeTime is the delay before a closed banner may come back, and with "30" a stop ten
     * minutes old still hides it while one forty minutes old does not.
     */
    private void config(int error, String closeTime) {
        ToolKit.setConfigString(app, "CONSTANT_SDK_CONFIG", "{\"error\":" + error + ",\"msg\":\"\",\"data\":{"
                + "\"all_ad_start_on\":1,\"browser_banner_ad_on\":1,\"browser_cauly_banner_key\":\"cauly-code\","
                + "\"browser_focus_banner_key\":\"focus-mid\",\"browser_web_banner_url\":\"" + WEB_URL + "\","
                + "\"browser_banner_order\":\"C=1:F=1:W=1\",\"browser_banner_close_on\":1,"
                + "\"browser_banner_close_time\":\"" + closeTime + "\"}}");
    }

    private static ViewGroup container(BrimeTorBannerActivity activity) {
        return (ViewGroup) activity.getWindow().getDecorView().findViewWithTag("banner_container");
    }

    /**
     * With web true, returns the WebView whose last loaded URL is WEB_URL; with false, the first
     * WebView that loaded something else. Returns null if there is none.
     */
    private static WebView banner(BrimeTorBannerActivity activity, boolean web) {
        ViewGroup container = container(activity);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof WebView && WEB_URL.equals(shadowOf((WebView) child).getLastLoadedUrl()) == web) {
                return (WebView) child;
            }
        }
        return null;
    }

    @Test
    public void rotatesTheLoadedNetworksByTheOrderAndStopsWhenTheUserClosesTheBanner() throws Exception {
        config(0, "30");
        ActivityController<BrimeTorBannerActivity> controller = Robolectric.buildActivity(BrimeTorBannerActivity.class).create();
        BrimeTorBannerActivity activity = controller.get();
        // The first rotation, due 6 s after onCreate on the banner's one scheduler thread, counts the
        // networks loaded by then: that thread is held until both ads are in, however slow the machine.
        CountDownLatch loaded = new CountDownLatch(1);
        // The scheduler runs one task at a time, so this blocking task holds back the rotation
        // queued after it until the latch opens.
        activity.scheduler.execute(() -> {
            try {
                loaded.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        WebView focus = banner(activity, false);
        WebView web = banner(activity, true);
        // Robolectric loads no pages, so the client's page-finished callback is called by hand to
        // mark the web banner as loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, WEB_URL); // the web banner page has loaded
        Await.until(() -> shadowOf(focus).getLastLoadDataWithBaseURL() != null); // and the Focus M ad from the stand-in
        loaded.countDown();
        // The ad HTML put into the other WebView contains an image tag.
        assertTrue(shadowOf(focus).getLastLoadDataWithBaseURL().data.contains("img src"));

        // the first ad in shows, then the rotation shows one network after the other
        WebView first = focus.getVisibility() == View.VISIBLE ? focus : web;
        WebView second = first == focus ? web : focus;
        Await.until(() -> second.getVisibility() == View.VISIBLE && first.getVisibility() == View.GONE);
        Await.until(() -> first.getVisibility() == View.VISIBLE && second.getVisibility() == View.GONE);

        View banner = activity.getWindow().getDecorView().findViewWithTag("banner_layout");
        // Closing hides the banner layout, stores the stop time and broadcasts an intent whose
        // action is that key's name.
        activity.getWindow().getDecorView().findViewWithTag("banner_close").performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(ToolKit.getConfigString(activity, "CONSTANT_BANNER_STOP_TIME").isEmpty());
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("CONSTANT_BANNER_STOP_TIME", sent.getAction());
        // After a pause and a looper idle the same view is still shown, so closing stopped the
        // rotation.
        Thread.sleep(2500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, first.getVisibility()); // no switch since
        assertEquals(View.GONE, second.getVisibility());
        controller.destroy();
        // Destroying the activity shuts its scheduler down.
        assertTrue(activity.scheduler.isShutdown());
    }

    @Test
    public void aClosedBannerStaysHiddenUntilItsCloseTimeHasPassed() {
        config(0, "30");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        // The stop time is stored as yyyyMMddHHmmss text; ten minutes ago is inside the 30-minute
        // close time.
        ToolKit.setConfigString(app, "CONSTANT_BANNER_STOP_TIME", format.format(new Date(System.currentTimeMillis() - 10 * 60000)));
        BrimeTorBannerActivity hidden = Robolectric.buildActivity(BrimeTorBannerActivity.class).setup().get();
        assertEquals(View.GONE, hidden.getWindow().getDecorView().findViewWithTag("banner_layout").getVisibility());
        // A hidden banner also sets the static ban flag.
        assertTrue(Config.BROWSER_BANNER_BANED);

        ToolKit.setConfigString(app, "CONSTANT_BANNER_STOP_TIME", format.format(new Date(System.currentTimeMillis() - 40 * 60000)));
        BrimeTorBannerActivity shown = Robolectric.buildActivity(BrimeTorBannerActivity.class).setup().get();
        assertEquals(View.VISIBLE, shown.getWindow().getDecorView().findViewWithTag("banner_close").getVisibility());
        // An expired stop time is erased and the ban flag is cleared.
        assertEquals("", ToolKit.getConfigString(app, "CONSTANT_BANNER_STOP_TIME"));
        assertFalse(Config.BROWSER_BANNER_BANED);
    }

    @Test
    public void aBlockedConfigFinishesAtEveryStartWithoutAnyNetwork() {
        config(3, "");
        for (int i = 0; i < 2; i++) { // the second start finds the config already parsed
            BrimeTorBannerActivity activity = Robolectric.buildActivity(BrimeTorBannerActivity.class).setup().get();
            assertTrue(activity.isFinishing());
            // A blocked config adds no network view to the container.
            assertEquals(0, container(activity).getChildCount());
        }
    }
}
