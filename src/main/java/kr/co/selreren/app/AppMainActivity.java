/*
 * Main screen activity: it sets the acti_main layout and then calls onContentReady, which
 * subclasses fill in. The back key does not close the activity directly. Instead it opens an end
 * dialog that embeds a web view loaded from the MY_END endpoint with default share parameters. The
 * page inside can report a "finish" event that exits, opens an intent URI or opens a link.
 * showExitDialog is a plain confirm dialog that back presses in this class do not use.
 */
package kr.co.selreren.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import java.net.URISyntaxException;
import java.util.HashMap;

import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.media.ShareHelper;
import kr.co.selreren.listener.BaseWebViewListener;
import kr.co.selreren.ui.view.MhBaseWebView;
import kr.co.selreren.util.CommonUtil;

public class AppMainActivity extends AppActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_main);
		onContentReady();
	}
	
	/**
	 * Empty hook that runs after setContentView, so overrides can look up views from acti_main.
	 */
	protected void onContentReady() {
		
	}
	
	@Override
	public void onBackPressed() {
		showEndDialog();
	}
	
	/**
	 * Simple confirm dialog: "종료" calls handleExit, while cancel and dismiss do nothing beyond
	 * closing it.
	 */
	protected void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("종료하시겠습니까?").setPositiveButton("종료", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	handleExit();
            }
        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
        AlertDialog dialog = builder.create();
        dialog.show();
    }
	
	protected void showEndDialog() {
		// activity is inherited from AppActivity; the end dialog's content comes from
		// inc_alert_end.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View endView = inflater.inflate(R.layout.inc_alert_end, null);
		MhBaseWebView wv = (MhBaseWebView) endView.findViewById(R.id.webview);
		
		wv.setAppWebViewListener(new BaseWebViewListener(activity) {
			
			@Override
			public void logEvent(String name, Object... args) {
				// Only the "finish" event is handled; the web view listener ignores every other
				// event name.
				if (name.equals("finish")) {
					// The first argument is the link the page chose; null or empty exits the app.
					String link = (String) args[0];
					if (link == null || link.equals("")) {
						handleExit();
					} else {
						// A "#intent" link is parsed as an intent URI. Adding BROWSABLE and
						// clearing component and selector limit the target to activities that
						// accept browsable intents. A parse error, or no app that accepts the
						// intent, finishes the activity.
						if (link.startsWith("#intent")) {
							try {
								Intent intent = Intent.parseUri(link, 0);
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								intent.setComponent(null);
								intent.setSelector(null);
								startActivity(intent);
							} catch (URISyntaxException | ActivityNotFoundException e) {
								finish();
							}
						} else {
							// Any other link goes to link(), and then the activity finishes.
							link(link);
							finish();
						}
					}
				}
			} 
		});
		
		HashMap<String, String> params = new HashMap<String, String>();
		// Default share parameters become the query string of the end page URL.
		ShareHelper.putDefaultParams(params);
		
		final String qs = CommonUtil.buildQueryString(params);
		wv.loadUrl(ApiRequestFactory.Endpoint.MY_END.getUrl() + "?" + qs);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(endView);
		builder.setPositiveButton("종료", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	handleExit();
            }
        });
		builder.setNeutralButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
		// The back key and outside taps can't dismiss it, so only the buttons or the page's finish
		// event close it.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		
		dialog.show();
		
	}
}
