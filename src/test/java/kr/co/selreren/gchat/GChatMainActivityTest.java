/*
 * Tests the chat hub, which shows one web-view tab in lay_contents. The tab is chosen by the
 * "menu" extra and changed by the tab buttons. The tests also cover the hub's JavaScript bridge,
 * which reports unread counts per room to the page. page() idles the looper first, so it always
 * returns the web view of the fragment that is current after a click.
 */
package kr.co.selreren.gchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.branotor.cc3mom.R;
import kr.co.selreren.app.ApiRequestFactory.Endpoint;
import kr.co.selreren.ui.view.MhBaseWebView;
import stubserver.Await;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GChatMainActivityTest {
    /**
     * The activity built by the latest open() call.
     */
    private GChatMainActivity hub;

    @Before
    public void setUp() {
        StubServer.start();
        ChatTests.freshDatabase();
    }

    private void open(String menu) {
        hub = Robolectric.buildActivity(GChatMainActivity.class, new Intent().putExtra("menu", menu)).setup().get();
    }

    private WebView page() {
        // Idling commits pending fragment transactions, so findFragmentById returns the new tab's
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = hub.getSupportFragmentManager().findFragmentById(R.id.lay_contents);
        return tab.getView().findViewById(R.id.webview);
    }

    /**
     * Inserts a row with state "1" from uid "101" into roomId. msgId is used both as the Uri
     * suffix and as msg_id, so every call must pass a different id.
     */
    private static void unread(String roomId, String msgId) {
        ContentValues v = new ContentValues();
        v.put("room_id", roomId);
        v.put("msg_id", msgId);
        v.put("msg_type", "M");
        v.put("msg_uid", "101");
        v.put("msg", "읽지 않은 메세지 " + msgId);
        v.put("msg_state", "1");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.withAppendedPath(GChatProvider.msgUri, msgId), v);
    }

    @Test
    public void theHubOpensTheAskedTabAndSwitchesBetweenItsTabs() {
        open("chatu");
        // The "chatu" menu opens the tab that loads GCHAT_USER.
        assertTrue(shadowOf(page()).getLastLoadedUrl().startsWith(Endpoint.GCHAT_USER.getUrl()));
        ViewGroup banner = hub.findViewById(R.id.lay_banner);
        // The banner is filled asynchronously, so its first child is captured only once it exists.
        Await.until(() -> banner.getChildCount() > 0);
        View chatuBanner = banner.getChildAt(0);
        hub.findViewById(R.id.lay_tm_setting).performClick();
        assertTrue(shadowOf(page()).getLastLoadedUrl().startsWith(Endpoint.GCHAT_SETTING.getUrl()));
        // The new tab's ad manager puts its own banner in place of the old one.
        Await.until(() -> banner.getChildCount() == 1 && banner.getChildAt(0) != chatuBanner);
        // The lay_tm_user button loads GCHAT_MAIN, not GCHAT_USER.
        hub.findViewById(R.id.lay_tm_user).performClick();
        assertTrue(shadowOf(page()).getLastLoadedUrl().startsWith(Endpoint.GCHAT_MAIN.getUrl()));

        // An unknown menu value falls back to the GCHAT_MAIN tab.
        open("no-such-tab");
        assertTrue(shadowOf(page()).getLastLoadedUrl().startsWith(Endpoint.GCHAT_MAIN.getUrl()));
    }

    @Test
    public void theRoomListPageGetsTheUnreadCountsAsTheyChange() {
        // Two unread rows in room 2, so the first reported count is 2.
        unread("2", "11");
        unread("2", "12");
        open("home");
        WebView page = page();
        // The page reaches the hub through the interface registered under the name "android".
        MhBaseWebView.JavaScriptExtention android = (MhBaseWebView.JavaScriptExtention) shadowOf(page).getJavascriptInterface("android");
        android.action("gcobserver");
        shadowOf(Looper.getMainLooper()).idle();
        // The assertion matches the loaded string exactly, including both "javascript:" prefixes.
        // The arguments are room '2' and count '2'.
        assertEquals("javascript:javascript:try{call_gchat_read_count('2','2')}catch(e){}", shadowOf(page).getLastLoadedUrl());

        // On a device the observer "gcobserver" registers sends the new count by itself; under
        // Robolectric a change of msg/ does not reach observers of msg/room/read, so the page asks.
        unread("2", "13");
        // A third unread row followed by "gchatread" makes the hub query again, so the count
        // becomes '3'.
        android.action("gchatread");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:javascript:try{call_gchat_read_count('2','3')}catch(e){}", shadowOf(page).getLastLoadedUrl());
    }
}
