/* Stand-in for the ExelBid ad SDK (com.altelin.exelbid): an ad view's listener. */
package com.altelin.exelbid.lib.ads.view;

import android.view.View;

public interface AdViewListener2 {
    void onAdShown(View view);

    void onAdClicked(View view, String url);
}
