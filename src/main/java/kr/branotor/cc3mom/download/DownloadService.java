package kr.branotor.cc3mom.download;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs the rows of DownloadProvider that are queued, were running, or wait for a network, one
 * DownloadThread each, and stops when none is left. DownloadProvider starts it when a row is
 * queued, DownloadReceiver when the network changes.
 */
public class DownloadService extends Service {

    private DownloadHelper helper;

    /**
     * Ids of the rows that have a thread; also the lock of lastStartId.
     */
    private final Set<Long> running = new HashSet<Long>();

    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        helper = new DownloadHelper(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        helper.startThread(new Thread() {
            @Override
            public void run() {
                startQueued(startId);
            }
        });
        return START_STICKY;
    }

    private void startQueued(int startId) {
        Cursor cursor = getContentResolver().query(DownloadProvider.contentUri,
                new String[]{AppDownloadManager.COLUMN_ID}, AppDownloadManager.COLUMN_DELETED + " = 0 AND ("
                        + AppDownloadManager.COLUMN_STATUS + " IN (" + AppDownloadManager.STATUS_PENDING + ","
                        + AppDownloadManager.STATUS_RUNNING + ") OR (" + AppDownloadManager.COLUMN_STATUS + " = "
                        + AppDownloadManager.STATUS_PAUSED + " AND " + AppDownloadManager.COLUMN_REASON + " IN ("
                        + AppDownloadManager.PAUSED_WAITING_FOR_NETWORK + ","
                        + AppDownloadManager.PAUSED_QUEUED_FOR_WIFI + ")))", null, null);
        synchronized (running) {
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    if (running.add(id)) {
                        helper.startThread(new DownloadThread(this, helper, id));
                    }
                }
            } finally {
                cursor.close();
            }
            lastStartId = Math.max(lastStartId, startId);
            stopIfIdle();
        }
    }

    /**
     * Called by a DownloadThread as it ends.
     */
    void finished(long id) {
        synchronized (running) {
            running.remove(id);
            stopIfIdle();
        }
    }

    private void stopIfIdle() {
        if (running.isEmpty()) {
            stopSelf(lastStartId);
        }
    }
}
