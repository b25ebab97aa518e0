/*
 * Shows a stored keyword banner ad of the "neov" provider inside a keyboard view and reports the
 * outcome to a listener. showAdView reads the stored ad from KeywordADManager. When the ad's
 * live-check time is due, it first requires a non-zero platform ratio in the ad config and then
 * asks NeovAdClient, asynchronously, whether the ad is still live. showKeywordAd parses the ad's
 * JSON and hands it to the inner BannerView, which fills the container's icon, title and click
 * target. The single instance keeps the latest container and listener in fields, so a later
 * showAdView call also receives the result of an earlier pending check.
 */
package com.obdevan.keyboard.finead.neov;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevan.keyboard.d.Logger;
import com.obdevan.keyboard.d.ResourceHelper;
import com.obdevan.keyboard.finead.FineADKeyboardManager;
import com.obdevan.keyboard.finead.data.AdConfig;
import com.obdevan.keyboard.finead.keyword.BaseKeywordAdHelper;
import com.obdevan.keyboard.finead.keyword.KeywordADLiveCheckListener;
import com.obdevan.keyboard.finead.keyword.KeywordADManager;
import com.obdevan.keyboard.finead.keyword.data.KeywordADData;
import com.obdevan.keyboard.finead.keyword.data.NeovBannerData;
import com.obdevan.keyboard.finead.keyword.realtime.RKADDB;
import com.obdevan.keyboard.finead.keyword.realtime.data.RKAdConfig;
import com.obdevan.keyboard.finead.keyword.view.CircleImageView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class NeovBannerAd extends BaseKeywordAdHelper {

    /**
     * Created lazily under instanceLock from the application context, so the shared instance keeps
     * only that context.
     */
    private static NeovBannerAd sInstance = null;
    private static Object instanceLock = new Object();

    public static NeovBannerAd getInstance(Context context) {
        synchronized (instanceLock) {
            if (sInstance == null) {
                sInstance = new NeovBannerAd(context.getApplicationContext());
            }

            return sInstance;
        }
    }

    /**
     * Replaced on every showAdView call, and notifyLoaded and the live-check callback read it when
     * they run, so results go to the most recent caller.
     */
    private NeovLoadListener listener;

    private NeovBannerAd(Context context) {
        super(context);
    }

    public void showAdView(final ViewGroup view, final NeovLoadListener listener) {
        Logger.e(null, "Neov showAdView");
        this.adContainer = view;
        this.listener = listener;

        try {
            final KeywordADManager manager = KeywordADManager.getInstance(context);
            final KeywordADData data = manager.getKeywordADData("neov");
            // No stored ad for the provider means nothing to show, and the listener hears false at
            // once.
            if (null == data) {
                notifyLoaded(false);
            } else {
                boolean isNeovActive = true;

                // Only a due live check runs the service check below; an ad whose check time still
                // lies ahead is shown straight away without consulting the ad config.
                if (needsLiveCheck(data)) {
                    try {
                        isNeovActive = isActiveNeovService();

                        // A zero platform ratio stops here with false, before any network check
                        // starts.
                        if (!isNeovActive) {
                            notifyLoaded(false);
                            return;
                        }

                        //검색어 활성화 체크 필요시
                        NeovAdClient.getInstance(context).doADLiveCheck(new KeywordADLiveCheckListener() {
                            @Override
                            public void onKeywordADLiveCheck(boolean result) {
                                final KeywordADManager manager = KeywordADManager.getInstance(context);
                                // A live ad is shown and its next check time is moved forward
                                // through the manager; a dead one is deleted from storage and
                                // reported as false.
                                if (result) {
                                    showKeywordAd(data);

                                    manager.updateKeywordADDataLiveCheckTime(data, "keyword");
                                } else {
                                    manager.deleteKeywordADData(data, "keyword");
                                    notifyLoaded(false);
                                }
                            }
                        }, data);
                    } catch (Exception e) {
                        // Reached when starting the check throws; the failure is reported and
                        // logged.
                        notifyLoaded(false);
                        e.printStackTrace();
                    }
                } else {
                    showKeywordAd(data);
                }

                Logger.e(null, "showBanner:Neov");
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyLoaded(false);
        }
    }

    /**
     * Parses the stored JSON into banner fields. Malformed or null ad_data leaves bannerData null,
     * which reports failure.
     */
    private void showKeywordAd(final KeywordADData data) {
        NeovBannerData bannerData = null;

        try {
            Logger.e(null, "doShowAD : " + data.ad_data);

            Gson gson = new Gson();
            bannerData = gson.fromJson(data.ad_data, NeovBannerData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == bannerData) {
            notifyLoaded(false);
        } else {
            // BannerView works on the container itself, so the container must already hold the
            // banner layout's views.
            BannerView adView = new BannerView(adContainer);
            adView.setData(bannerData);
            // Without a listener the banner is still filled, but success is neither reported nor
            // counted as an exposure.
            if (null != listener) {

                notifyLoaded(true);

                //애드뷰 노출 완료
                KeywordADManager.getInstance(context).onExposureAD(data, "keyword");
            }
        }
    }

    /**
     * Exceptions from the listener are caught here rather than reaching showAdView or the
     * live-check callback.
     */
    private void notifyLoaded(boolean result) {
        try {
            if (null != listener) {
                listener.onNeovLoaded(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any non-zero platformRatio counts as active, negative values included. A ratio of 0 gives
     * false, and so does a missing config or neov section, whose NullPointerException is caught.
     */
    public boolean isActiveNeovService() {
        FineADKeyboardManager manager = FineADKeyboardManager.getInstance(context);
        AdConfig config = manager.getAdConfig();

        boolean isActive = false;

        try {
            if (config.neov.platformRatio != 0) {
                isActive = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isActive;
    }

    /**
     * Same rule as isActiveNeovService, but on the per-ad config stored in RKADDB under adId. When
     * no config comes back, the dereference throws inside the try and the result is false.
     */
    public boolean isRKADActiveNeovService(String adId) {
        RKAdConfig config = RKADDB.getInstance(context).getADConfig(adId);

        boolean isActive = false;

        try {
            if (config.neov.platformRatio != 0) {
                isActive = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isActive;
    }

    /**
     * A check is due once the stored next-check time is at or before now; a stored 5,000 ms
     * against a current 5,000 ms is already due. Null data never needs one.
     */
    private boolean needsLiveCheck(KeywordADData data) {
        boolean liveCheck = false;
        if (null != data) {
            Logger.e(null, "mKeywordADData.toString : " + data.toString());
            Logger.e(null, "mKeywordADData.contentProvider : " + data.contentProvider);
            Logger.e(null, "mKeywordADData.contentLiveCheckTime : " + data.contentLiveCheckTime);

            Logger.e(null, "System.currentTimeMillis() : " + System.currentTimeMillis());

            if (data.contentLiveCheckTime <= System.currentTimeMillis())
                liveCheck = true;
        }

        return liveCheck;
    }

    /**
     * Binds one parsed banner to four views found in the container by resource name through
     * ResourceHelper.
     */
    class BannerView {
        private Context context;
        private View view;

        private LinearLayout linkTarget;
        private CircleImageView icon;
        private TextView iconText;
        private TextView titleText;

        /**
         * If the container lacks one of the ids, findViewById gives null and the later use in
         * setData throws into its catch.
         */
        public BannerView(View view) {
            context = view.getContext();
            this.view = view;

            ResourceHelper res = ResourceHelper.createInstance(context);
            linkTarget = (LinearLayout) this.view.findViewById(res.id.get("ll_link_target"));
            icon = (CircleImageView) this.view.findViewById(res.id.get("iv_icon"));
            iconText = (TextView) this.view.findViewById(res.id.get("tv_icon"));
            titleText = (TextView) this.view.findViewById(res.id.get("tv_title"));
        }

        /**
         * The shared Picasso instance loads the image, and this load's callback belongs to this
         * banner only. A failed image load falls back to the initial-letter icon, as does an empty
         * thumbnail.
         */
        public void setData(final NeovBannerData banner) {

            try {
                final String text = banner.getContent();
                if (!TextUtils.isEmpty(banner.thumbnail)) {
                    icon.setVisibility(View.VISIBLE);
                    iconText.setVisibility(View.GONE);
                    Picasso.with(context).load(banner.thumbnail).into(icon, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                            showInitialIcon(text);
                        }
                    });
                } else {
                    showInitialIcon(text);
                }

                // Empty content leaves the title view with whatever it showed before.
                if (!TextUtils.isEmpty(text))
                    showTitle(titleText, text);

                linkTarget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click passes the provider, the banner's ad key and its click URL to
                        // the base helper's onAdClick.
                        onAdClick("neov", banner.adkey, banner.click_url, "keyword");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public View getView() {
            return view;
        }

        /**
         * Empty text changes nothing, so after a failed image load the image view stays visible.
         */
        private void showInitialIcon(String text) {
            if (!TextUtils.isEmpty(text)) {
                icon.setVisibility(View.GONE);
                iconText.setVisibility(View.VISIBLE);
                iconText.setText(text.substring(0, 1));

                //아이콘 배경 랜덤 적용 (1~4번 아이콘 배경 사용 가능)
                ResourceHelper res = ResourceHelper.createInstance(context);
                int[] backgrounds = {
                        res.drawable.get("libkbd_initial_bg_1"),
                        res.drawable.get("libkbd_initial_bg_2"),
                        res.drawable.get("libkbd_initial_bg_3"),
                        res.drawable.get("libkbd_initial_bg_4"),
                };
                Random rand = new Random();
                // nextInt(4) gives 0 to 3, so any of the four backgrounds can come up, and the
                // pick may differ on each call.
                iconText.setBackgroundResource(backgrounds[rand.nextInt(backgrounds.length)]);
            }
        }
    }

    /**
     * Called with true once a banner has been bound, and with false when data, config, live check
     * or parsing fails.
     */
    public interface NeovLoadListener {
        void onNeovLoaded(boolean result);
    }

}
