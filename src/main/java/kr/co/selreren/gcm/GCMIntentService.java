package kr.co.selreren.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Push service base (a stand-in for GCM, which is not rebuilt here). Runs on a worker thread the
 * intents that GCMReceiver hands on: a REGISTRATION intent gives its registration_id to
 * onRegistrationId, a RECEIVE intent (the push, its payload in the extras) goes to onMessage.
 */
public abstract class GCMIntentService extends IntentService {
    protected Context mContext;

    public GCMIntentService() {
        super("GCMIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (GCMReceiver.ACTION_REGISTRATION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra(GCMReceiver.EXTRA_REGISTRATION_ID);
            if (registrationId != null) {
                onRegistrationId(registrationId);
            }
        } else if (GCMReceiver.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(intent);
        }
    }

    protected abstract void onRegistrationId(String registrationId);

    protected abstract void onMessage(Intent intent);
}
