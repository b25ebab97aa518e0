/*
 * Overrides nothing, so KeyboardDrawer draws this layout unchanged from its keyboard and id.
 */
package com.obdevan.keyboard.keyboard.data;

public class ChonjiyinKeyboard extends KeyboardDrawer {
	public ChonjiyinKeyboard(Keyboard keyboard, int keyboardId) {
		super(keyboard, keyboardId);
	}
}
