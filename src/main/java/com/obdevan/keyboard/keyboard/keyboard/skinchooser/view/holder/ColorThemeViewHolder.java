/*
 * Wraps a ColorThemSelectView as a tab's content and passes the selected theme and the change
 * listener straight through to that grid.
 */
package com.obdevan.keyboard.keyboard.keyboard.skinchooser.view.holder;

import android.content.Context;
import android.view.View;

import com.obdevan.keyboard.keyboard.config.theme.Theme;
import com.obdevan.keyboard.keyboard.keyboard.skinchooser.view.ColorThemSelectView;
import com.obdevan.keyboard.keyboard.view.viewholder.TabContentViewHolder;

/** The colour theme tab: the grid of colour themes. */
public class ColorThemeViewHolder extends TabContentViewHolder {
	private final ColorThemSelectView view;

	public ColorThemeViewHolder(Context context) {
		// The grid is built once here, and getView returns this same instance every time.
		view = new ColorThemSelectView(context);
	}

	@Override
	public View getView() {
		return view;
	}

	public Theme getSelectedTheme() {
		return view.getSelectedTheme();
	}

	public void setOnColorThemeChangedListener(ColorThemSelectView.OnColorThemeChangedListener listener) {
		view.setOnColorThemeChangedListener(listener);
	}
}
