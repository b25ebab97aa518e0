/*
 * Drives IntroActivity's launch check against the StubServer. Each test sets the system property
 * stub.app_check before launch to get a different APP_CHECK answer: none, notice, update or apk.
 * It then waits for the dialog or the next started activity and checks where the launch leads. The
 * static helpers are shared: awaitDialog polls until an AlertDialog is showing, click presses a
 * button and drains the main looper, and message reads a dialog's body. tearDown clears the
 * property so one test's answer does not carry into the next.
 */
package kr.branotor.cc3mom;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import kr.co.selreren.util.DeviceUtil;
import kr.co.selreren.util.Prefs;
import stubserver.Await;
import stubserver.FrameworkRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch: IntroActivity asks APP_CHECK, shows what the answer asks for, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.app_check");
    }

    static AlertDialog awaitDialog() {
        // The dialog comes after the server's answer, so this polls for an AlertDialog that is
        // also showing. The instanceof check is against the support AlertDialog, and a dismissed
        // dialog does not count either.
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper after the click lets the work the button posted run before the
        // caller asserts, such as starting an activity or finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void appCheckAnsweredOpensTheMainScreen() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The main screen is started only after the check request completes, so the test polls.
        // peek leaves the intent queued for the getNextStartedActivity call below.
        Await.until(() -> shadowOf(intro).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // The logged /app/check request must carry the app's application id in its "pkg"
        // parameter.
        assertEquals(kr.branotor.cc3mom.BuildConfig.applicationId, FrameworkRoutes.last("/app/check").param("pkg"));
        assertEquals("Y", Prefs.get("islog"));
        // the contents hub's key, which ShareHelper.openHub sends
        assertEquals("cc3mom", Prefs.get("hub"));
    }

    @Test
    public void aNoticeIsShownBeforeTheMainScreen() {
        System.setProperty("stub.app_check", "notice");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AlertDialog notice = awaitDialog();
        assertTrue(message(notice).startsWith("Hello"));
        // While the notice is showing, nothing has been started; the main screen waits for the
        // positive button.
        assertNull(shadowOf(intro).peekNextStartedActivity());

        click(notice, DialogInterface.BUTTON_POSITIVE);
        Await.until(() -> shadowOf(intro).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUpdateInTheStoreOpensTheStore() {
        System.setProperty("stub.app_check", "update");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AlertDialog update = awaitDialog();
        assertTrue(message(update).contains("is out"));

        click(update, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(intro).getNextStartedActivity();
        // The positive button on the update dialog opens the store page for this app's own package
        // name.
        assertEquals("market://details?id=" + intro.getPackageName(), store.getDataString());
    }

    @Test
    public void anApkUpdateIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        System.setProperty("stub.app_check", "apk");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        // The installer intent is started only at the end of the APK download, so this wait covers
        // the whole download.
        Await.until(() -> shadowOf(intro).peekNextStartedActivity() != null);

        // The progress dialog need not be the latest one, so all shown dialogs are searched for
        // the first ProgressDialog. Its progress must have moved past zero.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertTrue(progress.getProgress() > 0);
        Intent install = shadowOf(intro).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
        // The offered file is named with the current version code plus one, so version 5 gives
        // cc3mom-6.apk. Reading it again from the server and comparing it byte for byte shows the
        // installer got the complete file.
        String url = System.getProperty("stub.server") + "/app/cc3mom-" + (DeviceUtil.getVersionCode() + 1) + ".apk";
        assertArrayEquals(readUrl(url), apk);
        assertTrue(intro.isFinishing());
    }

    static byte[] readUrl(String url) throws Exception {
        // try-with-resources closes the stream even when the read throws.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void withoutNetworkItSaysSoAndFinishes() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network to null makes the app see no connection, so the dialog shows
        // the msg_net string.
        shadowOf(cm).setActiveNetworkInfo(null);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AlertDialog dialog = awaitDialog();
        assertEquals(intro.getString(R.string.msg_net), message(dialog));

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // On the no-network dialog, the positive button finishes the screen instead of carrying on
        // with the launch.
        assertTrue(intro.isFinishing());
    }
}
