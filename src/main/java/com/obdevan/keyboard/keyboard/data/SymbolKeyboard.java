package com.obdevan.keyboard.keyboard.data;

import java.util.List;

/**
 * The symbol keyboard: its text keys show the symbols of one of Keyboard.pages at a time, and the
 * page key (203) shows "page/pages".
 */
public class SymbolKeyboard extends KeyboardDrawer {
	private int page;

	public SymbolKeyboard(Keyboard keyboard, int keyboardId) {
		super(keyboard, keyboardId);
		showPage();
	}

	public void goNextPage() {
		page = (page + 1) % mKeyboard.pages.size();
		showPage();
	}

	private void showPage() {
		List<String> symbols = mKeyboard.pages.get(page);
		int i = 0;
		for (KeyRow row : mKeyboard.rows) {
			for (Key key : row.keys) {
				if (key.codeInt == 203)
					key.label = (page + 1) + "/" + mKeyboard.pages.size();
				else if (key.codeInt != 62 && !KeyCode.isFuncKeyByCode(0, key.codeInt) && i < symbols.size())
					key.label = symbols.get(i++);
				else
					continue;
				key.label_shift = key.label;
			}
		}
	}
}
