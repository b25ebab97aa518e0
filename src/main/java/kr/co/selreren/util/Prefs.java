package kr.co.selreren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 앱 설정 저장소
 * Every method family (get/put, getString/putString, loadString/saveString) reads and writes the
 * same default SharedPreferences, since values written under one family are read under another.
 * init must run first.
 */
public class Prefs {
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String get(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public static String loadString(String key, String defValue) {
        return getString(key, defValue);
    }

    public static void saveString(String key, String value) {
        putString(key, value);
    }

    public static String loadStringOrEmpty(String key) {
        return getString(key, "");
    }
}
