/*
 * Robolectric tests of the ad SDK: the ad dialog and its web view, SDK initialization, counting of
 * ad channels, and the paths that close the ad. HTTP requests go to a stub server through the
 * http.proxyPort property. setUp records that property and tearDown writes it back, because one
 * test points it at a closed port. The SDK singleton and the image cache are static, so each test
 * clears them by reflection or assignment. It also waits for AsyncTasks and main-looper work to
 * finish, before and after each test, so nothing started in one test lands in the next.
 */
package kr.solbedor.sdk.views;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.solbedor.image.cache.ImageCache;
import kr.solbedor.sdk.config.SdkConstants;
import kr.solbedor.sdk.core.SolbedorSdk;
import stubserver.Await;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SolbedorAdsTest {
    /**
     * The listener callbacks in the order they came: "shown", "error" and "closed" from the
     * dialog, and "init <code>" from initialize.
     */
    private final List<String> events = new ArrayList<>();
    private String proxyPort;

    @Before
    public void setUp() throws Exception {
        // Java evaluates the default argument before the call, so StubServer.start() runs on every
        // setUp, even when the property is already set.
        proxyPort = System.getProperty("http.proxyPort", String.valueOf(StubServer.start().port()));
        finishBackgroundTasks(); // an earlier test's init must not land after the reset below
        Field instance = SolbedorSdk.class.getDeclaredField("instance"); // the SDK keeps its init per process
        instance.setAccessible(true);
        // The field is static, so set(null, null) clears it; no test then sees the SDK state left
        // by another.
        instance.set(null, null);
        ImageCache.instance = null;
    }

    @After
    public void tearDown() {
        finishBackgroundTasks();
        System.setProperty("http.proxyPort", proxyPort);
    }

    /**
     * Runs the SDK's AsyncTasks (an init started by a view, the image cache's fetches) and their
     * results on the main looper to their end, so none finishes in a later test.
     */
    private static void finishBackgroundTasks() {
        // THREAD_POOL_EXECUTOR is typed as a plain Executor, so it is cast to read the active
        // count and the queue. The wait also requires an idle main looper, so that results posted
        // back by the tasks have run as well.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Await.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * The dialog belongs to a fresh activity, and its listener turns each callback into an event;
     * the Error value is dropped.
     */
    private AdDialog showDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdDialog dialog = new AdDialog(activity, new SolbedorSdk.AdsListener() {
            public void onShown() { events.add("shown"); }
            public void onError(Error e) { events.add("error"); }
            public void onClosed() { events.add("closed"); }
        });
        dialog.show();
        return dialog;
    }

    @Test
    public void initLoadsTheAdPageCountsItsChannelAndTheDialogCloses() throws Exception {
        AdDialog dialog = showDialog();
        View decor = dialog.getWindow().getDecorView();
        SolbedorAdsView adsView = find(decor, SolbedorAdsView.class);
        // The web view appears only after the SDK's background init, so the test waits for it
        // before checking the "shown" event and the URL. The URL must end with all four channels
        // usable.
        Await.until(() -> adsView.getWebView() != null);
        assertEquals("shown", events.get(0));

        WebView webView = adsView.getWebView();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://sdk.live-server.example/SDK/ShowADBox?Package_Name=kr.branotor.cc3mom"
                + "&Orientation=portrait&Certification_Code=cc3mom-app-key&SDK_SEQ="));
        assertTrue(url, url.endsWith("&usable_channel=0,1,2,3&viewType=FULLSIZE"));

        // the page as the web view asks for it names its channel; its script reports that channel
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // Sending the SDK_SEQ header that the web view sent makes the stub server answer as it
        // would to the web view.
        page.setRequestProperty("SDK_SEQ", shadowOf(webView).getLastAdditionalHttpHeaders().get("SDK_SEQ"));
        Matcher meta = Pattern.compile("property=\"tp:channel\" content=\"(\\d+)\"").matcher(read(page.getInputStream()));
        assertTrue(meta.find());
        // Calling the "solbedor" JavaScript interface directly stands in for the page's script
        // reporting its channel.
        SolbedorAdsView.ChannelBridge bridge = (SolbedorAdsView.ChannelBridge) shadowOf(webView).getJavascriptInterface("solbedor");
        bridge.showHTML("tp:channel", meta.group(1));
        assertEquals(2, SolbedorSdk.getInstance(decor.getContext()).getAdResponse().getChannels().get(0).getCount());

        // Clicking the TButton of the dialog must lead to a "closed" event and a dismissed dialog.
        find(decor, TButton.class).performClick();
        Await.until(() -> events.contains("closed"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aUsedUpChannelLeavesTheUsableListUntilImpressionsAreSent() {
        SolbedorSdk sdk = SolbedorSdk.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        sdk.initialize((code, message) -> events.add("init " + code));
        Await.until(() -> !events.isEmpty());
        assertEquals("init " + SdkConstants.INIT_SUCCESS, events.get(0));

        SolbedorAdsView view = new SolbedorAdsView(Robolectric.buildActivity(Activity.class).setup().get(), "FULLSIZE");
        // Reporting channel 3 must take it out of the usable list. A null channel, or the text
        // "undefined", must change nothing and must not throw.
        view.new ChannelBridge(null).showHTML("tp:channel", "3");
        view.new ChannelBridge(null).showHTML("tp:channel", null); // pages without the channel tag
        view.new ChannelBridge(null).showHTML("tp:channel", "undefined");
        assertEquals("0,1,2", sdk.getUsableChannels());
        // After the impressions are sent, channel 3 must be usable again.
        sdk.sendImpressions();
        assertEquals("0,1,2,3", sdk.getUsableChannels());
    }

    @Test
    public void anSdkMadeWithItsConstructorInitializesItself() {
        // This SDK is built with new rather than getInstance, and it must still initialize and
        // read the three channels from the stub server's answer.
        SolbedorSdk sdk = new SolbedorSdk(Robolectric.buildActivity(Activity.class).setup().get());
        sdk.initialize((code, message) -> events.add("init " + code));
        Await.until(() -> !events.isEmpty());
        assertEquals("init " + SdkConstants.INIT_SUCCESS, events.get(0));
        assertEquals(3, sdk.getAdResponse().getChannels().size());
    }

    @Test
    public void anAdLinkThatNoAppOpensClosesTheAd() {
        AdDialog dialog = showDialog();
        SolbedorAdsView adsView = find(dialog.getWindow().getDecorView(), SolbedorAdsView.class);
        Await.until(() -> adsView.getWebView() != null);
        WebView webView = adsView.getWebView();
        // With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
        // when nothing resolves the intent, so the market link has no handler. The web view client
        // must report the URL as handled and close the ad.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app here
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=com.shop"));
        Await.until(() -> events.contains("closed"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFailedInitClosesTheDialog() throws Exception {
        // Port 0 binds a free port, and try-with-resources closes it again, leaving a port where
        // no server listens. Pointing the proxy there makes the init's HTTP requests fail, and the
        // dialog must close.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        AdDialog dialog = showDialog();
        Await.until(() -> events.contains("closed"));
        assertFalse(dialog.isShowing());
    }

    private static String read(InputStream in) {
        // The delimiter \A matches only at the start of the input, so the first token is the whole
        // stream; an empty stream gives "".
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /**
     * A depth-first search in child order that returns the first view of the type, the root itself
     * included, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
