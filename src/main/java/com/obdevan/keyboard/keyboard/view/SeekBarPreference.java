/*
 * Keeps an int preference between min and max and edits it with a seek bar whose progress is
 * offset by min. onCreateView builds the row once and tags its children, so onBindView and
 * onProgressChanged can find them again. onBindView refills them from the current value on each
 * bind. User moves go through callChangeListener before persistInt stores them.
 */
package com.obdevan.keyboard.keyboard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdevan.keyboard.d.ResourceHelper;

/**
 * A settings item with a seek bar below its title that stores an int from android:min to
 * android:max (the change listener gets an Integer), and a test button when a TestButtonListener
 * is set.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	public interface TestButtonListener {
		void onClickPreferenceTestButton(Preference pref, View testButton);
	}

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final int min;
	private final int max;
	private int value;
	private TestButtonListener testButtonListener;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both bounds come from the android namespace and default to 0 and 100 when the XML leaves
		// them out.
		min = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
		max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
	}

	public void setOnClickPreferenceTestButton(TestButtonListener listener) {
		testButtonListener = listener;
		// notifyChanged makes the list bind again, so the test button's visibility follows whether
		// a listener is set.
		notifyChanged();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// An XML default that is missing falls back to min.
		return a.getInt(index, min);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring, the persisted int is used, or min if none was stored; otherwise the
		// default is written at once, so a stored value exists from the first show.
		value = restorePersistedValue ? getPersistedInt(min) : (Integer) defaultValue;
		if (!restorePersistedValue)
			persistInt(value);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View item = super.onCreateView(parent);
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(item);
		LinearLayout row = new LinearLayout(context);
		// The row takes the item's side padding, so the seek bar lines up with the title above it.
		row.setPadding(item.getPaddingLeft(), 0, item.getPaddingRight(), 0);
		SeekBar seekBar = new SeekBar(context);
		seekBar.setTag("seekbar");
		// Width 0 with weight 1 makes the seek bar fill whatever the value text and the test
		// button leave.
		row.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView valueText = new TextView(context);
		valueText.setTag("value");
		row.addView(valueText);
		Button test = new Button(context);
		test.setTag("test");
		test.setText(ResourceHelper.createInstance(context).getString("libkbd_btn_test"));
		row.addView(test);
		layout.addView(row);
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar seekBar = (SeekBar) view.findViewWithTag("seekbar");
		// The listener is detached while setMax and setProgress can move the progress, so those
		// moves never reach onProgressChanged and get stored.
		seekBar.setOnSeekBarChangeListener(null);
		// With min 10 and max 50, the bar runs 0..40 and a value of 25 shows as progress 15.
		seekBar.setMax(max - min);
		seekBar.setProgress(value - min);
		seekBar.setEnabled(isEnabled());
		seekBar.setOnSeekBarChangeListener(this);
		((TextView) view.findViewWithTag("value")).setText(String.valueOf(value));
		View test = view.findViewWithTag("test");
		test.setVisibility(testButtonListener != null ? View.VISIBLE : View.GONE);
		test.setEnabled(isEnabled());
		test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (testButtonListener != null)
					testButtonListener.onClickPreferenceTestButton(SeekBarPreference.this, v);
			}
		});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 15 with min 10 gives 25.
		int newValue = progress + min;
		if (newValue == value)
			return;
		// On a veto, the bar is put back to the stored value; that setProgress calls back in and
		// stops at the equality check above.
		if (callChangeListener(newValue)) {
			value = newValue;
			// The value text sits in the same row as the seek bar, so it is found through the
			// bar's parent.
			persistInt(value);
			((TextView) ((View) seekBar.getParent()).findViewWithTag("value")).setText(String.valueOf(value));
		} else {
			seekBar.setProgress(value - min);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
