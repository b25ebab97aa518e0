/*
 * Checks that events a portal page sends through window.android reach the app: the setup starts
 * the stub server, opens SubActivity with the web fragment on the stub page, and makes a
 * JavaScriptExtention bound to that fragment's web view. The send helper calls action the way the
 * page would, idles the main looper so that posted work runs, and returns the next started intent,
 * or null when nothing was started. The tests cover prefs, screens opened per event type, a daily
 * popup, download queueing, observer registration, photo upload, browser links, JS dialogs and
 * mail links.
 */
package kr.branotor.cc3mom.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import java.util.Arrays;

import kr.branotor.cc3mom.Mp3DownActivity;
import kr.branotor.cc3mom.PopupActivity;
import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.SearchActivity;
import kr.branotor.cc3mom.SubActivity;
import kr.branotor.cc3mom.download.AppDownloadManager;
import kr.co.selreren.app.AppConfig;
import kr.co.selreren.app.ImageViewerActivity;
import kr.co.selreren.gchat.GChatActivity;
import kr.co.selreren.gchat.GChatProvider;
import kr.co.selreren.listener.BaseWebViewListener;
import kr.co.selreren.ui.view.MhBaseWebView;
import kr.co.selreren.util.DateUtil;
import kr.co.selreren.util.Prefs;
import stubserver.Await;
import stubserver.FrameworkRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The events a portal page sends through window.android, as a sub screen hosts the page. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeFragmentTest {
    SubActivity sub;
    WebBridgeFragment fragment;
    MhBaseWebView.JavaScriptExtention page;

    @Before
    public void setUp() {
        // The server is started before the intent is built, because the page URL comes from the
        // stub.server system property.
        StubServer.start();
        Intent intent = new Intent().putExtra("frag", "web").putExtra("title", "Portal")
                .putExtra("web_url", System.getProperty("stub.server") + "/page/main");
        sub = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        fragment = (WebBridgeFragment) sub.getSupportFragmentManager().findFragmentById(R.id.lay_contents);
        // JavaScriptExtention is an inner class, so it has to be created through the fragment's
        // own web view instance.
        page = fragment.webView.new JavaScriptExtention();
    }

    /** The page sends the event; the activity it starts. */
    private Intent send(String event, String json) {
        page.action(event, json);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent it returns, so each send sees only what its
        // own event started.
        return shadowOf(sub).getNextStartedActivity();
    }

    private static void assertStarts(Class<?> screen, Intent intent) {
        // Class names are compared, so intents whose component was set by name also match.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void toastTitleAndAlarmSettingsReachTheApp() {
        // The toast shows without idling the looper.
        page.action("toast", "saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        send("title", "My page");
        assertEquals("My page", sub.getTitle());
        // An alarm event stores its value under the pref key given by its type, so "gchat_alarm"
        // holds "2".
        send("alarm", "{\"type\":\"gchat_alarm\",\"value\":\"2\"}");
        send("alarm", "{\"type\":\"note_alarm\",\"value\":\"3\"}");
        assertEquals("2", Prefs.loadStringOrEmpty("gchat_alarm"));
        assertEquals("3", Prefs.loadStringOrEmpty("note_alarm"));
    }

    @Test
    public void eventsOpenTheirScreens() {
        Intent link = send("open", "{\"type\":\"link\",\"link\":\"http://example.org/a\",\"title\":\"A\"}");
        assertStarts(SubActivity.class, link);
        assertEquals("http://example.org/a", link.getStringExtra("web_url"));
        // An "acti" event starts the class named in link; with "finish":"Y" it also finishes the
        // hosting activity, and later sends still work on that finishing activity.
        Intent acti = send("open", "{\"type\":\"acti\",\"link\":\"kr.branotor.cc3mom.MainActivity\",\"finish\":\"Y\"}");
        assertEquals("kr.branotor.cc3mom.MainActivity", acti.getComponent().getClassName());
        assertTrue(sub.isFinishing());

        // The comma-separated imgs become a three-item list, and pos "1" becomes the int extra
        // position 1.
        Intent viewer = send("imgviewer", "{\"imgs\":\"a.png,b.png,c.png\",\"pos\":\"1\"}");
        assertStarts(ImageViewerActivity.class, viewer);
        assertEquals(Arrays.asList("a.png", "b.png", "c.png"), viewer.getStringArrayListExtra("imgs"));
        assertEquals(1, viewer.getIntExtra("position", 0));

        Intent share = send("share", "{\"mvtype\":\"mp4\",\"share_link\":\"http://s/1\",\"share_txt1\":\"Look\",\"share_tit\":\"Clip\"}")
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Clip", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Look http://s/1", share.getStringExtra(Intent.EXTRA_TEXT));

        // A "search" event passes stype through, while "ymbsearch" fixes stype "Y" and otype "B"
        // whatever the page sends.
        Intent search = send("search", "{\"keyword\":\"jazz\",\"stype\":\"D\",\"otype\":\"\"}");
        assertStarts(SearchActivity.class, search);
        assertEquals("D", search.getStringExtra("stype"));
        Intent mp3Search = send("ymbsearch", "{\"keyword\":\"jazz\"}");
        assertEquals("Y", mp3Search.getStringExtra("stype"));
        assertEquals("B", mp3Search.getStringExtra("otype"));

        // The id alone is turned into a full watch URL in the ytd_url extra of a youtube sub
        // screen.
        Intent youtube = send("youtube", "{\"id\":\"abc\"}");
        assertEquals("youtube", youtube.getStringExtra("frag"));
        assertEquals("http://m.youtube.com/watch?v=abc", youtube.getStringExtra("ytd_url"));
        Intent list = send("ytlist", "{\"type\":\"music\",\"title\":\"Music\"}");
        assertEquals("ytlist", list.getStringExtra("frag"));
        assertEquals("music", list.getStringExtra("type"));
        Intent mp3 = send("mp3d", "{\"type\":\"A\",\"code\":\"abc\"}");
        assertStarts(Mp3DownActivity.class, mp3);
        assertEquals("abc", mp3.getStringExtra("code"));
        Intent chat = send("gchat", "{\"gc_room_id\":\"7\",\"gc_type\":\"P\"}");
        assertStarts(GChatActivity.class, chat);
        assertEquals("7", chat.getStringExtra("gc_room_id"));
    }

    @Test
    public void aDailyPopupOpensOnceADay() {
        String popup = "{\"poptype\":\"D\",\"popid\":\"9\",\"web_url\":\"" + System.getProperty("stub.server") + "/page/main\"}";
        // The first daily popup starts PopupActivity. Building that activity from the same intent
        // records today's date under "pop_" plus popid, here "pop_9".
        Intent first = send("popup", popup);
        assertStarts(PopupActivity.class, first);
        Robolectric.buildActivity(PopupActivity.class, first).setup();
        assertEquals(DateUtil.yyyymmdd.now(), Prefs.getString("pop_9", ""));

        // The same popid sent again on the same day starts nothing.
        assertNull(send("popup", popup));
        // A popup without a poptype opens every time.
        assertStarts(PopupActivity.class, send("popup", "{\"popid\":\"8\"}"));
    }

    @Test
    public void download2QueuesTheFileInTheDownloadFolder() {
        // download2 queues the file in AppDownloadManager, whose default query should return it as
        // the first row with the given title and URL.
        send("download2", "{\"url\":\"http://example.org/song.mp3\",\"fname\":\"song.mp3\"}");
        AppDownloadManager manager = new AppDownloadManager(sub.getContentResolver(), sub.getPackageName());
        try (Cursor c = manager.query(new AppDownloadManager.DownloadQuery())) {
            assertTrue(c.moveToFirst());
            assertEquals("song.mp3", c.getString(c.getColumnIndex(AppDownloadManager.COLUMN_TITLE)));
            assertEquals("http://example.org/song.mp3", c.getString(c.getColumnIndex(AppDownloadManager.COLUMN_URI)));
        }
        // A name with a folder part is saved in the download folder itself.
        send("download2", "{\"url\":\"http://example.org/b.mp3\",\"fname\":\"album/b.mp3\"}");
        // The test expects the first row to be the b.mp3 entry queued just above.
        try (Cursor c = manager.query(new AppDownloadManager.DownloadQuery())) {
            assertTrue(c.moveToFirst());
            // The "album/" part of fname is dropped: the local file is b.mp3 directly in
            // down_folder, or in AppConfig.defaultDownFolder when the pref is unset.
            assertEquals(Uri.fromFile(new File(Prefs.getString("down_folder", AppConfig.defaultDownFolder), "b.mp3")).toString(),
                    c.getString(c.getColumnIndex(AppDownloadManager.COLUMN_LOCAL_URI)));
        }
    }

    @Test
    public void gcobserverSentTwiceRegistersTheObserverOnce() {
        send("gcobserver", "");
        send("gcobserver", "");
        // Two gcobserver events must leave exactly one observer on msgRoomReadUri.
        assertEquals(1, shadowOf(sub.getContentResolver()).getContentObservers(GChatProvider.msgRoomReadUri).size());
    }

    @Test
    public void aPhotoChosenByThePageIsUploaded() throws Exception {
        File photo = new File(sub.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), "jpeg bytes".getBytes("UTF-8"));
        // The image event names the callback onUp, the key k1 and the upload mode photo.
        send("image", "{\"type\":\"2\",\"fn\":\"onUp\",\"key\":\"k1\",\"mode\":\"photo\"}");
        // Choosing item 1 of the source dialog starts an album pick, and the result sent back
        // carries the photo file's URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(sub).getNextStartedActivity();
        shadowOf(sub).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The web view is looked up again through the fragment manager after the result has been
        // delivered.
        MhBaseWebView webView = ((WebBridgeFragment) sub.getSupportFragmentManager().findFragmentById(R.id.lay_contents)).webView;
        // The upload is asynchronous, so the test waits until the page callback URL has been
        // loaded.
        Await.until(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onUp("));
        // The stub server's last /file/upload request must carry the mode param and the photo's
        // bytes as upfile.
        StubServer.Request upload = FrameworkRoutes.last("/file/upload");
        assertEquals("photo", upload.param("mode"));
        assertArrayEquals("jpeg bytes".getBytes("UTF-8"), upload.files.get("upfile"));
        // The callback receives the key first and then a URL under the stub server's /file/up/
        // path.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onUp('k1','" + System.getProperty("stub.server") + "/file/up/"));
    }

    @Test
    public void thePageOpensWebPagesInABrowserAndNothingElse() {
        // An http URL opens in a browser through ACTION_VIEW with the BROWSABLE category.
        page.openBrowser("http://example.org/news");
        Intent browser = shadowOf(sub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/news", browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));

        // A file URL starts no activity at all.
        page.openBrowser("file:///sdcard/Download/a.html");
        assertNull(shadowOf(sub).getNextStartedActivity());
    }

    @Test
    public void pageDialogsWithoutAnActivityAndLeavingOrPromptingAreAnswered() {
        // This listener is built on the application context instead of an activity, and logEvent
        // does nothing.
        BaseWebViewListener plain = new BaseWebViewListener(sub.getApplicationContext()) {
            @Override
            public void logEvent(String eventName, Object... params) {
            }
        };
        // The results are built with no-op receivers, so only the cancel and confirm state
        // recorded by the shadow is checked.
        JsResult alert = new JsResult(r -> { }), confirm = new JsResult(r -> { }), leave = new JsResult(r -> { });
        JsPromptResult prompt = new JsPromptResult(r -> { });
        plain.onJsAlert(fragment.webView, "", "Saved", alert);
        plain.onJsConfirm(fragment.webView, "", "Delete?", confirm);
        // Without an activity, alert and confirm are cancelled rather than shown.
        assertTrue(shadowOf(alert).wasCancelled());
        assertTrue(shadowOf(confirm).wasCancelled());

        // The chrome client confirms a before-unload request, so the page may be left, and cancels
        // a prompt.
        MhBaseWebView.MhChromeClient chrome = fragment.webView.new MhChromeClient();
        chrome.onJsBeforeUnload(fragment.webView, "", "Leave?", leave);
        chrome.onJsPrompt(fragment.webView, "", "Name?", "", prompt);
        assertTrue(leave.getResult());
        assertTrue(shadowOf(prompt).wasCancelled());
    }

    @Test
    public void aMailLinkWithNoMailAppIsLeftAlone() {
        // checkActivities(true) makes a start with no matching activity throw. The override must
        // still report the mailto URL as handled, with nothing escaping from the call.
        shadowOf(sub.getApplication()).checkActivities(true);
        assertTrue(fragment.bridgeListener.shouldOverrideUrlLoading(fragment.webView, "mailto:help@example.org"));
    }
}
