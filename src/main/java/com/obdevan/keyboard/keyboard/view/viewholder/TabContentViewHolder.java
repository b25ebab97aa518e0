package com.obdevan.keyboard.keyboard.view.viewholder;

import android.view.View;

/** The content of one tab of a tabbed screen. */
public abstract class TabContentViewHolder {
	public abstract View getView();

	public void show(boolean show) {
		getView().setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** True when the tab used the back button itself. */
	public boolean onBackButtonClick() {
		return false;
	}
}
