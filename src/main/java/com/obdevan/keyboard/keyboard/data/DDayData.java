/*
 * Gson-mapped record with idx, dday, title and text_color fields.
 */
package com.obdevan.keyboard.keyboard.data;

public class DDayData extends GsonBean {
	public int idx;
	public String dday;
	public String title;
	public int text_color;
}
