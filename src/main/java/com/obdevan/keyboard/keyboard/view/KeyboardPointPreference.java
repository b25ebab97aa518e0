/*
 * Shows the stored point count as text such as "120 P" in the preference's widget frame each time
 * the row is bound.
 */
package com.obdevan.keyboard.keyboard.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** A settings item that shows the user's keyboard points at its right. */
public class KeyboardPointPreference extends Preference {
	private int point;

	public KeyboardPointPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPoint(int point) {
		this.point = point;
		// notifyChanged makes the list rebind the row, so onBindView shows the new value.
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ViewGroup widget = (ViewGroup) view.findViewById(android.R.id.widget_frame);
		if (widget != null) {
			// Cleared first so that a reused row view does not collect a second text view on
			// rebinding.
			widget.removeAllViews();
			TextView text = new TextView(getContext());
			text.setText(point + " P");
			widget.addView(text);
			widget.setVisibility(View.VISIBLE);
		}
	}
}
