/*
 * One Gson-mapped key, with helpers that build a single-character key, test for multitap and
 * hit-test a touch point.
 */
package com.obdevan.keyboard.keyboard.data;

import android.graphics.Rect;

import java.util.List;

public class Key extends GsonBean {
	public String code;
	public int codeInt;
	public List<String> longpress;
	public String label;
	public String label_shift;
	public double width;
	public int multitap;

	public boolean isUpper;
	public Rect imageRect = new Rect();	// 그려지는 좌표
	public Rect touchRect = new Rect();	// 터치판정 좌표

	/**
	 * Both labels share the title.
	 */
	public static Key create(String code, int charcode, String title) {
		Key key = new Key();
		key.code = code;
		key.codeInt = charcode;
		key.label = title;
		key.label_shift = title;
		return key;
	}
	/**
	 * Needs a positive multitap count and a label of at least two characters: label "abc" with
	 * multitap 1 is true, label "a" is false.
	 */
	public boolean isMultitap() {
		return (multitap > 0) && (label != null) && (label.length() > 1);
	}

	/**
	 * Rect.contains is half-open, so a point on the right or bottom edge misses.
	 */
	public boolean contains(int x, int y) {
		return this.touchRect.contains(x, y);
	}
}
