/*
 * Extracts keyword candidates from text. Parse splits the text into runs of ASCII letters, digits
 * and Hangul syllables, strips one trailing Korean particle from every word except the last, and
 * keeps only the words isValidKeyword accepts. For example, "hi, 철수는 학교에 간다" yields [철수, 학교, 간다]:
 * "hi" is dropped as Latin-only, and 는 and 에 are stripped.
 */
package com.obdevan.keyboard.keyboard;

import java.util.ArrayList;
import java.util.Arrays;

public class KeywordParser {
	
	protected static final String[] CONSONANT_PARTICLES = {
		"은", "이", "을", "이랑", "과", "으로"
	};
	
	protected static final String[] VOWEL_PARTICLES = {
		"는", "가", "를", "랑", "와", "로"
	};
	
	protected static final String[] NOUN_SUFFIXES = {
		"의", "에", "에게", "에서", "에서는"
	};
	
	public static boolean isStringSeparator(char c) {
		c = (char) (c & 0xffff);
		if(c>='a'&&c<='z')
			return false;
		
		if(c>='A'&&c<='Z')
			return false;
		
		if(c>='0' && c<='9')
			return false;
		
		if(c>='가' && c<='힣')
			return false;
		
		return true;
	}
	
	/**
	 * The string must not be null. The method returns null rather than an empty list when no word
	 * or no valid keyword is found.
	 */
	public static ArrayList<String> parse(String string) {
		StringBuilder wordBuf = new StringBuilder();
		ArrayList<String> results = null;
		int len = string.length();
		int wordStart = -1;
		
		for(int i=0; i<len; i++) {
			char c = string.charAt(i);
			if(isStringSeparator(c)) {
				if(wordStart>=0) {
					if(wordBuf.length()>0)
						wordBuf.append(" ");
					wordBuf.append(string.substring(wordStart, i));
					wordStart = -1;
				}
			} else {
				if(wordStart<0) {
					wordStart = i;
					continue;
				}
			}
		}
		
		if(wordStart>=0) {
			if(wordBuf.length()>0)
				wordBuf.append(" ");
			wordBuf.append(string.substring(wordStart));
		}
		
		if(wordBuf.length()<1) {
			return null;
		}
					
		results = new ArrayList<String>();
		
		String[] words = wordBuf.toString().split(" ");
		int cnt = words.length;
		for(int i=0; i<cnt;i++) {
			String word = words[i];
			
			// 다른 키워드가 존재할 경우 종결체만 그대로 제시어로 넣는다. 
			word = stripParticle(words[i], (i==cnt-1));

			if(isValidKeyword(word))
				results.add(word);
		}
		
		if(results.size()<1)
			return null;
		
		return results;
	}
	
	public static boolean isValidKeyword(String keyword) {
		if(keyword==null)
			return false;
		
		int len = keyword.length();
		// Keywords longer than 16 characters are rejected.
		if(len>16)
			return false;
		
		// valid only if at least one character lies outside the Latin-1 range
		for(int i=0; i<len; i++) {
			char c = keyword.charAt(i);
			if(((c & 0xffff) & 0xff00) != 0) {
				return true;
			}
		}
		return false;
	}
	
	private static String stripParticle(String word, boolean isLastWord) {
		if(isLastWord)
			return word;
		
		// At most one particle is removed, checking noun suffixes first, then vowel-ending
		// particles, then consonant-ending ones. The len>plen test keeps a word that is only a
		// particle intact.
		int len = word.length();
		boolean found = false;
		
		for(String particle : NOUN_SUFFIXES) {
			int plen = particle.length();
			if(word.endsWith(particle) && len>plen) {
				word = word.substring(0, len-plen);
				return word;
			}
		}
			
		for(String particle : VOWEL_PARTICLES) {
			int plen = particle.length();
			if(word.endsWith(particle) && len>plen) {
				// For example, in 책이랑 the particle 랑 follows 이, which has no final consonant. But
				// 책 does have one, so the vowel pass declines, and the consonant pass strips 이랑 to
				// give 책.
				char c = (char) (word.charAt(len-plen-1)&0xffff);
				//unicode hangul: 0xAC00-0xD7A3
				found = !hasFinalConsonant(c);
				// 이랑, 으로 after a final consonant: the consonant pass strips the whole particle
				if(found && len>plen+1 && hasFinalConsonant(word.charAt(len-plen-2))
						&& Arrays.asList(CONSONANT_PARTICLES).contains(word.substring(len-plen-1)))
					found = false;
				
				if(found) {
					word = word.substring(0, len-plen);
					return word;
				}
			}
		}
		
		for(String particle : CONSONANT_PARTICLES) {
			int plen = particle.length();
			if(word.endsWith(particle) && len>plen) {
				char c = (char) (word.charAt(len-plen-1)&0xffff);
				//unicode hangul: 0xAC00-0xD7A3
				found = hasFinalConsonant(c);
				
				if(found) {
					word = word.substring(0, len-plen);
					return word;
				}
			}
		}
		
		return word;
	}
	
	private static boolean hasFinalConsonant(int c) {
		//unicode hangul: 0xAC00-0xD7A3
		if(c >= 0xAC00 && c<=0xD7A3) {
			// Syllables come in blocks of 28, where index 0 means no final consonant: 가 (U+AC00)
			// gives 0 and 각 (U+AC01) gives 1.
			return (((c-0xAC00)%28)>0);
		}
		
		return false;
	}
}
