/*
 * Runs one download row from start to end on its own thread: it reads the row, checks the network
 * and space, requests the file with a Range when bytes are already on disk, and streams it to the
 * file while writing progress back. Every row write other than the size update and the removal
 * check goes through updateIfRunning, so a pause or removal made elsewhere is seen at the next
 * write and ends the thread. Its finally block always calls service.finished, which lets
 * DownloadService drop the id and stop once no thread is left.
 */
package kr.branotor.cc3mom.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.branotor.cc3mom.R;

/**
 * Runs one row: an HTTP GET into its file, going on from the bytes the file has when the row was
 * paused (Range), with status, size and progress in the row and in a notification. It stops when
 * the row is paused or removed, and hands a finished file to DownloadHelper.processFile.
 */
class DownloadThread extends Thread {

    /**
     * How often, at most, the progress is written and the row read back for pause and remove.
     */
    private static final long UPDATE_INTERVAL = 500;

    private final DownloadService service;
    private final DownloadHelper helper;
    private final long id;
    /**
     * Bound to the "?" of every update where clause, so it must match the single placeholder each
     * where string has.
     */
    private final String[] idArg;
    private String title;
    private File file;

    DownloadThread(DownloadService service, DownloadHelper helper, long id) {
        this.service = service;
        this.helper = helper;
        this.id = id;
        this.idArg = new String[]{Long.toString(id)};
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            Cursor cursor = service.getContentResolver().query(DownloadProvider.contentUri, new String[]{
                    AppDownloadManager.COLUMN_URI, AppDownloadManager.COLUMN_LOCAL_URI, AppDownloadManager.COLUMN_DIR,
                    AppDownloadManager.COLUMN_TITLE, AppDownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                    AppDownloadManager.COLUMN_TOTAL_SIZE_BYTES}, AppDownloadManager.COLUMN_ID + " = ?", idArg, null);
            String url;
            File dir;
            long have;
            long total;
            try {
                if (!cursor.moveToFirst()) {
                    return;
                }
                url = cursor.getString(0);
                file = new File(Uri.parse(cursor.getString(1)).getPath());
                dir = new File(cursor.getString(2));
                title = cursor.getString(3);
                // The resume point is the file's real length, not the stored count, since progress
                // is only written every UPDATE_INTERVAL and the file can be ahead of it; a stored
                // count of zero starts over even if an old file exists.
                have = cursor.getLong(4) > 0 && file.exists() ? file.length() : 0;
                total = cursor.getLong(5);
            } finally {
                cursor.close();
            }

            // Null means no connection; the type is kept so both size checks use the network the
            // download started on.
            Integer network = helper.getNetworkType();
            if (network == null) {
                pause(AppDownloadManager.PAUSED_WAITING_FOR_NETWORK);
                return;
            }
            // Uses the size stored from an earlier attempt; the check at the response below uses
            // the server's length.
            if (tooLargeFor(network, total)) {
                pause(AppDownloadManager.PAUSED_QUEUED_FOR_WIFI);
                return;
            }
            ContentValues values = new ContentValues();
            values.put(AppDownloadManager.COLUMN_STATUS, AppDownloadManager.STATUS_RUNNING);
            values.put(AppDownloadManager.COLUMN_REASON, 0);
            // False when the row's control is no longer CONTROL_RUN or the row is gone, so nothing
            // is requested for a row paused or removed before it started.
            if (!updateIfRunning(values)) {
                return;
            }
            if (!dir.isDirectory() && !dir.mkdirs()) {
                fail(AppDownloadManager.ERROR_DEVICE_NOT_FOUND);
                return;
            }

            connection = (HttpURLConnection) new URL(url).openConnection();
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            // A 200 to a Range request means the server sent the whole file again, which cannot be
            // appended to the bytes already kept.
            if (have > 0 && code == HttpURLConnection.HTTP_OK) {
                fail(AppDownloadManager.ERROR_CANNOT_RESUME);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                // Any other HTTP code is stored as the failure reason as it is.
                fail(code);
                return;
            }
            String length = connection.getHeaderField("Content-Length");
            // Content-Length of a 206 covers only the rest, so the total adds the bytes kept: 4000
            // kept plus a length of 6000 gives 10000; without the header the total is -1
            // (unknown).
            total = length == null ? -1 : have + Long.parseLong(length);
            if (tooLargeFor(network, total)) {
                pause(AppDownloadManager.PAUSED_QUEUED_FOR_WIFI);
                return;
            }
            // Only the missing bytes need room, and only when the total is known.
            if (total > 0 && dir.getUsableSpace() < total - have) {
                fail(AppDownloadManager.ERROR_INSUFFICIENT_SPACE);
                return;
            }
            values = new ContentValues();
            values.put(AppDownloadManager.COLUMN_TOTAL_SIZE_BYTES, total);
            values.put(AppDownloadManager.COLUMN_MEDIA_TYPE, connection.getContentType());
            // Written by id alone, without the control check.
            update(values, AppDownloadManager.COLUMN_ID + " = ?");

            in = connection.getInputStream();
            // Appends after the kept bytes on resume, otherwise truncates any old file.
            out = new FileOutputStream(file, have > 0);
            byte[] buffer = new byte[8192];
            long lastUpdate = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                have += n;
                long now = helper.getCurrentTime();
                // Starting lastUpdate at 0 makes the first chunk always write progress and check
                // the row.
                if (now - lastUpdate >= UPDATE_INTERVAL) {
                    lastUpdate = now;
                    if (!progress(have, total)) {
                        return;
                    }
                }
            }
            out.close();
            out = null;

