/*
 * Stores Java-serialized objects in the private preference file CONSTANT_PUSH_CONFIG as uppercase
 * hex strings and reads them back by key. saveObject serializes and encodes with bytesToHexString;
 * readObject decodes with StringToBytes and deserializes, so the object's class must be present
 * when read. An object that cannot be serialized raises an IOException that is caught, and nothing
 * is saved.
 */
package com.garberio.sdk.kits;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class ObjectSaveUtil {
	public static void saveObject(Context c, String key, Object o) {
		try {
			SharedPreferences prefs = c.getSharedPreferences(
					"CONSTANT_PUSH_CONFIG", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(o);
			editor.putString(key, bytesToHexString(baos.toByteArray()));
			// commit writes synchronously, and its boolean result is ignored.
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String bytesToHexString(byte[] bArray) {
		if (bArray == null)
			return null;

		if (bArray.length == 0)
			return "";

		StringBuffer sb = new StringBuffer(bArray.length);
		String sTemp;
		for (int i = 0; i < bArray.length; i++) {
			// Masking with 0xFF maps negative bytes to 0 to 255, and a one-digit result gets a
			// leading zero: byte -1 gives FF, byte 10 gives 0A.
			sTemp = Integer.toHexString(0xFF & bArray[i]);
			if (sTemp.length() < 2)
				sb.append(0);
			sb.append(sTemp.toUpperCase());
		}
		return sb.toString();
	}

	public static Object readObject(Context c, String key) {
		// Stays null when the key is absent, the stored string is empty, or reading fails with one
		// of the caught exceptions.
		Object result = null;
		try {
			SharedPreferences prefs = c.getSharedPreferences(
					"CONSTANT_PUSH_CONFIG", Context.MODE_PRIVATE);
			if (prefs.contains(key)) {
				String preString = prefs.getString(key, "");
				if (!TextUtils.isEmpty(preString)) {
					byte[] plist = StringToBytes(preString);
					ByteArrayInputStream bais = new ByteArrayInputStream(plist);
					ObjectInputStream ois = new ObjectInputStream(bais);

					result = ois.readObject();
				}
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static byte[] StringToBytes(String s) {
		String strTemp;
		s = s.toUpperCase().trim();

		// Input is uppercased and trimmed first; an odd length or any non-hex character makes the
		// method return null.
		if (s.length() % 2 != 0)
			return null;

		byte[] baKeyword = new byte[s.length() / 2];

		for (int i = 0; i < s.length(); i++) {
			strTemp = s.substring(i, i + 1);
			int ch, mi, li;
			if (strTemp.charAt(0) >= '0' && strTemp.charAt(0) <= '9') {
				ch = strTemp.charAt(0) - 48;
				mi = ch * 16;
			} else if (strTemp.charAt(0) >= 'A' && strTemp.charAt(0) <= 'F') {
				ch = strTemp.charAt(0) - 55;
				mi = ch * 16;
			} else
				return null;

			// The pre-increment moves i to the low digit, so i/2 indexes the byte and the loop's
			// own increment then skips to the next pair: 1F gives 1*16 + 15 = 31.
			strTemp = s.substring(++i, i + 1);
			if (strTemp.charAt(0) >= '0' && strTemp.charAt(0) <= '9')
				li = strTemp.charAt(0) - 48;
			else if (strTemp.charAt(0) >= 'A' && strTemp.charAt(0) <= 'F')
				li = strTemp.charAt(0) - 55;
			else
				return null;

			baKeyword[i / 2] = (byte) (mi + li);
		}
		return baKeyword;
	}
}
