package com.obdevan.keyboard.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obdevan.keyboard.d.ResourceHelper;
import com.obdevan.keyboard.keyboard.ImeCommon;

/** Base of the keyboard's screens: the resources by name, and the keyboard data loaded first. */
public class BaseActivity extends Activity {
	protected ResourceHelper res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = ResourceHelper.createInstance(this);
		ImeCommon.initGlobalInstance(this);
	}
}
