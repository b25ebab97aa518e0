package com.brimetor.sdk.kits;

import android.os.Build;
import android.webkit.WebView;

/** Turns the debugging of the SDK's web views on or off. */
public class WebViewDebug {
	public static void set(boolean enabled) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(enabled);
		}
	}
}
