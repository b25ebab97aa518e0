package com.obdevan.keyboard.keyboard.emoji;

import android.content.Context;

import com.obdevan.keyboard.keyboard.data.Key;
import com.obdevan.keyboard.keyboard.data.KeyboardStateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hangul composition shared by the Korean layouts. Each layout turns its keys into edits of the
 * jamo typed so far (append one, or replace the last one); the jamo are then grouped into
 * syllables by the standard two-set rules (initial + medial + final, compound medials and finals,
 * a final moving on when a vowel follows). Syllables that can no longer change are handed out as
 * final text; the rest is the composing text. Syllables are 0xAC00 + (L*21 + V)*28 + T; lone jamo
 * are compatibility jamo U+3131..U+3163.
 */
public abstract class Automata {
	public interface TimerCallback {
		void startAutomataTimer();

		void stopAutomataTimer();
	}

	public static final char KEY_SPACE = ' ';
	public static final char KEY_DEL = '\b';

	static final String CHO = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
	static final String JUNG = "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣ";
	static final String JONG = " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";
	/** Triples: first + second = compound. */
	static final String JONG_PAIRS = "ㄱㅅㄳㄴㅈㄵㄴㅎㄶㄹㄱㄺㄹㅁㄻㄹㅂㄼㄹㅅㄽㄹㅌㄾㄹㅍㄿㄹㅎㅀㅂㅅㅄ";
	static final String VOWEL_PAIRS = "ㅗㅏㅘㅗㅐㅙㅗㅣㅚㅜㅓㅝㅜㅔㅞㅜㅣㅟㅡㅣㅢ";
	/** For layouts with no ㅐ/ㅔ keys: a vowel followed by ㅣ. */
	static final String I_PAIRS = "ㅏㅣㅐㅑㅣㅒㅓㅣㅔㅕㅣㅖㅘㅣㅙㅝㅣㅞ";

	protected TimerCallback timerCallback;
	/** The jamo not yet handed out as final text. */
	protected final StringBuilder jamo = new StringBuilder();
	protected String vowelPairs = VOWEL_PAIRS;
	/** Layouts whose keys can change the last jamo keep the syllable before a lone jamo open. */
	protected boolean editsLastJamo = true;
	/** The key whose taps are cycling, 0 when none. */
	protected char cycleKey;
	protected int cycleIndex;

	public void setTimerCallback(TimerCallback callback) {
		timerCallback = callback;
	}

	/** Ends the tap cycle, so the next tap of the same key starts a new jamo; the text is unchanged. */
	public AutomataResult onAutomataTimerExpired() {
		cycleKey = 0;
		return null;
	}

	public void resetFully() {
		jamo.setLength(0);
		cycleKey = 0;
		stopTimer();
	}

	public abstract boolean isValidKey(char c);

	public abstract AutomataResult keyIn(char c);

	/**
	 * Space and delete give KEY_SPACE and KEY_DEL; other keys their (shifted) label's first
	 * character, the jamo or stroke of that key.
	 */
	public static char getAutomataKey(Context context, Key key) {
		if (key.codeInt == 62)
			return KEY_SPACE;
		if (key.codeInt == 67)
			return KEY_DEL;
		String s = KeyboardStateManager.createInstance(context).isCapital() ? key.label_shift : null;
		if (s == null)
			s = key.label != null ? key.label : key.code;
		return s.length() > 0 ? s.charAt(0) : 0;
	}

	protected void startTimer() {
		if (timerCallback != null)
			timerCallback.startAutomataTimer();
	}

	protected void stopTimer() {
		if (timerCallback != null)
			timerCallback.stopAutomataTimer();
	}

	protected static boolean isJamo(char c) {
		return CHO.indexOf(c) >= 0 || JUNG.indexOf(c) >= 0;
	}

	/** Looks c up in a table of (from, to) pairs; 0 when absent. */
	protected static char map(String pairs, char c) {
		for (int i = 0; i < pairs.length(); i += 2) {
			if (pairs.charAt(i) == c)
				return pairs.charAt(i + 1);
		}
		return 0;
	}

	/** Looks a, b up in a table of triples; 0 when absent. */
	protected static char pair(String triples, char a, char b) {
		for (int i = 0; i < triples.length(); i += 3) {
			if (triples.charAt(i) == a && triples.charAt(i + 1) == b)
				return triples.charAt(i + 2);
		}
		return 0;
	}

