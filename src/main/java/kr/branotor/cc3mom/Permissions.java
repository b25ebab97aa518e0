package kr.branotor.cc3mom;

/**
 * Each name is built from BuildConfig.applicationId, so it follows the application id. The
 * documented values hold only while the id is "kr.branotor.cc3mom".
 */
public final class Permissions {

    public static final class DownloadPermissions {

        /**
         * Value: "kr.branotor.cc3mom.permission.ACCESS_DOWNLOAD_MANAGER"
         */
        public static final String accessDownloadManager = kr.branotor.cc3mom.BuildConfig.applicationId+".permission.ACCESS_DOWNLOAD_MANAGER";

        /**
         * Value: "kr.branotor.cc3mom.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED"
         */
        public static final String accessDownloadManagerAdvanced = kr.branotor.cc3mom.BuildConfig.applicationId+".permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";

        /**
         * Value: "kr.branotor.cc3mom.permission.SEND_DOWNLOAD_COMPLETED_INTENTS"
         */
        public static final String sendDownloadCompletedIntents = kr.branotor.cc3mom.BuildConfig.applicationId+".permission.SEND_DOWNLOAD_COMPLETED_INTENTS";

    }

}
