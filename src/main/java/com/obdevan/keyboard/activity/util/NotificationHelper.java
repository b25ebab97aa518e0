/*
 * Posts and removes the keyboard's ongoing notification. showNotification builds an explicit
 * intent to a settings activity named from the package, wraps it in an immutable PendingIntent,
 * and posts it under NOTIFICATION_ID with the app icon, label and a text looked up by resource
 * name; doNotifyCancel removes whatever notification has the id given.
 */
package com.obdevan.keyboard.activity.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.obdevan.keyboard.d.ResourceHelper;

/**
 * The keyboard's notification window: a lasting notification (id 947348) with the app's name that
 * opens the keyboard settings.
 */
public class NotificationHelper {
	public static final int NOTIFICATION_ID = 947348;

	public static void showNotification(Context context) {
		String packageName = context.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The class name is derived from the package, e.g. package com.example gives
		// com.example.keyboard.KeyboardSettingActivity, so that activity must exist under that
		// name.
		intent.setComponent(new ComponentName(packageName, packageName + ".keyboard.KeyboardSettingActivity"));
		// NEW_TASK is needed because the activity is started from the notification, outside any
		// task of the caller.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(ResourceHelper.createInstance(context).getString("libkbd_notification_text"))
				.setContentIntent(pending)
				.setOngoing(true);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the shown notification instead of adding a
		// second one.
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * Pass NOTIFICATION_ID to remove the notification posted by showNotification.
	 */
	public static void doNotifyCancel(Context context, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(id);
	}
}
