package com.obdevan.keyboard.keyboard.config.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.obdevan.keyboard.keyboard.theme.ThemeDescript;

/**
 * How the keyboard is drawn: the background, and for normal and function keys their backgrounds
 * and label colours. A new Theme is the plain default colour theme.
 */
public class Theme {
	/** A drawable of the theme. */
	public static class ThemeDrawable {
		private final Drawable drawable;

		public ThemeDrawable(Drawable drawable) {
			this.drawable = drawable;
		}

		public Drawable getDrawable() {
			return drawable;
		}
	}

	public static class KeyStyle {
		public int textColor;
		public int longPressTextColor;
		public ThemeDrawable bgNormal;
		public ThemeDrawable bgPressed;

		public KeyStyle(int textColor, int longPressTextColor, int normal, int pressed) {
			this.textColor = textColor;
			this.longPressTextColor = longPressTextColor;
			bgNormal = new ThemeDrawable(new ColorDrawable(normal));
			bgPressed = new ThemeDrawable(new ColorDrawable(pressed));
		}
	}

	public int type;
	public int backgroundColor = 0xffd5d8dd;
	public BitmapBackgroundDrawable backgroundDrawable;
	public KeyStyle normalKey = new KeyStyle(0xff202124, 0xff808080, 0xffffffff, 0xffb8c4d6);
	public KeyStyle funcKey = new KeyStyle(0xff202124, 0xff808080, 0xffaeb3be, 0xff8a93a3);
	public ThemeDrawable bgShadow = new ThemeDrawable(new ColorDrawable(0xff8d9096));
	public float shadowDistanceX = 0;
	public float shadowDistanceY = 2;
	public boolean isBrightKey = true;
	public int toggleKeyOnColor = 0xff1a73e8;
	public boolean enableAlpha;
	/** What ThemeManager made this theme from (KeyboardConfig.setCurrentThemeInfo keeps it). */
	public ThemeDescript descript;

	public boolean isEnableAlpha() {
		return enableAlpha;
	}

	public void release() {
		if (backgroundDrawable != null)
			backgroundDrawable.release();
		backgroundDrawable = null;
	}
}
