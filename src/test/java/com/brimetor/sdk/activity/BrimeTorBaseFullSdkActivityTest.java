/*
 * Robolectric tests of BrimeTorBaseFullSdkActivity through a minimal host subclass. setUp starts
 * the stub server, opens the host and asks for the full-screen ad, then waits until onReceivedAd
 * reports it loaded. A broadcast then shows the ad in a dialog and holds back the banners until
 * the dialog closes. A call in progress stops any ad and closes the host. A config switch that is
 * off disables the browser start ad even when that ad's own switch is on.
 */
package com.brimetor.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.webkit.WebView;

import com.brimetor.sdk.config.Config;
import com.brimetor.sdk.instance.BrimeTorBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Await;
import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrimeTorBaseFullSdkActivityTest {

    /** A host screen, as the SDK's users subclass it. */
    public static class Host extends BrimeTorBaseFullSdkActivity {
        /**
         * Written by onReceivedAd and polled by Await.until in setUp.
         */
        Config.AD_TYPE received;

        @Override
        protected void onReceivedAd(Config.AD_TYPE type) {
            received = type;
        }
    }

    private Host host;

    @Before
    public void setUp() {
        StubServer.start();
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.initFocusFullAd("focus-mid");
        Await.until(() -> host.received == Config.AD_TYPE.FOCUS);
    }

    @Test
    public void showsTheFocusAdOnItsBroadcastAndClosesIt() {
        // This broadcast action asks the host to show the loaded ad.
        host.sendBroadcast(new Intent("CONSTANT_FOCUS_FULL_KEY"));
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof BrimeTorFocusFullDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The shared ban flag stays set while the full-screen ad is showing.
        assertTrue(Config.BROWSER_BANNER_BANED);
        WebView webView = (WebView) dialog.getWindow().getDecorView().findViewWithTag("webView");
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<img src=\"http://ad.focusm.kr/img/full.png\""));

        // Back closes the dialog; the flag is cleared afterwards, so the test waits for it.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        Await.until(() -> !Config.BROWSER_BANNER_BANED); // the banners may rotate again
    }

    @Test
    public void noBrowserStartAdWhileTheMasterSwitchIsOff() {
        String config = "{\"error\":0,\"data\":{\"all_ad_start_on\":%d,\"browser_start_ad_on\":1,"
                + "\"browser_focus_full_key\":\"focus-mid\"}}";
        // all_ad_start_on 0 turns the start ad off even though browser_start_ad_on is 1; with 1,
        // it is on.
        assertFalse(new BrimeTorBean().getBean(String.format(config, 0)).isCheckBrowserStartAd());
        assertTrue(new BrimeTorBean().getBean(String.format(config, 1)).isCheckBrowserStartAd());
    }

    @Test
    public void duringACallNoAdShowsAndTheScreenCloses() {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setMode(AudioManager.MODE_IN_CALL);
        // With the audio mode set to a call, the same broadcast finishes the host instead of
        // opening the dialog.
        host.sendBroadcast(new Intent("CONSTANT_FOCUS_FULL_KEY"));
        Await.until(() -> host.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof BrimeTorFocusFullDialog);
    }
}
