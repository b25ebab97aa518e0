/*
 * Identifies which packaged build of the keyboard is running by matching the app's package name
 * against a fixed list, and answers feature questions from that result. One instance is created
 * lazily per process from the application context. Its PACKAGE_ID is fixed at construction, and
 * every query compares against it, either directly or by checking membership in the small id
 * arrays.
 */
package com.obdevan.keyboard.keyboard;

import android.content.Context;

public class AppVariant {
	private static AppVariant instance = null;
	
	public static AppVariant getInstance(Context ctx) {
		synchronized (AppVariant.class) {
			if(instance==null)
				instance = new AppVariant(ctx.getApplicationContext());
			return instance;
		}
	}
	
	public static final int PKG_SDK = -1;
	public static final int PKG_DDAY = 0;
	public static final int PKG_BEEN_TOGETHER = 1;
	public static final int PKG_DESIGN_KEYBOARD = 2;
	
	/**
	 * Order must match the PKG_ constants: the constructor stores the matching array index as
	 * PACKAGE_ID, so index 0 becomes PKG_DDAY and index 2 becomes PKG_DESIGN_KEYBOARD.
	 */
	private static final String[] PACKAGE_NAMES = new String[] {
		"com.aboutjsp.thedaybefore",
		"net.milkdrops.beentogether",
		"com.obdevan.keyboard",
	};
	
	private static final int[] SKIP_ENGLISH_PKGS = {PKG_DDAY, PKG_BEEN_TOGETHER};
	private static final int[] MENU_RIGHT_PKGS = {PKG_DDAY};
	private static final int[] FIRST_PHOTO_THEME_PKGS = {PKG_DDAY, PKG_BEEN_TOGETHER};
	private static final int[] DDAY_COLOR_THEME_PKGS = {PKG_DDAY, PKG_BEEN_TOGETHER};
	
	public final int PACKAGE_ID;
	
	public boolean skipEnglishKeyboardSelection() {
		return matchesPackageId(SKIP_ENGLISH_PKGS);
	}
	
	public boolean isMenuButtonOnRight() {
		return matchesPackageId(MENU_RIGHT_PKGS);
	}
	
	public boolean useFirstPhotoThemeAsDefault() {
		return matchesPackageId(FIRST_PHOTO_THEME_PKGS);
	}
	
	public boolean useDDayColorTheme() {
		return matchesPackageId(DDAY_COLOR_THEME_PKGS);
	}
	
	private boolean matchesPackageId(int[] ids) {
		if(ids==null || ids.length==0)
			return false;
		
		for(int id : ids) {
			if(id==PACKAGE_ID)
				return true;
		}
		
		return false;
	}
	
	public boolean isSdkFor3rdParty() {
		return PACKAGE_ID==PKG_SDK;
	}
	
	public boolean isDDayKeyboard() {
		return PACKAGE_ID==PKG_DDAY;
	}
	
	public boolean isBeenTogetherKeyboard() {
		return PACKAGE_ID == PKG_BEEN_TOGETHER;
	}
	
	public boolean isObdeVan() {
		return PACKAGE_ID == PKG_DESIGN_KEYBOARD;
	}
	
	private AppVariant(Context applicationContext) {
		// An unrecognized package name, or any exception while reading it, leaves the id at
		// PKG_SDK (-1). In that case every matchesPackageId call returns false and
		// isSdkFor3rdParty returns true.
		int id = PKG_SDK;
		
		try {
			String pkg = applicationContext.getPackageName();
			for(int i=0; i<PACKAGE_NAMES.length; i++) {
				if(PACKAGE_NAMES[i].equals(pkg)) {
					id = i;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		PACKAGE_ID = id;
	}
}
