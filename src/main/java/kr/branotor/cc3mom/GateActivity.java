package kr.branotor.cc3mom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import kr.co.selreren.app.MyApp;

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
        link = link == null ? "" : link.replace("{package_name}", getPackageName());

        // this activity is the only one created: the app is not running
        if (MyApp.getInstance().getActivityCount() <= 1) {
            Intent intent = new Intent(this, IntroActivity.class);
            intent.putExtra("link", link);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (!link.equals("")) {
            try {
                Intent intent = link.startsWith("#Intent") ? Intent.parseUri(link, 0)
                        : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                // a link that cannot be parsed or opened is dropped
            }
        }
        finish();
    }
}
