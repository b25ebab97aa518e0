package com.obdevan.keyboard.keyboard.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.obdevan.keyboard.keyboard.config.theme.BitmapBackgroundDrawable;
import com.obdevan.keyboard.keyboard.config.theme.Theme;

import java.io.InputStream;

/** Makes the keyboard's themes: the colour themes, and image themes from a photo. */
public class ThemeManager {
	/**
	 * The colour themes: background, key, pressed key, function key, pressed function key, label.
	 * The first is the default theme.
	 */
	private static final int[][] COLOR_THEMES = {
			{ 0xffd5d8dd, 0xffffffff, 0xffb8c4d6, 0xffaeb3be, 0xff8a93a3, 0xff202124 },
			{ 0xff202124, 0xff3c4043, 0xff5f6368, 0xff2d2e31, 0xff5f6368, 0xffffffff },
			{ 0xfff8d7e3, 0xfffff5f8, 0xfff4a7c1, 0xffeeb4c8, 0xffd98aa6, 0xff5d2038 },
			{ 0xffcfe8fc, 0xfff4faff, 0xff90c8f5, 0xff9dcdf2, 0xff6aaee3, 0xff0d3a5c },
			{ 0xffd3f0e3, 0xfff4fcf8, 0xff99dcbd, 0xffa6dcc3, 0xff72c29d, 0xff124232 },
			{ 0xff1b2a47, 0xff2c3e63, 0xff46618f, 0xff24355a, 0xff46618f, 0xfff0f4ff },
	};

	private static ThemeManager instance;

	public static ThemeManager getInstace(Context context) {
		if (instance == null)
			instance = new ThemeManager(context.getApplicationContext());
		return instance;
	}

	private final Context context;

	private ThemeManager(Context context) {
		this.context = context;
	}

	public int getColorThemeCount() {
		return COLOR_THEMES.length;
	}

	/** The background colour of a colour theme (its swatch). */
	public int getColorThemeColor(int index) {
		return COLOR_THEMES[index][0];
	}

	public ThemeDescript getColorThemeDescript(int index) {
		ThemeDescript descript = new ThemeDescript();
		descript.index = index;
		return descript;
	}

	public ThemeDescript getEmptyImageThemeDescript(int imageType, int imageIndex, Uri image, boolean brightKey) {
		ThemeDescript descript = new ThemeDescript();
		descript.type = imageType;
		descript.index = imageIndex;
		descript.imageUri = image.toString();
		descript.brightKey = brightKey;
		return descript;
	}

	/** A new Theme each time (its background bitmap is the caller's); null gives the default theme. */
	public Theme decodeThemeDescript(ThemeDescript descript) {
		if (descript == null)
			descript = getColorThemeDescript(0);
		Theme theme = new Theme();
		theme.descript = descript;
		if (!descript.isImageTheme()) {
			int[] c = COLOR_THEMES[descript.index < COLOR_THEMES.length ? descript.index : 0];
			theme.backgroundColor = c[0];
			theme.normalKey = new Theme.KeyStyle(c[5], (c[5] & 0x00ffffff) | 0x99000000, c[1], c[2]);
			theme.funcKey = new Theme.KeyStyle(c[5], (c[5] & 0x00ffffff) | 0x99000000, c[3], c[4]);
			return theme;
		}
		// keys over a photo: translucent, white with dark labels or black with white labels
		theme.enableAlpha = true;
		theme.isBrightKey = descript.brightKey;
		theme.bgShadow = null;
		if (descript.brightKey) {
			theme.normalKey = new Theme.KeyStyle(0xff202124, 0xff5f6368, 0xb3ffffff, 0xffffffff);
			theme.funcKey = new Theme.KeyStyle(0xff202124, 0xff5f6368, 0x80ffffff, 0xe6ffffff);
		} else {
			theme.normalKey = new Theme.KeyStyle(0xffffffff, 0xffc0c0c0, 0x80000000, 0xcc000000);
			theme.funcKey = new Theme.KeyStyle(0xffffffff, 0xffc0c0c0, 0xb3000000, 0xe6000000);
		}
		Bitmap bitmap = loadBitmap(Uri.parse(descript.imageUri));
		if (bitmap != null)
			theme.backgroundDrawable = new BitmapBackgroundDrawable(context, bitmap);
		return theme;
	}

	/** The image, sampled down to at most about twice the screen's width. */
	public Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(uri, options);
			int maxWidth = 2 * context.getResources().getDisplayMetrics().widthPixels;
			options.inSampleSize = 1;
			while (options.outWidth / options.inSampleSize > maxWidth)
				options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
			return decode(uri, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
