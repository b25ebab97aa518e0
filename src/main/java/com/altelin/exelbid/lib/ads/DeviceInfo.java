/*
 * Gathers device, app, telephony and ad-identifier details for ad requests and exposes them
 * through getters, shared as one lazily created process-wide instance. Build, package and
 * telephony values are read once in the constructor. Orientation, network type, density, locale
 * and screen dimensions are read from the application context on each call. The ad identifier
 * starts as a hashed Android ID of type "android_id". Once setAdUid runs, it is replaced under the
 * instance lock, which every accessor of those four fields also takes.
 */
package com.altelin.exelbid.lib.ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.altelin.exelbid.lib.util.DeviceChecks;
import com.altelin.exelbid.lib.util.DisplayUtils;
import com.altelin.exelbid.lib.util.ExelbidLog;
import com.altelin.exelbid.lib.util.PermissionUtils;
import com.altelin.exelbid.lib.util.ScreenUtils;

import java.util.Locale;

public class DeviceInfo {

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object, not a partly initialised one.
     */
    private static volatile DeviceInfo instance;

    private final Context appContext;
    private final ConnectivityManager connectivityManager;

    private final String manufacturer;
    private final String model;
    private final String product;
    private final String osVersion;
    private final String sdkVersion;
    private final String appVersion;
    private final String packageName;
    /**
     * Stays null when the application info lookup in the constructor fails.
     */
    private String appName;
    /**
     * Starts as the network operator code and is replaced by the SIM operator only on CDMA phones
     * with a ready SIM.
     */
    private String operator;
    private final String networkOperator;
    /**
     * Assigned only in that CDMA, ready-SIM case; otherwise it stays null.
     */
    private String simOperator;
    private final String networkCountryIso;
    private final String simCountryIso;
    private String networkOperatorName;
    private String simOperatorName;
    /**
     * The identifier fields below are read and written after construction only through
     * synchronized methods, so getAdUid, getIdType and isAdTrackingEnabled see values from the
     * same setAdUid call.
     */
    private String adUid;
    private String idType;
    private boolean adTrackingEnabled = false;
    private boolean adUidSet = false;

    /**
     * An enumeration on network types.
     */
    public enum NetworkType {

        /**
         * The numeric codes are what toString and getId return, e.g. WIFI prints as "2".
         */
        UNKNOWN(0),
        ETHERNET(1),
        WIFI(2),
        MOBILE(3);

        private final int code;

        NetworkType(int code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return Integer.toString(code);
        }

        public int getId() {
            return code;
        }

        /**
         * Collapses the five mobile connection subtypes into MOBILE. Any other value, including
         * the -1 that getNetworkType uses for "no information", maps to UNKNOWN.
         */
        private static NetworkType fromType(final int type) {
            switch (type) {
                case ConnectivityManager.TYPE_ETHERNET:
                    return ETHERNET;
                case ConnectivityManager.TYPE_WIFI:
                    return WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                    return MOBILE;
                default:
                    return UNKNOWN;
            }
        }
    }

    public DeviceInfo(final Context context) {
        // Keeping only the application context means the singleton does not hold on to an Activity
        // passed in by a caller.
        appContext = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        product = Build.PRODUCT;
        osVersion = Build.VERSION.RELEASE;
        sdkVersion = "1.1.0";
        appVersion = getVersionName(appContext);

        PackageManager packageManager = appContext.getPackageManager();
        packageName = context.getPackageName();
        ApplicationInfo applicationInfo = null;
        try {
            // A NameNotFoundException leaves applicationInfo null, so the label lookup is skipped
            // and appName stays null.
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        if (applicationInfo != null) {
            appName = (String) packageManager.getApplicationLabel(applicationInfo); }

        final TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        operator = telephonyManager.getNetworkOperator();

        this.networkOperator = telephonyManager.getNetworkOperator();
        // The SIM operator is used only when the phone is CDMA and the SIM is ready; otherwise
        // operator keeps the network operator value.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA
                && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            this.operator = telephonyManager.getSimOperator();
            this.simOperator = telephonyManager.getSimOperator();
        }
        networkCountryIso = telephonyManager.getNetworkCountryIso();
        simCountryIso = telephonyManager.getSimCountryIso();

        try {
            networkOperatorName = telephonyManager.getNetworkOperatorName();
            // simOperatorName is read only with a ready SIM. A SecurityException below clears both
            // names, even if networkOperatorName was already read.
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                simOperatorName = telephonyManager.getSimOperatorName();
            }
        } catch (final SecurityException se) {
            simOperatorName = null;
            networkOperatorName = null;
        }

