/*
 * Exercises the keyboard's ad bar against StubServer, started in setUp, one ad network at a time.
 * configure() sets per-network system properties so only the named network has a non-zero ratio,
 * clears the stored remote config, drops the ad singletons and waits for the config to be fetched
 * again. tearDown clears those properties. Tests either type through KeyboardHost and watch the
 * bar, or call the banner helpers directly on a FrameLayout and fire the WebView's callbacks by
 * hand, since Robolectric's WebView loads nothing.
 */
package com.obdevan.keyboard.finead;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdevan.keyboard.finead.keyword.KeywordADManager;
import com.obdevan.keyboard.finead.keyword.data.KeywordADData;
import com.obdevan.keyboard.finead.keyword.realtime.RKADDB;
import com.obdevan.keyboard.finead.mkloud.MKloudAdHelper;
import com.obdevan.keyboard.finead.neov.NeovAdClient;
import com.obdevan.keyboard.finead.neov.NeovBannerAd;
import com.obdevan.keyboard.finead.onnuri.OnnuriBannerAd;
import com.obdevan.keyboard.finead.plan11.Plan11Client;
import com.obdevan.keyboard.finead.plan11.Plan11Helper;
import com.obdevan.keyboard.finead.realclick.RealclickSSPHelper;
import com.obdevan.keyboard.finead.valuepotion.ValuePotionHelper;
import com.obdevan.keyboard.keyboard.ImeHelper;
import com.obdevan.keyboard.keyboard.KeywordParser;
import com.obdevan.keyboard.keyboard.RequestQueueManager;
import com.obdevan.keyboard.keyboard.config.RemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import kr.branotor.cc3mom.R;
import stubserver.Await;
import stubserver.KeyboardHost;
import stubserver.KeyboardRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keyboard's ad bar with the ads of the stand-in server, as the keyboard shows them. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardAdsTest {
    /**
     * Every network configure() gives a ratio; tearDown clears the properties for the same list.
     */
    private static final String[] NETWORKS = {"neov", "plan11", "mkloud", "realClickSSP", "valuePotion", "altelin"};
    /**
     * Classes whose singletons configure() drops, so they are built again from the new config.
     */
    private static final Class<?>[] SINGLETONS = {FineADKeyboardManager.class, RemoteConfig.class, KeywordADManager.class,
            RKADDB.class, NeovAdClient.class, NeovBannerAd.class, Plan11Client.class, Plan11Helper.class, MKloudAdHelper.class,
            RealclickSSPHelper.class, ValuePotionHelper.class, OnnuriBannerAd.class, RequestQueueManager.class};

    private Application app;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        for (String network : NETWORKS)
            System.clearProperty("stub.finead." + network);
    }

    /** Only that network has a ratio; the ads' singletons start anew and the configuration is loaded. */
    private void configure(String network) throws Exception {
        for (String n : NETWORKS)
            System.setProperty("stub.finead." + n, n.equals(network) ? "100" : "0");
        // With the stored config emptied, the wait below passes only once a fresh fetch carrying
        // the new ratios has arrived.
        app.getSharedPreferences("libkbd_remote_config", 0).edit().clear().commit();
        for (Class<?> type : SINGLETONS)
            for (Field field : type.getDeclaredFields())
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
        Await.until(() -> RemoteConfig.getInstance(app).hasRemoteConfigData());
    }

    private static KeyboardHost koreanQwerty() {
        // Layout kind 4 is Korean QWERTY, so jamo taps compose syllables.
        return new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0, "libkbd_option_keyboard_kind", 4);
    }

    private static ViewGroup bar(KeyboardHost h) {
        return h.container.findViewById(R.id.libkbd_ad_container);
    }

    private static void awaitShown(ViewGroup bar) {
        Await.until(() -> bar.getVisibility() == View.VISIBLE);
    }

    @Test
    public void typedWordsBringAKeywordAdToTheBarWhoseTapOpensItsLink() throws Exception {
        configure("neov");
        KeyboardHost h = koreanQwerty().tap("ㅅ", "ㅣ", "ㄴ", "ㅂ", "ㅏ", "ㄹ");
        assertEquals("신발", h.text());
        h.pause(100);
        assertEquals(View.GONE, bar(h).getVisibility()); // no keyword ad yet

        // Enter commits the word, and the configured network's ad for it lands in
        // KeywordADManager.
        h.tap("enter");
        Await.until(() -> KeywordADManager.getInstance(app).getKeywordADData("neov") != null);
        // The next key event is what brings the stored ad into the bar.
        h.tap("space");
        awaitShown(bar(h));
        TextView initial = bar(h).findViewById(R.id.tv_icon);
        // With no thumbnail, the icon slot shows the first character of the ad's title.
        assertEquals("신", initial.getText().toString());
        assertEquals(View.VISIBLE, initial.getVisibility());
        assertEquals("신발 특가 모음", ((TextView) bar(h).findViewById(R.id.tv_title)).getText().toString());

        // Tapping the link area starts a view intent for the ad's click URL from the application
        // context.
        bar(h).findViewById(R.id.ll_link_target).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString(), opened.getDataString().startsWith("http://op.keyword-match.co.kr/click.asp?adkey=NV"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("libkbd_keyword_ad.db").getPath(), null, 0);
        // After one showing and one tap, the ad row's exposure and click counters both read 1.
        Cursor c = db.rawQuery("SELECT exposure, click FROM keyword_ad WHERE provider='neov'", null);
        assertTrue(c.moveToFirst());
        assertEquals("1 1", c.getInt(0) + " " + c.getInt(1));
        c.close();
        db.close();
    }

    @Test
    public void aStaleKeywordAdIsLiveCheckedShownWhileLiveAndRemovedWhenDead() throws Exception {
        configure("plan11");
        // Types two words and commits; getKeywordADData returns the newer word's ad first.
        KeyboardHost h = koreanQwerty().tap("ㄱ", "ㅏ", "ㅂ", "ㅏ", "ㅇ", "space", "ㅅ", "ㅣ", "ㄴ", "ㅂ", "ㅏ", "ㄹ", "enter");
        KeywordADManager manager = KeywordADManager.getInstance(app);
        Await.until(() -> manager.getKeywordADData("plan11") != null);
        // both ads are due for their check; the provider has ended the newer one (신발)
        KeywordADData shoes = manager.getKeywordADData("plan11");
        // Deleting the newest ad and re-adding both with a live-check time of 0 marks both as due;
        // the server is then told the shoes ad has ended.
        manager.deleteKeywordADData(shoes, "keyword");
        KeywordADData bag = manager.getKeywordADData("plan11");
        shoes.contentLiveCheckTime = bag.contentLiveCheckTime = 0;
        manager.addKeywordADData(Arrays.asList(bag, shoes), "keyword");
        KeyboardRoutes.withdraw(shoes.contentIdInProvider);

        h.tap("space");
        // This space tap runs the live check, which removes the ended ad so the other one becomes
        // current.
        Await.until(() -> !shoes.contentIdInProvider.equals(manager.getKeywordADData("plan11").contentIdInProvider));
        h.pause(100);
        // The bar stays hidden on the tap whose check found a dead ad.
        assertEquals(View.GONE, bar(h).getVisibility());

        h.tap("space");
        awaitShown(bar(h));
        assertEquals("가방 할인", ((TextView) bar(h).findViewById(R.id.tv_title)).getText().toString());
        // A passed check moves the next check time into the future.
        assertTrue(manager.getKeywordADData("plan11").contentLiveCheckTime > System.currentTimeMillis());
    }

    @Test
    public void anAdListOrLiveCheckThatCannotReachTheProviderAnswersNoAd() throws Exception {
        configure("neov");
        // An ad due for its live check right away, since its check time is 0.
        KeywordADManager.getInstance(app).addKeywordADData(Collections.singletonList(ad("NV2", 0)), "keyword");
        String proxyPort = System.getProperty("http.proxyPort");
        // Binding port 0 takes a free port; closing it leaves a port nothing listens on, so
        // requests through the HTTP proxy setting fail to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            final List<Boolean> results = new ArrayList<>();
            NeovBannerAd.getInstance(app).showAdView(new FrameLayout(app), new NeovBannerAd.NeovLoadListener() {
                @Override
                public void onNeovLoaded(boolean result) {
                    results.add(result);
                }
            });
            Await.until(() -> !results.isEmpty());
            NeovAdClient.getInstance(app).doLoadAdList(new ArrayList<>(Collections.singletonList("우산")), (isSuccess, adList) -> results.add(isSuccess));
            Await.until(() -> results.size() == 2);
            // Both the live check behind showAdView and the list load report failure instead of
            // throwing.
            assertEquals("[false, false]", results.toString());
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    @Test
    public void eachWebBannerLoadsIntoTheBarAndReports() throws Exception {
        for (String network : new String[]{"mkloud", "realClickSSP", "valuePotion"}) {
            configure(network);
            FrameLayout bar = new FrameLayout(app);
            bar.setVisibility(View.GONE);
            // showAdBar puts a WebView into the bar, which stays hidden until the page reports it
            // has loaded.
            FineADKeyboardManager.getInstance(app).showAdBar(bar);
            WebView webView = bar.findViewById(R.id.wv_ad);
            ShadowWebView page = shadowOf(webView);
            WebViewClient client = page.getWebViewClient();
            // the WebView's part: fetch what it was given from the stand-in, then its callbacks
            if (network.equals("mkloud")) {
                // This network loads a URL; the page is fetched from the server to check its body,
                // then the load callbacks are fired.
                String url = page.getLastLoadedUrl();
                assertTrue(fetch(url).contains("MKloud ad s-cc3mom"));
                client.onPageStarted(webView, url, null);
                client.onPageFinished(webView, url);
            } else if (network.equals("realClickSSP")) {
                String html = page.getLastLoadDataWithBaseURL().data;
                // The leading .* is greedy, so this captures the last src attribute in the HTML.
                String script = html.replaceFirst("(?s).*src=\"([^\"]+)\".*", "$1");
                assertTrue(fetch(script).contains("RealClick ad rc-cc3mom"));
                client.onPageStarted(webView, "http://localhost/", null);
                client.onPageFinished(webView, "http://localhost/");
            } else {
                String html = page.getLastLoadDataWithBaseURL().data;
                assertTrue(html, html.contains("VP.init({clientId: \"vp-cc3mom\"})"));
                assertTrue(fetch("https://campaigns-assets-vp.daumcdn.net/websdk/vp-latest.min.js").contains("opts.callback(filled)"));
                // This network signals through a JS alert, so the alert the page would raise is
                // delivered to the chrome client.
                page.getWebChromeClient().onJsAlert(webView, "http://localhost/", "ad_loaded", null);
            }
            // For each network, the bar becomes visible once its load signal arrives.
            awaitShown(bar);
        }
    }

    @Test
    public void aWebBannerPageThatFailsToLoadLeavesTheBarHidden() throws Exception {
        configure("mkloud");
        FrameLayout bar = new FrameLayout(app);
        bar.setVisibility(View.GONE);
        FineADKeyboardManager.getInstance(app).showAdBar(bar);
        WebView webView = bar.findViewById(R.id.wv_ad);
        String url = shadowOf(webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        // The error arrives between start and finish, as on a failed host lookup; onPageFinished
        // still follows, for the error page.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        client.onPageFinished(webView, url); // the WebView's error page
        shadowOf(Looper.getMainLooper()).idle();
        // An error reported before the finish keeps the bar hidden even after queued tasks have
        // run.
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** An ad with an image after one without, in the same bar; every image through one loader. */
    @Test
    public void keywordAdImagesShowAfterAnInitialAndShareOneLoader() throws Exception {
        // The stub.server property holds the server's base URL.
        String image = System.getProperty("stub.server") + "/img/1565C0_64x64.png";
        for (String provider : new String[]{"neov", "plan11"}) {
            configure(provider);
            FrameLayout bar = new FrameLayout(app);
            bar.addView(LayoutInflater.from(app).inflate(R.layout.libkbd_ad_keyword, bar, false));
            // Captured at the second ad, the first with an image; the third ad must not add a
            // loader thread.
            int loaders = 0;
            for (int i = 0; i < 3; i++) {
                // Each ad's live check is a minute away, so showing it triggers no check.
                KeywordADData ad = ad("AD" + i, System.currentTimeMillis() + 60000);
                ad.contentProvider = provider;
                // The first ad has an empty thumbnail; the next two share the same image.
                String thumbnail = i == 0 ? "" : image;
                // The two providers spell the same JSON fields with different case.
                ad.ad_data = provider.equals("neov") ? "{\"adkey\":\"AD" + i + "\",\"title\":\"우산\",\"thumbnail\":\"" + thumbnail + "\"}"
                        : "{\"Uid\":\"AD" + i + "\",\"Title\":\"우산\",\"Thumbnail\":\"" + thumbnail + "\"}";
                KeywordADManager.getInstance(app).addKeywordADData(Collections.singletonList(ad), "keyword");
                if (provider.equals("neov"))
                    NeovBannerAd.getInstance(app).showAdView(bar, result -> { });
                else
                    Plan11Helper.getInstance(app).showAdView(bar, isLoaded -> { });
                if (i == 1) {
                    // With an image, the icon view is shown and the initial hidden, although the
                    // previous ad in this bar showed the initial.
                    assertEquals(provider, View.VISIBLE, bar.findViewById(R.id.iv_icon).getVisibility());
                    assertEquals(provider, View.GONE, bar.findViewById(R.id.tv_icon).getVisibility());
                    loaders = imageLoaders();
                }
            }
            assertEquals(provider, loaders, imageLoaders());
        }
    }

    private static int imageLoaders() {
        int count = 0;
        // Counts live threads named after Picasso's dispatcher; each Picasso instance runs one, so
        // an unchanged count means the images share one instance.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("Picasso-Dispatcher"))
                count++;
        return count;
    }

    @Test
    public void keywordsLoseTheirParticles() {
        // Particles attached to the nouns are dropped, and the nouns are kept in order.
        assertEquals("[책, 집, 아이, 신발]", KeywordParser.parse("책이랑 집으로 아이랑 신발").toString());
    }

    @Test
    public void nonCommercialModeHidesTheAdBar() throws Exception {
        configure("neov");
        KeyboardHost h = koreanQwerty();
        // The ad is not due for a live check, so any keystroke can show it.
        KeywordADManager.getInstance(app).addKeywordADData(Collections.singletonList(ad("NV1", System.currentTimeMillis() + 60000)), "keyword");
        h.tap("ㅇ");
        awaitShown(bar(h));

        // Once non-commercial mode is set, the next keystroke hides the bar.
        ImeHelper.setNonComercialMode(app, true);
        h.tap("ㅜ");
        assertEquals(View.GONE, bar(h).getVisibility());
    }

    /** A stored neov ad, due for its live check at that time, expiring in 9999. */
    private static KeywordADData ad(String adkey, long liveCheckTime) {
        KeywordADData ad = new KeywordADData();
        ad.contentProvider = "neov";
        ad.contentIdInProvider = adkey;
        ad.contentLiveCheckTime = liveCheckTime;
        ad.contentCloseEstimate = 999912312359L;
        ad.ad_data = "{\"adkey\":\"" + adkey + "\",\"title\":\"우산\",\"click_url\":\"http://op.keyword-match.co.kr/click.asp?adkey=" + adkey + "\"}";
        return ad;
    }

    private static String fetch(String url) throws Exception {
        // The \A delimiter makes the whole stream a single token; an empty body has none, which
        // yields the empty string.
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
