/*
 * Checks ActivityLogger's usage statistics against the stub server's /ad/log route. It covers the
 * end stats sent a minute after the last screen closes, the sends held back while logging is off
 * or the last send was recent, the foreground and background state kept from activity callbacks,
 * and the retention check. Times and counters persist in the logData preferences, and tests write
 * them directly through saveLong to set up each case.
 */
package kr.co.selreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import kr.co.selreren.util.Prefs;
import stubserver.Await;
import stubserver.FrameworkRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoggerTest {
    /**
     * One day in milliseconds, used to place stime and chtime just over a day in the past.
     */
    private static final long DAY = 86400000L;

    @Before
    public void setUp() {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
        // Prefs and ActivityLogger are initialised again on the fresh application Robolectric
        // gives each test.
        ActivityLogger.init(context);
    }

    @Test
    public void theEndStatsGoOutAMinuteAfterTheLastScreenCloses() {
        Prefs.saveString("islog", "Y");
        // The last /ad/log request before the test starts, so the wait can tell a new send from an
        // old one by identity.
        StubServer.Request before = FrameworkRoutes.last("/ad/log");
        ActivityLogger.onStart();
        ActivityLogger.countActivity();
        ActivityLogger.incrementCounter("A_01");
        ActivityLogger.incrementCounter("A_01");
        // With one counted screen, onEnd sets up the end send; idling 60 seconds lets its delay
        // pass.
        ActivityLogger.onEnd();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The request finishes apart from the looper, so the test also waits until lastLogId shows
        // an end- log.
        Await.until(() -> FrameworkRoutes.last("/ad/log") != before && ActivityLogger.lastLogId.startsWith("end-"));

        StubServer.Request sent = FrameworkRoutes.last("/ad/log");
        assertEquals("end", sent.param("mode"));
        assertEquals("1", sent.param("acti_cnt"));
        assertEquals("2", sent.param("a_01"));
        assertEquals("0", sent.param("a_99"));
        assertTrue(sent.param("stime"), sent.param("stime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // After the send, acti_cnt is reset to 0. The default of -1 keeps a reset value apart from
        // a missing one.
        assertEquals(0, ActivityLogger.loadInt("acti_cnt", -1));
    }

    @Test
    public void nothingIsSentWhileLoggingIsOffOrWithinHalfAnHourOfTheLastSend() {
        Prefs.saveString("islog", "N");
        ActivityLogger.onStart();
        ActivityLogger.countActivity();
        ActivityLogger.onEnd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // With islog set to N the count stays at 1, which shows nothing was sent and reset.
        assertEquals(1, ActivityLogger.loadInt("acti_cnt", 0));

        Prefs.saveString("islog", "Y");
        // An ntime one minute ago falls inside the half hour, so even with islog set to Y the
        // count again stays at 1.
        ActivityLogger.saveLong("ntime", System.currentTimeMillis() - 60000);
        ActivityLogger.onEnd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(1, ActivityLogger.loadInt("acti_cnt", 0));
    }

    @Test
    public void comingBackToTheAppAfterASecondInTheBackgroundCountsAsAReturn() {
        // state is static and shared across tests, so it is reset before the screen is built.
        ActivityLogger.state = 0;
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause().stop();
        // Stopping the only screen moves state to 2, the background value.
        assertEquals(2, ActivityLogger.state);
        long stopped = System.currentTimeMillis();
        // More than a second by System.currentTimeMillis must pass between the stop and the
        // restart for the return to count.
        Await.until(() -> System.currentTimeMillis() - stopped > 1000);

        screen.start().resume();
        // Starting and resuming after that gap sets state back to 1.
        assertEquals(1, ActivityLogger.state);
    }

    @Test
    public void aReturnAfterADayStoresTheCheckTimeAndTheNextDaySendsRetention() {
        Prefs.saveString("islog", "Y");
        long now = System.currentTimeMillis();
        // chtime is removed so that the first check starts with no stored check time.
        RuntimeEnvironment.getApplication().getSharedPreferences("logData", Context.MODE_PRIVATE).edit().remove("chtime").commit();
        // An stime of a day and a minute ago, with ntime now, makes this a return after more than
        // a day, so the first check stores chtime.
        ActivityLogger.saveLong("stime", now - DAY - 60000);
        ActivityLogger.saveLong("ntime", now);

        ActivityLogger.checkRetention();
        long chtime = ActivityLogger.loadLong("chtime", 0);
        assertNotEquals(0, chtime);

        StubServer.Request before = FrameworkRoutes.last("/ad/log");
        // Moving chtime back by more than a day makes the second check send a request, with mode
        // asm.
        ActivityLogger.saveLong("chtime", now - DAY - 60000);
        ActivityLogger.checkRetention();
        Await.until(() -> FrameworkRoutes.last("/ad/log") != before);
        assertEquals("asm", FrameworkRoutes.last("/ad/log").param("mode"));
    }
}
