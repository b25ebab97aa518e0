package com.obdevan.keyboard.keyboard.emoji;

/**
 * Naragul: keys ㄱ ㄴ ㄹ ㅁ ㅅ ㅇ, ㅏ (again: ㅓ), ㅗ (again: ㅜ), ㅣ, ㅡ, a stroke key (획) that
 * adds a stroke to the last jamo (ㄱ→ㅋ, ㄴ→ㄷ→ㅌ, ㅁ→ㅂ→ㅍ, ㅅ→ㅈ→ㅊ, ㅇ→ㅎ, ㅏ→ㅑ, ㅓ→ㅕ, ㅗ→ㅛ,
 * ㅜ→ㅠ) and a double key (쌍) for ㄲㄸㅃㅆㅉ. No timer.
 */
public class NaragulAutomata extends Automata {
	static final char KEY_STROKE = '획';
	static final char KEY_DOUBLE = '쌍';
	static final String STROKE = "ㄱㅋㅋㄱㄴㄷㄷㅌㅌㄴㅁㅂㅂㅍㅍㅁㅅㅈㅈㅊㅊㅅㅇㅎㅎㅇㅏㅑㅑㅏㅓㅕㅕㅓㅗㅛㅛㅗㅜㅠㅠㅜ";
	static final String DOUBLE = "ㄱㄲㄲㄱㄷㄸㄸㄷㅂㅃㅃㅂㅅㅆㅆㅅㅈㅉㅉㅈ";
	static final String TOGGLE = "ㅏㅓㅓㅏㅗㅜㅜㅗ";
	static final String KEYS = "ㄱㄴㄹㅁㅅㅇㅏㅗㅣㅡ획쌍";

	public NaragulAutomata() {
		vowelPairs = VOWEL_PAIRS + I_PAIRS;
	}

	@Override
	public boolean isValidKey(char c) {
		return c == KEY_DEL ? jamo.length() > 0 : KEYS.indexOf(c) >= 0;
	}

	@Override
	public AutomataResult keyIn(char c) {
		if (c == KEY_DEL)
			return delete();
		char edited = 0;
		if (c == KEY_STROKE || c == KEY_DOUBLE)
			edited = map(c == KEY_STROKE ? STROKE : DOUBLE, lastJamo());
		else if (c == cycleKey && (c == 'ㅏ' || c == 'ㅗ'))
			edited = map(TOGGLE, lastJamo());
		if (edited != 0)
			replaceLast(edited);
		else if (c != KEY_STROKE && c != KEY_DOUBLE)
			jamo.append(c);
		cycleKey = c;
		return result();
	}
}
