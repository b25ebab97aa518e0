/*
 * Fills each download row from the provider cursor. The id and shared selection listener go to
 * AppDownloadItem, the status becomes one of five labels, and the total and downloaded byte counts
 * set the size text and the progress bar. Rows are inflated from item_download, and bindView casts
 * its root to AppDownloadItem.
 */
package kr.branotor.cc3mom.download;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.branotor.cc3mom.R;

/**
 * The download list's rows, in cursor order: title, status, progress and size, and a check box.
 * The cursor is queried again whenever the downloads change.
 */
public class DownloadListAdapter extends CursorAdapter {

    /**
     * One listener shared by every row, so ticks survive row recycling.
     */
    private AppDownloadItem.DownloadItemSelectionListener selectionListener;

    public DownloadListAdapter(Activity activity, Cursor cursor,
                               AppDownloadItem.DownloadItemSelectionListener selectionListener) {
        super(activity, cursor);
        this.selectionListener = selectionListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_download, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // total_size stays -1, the table's default, until the size is known, which leaves the size
        // text blank.
        long total = cursor.getLong(cursor.getColumnIndexOrThrow(AppDownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        long have = cursor.getLong(cursor.getColumnIndexOrThrow(AppDownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        int status = cursor.getInt(cursor.getColumnIndexOrThrow(AppDownloadManager.COLUMN_STATUS));

        ((AppDownloadItem) view).bind(cursor.getLong(cursor.getColumnIndexOrThrow(AppDownloadManager.COLUMN_ID)),
                selectionListener);
        ((TextView) view.findViewById(R.id.download_title)).setText(
                cursor.getString(cursor.getColumnIndexOrThrow(AppDownloadManager.COLUMN_TITLE)));
        ((TextView) view.findViewById(R.id.status_text)).setText(statusText(status));
        ((TextView) view.findViewById(R.id.size_text)).setText(total > 0
                ? Formatter.formatFileSize(context, total) : "");

        ProgressBar progress = (ProgressBar) view.findViewById(R.id.download_progress);
        // Only running and paused rows show the bar; pending, finished and failed rows hide it.
        boolean unfinished = status == AppDownloadManager.STATUS_RUNNING || status == AppDownloadManager.STATUS_PAUSED;
        progress.setVisibility(unfinished ? View.VISIBLE : View.GONE);
        // When the size is unknown, the bar spins instead of showing a share.
        progress.setIndeterminate(unfinished && total <= 0);
        if (total > 0) {
            progress.setMax(100);
            // The percentage is computed in long arithmetic; for example, 2500000 of 10000000
            // bytes gives 25.
            progress.setProgress((int) (have * 100 / total));
        }
    }

    private int statusText(int status) {
        switch (status) {
            case AppDownloadManager.STATUS_RUNNING:
                return R.string.download_running;
            case AppDownloadManager.STATUS_PAUSED:
                return R.string.download_paused;
            case AppDownloadManager.STATUS_SUCCESSFUL:
                return R.string.download_complete;
            case AppDownloadManager.STATUS_FAILED:
                return R.string.download_failed;
            // Pending and any unrecognised status both read as queued.
            default:
                return R.string.download_queued;
        }
    }
}
