/*
 * Sends the store's INSTALL_REFERRER broadcast to the app's own package and checks the request its
 * receiver makes to /app/ref. That request must carry the utm values parsed from the URL-encoded
 * referrer, the raw referrer, and a description of the intent.
 */
package kr.co.selreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.selreren.util.Prefs;
import stubserver.Await;
import stubserver.FrameworkRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

    @Test
    public void theStoreReferrerBroadcastSendsItsUtmValues() {
        // The referrer is URL-encoded once. Decoded it reads
        // utm_source=news&utm_medium=banner&utm_campaign=spring&utm_term, so utm_term has no
        // value.
        String referrer = "utm_source%3Dnews%26utm_medium%3Dbanner%26utm_campaign%3Dspring%26utm_term";
        StubServer.Request sent = sendReferrer(referrer);
        assertEquals("news", sent.param("utm_source"));
        assertEquals("banner", sent.param("utm_medium"));
        assertEquals("spring", sent.param("utm_campaign"));
        // A key with no = is sent with an empty value.
        assertEquals("", sent.param("utm_term"));
        assertEquals(referrer, sent.param("referrer"));
        assertTrue(sent.param("intent"), sent.param("intent").contains("INSTALL_REFERRER"));
    }

    @Test
    public void aReferrerWithAStrayPercentSignIsStillSentWithEmptyUtmValues() {
        // The trailing % is not a valid escape, so the test expects every utm value to be empty
        // while the referrer still goes out unchanged.
        String referrer = "utm_source%3Dnews%26utm_term%3D100%";
        StubServer.Request sent = sendReferrer(referrer);
        assertEquals("", sent.param("utm_source"));
        assertEquals(referrer, sent.param("referrer"));
    }

    /** Broadcasts the store's referrer and returns the request the receiver sent for it. */
    private static StubServer.Request sendReferrer(String referrer) {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
        // Kept so the wait can tell this broadcast's request from an earlier one.
        StubServer.Request before = FrameworkRoutes.last("/app/ref");
        // setPackage limits the broadcast to this app's receivers.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName()).putExtra("referrer", referrer));
        Await.until(() -> FrameworkRoutes.last("/app/ref") != before);
        return FrameworkRoutes.last("/app/ref");
    }
}
