/*
 * Parses emoji page data from UTF-8 JSON into one shared instance and records which pages carry
 * the ids "recent" and "multi".
 */
package com.obdevan.keyboard.keyboard.data;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class EmojiDataSet extends GsonBean {
	public static class EmojiData extends GsonBean {
		public String id;
		public String keyChar;
		public List<String> keySet;
	}

	public List<EmojiData> dataSet;

	public int recentPageIndex;
	public int multiPageIndex;

	public static EmojiDataSet singletone = null;

	/**
	 * Only the first call parses; later calls return the cached instance and ignore their data.
	 */
	public static EmojiDataSet loadData(byte[] data) throws UnsupportedEncodingException {
		if (singletone == null) {
			Gson gson = new Gson();
			String json = new String(data, "UTF-8");

			singletone = gson.fromJson(json, EmojiDataSet.class);
			singletone.checkIndex();
		}
		return singletone;
	}

	/**
	 * Example: ids smile, recent, multi give indexes 1 and 2; a missing id leaves 0, and a null
	 * list or id ends the scan.
	 */
	private void checkIndex() {
		try {
			recentPageIndex = multiPageIndex = 0;
			int size = dataSet.size();
			for (int i = 0; i < size; ++i) {
				if (dataSet.get(i).id.equals("recent")) {
					recentPageIndex = i;
				} else if (dataSet.get(i).id.equals("multi")) {
					multiPageIndex = i;
				}
			}
		} catch (Exception e) {

		}
	}

}
