package com.obdevan.keyboard.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obdevan.keyboard.d.ResourceHelper;
import com.obdevan.keyboard.finead.FineADKeyboardManager;
import com.obdevan.keyboard.keyboard.ImeCommon;
import com.obdevan.keyboard.keyboard.config.KeyboardConfig;
import com.obdevan.keyboard.keyboard.config.theme.Theme;
import com.obdevan.keyboard.keyboard.data.KeyboardManager;
import com.obdevan.keyboard.keyboard.data.KeyboardStateManager;
import com.obdevan.keyboard.keyboard.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The keyboard's input view: from the top, the ad bar (id libkbd_ad_container, shown by showAd),
 * a panel with the emoji of the current page (emoji keyboard) or the more-symbols popup, and the
 * KeyboardView. A tap in the panel types its item.
 */
public class KeyboardViewContainer extends LinearLayout {
	private final FrameLayout adContainer;
	private final GridView panel;
	private final KeyboardView keyboardView;
	private KeyboardBodyView.KeyHandleListener listener;
	private boolean moreSymbolsShown;

	public KeyboardViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		adContainer = new FrameLayout(context);
		adContainer.setId(ResourceHelper.createInstance(context).id.get("libkbd_ad_container"));
		adContainer.setVisibility(GONE);
		addView(adContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		panel = new GridView(context);
		panel.setVisibility(GONE);
		panel.setBackgroundColor(0xffeceff1);
		panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null)
					listener.onStringKeyPressed((String) parent.getItemAtPosition(position));
				closeMoreSymbolPopup();
			}
		});
		addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, KeyboardView.normalHeight(context) * 3 / 5));
		keyboardView = new KeyboardView(context, null);
		addView(keyboardView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setKeyHandleListener(KeyboardBodyView.KeyHandleListener listener) {
		this.listener = listener;
		keyboardView.setKeyHandleListener(listener);
	}

	/** Loads the keyboard data if needed and shows the current theme at the set opacity. */
	public void applyDefaultConfiguration() {
		ImeCommon.initGlobalInstance(getContext());
		KeyboardConfig config = KeyboardConfig.getInstance(getContext());
		setTheme(ThemeManager.getInstace(getContext()).decodeThemeDescript(config.getCurrentThemeInfo()), config.getKeyboardOpacity());
	}

	public KeyboardView getKeyboardView() {
		return keyboardView;
	}

	/** opacity 0..100 */
	public void setTheme(Theme theme, int opacity) {
		keyboardView.setTheme(theme, opacity * 255 / 100);
	}

	/** Shows the ad bar with an ad (FineADKeyboardManager picks and loads it), or hides it. */
	public void showAd(boolean show) {
		if (show)
			FineADKeyboardManager.getInstance(getContext()).showAdBar(adContainer);
		else
			adContainer.setVisibility(GONE);
	}

	/** Shows the more-symbols popup, or hides it (back to the emoji page on the emoji keyboard). */
	public void showMoreSymbolPopup(boolean show) {
		moreSymbolsShown = show;
		if (show) {
			String symbols = ResourceHelper.createInstance(getContext()).getString("libkbd_more_symbols");
			showPanel(Arrays.asList(symbols.split(" ")), 10);
		} else if (keyboardView.keyboardId == KeyboardManager.KBD_ID_EMOJI) {
			changeEmojiPage(KeyboardStateManager.getInstance().mEmojiPage);
		} else {
			panel.setVisibility(GONE);
		}
	}

	void closeMoreSymbolPopup() {
		if (moreSymbolsShown)
			showMoreSymbolPopup(false);
	}

	/** page 0..5; the recent page lists the recent emoji. */
	public void changeEmojiPage(int page) {
		KeyboardStateManager state = KeyboardStateManager.getInstance();
		state.mEmojiPage = page;
		List<String> items = state.getCurrentEmojiset();
		showPanel(items != null ? new ArrayList<String>(items) : new ArrayList<String>(), 8);
		keyboardView.invalidate();
	}

	private void showPanel(List<String> items, int columns) {
		panel.setNumColumns(columns);
		panel.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
		panel.setVisibility(VISIBLE);
	}
}
