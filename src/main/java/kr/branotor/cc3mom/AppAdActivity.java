/*
 * Stand-in for the own-ad (house ad) screen that AdManager opens when the front-ad chain gives up
 * and Prefs "myad" is "Y": the own ad's content is not in the tree and no endpoint names it, so the
 * screen shows a plain placeholder and a close button.
 */
package kr.branotor.cc3mom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class AppAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acti_app_ad);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
