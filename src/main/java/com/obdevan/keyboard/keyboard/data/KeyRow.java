/*
 * One row of keys mapped from layout JSON, plus touch bounds and row position fields.
 */
package com.obdevan.keyboard.keyboard.data;

import java.util.ArrayList;
import java.util.List;

public class KeyRow extends GsonBean {
	public List<Key> keys;
	public List<Double> padding;
	public double height;

	public int touchTop;
	public int touchBottom;
	public int rowIndex;
	public int totalRowCount;
	public boolean isNumberRow;

	/**
	 * Makes one key per character, using it as code and both labels with codeInt 0; "qwe" gives
	 * three keys.
	 */
	public static KeyRow create(int count, String chars) {
		KeyRow rowData = new KeyRow();
		List<Key> keys = new ArrayList<>();
		int len = chars.length();
		for (int i = 0; i < len; ++i) {
			String code = String.valueOf(chars.charAt(i));
			keys.add(Key.create(code, 0, code));
		}
		rowData.keys = keys;

		return rowData;
	}
}
