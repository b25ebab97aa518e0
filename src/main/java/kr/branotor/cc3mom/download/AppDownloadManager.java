package kr.branotor.cc3mom.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's own download manager, shaped like android.app.DownloadManager: requests are rows of
 * DownloadProvider, which DownloadService runs over HTTP into their files. Status and reason
 * values are those of the platform's manager.
 */
public class AppDownloadManager {

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_URI = "uri";
    public static final String COLUMN_LOCAL_URI = "local_uri";
    public static final String COLUMN_MEDIA_TYPE = "media_type";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_REASON = "reason";
    public static final String COLUMN_TOTAL_SIZE_BYTES = "total_size";
    public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";
    public static final String COLUMN_LAST_MODIFIED_TIMESTAMP = "last_modified_timestamp";

    /** Columns kept for the engine only: the folder, the hidden flag, the pause switch, the owner. */
    static final String COLUMN_DIR = "dir";
    static final String COLUMN_DELETED = "deleted";
    static final String COLUMN_CONTROL = "control";
    static final String COLUMN_PACKAGE = "package";

    static final int CONTROL_RUN = 0;
    static final int CONTROL_PAUSED = 1;

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    public static final int PAUSED_WAITING_FOR_NETWORK = 2;
    public static final int PAUSED_QUEUED_FOR_WIFI = 3;
    public static final int PAUSED_UNKNOWN = 4;

    public static final int ERROR_HTTP_DATA_ERROR = 1004;
    public static final int ERROR_INSUFFICIENT_SPACE = 1006;
    public static final int ERROR_DEVICE_NOT_FOUND = 1007;
    public static final int ERROR_CANNOT_RESUME = 1008;

    private static final String[] COLUMNS = {COLUMN_ID, COLUMN_TITLE, COLUMN_URI, COLUMN_LOCAL_URI,
            COLUMN_MEDIA_TYPE, COLUMN_STATUS, COLUMN_REASON, COLUMN_TOTAL_SIZE_BYTES,
            COLUMN_BYTES_DOWNLOADED_SO_FAR, COLUMN_LAST_MODIFIED_TIMESTAMP};

    private ContentResolver resolver;
    private String packageName;
    private boolean accessAllDownloads = false;

    public AppDownloadManager(ContentResolver resolver, String packageName) {
        this.resolver = resolver;
        this.packageName = packageName;
    }

    /**
     * With true, queries see the rows of every package (DownloadProvider asks for the advanced
     * permission then); otherwise only the rows this package enqueued.
     */
    public void setAccessAllDownloads(boolean accessAllDownloads) {
        this.accessAllDownloads = accessAllDownloads;
    }

    /**
     * Queues the request; DownloadProvider starts the service. Returns the id of the new row.
     */
    public long enqueue(DownloadRequest request) {
        Uri row = resolver.insert(DownloadProvider.contentUri, request.toContentValues(packageName));
        return ContentUris.parseId(row);
    }

    /**
     * Rows newest first, with the public columns.
     */
    public Cursor query(DownloadQuery query) {
        ArrayList<String> selection = new ArrayList<String>();
        ArrayList<String> args = new ArrayList<String>();
        if (query.id != null) {
            selection.add(COLUMN_ID + " = ?");
            args.add(Long.toString(query.id));
        }
        if (query.onlyVisible) {
            selection.add(COLUMN_DELETED + " = 0");
        }
        if (!accessAllDownloads) {
            selection.add(COLUMN_PACKAGE + " = ?");
            args.add(packageName);
        }
        return resolver.query(accessAllDownloads ? DownloadProvider.allContentUri : DownloadProvider.contentUri,
                COLUMNS, join(selection), args.toArray(new String[args.size()]), COLUMN_ID + " DESC");
    }

