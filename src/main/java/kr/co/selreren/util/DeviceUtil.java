package kr.co.selreren.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import java.util.Locale;

import kr.co.selreren.app.FileHelper;

/**
 * 단말 정보
 * init keeps the application context that the other methods use.
 */
public class DeviceUtil {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * The device's ANDROID_ID, "" when there is none.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static int getVersionCode() {
        return PackageHelper.getVersionCode(context, context.getPackageName());
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * "L" in landscape, "P" otherwise.
     */
    public static String getOrientation() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "L" : "P";
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The id of a resource named as "R.type.name" (e.g. "R.drawable.icon_white"), 0 if unknown.
     */
    public static int getResourceId(String name) {
        String[] parts = name.split("\\.");
        if (parts.length != 3) {
            return 0;
        }
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    /**
     * The file path of a file: or MediaStore content: Uri, "" if it can't be resolved.
     */
    public static String getRealPath(Uri uri) {
        return FileHelper.getFilePath(context, uri);
    }

    public static float dpToPx(float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
