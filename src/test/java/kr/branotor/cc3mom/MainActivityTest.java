/*
 * Tests MainActivity against the StubServer: the home fragment, two left-menu rows, and the Back
 * path through the end-page dialog and the exit ad. openFromMenu clicks a menu row and takes the
 * intent the main screen started. It builds SubActivity from that intent by hand and returns the
 * fragment placed in lay_contents, so each menu check compares only a fragment class name. The
 * stub.ad.main.front property one test sets is cleared after every test.
 */
package kr.branotor.cc3mom;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kr.branotor.cc3mom.fragment.WebBridgeFragment;
import kr.co.selreren.ads.AdInfoPop;
import kr.co.selreren.ui.view.MhBaseWebView;
import stubserver.Await;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: the home page, its left menu, and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.ad.main.front");
    }

    private static Object openFromMenu(MainActivity main, int row) {
        RecyclerView menu = main.findViewById(R.id.menu_list);
        // Robolectric records the started intent without launching it, so the SubActivity below is
        // built from that intent.
        menu.getChildAt(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        // SubActivity must take its screen title from the intent's "title" extra.
        assertEquals(intent.getStringExtra("title"), sub.getTitle());
        return sub.getSupportFragmentManager().findFragmentById(R.id.lay_contents);
    }

    @Test
    public void theMenuOpensTheDownloadListAndMyFolder() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the posted fragment work finish before lay_contents is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.lay_contents) instanceof WebBridgeFragment);

        // Rows are taken by position: row 0 opens DownloadListFragment and row 1 opens
        // MyFolderFragment.
        assertEquals("DownloadListFragment", openFromMenu(main, 0).getClass().getSimpleName());
        assertEquals("MyFolderFragment", openFromMenu(main, 1).getClass().getSimpleName());
    }

    @Test
    public void backShowsTheEndPageThenTheExitAdThenFinishes() {
        System.setProperty("stub.ad.main.front", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup banner = main.findViewById(R.id.lay_banner);
        // Back is pressed only once the banner layout has a child view, so the ad part of the
        // screen has loaded first.
        Await.until(() -> banner.getChildCount() > 0);
        main.onBackPressed();
        // Back does not finish at once. It shows an AlertDialog whose web view loads the server's
        // /page/end page with a query string.
        AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(end.isShowing());
        MhBaseWebView page = end.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(System.getProperty("stub.server") + "/page/end?"));

        // Calls the page's JavaScript bridge directly with action "finish" and an empty argument,
        // as the end page's script would.
        page.new JavaScriptExtention().action("finish", "");
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(AdInfoPop.class.getName(), ad.getComponent().getClassName());
        // The main screen stays open while the ad activity is up. It finishes only once that
        // AdInfoPop is built and destroyed.
        assertFalse(main.isFinishing());
        Robolectric.buildActivity(AdInfoPop.class, ad).setup().destroy();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anEndPageIntentLinkThatNoAppAcceptsFinishes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        MhBaseWebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        // With checkActivities(true), starting an intent that no activity resolves throws. The
        // link below names an action nothing handles, so the launch fails and the screen must
        // still finish.
        shadowOf(main.getApplication()).checkActivities(true);

        page.new JavaScriptExtention().action("finish", "#intent;action=kr.example.NONE;end");
        assertTrue(main.isFinishing());
    }
}
