package com.obdevan.keyboard.keyboard.config;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;

import com.obdevan.keyboard.keyboard.AppVariant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Fixed drawing settings of the keyboard: its border width, the keyboard font (from the keyboard
 * data) and the label shadows.
 */
public class AppConfig {
	private static AppConfig instance;

	public static AppConfig createInstance(Context context) {
		if (instance == null)
			instance = new AppConfig(context.getApplicationContext());
		return instance;
	}

	public static AppConfig getInstance() {
		return instance;
	}

	private final Context context;
	public int KBD_EDGE_WIDTH;
	public Typeface FONT_FOR_KBD = Typeface.DEFAULT;
	public ShadowStyle mShadowForChar;
	public ShadowStyle mShadowForLongpressChar;

	private AppConfig(Context context) {
		this.context = context;
		float density = context.getResources().getDisplayMetrics().density;
		KBD_EDGE_WIDTH = (int) (2 * density);
		mShadowForChar = new ShadowStyle(2 * density, 0, density, 0x80000000);
		mShadowForLongpressChar = new ShadowStyle(density, 0, density / 2, 0x60000000);
	}

	/** Typeface needs a file: the font is written to the cache folder first. */
	public void loadFontFromStream(Context context, InputStream is) throws Exception {
		File file = new File(context.getCacheDir(), "libkbd_font.ttf");
		FileOutputStream os = new FileOutputStream(file);
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0)
			os.write(buf, 0, n);
		os.close();
		FONT_FOR_KBD = Typeface.createFromFile(file);
	}

	public boolean isObdeVanApp() {
		return AppVariant.getInstance(context).isObdeVan();
	}

	/** Where the cropped photo of a photo theme is kept. */
	public static Uri createKbdBgImageSavePathUri() {
		return Uri.fromFile(new File(instance.context.getFilesDir(), "libkbd_bg_image.png"));
	}
}
