package kr.co.selreren.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import kr.co.selreren.app.ApiRequestFactory;
import kr.co.selreren.util.Prefs;
import stubserver.Await;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpDataRequestTest {
    private final List<HttpRequest> responses = new ArrayList<>();
    private HttpDataRequest requester;
    private Context context;

    @Before
    public void setUp() {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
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
        request.addBodyParam("upfile", file.getPath(), true);

        requester.sendRequestWithState(false, request);
        Await.until(() -> responses.size() == 1);

        HttpRequest answer = responses.get(0);
        assertEquals(ApiRequestFactory.Endpoint.UPFILE.toString(), answer.getPath());
        JsonData json = answer.getJsonData();
        assertEquals("N", json.getValue("err"));
        assertEquals("k1", json.getValue("key"));
        assertTrue(json.getValue("upfile"), json.getValue("upfile").endsWith("_note.txt"));
    }

    @Test
    public void aFailedRequestStillReachesTheListenerWithAnEmptyResponse() {
        HttpRequest request = new HttpRequest("/missing", System.getProperty("stub.server") + "/missing");

        requester.sendRequestWithState(false, request);
        Await.until(() -> responses.size() == 1);

        assertEquals("", responses.get(0).getResponse());
        assertEquals("", new JsonNet(responses.get(0).getResponse()).getValue("last"));
        assertEquals(0, new JsonNet(responses.get(0).getResponse()).getValueInt("last"));
    }
}
