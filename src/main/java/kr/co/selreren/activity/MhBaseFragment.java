/*
 * A base fragment whose root is a FrameLayout built in onCreateView. The content view sits at
 * index 0, under a centred progress bar and a "no data" text. setContentView may run before or
 * after onCreateView: before, it only stores the view, and onCreateView adds it; after, it swaps
 * the view in the frame. The loading and empty helpers only toggle those two overlays and do
 * nothing until the frame exists.
 */
package kr.co.selreren.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.selreren.listener.DialogActionListener;
import kr.co.selreren.util.IntentUtil;

/**
 * 기본 프래그먼트
 * The fragment's view is a frame that setContentView fills later, with a loading indicator and
 * an empty-state text over the content.
 */
public class MhBaseFragment extends Fragment {
    protected Activity activity;
    protected View mContentView;
    /**
     * Null unless the host activity implements MhFragmentListener.
     */
    protected MhFragmentListener fragmentListener;

    private FrameLayout frame;
    private ProgressBar loadingView;
    private TextView emptyView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        if (activity instanceof MhFragmentListener) {
            fragmentListener = (MhFragmentListener) activity;
        }
    }

    /**
     * A fresh frame and overlays are built on each call, so the overlay fields always point at the
     * latest view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frame = new FrameLayout(activity);
        loadingView = new ProgressBar(activity);
        loadingView.setVisibility(View.GONE);
        frame.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyView = new TextView(activity);
        emptyView.setText("데이터가 없습니다.");
        emptyView.setVisibility(View.GONE);
        frame.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A view stored earlier by setContentView goes in at index 0, below the overlays added
        // before it.
        if (mContentView != null) {
            frame.addView(mContentView, 0);
        }
        return frame;
    }

    public void setContentView(View view) {
        if (frame != null) {
            // After view creation the old content is removed and the new one fills the frame at
            // index 0, keeping the overlays on top.
            if (mContentView != null) frame.removeView(mContentView);
            frame.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mContentView = view;
    }

    /**
     * Only the content view is searched. It returns null before any setContentView.
     */
    public View findViewById(int id) {
        return mContentView == null ? null : mContentView.findViewById(id);
    }

    /**
     * Argument String, "" when absent.
     */
    public String getArg(String key) {
        return getArg(key, "");
    }

    public String getArg(String key, String def) {
        Bundle args = getArguments();
        // It gives def when there is no argument bundle or no String under key.
        String value = args == null ? null : args.getString(key);
        return value == null ? def : value;
    }

    /**
     * The content is ready: the loading indicator goes away.
     */
    public void fragementLoaded() {
        hideLoading();
    }

    public void showLoading() {
        // Starting a load hides the empty text, but showEmpty does not hide the progress bar.
        if (emptyView != null) emptyView.setVisibility(View.GONE);
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }

    public void showEmpty() {
        if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
    }

    public void toast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a URL or an intent URI (see IntentUtil.openUrl).
     */
    public void link(String url) {
        IntentUtil.openUrl(activity, url);
    }

    public AlertDialog getDialog(String title, String msg, String positive, String neutral, String negative,
                                 DialogActionListener listener) {
        return MhBaseActivity.buildDialog(activity, title, msg, positive, neutral, negative, listener);
    }

    /**
     * It shows a dialog with no title or neutral button. A null label leaves that button out.
     */
    public void alert(String msg, String positive, String negative, DialogActionListener listener) {
        getDialog(null, msg, positive, null, negative, listener).show();
    }
}