            values = new ContentValues();
            values.put(AppDownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, have);
            // The total becomes the byte count actually read, which also replaces -1 when the
            // length was unknown.
            values.put(AppDownloadManager.COLUMN_TOTAL_SIZE_BYTES, have);
            values.put(AppDownloadManager.COLUMN_STATUS, AppDownloadManager.STATUS_SUCCESSFUL);
            // The success is only recorded, notified and processed if the row was not paused or
            // removed during the last chunk.
            if (updateIfRunning(values)) {
                report(android.R.drawable.stat_sys_download_done, R.string.download_complete);
                helper.processFile(file.getPath(), id);
            }
        } catch (IOException e) {
            // A read or connect error while no network is left pauses the row so DownloadReceiver
            // can restart it; with a network it is a data error.
            if (helper.getNetworkType() == null) {
                pause(AppDownloadManager.PAUSED_WAITING_FOR_NETWORK);
            } else {
                fail(AppDownloadManager.ERROR_HTTP_DATA_ERROR);
            }
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
            // Reached on every return above, so the service's running set never keeps a finished
            // id.
            service.finished(id);
        }
    }

    /**
     * Over a mobile network, a file above DownloadHelper's recommended limit waits for Wi-Fi (no
     * request asks to go past it, and the larger limit is above it).
     */
    private boolean tooLargeFor(int network, long total) {
        // An unknown total of -1 passes this check and is sized again at the response.
        return network == ConnectivityManager.TYPE_MOBILE && total > helper.getSmallLimit();
    }

    /**
     * Writes the progress. False when the row was paused or removed meanwhile: a paused row keeps
     * its bytes, a removed one loses its file.
     */
    private boolean progress(long have, long total) {
        ContentValues values = new ContentValues();
        values.put(AppDownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, have);
        if (updateIfRunning(values)) {
            helper.showNotification(id, builder(android.R.drawable.stat_sys_download)
                    .setOngoing(true)
                    .setProgress(total > 0 ? 100 : 0, total > 0 ? (int) (have * 100 / total) : 0, total <= 0)
                    .build());
            return true;
        }
        helper.cancelNotification(id);
        // Updating by id alone changes no row only when the row no longer exists, which tells a
        // removal from a pause.
        if (update(values, AppDownloadManager.COLUMN_ID + " = ?") == 0) {
            file.delete();
        }
        return false;
    }

    private void pause(int reason) {
        ContentValues values = new ContentValues();
        values.put(AppDownloadManager.COLUMN_STATUS, AppDownloadManager.STATUS_PAUSED);
        values.put(AppDownloadManager.COLUMN_REASON, reason);
        // The reason is dropped if the row was paused by the user meanwhile, whose own state is
        // kept.
        updateIfRunning(values);
        helper.cancelNotification(id);
    }

    private void fail(int reason) {
        ContentValues values = new ContentValues();
        values.put(AppDownloadManager.COLUMN_STATUS, AppDownloadManager.STATUS_FAILED);
        values.put(AppDownloadManager.COLUMN_REASON, reason);
        // A row paused or removed meanwhile gets neither the failed status nor the error
        // notification.
        if (updateIfRunning(values)) {
            report(android.R.drawable.stat_notify_error, R.string.download_failed);
        }
    }

    private void report(int icon, int text) {
        helper.showNotification(id, builder(icon).setAutoCancel(true)
                .setContentText(service.getString(text)).build());
    }

    private NotificationCompat.Builder builder(int icon) {
        // The "download" channel id is used by every notification of this thread; title comes from
        // the row read in run, so builder must not be called before it.
        return new NotificationCompat.Builder(service, "download").setSmallIcon(icon).setContentTitle(title)
                .setWhen(helper.getCurrentTime());
    }

    /**
     * Updates the row unless it was paused by the user; false when it was, or is gone.
     */
    private boolean updateIfRunning(ContentValues values) {
        return update(values, AppDownloadManager.COLUMN_ID + " = ? AND " + AppDownloadManager.COLUMN_CONTROL + " = "
                + AppDownloadManager.CONTROL_RUN) > 0;
    }

    private int update(ContentValues values, String where) {
        return service.getContentResolver().update(DownloadProvider.contentUri, values, where, idArg);
    }

    private static void close(java.io.Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
