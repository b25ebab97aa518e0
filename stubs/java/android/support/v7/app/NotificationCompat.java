/*
 * Stand-in for android.support.v7.app.NotificationCompat, which support library 28 no longer
 * ships. Its Builder and BigPictureStyle are those of android.support.v4.app.NotificationCompat,
 * inherited as member classes.
 */
package android.support.v7.app;

public class NotificationCompat extends android.support.v4.app.NotificationCompat {
}
