/*
 * Stand-in for the AdMixer ad SDK (com.admixer): the close ad, an exit question with an ad. The
 * stand-in has no ad to show: show() opens a plain dialog with the AdInfo's question and button
 * texts, and reports the buttons through the listener (left, then right).
 */
package com.admixer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class CloseAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInfo adInfo;
    private CloseAdListener listener;

    public CloseAd(Activity activity) {
    }

    public void setAdInfo(AdInfo adInfo, Activity activity) {
        this.adInfo = adInfo;
    }

    public void setCloseAdListener(CloseAdListener listener) {
        this.listener = listener;
    }

    /** Prepares the close ad: the plain dialog is ready at once, and that is reported later. */
    public void startCloseAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onCloseAdReceived("admixer", CloseAd.this);
            }
        });
    }

    public void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(adInfo.description)
                .setPositiveButton(adInfo.buttonLeft, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onLeftClicked("admixer", CloseAd.this);
                    }
                })
                .setNegativeButton(adInfo.buttonRight, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onRightClicked("admixer", CloseAd.this);
                    }
                })
                .show();
        if (listener != null) listener.onShowedCloseAd("admixer", this);
    }

    public void resume(Activity activity) {
    }
}
