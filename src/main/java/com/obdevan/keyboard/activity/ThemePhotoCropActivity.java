/*
 * Lets the user crop and adjust a chosen photo as a keyboard background while a live preview
 * keyboard shows the result. The caller starts it through startActivity with the image type, index
 * and URI as extras; onCreate reads them and wires the preview keyboard, the ImageEditView, one
 * shared SeekBar and three category buttons. The seek bar writes opacity, brightness or blur
 * according to selectedAdjustment, and each change reapplies the theme at the current opacity.
 * ImageEditView reports every new cropped bitmap, which replaces the theme's background drawable.
 * Done saves the image, stores the theme and opacity in KeyboardConfig and returns RESULT_OK.
 */
package com.obdevan.keyboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdevan.keyboard.keyboard.ImeCommon;
import com.obdevan.keyboard.keyboard.config.AppConfig;
import com.obdevan.keyboard.keyboard.config.KeyboardConfig;
import com.obdevan.keyboard.keyboard.config.theme.BitmapBackgroundDrawable;
import com.obdevan.keyboard.keyboard.config.theme.Theme;
import com.obdevan.keyboard.keyboard.data.KeyboardStateManager;
import com.obdevan.keyboard.keyboard.data.KeyboardManager;
import com.obdevan.keyboard.keyboard.theme.ThemeDescript;
import com.obdevan.keyboard.keyboard.theme.ThemeManager;
import com.obdevan.keyboard.keyboard.view.ImageEditView;
import com.obdevan.keyboard.keyboard.view.KeyColorSelectButton;
import com.obdevan.keyboard.keyboard.view.KeyboardView;
import com.obdevan.keyboard.keyboard.view.KeyboardViewContainer;

public class ThemePhotoCropActivity extends BaseActivity {
	private Uri imageUri;

	/**
	 * The URI is stored as a string, so uri must be non-null; the outcome reaches the caller's
	 * onActivityResult under requestCode.
	 */
	public static void startActivity(Activity activity, int imageType, int imageIndex,
									 Uri uri, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(activity, ThemePhotoCropActivity.class);
		intent.putExtra("EXTRA_IMAGE_TYPE", imageType);
		intent.putExtra("EXTRA_IMAGE_INDEX", imageIndex);
		intent.putExtra("EXTRA_IMAGE_URI", uri.toString());
		activity.startActivityForResult(intent, requestCode);
	}

	private KeyboardViewContainer keyboardContainer;
	private ImageEditView imageEditView;
	/**
	 * Flipped by the key colour button; it feeds both the preview theme descriptor and the one
	 * saved on Done.
	 */
	private boolean brightKey = false;
	private TextView seekBarTitle;
	private SeekBar seekBar;
	private KeyColorSelectButton keyColorButton;


	/**
	 * Index shared by categoryButtons and seekBarSettings: 0 opacity, 1 brightness, 2 blur. It
	 * decides which value the single seek bar edits.
	 */
	private int selectedAdjustment = 0;
	private ViewGroup categoryButtons[];
	private SeekBarSetting[] seekBarSettings;
	/**
	 * opacity starts from the stored keyboard opacity in onCreate; brightness stays in -50..50 and
	 * blur in 0..100, so both fit the 0..100 seek bar.
	 */
	private int opacity, brightness = 0, blur = 0;
	private TextView seekBarValue;
	/**
	 * Decoded preview theme owned by this activity; it is released when replaced in applyTheme and
	 * in onDestroy.
	 */
	private Theme theme;
	private int imageType, imageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImeCommon.initGlobalInstance(this);
		opacity = KeyboardConfig.getInstance(this).getKeyboardOpacity();
		categoryButtons = new ViewGroup[3];
		// One setting per category button, at the same index.
		seekBarSettings = new SeekBarSetting[categoryButtons.length];

		//얼마든지 바뀌도록 인덱싱
		seekBarSettings[0] = new SeekBarSetting(0, 100, res.getString("libkbd_seek_title_opacity"));
		// Brightness spans -50..50, so onProgressChanged and selectAdjustment shift the seek bar
		// progress by 50.
		seekBarSettings[1] = new SeekBarSetting(-50, 50, res.getString("libkbd_seek_title_bright"));
		seekBarSettings[2] = new SeekBarSetting(0, 100, res.getString("libkbd_seek_title_blur"));
		Intent intent = getIntent();
		// The URI arrives as a string because startActivity stores uri.toString().
		imageUri = Uri.parse(intent.getStringExtra("EXTRA_IMAGE_URI"));
		// Missing extras fall back to a photo theme at index 0.
		imageType = intent.getIntExtra("EXTRA_IMAGE_TYPE", ThemeDescript.TYPE_PHOTO);
		imageIndex = intent.getIntExtra("EXTRA_IMAGE_INDEX", 0);
		setContentView(res.layout.get( "libkbd_activity_theme_photo_crop"));
		keyboardContainer = (KeyboardViewContainer) findViewById(res.id.get( "keyboardviewcontainer"));
		keyboardContainer.applyDefaultConfiguration();

