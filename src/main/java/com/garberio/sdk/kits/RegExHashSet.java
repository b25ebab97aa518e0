/*
 * A set of patterns; a string matches if any element matches it wholly as a regex or appears
 * inside it.
 */
package com.garberio.sdk.kits;

import java.util.HashSet;

public class RegExHashSet extends HashSet<String> {
	public boolean containsRegEx(String str) {
		for (String r : this) {
			if (str.matches(r) || str.contains(r))
				return true;
		}

		return false;
	}
}
