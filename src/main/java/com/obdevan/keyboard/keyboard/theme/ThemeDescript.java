package com.obdevan.keyboard.keyboard.theme;

import com.obdevan.keyboard.keyboard.data.GsonBean;

import java.io.Serializable;

/**
 * What a theme is made of, as KeyboardConfig keeps it (JSON): a colour theme by its index in
 * ThemeManager's list, or an image theme by its image type, index, image and key colour.
 */
public class ThemeDescript extends GsonBean implements Serializable {
	public static final int TYPE_COLOR = 1000;
	/** The image type of a photo of the user's (the photo theme). */
	public static final int TYPE_PHOTO = 1002;

	public int type = TYPE_COLOR;
	public int index;
	public String imageUri;
	public boolean brightKey;

	public boolean isImageTheme() {
		return type != TYPE_COLOR;
	}
}