		KeyboardConfig config = KeyboardConfig.getInstance(this);

		KeyboardView keyboardView = keyboardContainer.getKeyboardView();
		if (keyboardView != null) {
			KeyboardStateManager state = KeyboardStateManager
					.createInstance(this);
			// The preview keyboard uses the layout configured for Korean.
			int defaultKeyboard = state.getKeyboardIdByLanguage(KeyboardManager.LANG_ID_KOREAN);

			keyboardView.setKeyboard(KeyboardManager.getInstance(this).getKeyboard(
					defaultKeyboard), defaultKeyboard);

			if (config.isEnableTopNumberKey() == true) {
				keyboardView.setEnableNumberKeypad(true);
			} else {
				keyboardView.setEnableNumberKeypad(false);

			}
		}
		imageEditView = (ImageEditView) findViewById(res.id.get( "image_edit_view"));
		// Fires whenever the crop area changes; applyBackground then swaps the bitmap into the
		// theme, and does nothing until applyTheme has created one.
		imageEditView.setOnImageAreaChangedListener(new ImageEditView.OnImageAreaChangedListener() {
			@Override
			public void onImageAreaChaged(Bitmap bitmap) {
				applyBackground(bitmap);
			}
		});
		TextView btn_left = (TextView) findViewById(res.id.get( "btn_left"));
		btn_left.setText(res.string.get( "libkbd_btn_cancel"));
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		TextView btn_right = (TextView) findViewById(res.id.get( "btn_right"));
		btn_right.setText(res.string.get( "libkbd_btn_done"));
		final ThemePhotoCropActivity activity = this;
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The edited image goes to a fresh path; only if saving succeeds are the theme and
				// opacity stored, otherwise the caller gets RESULT_CANCELED.
				Uri saveUri = AppConfig.createKbdBgImageSavePathUri();