    /**
     * Hides the rows from the list and keeps their files.
     */
    public int markDeleted(long... ids) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DELETED, 1);
        return resolver.update(DownloadProvider.contentUri, values, whereIds(ids), idArgs(ids));
    }

    /**
     * Stops the downloads and removes their rows and files, partial or complete.
     */
    public int remove(long... ids) {
        return resolver.delete(DownloadProvider.contentUri, whereIds(ids), idArgs(ids));
    }

    /**
     * A pending or running download stops where it is; its bytes are kept for resumeDownload.
     */
    public void pauseDownload(long id) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTROL, CONTROL_PAUSED);
        values.put(COLUMN_STATUS, STATUS_PAUSED);
        values.put(COLUMN_REASON, PAUSED_UNKNOWN);
        resolver.update(DownloadProvider.contentUri, values, COLUMN_ID + " = ? AND " + COLUMN_STATUS
                + " IN (" + STATUS_PENDING + "," + STATUS_RUNNING + ")", idArgs(id));
    }

    /**
     * A paused download is queued again and goes on from the bytes it has.
     */
    public void resumeDownload(long id) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTROL, CONTROL_RUN);
        values.put(COLUMN_STATUS, STATUS_PENDING);
        values.put(COLUMN_REASON, 0);
        resolver.update(DownloadProvider.contentUri, values, COLUMN_ID + " = ? AND " + COLUMN_STATUS
                + " = " + STATUS_PAUSED, idArgs(id));
    }

    /**
     * A finished or failed download is queued again from its first byte.
     */
    public void restartDownload(long... ids) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CONTROL, CONTROL_RUN);
        values.put(COLUMN_STATUS, STATUS_PENDING);
        values.put(COLUMN_REASON, 0);
        values.put(COLUMN_BYTES_DOWNLOADED_SO_FAR, 0);
        values.put(COLUMN_TOTAL_SIZE_BYTES, -1);
        resolver.update(DownloadProvider.contentUri, values, "(" + whereIds(ids) + ") AND " + COLUMN_STATUS
                + " IN (" + STATUS_SUCCESSFUL + "," + STATUS_FAILED + ")", idArgs(ids));
    }

    private static String whereIds(long[] ids) {
        StringBuilder where = new StringBuilder(COLUMN_ID + " IN (");
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        return where.append(")").toString();
    }

    private static String[] idArgs(long... ids) {
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = Long.toString(ids[i]);
        }
        return args;
    }

    private static String join(ArrayList<String> selection) {
        if (selection.isEmpty()) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        for (String part : selection) {
            where.append(where.length() == 0 ? "" : " AND ").append(part);
        }
        return where.toString();
    }

    /**
     * One download: the URL, its file (setDestinationUri, or the URL's last segment in the folder)
     * and the title shown in the list and the notification.
     */
    public static class DownloadRequest {
        private Uri uri;
        private Uri destinationUri;
        private String folder;
        private String title;

        public DownloadRequest(Uri uri) {
            this.uri = uri;
        }

        public DownloadRequest setDestinationUri(Uri destinationUri) {
            this.destinationUri = destinationUri;
            return this;
        }

        /**
         * The folder the file goes in; it is made when missing.
         */
        public DownloadRequest setDestinationFolder(String folder) {
            this.folder = folder;
            return this;
        }

        public DownloadRequest setTitle(String title) {
            this.title = title;
            return this;
        }

        ContentValues toContentValues(String packageName) {
            Uri local = destinationUri != null ? destinationUri
                    : Uri.fromFile(new File(folder, uri.getLastPathSegment()));
            ContentValues values = new ContentValues();
            values.put(COLUMN_URI, uri.toString());
            values.put(COLUMN_LOCAL_URI, local.toString());
            values.put(COLUMN_DIR, folder != null ? folder : new File(local.getPath()).getParent());
            values.put(COLUMN_TITLE, title != null ? title : local.getLastPathSegment());
            values.put(COLUMN_PACKAGE, packageName);
            values.put(COLUMN_STATUS, STATUS_PENDING);
            return values;
        }
    }

    /**
     * Filters for query: one row by id, and only the rows not marked deleted.
     */
    public static class DownloadQuery {
        private Long id;
        private boolean onlyVisible = false;

        public DownloadQuery setFilterById(long id) {
            this.id = id;
            return this;
        }

        public DownloadQuery setOnlyVisible(boolean onlyVisible) {
            this.onlyVisible = onlyVisible;
            return this;
        }
    }
}
