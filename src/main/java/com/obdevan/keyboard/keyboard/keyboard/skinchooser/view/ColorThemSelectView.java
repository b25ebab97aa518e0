/*
 * Shows every colour theme ThemeManager offers as a swatch in a three-column grid and remembers
 * which one was tapped. The adapter takes its count and colours from ThemeManager by position. The
 * click handler then stores the position in selected, decodes that theme into selectedTheme,
 * redraws the grid so only the new position is framed, and finally notifies the listener. Until
 * the first tap, selected is -1 and selectedTheme is null.
 */
package com.obdevan.keyboard.keyboard.keyboard.skinchooser.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.obdevan.keyboard.keyboard.config.theme.Theme;
import com.obdevan.keyboard.keyboard.theme.ThemeManager;

/** A grid of the colour themes' swatches; a tap selects that theme (framed) and tells the listener. */
public class ColorThemSelectView extends GridView {
	public interface OnColorThemeChangedListener {
		void onColorThemeChanged(Theme theme);
	}

	private final ThemeManager themeManager;
	private OnColorThemeChangedListener listener;
	private Theme selectedTheme;
	/**
	 * -1 matches no position, so no swatch is framed before the first tap.
	 */
	private int selected = -1;

	public ColorThemSelectView(Context context) {
		super(context);
		themeManager = ThemeManager.getInstace(context);
		// Each swatch is 64 dp tall; at density 2 that is 128 px.
		final int size = (int) (64 * context.getResources().getDisplayMetrics().density);
		setNumColumns(3);
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return themeManager.getColorThemeCount();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View swatch = convertView != null ? convertView : new View(parent.getContext());
				swatch.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, size));
				// the selected swatch in a blue frame
				Drawable color = new ColorDrawable(themeManager.getColorThemeColor(position));
				// The frame is the blue layer showing around the swatch colour, which is inset by
				// size / 10 on every side, so with size 128 px the border is 12 px wide. A
				// recycled view always gets its background set here, so a swatch that lost the
				// selection also loses its frame.
				swatch.setBackgroundDrawable(position != selected ? color
						: new LayerDrawable(new Drawable[] { new ColorDrawable(0xff1a73e8), new InsetDrawable(color, size / 10) }));
				return swatch;
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected = position;
				// A fresh colour descriptor is decoded on each tap, so selectedTheme is a new
				// Theme object every time.
				selectedTheme = themeManager.decodeThemeDescript(themeManager.getColorThemeDescript(position));
				((BaseAdapter) getAdapter()).notifyDataSetChanged();
				// The listener is optional; without one, the selection is only kept for
				// getSelectedTheme.
				if (listener != null)
					listener.onColorThemeChanged(selectedTheme);
			}
		});
	}

	public void setOnColorThemeChangedListener(OnColorThemeChangedListener listener) {
		this.listener = listener;
	}

	/** The theme tapped last, or null. */
	public Theme getSelectedTheme() {
		return selectedTheme;
	}
}
