/*
 * Robolectric tests of the ad library. The first checks what the DeviceInfo singleton reports:
 * device, app, network, orientation, screen size, and which user id it holds. The second starts an
 * interstitial presenter on a plain Activity. It checks that the creative HTML is loaded into a
 * WebView and that local broadcasts announce the show and the dismiss, each carrying the request's
 * identifier.
 */
package com.altelin.exelbid.lib.ads;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.altelin.exelbid.lib.ads.interstitial.InterstitialPresenter;
import com.altelin.exelbid.lib.ads.model.AdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExelBidTest {

    @Test
    public void deviceInfoGivesTheDeviceAppNetworkAndHashedId() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // A fixed ANDROID_ID gives the hashed id a known input.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123abcd");

        DeviceInfo info = DeviceInfo.getInstance(app);
        // getInstance creates the instance once; after that, peekInstance returns the same object
        // without needing a context.
        assertEquals(info, DeviceInfo.peekInstance());
        assertEquals(Build.MANUFACTURER, info.getManufacturer());
        assertEquals(Build.MODEL, info.getModel());
        // Package name and version come from the test build's manifest.
        assertEquals("kr.branotor.cc3mom", info.getPackageName());
        assertEquals("1.2", info.getAppVersion());
        // the id is the SHA-1 of ANDROID_ID, never the id itself
        assertEquals("android_id", info.getIdType());
        // SHA-1 is 160 bits, so its hex form is 40 lowercase digits; the failure message shows the
        // value that was received.
        assertTrue(info.getAdUid(), info.getAdUid().matches("[0-9a-f]{40}"));
        // With ACCESS_NETWORK_STATE granted, Robolectric's default active network is a connected
        // mobile one.
        assertEquals(DeviceInfo.NetworkType.MOBILE, info.getNetworkType());
        // Robolectric starts in portrait, reported as the one-letter code "p".
        assertEquals("p", info.getOrientationCode());
        Point size = info.getScreenSize();
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, size.x);
        assertEquals(info.getScreenHeight(), size.y);

        // With the flag true, the given advertising id replaces the hashed one, and the id type
        // changes with it.
        info.setAdUid("gaid-1", true);
        assertEquals("ad_uid", info.getIdType());
        assertEquals("gaid-1", info.getAdUid());
    }

    @Test
    public void interstitialShowsTheResponseReportsAndCloses() {
        AdData data = new AdData();
        data.creatve_orienation = "p";
        data.response_data = "<html><body><a href='http://ads.example/land'>Sale</a></body></html>";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity.class)
                .putExtra("data", data).putExtra("Identifier", 7L);
        final List<String> events = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                // Each event is the action's last segment followed by the identifier extra, for
                // example "show7"; -1 would mean the extra was missing.
                events.add(i.getAction().replace("com.altelin.exelbid.interstitial.", "") + i.getLongExtra("Identifier", -1));
            }
        };
        IntentFilter filter = new IntentFilter("com.altelin.exelbid.interstitial.show");
        filter.addAction("com.altelin.exelbid.interstitial.dismiss");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);

        // Only create() runs before the presenter is built and shown; start, resume and visible
        // follow, and idling the main looper then runs the work they posted.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class, intent).create();
        Activity activity = controller.get();
        InterstitialPresenter presenter = new InterstitialPresenter(activity);
        presenter.show();
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = activity.findViewById(android.R.id.content);
        WebView creative = find(content, WebView.class, null);
        // The creative is passed as HTML data through loadDataWithBaseURL, not as a URL to fetch.
        assertEquals(data.response_data, shadowOf(creative).getLastLoadDataWithBaseURL().data);
        assertEquals("[show7]", events.toString());

        // The close control is the TextView whose text is "X"; clicking it finishes the activity.
        find(content, TextView.class, "X").performClick();
        assertTrue(activity.isFinishing());
        // The dismiss broadcast is only seen after destroy and another looper idle, and it must
        // arrive after show.
        presenter.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[show7, dismiss7]", events.toString());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString())))
            return (T) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