        // The default identifier is the hashed Android ID, or "" when the setting is absent;
        // setAdUid may later replace it.
        adUid = getAndroidId(appContext);
        idType = "android_id";

    }

    /**
     * Double-checked locking: only the first caller's context is used, and later calls ignore
     * their argument and return the same instance.
     */
    public static DeviceInfo getInstance(@NonNull final Context context) {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context);
                }
            }
        }
        return instance;
    }

    @Nullable
    public static DeviceInfo peekInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                return instance;
            }
        }
        return instance;
    }

    // Returns the app's version name, or null if it can't be read
    @Nullable
    private static String getVersionName(final Context context) {
        String versionName = null;
        try {
            final String packageName = context.getPackageName();
            final PackageManager pm = context.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (final Exception e) {
            ExelbidLog.debug("Failed to retrieve PackageInfo#versionName.");
        }
        return versionName;
    }

    @NonNull
    private static String getAndroidId(final Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null Android ID becomes an empty string rather than being hashed, so the result is
        // non-null.
        if (androidId == null) { androidId = ""; } else { androidId = DisplayUtils.hash(androidId); }
        return androidId;
    }

    @NonNull
    public String getOrientationCode() {
        final int orientation = appContext.getResources().getConfiguration().orientation;

        String orientationCode = "u"; // unknown
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationCode = "p"; // portrait
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationCode = "l"; // landscape
        } else if (orientation == Configuration.ORIENTATION_SQUARE) {
            orientationCode = "s"; // square
        }

        return orientationCode;
    }

    public NetworkType getNetworkType() {
        final int type;
        // Without ACCESS_NETWORK_STATE, or with no active network, the type is -1, which fromType
        // turns into UNKNOWN. An active Wi-Fi connection gives WIFI, whose code is 2.
        if (PermissionUtils.hasPermission(appContext, "android.permission.ACCESS_NETWORK_STATE")) {
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            type = networkInfo != null ? networkInfo.getType() : -1;
        } else {
            type = -1;
        }
        return NetworkType.fromType(type);
    }

    public float getDensity() { return appContext.getResources().getDisplayMetrics().density; }

    public String getOperator() { return operator; }

    public String getNetworkOperatorCode() { return networkOperator; }

    @NonNull
    public Locale getLocale() { return appContext.getResources().getConfiguration().locale; }

    public String getSimOperator() { return simOperator; }

    public String getNetworkCountryIso() { return networkCountryIso; }

    public String getSimCountryIso() { return simCountryIso; }

    public String getNetworkOperatorName() { return networkOperatorName; }

    public String getSimOperatorName() { return simOperatorName; }

    public synchronized String getAdUid() { return this.adUid; }

    public synchronized String getIdType() { return this.idType; }

    public synchronized boolean isAdTrackingEnabled() { return adTrackingEnabled; }

    // Sets the ad UID together with whether ad tracking is enabled.
    public synchronized void setAdUid(@NonNull final String adUid, final boolean adTrackingEnabled) {
        this.adUid = adUid;
        this.idType = "ad_uid";
        this.adTrackingEnabled = adTrackingEnabled;
        adUidSet = true;
    }

    public synchronized boolean isAdUidSet() { return adUidSet; }

    public String getManufacturer() { return manufacturer; }

    public String getModel() { return model; }

    public String getProduct() { return product; }

    public String getOsVersion() { return osVersion; }

    public int getScreenWidth() { return DisplayUtils.getScreenWidth(appContext); }

    public int getScreenHeight() { return DisplayUtils.getScreenHeight(appContext); }

    /**
     * Returns a (0, 0) point when DeviceChecks reports the device type as unsupported, rather than
     * querying ScreenUtils.
     */
    public Point getScreenSize() {
        if (DeviceChecks.DeviceTypeCheck.isSupported(appContext)) {
            return ScreenUtils.getScreenSize(appContext);
        } else {
            return new Point(0, 0);
        }
    }

    public String getSdkVersion() { return sdkVersion; }

    public String getAppVersion() { return appVersion; }

    public String getPackageName() { return packageName; }

    public String getAppName() { return appName; }
}
