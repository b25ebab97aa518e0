package com.obdevan.keyboard.keyboard.emoji;

/**
 * Chonjiyin: vowels are built from the strokes ㅣ, ㆍ and ㅡ (ㅣㆍ=ㅏ, ㆍㅣ=ㅓ, ㆍㅡ=ㅗ, ㅡㆍ=ㅜ, a
 * second ㆍ gives ㅑㅕㅛㅠ, ㅏㅣ=ㅐ, ...). A consonant key tapped again before the timer runs out
 * cycles through its jamo (ㄱ→ㅋ→ㄲ, ㄴ→ㄹ, ...). Space while composing finishes the syllable.
 */
public class ChonjiyinAutomata extends Automata {
	static final char DOT = 'ㆍ';
	/** Triples: what the last vowel (or dot) becomes with the next stroke. */
	static final String STROKES = "ㅣㆍㅏㅏㆍㅑㅏㅣㅐㅑㅣㅒㆍㆍᆢㆍㅣㅓㆍㅡㅗᆢㅣㅕᆢㅡㅛㅓㅣㅔㅕㅣㅖ"
			+ "ㅗㅣㅚㅚㆍㅘㅘㅣㅙㅡㆍㅜㅜㆍㅠㅡㅣㅢㅜㅣㅟㅠㅣㅝㅝㅣㅞ";

	protected String[] cycles = { "ㄱㅋㄲ", "ㄴㄹ", "ㄷㅌㄸ", "ㅂㅍㅃ", "ㅅㅎㅆ", "ㅈㅊㅉ", "ㅇㅁ" };

	@Override
	public boolean isValidKey(char c) {
		if (c == KEY_DEL || c == KEY_SPACE)
			return jamo.length() > 0;
		return c == 'ㅣ' || c == DOT || c == 'ㅡ' || cycleOf(cycles, c) != null;
	}

	@Override
	public AutomataResult keyIn(char c) {
		if (c == KEY_DEL)
			return delete();
		if (c == KEY_SPACE)
			return finish();
		String cycle = cycleOf(cycles, c);
		if (cycle != null) {
			tapCycle(c, cycle);
			startTimer();
		} else {
			cycleKey = 0;
			stopTimer();
			char vowel = pair(STROKES, lastJamo(), c);
			if (vowel != 0)
				replaceLast(vowel);
			else
				jamo.append(c);
		}
		return result();
	}
}
