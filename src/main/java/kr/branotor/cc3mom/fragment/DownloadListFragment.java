/*
 * Lists downloads from AppDownloadManager in a ListView through DownloadListAdapter and acts on
 * them by their status. onActivityCreated runs one query, caches the column positions and keeps
 * that cursor for the fragment's whole life. Every other method reads rows through that single
 * shared cursor, so helpers such as containsId and removeStaleSelections move its position as a
 * side effect. Tapping a row opens a dialog chosen by the row's status, and its buttons pause,
 * resume, restart or remove the download. Row check boxes report to setSelected, which fills
 * selectedIds and drives the selection menu; the selection survives recreation through the saved
 * state. Observers registered while resumed refresh the empty view and close a stale queued
 * dialog.
 */
package kr.branotor.cc3mom.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.download.AppDownloadItem;
import kr.branotor.cc3mom.download.AppDownloadManager;
import kr.branotor.cc3mom.download.DownloadListAdapter;
import kr.co.selreren.app.HttpFragment;
import kr.co.selreren.listener.DialogActionListener;

import org.acra.ACRA;

public class DownloadListFragment extends HttpFragment
        implements DialogInterface.OnCancelListener, View.OnClickListener, AdapterView.OnItemClickListener, AppDownloadItem.DownloadItemSelectionListener {

    /**
     * Compared by equality with the "status" column in onRowClicked, updateDeleteButtonText,
     * onCursorChanged and removeDownload.
     */
    private static final int DOWNLOAD_STATUS_PENDING = 1;
    private static final int DOWNLOAD_STATUS_RUNNING = 2;
    private static final int DOWNLOAD_STATUS_PAUSED = 4;
    private static final int DOWNLOAD_STATUS_SUCCESSFUL = 8;
    private static final int DOWNLOAD_STATUS_FAILED = 16;

    /**
     * Compared with the "reason" column of a paused row by isWaitingForNetwork; such rows get the
     * queued dialog instead of the paused one.
     */
    private static final int DOWNLOAD_PAUSED_QUEUED_FOR_WIFI = 3;

    /**
     * Matched against the "reason" column of a failed row in errorMessageFor; any other reason
     * gets the default failure text.
     */
    private static final int DOWNLOAD_ERROR_INSUFFICIENT_SPACE = 1006;
    private static final int DOWNLOAD_ERROR_DEVICE_NOT_FOUND = 1007;
    private static final int DOWNLOAD_ERROR_CANNOT_RESUME = 1008;
    private static final int DOWNLOAD_ERROR_FILE_ALREADY_EXISTS = 1009;

    private AppDownloadManager downloadManager;

    private DownloadListAdapter adapter;

    private ListView listView;

    private TextView emptyView;

    private ViewGroup selectionMenu;

    private TextView deleteButton;

    /**
     * Opened in onActivityCreated and closed in onDestroy; it stays null when the query returned
     * nothing, which hasCursor guards in the lifecycle methods.
     */
    private Cursor cursor;

    private CursorObserver dataObserver = new CursorObserver();

    private ContentChangeObserver contentObserver = new ContentChangeObserver();

    /**
     * Ids of rows whose check boxes are ticked; the adapter reads and writes it through isSelected
     * and setSelected, and removeStaleSelections drops ids no longer in the cursor.
     */
    private Set<Long> selectedIds = new HashSet();

    /**
     * Id of the download behind pendingDialog while the queued dialog is open; onCancel clears
     * both.
     */
    private Long pendingId = null;

    private AlertDialog pendingDialog;

    /**
     * Column positions looked up once from the main cursor and reused for every row read
     * afterwards.
     */
    private int statusIndex;

    private int idIndex;

    private int localUriIndex;

    private int mediaTypeIndex;

    private int reasonIndex;

    /**
     * The bundle is passed on unchanged as the fragment arguments.
     */
    public static DownloadListFragment newInstance(Bundle bundle) {
        DownloadListFragment fragment = new DownloadListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.frag_download_list);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindViews();

        downloadManager = new AppDownloadManager(activity.getContentResolver(),
                activity.getPackageName());
        downloadManager.setAccessAllDownloads(true);

        AppDownloadManager.DownloadQuery baseQuery = new AppDownloadManager.DownloadQuery().setOnlyVisible(true);

        // May return null; then no adapter is set, the column positions stay unset and
        // updateEmptyView shows the empty text.
        cursor = downloadManager.query(baseQuery);

        if (hasCursor()) {
            // getColumnIndexOrThrow throws if the query result lacks any of these columns.
            statusIndex = cursor.getColumnIndexOrThrow("status");
            idIndex = cursor.getColumnIndexOrThrow("_id");
            localUriIndex = cursor.getColumnIndexOrThrow("local_uri");
            mediaTypeIndex = cursor.getColumnIndexOrThrow("media_type");
            reasonIndex = cursor.getColumnIndexOrThrow("reason");

            adapter = new DownloadListAdapter(activity, cursor, this);
            listView.setAdapter(adapter);
        }

        // Views, downloadManager and the column indices must exist before this point, because
        // updateSelectionMenu shows or hides the menu and, with one id selected, reads that row's
        // status. onSaveInstanceState writes the "selection" array; a missing one throws inside
        // the try, is reported through ACRA and leaves the selection empty.
        if (savedInstanceState != null) {
            selectedIds.clear();
            try {
                for (long selectedId : savedInstanceState.getLongArray("selection")) {
                    selectedIds.add(selectedId);
                }
                updateSelectionMenu();
            } catch (Exception e) {
                ACRA.getErrorReporter().handleException(e);
            }
        }

        // Shows the empty text when the query gave no cursor or zero rows.
        updateEmptyView();

        fragementLoaded();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so the observers only run while resumed.
        // The requery then notifies them, refreshing the empty view with data changed while paused.
        if (hasCursor()) {
            cursor.registerContentObserver(contentObserver);
            cursor.registerDataSetObserver(dataObserver);

            requeryCursor();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (hasCursor()) {
            cursor.unregisterContentObserver(contentObserver);
            cursor.unregisterDataSetObserver(dataObserver);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the set into a long[] under "selection", the key onActivityCreated reads back; an
        // empty selection still writes an empty array, so a restore then finds no ids.
        long[] selection = new long[selectedIds.size()];
        int i = 0;
        for (long id : selectedIds) {
            selection[i++] = id;
        }
        outState.putLongArray("selection", selection);
    }

    @Override
    public void onDestroy() {
        // The cursor is null when the query returned none, so it is only closed when present.
        if (cursor != null) {
            cursor.close();
        }

        super.onDestroy();
    }

    private void requeryCursor() {
        cursor.requery();
    }

    private void bindViews() {
        // The list gets a transparent selector, no cache color hint and no dividers, and this
        // fragment handles item clicks itself.
        listView = (ListView) mContentView.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        listView.setSelector(new PaintDrawable(0));
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);

        emptyView = (TextView) mContentView.findViewById(R.id.empty);

        selectionMenu = (ViewGroup) mContentView.findViewById(R.id.selection_menu);

        deleteButton = (TextView) mContentView.findViewById(R.id.selection_delete);

        ((TextView) mContentView.findViewById(R.id.deselect_all)).setOnClickListener(this);
        deleteButton = (TextView) mContentView.findViewById(R.id.selection_delete);
        deleteButton.setOnClickListener(this);
    }

    private void updateEmptyView() {
        if (cursor == null || cursor.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Collects every id in the cursor, then removes each selected id that is not among them; e.g.
     * selection {4, 9} with rows {4, 7} leaves {4}. The cursor ends past the last row.
     */
    private void removeStaleSelections() {
        Set<Long> ids = new HashSet();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ids.add(cursor.getLong(idIndex));
            cursor.moveToNext();
        }

        Iterator<Long> iterator = selectedIds.iterator();
        while (iterator.hasNext()) {
            if (!ids.contains(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * Runs on content changes. If the queued dialog's download is still listed, containsId leaves
     * the cursor on its row; the dialog stays while that row is still paused for the network and
     * is cancelled otherwise, which clears pendingId through onCancel. If the id is no longer
     * listed, nothing is done.
     */
    void onCursorChanged() {
        removeStaleSelections();
        if (pendingId != null && containsId(pendingId)) {
            if (cursor.getInt(statusIndex) == DOWNLOAD_STATUS_PAUSED
                    && isWaitingForNetwork(cursor)) {
                return;
            }
            pendingDialog.cancel();
        }
    }

    private boolean hasCursor() {
        return cursor != null;
    }

    /**
     * The menu is shown while any id is selected and hidden when none is; visibility only changes
     * when needed, but the button label is refreshed on every call that has a selection.
     */
    private void updateSelectionMenu() {
        boolean wasShowing = selectionMenu.getVisibility() == View.VISIBLE;
        boolean shouldShowMenu = !selectedIds.isEmpty();
        if (shouldShowMenu) {
            updateDeleteButtonText();
            if (!wasShowing) {
                selectionMenu.setVisibility(View.VISIBLE);
            }
        } else if (!shouldShowMenu && wasShowing) {
            selectionMenu.setVisibility(View.GONE);
        }
    }

    private void updateDeleteButtonText() {
        int resourceId;
        // Zero or several selected ids give the generic delete label; only a single id leads to a
        // query of its own row.
        if (selectedIds.size() != 1) {
            resourceId = R.string.button_delete;
        } else {
            // A separate query by id, closed in the finally, so the shared list cursor keeps its
            // position.
            Cursor selectedCursor = downloadManager.query(new AppDownloadManager.DownloadQuery().setFilterById(selectedIds
                    .iterator().next()));
            try {
                // A missing row gives status 0, which falls to the default label. Example: one
                // selected running download gives the cancel label, a pending one the remove
                // label.
                int status = selectedCursor.moveToFirst() ? selectedCursor.getInt(statusIndex) : 0;
                switch (status) {
                    case DOWNLOAD_STATUS_PENDING:
                        resourceId = R.string.button_remove;
                        break;
                    case DOWNLOAD_STATUS_RUNNING:
                    case DOWNLOAD_STATUS_PAUSED:
                        resourceId = R.string.button_cancel;
                        break;
                    case DOWNLOAD_STATUS_FAILED:
                        resourceId = R.string.button_delete;
                        break;
                    default:
                        resourceId = R.string.button_delete;
                }
            } finally {
                selectedCursor.close();
            }
        }
        deleteButton.setText(resourceId);
    }

    /**
     * Called when a row in the list is selected.
     */
    private void onRowClicked(final Cursor cursor) {
        // onItemClick has already moved the shared cursor to the clicked row; a status matching no
        // case below does nothing.
        final long id = cursor.getInt(idIndex);
        switch (cursor.getInt(statusIndex)) {
            case DOWNLOAD_STATUS_SUCCESSFUL:
                openCompletedFile(cursor);
                break;

            case DOWNLOAD_STATUS_PENDING:
            case DOWNLOAD_STATUS_RUNNING:
                showRunningDialog(id);
                break;

            case DOWNLOAD_STATUS_PAUSED:
                // Reason 3 leads here: the queued dialog is remembered in pendingId and
                // pendingDialog so onCursorChanged can cancel it once the download leaves that
                // state; its keep button only closes the dialog.
                if (isWaitingForNetwork(cursor)) {
                    pendingId = id;
                    pendingDialog = new AlertDialog.Builder(activity)
                            .setTitle(R.string.dialog_title_queued_body)
                            .setMessage(R.string.dialog_queued_body)
                            .setPositiveButton(R.string.button_keep, null)
                            .setNegativeButton(R.string.button_remove, createRemoveListener(id))
                            .setOnCancelListener(this)
                            .show();
                    break;
                }
                showPausedDialog(id);
                break;

            case DOWNLOAD_STATUS_FAILED:
                showFailedDialog(id, errorMessageFor(cursor));
                break;
        }
    }


    /**
     * Checks that the downloaded file still exists, then asks whether the
     * download should be removed.
     */
    private void openCompletedFile(final Cursor completedCursor) {
        // Opening and closing a read descriptor only checks that the file can still be reached;
        // nothing is read from it.
        Uri uri = Uri.parse(completedCursor.getString(localUriIndex));
        try {
            activity.getContentResolver().openFileDescriptor(uri, "r").close();
        } catch (FileNotFoundException e) {
            // A missing file is reported as a failure, so its dialog offers retry or delete.
            showFailedDialog(completedCursor.getLong(idIndex),
                    getString(R.string.dialog_file_missing_body));
            return;
        } catch (IOException e) {
            // close() failed, not much we can do here
            return;
        }

        // A "positive" answer removes the download. Any other answer leaves it. The id is read
        // now, as the shared cursor may have moved by the time the user answers.
        final long id = completedCursor.getLong(idIndex);
        getDialog(null, getString(R.string.str_download_alert),
                getString(R.string.str_yes),
                null, getString(R.string.str_no),
                new DialogActionListener() {

                    @Override
                    public void action(DialogInterface dialog, String action,
                                       String value) {
                        if(action.equals("positive")) {
                            removeDownload(id);
                        }
                    }
                }).show();
    }

    /**
     * Picks the text from the row's "reason" column. The file-exists case falls through to the
     * default message when the file is not on external storage, while the insufficient-space case
     * picks between the external and cache texts.
     */
    private String errorMessageFor(Cursor cursor) {
        switch (cursor.getInt(reasonIndex)) {
            case DOWNLOAD_ERROR_INSUFFICIENT_SPACE:
                if (isOnExternalStorage(cursor)) {
                    return getString(R.string.dialog_insufficient_space_on_external);
                }
                return getString(R.string.dialog_insufficient_space_on_cache);
            case DOWNLOAD_ERROR_DEVICE_NOT_FOUND:
                return getString(R.string.dialog_media_not_found);
            case DOWNLOAD_ERROR_CANNOT_RESUME:
                return getString(R.string.dialog_cannot_resume);
            case DOWNLOAD_ERROR_FILE_ALREADY_EXISTS:
                if (isOnExternalStorage(cursor)) {
                    return getString(R.string.dialog_file_already_exists);
                }
            default:
                return defaultErrorMessage();
        }
    }

    private boolean isOnExternalStorage(Cursor cursor) {
        String localUriString = cursor.getString(localUriIndex);
        if (localUriString == null) {
            return false;
        }
        Uri localUri = Uri.parse(localUriString);
        if (!localUri.getScheme().equals("file")) {
            return false;
        }
        return localUri.getPath().startsWith(Environment.getExternalStorageDirectory().getPath());
    }

    private String defaultErrorMessage() {
        return getString(R.string.dialog_failed_body);
    }

    private boolean isWaitingForNetwork(Cursor cursor) {
        return cursor.getInt(reasonIndex) == DOWNLOAD_PAUSED_QUEUED_FOR_WIFI;
    }

    /**
     * The positive button pauses the download and the negative one removes it; any other action
     * does nothing.
     */
    private void showRunningDialog(final long id) {
        getDialog(getString(R.string.download_running),
                getString(R.string.dialog_running_body),
                getString(R.string.button_pause),
                null, getString(R.string.button_cancel),
                new DialogActionListener() {

                    @Override
                    public void action(DialogInterface dialog, String action,
                                       String value) {
                        if (action.equals("positive")) {
                            downloadManager.pauseDownload(id);
                        } else if (action.equals("negative")) {
                            removeDownload(id);
                        }
                    }
                }).show();
    }

    /**
     * The positive button resumes the download; the negative one removes it through
     * removeDownload.
     */
    private void showPausedDialog(final long id) {
        getDialog(getString(R.string.download_queued),
                getString(R.string.dialog_paused_body),
                getString(R.string.button_resume),
                null, getString(R.string.button_delete),
                new DialogActionListener() {

                    @Override
                    public void action(DialogInterface dialog, String action,
                                       String value) {
                        if (action.equals("positive")) {
                            downloadManager.resumeDownload(id);
                        } else if (action.equals("negative")) {
                            removeDownload(id);
                        }
                    }
                }).show();
    }

    /**
     * Used both for failed rows and for completed rows whose file is gone; the positive button
     * restarts the download, the negative one removes it.
     */
    private void showFailedDialog(final long id, String reason) {
        getDialog(getString(R.string.dialog_title_not_available), reason,
                getString(R.string.button_retry),
                null, getString(R.string.button_delete),
                new DialogActionListener() {

                    @Override
                    public void action(DialogInterface dialog, String action,
                                       String value) {
                        if (action.equals("positive")) {
                            downloadManager.restartDownload(id);
                        } else if (action.equals("negative")) {
                            removeDownload(id);
                        }
                    }
                }).show();
    }

    /**
     * Listener for the queued dialog's remove button; the id is captured when the dialog is built.
     */
    private DialogInterface.OnClickListener createRemoveListener(final long id) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                removeDownload(id);
            }
        };
    }

    /**
     * A download not in the list is simply removed. For a listed one, containsId leaves the cursor
     * on its row. A finished (successful or failed) download whose local file lies under the
     * external storage path is only marked deleted and a media scan of that file is broadcast;
     * every other case calls remove.
     */
    private void removeDownload(long id) {
        if (!containsId(id)) {
            downloadManager.remove(id);
            return;
        }

        int status = cursor.getInt(statusIndex);
        boolean isComplete = status == DOWNLOAD_STATUS_SUCCESSFUL
                || status == DOWNLOAD_STATUS_FAILED;
        String localUri = cursor.getString(localUriIndex);
        if (isComplete && localUri != null) {
            final String filePath = Uri.parse(localUri).getPath();
            // Finished files on external storage: mark deleted and let the media scanner know
            if (filePath.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                downloadManager.markDeleted(new long[]{id});
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + filePath)));
                return;
            }
        }

        downloadManager.remove(id);
    }

    /**
     * Linear scan from the first row; on a match the cursor stays on that row for the caller to
     * read, otherwise it ends past the last row.
     */
    private boolean containsId(long id) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (cursor.getLong(idIndex) == id) {
                return true;
            }
            cursor.moveToNext();
        }
        return false;
    }

    private void clearSelection() {
        selectedIds.clear();
        updateSelectionMenu();
    }

    /**
     * Called when the queued-download dialog is cancelled.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Also reached when onCursorChanged cancels the dialog.
        pendingId = null;
        pendingDialog = null;
    }

    /**
     * Called when a button in the selection menu is clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selection_delete:
                // removeDownload does not change selectedIds, so the set can be iterated directly;
                // the selection is cleared only after every removal.
                for (long id : selectedIds) {
                    removeDownload(id);
                }
                clearSelection();
                break;

            case R.id.deselect_all:
                clearSelection();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {
        // Positions the shared cursor first, since onRowClicked and the dialogs it opens read the
        // current row.
        cursor.moveToPosition(position);
        onRowClicked(cursor);
    }

    @Override
    public void setSelected(long id, boolean value) {
        if (value) {
            selectedIds.add(id);
        } else {
            selectedIds.remove(id);
        }
        updateSelectionMenu();
    }

    @Override
    public boolean isSelected(long id) {
        return selectedIds.contains(id);
    }

    /**
     * Registered in onResume, so requeries and other data set changes keep the empty view in step
     * with the row count.
     */
    private class CursorObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            updateEmptyView();
        }
    }

    private class ContentChangeObserver extends ContentObserver {

        public ContentChangeObserver() {
            // The Handler is bound to the thread that constructs the fragment, so onChange is
            // delivered on that thread.
            super(new Handler());
        }

        /**
         * Delivered through the Handler, so a change posted before onPause unregistered this
         * observer can arrive after onDestroy closed the cursor; it is dropped then.
         */
        @Override
        public void onChange(boolean selfChange) {
            if (!cursor.isClosed()) {
                onCursorChanged();
            }
        }
    }

}
