/* Stand-in for the ExelBid ad SDK (com.altelin.exelbid): makes the view for an ad. */
package com.altelin.exelbid.lib.ads.view;

import android.content.Context;
import android.view.View;

import com.altelin.exelbid.lib.ads.model.AdData;
import com.altelin.exelbid.lib.ads.model.AdFormat;

public class AdViewFactory {
    /** A view that shows the ad's HTML creative, or null when the ad has none. */
    public static View create(Context context, AdData data, AdFormat format) {
        if (data == null || data.response_data == null || data.response_data.isEmpty())
            return null;
        return new BaseAdView(context);
    }
}
