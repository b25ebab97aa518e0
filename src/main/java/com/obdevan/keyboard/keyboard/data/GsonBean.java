/*
 * Base for data classes whose toString prints their fields as Gson JSON, falling back to
 * Object.toString.
 */
package com.obdevan.keyboard.keyboard.data;

import com.google.gson.Gson;

public abstract class GsonBean {
	@Override
	public String toString() {
		String str = super.toString();
		try {
			Gson gson = new Gson();
			str = gson.toJson(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
}
