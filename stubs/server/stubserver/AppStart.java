/*
 * The start command (README): runs the app in Robolectric, its host here, as a person would. It
 * starts the stand-in server, launches the manifest's MAIN/LAUNCHER activity under the manifest's
 * Application, lets the intro reach the main screen and prints what that screen shows.
 * Run with: mvn -B -q test -Dtest=AppStart
 */
package stubserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import kr.branotor.cc3mom.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Activity intro = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("application: " + app.getClass().getName() + ", launcher: " + intro.getClass().getName());
        Await.until(() -> shadowOf(intro).peekNextStartedActivity() != null);
        Activity main = open(shadowOf(intro).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();

        // the left menu (a closed drawer, so not shown until opened)
        ViewGroup menu = main.findViewById(R.id.menu_list);
        List<String> menuTexts = new ArrayList<>(), texts = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) collect(menu.getChildAt(i), menuTexts, null);
        collect(main.getWindow().getDecorView(), texts, menu);
        System.out.println("screen: " + main.getClass().getSimpleName() + " \"" + main.getTitle() + "\"");
        System.out.println("menu:   " + String.join(" | ", menuTexts));
        System.out.println("texts:  " + String.join(" | ", texts));
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the shown TextViews (and the pages of the web views) under view, leaving out the subtree skip. */
    private static void collect(View view, List<String> texts, View skip) {
        if (view == null || view == skip || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) texts.add("[page " + ((WebView) view).getUrl() + "]");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, skip);
            }
        }
    }
}
