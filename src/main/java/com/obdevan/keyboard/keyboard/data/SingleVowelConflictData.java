package com.obdevan.keyboard.keyboard.data;

import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The consonant-conflict data of the single vowel keyboard (conflict_db.json in the keyboard
 * data): {"tenseFinals": ["밖", "있", ...]}, the syllables ending in ㄲ or ㅆ that a double tap
 * may make; any other double tap there is taken as two consonants.
 */
public class SingleVowelConflictData {
	private List<String> tenseFinals;

	private static Set<String> tenseFinalSet = new HashSet<String>();

	public static void openDB(byte[] json) {
		SingleVowelConflictData data = new Gson().fromJson(new String(json, Charset.forName("UTF-8")), SingleVowelConflictData.class);
		tenseFinalSet = new HashSet<String>(data.tenseFinals);
	}

	public static boolean allowsTenseFinal(String syllable) {
		return tenseFinalSet.contains(syllable);
	}
}
