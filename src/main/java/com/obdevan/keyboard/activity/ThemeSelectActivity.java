/*
 * Lets the user pick a keyboard theme from two tabs, photo themes and colour themes, above a
 * preview keyboard. Tab contents are created lazily in showTab and kept in tabViews, indexed like
 * tabIds; later switches only hide and show them. Colour choices update the preview through a
 * listener, and Done stores the selected colour theme. Camera and gallery results are forwarded to
 * the current tab, and an OK result for REQ_PHOTO_SELECT closes this activity with RESULT_OK as
 * well. Permissions listed in PermissionHelper that are not yet granted are requested at startup,
 * and the gallery reloads once the user answers.
 */
package com.obdevan.keyboard.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdevan.keyboard.keyboard.PermissionHelper;
import com.obdevan.keyboard.keyboard.config.KeyboardConfig;
import com.obdevan.keyboard.keyboard.config.theme.Theme;
import com.obdevan.keyboard.keyboard.data.KeyboardStateManager;
import com.obdevan.keyboard.keyboard.data.KeyboardManager;
import com.obdevan.keyboard.keyboard.keyboard.skinchooser.view.ColorThemSelectView;
import com.obdevan.keyboard.keyboard.keyboard.skinchooser.view.holder.ColorThemeViewHolder;
import com.obdevan.keyboard.keyboard.keyboard.skinchooser.view.holder.PhotoThemeViewHolder;
import com.obdevan.keyboard.keyboard.view.KeyboardView;
import com.obdevan.keyboard.keyboard.view.KeyboardViewContainer;
import com.obdevan.keyboard.keyboard.view.viewholder.TabContentViewHolder;
import com.obdevan.keyboard.keyboard.view.viewholder.TabViewHolder;

import java.util.ArrayList;

public class ThemeSelectActivity extends BaseActivity {
	/**
	 * When this request returns RESULT_OK, this activity also finishes with RESULT_OK.
	 */
	public static final int REQ_PHOTO_SELECT = 1024;

