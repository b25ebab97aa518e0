package com.obdevan.keyboard.api;

/** An item the host app adds to the keyboard settings (see KeyboardConfigurator). */
public class CustomSettingItem {
	public interface OnCustomSettingClickListener {
		void onCustomSettingClick(CustomSettingItem item);
	}

	/** The item's key on the settings screen is "CUSTOM_SETTINGS_" + settingId. */
	public int settingId;
	public CharSequence title;
	public CharSequence summary;
	public OnCustomSettingClickListener clickListner;
}
