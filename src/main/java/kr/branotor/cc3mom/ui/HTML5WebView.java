package kr.branotor.cc3mom.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * A WebView that can play HTML5 video full screen. getLayout() is the view to add to a screen: it
 * holds the web view and, over it, the container that a page's full-screen video is shown in.
 * A chrome client set on it keeps full screen working when it extends FullscreenClient.
 */
public class HTML5WebView extends WebView {

	private FrameLayout layout;
	private FrameLayout contentView;
	private FrameLayout customViewContainer;
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;

	public HTML5WebView(Context context) {
		super(context);

		layout = new FrameLayout(context);
		contentView = new FrameLayout(context);
		customViewContainer = new FrameLayout(context);
		customViewContainer.setVisibility(View.GONE);
		layout.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(customViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		contentView.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setWebChromeClient(new FullscreenClient());
	}

	public View getLayout() {
		return layout;
	}

	private void hideCustomView() {
		if (customView == null) return;
		customView.setVisibility(View.GONE);
		customViewContainer.removeView(customView);
		customView = null;
		customViewContainer.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		if (customViewCallback != null) customViewCallback.onCustomViewHidden();
		customViewCallback = null;
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		if (client instanceof FullscreenClient) ((FullscreenClient) client).owner = this;
		super.setWebChromeClient(client);
	}

	/** Shows a page's full-screen view over the web view, and hides it again. */
	public static class FullscreenClient extends WebChromeClient {
		HTML5WebView owner;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (owner.customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			owner.contentView.setVisibility(View.GONE);
			owner.customViewContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			owner.customView = view;
			owner.customViewCallback = callback;
			owner.customViewContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			owner.hideCustomView();
		}
	}
}
