package kr.branotor.cc3mom.download;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Environment used by the download code.  This is mostly a wrapper around system calls.
 */
interface DownloadEnvironment {

    /**
     * Broadcasts the given intent.
     */
    void broadcast(Intent intent);

    /**
     * Returns whether the given package runs under the given uid.
     */
    boolean matchesUid(int uid, String pack) throws PackageManager.NameNotFoundException;

    /**
     * Post-processes a finished download and marks its row as deleted.
     */
    void processFile(String path, long id);

    /**
     * Returns the type of the active network, or null if no network is available.
     */
    Integer getNetworkType();
    /**
     * Whether the active connection is a mobile network reported as roaming.
     */
    boolean isRoaming();

    /**
     * Size limits, in bytes.
     */

    Long getLargeLimit();
    Long getSmallLimit();


    /**
     * Start the new thread given (to start the worker thread).
     */
    void startThread(Thread thread);

    /**
     * Show or update a notification.
     */
    void showNotification(final long id, final Notification notification);

    /**
     * Cancel a notification.
     */
    void cancelNotification(long id);

    /**
     * Cancel all notifications
     */
    void cancelAllNotifications();

    /**
     * Current time in milliseconds since the epoch.
     */
    long getCurrentTime();

}
