/*
 * Runs the download stack end to end. AppDownloadManager writes rows into DownloadProvider.
 * runService hands each service start the app recorded to one DownloadService instance with a
 * rising startId. DownloadListFragment shows the rows, hosted by showList in a bare
 * AppCompatActivity. Tests poll the provider through column and status, and the list through row,
 * which builds a fresh row view from the adapter each time. awaitIdle waits until the service's
 * last stopSelf id equals the last startId handed out. The audio tests also wait on
 * DownloadHelper's static pendingFiles to know when conversion is over.
 */
package kr.branotor.cc3mom.download;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import kr.branotor.cc3mom.R;
import kr.branotor.cc3mom.fragment.DownloadListFragment;
import stubserver.Await;
import stubserver.DownloadRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download jobs through AppDownloadManager and the download list, with DownloadService run for
 * each start the app asks for, against the stand-in server's /dl/ files.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    private Application app;
    private String server;
    private File folder;
    private AppDownloadManager manager;
    private ServiceController<DownloadService> service;
    /**
     * Counts every start handed to the service in this test, so that awaitIdle can compare it with
     * the service's stopSelf id.
     */
    private int startId;
    /**
     * Keeps the controller so that tests can recreate, pause and resume the screen. list must be
     * looked up again after a recreate.
     */
    private ActivityController<AppCompatActivity> host;
    private ListView list;

    @Before
    public void setUp() {
        server = StubServer.start().url();
        app = RuntimeEnvironment.getApplication();
        // Downloads go to a cc3mom folder under the public Downloads directory.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "cc3mom");
        manager = new AppDownloadManager(app.getContentResolver(), app.getPackageName());
        // Only create() runs here. runService calls onStartCommand directly, so one instance
        // serves every start of a test.
        service = Robolectric.buildService(DownloadService.class).create();
    }

    /** Runs the service for each start the app asked for, as the system would. */
    private void runService() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.get().onStartCommand(intent, 0, ++startId);
        }
    }

    /** Waits until every download thread has ended and the service stopped itself. */
    private void awaitIdle() {
        Await.until(() -> shadowOf(service.get()).getStopSelfId() == startId);
    }

    private long enqueue(String path, String name) {
        // The destination folder ends in "/", and the file URI names the exact target in that
        // folder.
        long id = manager.enqueue(new AppDownloadManager.DownloadRequest(Uri.parse(server + path))
                .setDestinationFolder(folder.getPath() + "/")
                .setDestinationUri(Uri.fromFile(new File(folder, name)))
                .setTitle(name));
        // enqueue only records a service start, so the service is run right away to begin the
        // transfer.
        runService();
        return id;
    }

    private long column(long id, String column) {
        try (Cursor cursor = manager.query(new AppDownloadManager.DownloadQuery().setFilterById(id))) {
            // Gives -1 when no row has the id, which the removal test uses to tell that a row is
            // gone.
            return cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndexOrThrow(column)) : -1;
        }
    }

    private long status(long id) {
        return column(id, AppDownloadManager.COLUMN_STATUS);
    }

    private void showList() {
        host = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme is set before setup, because the AppCompat activity refuses to build
        // its views without one.
        host.get().setTheme(R.style.AppTheme);
        host.setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DownloadListFragment.newInstance(null), "list").commitNow();
        list = (ListView) host.get().findViewById(android.R.id.list);
        // A first row is made here, so that loading its classes does not eat a download's time.
        LayoutInflater.from(host.get()).inflate(R.layout.item_download, list, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // Passing a null convertView builds a new row view each time, so reads show the adapter's
        // current data, not a recycled view.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private AlertDialog clickRow(int position) {
        // Clicks the row as the list's item listener expects it; the dialog that this opens is
        // then the latest one.
        list.performItemClick(row(position), position, list.getItemIdAtPosition(position));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void queuedUrlDownloadsIntoTheFolderAndLeavesTheList() throws Exception {
        showList();
        // Asks the /dl/bytes route for 50000 bytes with a delay, so the download stays running
        // long enough to be seen in the list.
        long id = enqueue("/dl/bytes?size=50000&delay=5000", "a.bin");
        // The list re-binds on the main looper after the provider's change: wait for the row to show it.
        Await.until(() -> status(id) == AppDownloadManager.STATUS_RUNNING && list.getCount() == 1
                && text(row(0), R.id.status_text).equals(app.getString(R.string.download_running)));
        assertEquals("a.bin", text(row(0), R.id.download_title));
        assertEquals(app.getString(R.string.download_running), text(row(0), R.id.status_text));

        Await.until(() -> status(id) == AppDownloadManager.STATUS_SUCCESSFUL);
        // DownloadRoutes.bytes(n) rebuilds the n bytes that the route sends, so the saved file is
        // compared byte for byte.
        assertArrayEquals(DownloadRoutes.bytes(50000), Files.readAllBytes(new File(folder, "a.bin").toPath()));
        // DownloadHelper marked the finished row deleted: hidden from the list, file kept.
        Await.until(() -> list.getCount() == 0);
        assertEquals(View.VISIBLE, host.get().findViewById(R.id.empty).getVisibility());
        // Waiting for the service to stop keeps this test's thread from running on into the next
        // test.
        awaitIdle();
    }

    @Test
    public void pauseResumeAndRemoveFromTheList() throws Exception {
        showList();
        long id = enqueue("/dl/bytes?size=300000&delay=5000", "b.bin");
        Await.until(() -> status(id) == AppDownloadManager.STATUS_RUNNING && list.getCount() == 1);
        // On a running row, the dialog's positive button pauses the download.
        click(clickRow(0), DialogInterface.BUTTON_POSITIVE);
        // The thread stops at its first bytes and keeps them for the resume.
        Await.until(() -> column(id, AppDownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR) > 0);
        File file = new File(folder, "b.bin");
        assertEquals(AppDownloadManager.STATUS_PAUSED, status(id));
        // The paused file holds only part of the 300000 bytes.
        assertTrue(file.length() < 300000);
        Await.until(() -> text(row(0), R.id.status_text).equals(app.getString(R.string.download_paused)));

        // On a paused row the same button resumes it. That records a new service start, which
        // runService then hands over.
        click(clickRow(0), DialogInterface.BUTTON_POSITIVE);
        runService();
        // It goes on with a Range request: a whole answer would fail it as "cannot resume".
        Await.until(() -> status(id) == AppDownloadManager.STATUS_SUCCESSFUL);
        assertArrayEquals(DownloadRoutes.bytes(300000), Files.readAllBytes(file.toPath()));

        long removed = enqueue("/dl/bytes?size=300000&delay=5000", "c.bin");
        Await.until(() -> status(removed) == AppDownloadManager.STATUS_RUNNING && list.getCount() == 1);
        // Ticking a row's checkbox puts the list into selection mode with its own menu.
        row(0).findViewById(R.id.download_checkbox).performClick();
        // The ticked row outlives the screen being made again.
        host.recreate();
        // After recreate, the old views belong to the destroyed activity, so the list is found
        // again in the new one.
        list = (ListView) host.get().findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, host.get().findViewById(R.id.selection_menu).getVisibility());
        host.get().findViewById(R.id.selection_delete).performClick();
        awaitIdle();
        // The row is gone from the provider and its partial file is deleted, while the finished
        // b.bin stays.
        assertEquals(-1, status(removed));
        assertFalse(new File(folder, "c.bin").exists());
        assertTrue(file.exists());
    }

    @Test
    public void failedDownloadShowsItsReason() {
        showList();
        long id = enqueue("/dl/missing.mp3", "d.mp3");
        Await.until(() -> status(id) == AppDownloadManager.STATUS_FAILED && list.getCount() == 1
                && text(row(0), R.id.status_text).equals(app.getString(R.string.download_failed)));
        // The reason column holds the HTTP status of the failed answer, 404 for the missing file.
        assertEquals(404, column(id, AppDownloadManager.COLUMN_REASON));
        assertEquals(app.getString(R.string.download_failed), text(row(0), R.id.status_text));
        AlertDialog dialog = clickRow(0);
        assertEquals(app.getString(R.string.dialog_failed_body), message(dialog));
        awaitIdle();
    }

    /** A row the download thread has finished but DownloadHelper has not yet marked deleted. */
    private void finished(String name) {
        // The row is enqueued but the service is never run. Its status is then forced to
        // successful straight through the provider.
        long id = manager.enqueue(new AppDownloadManager.DownloadRequest(Uri.parse(server + "/dl/bytes?size=10"))
                .setDestinationFolder(folder.getPath() + "/")
                .setDestinationUri(Uri.fromFile(new File(folder, name))).setTitle(name));
        ContentValues values = new ContentValues();
        values.put(AppDownloadManager.COLUMN_STATUS, AppDownloadManager.STATUS_SUCCESSFUL);
        app.getContentResolver().update(DownloadProvider.contentUri, values, "_id = ?", new String[]{Long.toString(id)});
        // Idling lets the list re-bind to the changed cursor.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void tappingAFinishedDownloadAsksToRemoveItOrReportsItsFileMissing() throws Exception {
        showList();
        // Only e.bin gets a file on disk. f.bin's file is never written, which the last assertion
        // relies on.
        folder.mkdirs();
        Files.write(new File(folder, "e.bin").toPath(), DownloadRoutes.bytes(10));
        finished("e.bin");
        finished("f.bin");
        assertEquals(2, list.getCount());

        // Newest first: the finished file's row is the second.
        AlertDialog dialog = clickRow(1);
        assertEquals(app.getString(R.string.str_download_alert), message(dialog));
        // The negative button keeps the row, so both rows remain.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getCount());

        dialog = clickRow(1);
        // A download finishing before the answer moves the list's cursor: 예 removes the row tapped.
        finished("g.bin");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // With g.bin added, the list reads g.bin, f.bin, e.bin. 예 removes e.bin, the row tapped,
        // and not f.bin, which now sits at position 1. That leaves g.bin and f.bin.
        assertEquals(2, list.getCount());
        assertEquals("f.bin", text(row(1), R.id.download_title));

        // f.bin has no file on disk, so tapping it shows the missing-file body instead of the
        // remove question.
        assertEquals(app.getString(R.string.dialog_file_missing_body), message(clickRow(1)));
    }

    @Test
    public void aTickedDownloadRemovedWhileTheListWasAwayLeavesTheMenuWorking() {
        showList();
        // Neither download is handed to the service, so both stay queued. Newest first puts i.bin,
        // the one removed later, at row 0.
        manager.enqueue(new AppDownloadManager.DownloadRequest(Uri.parse(server + "/dl/bytes?size=10"))
                .setDestinationFolder(folder.getPath() + "/").setTitle("h.bin"));
        long removed = manager.enqueue(new AppDownloadManager.DownloadRequest(Uri.parse(server + "/dl/bytes?size=10"))
                .setDestinationFolder(folder.getPath() + "/").setTitle("i.bin"));
        Await.until(() -> list.getCount() == 2);
        row(0).findViewById(R.id.download_checkbox).performClick();
        row(1).findViewById(R.id.download_checkbox).performClick();
        // The row is removed while the screen is paused, so the list sees the change only after it
        // resumes.
        host.pause();
        manager.remove(removed);
        host.resume();
        Await.until(() -> list.getCount() == 1);
        row(0).findViewById(R.id.download_checkbox).performClick();
        // Ticking the one row left must give the plain button_delete label, so the removed row's
        // tick is not still counted.
        assertEquals(app.getString(R.string.button_delete),
                ((TextView) host.get().findViewById(R.id.selection_delete)).getText().toString());
    }

    @Test
    public void aacDownloadEndsAsMp3() throws Exception {
        // No list is shown here; only the provider and the files are checked.
        long id = enqueue("/dl/sample.aac", "song.aac");
        File mp3 = new File(folder, "song.mp3");
        // Conversion runs after the download is marked successful, so the test also waits for the
        // .aac to go and for pendingFiles to empty.
        Await.until(() -> status(id) == AppDownloadManager.STATUS_SUCCESSFUL && mp3.exists()
                && !new File(folder, "song.aac").exists() && DownloadHelper.pendingFiles.isEmpty());
        byte[] data = Files.readAllBytes(mp3.toPath());
        // One second at 128 kbit/s, starting with an MPEG audio frame header.
        assertTrue(data.length > 10000);
        // Checks the MPEG frame sync: all 8 bits of byte 0 and the top 3 bits of byte 1 are set,
        // which the 0xE0 mask picks out.
        assertEquals(0xFF, data[0] & 0xFF);
        assertEquals(0xE0, data[1] & 0xE0);
        awaitIdle();
    }

    @Test
    public void twoAacFilesFinishingTogetherAreEachConvertedOnce() throws Exception {
        // The sample is read from the test resources, and the same bytes are written for both
        // files.
        byte[] sample = Files.readAllBytes(new File(getClass().getResource("/stubserver/sample.aac").toURI()).toPath());
        folder.mkdirs();
        DownloadHelper helper = new DownloadHelper(app);
        for (String name : new String[]{"one", "two"}) {
            Files.write(new File(folder, name + ".aac").toPath(), sample);
            // Both files go to processFile back to back without the service, so their conversions
            // overlap.
            helper.processFile(new File(folder, name + ".aac").getPath(), 0);
        }
        Await.until(() -> DownloadHelper.pendingFiles.isEmpty());
        assertTrue(new File(folder, "one.mp3").exists());
        assertTrue(new File(folder, "two.mp3").exists());
        // No one_1.mp3 beside one.mp3, and two.aac gone, shows that each file was converted
        // exactly once.
        assertFalse(new File(folder, "one_1.mp3").exists());
        assertFalse(new File(folder, "two.aac").exists());
    }
}
