package com.obdevan.keyboard.keyboard.data;

import java.util.List;

/**
 * One keyboard layout as read from its layout JSON. pages is used by the symbol keyboard only: the
 * symbols of each page, in the order of its text keys.
 */
public class Keyboard extends GsonBean {
	public Font font;
	public List<KeyRow> rows;
	public List<List<String>> pages;
}
