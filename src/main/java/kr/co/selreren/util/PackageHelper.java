/*
 * Wraps PackageManager and ActivityManager queries in static, stateless helpers that take a
 * Context, or in one case a PackageManager directly. Lookups by package or permission name turn
 * NameNotFoundException into a fallback instead of throwing: null from getAppIcon, getApkFile and
 * getPermissionLabel, the package name from getAppLabel, -1 or "0" for versions, an empty URI
 * string for icon URIs, and false from the boolean checks. Several helpers build on others:
 * isInstalled on getVersionCode, getAppVersionName on getVersionName, the user and system filters
 * on getInstalledPackages, and getTopActivity on getTopTaskInfo.
 */
package kr.co.selreren.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class PackageHelper {


    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable appIcon = null;
        try {
            PackageManager pm = context.getPackageManager();
            // An unknown package leaves appIcon null, and that null is what the caller receives.
            appIcon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return appIcon;
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getAppIconOrDefault(Context context, String packageName, @DrawableRes int defaultDrawable) {
        Drawable appIcon = null;
        try {
            PackageManager pm = context.getPackageManager();
            // The default drawable is used only when this package lookup fails.
            appIcon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                // Resources.getDrawable(int) is the call used before Lollipop, hence the
                // deprecation suppression; from API 21 Context.getDrawable resolves the drawable
                // against the context's theme. If the resource id is also missing, the result
                // stays null.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    appIcon = context.getResources().getDrawable(defaultDrawable);
                } else {
                    appIcon = context.getDrawable(defaultDrawable);
                }
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return appIcon;
    }

    public static String getAppResourceUri(Context context, String packageName) {
        String appResourceUri = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            appResourceUri = "android.resource://" + packageName + '/' + "drawable" + '/' + pm.getResourcesForApplication(info).getResourceEntryName(info.icon);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignored) {
            // An unknown package, or one without an icon, yields Uri.EMPTY's string form rather
            // than null.
            appResourceUri = Uri.EMPTY.toString();
        }
        return appResourceUri;
    }

    /**
     *어플리케이션 이름을 가져옴
     */
    public static String getAppLabel(Context context, String packagename) {
        // Starts from the package name so that an uninstalled package still yields a string that
        // can be displayed.
        String appName = packagename;
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = pm.getApplicationInfo(packagename, 0);
            appName = pm.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            //apk가  설치되어있지 않을때 처리
        }
        return appName;
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        // PackageManager returns null when the package has no launcher entry point, so callers
        // must check the result before starting it.
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    public static File getApkFile(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        File apk = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // sourceDir is the path of the installed APK; an unknown package leaves the result
            // null.
            apk = new File(info.sourceDir);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return apk;
    }

    public static CharSequence getPermissionLabel(Context context, String permission) {
        CharSequence result = null;
        try {
            PackageManager pm = context.getPackageManager();
            PermissionInfo permissionInfo = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            // An unknown permission leaves the result null.
            result = permissionInfo.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return result;
    }

    public static List<ApplicationInfo> getInstalledApplications(Context context) {
        // GET_META_DATA makes each entry carry its metaData bundle.
        return context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
    }
    public static List<PackageInfo> getUserPackages(Context context) {
        List<PackageInfo> packages = getInstalledPackages(context);
        Iterator<PackageInfo> iterator = packages.iterator();
        while (iterator.hasNext()) {
            PackageInfo info = iterator.next();
            // FLAG_SYSTEM has the bit value 1, so comparing the masked value with 1 is a
            // single-bit test; system entries are removed from the returned list in place through
            // the iterator, which avoids a ConcurrentModificationException.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                iterator.remove();
            }
        }
        return packages;
    }

    public static List<PackageInfo> getSystemPackages(Context context) {
        List<PackageInfo> packages = getInstalledPackages(context);
        Iterator<PackageInfo> iterator = packages.iterator();
        while (iterator.hasNext()) {
            PackageInfo info = iterator.next();
            // The mirror of getUserPackages: only entries with the system bit set are kept.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1 ) {
                iterator.remove();
            }
        }
        return packages;
    }

    public static List<PackageInfo> getInstalledPackages(Context context) {
        return context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
    }

    public static List<ActivityManager.RunningServiceInfo> getRunningServices(Context context) {
        // Caps the query at 200 services.
        return getRunningServicesLimit(context, 200);
    }

    public static List<ActivityManager.RunningServiceInfo> getRunningServicesLimit(Context context, int limit) {
        // The returned list holds at most limit entries.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(limit);
    }

    /**
     * 패키지 버전 코드 얻기
     */
    public static int getVersionCode(Context context, String packageName) {
        // -1 marks a missing package; isInstalled counts only values above zero, so a package that
        // declares versionCode 0 is treated as absent there.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionCode;
    }

    public static String getAppVersionName(Context context) {
        // Looks up this app's own version name through getVersionName.
        return getVersionName(context, context.getPackageName());
    }

    public static String getVersionName(Context context, String packageName) {
        // "0" is kept only when the package is missing; otherwise the result is whatever
        // versionName holds, which can be null.
        String versionName = "0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionName;
    }

    public static boolean isInstalled(Context context, String packageName) {
        boolean result = false;
        // A null or empty name returns false without any lookup.
        if (packageName != null && packageName.length() > 0) {
            int versionCode = getVersionCode(context, packageName);
            if (versionCode>0) result = true;
        }
        return result;
    }

    public static String getInstallerPackage(Context context) {
        // Asks for the installer recorded for this app itself.
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    //패키지가 설치되었는가
    public static boolean hasPackage(Context context, String packageName) {
        boolean installed = false;
        PackageManager manager = context.getPackageManager();
        try {
            // Only whether the lookup succeeds matters, and the returned info is discarded; unlike
            // isInstalled, this check does not depend on the version code.
            manager.getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    //마켓을 통해 설치 되었는가(최초)
    public static boolean isInstalledFromStore(Context context) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        String myPackageName = context.getPackageName();
        try {
            String installPackage = pm.getInstallerPackageName(myPackageName);
            // Any recorded installer counts, not one particular store, and any exception leaves
            // the result false.
            result = installPackage != null;
        } catch (Exception e) {

        }
        return result;
    }

    //마켓을 통해 설치 되었는가
    public static boolean isPackageFromStore(Context context,String packageName) {
        boolean result = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            // Same test as isInstalledFromStore, but for any package name.
            String installPackage = packageManager.getInstallerPackageName(packageName);
            result = installPackage != null;
        } catch (Exception e) {

        }
        return result;
    }

    //마켓을 통해 설치 되었는가
    public static boolean isPackageFromStoreByManager(PackageManager packageManager,String packageName) {
        boolean result = false;
        try {
            // Same test again, using the supplied PackageManager so no Context is needed.
            String installPackage = packageManager.getInstallerPackageName(packageName);
            result = installPackage != null;
        } catch (Exception e) {

        }
        return result;
    }

    public static boolean isSystemPackage(Context context, String name){
        PackageInfo packageInfo;
        boolean isSystemApp = false;
        PackageManager pm = context.getPackageManager();
        try {
            // GET_PERMISSIONS also loads permission data, but only the system flag bit is read
            // below; an unknown package gives false.
            packageInfo = pm.getPackageInfo(name, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException ignored) {
            packageInfo = null;
        }
        if (packageInfo != null) {
            isSystemApp = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
        }
        return isSystemApp;
    }

    public static List<ResolveInfo> queryLauncherActivities(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // Adds the category to the caller's own intent, so the change remains after this returns;
        // the intent's other settings, such as its action, further narrow the query.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return pm.queryIntentActivities(intent, 0);
    }

    public static ComponentName getTopActivity(Context context) {
        // Relies on getTopTaskInfo, which throws when there is no running task.
        return getTopTaskInfo(context).topActivity;
    }

    public static List<ActivityManager.RecentTaskInfo> getRecentTasks(Context context, int maxNum) {
        // Runs the same query as getRecentTaskList; flags 0 asks for no extra filtering.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRecentTasks(maxNum, 0);
    }

    public static List<ActivityManager.RecentTaskInfo> getRecentTaskList(Context context, int top) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRecentTasks(top, 0);
    }

    public static ActivityManager.RunningTaskInfo getTopTaskInfo(Context context) {
        // Asks for at most one running task and takes the first; if the list is empty, get(0)
        // throws IndexOutOfBoundsException instead of returning null.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0);
    }

}
