package com.obdevan.keyboard.keyboard.emoji;

/**
 * Korean QWERTY (two-set): one key a jamo, the shifted keys give ㅃㅉㄸㄲㅆㅒㅖ. No key changes a
 * jamo already typed, so every syllable but the last is final.
 */
public class QwertyAutomata extends Automata {
	public QwertyAutomata() {
		editsLastJamo = false;
	}

	@Override
	public boolean isValidKey(char c) {
		return c == KEY_DEL ? jamo.length() > 0 : isJamo(c);
	}

	@Override
	public AutomataResult keyIn(char c) {
		if (c == KEY_DEL)
			return delete();
		jamo.append(c);
		return result();
	}
}
