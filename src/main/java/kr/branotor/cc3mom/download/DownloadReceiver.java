package kr.branotor.cc3mom.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On a network change, DownloadService runs again the rows that wait for a network or for Wi-Fi.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, DownloadService.class));
    }
}
