/*
 * The shared part of the stand-in networks (TadAd, TnkAd, AdpieAd, BrimeTorAd): an ad network whose
 * SDK is not in the tree and no registry serves, so it has no ad to show. Each banner and front
 * request is answered "no fill" through AdManager's listener, on the main looper after the call
 * has returned (AdManager.showBarAd moves to the next network only after bar() returns).
 */
package kr.co.selreren.ads;

import android.os.Handler;
import android.os.Looper;

abstract class NoFillAd implements Ad_lib {
    private final String name;
    private final AdManager.AdMngListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    NoFillAd(String name, AdManager.AdMngListener listener) {
        this.name = name;
        this.listener = listener;
    }

    @Override
    public void bar() {
        answer("B");
    }

    @Override
    public void front() {
        answer("F");
    }

    private void answer(final String adType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                result(adType, "F");
            }
        });
    }

    @Override
    public void result(String adType, String adStatus) {
        if (listener != null) {
            listener.act(name, adType, adStatus);
        }
    }

    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
