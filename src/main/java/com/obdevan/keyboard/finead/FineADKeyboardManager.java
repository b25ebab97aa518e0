package com.obdevan.keyboard.finead;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obdevan.keyboard.d.ResourceHelper;
import com.obdevan.keyboard.finead.data.AdConfig;
import com.obdevan.keyboard.finead.data.AdConfigurationSet;
import com.obdevan.keyboard.finead.data.KeyboardConfiguration;
import com.obdevan.keyboard.finead.mkloud.MKloudAdHelper;
import com.obdevan.keyboard.finead.neov.NeovBannerAd;
import com.obdevan.keyboard.finead.onnuri.OnnuriBannerAd;
import com.obdevan.keyboard.finead.plan11.Plan11Helper;
import com.obdevan.keyboard.finead.realclick.RealclickSSPHelper;
import com.obdevan.keyboard.finead.valuepotion.ValuePotionHelper;
import com.obdevan.keyboard.keyboard.config.RemoteConfig;

import java.util.Random;

/**
 * The keyboard's ads: the ad switch, the settings the keyboard shows, the ad configuration (from
 * the keyboard's RemoteConfig) and the ad bar, which shows the ad of one network picked by the
 * configured ratios.
 */
public class FineADKeyboardManager {
    private static FineADKeyboardManager instance;

    public static synchronized FineADKeyboardManager getInstance(Context context) {
        if (instance == null)
            instance = new FineADKeyboardManager(context.getApplicationContext());
        return instance;
    }

    /** The networks that can fill the ad bar, in the order of AdConfig. */
    private static final String[] NETWORKS = {"realClickSSP", "neov", "plan11", "valuePotion", "mkloud", "altelin"};

    private final Context context;
    private final SharedPreferences prefs;
    private final Random random = new Random();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean adBarLoading;

    private FineADKeyboardManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("libkbd_finead", Context.MODE_PRIVATE);
    }

    /** The banner platforms of the remote configuration, or null when there is none. */
    public AdConfig getAdConfig() {
        AdConfigurationSet set = RemoteConfig.getInstance(context).getAdConfigurationSet();
        if (set == null || set.getAdConfigurationUnits() == null || set.getAdConfigurationUnits().banner == null)
            return null;
        return set.getAdConfigurationUnits().banner.platforms;
    }

    public KeyboardConfiguration getKeyboardConfiguration() {
        KeyboardConfiguration configuration = RemoteConfig.getInstance(context).getKeyboardConfiguration();
        return configuration != null ? configuration : new KeyboardConfiguration();
    }

    public boolean getNotifyWindowMenu(boolean defValue) {
        return prefs.getBoolean("notify_window_menu", defValue);
    }

    public void setNotifyWindowMenu(boolean show) {
        prefs.edit().putBoolean("notify_window_menu", show).apply();
    }

    public String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The ad switch (off in non-commercial mode); kept in the prefs. */
    public void setShowAD(boolean show) {
        prefs.edit().putBoolean("show_ad", show).apply();
    }

    public boolean isShowAD() {
        return prefs.getBoolean("show_ad", true);
    }

    /**
     * Fills the ad bar with the ad of a network picked by the configured ratios; the bar shows once
     * that ad has loaded and stays hidden when it has none. A bar that shows an ad, or is loading
     * one, is left as it is. Ads off or no configuration: the bar is hidden.
     */
    public void showAdBar(final ViewGroup adBar) {
        AdConfig config = getAdConfig();
        if (!isShowAD() || config == null) {
            adBar.setVisibility(View.GONE);
            return;
        }
        if (adBarLoading || adBar.getVisibility() == View.VISIBLE)
            return;
        String network = pickNetwork(config);
        if (network == null)
            return;
        adBarLoading = true;
        ResourceHelper res = ResourceHelper.createInstance(context);
        adBar.removeAllViews();
        if ("neov".equals(network) || "plan11".equals(network))
            adBar.addView(res.inflateLayout("libkbd_ad_keyword"));
        else if (!"altelin".equals(network))
            adBar.addView(res.inflateLayout("libkbd_ad_web"));
        try {
            if ("neov".equals(network)) {
                NeovBannerAd.getInstance(context).showAdView(adBar, new NeovBannerAd.NeovLoadListener() {
                    @Override
                    public void onNeovLoaded(boolean result) {
                        onAdBarLoaded(adBar, result);
                    }
                });
            } else if ("plan11".equals(network)) {
                Plan11Helper.getInstance(context).showAdView(adBar, new Plan11Helper.Plan11Listener() {
                    @Override
                    public void onLoaded(boolean isLoaded) {
                        onAdBarLoaded(adBar, isLoaded);
                    }
                });
            } else if ("mkloud".equals(network)) {
                MKloudAdHelper.getInstance(context).showAdView(adBar, new MKloudAdHelper.OnMKloudAdLoadedListener() {
                    @Override
                    public void onMKloudHelperAdLoaded(boolean isAdLoaded) {
                        onAdBarLoaded(adBar, isAdLoaded);
                    }
                });
            } else if ("realClickSSP".equals(network)) {
                RealclickSSPHelper.getInstance(context).showAdView(adBar, new RealclickSSPHelper.RealclickSSPListener() {
                    @Override
                    public void onRealclickSSPHelperAdLoaded(boolean isLoaded) {
                        onAdBarLoaded(adBar, isLoaded);
                    }
                });
            } else if ("valuePotion".equals(network)) {
                ValuePotionHelper.getInstance(context).showAdView(adBar, new ValuePotionHelper.ValuePotionListener() {
                    @Override
                    public void onValuePotionHelperAdLoaded(boolean isLoaded) {
                        onAdBarLoaded(adBar, isLoaded);
                    }
                });
            } else {
                OnnuriBannerAd.getInstance(context).showAdView(adBar, new OnnuriBannerAd.BannerLoadListener() {
                    @Override
                    public void onAdLoaded(boolean result) {
                        onAdBarLoaded(adBar, result);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            onAdBarLoaded(adBar, false);
        }
    }

    /** Results can come from other threads (network callbacks): the bar is changed on the main thread. */
    private void onAdBarLoaded(final ViewGroup adBar, final boolean loaded) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adBarLoading = false;
                adBar.setVisibility(loaded && isShowAD() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** A network with a ratio above 0, with the chance of its ratio among them; null if none. */
    private String pickNetwork(AdConfig config) {
        int[] ratios = {
                config.realClickSSP != null ? config.realClickSSP.platformRatio : 0,
                config.neov != null ? config.neov.platformRatio : 0,
                config.plan11 != null ? config.plan11.platformRatio : 0,
                config.valuePotion != null ? config.valuePotion.platformRatio : 0,
                config.mkloud != null ? config.mkloud.platformRatio : 0,
                config.altelin != null ? config.altelin.platformRatio : 0};
        int sum = 0;
        for (int ratio : ratios)
            sum += Math.max(ratio, 0);
        if (sum == 0)
            return null;
        int pick = random.nextInt(sum);
        for (int i = 0; i < ratios.length; i++) {
            pick -= Math.max(ratios[i], 0);
            if (pick < 0)
                return NETWORKS[i];
        }
        return null;
    }
}
