/*
 * Plays a push message through the app. push builds a receive intent with an "nid" and key/value
 * extras and hands it to GCMReceiver. It runs the AppGCMIntentService the receiver started and
 * returns the intent stored in the posted notification's PendingIntent. tap builds GateActivity
 * from that intent and returns what it starts. Tests check both the notification's target and the
 * final screen, which differs when MainActivity has been built.
 */
package kr.branotor.cc3mom;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.selreren.app.AppGCMIntentService;
import kr.co.selreren.gcm.GCMReceiver;
import stubserver.Await;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A push as the push receiver hands it on: shown as a notification, its tap routed by GateActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    Application app;
    NotificationManager notifications;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Receives the push; the intent its notification's tap starts. */
    private Intent push(String nid, String... extras) {
        Intent push = new Intent(GCMReceiver.ACTION_RECEIVE).putExtra("nid", nid);
        // extras must have an even length: each key at i is followed by its value at i + 1.
        for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
        new GCMReceiver().onReceive(app, push);
        Intent handedOn = shadowOf(app).getNextStartedService();
        // The receiver only starts a service, and Robolectric does not run started services, so
        // the service is built and given one start command here.
        Robolectric.buildService(AppGCMIntentService.class, handedOn).create().startCommand(0, 1);
        // The notification id is "nid" parsed as an int, so "11" gives 11. The notification comes
        // after the service's work, so the test polls for it.
        Await.until(() -> shadowOf(notifications).getNotification(Integer.parseInt(nid)) != null);
        Notification n = shadowOf(notifications).getNotification(Integer.parseInt(nid));
        // getSavedIntent reads the intent wrapped in the notification's content PendingIntent,
        // which a tap would deliver.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private Intent tap(Intent gate) {
        // Only create() runs, enough for GateActivity to start its target.
        GateActivity activity = Robolectric.buildActivity(GateActivity.class, gate).create().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aNoteStartsTheAppWhenItIsNotRunning() {
        Intent gate = push("11", "type", "note", "title", "Note", "msg", "You have a note",
                "link", "#Intent;component={package_name}/kr.branotor.cc3mom.SubActivity;S.frag=web;end");
        assertEquals(GateActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals("You have a note", gate.getStringExtra("msg"));

        Intent start = tap(gate);
        // No MainActivity was built in this test, so the gate starts IntroActivity and passes the
        // push's "link" extra on unchanged.
        assertEquals(IntroActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(gate.getStringExtra("link"), start.getStringExtra("link"));
    }

    @Test
    public void aChatMessageOpensItsRoomInTheRunningApp() {
        // MainActivity is built before the push, so the gate opens the chat room directly.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent gate = push("12", "type", "gchat", "gc_msg_type", "M", "gc_type", "P", "gc_room_id", "7",
                "title", "Kim", "msg", "hello");
        assertEquals(GateActivity.class.getName(), gate.getComponent().getClassName());

        Intent room = tap(gate);
        // The room's class is named by string and must be in this app's own package; the room id
        // and chat type come from the push extras.
        assertEquals("kr.co.selreren.gchat.GChatActivity", room.getComponent().getClassName());
        assertEquals(app.getPackageName(), room.getComponent().getPackageName());
        assertEquals("7", room.getStringExtra("gc_room_id"));
        assertEquals("P", room.getStringExtra("gc_type"));
    }

    @Test
    public void aWebPushOpensItsLink() {
        // A web push's notification already holds an ACTION_VIEW intent on its link, so no tap
        // through GateActivity is needed.
        Intent view = push("13", "type", "web", "title", "News", "link", "http://example.org/news");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/news", view.getDataString());
    }
}
