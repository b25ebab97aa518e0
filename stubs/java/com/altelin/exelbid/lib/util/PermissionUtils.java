/* Stand-in for the ExelBid ad SDK (com.altelin.exelbid): the permission check. */
package com.altelin.exelbid.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
