/*
 * Shows ad HTML full screen in a transparent, title-less dialog, using a WebView that is looked up
 * by tag in an inflated layout. setHtml stores the markup, onStart loads it into the WebView, and
 * dismiss blanks the WebView before closing. The fields are static, so the context and HTML of the
 * most recently used dialog are shared by every instance.
 */
package com.brimetor.sdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.brimetor.sdk.kits.ToolKit;

public class BrimeTorFocusFullDialog extends Dialog {

	private static View contentView;
	private static Context appContext;
	/**
	 * onStart reads this field, so setHtml has to be called before show for the new markup to
	 * appear.
	 */
	private static String html = "";

	private static WebView webView;

	public BrimeTorFocusFullDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		appContext = context;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			contentView = ToolKit.xml2View(appContext,
					"dialog_focus_full.xml");
			if (contentView == null) {
				dismiss();
			} else {
				setContentView(contentView);
				// If no view has the tag "webView", this stays null and the failure in onStart is
				// absorbed by its catch.
				webView = (WebView) contentView.findViewWithTag("webView");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stretches the web view over the dialog and loads the html data.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {
			RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			webView.setLayoutParams(webViewLayoutParams);
			// With a null base URL and the default empty html, the WebView shows a blank page.
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		} catch (Exception ignored) {
		}
	}

	public void setHtml(String h) {
		html = h;
	}

	@Override
	public void dismiss() {
		try {
			// Uses the same API 18 split as destoryFocusFullAd, so the page is cleared before the
			// window closes.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				webView.clearView();
			} else {
				webView.loadUrl("about:blank");
			}
		} catch (Exception ignored) {
		}
		super.dismiss();
	}

}
