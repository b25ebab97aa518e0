package com.garberio.sdk.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The loading animation shown over a page until it has loaded. */
public class EasyProgress extends ProgressBar {
	public EasyProgress(Context context) {
		super(context);
		setIndeterminate(true);
	}

	public EasyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
