/*
 * Holds helpers for the garberio SDK. They cover SharedPreferences in CONSTANT_PUSH_CONFIG,
 * whole-file text logs at the root of external storage, an installed-app check, a network check
 * and starting a service. xml2View builds a view tree from an asset layout at run time. It walks
 * the XML with a pull parser and keeps a stack of open views. createView makes each view by
 * reflection, layoutParams picks the params type of the parent, and size turns dimension strings
 * into pixels.
 */
package com.garberio.sdk.kits;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayDeque;

public class PushKit {
	private static final String PREFS = "CONSTANT_PUSH_CONFIG";
	/**
	 * Attributes are looked up by this namespace URI. That works because namespace processing is
	 * switched on in xml2View.
	 */
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";

	public static boolean isWritePermissionGranted(Context context) {
		// Below Android M the permission is granted at install, so only M and later check it at
		// run time.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/** The shared log file of every app that carries the SDK, on external storage. */
	private static File logFile(String name) {
		// The path depends only on the name, so any app that uses the same name reaches the same
		// file.
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	public static String readLog(String name) {
		File file = logFile(name);
		if (!file.exists()) return "";
		try {
			// A single read fills at most the whole buffer. Only the n bytes it returned are
			// decoded, and the text is trimmed.
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int n = in.read(data);
			in.close();
			// An empty file makes read return -1, which is caught by n <= 0 and returns "".
			return n <= 0 ? "" : new String(data, 0, n, "UTF-8").trim();
		} catch (Exception e) {
			LogKit.i("readLog:" + e);
			return "";
		}
	}

	public static void writeLog(String name, String content) {
		try {
			// FileOutputStream truncates the file, so each write replaces the whole log.
			FileOutputStream out = new FileOutputStream(logFile(name));
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			LogKit.i("writeLog:" + e);
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		// An empty package name returns false without a lookup.
		return !packageName.equals("") && Misc.isExistApp(context, packageName);
	}

	public static void setConfigBoolean(Context context, String key, boolean value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static void setConfigString(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getConfigString(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void startService(Context context, Class<?> serviceClass) {
		context.startService(new Intent(context, serviceClass));
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	/**
	 * Builds a view tree from a layout XML file in the assets at run time, or returns null. Views
	 * are found by their android:tag. Read: tag, layout_width/height, layout_alignParent*,
	 * layout_centerInParent, background, text, textColor, orientation, visibility.
	 */
	public static View xml2View(Context context, String assetFileName) {
		try {
			InputStream in = context.getAssets().open(assetFileName);
			try {
				XmlPullParser parser = Xml.newPullParser();
				// Namespace processing is needed for getAttributeValue(ANDROID, ...) to match
				// attributes written with the android: prefix.
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				parser.setInput(in, "UTF-8");
				View root = null;
				ArrayDeque<View> open = new ArrayDeque<View>();
				// Only start and end tags matter here. Text and other events are skipped.
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG) {
						View view = createView(context, parser);
						// An empty stack means this element is the root. It has no parent, so it
						// gets plain ViewGroup.LayoutParams.
						if (open.isEmpty()) {
							view.setLayoutParams(new ViewGroup.LayoutParams(size(context, parser, "layout_width"),
									size(context, parser, "layout_height")));
							root = view;
						} else {
							// The top of the stack is the innermost open element. If that element
							// is not a ViewGroup, the cast throws and the whole build returns
							// null.
							ViewGroup parent = (ViewGroup) open.peek();
							parent.addView(view, layoutParams(context, parser, parent));
						}
						// Every start pushes and every end pops. For example, RelativeLayout
						// containing TextView pushes RL, adds TV to RL, pushes TV, pops TV, pops
						// RL, and RL is returned.
						open.push(view);
					} else if (event == XmlPullParser.END_TAG) {
						open.pop();
					}
				}
				// A file with no elements returns null.
				return root;
			} finally {
				// The asset stream is closed even when parsing throws.
				in.close();
			}
		} catch (Exception e) {
			LogKit.i("xml2View:" + e);
			return null;
		}
	}

	private static View createView(Context context, XmlPullParser parser) throws Exception {
		String name = parser.getName();
		Class<?> type = null;
		// A name containing a dot is tried as a full class name. A short name is tried in widget,
		// webkit and view, in that order. For example, "WebView" misses android.widget and
		// resolves to android.webkit.WebView.
		for (String prefix : name.contains(".") ? new String[]{""} : new String[]{"android.widget.", "android.webkit.", "android.view."}) {
			try {
				type = Class.forName(prefix + name);
				break;
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		if (type == null) throw new ClassNotFoundException(name);
		// Each class needs a public constructor that takes only a Context, or the reflection call
		// throws.
		View view = (View) type.getConstructor(Context.class).newInstance(context);
		String value;
		if ((value = parser.getAttributeValue(ANDROID, "tag")) != null) view.setTag(value);
		// The background must be a color string that Color.parseColor accepts, such as "#FF0000".
		// Anything else throws and fails the whole layout.
		if ((value = parser.getAttributeValue(ANDROID, "background")) != null) view.setBackgroundColor(Color.parseColor(value));
		if ((value = parser.getAttributeValue(ANDROID, "visibility")) != null) {
			// Any visibility value other than "gone" or "invisible" gives VISIBLE.
			view.setVisibility(value.equals("gone") ? View.GONE : value.equals("invisible") ? View.INVISIBLE : View.VISIBLE);
		}
		if (view instanceof TextView) {
			if ((value = parser.getAttributeValue(ANDROID, "text")) != null) ((TextView) view).setText(value);
			if ((value = parser.getAttributeValue(ANDROID, "textColor")) != null) ((TextView) view).setTextColor(Color.parseColor(value));
		}
		// Only "vertical" changes the orientation. Any other value leaves the LinearLayout at its
		// default.
		if (view instanceof LinearLayout && "vertical".equals(parser.getAttributeValue(ANDROID, "orientation"))) {
			((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
		}
		return view;
	}

	private static ViewGroup.LayoutParams layoutParams(Context context, XmlPullParser parser, ViewGroup parent) {
		int width = size(context, parser, "layout_width");
		int height = size(context, parser, "layout_height");
		// Only a RelativeLayout parent reads the align and center attributes, and each one applies
		// only when set to "true".
		if (parent instanceof RelativeLayout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			String[] names = {"layout_alignParentTop", "layout_alignParentBottom", "layout_alignParentLeft",
					"layout_alignParentRight", "layout_centerInParent"};
			int[] rules = {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_IN_PARENT};
			for (int i = 0; i < names.length; i++) {
				if ("true".equals(parser.getAttributeValue(ANDROID, names[i]))) params.addRule(rules[i]);
			}
			return params;
		}
		// Parents of any other ViewGroup type get base ViewGroup.LayoutParams.
		if (parent instanceof LinearLayout) return new LinearLayout.LayoutParams(width, height);
		if (parent instanceof FrameLayout) return new FrameLayout.LayoutParams(width, height);
		return new ViewGroup.LayoutParams(width, height);
	}

	/** match_parent / fill_parent / wrap_content, or a size in dp or px. */
	private static int size(Context context, XmlPullParser parser, String attribute) {
		String value = parser.getAttributeValue(ANDROID, attribute);
		// A missing width or height is treated as wrap_content.
		if (value == null || value.equals("wrap_content")) return ViewGroup.LayoutParams.WRAP_CONTENT;
		if (value.equals("match_parent") || value.equals("fill_parent")) return ViewGroup.LayoutParams.MATCH_PARENT;
		// Lowercase letters are stripped, and any value not ending in "px" is treated as dp. At
		// density 2.0, "48dp" becomes 96 px and "20px" stays 20. A non-numeric value throws, which
		// fails the whole layout.
		float number = Float.parseFloat(value.replaceAll("[a-z]", ""));
		return value.endsWith("px") ? (int) number : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				number, context.getResources().getDisplayMetrics());
	}
}
