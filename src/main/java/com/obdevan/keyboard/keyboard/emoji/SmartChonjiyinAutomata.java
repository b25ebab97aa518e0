package com.obdevan.keyboard.keyboard.emoji;

/**
 * Smart chonjiyin: the chonjiyin vowel strokes with a key for each basic consonant, so fewer taps
 * cycle: ㄱ→ㅋ→ㄲ, ㄷ→ㅌ→ㄸ, ㅂ→ㅍ→ㅃ, ㅅ→ㅆ, ㅈ→ㅊ→ㅉ before the timer runs out; ㄴ ㄹ ㅁ ㅇ ㅎ
 * have keys of their own.
 */
public class SmartChonjiyinAutomata extends ChonjiyinAutomata {
	public SmartChonjiyinAutomata() {
		cycles = new String[] { "ㄱㅋㄲ", "ㄴ", "ㄷㅌㄸ", "ㄹ", "ㅁ", "ㅂㅍㅃ", "ㅅㅆ", "ㅇ", "ㅈㅊㅉ", "ㅎ" };
	}
}
