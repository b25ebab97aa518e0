package kr.branotor.cc3mom.media;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

/**
 * Stand-in for the AdChain reward ad dialog (an ad service, not rebuilt): loadAd shows a plain
 * dialog in place of the ad. Watching it reports "success" (and stamps Prefs "adchain", the time
 * the interval of the adchain event counts from), closing it reports "cancel".
 */
public class AdDialogController {

    public interface AdCallback {
        void onResult(String result);
    }

    private Activity activity;
    private AdCallback callback;
    private AlertDialog dialog;

    public AdDialogController(Activity activity, AdCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void loadAd() {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("AD")
                .setMessage("광고를 보시겠습니까?")
                .setPositiveButton("광고 보기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                                .putLong("adchain", System.currentTimeMillis()).commit();
                        callback.onResult("success");
                    }
                })
                .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onResult("cancel");
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        callback.onResult("cancel");
                    }
                })
                .show();
    }

    public void dismissAd() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
