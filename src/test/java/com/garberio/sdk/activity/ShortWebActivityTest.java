/*
 * Robolectric tests of ShortWebActivity, opened with a url and a title extra. It loads a frame
 * page under that url, adding the device id and a phone-number parameter. It exposes a JavaScript
 * bridge named "android" that answers only while the page last started is on the HOME host. The
 * bridge reports installed apps, opens the browser, launches apps, closes the screen and asks for
 * a full-screen ad, and bridge calls from a background thread are handled on the main thread. Two
 * settings in the package-named preferences switch on URL interception and the exit behaviour, so
 * each test writes them before open().
 */
package com.garberio.sdk.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;

import stubserver.Await;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShortWebActivityTest {
    /**
     * The url extra; the bridge answers only pages on this host.
     */
    private static final String HOME = "http://push.garberio.example";
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        StubServer.start();
        // Granted before any activity opens, since the frame URL with its pnumber parameter is
        // built at startup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The file where the activity's switches are read, written by tests before open().
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("kr.branotor.cc3mom", Context.MODE_PRIVATE);
    }

    private ShortWebActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortWebActivity.class)
                .putExtra("url", HOME).putExtra("title", "News");
        return Robolectric.buildActivity(ShortWebActivity.class, intent).setup().get();
    }

    /**
     * Reads a private field of ShortWebActivity by reflection, so the tests can check state that
     * has no getter.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = ShortWebActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void loadsItsFramePageAndAnswersTheBridge() throws Exception {
        ShortWebActivity activity = open();
        WebView webView = (WebView) activity.getWindow().getDecorView().findViewWithTag("push_activity_webview");
        String url = shadowOf(webView).getLastLoadedUrl();
        // The frame URL is HOME + "/app/frame.php" with the android_id parameter first and
        // pnumber=NONE last; a failure shows the URL that was loaded.
        assertTrue(url, url.startsWith(HOME + "/app/frame.php?android_id=") && url.endsWith("&pnumber=NONE"));
        // Fetches the frame page from the stub server; the \A delimiter makes next() return the
        // whole body.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(page.next().contains("window.android.AppClose()"));
        }

        // The bridge checks the page last started, so the client's callback is called by hand with
        // the frame URL.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null); // the web view shows it
        ShortWebActivity.NativeJavaScriptInterface bridge =
                (ShortWebActivity.NativeJavaScriptInterface) shadowOf(webView).getJavascriptInterface("android");
        // The test app's own package counts as installed; an unknown package does not.
        assertTrue(bridge.IsExistApp("kr.branotor.cc3mom"));
        assertFalse(bridge.IsExistApp("com.not.installed"));
        bridge.GoToBrowser(HOME + "/app/view.php");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(HOME + "/app/view.php", browser.getDataString());
        bridge.RunApp("com.not.installed"); // no launch intent: nothing starts
        assertNull(shadowOf(activity).getNextStartedActivity());
        bridge.AppClose();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageOfAnotherHostGetsNoAnswerFromTheBridge() {
        ShortWebActivity activity = open();
        WebView webView = (WebView) activity.getWindow().getDecorView().findViewWithTag("push_activity_webview");
        // The page that started last is on another host, so every bridge call below has no effect,
        // even for the installed package.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://news.example/story.html", null);
        ShortWebActivity.NativeJavaScriptInterface bridge =
                (ShortWebActivity.NativeJavaScriptInterface) shadowOf(webView).getJavascriptInterface("android");
        assertFalse(bridge.IsExistApp("kr.branotor.cc3mom"));
        bridge.GoToBrowser("http://news.example/other.html");
        assertNull(shadowOf(activity).getNextStartedActivity());
        bridge.AppClose();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theFullscreenAdCallOfThePageShowsItsAdOnTheMainThread() throws Exception {
        ShortWebActivity activity = open();
        WebView webView = (WebView) activity.getWindow().getDecorView().findViewWithTag("push_activity_webview");
        shadowOf(webView).getWebViewClient().onPageStarted(webView, HOME + "/app/frame.php", null);
        ShortWebActivity.NativeJavaScriptInterface bridge =
                (ShortWebActivity.NativeJavaScriptInterface) shadowOf(webView).getJavascriptInterface("android");
        Throwable[] failed = new Throwable[1];
        Thread bridgeThread = new Thread(bridge::FullscreenAD); // page calls come on a bridge thread
        // An exception on the bridge thread would not fail the test by itself, so it is captured
        // and asserted null.
        bridgeThread.setUncaughtExceptionHandler((t, e) -> failed[0] = e);
        bridgeThread.start();
        bridgeThread.join();
        assertNull(failed[0]);
        // Runs the work the bridge posted to the main thread.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse((Boolean) field(activity, "mInterstitialAdOk")); // an interstitial was asked for
    }

    @Test
    public void theInterceptListComesFromTheHomeAndItsUrlsBringAnAdAfterTheReferrals() throws Exception {
        // Switches interception on; the URL list is then fetched from HOME in the background, and
        // the test waits for mIsUrlIntercept.
        prefs.edit().putInt("is_iframe_intercept_ad", 1).commit();
        ShortWebActivity activity = open();
        Await.until(() -> (Boolean) field(activity, "mIsUrlIntercept"));
        WebView webView = (WebView) activity.getWindow().getDecorView().findViewWithTag("push_activity_webview");
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();

        client.shouldInterceptRequest(webView, HOME + "/app/view.php"); // no referral yet
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // true means no interstitial has been asked for yet.
        assertTrue((Boolean) field(activity, "mInterstitialAdOk"));
        // list.php comes first here, and the view.php that follows then brings the ad.
        client.shouldInterceptRequest(webView, HOME + "/app/list.php");
        client.shouldInterceptRequest(webView, HOME + "/app/view.php");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse((Boolean) field(activity, "mInterstitialAdOk")); // an interstitial was asked for
    }

    @Test
    public void yesOnTheExitQuestionClosesAlsoWhenAnAdRunsFirst() {
        // This switch makes the screen run an ad before it closes.
        prefs.edit().putInt("is_close_after_run_ad", 1).commit();
        ShortWebActivity activity = open();
        // Back opens the exit question instead of closing at once.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Closing can come after the ad step, so the test waits for it rather than asserting at
        // once.
        Await.until(activity::isFinishing);
    }
}
