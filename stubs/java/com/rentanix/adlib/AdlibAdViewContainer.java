/*
 * Stand-in for the Adlib ad mediation SDK (com.rentanix.adlib): the view a banner is shown in.
 */
package com.rentanix.adlib;

import android.content.Context;
import android.widget.FrameLayout;

public class AdlibAdViewContainer extends FrameLayout {
    public AdlibAdViewContainer(Context context) {
        super(context);
    }
}
