package com.obdevan.keyboard.api;

import android.content.Context;
import android.preference.Preference;

import java.util.List;

/**
 * The host app's additions to the keyboard settings screen: items for its display category and its
 * info category. This default adds none.
 */
public class KeyboardConfigurator {
	public static KeyboardConfigurator getKeyboardConfigurator(Context context) throws Exception {
		return new KeyboardConfigurator();
	}

	public List<CustomSettingItem> getInfoCategorySettingItem() {
		return null;
	}

	public List<CustomSettingItem> getDisplayCategorySettingItem() {
		return null;
	}

	public List<Preference> getInfoCategorySettingPreferences() {
		return null;
	}

	public List<Preference> getDisplayCategorySettingPreferences() {
		return null;
	}
}
