/*
 * Counts calls in the default shared preferences and shows the rating prompt only on the call
 * where the count equals SHOW_AT. The positive button opens the running package's store page
 * through a market: URI; the negative button only closes the dialog.
 */
package com.obdevan.keyboard.activity.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;

import com.obdevan.keyboard.d.ResourceHelper;

/**
 * Asks once, when the keyboard settings open for the SHOW_AT-th time, for a rating of the app in
 * the store.
 */
public class EvaluateDialog {
	static final int SHOW_AT = 10;
	private static final String KEY_COUNT = "libkbd_evaluate_count";

	public static void checkShowEvaluateDialog(final Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The count is saved before the check, so later calls pass 10 and never match again: the
		// tenth call stores 10 and shows, the eleventh stores 11 and returns.
		int count = prefs.getInt(KEY_COUNT, 0) + 1;
		prefs.edit().putInt(KEY_COUNT, count).apply();
		if (count != SHOW_AT)
			return;

		ResourceHelper res = ResourceHelper.createInstance(activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
		builder.setMessage(res.getStringWithAppName("libkbd_evaluate_message"));
		builder.setPositiveButton(res.getString("libkbd_btn_evaluate"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
				// With no app that handles market: URIs this throws; the error is printed and the
				// dialog still closes.
				try {
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		// A null listener makes the button just dismiss the dialog.
		builder.setNegativeButton(res.getString("libkbd_btn_cancel"), null);
		builder.show();
	}
}
