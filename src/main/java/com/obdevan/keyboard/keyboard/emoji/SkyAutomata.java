package com.obdevan.keyboard.keyboard.emoji;

/**
 * Sky: each key carries its jamo (ㄱㅋㄲ, ㄴㄹ, ..., ㅏㅑ, ㅓㅕ, ㅗㅛ, ㅜㅠ) and repeated taps cycle
 * through them, with no timer: another key or space ends the cycle. ㅏ+ㅣ=ㅐ etc. as there are
 * no ㅐㅔ keys.
 */
public class SkyAutomata extends Automata {
	static final String[] CYCLES = { "ㄱㅋㄲ", "ㄴㄹ", "ㄷㅌㄸ", "ㅂㅍㅃ", "ㅅㅎㅆ", "ㅈㅊㅉ", "ㅇㅁ",
			"ㅏㅑ", "ㅓㅕ", "ㅗㅛ", "ㅜㅠ", "ㅡ", "ㅣ" };

	public SkyAutomata() {
		vowelPairs = VOWEL_PAIRS + I_PAIRS;
	}

	@Override
	public boolean isValidKey(char c) {
		if (c == KEY_DEL || c == KEY_SPACE)
			return jamo.length() > 0;
		return cycleOf(CYCLES, c) != null;
	}

	@Override
	public AutomataResult keyIn(char c) {
		if (c == KEY_DEL)
			return delete();
		if (c == KEY_SPACE)
			return finish();
		tapCycle(c, cycleOf(CYCLES, c));
		return result();
	}
}
