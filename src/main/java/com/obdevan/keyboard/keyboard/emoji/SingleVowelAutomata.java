package com.obdevan.keyboard.keyboard.emoji;

import com.obdevan.keyboard.keyboard.config.KeyboardConfig;
import com.obdevan.keyboard.keyboard.data.SingleVowelConflictData;

import java.util.List;

/**
 * Single vowel (danmoeum): QWERTY with the single vowels only. A key tapped twice before the timer
 * runs out gives the tense consonant or the y-vowel (ㄱㄱ=ㄲ, ㅏㅏ=ㅑ, ㅐㅐ=ㅒ, ...). With the
 * consonant-conflict setting on, a double tap that would end a syllable in ㄲ or ㅆ is taken as
 * two consonants unless the conflict data lists that syllable.
 */
public class SingleVowelAutomata extends Automata {
	static final String DOUBLES = "ㄱㄲㄷㄸㅂㅃㅅㅆㅈㅉㅏㅑㅓㅕㅗㅛㅜㅠㅐㅒㅔㅖ";

	public SingleVowelAutomata() {
		vowelPairs = VOWEL_PAIRS + I_PAIRS;
	}

	@Override
	public boolean isValidKey(char c) {
		return c == KEY_DEL ? jamo.length() > 0 : isJamo(c);
	}

	@Override
	public AutomataResult keyIn(char c) {
		if (c == KEY_DEL)
			return delete();
		char doubled = map(DOUBLES, c);
		if (doubled != 0 && cycleKey == c && lastJamo() == c && !conflicts(doubled)) {
			replaceLast(doubled);
			cycleKey = 0;
			stopTimer();
		} else {
			jamo.append(c);
			cycleKey = doubled != 0 ? c : 0;
			if (doubled != 0)
				startTimer();
			else
				stopTimer();
		}
		return result();
	}

	private boolean conflicts(char doubled) {
		KeyboardConfig config = KeyboardConfig.getInstance(null);
		if (config == null || !config.isFixConsonantConflict())
			return false;
		char single = lastJamo();
		replaceLast(doubled);
		List<Syllable> list = split();
		Syllable last = list.get(list.size() - 1);
		replaceLast(single);
		return last.jong == doubled && !SingleVowelConflictData.allowsTenseFinal(last.toString());
	}
}
