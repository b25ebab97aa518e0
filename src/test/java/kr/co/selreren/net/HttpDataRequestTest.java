/*
 * Checks the networking helpers against the local StubServer. HttpDataRequest is tested with an
 * upload and with a failed request, both delivered to a listener that collects them in responses.
 * FetchUrl is tested with parallel asynchronous fetches and a bad URL. DownloadTask is tested for
 * progress in kilobytes, a missing file, resuming partial files, and cancelling partway through.
 * The tests never block on a callback; each one polls with Await.until.
 */
package kr.co.selreren.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import kr.co.selreren.app.ApiRequestFactory;
import kr.co.selreren.listener.FileDownloadListener;
import kr.co.selreren.util.Prefs;
import stubserver.Await;
import stubserver.DownloadRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpDataRequestTest {
    /**
     * Filled by the listener's response callback. Tests wait on its size rather than on the
     * request call.
     */
    private final List<HttpRequest> responses = new ArrayList<>();
    private HttpDataRequest requester;
    private Context context;

    @Before
    public void setUp() {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
        // Only response() is recorded; state updates are ignored.
        requester = new HttpDataRequest(context, new HttpDataRequest.RequestListener() {
            @Override
            public void response(HttpRequest req) {
                responses.add(req);
            }

            @Override
            public void state(String state) {
            }
        });
    }

    @Test
    public void uploadReachesTheServerAndItsJsonComesBackToTheListener() throws Exception {
        File file = new File(context.getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello".getBytes("UTF-8"));
        }
        HttpRequest request = ApiRequestFactory.getInstance().uploadFileRequest("photo", "k1");
        // true marks the parameter as a file, so the upload sends the file found at that path.
        request.addBodyParam("upfile", file.getPath(), true);

        requester.sendRequestWithState(false, request);
        Await.until(() -> responses.size() == 1);

        HttpRequest answer = responses.get(0);
        // The answer keeps the request's path, which here is the UPFILE endpoint.
        assertEquals(ApiRequestFactory.Endpoint.UPFILE.toString(), answer.getPath());
        JsonData json = answer.getJsonData();
        assertEquals("N", json.getValue("err"));
        assertEquals("k1", json.getValue("key"));
        // The server stores the upload under a name ending in "_note.txt", so only the suffix is
        // checked.
        assertTrue(json.getValue("upfile"), json.getValue("upfile").endsWith("_note.txt"));
    }

    @Test
    public void aFailedRequestStillReachesTheListenerWithAnEmptyResponse() {
        // The stub server has no "/missing" route, so this request fails.
        HttpRequest request = new HttpRequest("/missing", System.getProperty("stub.server") + "/missing");

        requester.sendRequestWithState(false, request);
        Await.until(() -> responses.size() == 1);

        // The failure still reaches the listener, with an empty response. JsonNet reads that as ""
        // and 0.
        assertEquals("", responses.get(0).getResponse());
        assertEquals("", new JsonNet(responses.get(0).getResponse()).getValue("last"));
        assertEquals(0, new JsonNet(responses.get(0).getResponse()).getValueInt("last"));
    }

    @Test
    public void eachFetchAnswersItsOwnListenerAndABadUrlAnswersEmpty() {
        String one = System.getProperty("stub.server") + "/app/check?ver=1";
        String two = System.getProperty("stub.server") + "/app/check?ver=2";
        // One slot per fetch. A callback that never runs leaves its slot null, and the wait below
        // then never ends.
        String[] got = new String[3];
        FetchUrl fetch = new FetchUrl();
        fetch.fetchAsync(one, result -> got[0] = result);
        fetch.fetchAsync(two, result -> got[1] = result);
        // The space makes the URL invalid, and its callback gets "" instead of an error.
        fetch.fetchAsync(System.getProperty("stub.server") + "/a b", result -> got[2] = result);
        Await.until(() -> got[0] != null && got[1] != null && got[2] != null);

        // Each asynchronous result matches a synchronous fetch of the same URL. The two different
        // answers show that the callbacks did not get each other's results.
        assertEquals(fetch.fetch(one), got[0]);
        assertEquals(fetch.fetch(two), got[1]);
        assertNotEquals(got[0], got[1]);
        assertEquals("", got[2]);
    }

    /** Starts the task; [0] becomes end's result, or "cancelled". */
    private static String[] start(DownloadTask task, TransferItem... items) {
        String[] outcome = new String[1];
        task.setListener(new FileDownloadListener() {
            public void start() {
            }

            public void end(String result) {
                outcome[0] = result;
            }

            public void onCancelled() {
                outcome[0] = "cancelled";
            }
        });
        task.execute(items);
        return outcome;
    }

    @Test
    public void theBarCountsTheWholeSizeAndAMissingFileFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String dir = context.getCacheDir().getPath();
        DownloadTask task = new DownloadTask(activity);
        // 307200 bytes is 300 × 1024. The progress bar's maximum and final value of 300 therefore
        // count kilobytes.
        String[] outcome = start(task, new TransferItem(System.getProperty("stub.server") + "/dl/bytes?size=307200", dir, "big.bin"));
        Await.until(() -> outcome[0] != null);
        assertEquals("ok", outcome[0]);
        assertEquals(300, task.progressDialog.getMax());
        assertEquals(300, task.progressDialog.getProgress());

        // A file the server does not have makes end() report "fail".
        String[] missing = start(new DownloadTask(activity), new TransferItem(System.getProperty("stub.server") + "/dl/none.bin", dir));
        Await.until(() -> missing[0] != null);
        assertEquals("fail", missing[0]);
    }

    @Test
    public void aResumedFileIsWholeWhetherOrNotTheServerSendsTheRestOnly() throws Exception {
        // This route always sends all 5000 bytes, whatever Range the request asks for.
        StubServer.start().on(null, "/whole/", req -> req.send(200, "application/octet-stream", DownloadRoutes.bytes(5000)));
        File dir = new File(context.getCacheDir(), "resume");
        dir.mkdirs();
        // Both local files hold the first 1000 of the 5000 bytes, as if an earlier download had
        // stopped there.
        byte[] head = Arrays.copyOf(DownloadRoutes.bytes(5000), 1000);
        Files.write(new File(dir, "ranged.bin").toPath(), head);
        Files.write(new File(dir, "whole.bin").toPath(), head);

        String[] outcome = start(new DownloadTask(context),
                new TransferItem(System.getProperty("stub.server") + "/dl/bytes?size=5000", dir.getPath(), "ranged.bin"),
                new TransferItem(System.getProperty("stub.server") + "/whole/f.bin", dir.getPath(), "whole.bin"));
        Await.until(() -> outcome[0] != null);

        // Both files end up with all 5000 bytes: the ranged one by appending the rest, and the
        // other even though the server resent everything from the start.
        assertArrayEquals(DownloadRoutes.bytes(5000), Files.readAllBytes(new File(dir, "ranged.bin").toPath()));
        assertArrayEquals(DownloadRoutes.bytes(5000), Files.readAllBytes(new File(dir, "whole.bin").toPath()));
    }

    @Test
    public void cancellingTheFirstFileLeavesTheOthersAndTheFinalPathAlone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File keep = new File(context.getCacheDir(), "keep");
        File app = new File(context.getCacheDir(), "app");
        keep.mkdirs();
        app.mkdirs();
        Files.write(new File(keep, "b.bin").toPath(), "old".getBytes("UTF-8"));
        // An earlier a.bin in the files directory. Its removal by the task is the sign that the
        // first download has begun.
        File temp = new File(context.getFilesDir(), "a.bin");
        Files.write(temp.toPath(), "earlier".getBytes("UTF-8"));
        // The delayed first file, stored as "APP", is still downloading when the cancel arrives.
        TransferItem first = new TransferItem(System.getProperty("stub.server") + "/dl/bytes?size=4096&delay=400", app.getPath(), "a.bin");
        first.setStorage("APP");
        TransferItem second = new TransferItem(System.getProperty("stub.server") + "/dl/bytes?size=10", keep.getPath(), "b.bin");
        second.setAction("");

        DownloadTask task = new DownloadTask(activity);
        String[] outcome = start(task, first, second);
        Await.until(() -> !temp.exists());
        // Cancelling the progress dialog cancels the whole task, which then reports through
        // onCancelled.
        task.progressDialog.cancel();
        Await.until(() -> outcome[0] != null);

        assertEquals("cancelled", outcome[0]);
        // The cancelled file never reaches its final directory.
        assertFalse(new File(app, "a.bin").exists());
        // The second file is never downloaded, so the existing b.bin keeps its old content.
        assertEquals("old", new String(Files.readAllBytes(new File(keep, "b.bin").toPath()), "UTF-8"));
    }
}
