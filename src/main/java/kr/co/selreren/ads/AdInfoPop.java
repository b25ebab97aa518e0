/*
 * Shows a popup screen with an ad view, and closes itself when the close image is tapped or when
 * the ad view reports a click.
 */
package kr.co.selreren.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import kr.branotor.cc3mom.R;
import kr.ymedia.ymedia_imageview.ad_view;

public class AdInfoPop extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acti_infopop);
        ad_view adView = findViewById(R.id.ad_view);
        adView.setClickListener(new AdClickListener());

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class AdClickListener implements ad_view.ClickListener {
        @Override
        public void onClick(int i) {
            finish();
        }
    }
}
