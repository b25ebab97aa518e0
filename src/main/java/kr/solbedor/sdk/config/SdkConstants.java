/*
 * Holds the shared flags, keys, result codes and tag strings used across the SDK; INIT_SUCCESS and
 * INIT_FAILURE are the codes passed to InitListener.onInitResult.
 */
package kr.solbedor.sdk.config;

public class SdkConstants {

    /**
     * Gates only the debug toasts shown on init errors; log output is gated separately by
     * SolbedorSdk.debugEnabled.
     */
    public static boolean debugEnabled = false;

    public static final String TKEY_NAME = "tkey";
    public static final String APP_KEY_META_NAME = "solbedor_app_key";
    public static final String INIT_URL = "http://sdk.adservice.example/app/initialize";
    public static final String INIT_URL_BACKUP = "http://sdk.adservice-backup.example/app/initialize";
    public static final String ACTION_SDK_INITIALIZE = "SDK_INITIALIZE";

    public static final String MSG_INVALID_CERTIFICATION = "Not valid Certification Code";

    public static final String LOG_TAG = "ADSDK";

    public static final int INIT_SUCCESS = 1;
    public static final int INIT_FAILURE = 2;

    public static final String VIEW_TYPE_FULLSIZE = "FULLSIZE";

    public static final int HTTP_STATUS_OK = 200;
}
