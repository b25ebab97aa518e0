package com.obdevan.keyboard.keyboard.data;

import com.obdevan.keyboard.keyboard.config.theme.Theme;

/**
 * The emoji keyboard's key rows: the page keys 209..214 show their page's tab character, the
 * current page in the toggle-on colour. The emoji themselves are in the container's grid.
 */
public class EmojiKeyboard extends KeyboardDrawer {
	public EmojiKeyboard(Keyboard keyboard, int keyboardId) {
		super(keyboard, keyboardId);
	}

	@Override
	public String getKeyLabel(Key key, boolean allow_multi_tap) {
		int page = key.codeInt - 209;
		if (page >= 0 && page <= 5 && page < EmojiDataSet.singletone.dataSet.size())
			return EmojiDataSet.singletone.dataSet.get(page).keyChar;
		return super.getKeyLabel(key, allow_multi_tap);
	}

	@Override
	protected int getTextColor(Theme theme, Key key, boolean bFuncKey) {
		if (key.codeInt - 209 == KeyboardStateManager.getInstance().mEmojiPage)
			return theme.toggleKeyOnColor;
		return super.getTextColor(theme, key, bFuncKey);
	}
}
