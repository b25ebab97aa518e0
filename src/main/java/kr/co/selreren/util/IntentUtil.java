package kr.co.selreren.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtil {

    /**
     * Opens a URL with ACTION_VIEW, or starts an intent URI ("#Intent...;end" or "intent:...").
     * {package_name} in the URL is replaced by this app's package. An empty url does nothing, and
     * a link that nothing can open is ignored.
     */
    public static void openUrl(Context context, String url) {
        if (url == null || url.equals("")) {
            return;
        }
        url = url.replace("{package_name}", context.getPackageName());
        try {
            Intent intent;
            if (url.startsWith("#Intent") || url.startsWith("intent:")) {
                intent = Intent.parseUri(url, 0);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.logInfo("link error=>" + e.getMessage());
        }
    }
}
