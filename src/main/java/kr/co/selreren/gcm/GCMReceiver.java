package kr.co.selreren.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import kr.co.selreren.util.CommonUtil;

/**
 * Push receiver (a stand-in for GCM, which is not rebuilt here). A push is a RECEIVE broadcast
 * whose extras are the payload; it and REGISTRATION results are handed to this app's push service
 * (the GCMIntentService subclass that the manifest declares for these actions).
 */
public class GCMReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";

    /**
     * Registers for pushes. The registration id is made here, the same for one device, app and
     * sender, and handed to the push service's onRegistrationId.
     */
    public static void register(Context context, String senderId) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String registrationId = CommonUtil.sha256(senderId + ":" + context.getPackageName() + ":" + androidId);
        handOn(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, registrationId));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action) || ACTION_REGISTRATION.equals(action)) {
            handOn(context, new Intent(intent));
        }
    }

    private static void handOn(Context context, Intent intent) {
        intent.setComponent(null);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }
}
