package com.obdevan.keyboard.keyboard.emoji;

/**
 * What one key did to the Hangul being composed: mOut is final text, to be committed before the
 * composition; mComposing is the whole new composing text.
 */
public class AutomataResult {
	public final StringBuilder mOut = new StringBuilder();
	public final StringBuilder mComposing = new StringBuilder();
}
