/*
 * An ad network named "info" whose front ad is a separate AdInfoPop screen. It learns that the
 * screen opened and closed from application-wide activity lifecycle callbacks, not from a result.
 * bar never fills. front registers a watcher, then starts the screen. The watcher reports shown on
 * creation and closed on destruction, and unregisters itself on closing.
 */
package kr.co.selreren.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The "info" network: its front ad is the AdInfoPop screen (an ymedia ad_view). The screen opening
 * is reported as shown and its closing as closed. It has no banner: a banner request is answered
 * "no fill", after bar() has returned.
 */
public class YmediaAd implements Ad_lib {
    Activity activity;
    AdManager.AdMngListener listener;

    /**
     * Non-null only while a front ad is being watched.
     */
    Application.ActivityLifecycleCallbacks popWatcher;

    public YmediaAd(Activity act, AdManager.AdMngListener listener) {
        this.activity = act;
        this.listener = listener;
    }

    @Override
    public void bar() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result("B", "F");
            }
        });
    }

    @Override
    public void front() {
        // Dropping any watcher left from an earlier front call keeps a single watcher, so one
        // screen is not reported twice.
        destroy();
        popWatcher = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                // Any AdInfoPop created while the watcher is registered counts, whichever screen
                // started it.
                if (a instanceof AdInfoPop) result("F", "S");
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a instanceof AdInfoPop) {
                    // Unregistering before reporting closed means later AdInfoPop screens are not
                    // reported to this request.
                    destroy();
                    result("F", "C");
                }
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        };
        // Registering before the screen starts makes sure its creation is seen.
        activity.getApplication().registerActivityLifecycleCallbacks(popWatcher);
        activity.startActivity(new Intent(activity, AdInfoPop.class));
    }

    @Override
    public void result(String adType, String adStatus) {
        if (listener != null) {
            listener.act("info", adType, adStatus);
        }
    }

    @Override
    public void destroy() {
        if (popWatcher != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(popWatcher);
            popWatcher = null;
        }
    }
}
