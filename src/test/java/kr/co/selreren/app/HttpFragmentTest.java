/*
 * Hosts a small HttpFragment subclass in an AppCompatActivity to check the base class's hooks. A
 * layout id set in onCreate must be inflated, arguments must be readable through getArg, and a
 * request sent through requester must come back to onResponse. The answer is the app check from
 * the stub server, whose JSON is expected to carry islog Y.
 */
package kr.co.selreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kr.co.selreren.net.HttpRequest;
import kr.co.selreren.util.Prefs;
import stubserver.Await;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpFragmentTest {

    public static class Screen extends HttpFragment {
        /**
         * Responses in the order they arrive; the test waits for the first.
         */
        final List<HttpRequest> answers = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set in onCreate, which runs before the view is created; the platform
            // simple_list_item_1 layout supplies text1 for the title.
            setLayoutId(android.R.layout.simple_list_item_1);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ((TextView) findViewById(android.R.id.text1)).setText(getArg("title"));
            requester.sendRequestWithState(true, ApiRequestFactory.getInstance().appCheckRequest());
        }

        @Override
        protected void onResponse(HttpRequest request) {
            answers.add(request);
            fragementLoaded();
        }
    }

    @Test
    public void theLayoutSetInOnCreateIsShownAndAnswersComeToOnResponse() {
        StubServer.start();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Prefs is initialised from the host before the fragment sends its request.
        Prefs.init(host);
        Screen screen = new Screen();
        Bundle args = new Bundle();
        args.putString("title", "Top");
        screen.setArguments(args);

        // commitNow brings the fragment up to the host's state before returning, so onCreate and
        // onActivityCreated have already run.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        Await.until(() -> screen.answers.size() == 1);

        TextView title = (TextView) screen.getView().findViewById(android.R.id.text1);
        assertNotNull(title);
        assertEquals("Top", title.getText().toString());
        // The request's path is compared with the toString of Endpoint.APP_CHECK.
        assertEquals(ApiRequestFactory.Endpoint.APP_CHECK.toString(), screen.answers.get(0).getPath());
        assertEquals("Y", screen.answers.get(0).getJsonData().getValue("islog"));
    }
}
