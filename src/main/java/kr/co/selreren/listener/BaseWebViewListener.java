/*
 * Shared behaviour for a WebView's client callbacks. It routes URL loads by scheme either into the
 * view or out to other apps, shows JavaScript alert and confirm dialogs, and starts activities for
 * results. The activity is held through a weak reference, and a fragment, when set, receives
 * startActivityForResult in place of the activity. Subclasses must supply logEvent, which the
 * catch-all URL branch calls.
 */
package kr.co.selreren.listener;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * 기본 WebView 클라이언트(CromeClient, WebViewClient)
 */
abstract public class BaseWebViewListener {

	/**
	 * Starts as an empty reference, so get() returns null instead of the field itself being null
	 * before an activity is given.
	 */
	protected WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
	Fragment fragment;
	Context context;

	public BaseWebViewListener(){}

	public BaseWebViewListener(Activity act){
		activityRef = new WeakReference<Activity>(act);
		context = act;
	}
	/**
	 * If the fragment is not attached, getActivity returns null and the listener ends up with no
	 * activity and no context.
	 */
	public BaseWebViewListener(Fragment fm){
		this(fm.getActivity());
		this.fragment = fm;
	}
	/**
	 * Holds no activity, so until setActivity or setFragment is called the JS dialogs are
	 * cancelled and launchActivityForResult does nothing.
	 */
	public BaseWebViewListener(Context ctx){
		context = ctx;
	}

	public void setActivity(Activity act){
		activityRef = new WeakReference<Activity>(act);
		context = act;
	}

	public void setFragment(Fragment fragment){
		setActivity(fragment.getActivity());
		this.fragment = fragment;
	}

	public void setContext(Context ctx) {
		this.context = ctx;
	}

	/**
	 * 이벤트 기록
	 */
	abstract public void logEvent(String eventName, Object... params);

	/**
	 * 페이지 로드 완료
	 */
	public void onPageFinished(String url){}

	/**
	 * Prompt Default
	 */
	public String getPromptDefault(String msg){
		return "";
	}

	/**
	 * URL loading
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every branch claims the URL by returning true; mailto and the app schemes open an
		// external activity, and any failure to start it is ignored.
		if (url.startsWith("mailto:")) {
			try{
				Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				context.startActivity(i);
			}catch(Exception e){
			}
		}
		else if (url.startsWith("http:")){

			view.loadUrl(url);
		}
		else if (url.startsWith("market:") || url.startsWith("kakaolink:")){
			try{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(i);
			}catch(Exception e){
			}
		}
		else if (url.startsWith("intent:")){
			try {
				// The intent: URI is parsed, marked browsable, and stripped of its explicit
				// component and selector so the system resolves the target from the remaining
				// fields.
				Intent i = Intent.parseUri(url, 0);
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.setComponent(null);
				i.setSelector(null);
				context.startActivity(i);
			} catch (Exception e) {
			}
		}
		else {
			// Any other scheme, including https: (which does not start with "http:"), is logged as
			// an override event and loaded in the same view.
			logEvent("override");
			view.loadUrl(url);
		}

		return true;
	}
	
	/**
	 * onProgressChanged
	 */
	public void onProgressChanged(WebView view, int newProgress){
		
	}

	/*
         * Alert
         */
	public void onJsAlert(WebView view, String url, String message, final JsResult result) {
		Activity act = activityRef.get();
		// A missing or finishing activity cannot show a dialog, so the result is cancelled so the
		// page does not keep waiting.
		if (act == null || act.isFinishing()){
			result.cancel();
		}
		else {
			AlertDialog.Builder b = new AlertDialog.Builder(act);
			b.setMessage(message);
			b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			b.setCancelable(false);
			AlertDialog a = b.create();
			a.show();
		}
	}

	/*
         * Confirm
         */
	public void onJsConfirm(WebView view, String url, String message, final JsResult result) {
		Activity act = activityRef.get();
		if (act == null || act.isFinishing()){
			result.cancel();
		}
		else {
			AlertDialog.Builder b = new AlertDialog.Builder(act);
			// The dialog cannot be dismissed other than by a button, so the page gets either a
			// confirm from Yes or a cancel from No.
			b.setTitle("알림");
			b.setMessage(message);
			b.setPositiveButton("네", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			b.setNegativeButton("아니오", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			b.setCancelable(false);
			AlertDialog a = b.create();
			a.show();
		}
	}

	/**
	 * App 실행(startActivityForResult)
	 */
	public void launchActivityForResult(Intent i, int nRequestCode){
		// Nothing starts when no activity is held, even if a fragment is set; otherwise the
		// fragment is preferred so that its own onActivityResult receives the result.
		Activity act = activityRef.get();
		Fragment fm = fragment;
		if (act != null){
			// Fragment 취급
			if (fm != null){
				fm.startActivityForResult(i, nRequestCode);
			}
			// Activity 취급
			else {
				act.startActivityForResult(i, nRequestCode);
			}
		}

	}

}
