/*
 * Drives the input method through KeyboardHost under Robolectric. Each test starts input on an
 * editor of a given input type with preference options, then taps or holds keys by their labels.
 * It then checks the editor's text or the keyboard id that KeyboardStateManager reports. The
 * Korean tests choose a layout through "libkbd_option_keyboard_kind" and trace how Hangul
 * syllables are composed and deleted. The remaining tests cover the language, symbol, emoji, enter
 * and settings keys, and the notification that creating ImeCommon posts once RemoteConfig has been
 * fetched again from StubServer.
 */
package com.obdevan.keyboard.keyboard;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.obdevan.keyboard.activity.util.NotificationHelper;
import com.obdevan.keyboard.finead.FineADKeyboardManager;
import com.obdevan.keyboard.keyboard.config.RemoteConfig;
import com.obdevan.keyboard.keyboard.data.KeyboardManager;
import com.obdevan.keyboard.keyboard.data.KeyboardStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Await;
import stubserver.KeyboardHost;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keyboard as the system drives it: an editor, the input method started on it, taps on its keys. */
@RunWith(RobolectricTestRunner.class)
public class ImeCommonTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    /**
     * Builds a plain text editor whose "libkbd_option_keyboard_kind" preference is imeId, so this
     * one number picks the Korean layout under test; no editor action is set.
     */
    private static KeyboardHost korean(int imeId) {
        return new KeyboardHost(TEXT, 0, "libkbd_option_keyboard_kind", imeId);
    }

    /**
     * Reads the shared KeyboardStateManager singleton, so the id belongs to whichever host started
     * input last.
     */
    private static int keyboardId() {
        return KeyboardStateManager.getInstance().getKeyboardId();
    }

    @Test
    public void qwertyKoreanComposesAndDeletesOneStep() {
        // One key gives one jamo here; del removes only the last jamo ㄹ, leaving 그 still composing
        // rather than dropping the whole syllable.
        KeyboardHost h = korean(4).tap("ㅎ", "ㅏ", "ㄴ", "ㄱ", "ㅡ", "ㄹ");
        assertEquals("한글", h.text());
        h.tap("del");
        assertEquals("한그", h.text());
        // ㄹ then ㄱ on 그 form the double final ㄺ, giving 긁.
        h.tap("ㄹ", "ㄱ");
        assertEquals("한긁", h.text());
        // ㅣ pulls the ㄱ out of ㄺ to start 기, leaving 글; shift then turns ㅅ into ㅆ, so ㅆㅏ gives 싸.
        h.tap("ㅣ", "shift", "ㅅ", "ㅏ");
        assertEquals("한글기싸", h.text());
    }

    @Test
    public void chonjiyinCyclesConsonantsUntilTheTimerEnds() {
        // Repeated taps within the timer cycle a key: ㅅ twice gives ㅎ and ㄴ twice gives ㄹ, while ㅣ
        // followed by ㆍ forms ㅏ, so the run spells 한글.
        KeyboardHost h = korean(0).tap("ㅅ", "ㅅ", "ㅣ", "ㆍ", "ㄴ", "ㄱ", "ㅡ", "ㄴ", "ㄴ");
        assertEquals("한글", h.text());
        h.tap("del");
        assertEquals("한그", h.text());
        // The 1000 ms pause ends the cycle, so the next ㄴ cannot turn the final ㄴ into ㄹ; it
        // begins a new syllable that ㅣ completes as 니.
        h.tap("ㄴ").pause(1000).tap("ㄴ", "ㅣ");
        assertEquals("한근니", h.text());
    }

    @Test
    public void smartChonjiyin() {
        // ㄱ three times gives ㄲ, ㆍ then ㅡ gives ㅗ, and ㅈ twice gives ㅊ, making 꽃. Space closes
        // that syllable, and del after 하 removes only the vowel.
        KeyboardHost h = korean(1).tap("ㄱ", "ㄱ", "ㄱ", "ㆍ", "ㅡ", "ㅈ", "ㅈ", "space", "ㅎ", "ㅣ", "ㆍ");
        assertEquals("꽃하", h.text());
        h.tap("del");
        assertEquals("꽃ㅎ", h.text());
    }

    @Test
    public void naragulStrokeAndDoubleKeys() {
        // 획 adds a stroke, turning ㅇ into ㅎ. A second ㅗ turns it into ㅜ, and a second ㅏ turns it
        // into ㅓ. 쌍 doubles the final ㅅ into ㅆ, so del removes that whole final and leaves 어.
        KeyboardHost h = korean(2).tap("ㅇ", "획", "ㅏ", "ㄴ", "ㄱ", "ㅗ", "ㅗ", "ㄱ", "ㅇ", "ㅏ", "ㅏ", "ㅅ", "쌍");
        assertEquals("한국었", h.text());
        h.tap("del");
        assertEquals("한국어", h.text());
    }

    @Test
    public void skyCyclesEveryKey() {
        // ㅅ twice gives ㅎ and ㄴ twice gives ㄹ, as on Chonjiyin. A second ㅏ gives ㅑ, so 야 is formed
        // after space, and del leaves its ㅇ.
        KeyboardHost h = korean(3).tap("ㅅ", "ㅅ", "ㅏ", "ㄴ", "ㄱ", "ㅡ", "ㄴ", "ㄴ", "space", "ㅇ", "ㅏ", "ㅏ");
        assertEquals("한글야", h.text());
        h.tap("del");
        assertEquals("한글ㅇ", h.text());
    }

    @Test
    public void singleVowelDoubleTapsAndConsonantConflict() {
        // ㅐ and ㅅ twice give 했, because a repeated ㅅ doubles. The second ㄱ after 각 does not double
        // into ㄲ; it stays apart, and ㅣ joins it as 기.
        KeyboardHost h = korean(5).tap("ㅎ", "ㅐ", "ㅅ", "ㅅ", "ㅇ", "ㅓ", "ㄱ", "ㅏ", "ㄱ", "ㄱ", "ㅣ");
        assertEquals("했어각기", h.text());
        // A second ㅏ gives ㅑ, the same as on SKY.
        h.tap("ㅇ", "ㅏ", "ㅏ");
        assertEquals("했어각기야", h.text());
        h.tap("del");
        assertEquals("했어각기ㅇ", h.text());
    }

    @Test
    public void englishShiftAndCapsLock() {
        // One shift capitalises only the next letter, so the text is H, then i.
        KeyboardHost h = new KeyboardHost(TEXT, 0).tap("lang", "shift", "h", "i");
        assertEquals("Hi", h.text());
        // Shift twice locks capitals for O and K; a third shift releases the lock, so a stays
        // lower case.
        h.tap("shift", "shift", "o", "k", "shift", "a");
        assertEquals("HiOKa", h.text());
    }

    @Test
    public void abcMultitapAdvancesUntilItsTimeout() {
        // eng_keyboard_kind 1 selects the ABC multitap layout that the first lang tap opens.
        KeyboardHost h = new KeyboardHost(TEXT, 0, "libkbd_option_eng_keyboard_kind", 1, "libkbd_option_multitap_delay", 5);
        h.tap("lang");
        assertEquals(KeyboardManager.KBD_ID_ABC_NORMAL, keyboardId());
        h.tap("a", "a");
        assertEquals("b", h.text());
        // After the 600 ms pause the next a starts a new letter. d three times gives f, and a
        // fourth d wraps back to d, so baf becomes bad.
        h.pause(600).tap("a", "d", "d", "d");
        assertEquals("baf", h.text());
        h.tap("d");
        assertEquals("bad", h.text());
    }

    @Test
    public void languageKeySwitchesAndFinishesTheComposition() {
        // lang while 하 is composing commits it and shows English; the next lang returns to Korean
        // QWERTY, so the text is 하nㄴ.
        KeyboardHost h = korean(4).tap("ㅎ", "ㅏ", "lang");
        assertEquals(KeyboardManager.KBD_ID_ENGLISH_NORMAL, keyboardId());
        h.tap("n", "lang", "ㄴ");
        assertEquals(KeyboardManager.KBD_ID_KOREAN_QWERTY, keyboardId());
        assertEquals("하nㄴ", h.text());
    }

    @Test
    public void symbolPagesAndPadsByInputType() {
        KeyboardHost h = new KeyboardHost(InputType.TYPE_CLASS_NUMBER, 0, "libkbd_option_keyboard_kind", 4);
        assertEquals(KeyboardManager.KBD_ID_NUMBER, keyboardId());
        // Restarting input on the same host with a new input type updates the keyboard state
        // without building a new service.
        h.startInput(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 0);
        assertTrue(KeyboardStateManager.getInstance().isPasswordEditBox());
        h.startInput(InputType.TYPE_CLASS_PHONE, 0);
        assertEquals(KeyboardManager.KBD_ID_PHONEPAD, keyboardId());
        h.startInput(TEXT | InputType.TYPE_TEXT_VARIATION_URI, 0);
        assertEquals(KeyboardManager.KBD_ID_ENGLISH_URL, keyboardId());
        // The symbol key followed by symnext presses steps through the symbol pages, and the
        // expected text !{1 reflects each page change; a second symbol press returns to the
        // English layout.
        h.startInput(TEXT, 0).tap("symbol", "!", "symnext", "!", "symnext", "symnext", "1");
        assertEquals("!{1", h.text());
        h.tap("symbol");
        assertEquals(KeyboardManager.KBD_ID_ENGLISH_NORMAL, keyboardId());
    }

    @Test
    public void emojiPagesAndTheRecentPage() {
        KeyboardHost h = korean(4).tap("emoji", "emoji2");
        // Child 1 of the host's container holds the grid panel that the emoji keys and long
        // presses open.
        GridView panel = (GridView) h.container.getChildAt(1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("👍", panel.getItemAtPosition(0));
        // Clicking item 1 of page 2 types 👎 and places it first on the recent page that emoji0
        // shows.
        panel.performItemClick(null, 1, 0);
        h.tap("emoji0");
        assertEquals("👎", h.text());
        assertEquals("👎", panel.getItemAtPosition(0));
        // Switching language hides the panel.
        h.tap("lang");
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void longPressTypesTheAlternateAndOpensMoreSymbols() {
        // Holding q for 600 ms types its alternate 1; holding . opens the panel instead of typing
        // anything.
        KeyboardHost h = new KeyboardHost(TEXT, 0).tap("lang").hold("q", 600).hold(".", 600);
        assertEquals("1", h.text());
        GridView panel = (GridView) h.container.getChildAt(1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Choosing item 1 of that panel types ? and closes the panel.
        panel.performItemClick(null, 1, 0);
        assertEquals("1?", h.text());
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void spaceDeleteAndTheEditorAction() {
        KeyboardHost h = new KeyboardHost(TEXT, EditorInfo.IME_ACTION_SEARCH);
        final int[] action = { 0 };
        h.editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                action[0] = actionId;
                return true;
            }
        });
        // The second space after c becomes a period followed by a space, giving "ab c. ".
        h.tap("lang", "a", "b", "space", "c", "space", "space");
        assertEquals("ab c. ", h.text());
        // Two taps remove the trailing space and period; holding del for 700 ms repeats the delete
        // until the text is empty.
        h.tap("del", "del").hold("del", 700);
        assertEquals("", h.text());
        // Enter runs the editor's search action instead of inserting text.
        h.tap("enter");
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
    }

    /** The keyboard's remote configuration from the stand-in, with its notification switch. */
    private static void configuration(boolean notification) {
        // The system property sets StubServer's notification switch. Clearing each static
        // "instance" makes the next getInstance build the singleton again and fetch the
        // configuration afresh. Await.until holds the test until the fetched data shows the wanted
        // switch.
        StubServer.start();
        System.setProperty("stub.finead.notification", String.valueOf(notification));
        for (Class<?> type : new Class<?>[] { FineADKeyboardManager.class, RemoteConfig.class, RequestQueueManager.class })
            ReflectionHelpers.setStaticField(type, "instance", null);
        RemoteConfig config = RemoteConfig.getInstance(RuntimeEnvironment.getApplication());
        Await.until(() -> config.hasRemoteConfigData() && config.getKeyboardConfiguration().isEnableNotification() == notification);
    }

    @Test
    public void notificationWindowIsPostedAtStartWhenTheSwitchAndItsItemAreOn() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // With the switch off, creating the service posts nothing; the finally block clears
            // the property even if that assertion fails.
            configuration(false);
            Robolectric.buildService(ImeCommon.class).create();
            assertEquals(0, shadowOf(notifications).size());
        } finally {
            System.clearProperty("stub.finead.notification");
        }
        configuration(true);
        Robolectric.buildService(ImeCommon.class).create();
        // The posted notification's content intent opens the keyboard settings activity.
        Intent open = shadowOf(shadowOf(notifications).getNotification(NotificationHelper.NOTIFICATION_ID).contentIntent).getSavedIntent();
        assertEquals("kr.branotor.cc3mom.keyboard.KeyboardSettingActivity", open.getComponent().getClassName());

        // cancelAll empties the shade first, so the zero count below comes only from the window
        // menu item being off while the switch stays on.
        notifications.cancelAll();
        FineADKeyboardManager.getInstance(RuntimeEnvironment.getApplication()).setNotifyWindowMenu(false);
        Robolectric.buildService(ImeCommon.class).create();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void settingsKeyOpensTheKeyboardSettings() {
        // The settings key on the symbol page starts the settings activity from the service, and
        // that requires FLAG_ACTIVITY_NEW_TASK.
        new KeyboardHost(TEXT, 0).tap("symbol", "settings");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("kr.branotor.cc3mom.keyboard.KeyboardSettingActivity", intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
