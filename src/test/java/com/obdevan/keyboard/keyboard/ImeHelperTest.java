/*
 * Calls ImeHelper's static methods the way a host app would, in one test. The test clears the
 * cached singletons first so that earlier state cannot leak in. It then shows that isActivated
 * needs both the secure setting and the InputMethodManager's enabled list, and that isRunning
 * follows DEFAULT_INPUT_METHOD. Next it checks the screens ImeHelper opens. Last, it checks that
 * the mode, limit and point helpers read and write default SharedPreferences and
 * FineADKeyboardManager.
 */
package com.obdevan.keyboard.keyboard;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.obdevan.keyboard.finead.FineADKeyboardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import stubserver.KeyboardHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ImeHelper as a host app calls it: the input method's state, the screens it opens, its switches. */
@RunWith(RobolectricTestRunner.class)
public class ImeHelperTest {
    @Test
    public void hostCallsAnswerAndOpenWhatTheyName() {
        Application app = RuntimeEnvironment.getApplication();
        KeyboardHost.resetSingletons();
        ReflectionHelpers.setStaticField(FineADKeyboardManager.class, "instance", null);
        // The short flattened component name is the form that the secure input method settings
        // store.
        String ime = new ComponentName(app, ImeCommon.class).flattenToShortString();
        assertFalse(ImeHelper.isActivated(app));
        assertFalse(ImeHelper.isRunning(app));

        // enabled in the system settings, and listed by the input method manager
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, "com.other/.Ime:" + ime);
        // The setting alone is not enough: ImeCommon must also appear in the manager's enabled
        // list.
        assertFalse(ImeHelper.isActivated(app));
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(app.getPackageName(), ImeCommon.class.getName(), "kbd", null)));
        assertTrue(ImeHelper.isActivated(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime);
        // isRunning depends only on ImeCommon being the default input method.
        assertTrue(ImeHelper.isRunning(app));

        ImeHelper.showInputMethodSettings(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, intent.getAction());
        ImeHelper.showKeyboardSettings(app);
        intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The intent names an alias, so the resolved target activity is compared rather than the
        // component.
        assertEquals(KeyboardSettingActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity);

        // Non-commercial mode turns ads off through FineADKeyboardManager.
        ImeHelper.setNonComercialMode(app, true);
        assertFalse(FineADKeyboardManager.getInstance(app).isShowAD());
        ImeHelper.setKeyboardInstructionShowLimitCnt(app, 3);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("libkbd_option_show_limit_count", 0));
        // The point is read back from the key "ddkbd_option_point" in default preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ddkbd_option_point", 120).commit();
        assertEquals(120, ImeHelper.getKeyboardPoint(app));
    }
}
