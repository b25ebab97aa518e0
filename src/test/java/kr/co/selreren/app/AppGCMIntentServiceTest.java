/*
 * Runs the push path end to end. GCMReceiver starts a service, handOn runs AppGCMIntentService on
 * that start intent, and the service then calls the stub server or posts a notification. One test
 * checks that the registration id is sent to /app/gcm_reg only once and matches the id stored in
 * Prefs. The other checks that an accepted-chat push becomes notification 21, whose intent carries
 * a link to the chat screen.
 */
package kr.co.selreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.selreren.gcm.GCMReceiver;
import kr.co.selreren.util.Prefs;
import stubserver.Await;
import stubserver.FrameworkRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppGCMIntentServiceTest {
    private Application app;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the push service on what the receiver handed on. */
    private void handOn() {
        // Takes the next service start Robolectric recorded, then builds, creates and gives the
        // service a single start command, as the system would.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AppGCMIntentService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void theRegistrationIdIsSentToTheServerOnce() {
        StubServer.Request before = FrameworkRoutes.last("/app/gcm_reg");
        GCMReceiver.register(app, "YOUR_GCM_SENDER_ID");
        handOn();
        // The registration is sent asynchronously, so the test waits for a /app/gcm_reg request
        // different from the one seen before.
        Await.until(() -> FrameworkRoutes.last("/app/gcm_reg") != before);

        StubServer.Request sent = FrameworkRoutes.last("/app/gcm_reg");
        assertEquals(Prefs.getString("registrationId", ""), sent.param("registration_id"));
        // The id sent must equal the one stored under registrationId and be 64 characters long.
        assertEquals(64, sent.param("registration_id").length());

        // A second register, with the id already stored, must send nothing: after idling, the last
        // request is still the same object.
        GCMReceiver.register(app, "YOUR_GCM_SENDER_ID");
        handOn();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(sent, FrameworkRoutes.last("/app/gcm_reg"));
    }

    @Test
    public void anAcceptedChatIsNotifiedWhenNoScreenIsOpen() {
        // nid 21 becomes the notification id. The user, chat type and room id extras reappear in
        // the notification's link.
        Intent push = new Intent(GCMReceiver.ACTION_RECEIVE).putExtra("nid", "21").putExtra("type", "gchat")
                .putExtra("gc_msg_type", "A").putExtra("gc_user", "u101").putExtra("msg", "Kim accepted")
                .putExtra("gc_type", "P").putExtra("gc_room_id", "9");
        new GCMReceiver().onReceive(app, push);
        handOn();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Await.until(() -> shadowOf(manager).getNotification(21) != null);
        Notification n = shadowOf(manager).getNotification(21);
        // The content intent carries, under link, an intent URI naming GChatActivity with the
        // push's uid, gc_type and gc_room_id as string extras.
        assertEquals("#Intent;component={package_name}/kr.co.selreren.gchat.GChatActivity;S.uid=u101;S.gc_type=P;S.gc_room_id=9;end",
                shadowOf(n.contentIntent).getSavedIntent().getStringExtra("link"));
    }
}