	public static void startActivity(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClass(activity, ThemeSelectActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	private KeyboardViewContainer keyboardContainer;

	private ViewGroup tabContainer;
	private View themePreview;
	private View buttonBar;

	/**
	 * tabIds and tabLabels are parallel: index 0 is the photo tab and 1 the colour tab, the same
	 * numbers showTab and createTabView use.
	 */
	private static final String tabIds[] = new String[] { "tab_phototheme",
			"tab_colortheme" };
	private static final String tabLabels[] = new String[] {
			"libkbd_theme_select_tab_photo_theme",
			"libkbd_theme_select_tab_color_theme"

	};

	private TabViewHolder tabButtons[];
	/**
	 * -1 means no tab shown yet, so the first showTab(0) is not skipped as a repeat.
	 */
	private int selectedTab = -1;

	/**
	 * Filled lazily by showTab; a null entry is a tab never opened.
	 */
	private TabContentViewHolder tabViews[] = new TabContentViewHolder[tabIds.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the system soft keyboard hidden while the in-app preview keyboard is shown.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);

		setContentView(res.layout.get( "libkbd_activity_themeselect"));

		int normalCol = getResources().getColor(
				res.color.get( "libkbd_main_on_color"));
		float pressedRate = 0.0f;
		int pressedGradStart = 0xFF555555;

		View view = findViewById(res.id.get( "tab_container"));
		tabButtons = new TabViewHolder[tabIds.length];
		for ( int i = 0; i < tabIds.length; i++ ) {
			tabButtons[i] = new TabViewHolder(view, tabIds[i]);
			tabButtons[i].config(pressedRate, pressedGradStart, normalCol,
					normalCol);
			tabButtons[i].setLabel(res.string.get( tabLabels[i]));
			final int tab = i;
			tabButtons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectTab(tab);
				}
			});
		}
		tabContainer = (ViewGroup) findViewById(res.id.get( "tab_content"));
		themePreview = findViewById(res.id.get( "theme_preview"));
		buttonBar = findViewById(res.id.get( "view_2_buttons"));

		keyboardContainer = (KeyboardViewContainer) findViewById(res.id.get( "keyboardviewcontainer"));
		keyboardContainer.applyDefaultConfiguration();

		KeyboardConfig config = KeyboardConfig.getInstance(this);

		KeyboardView keyboardView = keyboardContainer.getKeyboardView();
		if (keyboardView != null) {
			KeyboardStateManager state = KeyboardStateManager
					.createInstance(this);
			int defaultKeyboard = state.getKeyboardIdByLanguage(KeyboardManager.LANG_ID_KOREAN);

			keyboardView.setKeyboard(KeyboardManager.getInstance(this).getKeyboard(
					defaultKeyboard), defaultKeyboard);

			if (config.isEnableTopNumberKey() == true) {
				keyboardView.setEnableNumberKeypad(true);
			} else {
				keyboardView.setEnableNumberKeypad(false);

			}
		}

		TextView btn_left = (TextView) findViewById(res.id.get( "btn_left"));
		btn_left.setText(res.string.get( "libkbd_btn_cancel"));
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView btn_right = (TextView) findViewById(res.id.get( "btn_right"));
		btn_right.setText(res.string.get( "libkbd_btn_done"));
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Done acts only on the colour tab with a chosen theme; on the photo tab or with
				// nothing selected the click does nothing.
				if (tabViews[selectedTab] != null
						&& (tabViews[selectedTab] instanceof ColorThemeViewHolder) == true) {
					ColorThemeViewHolder cv = (ColorThemeViewHolder) tabViews[selectedTab];
					Theme selectedTheme = cv.getSelectedTheme();
					if (selectedTheme != null) {
						KeyboardConfig.getInstance(v.getContext()).setCurrentThemeInfo(selectedTheme);
						setResult(RESULT_OK);
						finish();
					}
				}
			}
		});

		// Creates the photo tab first, so tabViews[0] exists when the delayed task below casts it.
		showTab(0);

		Handler handler = new Handler();
		// After 200 ms asks the photo tab to hide its keyboard.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				((PhotoThemeViewHolder) tabViews[0]).hideKeyboard();
			}
		}, 200);

		requestMissingPermissions();
	}

	/**
	 * Collects each permission in NEED_PERMISSION that is not granted and asks for them in one
	 * call with code 2048; nothing is requested when all are granted.
	 */
	private void requestMissingPermissions() {
		ArrayList<String> requestPermissions = new ArrayList<String>();
		for(String permission : PermissionHelper.NEED_PERMISSION) {
			if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
				requestPermissions.add(permission);
		}

		if(requestPermissions.size() > 0) {
			String[] array = new String[requestPermissions.size()];
			requestPermissions.toArray(array);
			ActivityCompat.requestPermissions(this, array, 2048);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == 2048) {
			// The gallery reloads only while the photo tab is showing, whatever the user granted.
			if(selectedTab == 0) ((PhotoThemeViewHolder)tabViews[selectedTab]).reloadGalley();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_PHOTO_SELECT) {
			if (resultCode == RESULT_OK) {
				try {
					// 테마 설정 완료, 이 액티비티는 종료하도록 하자.
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == PhotoThemeViewHolder.REQ_CAMERA) {
			// results of requests started by the photo tab go back to it
			try {
				((PhotoThemeViewHolder)tabViews[selectedTab]).onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == PhotoThemeViewHolder.REQ_PICK_GALLERY) {
			// As with REQ_CAMERA, the result goes to the current tab. If the colour tab is showing, the
			// cast fails and the error is only logged.
			try {
				((PhotoThemeViewHolder)tabViews[selectedTab]).onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// A tab that handles back returns true and the activity stays; any exception counts as
		// unhandled, so the default back action runs.
		boolean result = false;
		try {
			result = tabViews[selectedTab].onBackButtonClick();
		} catch (Exception e) {
		}
		if (result == false) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Photo tabs hold temporary files, which are removed here.
		int cnt = tabViews.length;
		for ( int i = 0; i < cnt; i++ ) {
			if ( tabViews[i] != null
					&& (tabViews[i] instanceof PhotoThemeViewHolder) == true) {
				PhotoThemeViewHolder pcv = (PhotoThemeViewHolder) tabViews[i];
				pcv.removeAllTempFiles();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void selectTab(int tab) {
		showTab(tab);
	}

	/**
	 * Does nothing if the tab is already shown. The preview and button bar are hidden on the photo
	 * tab and shown on the colour tab.
	 */
	private void showTab(int tab) {
		if (selectedTab != tab) {
			if (themePreview != null)
				themePreview.setVisibility(tab == 0 ? View.GONE : View.VISIBLE);
			if (buttonBar != null)
				buttonBar.setVisibility(tab == 0 ? View.GONE : View.VISIBLE);
			for ( int i = 0; i < tabIds.length; i++ ) {
				tabButtons[i].setSelected(tab == i);
			}

			if (selectedTab >= 0 && tabViews[selectedTab] != null) {
				// 이전 탭 컨텐츠를 숨긴다.
				tabViews[selectedTab].show(false);
			}
			selectedTab = tab;
			if (tabViews[selectedTab] != null) {
				// 이전 탭 컨텐츠를 보여준다.
				tabViews[selectedTab].show(true);
			} else {
				// 새 탭 컨텐츠를 만들고 붙여넣는다.
				tabViews[selectedTab] = createTabView(tab);
				// createTabView returns null for any index other than 0 and 1, leaving the slot
				// empty.
				if (tabViews[selectedTab] != null) {
					tabContainer.addView(tabViews[selectedTab].getView());
					tabViews[selectedTab].show(true);
				}
			}
		}
	}

	private TabContentViewHolder createTabView(int tab) {
		TabContentViewHolder contents = null;
		if (tab == 0) {
			contents = new PhotoThemeViewHolder(this);
		} else if (tab == 1) {
			ColorThemeViewHolder colorView = new ColorThemeViewHolder(this);
			colorView
					.setOnColorThemeChangedListener(new ColorThemSelectView.OnColorThemeChangedListener() {

						@Override
						public void onColorThemeChanged(Theme theme) {
							if (theme != null) {
								try {
									// Colour themes are previewed at opacity 100, not the stored
									// keyboard opacity.
									keyboardContainer.setTheme(theme, 100);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
			contents = colorView;
		}
		return contents;
	}
}
