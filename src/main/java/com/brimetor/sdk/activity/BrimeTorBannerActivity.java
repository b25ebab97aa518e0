/*
 * Shows a rotating banner ad fed by several ad networks that a shared config bean enables.
 * initData loads the bean and builds an order array of "letter=seconds" entries, taken either from
 * the config or with 30 seconds for each enabled network. initBrowserBannerAd starts each enabled
 * network and, after six seconds, starts adViewSwitchByConfig, which repeatedly shows the next
 * loaded network in order and reschedules itself for that entry's seconds. Networks join adMap in
 * onReceivedAd and leave it in onFailedToReceiveAd. checkBanner sets the global
 * Config.BROWSER_BANNER_BANED from a stored stop time and hides the banner while it is set.
 */
package com.brimetor.sdk.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brimetor.sdk.config.Config;
import com.brimetor.sdk.config.Config.AD_TYPE;
import com.brimetor.sdk.instance.ActivityDB;
import com.brimetor.sdk.instance.BrimeTorBean;
import com.brimetor.sdk.kits.LogKit;
import com.brimetor.sdk.kits.ToolKit;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class BrimeTorBannerActivity extends BrimeTorBaseBannerSdkActivity {
	/**
	 * Static, so it outlives a single instance; set to null when the config is unusable, which
	 * initBrowserBannerAd checks before doing anything.
	 */
	private static BrimeTorBean brimeTorBean;

	private int browserLastBannerTypeId;
	private int admobFailCount;
	private int webFailCount;
	private int caulyFailCount;
	private int focusFailCount;
	private int inmobiFailCount;
	private String browser_admob_id;
	private String browser_inmobi_id;
	private String browser_admob_key;
	private String browser_focus_key;
	private String browser_web_url;
	private String browser_cauly_key;
	private long browser_inmobi_key;

	private final int MAX_FAIL = 5;
	private boolean isCheckBrowserBannerClose;
	private boolean isCheckBrowserBannerCloseTime;
	private boolean isCheckBrowserOrderConfig;
	/**
	 * Each entry pairs a network letter, matched against adMap keys, with the seconds to wait
	 * after showing it, e.g. "A=30".
	 */
	private String[] browserOrderArray;
	private boolean isFirstLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initBrowserBannerAd();
	}

	@Override
	protected void bannerStatusReload() {
		super.bannerStatusReload();
		ToolKit.sendCustomBroadcast(this, "CONSTANT_BANNER_STOP_TIME");
		// Stores the current time as the stop time, so checkBanner re-evaluates against a fresh
		// value.
		if (isCheckBrowserBannerClose) {
			ToolKit.setConfigString(this, "CONSTANT_BANNER_STOP_TIME", ToolKit.getNowTime());
			checkBanner();
		}
	}

	private void initData() {
		adMap = new HashMap<String, AD_TYPE>();
		try {
			brimeTorBean = ActivityDB.getInstance().getConfigBean();
			if (brimeTorBean == null) {
				String data = ToolKit.getConfigString(this, "CONSTANT_SDK_CONFIG");
				if (data.equalsIgnoreCase("")) {
					// finish() does not end this method; the null and error check below is what
					// stops setup.
					finish();
				}
				BrimeTorBean bean = new BrimeTorBean().getBean(data);
				ActivityDB.getInstance().setConfigBean(bean);
				brimeTorBean = ActivityDB.getInstance().getConfigBean();
			}
			// Error codes 1, 3 and 4 all abort setup.
			if (brimeTorBean == null || brimeTorBean.getError() == 4 || brimeTorBean.getError() == 3		|| brimeTorBean.getError() == 1) {
				LogKit.i("Full Init Stop:Null/Block/Package/Identity");
				finish();
				brimeTorBean = null;
				return;
			}

			if (brimeTorBean.isCheckBrowserCaulyBannerAd()) {
				browser_cauly_key = brimeTorBean.getBrowser_cauly_banner_key();
			}
			if (brimeTorBean.isCheckBrowserInMoBiBannerAd()) {
				browser_inmobi_id = brimeTorBean.getBrowser_inmobi_banner_id();
				// A non-numeric key throws here; the empty catch then skips everything after it,
				// including the order array and checkBanner.
				browser_inmobi_key = Long.parseLong(brimeTorBean.getBrowser_inmobi_banner_key());
			}
			if (brimeTorBean.isCheckBrowserAdmobBannerAd()) {
				browser_admob_id = brimeTorBean.getBrowser_admob_banner_id();
				browser_admob_key = brimeTorBean.getBrowser_admob_banner_key();
			}

			if (brimeTorBean.isCheckBrowserFocusBannerAd()) {
				browser_focus_key = brimeTorBean.getBrowser_focus_banner_key();
			}

			if (brimeTorBean.isCheckBrowserWebBannerAd()) {
				browser_web_url = brimeTorBean.getBrowser_web_banner_url();
			}

			isCheckBrowserOrderConfig = brimeTorBean.isCheckBrowserBannerByConfig();
			isCheckBrowserBannerClose = brimeTorBean.isCheckBrowserBannerClose();
			isCheckBrowserBannerCloseTime = brimeTorBean.isCheckBrowserBannerCloseTime();
			if (isCheckBrowserOrderConfig) {
				browserOrderArray = brimeTorBean.getBrowser_banner_order().split(":");
			} else {
				// Default order: every enabled network gets 30 seconds, and the list is split on
				// ":" below, the same as the configured order.
				String genStr = "";
				if (brimeTorBean.isCheckBrowserCaulyBannerAd()) {
					genStr = ToolKit.appendToList(genStr, "C=30");
				}
				if (brimeTorBean.isCheckBrowserInMoBiBannerAd()) {
					genStr = ToolKit.appendToList(genStr, "I=30");
				}
				if (brimeTorBean.isCheckBrowserAdmobBannerAd()) {
					genStr = ToolKit.appendToList(genStr, "A=30");
				}
				if (brimeTorBean.isCheckBrowserFocusBannerAd()) {
					genStr = ToolKit.appendToList(genStr, "F=30");
				}
				if (brimeTorBean.isCheckBrowserWebBannerAd()) {
					genStr = ToolKit.appendToList(genStr, "W=30");
				}
				browserOrderArray = genStr.split(":");
			}

			checkBanner();
		} catch (Exception e) {
		}
	}

	private void checkBanner() {
		// An empty stop time means not banned. With a close time, the ban lasts until
		// ToolKit.isTimeOut reports it expired, and then the stored time is cleared. Without one,
		// the ban lasts while the stored time starts with ToolKit.getDay().
		if (isCheckBrowserBannerClose) {
			String data = ToolKit.getConfigString(this, "CONSTANT_BANNER_STOP_TIME");
			if (isCheckBrowserBannerCloseTime) {
				long time = Long.parseLong(brimeTorBean.getBrowser_banner_close_time());
				if (data.equalsIgnoreCase("")) {
					Config.BROWSER_BANNER_BANED = false;
					showBannerClose();
				} else {
					LogKit.i("check:" + ToolKit.isTimeOut(data, ToolKit.getNowTime(), time));
					if (ToolKit.isTimeOut(data, ToolKit.getNowTime(), time)) {
						ToolKit.setConfigString(this, "CONSTANT_BANNER_STOP_TIME", "");
						showBannerClose();
						Config.BROWSER_BANNER_BANED = false;
					} else {
						Config.BROWSER_BANNER_BANED = true;
						hideBannerClose();
					}
				}
			} else {
				if (data.equalsIgnoreCase("")) {
					Config.BROWSER_BANNER_BANED = false;
					showBannerClose();
				} else if (data.startsWith(ToolKit.getDay())) {
					Config.BROWSER_BANNER_BANED = true;
					hideBannerClose();
				} else {
					ToolKit.setConfigString(this, "CONSTANT_BANNER_STOP_TIME", "");
					showBannerClose();
					Config.BROWSER_BANNER_BANED = false;
				}
			}
		}
	}

	private void initBrowserBannerAd() {
		// initData may have finished the activity without a usable config
		if (brimeTorBean == null) {
			return;
		}
		isFirstLoad = true;
		browserLastBannerTypeId = 0;
		LogKit.i("init Browser banner................");
		if (brimeTorBean.isCheckBrowserInMoBiBannerAd()) {
			initInmobiAd(browser_inmobi_id, browser_inmobi_key);
		}
		if (brimeTorBean.isCheckBrowserAdmobBannerAd()) {
			initAdMobAd(browser_admob_id, browser_admob_key);
		}

		if (brimeTorBean.isCheckBrowserFocusBannerAd()) {
			initFocusAd(browser_focus_key);
		}

		if (brimeTorBean.isCheckBrowserWebBannerAd()) {
			initWebAd(browser_web_url);
		}

		if (brimeTorBean.isCheckBrowserCaulyBannerAd()) {
			initCaulyAd(browser_cauly_key);
		}
		// The first rotation waits six seconds so the networks can report loads. If the banner is
		// banned at that moment, no rotation loop starts at all.
		scheduler.schedule(new Runnable() {
			public void run() {
				if (!Config.BROWSER_BANNER_BANED) {
					adViewSwitchByConfig();
				}
			}
		}, 6, TimeUnit.SECONDS);
	}

	@Override
	protected void onReceivedAd(AD_TYPE adType) {
		super.onReceivedAd(adType);
		adMap.put(ToolKit.getAdTypeLetter(adType), adType);
		LogKit.i("Add Type:" + adType);
		if (!ToolKit.isNetworkConnected(this)) {
			LogKit.i("No Network");
		} else if (isFirstLoad && !Config.BROWSER_BANNER_BANED) {
			// Only the first received ad is shown at once; later ones wait for the rotation.
			isFirstLoad = false;
			adViewSwitch(adType);
		}
	}

	private void adViewSwitchByConfig() {
		// With zero or one loaded network the method returns without rescheduling, so the rotation
		// ends for good.
		if (adMap.size() > 1) {
			LogKit.i("AD Size:" + adMap.size());
			int shouldWaitTime = 0;
			if (browserLastBannerTypeId >= browserOrderArray.length) {
				browserLastBannerTypeId = 0;
			}
			LogKit.i("browserLastBannerTypeId:" + browserLastBannerTypeId + " browserOrderArray:" + browserOrderArray.length);
			try {
				for (int i = 0; i < browserOrderArray.length; i++) {
					browserLastBannerTypeId %= browserOrderArray.length;
					if (browserOrderArray[i].split("=").length == 2) {
						String adId = browserOrderArray[browserLastBannerTypeId].split("=")[0];
						shouldWaitTime = Integer.parseInt(browserOrderArray[browserLastBannerTypeId].split("=")[1]);
						AD_TYPE adType = adMap.get(adId);
						browserLastBannerTypeId++;
						if (adType != null) {
							Message msg = new Message();
							msg.obj = adType;
							// The message goes through the Handler because this runs on a
							// scheduler thread, and the handler runs adViewSwitch on the thread
							// that created it.
							showAdHandler.sendMessage(msg);
							break;
						}
					}
				}
			} catch (Exception e) {
			}

			// Waits for the seconds of the last entry examined, or 0 when no entry had the
			// letter=seconds form.
			scheduler.schedule(new Runnable() {
				public void run() {
					adViewSwitchByConfig();
				}
			}, shouldWaitTime, TimeUnit.SECONDS);
		}
	}

	@Override
	protected void onFailedToReceiveAd(AD_TYPE adType) {
		super.onFailedToReceiveAd(adType);
		// Rotation skips this network until it loads again.
		adMap.remove(ToolKit.getAdTypeLetter(adType));
		LogKit.i("remove:" + adMap.size());
	}

	/**
	 * Keyed by ToolKit.getAdTypeLetter, and static, so it is shared across instances.
	 */
	private static HashMap<String, AD_TYPE> adMap;

	/**
	 * 转换显示广告界面
	 */
	@SuppressLint("HandlerLeak")
	private final Handler showAdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AD_TYPE typeAd = (AD_TYPE) msg.obj;
			adViewSwitch(typeAd);
			LogKit.i("Swicth:" + typeAd);
		}
	};
}
