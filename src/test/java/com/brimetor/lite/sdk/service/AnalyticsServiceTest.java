/*
 * Checks that AnalyticsService empties the stored click list against the stub server. It sends the
 * entries in order, removes each one the server accepts, and stops itself once the list is empty.
 */
package com.brimetor.lite.sdk.service;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Await;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsServiceTest {

    @Test
    public void sendsTheStoredClicksOneByOneRemovingEachAnsweredOkThenStops() {
        StubServer.start();
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("CONSTANT_BRIMETOR_CONFIG", Context.MODE_PRIVATE);
        // Two entries joined by the ten-colon separator the service splits on.
        prefs.edit().putString("CONSTANTS_ANALYTICS_LIST", "pack=a&ad=1::::::::::pack=b&ad=2").commit();

        AnalyticsService service = Robolectric.buildService(AnalyticsService.class).create().get();
        // After the first entry is accepted, only the second remains stored.
        Await.until(() -> prefs.getString("CONSTANTS_ANALYTICS_LIST", null).equals("pack=b&ad=2"));
        Await.until(() -> prefs.getString("CONSTANTS_ANALYTICS_LIST", null).isEmpty());
        // stopSelf is the last step, after the list is empty.
        Await.until(() -> shadowOf(service).isStoppedBySelf());
    }
}
