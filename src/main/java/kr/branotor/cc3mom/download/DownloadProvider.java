/*
 * Stores downloads in a single SQLite table and runs each provider call directly against it,
 * whatever URI is passed. Every change notifies contentUri, which every returned cursor watches,
 * so open lists refresh. An insert, or an update that sets status pending on at least one row,
 * also starts DownloadService. delete removes each matching row's local file before it removes the
 * rows.
 */
package kr.branotor.cc3mom.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;

import kr.branotor.cc3mom.BuildConfig;

/**
 * The table of downloads behind AppDownloadManager. The manifest guards it with the permissions of
 * Permissions.DownloadPermissions: the download permission for every call, the advanced one for
 * the all-downloads URI. Inserting a row, or queueing one again, starts DownloadService.
 */
public class DownloadProvider extends ContentProvider {

    /**
     * Both URIs share this authority and differ only in their path, which the methods below do not
     * read.
     */
    private static final String AUTHORITY = BuildConfig.applicationId + ".downloads";
    public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/my_downloads");
    public static final Uri allContentUri = Uri.parse("content://" + AUTHORITY + "/all_downloads");
    private static final String TABLE = "downloads";

    /**
     * The helper creates or opens the database on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private SQLiteOpenHelper database;

    @Override
    public boolean onCreate() {
        database = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The defaults match AppDownloadManager's constants: status 1 is pending,
                // total_size -1 means unknown, and deleted and control start at 0 (visible and
                // running).
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " uri TEXT, title TEXT, dir TEXT, local_uri TEXT, media_type TEXT,"
                        + " status INTEGER DEFAULT 1, reason INTEGER DEFAULT 0,"
                        + " total_size INTEGER DEFAULT -1, bytes_so_far INTEGER DEFAULT 0,"
                        + " last_modified_timestamp INTEGER, deleted INTEGER DEFAULT 0,"
                        + " control INTEGER DEFAULT 0, package TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = database.getReadableDatabase().query(TABLE, projection, selection,
                selectionArgs, null, null, sortOrder);
        // Registers on contentUri even for allContentUri queries, so every open list refreshes on
        // the notifyChange in changed.
        cursor.setNotificationUri(getContext().getContentResolver(), contentUri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Each insert and update stamps the current time, replacing any value the caller passed.
        values.put(AppDownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
        long id = database.getWritableDatabase().insert(TABLE, null, values);
        changed(true);
        return ContentUris.withAppendedId(contentUri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        values.put(AppDownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP, System.currentTimeMillis());
        int count = database.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        Integer status = values.getAsInteger(AppDownloadManager.COLUMN_STATUS);
        // Only an update that queues rows again, such as resume or restart, and matches at least
        // one row starts the service. Pause and markDeleted only notify.
        changed(count > 0 && status != null && status == AppDownloadManager.STATUS_PENDING);
        return count;
    }

    /**
     * Deletes the rows and their files; a running download sees its row gone and stops.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database.getWritableDatabase();
        // Files are looked up with the same selection before the rows are deleted, because
        // local_uri is gone afterwards.
        Cursor cursor = db.query(TABLE, new String[]{AppDownloadManager.COLUMN_LOCAL_URI}, selection,
                selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String local = cursor.getString(0);
                // A row without local_uri has no file to remove, and File.delete on a missing file
                // just returns false.
                if (local != null) {
                    new File(Uri.parse(local).getPath()).delete();
                }
            }
        } finally {
            cursor.close();
        }
        int count = db.delete(TABLE, selection, selectionArgs);
        // Deleting rows notifies the lists but never starts the service.
        changed(false);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returns one type for every URI: a directory of download rows.
        return "vnd.android.cursor.dir/download";
    }

    private void changed(boolean queued) {
        Context context = getContext();
        // A null observer means every observer of contentUri is told, including the cursors
        // returned by query.
        context.getContentResolver().notifyChange(contentUri, null);
        if (queued) {
            context.startService(new Intent(context, DownloadService.class));
        }
    }
}
