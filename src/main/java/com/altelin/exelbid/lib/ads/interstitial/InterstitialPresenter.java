/*
 * Runs a full-screen interstitial inside a host Activity. show() reads the ad data and an
 * identifier from the launching Intent, builds an ad view through AdViewFactory, and places it
 * centred in a black closable container with a small privacy icon in the bottom-end corner. Shown
 * and click events from the ad view, and dismissal in destroy(), are reported as local broadcasts
 * carrying the identifier, but only when the Intent supplied one. The host calls the constructor,
 * then show() before any content is set, then destroy() when it ends.
 */
package com.altelin.exelbid.lib.ads.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.altelin.exelbid.lib.resource.ExelbidImage;
import com.altelin.exelbid.lib.ads.model.AdData;
import com.altelin.exelbid.lib.ads.model.AdFormat;
import com.altelin.exelbid.lib.ads.model.AdOrientation;
import com.altelin.exelbid.lib.ads.view.AdCloseView;
import com.altelin.exelbid.lib.ads.view.AdViewFactory;
import com.altelin.exelbid.lib.ads.view.AdViewListener2;
import com.altelin.exelbid.lib.ads.view.BaseAdView;
import com.altelin.exelbid.lib.core.ExelbidSdk;
import com.altelin.exelbid.lib.util.DisplayUtils;
import com.altelin.exelbid.lib.util.OrientationUtils;

public class InterstitialPresenter {

    private Activity activity;
    private AdCloseView view;
    private ImageView infoButton;
    private BaseAdView adView;
    /**
     * -1 means the launching Intent had no "Identifier" extra; every broadcast below is skipped in
     * that case.
     */
    private long identifier = -1;

    public InterstitialPresenter(Activity activity) {
        this.activity = activity;
        ExelbidSdk.initialize(this.activity);
    }

    public void show() {
        if(activity == null) {
            return;
        }
        // Window features must be requested before setContentView, so this runs first; Android
        // rejects the request once content has been added.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final AdData data = (AdData)activity.getIntent().getSerializableExtra("data");
        identifier = activity.getIntent().getLongExtra("Identifier", -1);
        // Without ad data there is nothing to render, so the activity finishes and no layout is
        // built.
        if(data == null) {
            activity.finish();
            return;
        } else {
            // The orientation comes from the ad data and is applied before any views are created.
            OrientationUtils.setOrientation(activity, AdOrientation.fromHeader(data.creatve_orienation));

            FrameLayout rootContainer            = new FrameLayout(activity);

            view = new AdCloseView(activity);
            view.setBackgroundColor(Color.parseColor("#000000"));
            // Closing finishes the host activity; the null check covers a presenter whose activity
            // reference is gone.
            view.setOnCloseListener(new AdCloseView.OnCloseListener() {
                @Override
                public void onClose() {
                    if(activity != null) {
                        activity.finish();
                    }
                }
            });
            adView = (BaseAdView) AdViewFactory.create(activity, data, AdFormat.INTERSTITIAL);
            // If the factory returns no view, the activity finishes without any content being set.
            if(adView == null) {
                if (activity != null) {
                    activity.finish();
                }
            } else {
                // The listener is attached before render so that callbacks raised while rendering
                // reach it.
                adView.setAdViewListener(adViewListener);
                adView.render(data.response_data);
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);

                layoutParams.gravity = Gravity.CENTER;

                view.addView(adView, layoutParams);

                infoButton = new ImageView(view.getContext());
                Drawable infoDrawable = ExelbidImage.PRIVACY_INFORMATION_ICON.createDrawable(view.getContext());
                infoButton.setImageDrawable(infoDrawable);
                // The privacy icon opens a fixed page with ACTION_VIEW in a new task, outside this
                // activity.
                infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("http://www.adinfo.example/info");
                        Intent it  = new Intent(Intent.ACTION_VIEW,uri);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(it);
                    }
                });

                // The icon is a 20 dp square, and its end and bottom margins are a quarter of its
                // pixel size; e.g. if dpToPx returns 40, the margins are 10 px.
                final int infoButtonSize = DisplayUtils.dpToPx(20.0f, activity);
                layoutParams = new FrameLayout.LayoutParams(infoButtonSize, infoButtonSize, Gravity.END | Gravity.BOTTOM);
                layoutParams.setMargins(0, 0, infoButtonSize / 4, infoButtonSize  / 4);
                view.addView(infoButton, layoutParams);

                // The closable container fills the root, and the ad inside it stays centred at its
                // own size.
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                rootContainer.addView(view, layoutParams);
                activity.setContentView(rootContainer);
            }
        }
    }


    public void destroy() {

        if (view != null) {
            view.removeAllViews();
        }

        if (adView != null) {
            adView.destroy();
        }

        if (activity != null && identifier != -1) {
            Intent broadcastIntent = new Intent("com.altelin.exelbid.interstitial.dismiss");
            broadcastIntent.putExtra("Identifier", identifier);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Forwards the ad view's shown and click events as local broadcasts keyed by identifier; the
     * clicked URL is not passed on.
     */
    private AdViewListener2 adViewListener = new AdViewListener2() {
        @Override
        public void onAdShown(View view) {
            if (activity != null && identifier != -1) {
                Intent broadcastIntent = new Intent("com.altelin.exelbid.interstitial.show");
                broadcastIntent.putExtra("Identifier", identifier);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
            }
        }

        @Override
        public void onAdClicked(View view, String url) {
            if (activity != null && identifier != -1) {
                Intent broadcastIntent = new Intent("com.altelin.exelbid.interstitial.click");
                broadcastIntent.putExtra("Identifier", identifier);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
            }
        }
    };

    /**
     * These lifecycle hooks are empty and do nothing when the host forwards its callbacks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}


    public void onResume() {}


    public void onPause() {}
}
