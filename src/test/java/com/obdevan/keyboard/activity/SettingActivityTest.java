/*
 * Drives the keyboard's settings screen under Robolectric, then builds a KeyboardHost afterwards
 * to check that the keyboard uses what was changed. setUp clears every singleton that the settings
 * and the keyboard hold, so each test reads preferences afresh. open() launches and idles the
 * activity. click() taps a list row found by the identity of its Preference. row() binds a row's
 * view so its tagged value label, seek bar and test button can be reached. The KeyTone shadow
 * replaces the audio manager's sound-effect call so played tones can be asserted.
 */
package com.obdevan.keyboard.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdevan.keyboard.finead.FineADKeyboardManager;
import com.obdevan.keyboard.finead.keyword.realtime.RKADDB;
import com.obdevan.keyboard.keyboard.AppVariant;
import com.obdevan.keyboard.keyboard.KeyboardSettingActivity;
import com.obdevan.keyboard.keyboard.RequestQueueManager;
import com.obdevan.keyboard.keyboard.config.KeyboardConfig;
import com.obdevan.keyboard.keyboard.config.RemoteConfig;
import com.obdevan.keyboard.keyboard.data.KeyboardManager;
import com.obdevan.keyboard.keyboard.data.KeyboardStateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import kr.branotor.cc3mom.R;
import stubserver.Await;
import stubserver.KeyboardHost;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keyboard settings as the keyboard's settings key and the host open them, and what the keyboard then does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingActivityTest.KeyTone.class)
public class SettingActivityTest {
    /**
     * The launch intents name an alias, and the resolved activity's targetActivity is the class
     * that alias opens, so tests compare against this name.
     */
    private static final String SETTINGS = "com.obdevan.keyboard.keyboard.KeyboardSettingActivity";

    /** Records the key tones (Robolectric's AudioManager plays none). */
    @Implements(AudioManager.class)
    public static class KeyTone extends ShadowAudioManager {
        /**
         * The last effect type played; setUp resets it to -1 so a test can tell "no tone" from the
         * FX constants, which are not negative.
         */
        static int effect;
        /**
         * The volume of that last tone as passed by the keyboard, e.g. 0.8 for a slider at 80.
         */
        static float volume;

        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            effect = effectType;
            KeyTone.volume = volume;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        KeyTone.effect = -1;
        KeyboardHost.resetSingletons();
        // Nulls each class's static "instance" field so the next getInstance builds a fresh object
        // from the current preferences, not one left by an earlier test.
        for (Class<?> type : new Class<?>[] { FineADKeyboardManager.class, RemoteConfig.class, RKADDB.class, RequestQueueManager.class })
            ReflectionHelpers.setStaticField(type, "instance", null);
    }

