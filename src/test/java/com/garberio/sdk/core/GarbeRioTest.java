/*
 * Checks, under Robolectric, how GarbeRio.startAds hands the device's push role between apps. The
 * holder is the package name kept under the "push_logs" entry through PushKit. Each test seeds
 * that entry, calls startAds(true) and in two cases startAds(false). It then reads back the entry,
 * the push-enable flag in shared preferences, and the services the shadow application recorded as
 * started or stopped.
 */
package com.garberio.sdk.core;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.garberio.sdk.kits.PushKit;
import com.garberio.sdk.service.PushInitService;
import com.garberio.sdk.service.PushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GarbeRioTest {
    private Application app;
    private ShadowApplication shadow;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadow = shadowOf(app);
        // Granted for every test, since writing the claim needs it; the last test revokes it to
        // reach the other branch.
        shadow.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Reads the flag startAds writes; it is false when nothing has been stored yet.
     */
    private boolean pushEnabled() {
        return app.getSharedPreferences("CONSTANT_PUSH_CONFIG", Context.MODE_PRIVATE).getBoolean("CONSTANT_PUSH_ENABLE", false);
    }

    @Test
    public void startClaimsTheDeviceAndStartsThePushServiceAndStopReleasesIt() {
        // The package recorded here is not installed, so this app may take the claim over.
        PushKit.writeLog("push_logs", "com.uninstalled.app");
        new GarbeRio(app, "admixer-key").startAds(true);
        assertEquals("kr.branotor.cc3mom", PushKit.readLog("push_logs"));
        assertEquals("admixer-key", PushKit.getConfigString(app, "CONSTANT_ADMIXER"));
        assertTrue(pushEnabled());
        assertEquals(PushInitService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        new GarbeRio(app).startAds(false);
        assertEquals("", PushKit.readLog("push_logs"));
        assertFalse(pushEnabled());
        // Stops arrive in this order: the init service first, then the push service.
        assertEquals(PushInitService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
        assertEquals(PushService.class.getName(), shadow.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void anInstalledOwnerKeepsTheDeviceAndItsClaimSurvivesOurStop() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        // Installing the package the claim names makes it a live owner, so startAds must leave the
        // claim in place.
        shadowOf(app.getPackageManager()).installPackage(other);
        PushKit.writeLog("push_logs", "com.other.app");

        new GarbeRio(app, "key").startAds(true);
        // No service start and the flag still false show that this app stood aside.
        assertNull(shadow.getNextStartedService());
        assertFalse(pushEnabled());
        new GarbeRio(app).startAds(false);
        assertEquals("com.other.app", PushKit.readLog("push_logs"));
    }

    @Test
    public void withoutWritePermissionTheClaimIsClearedAndNothingStarts() {
        shadow.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PushKit.writeLog("push_logs", "kr.branotor.cc3mom");
        new GarbeRio(app, "key").startAds(true);
        assertEquals("", PushKit.readLog("push_logs"));
        assertNull(shadow.getNextStartedService());
    }
}
