/*
 * Holds helpers for the brimetor SDK. They read and write the CONSTANT_BRIMETOR_CONFIG
 * SharedPreferences file, make and compare yyyyMMddHHmmss timestamps, build ":"-joined lists, map
 * networks to order letters and read TaskKit's audio mode. The network check and the layout
 * inflation go through PushKit.
 */
package com.brimetor.sdk.kits;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.View;

import com.brimetor.sdk.config.Config;
import com.garberio.sdk.kits.PushKit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ToolKit {
	private static final String PREFS = "CONSTANT_BRIMETOR_CONFIG";

	public static String getConfigString(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setConfigString(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value can be read back right after this returns.
		editor.commit();
	}

	public static String getNowTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	public static String getDay() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/** True when at least limit minutes lie between the two getNowTime() times. */
	public static boolean isTimeOut(String start, String now, long limit) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			return format.parse(now).getTime() - format.parse(start).getTime() >= limit * 60 * 1000;
		} catch (ParseException e) {
			// An unparseable time counts as timed out.
			return true;
		}
	}

	/** Appends item to a ":"-separated list. */
	public static String appendToList(String list, String item) {
		// For example, "" with "x" gives "x", and "a" with "b" gives "a:b".
		return list.equals("") ? item : list + ":" + item;
	}

	public static void sendCustomBroadcast(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}

	/** The letter of a network in the order strings ("C=30:I=30:A=30:F=30:W=30"). */
	public static String getAdTypeLetter(Config.AD_TYPE type) {
		switch (type) {
			case CAULY:
				return "C";
			case INMOBI:
				return "I";
			case ADMOB:
				return "A";
			case FOCUS:
				return "F";
			// Every type not listed, here only WEB, gets "W".
			default:
				return "W";
		}
	}

	public static boolean isNetworkConnected(Context context) {
		return PushKit.isNetworkConnected(context);
	}

	public static View xml2View(Context context, String assetFileName) {
		return PushKit.xml2View(context, assetFileName);
	}

	/** TaskKit's audio mode: a call, a VoIP call or a ringing phone is under way. */
	public static boolean isPhoneOperationFound(String taskResult) {
		// TaskKit returns the mode as a string, so each mode constant is turned into a string
		// before comparing.
		return String.valueOf(AudioManager.MODE_IN_CALL).equals(taskResult)
				|| String.valueOf(AudioManager.MODE_IN_COMMUNICATION).equals(taskResult)
				|| String.valueOf(AudioManager.MODE_RINGTONE).equals(taskResult);
	}

	public static boolean isInteger(String value) {
		// Accepts digits with an optional leading minus. An empty string, a plus sign or spaces
		// are rejected, but a long run of digits can still overflow when parsed.
		return value.matches("-?\\d+");
	}
}