    private static void idle() {
        // Runs every task queued on the main looper so posted work finishes before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<KeyboardSettingActivity> open(Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible; the idle
        // afterwards lets work posted during those steps run.
        ActivityController<KeyboardSettingActivity> controller = Robolectric.buildActivity(KeyboardSettingActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** A tap on the item in the settings list. */
    private static void click(PreferenceActivity activity, String key) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matched by identity because the adapter's items are the Preference objects
            // themselves; the matching position is what performItemClick needs.
            if (adapter.getItem(i) == activity.findPreference(key)) {
                // PreferenceActivity turns the list click into the preference's own click, such as
                // toggling a checkbox or starting its intent.
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // A key missing from the list fails the test, for example the header title in the
        // non-design variant.
        throw new AssertionError("no item " + key);
    }

    private static View row(PreferenceActivity activity, String key) {
        // Passes null as convertView, so each call binds a new row from the preference's current
        // value.
        return activity.findPreference(key).getView(null, activity.getListView());
    }

    private static String summary(PreferenceActivity activity, String key) {
        // String.valueOf turns a missing summary into the text "null" instead of throwing.
        return String.valueOf(activity.findPreference(key).getSummary());
    }

    @Test
    public void opensFromTheSettingsKeyAndFromImeHelperWithItsSummaries() {
        // The two pairs seed the Korean and English layout options; the taps go through the symbol
        // layout to its settings key, which starts the settings from the application context.
        KeyboardHost keyboard = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0, "libkbd_option_keyboard_kind", 3,
                "libkbd_option_eng_keyboard_kind", 1).tap("symbol", "settings");
        Intent fromKey = shadowOf(app).getNextStartedActivity();
        assertEquals(SETTINGS, app.getPackageManager().resolveActivity(fromKey, 0).activityInfo.targetActivity);
        com.obdevan.keyboard.keyboard.ImeHelper.showKeyboardSettings(keyboard.activity);
        Intent fromHost = shadowOf(keyboard.activity).getNextStartedActivity();
        assertEquals(fromKey.getComponent(), fromHost.getComponent());
        // Started from an activity, the host's intent needs no new-task flag; the mask checks just
        // that bit.
        assertEquals(0, fromHost.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // Opens what the settings key sent, so the summaries reflect the kinds the host seeded: 3
        // and 1.
        KeyboardSettingActivity settings = open(fromKey).get();
        assertEquals("cc3mom 키보드 설정", ((TextView) settings.findViewById(R.id.title)).getText().toString());
        assertEquals("스카이", summary(settings, "libkbd_option_keyboard_kind"));
        assertEquals("ABC (멀티탭)", summary(settings, "libkbd_option_eng_keyboard_kind"));
        assertEquals("딸깍", summary(settings, "libkbd_option_sound_kind"));
        // The volume row shows its slider value in the view tagged "value": 50 when nothing is
        // set.
        assertEquals("50", ((TextView) row(settings, "libkbd_option_sound_volumn").findViewWithTag("value")).getText());
        assertEquals(ThemeSelectActivity.class.getName(),
                settings.findPreference("libkbd_option_theme").getIntent().getComponent().getClassName());
        // the app is not the design keyboard: no header title; its version is the SDK's
        assertNull(settings.findPreference("libkbd_option_header_title"));
        // In this variant the version item answers with a toast; the design variant shows a dialog
        // instead.
        click(settings, "libkbd_option_version_info");
        assertEquals("FineAD Keyboard SDK 3.5.2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changedOptionsAreWhatTheKeyboardThenUses() {
        ActivityController<KeyboardSettingActivity> controller = open(new Intent());
        KeyboardSettingActivity settings = controller.get();
        // Each pair is a preference key and the list position to pick in its chooser: position 4
        // for the Korean layout, position 1 for English.
        String[][] kinds = { { "libkbd_option_keyboard_kind", "4" }, { "libkbd_option_eng_keyboard_kind", "1" } };
        for (String[] kind : kinds) {
            click(settings, kind[0]);
            // The chooser is built from the intent the item click started, as the system would
            // launch it.
            KeyboardKindActivity chooser = Robolectric.buildActivity(KeyboardKindActivity.class,
                    shadowOf(settings).getNextStartedActivity()).setup().get();
            chooser.getListView().performItemClick(null, Integer.parseInt(kind[1]), 0);
            assertTrue(chooser.isFinishing());
        }
        // Pausing and resuming makes the settings re-read the option, after which kind 4 shows its
        // QWERTY summary.
        controller.pause().resume();
        assertEquals("쿼티", summary(settings, "libkbd_option_keyboard_kind"));

        // These two clicks turn key sound and vibration on, which the taps further down rely on.
        click(settings, "libkbd_option_sound_onoff");
        click(settings, "libkbd_option_vibrator_onoff");
        ((SeekBar) row(settings, "libkbd_option_sound_volumn").findViewWithTag("seekbar")).setProgress(80);
        ((SeekBar) row(settings, "libkbd_option_vibrator_strength").findViewWithTag("seekbar")).setProgress(55);
        ((SeekBar) row(settings, "libkbd_option_multitap_delay").findViewWithTag("seekbar")).setProgress(10);
        click(settings, "libkbd_option_sound_kind");
        // Position 3 in the kind list is the kind that plays FX_KEYPRESS_DELETE.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
        idle();
        // a kind picked plays at once
        assertEquals(AudioManager.FX_KEYPRESS_DELETE, KeyTone.effect);

        // Cleared so the next assertion proves the keyboard's own tap played the tone, not the
        // preview from the dialog.
        KeyTone.effect = -1;
        // A keyboard built now reads the saved options: kind 4 gives the Korean QWERTY id, the
        // slider at 80 gives volume 0.8, and strength 55 gives a 60 ms vibration.
        KeyboardHost keyboard = new KeyboardHost(InputType.TYPE_CLASS_TEXT, 0).tap("ㅎ", "ㅏ");
        assertEquals(KeyboardManager.KBD_ID_KOREAN_QWERTY, KeyboardStateManager.getInstance().getKeyboardId());
        assertEquals(AudioManager.FX_KEYPRESS_DELETE, KeyTone.effect);
        assertEquals(0.8f, KeyTone.volume, 0.001f);
        assertEquals(60, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // ABC multitap: a second tap 1 s later is still within the 1.2 s set
        keyboard.tap("lang", "a").pause(1000).tap("a");
        // After switching to English multitap, the two taps on the a key within the window cycle
        // to b, appended after the syllable typed earlier.
        assertEquals("하b", keyboard.text());
    }

    @Test
    public void testButtonsPlayAndVibrateAsSet() {
        KeyboardSettingActivity settings = open(new Intent()).get();
        // Sets the sound kind directly in the config without the dialog; kind 2 plays the spacebar
        // effect.
        KeyboardConfig.getInstance(app).setString("libkbd_option_sound_kind", "2");
        ((SeekBar) row(settings, "libkbd_option_sound_volumn").findViewWithTag("seekbar")).setProgress(30);
        ((SeekBar) row(settings, "libkbd_option_vibrator_strength").findViewWithTag("seekbar")).setProgress(35);

        // The test button plays the chosen kind at the row's slider value, so 30 becomes 0.3.
        row(settings, "libkbd_option_sound_volumn").findViewWithTag("test").performClick();
        assertEquals(AudioManager.FX_KEYPRESS_SPACEBAR, KeyTone.effect);
        assertEquals(0.3f, KeyTone.volume, 0.001f);
        // Strength 35 yields a 40 ms vibration, just as 55 yielded 60 in the previous test.
        row(settings, "libkbd_option_vibrator_strength").findViewWithTag("test").performClick();
        assertEquals(40, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // the multitap delay has no test
        assertEquals(View.GONE, row(settings, "libkbd_option_multitap_delay").findViewWithTag("test").getVisibility());
    }

    @Test
    public void designKeyboardEditsItsHeaderTitleAndShowsItsVersion() {
        // Reports the design keyboard's package name; that is the only difference in the context
        // given to AppVariant below.
        Context design = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.obdevan.keyboard";
            }
        };
        // AppVariant is held as a singleton built from a context; replacing its instance through
        // that constructor makes this test's settings see the design variant.
        ReflectionHelpers.setStaticField(AppVariant.class, "instance",
                ReflectionHelpers.callConstructor(AppVariant.class, ClassParameter.from(Context.class, design)));
        KeyboardSettingActivity settings = open(new Intent()).get();
        click(settings, "libkbd_option_header_title");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("우리 키보드");
        // The positive button saves the edited title into KeyboardConfig and refreshes the item's
        // summary.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("우리 키보드", KeyboardConfig.getInstance(app).getHeaderTitle());
        assertEquals("우리 키보드", summary(settings, "libkbd_option_header_title"));

        click(settings, "libkbd_option_version_info");
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Here the version comes in a dialog showing the app's name and version, rather than the
        // SDK version toasted in the other variant.
        assertEquals("cc3mom 1.2", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void notificationWindowFollowsItsItem() {
        // The item's initial checked state is read after remote config has been stored, so the
        // test waits for that before opening the settings.
        StubServer.start();
        Await.until(() -> RemoteConfig.getInstance(app).hasRemoteConfigData());
        KeyboardSettingActivity settings = open(new Intent()).get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(((CheckBoxPreference) settings.findPreference("libkbd_option_use_notification_window")).isChecked());

        click(settings, "libkbd_option_use_notification_window");
        // Unchecking clears the manager's flag and leaves no notification posted.
        assertFalse(FineADKeyboardManager.getInstance(app).getNotifyWindowMenu(true));
        assertEquals(0, shadowOf(notifications).size());
        click(settings, "libkbd_option_use_notification_window");
        // Checking it again posts notification 947348, whose content intent opens the settings
        // through the same alias.
        Intent open = shadowOf(shadowOf(notifications).getNotification(947348).contentIntent).getSavedIntent();
        assertEquals(SETTINGS, app.getPackageManager().resolveActivity(open, 0).activityInfo.targetActivity);
    }
}
