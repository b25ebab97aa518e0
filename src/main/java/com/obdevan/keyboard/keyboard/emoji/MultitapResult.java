package com.obdevan.keyboard.keyboard.emoji;

/**
 * One multitap step: mString is the character to show; mbReplace is true when it replaces the
 * character of the previous tap of the same key.
 */
public class MultitapResult {
	public boolean mbReplace;
	public String mString;
}
