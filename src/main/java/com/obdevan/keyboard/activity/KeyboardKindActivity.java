/*
 * Shows a single-choice list of keyboard layouts and stores the tapped position as an int
 * preference under the key passed in the intent. onCreate picks the English or Korean name list
 * from that key, turns each resource name into a label through ResourceHelper, and checks the
 * stored position; a tap writes the new position and closes the screen. Only the position is
 * saved, so the order of each array decides what each stored number means.
 */
package com.obdevan.keyboard.activity;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obdevan.keyboard.d.ResourceHelper;

/**
 * The layout-kind sub-screen of the keyboard settings: the Korean layouts (extra "key" =
 * libkbd_option_keyboard_kind) or the English ones (libkbd_option_eng_keyboard_kind). The chosen
 * position is the id KeyboardConfig reads under that key.
 */
public class KeyboardKindActivity extends ListActivity {
	private static final String[] KOREAN = { "libkbd_kbd_item_chonjiyin", "libkbd_kbd_item_smart_chonjiyin",
			"libkbd_kbd_item_naragul", "libkbd_kbd_item_sky", "libkbd_kbd_item_qwerty", "libkbd_kbd_item_danmoeum" };
	private static final String[] ENGLISH = { "libkbd_eng_kbd_item_qwerty", "libkbd_eng_kbd_item_abc" };

	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		key = getIntent().getStringExtra("key");
		// Any key other than the English one, including a missing extra, gets the Korean list.
		String[] names = "libkbd_option_eng_keyboard_kind".equals(key) ? ENGLISH : KOREAN;
		ResourceHelper res = ResourceHelper.createInstance(this);
		String[] labels = new String[names.length];
		for (int i = 0; i < names.length; i++)
			labels[i] = res.getString(names[i]);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		int current = PreferenceManager.getDefaultSharedPreferences(this).getInt(key, 0);
		// A stored value past the end of the list, e.g. 4 with the two English layouts, falls back
		// to checking the first item.
		getListView().setItemChecked(current < names.length ? current : 0, true);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The key read in onCreate is reused here, so the choice lands under the same preference
		// it was loaded from.
		prefs.edit().putInt(key, position).apply();
		finish();
	}
}
