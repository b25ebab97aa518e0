package com.obdevan.keyboard.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.obdevan.keyboard.d.ResourceHelper;

/** The key colour button of the photo theme: shows, in those colours, whether the keys are bright or dark. */
public class KeyColorSelectButton extends TextView {
	public KeyColorSelectButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setIsBrightKey(false);
	}

	public void setIsBrightKey(boolean brightKey) {
		ResourceHelper res = ResourceHelper.createInstance(getContext());
		setText(res.getString(brightKey ? "libkbd_key_color_bright" : "libkbd_key_color_dark"));
		setBackgroundColor(brightKey ? 0xffffffff : 0xff303134);
		setTextColor(brightKey ? 0xff202124 : 0xffffffff);
	}
}
