/*
 * Overrides nothing, so KeyboardDrawer draws this layout unchanged from its keyboard and id.
 */
package com.obdevan.keyboard.keyboard.data;

public class SmartChonjiyinKeyboard extends KeyboardDrawer {
	public SmartChonjiyinKeyboard(Keyboard keyboard, int keyboardId) {
		super(keyboard, keyboardId);
	}
}