				if(imageEditView.saveImage(saveUri))
				{
					ThemeManager themeEditor = ThemeManager.getInstace(activity);
					// The stored descriptor points at the saved image, not at the original
					// imageUri.
					ThemeDescript theme = themeEditor.getEmptyImageThemeDescript(
							imageType, imageIndex, saveUri, brightKey);
					KeyboardConfig.getInstance(activity).setKeyboardOpacity(opacity);
					KeyboardConfig.getInstance(activity).setCurrentThemeInfo(theme);
					setResult(RESULT_OK);
				}else
				{
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});

		seekBar = (SeekBar) findViewById(res.id.get( "seekbar"));
		// One seek bar serves all three adjustments, so its range is always 0..100 and each case
		// maps progress to its own value.
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress,
										  boolean fromUser) {
				// Also runs when selectAdjustment moves the bar with setProgress, which keeps the
				// value label in step.
				boolean shouldChanged = true;
				switch (selectedAdjustment) {
					case 0:
						opacity = progress;
						seekBarValue.setText(opacity + "%");
						break;
					case 1:
						// Example: progress 30 gives brightness -20; progress 50 gives 0.
						brightness = progress - 50;
						// Brightness and blur are always sent together so the filter keeps the
						// value not being edited.
						imageEditView.setImageFilterParam(brightness, blur);
						seekBarValue.setText(brightness + "");
						break;
					case 2:
						blur = progress;
						imageEditView.setImageFilterParam(brightness, blur);
						seekBarValue.setText(blur + "%");
						break;
					default:
						shouldChanged = false;
						break;
				}
				if (shouldChanged) {
					// Opacity takes effect only through the container theme; the image itself is
					// filtered by brightness and blur alone.
					keyboardContainer.setTheme(theme, opacity);
				}
			}
		});
		if (imageEditView != null) {
			// Loads the picked image; the crop is reported through the listener above.
			imageEditView.setBitmap(imageUri);
		}

		keyColorButton = (KeyColorSelectButton) findViewById(res.id
				.get( "btn_change_key_color"));
		keyColorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the key style and rebuilds the theme so the preview and the toggle button
				// show it.
				brightKey = !brightKey;
				applyTheme();
			}
		});
		seekBarTitle = (TextView) findViewById(res.id.get( "seekbar_title"));
		seekBarValue = (TextView) findViewById(res.id.get( "seekbar_cur_val"));

		// Slots follow the adjustment index, not the order in which the views are looked up.
		categoryButtons[2] = (ViewGroup) findViewById(res.id.get( "btn_blur"));
		categoryButtons[0] = (ViewGroup) findViewById(res.id.get( "btn_color"));
		categoryButtons[1] = (ViewGroup) findViewById(res.id
				.get( "btn_bright"));

		// On Jelly Bean and older the blur button and its container are hidden, so blur stays 0.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
		{
			try {
				categoryButtons[2].setVisibility(View.GONE);
				findViewById(res.id.get( "container_blur")).setVisibility(View.GONE);
			} catch (Exception e) { e.printStackTrace(); }
		}

		for ( int i = 0; i < categoryButtons.length; i++ ) {
			final int category = i;
			categoryButtons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectAdjustment(category);
				}
			});
		}

		// Must run after seekBarTitle, seekBarValue and keyColorButton are found, since
		// selectAdjustment writes to all three.
		selectAdjustment(0);
		try
		{
			// If building the theme throws, the activity ends instead of showing a broken preview.
			applyTheme();
		}catch(Exception e){
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * The chosen category's button is disabled and its children drawn fully opaque, while the
	 * others stay clickable at half alpha. The seek bar then jumps to that category's stored
	 * value, for example brightness -20 sets progress 30.
	 */
	private void selectAdjustment(int adjustment) {
		selectedAdjustment = adjustment;

		// 각 버튼들의 활성화 여부를 조정한다.
		for ( int i = 0; i < categoryButtons.length; i++ ) {
			boolean selected = (i == selectedAdjustment);
			categoryButtons[i].setEnabled(!selected);
			int cnt = categoryButtons[i].getChildCount();
			for ( int j = 0; j < cnt ; j++ ) {
				View v = categoryButtons[i].getChildAt(j);
				v.setAlpha(selected ? 1 : 0.5f);
			}
		}

		// The key colour toggle is shown only on the opacity category.
		keyColorButton.setVisibility((adjustment == 0) ? View.VISIBLE
				: View.GONE);

		SeekBarSetting setting = seekBarSettings[selectedAdjustment];
		seekBarTitle.setText(setting.title);
		switch (selectedAdjustment) {
			case 0:
				seekBar.setProgress(opacity);
				seekBarValue.setText(opacity + "%");
				break;
			case 1:
				seekBar.setProgress(brightness + 50);
				seekBarValue.setText(brightness + "");
				break;
			case 2:
				seekBar.setProgress(blur);
				seekBarValue.setText(blur + "%");
				break;
		}
	}

	/**
	 * Builds a descriptor from the original image and brightKey and decodes it. When a theme
	 * already exists, its background drawable (the current crop) moves to the new theme and is
	 * detached from the old one before release, so releasing the old theme does not free the
	 * bitmap now shown.
	 */
	private void applyTheme() {
		ThemeManager themeEditor = ThemeManager.getInstace(this);
		ThemeDescript theme = themeEditor.getEmptyImageThemeDescript(
				imageType, imageIndex, imageUri, brightKey);
		if (this.theme == null) {
			this.theme = themeEditor.decodeThemeDescript(theme);
		} else {
			Theme newTheme = themeEditor.decodeThemeDescript(theme);
			newTheme.backgroundDrawable = this.theme.backgroundDrawable;
			this.theme.backgroundDrawable = null;
			this.theme.release();
			this.theme = newTheme;
		}

		if (keyboardContainer != null) {
			keyboardContainer.setTheme(this.theme, opacity);
		}
		keyColorButton.setIsBrightKey(brightKey);
	}

	/**
	 * Releases the previous background drawable before wrapping the new bitmap; ignored while bm
	 * or the theme is null.
	 */
	private void applyBackground(Bitmap bm) {
		if (bm == null || theme == null) {
			return;
		}

		if (theme.backgroundDrawable != null ) {
			theme.backgroundDrawable.release();
			theme.backgroundDrawable = null;
		}

		theme.backgroundDrawable = new BitmapBackgroundDrawable(
				this, bm);

		if (keyboardContainer != null) {
			keyboardContainer.setTheme(this.theme, opacity);
		}
	}

	@Override
	protected void onDestroy() {
		// The theme also owns the current background drawable, so releasing it frees that too.
		if (imageEditView != null) {
			imageEditView.releaseAll();
		}
		if (theme != null) {
			theme.release();
		}
		super.onDestroy();
	}

	/**
	 * Loads the normal English keyboard into the preview whatever imeId is.
	 */
	public void setKeyboardByImeId(int imeId) {
		KeyboardView keyboardView = getKeyboardView();
		if (keyboardView != null) {
			KeyboardManager keyboardManager = KeyboardManager.getInstance(keyboardView.getContext());
			keyboardView.setKeyboard(keyboardManager.getKeyboard(KeyboardManager.KBD_ID_ENGLISH_NORMAL), KeyboardManager.KBD_ID_ENGLISH_NORMAL);
		}
	}
	private KeyboardView getKeyboardView() {
		return (keyboardContainer != null) ? keyboardContainer.getKeyboardView() : null;
	}

	@Override
	protected void onPause() {
		super.onPause();


	}

	@Override
	protected void onResume() {
		super.onResume();

	}


	/**
	 * Title and value range for one adjustment category.
	 */
	static class SeekBarSetting {
		public final int minVal, maxVal;
		public final String title;

		public SeekBarSetting(int minVal, int maxVal, String title) {
			this.minVal = minVal;
			this.maxVal = maxVal;
			this.title = title;
		}
	}
}
