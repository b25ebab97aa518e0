/*
 * Resolves resource ids at run time from a type and a name rather than from compiled R constants.
 * One shared instance keeps the application context; each ResourceMap field fixes one resource
 * type and calls getIdentifier within the app's own package, and the string and layout helpers
 * build on those lookups.
 */
package com.obdevan.keyboard.d;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/** Looks the app's resources up by name (type and name, as in R). */
public class ResourceHelper {
	public class ResourceMap {
		private final String type;

		ResourceMap(String type) {
			this.type = type;
		}

		public int get(String name) {
			// getIdentifier returns 0 for an unknown name, so the failure shows up where the id is
			// used, e.g. getString then throws Resources.NotFoundException.
			return context.getResources().getIdentifier(name, type, context.getPackageName());
		}
	}

	private static ResourceHelper instance;

	public static ResourceHelper createInstance(Context context) {
		if (instance == null)
			instance = new ResourceHelper(context.getApplicationContext());
		return instance;
	}

	private final Context context;
	/**
	 * Field initializers run before the constructor body, which is fine because they only store
	 * the type; context is read only when get is called.
	 */
	public final ResourceMap layout = new ResourceMap("layout");
	public final ResourceMap xml = new ResourceMap("xml");
	public final ResourceMap id = new ResourceMap("id");
	public final ResourceMap string = new ResourceMap("string");
	public final ResourceMap drawable = new ResourceMap("drawable");
	public final ResourceMap color = new ResourceMap("color");
	public final ResourceMap raw = new ResourceMap("raw");

	private ResourceHelper(Context context) {
		this.context = context;
	}

	public String getString(String name) {
		return context.getString(string.get(name));
	}

	/** The string with the app's name for its %s. */
	public String getStringWithAppName(String name) {
		return context.getString(string.get(name), context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public View inflateLayout(String name) {
		// With no parent given, the layout params on the XML's root are not applied until the
		// caller adds the view to a parent.
		return LayoutInflater.from(context).inflate(layout.get(name), null);
	}
}