	/** The cycle (e.g. "ㄱㅋㄲ") whose first jamo is key, or null. */
	protected static String cycleOf(String[] cycles, char key) {
		for (String cycle : cycles) {
			if (cycle.charAt(0) == key)
				return cycle;
		}
		return null;
	}

	/** Appends the cycle's first jamo, or on a repeated tap replaces the last jamo with the next one. */
	protected void tapCycle(char key, String cycle) {
		if (cycleKey == key && cycle.length() > 1 && jamo.length() > 0) {
			cycleIndex = (cycleIndex + 1) % cycle.length();
			jamo.setCharAt(jamo.length() - 1, cycle.charAt(cycleIndex));
		} else {
			cycleKey = key;
			cycleIndex = 0;
			jamo.append(cycle.charAt(0));
		}
	}

	protected char lastJamo() {
		return jamo.length() > 0 ? jamo.charAt(jamo.length() - 1) : 0;
	}

	protected void replaceLast(char c) {
		jamo.setCharAt(jamo.length() - 1, c);
	}

	/** Delete: drops the last jamo, one step of the syllable. */
	protected AutomataResult delete() {
		jamo.setLength(jamo.length() - 1);
		cycleKey = 0;
		stopTimer();
		return result();
	}

	/** Hands out everything as final text. */
	protected AutomataResult finish() {
		AutomataResult r = result();
		r.mOut.append(r.mComposing);
		r.mComposing.setLength(0);
		resetFully();
		return r;
	}

	/** Splits the jamo into syllables; the ones that can no longer change become final text. */
	protected AutomataResult result() {
		List<Syllable> list = split();
		int open = list.size() - 1;
		if (editsLastJamo && open > 0 && list.get(open).start == jamo.length() - 1)
			open--;
		AutomataResult r = new AutomataResult();
		for (int i = 0; i < list.size(); i++)
			(i < open ? r.mOut : r.mComposing).append(list.get(i).toString());
		if (open > 0)
			jamo.delete(0, list.get(open).start);
		return r;
	}

	protected List<Syllable> split() {
		List<Syllable> list = new ArrayList<Syllable>();
		Syllable cur = null;
		for (int i = 0; i < jamo.length(); i++) {
			char c = jamo.charAt(i);
			char p;
			if (CHO.indexOf(c) >= 0) {
				if (cur != null && cur.cho != 0 && cur.jung != 0 && cur.jong == 0 && JONG.indexOf(c) > 0) {
					cur.jong = c;
				} else if (cur != null && cur.jong != 0 && (p = pair(JONG_PAIRS, cur.jong, c)) != 0) {
					cur.jong = p;
				} else {
					list.add(cur = new Syllable(i));
					cur.cho = c;
				}
			} else if (JUNG.indexOf(c) >= 0) {
				if (cur != null && cur.cho != 0 && cur.jung == 0) {
					cur.jung = c;
				} else if (cur != null && cur.jung != 0 && cur.jong == 0 && (p = pair(vowelPairs, cur.jung, c)) != 0) {
					cur.jung = p;
				} else if (cur != null && cur.jong != 0) {
					// the final (or the second part of a compound final) starts the next syllable
					char moved = cur.jong;
					cur.jong = 0;
					for (int t = 0; t < JONG_PAIRS.length(); t += 3) {
						if (JONG_PAIRS.charAt(t + 2) == moved) {
							cur.jong = JONG_PAIRS.charAt(t);
							moved = JONG_PAIRS.charAt(t + 1);
						}
					}
					list.add(cur = new Syllable(i - 1));
					cur.cho = moved;
					cur.jung = c;
				} else {
					list.add(cur = new Syllable(i));
					cur.jung = c;
				}
			} else {
				list.add(cur = new Syllable(i));
				cur.other = c;
			}
		}
		return list;
	}

	protected static class Syllable {
		final int start;
		char cho, jung, jong, other;

		Syllable(int start) {
			this.start = start;
		}

		@Override
		public String toString() {
			if (other != 0)
				return String.valueOf(other);
			if (cho == 0 || jung == 0)
				return String.valueOf(cho != 0 ? cho : jung);
			int t = jong == 0 ? 0 : JONG.indexOf(jong);
			return String.valueOf((char) (0xAC00 + (CHO.indexOf(cho) * 21 + JUNG.indexOf(jung)) * 28 + t));
		}
	}
}
