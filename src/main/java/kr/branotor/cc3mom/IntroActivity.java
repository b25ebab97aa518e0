package kr.branotor.cc3mom;

import android.content.Intent;

import kr.co.selreren.app.IntroBaseActivity;

/**
 * Launcher. IntroBaseActivity checks the network and the server (APP_CHECK), shows the update and
 * notice dialogs, then calls goToPage("main").
 */
public class IntroActivity extends IntroBaseActivity {

    @Override
    public void goToPage(String page) {
        if (page.equals("main")) {
            Intent intent = new Intent(activity, MainActivity.class);
            // a push tapped while the app was not running (GateActivity) is opened by the main screen
            intent.putExtra("link", getArg("link"));
            startActivity(intent);
            overridePendingTransition(R.anim.app_fade_in, R.anim.app_fade_out);
            finish();
        }
    }
}
