package com.obdevan.keyboard.finead.keyword;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevan.keyboard.d.Logger;

/**
 * Base of the ad bar's helpers: the application context, the container the ad is shown in, the
 * title and the click of an ad.
 */
public abstract class BaseKeywordAdHelper {
    protected Context context;
    protected ViewGroup adContainer;

    protected BaseKeywordAdHelper(Context context) {
        this.context = context;
    }

    protected void showTitle(TextView titleView, String title) {
        titleView.setText(title);
    }

    /** Opens the ad's link (a new task: the context is the application's) and records the click. */
    protected void onAdClick(String provider, String adKey, String url, String category) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e(null, "onAdClick " + provider + ": " + e);
        }
        KeywordADManager.getInstance(context).onClickAD(provider, adKey, category);
    }
}
