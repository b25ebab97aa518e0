package kr.branotor.cc3mom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kr.co.selreren.app.MyApp;
import kr.co.selreren.util.IntentUtil;

/**
 * Target of a push notification tap (AppGCMIntentService). Opens the "link" extra, an intent URI
 * ("#Intent;component={package_name}/...;end") or a URL. When the app is not running, it starts
 * the app instead and the main screen opens the link.
 */
public class GateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String link = getIntent().getStringExtra("link");
        // this activity is the only one created: the app is not running
        if (MyApp.getInstance().getActivityCount() <= 1) {
            Intent intent = new Intent(this, IntroActivity.class);
            intent.putExtra("link", link);
            startActivity(intent);
        } else {
            IntentUtil.openUrl(this, link);
        }
        finish();
    }
}
