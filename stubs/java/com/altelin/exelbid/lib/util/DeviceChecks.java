/* Stand-in for the ExelBid ad SDK (com.altelin.exelbid): device checks. */
package com.altelin.exelbid.lib.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class DeviceChecks {
    public static class DeviceTypeCheck {
        /** Phones and tablets are supported; a television is not. */
        public static boolean isSupported(Context context) {
            UiModeManager ui = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            return ui == null || ui.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION;
        }
    }
}
