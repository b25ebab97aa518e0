package com.obdevan.keyboard.keyboard;

import com.obdevan.keyboard.activity.SettingActivityCommon;

/**
 * The keyboard settings screen, opened by ImeHelper.showKeyboardSettings, the keyboard's settings
 * key and the input method's settings (the manifest's alias &lt;app package&gt;.keyboard.KeyboardSettingActivity).
 */
public class KeyboardSettingActivity extends SettingActivityCommon {
}
