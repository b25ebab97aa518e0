/*
 * Starts native ad requests. The caller sets the public mediaKey, adListener, loadMode and
 * isHouseAd fields, then calls loadAd. The request URL is chosen by loadMode, packed with the
 * type, product and listener into a JSONObject, and handed to the shared RtbRequester. Failures
 * before that point go to the listener as error codes 0, 100 or 200.
 */
package com.rentanix.adlib.rtb;

import android.content.Context;
import android.util.Log;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.nativead.NativeAdListener;
import com.rentanix.adlib.platform.AdlibPlatform;
import com.rentanix.adlib.util.LogUtil;

import org.json.JSONObject;

/**
 * 네이티브 광고를 생성하기 위한 클래스입니다.
 */
public final class NativeAdLoader {

	private Context context = null;
	public String	mediaKey = null;
	public NativeAdListener adListener = null;
	/**
	 * 0 uses the native URL, 1 the demo URL with a built-in fallback; any other value keeps the
	 * native URL read first in loadAd.
	 */
	public int loadMode = 0;
	public boolean isHouseAd = false;

	/**
	 * With a null context it logs and returns, leaving context null. Otherwise it sets the shared
	 * RtbRequester's context, so the most recently created loader decides it.
	 */
	private NativeAdLoader(Context context, byte unused) {
		if(context == null) {
			Log.e("ADLIB_SDK", "Context cannot be null.");
			return;
		}
		this.context = context;
		this.mediaKey = null;

		RtbRequester.getInstance().context = this.context;
	}

	public NativeAdLoader(Context context) {
		this(context, (byte) 0);
	}

	/**
	 * 설정된 Mediakey 를 이용하여 광고를 요청합니다.
	 * 이 메소드 호출 전에 반드시 adListener 를 먼저 설정해야 합니다.
	 *
	 * @param type 요청할 광고 데이터 형태
	 * @param prod 요청할 광고 종류
	 */
	public final void loadAd(int type, int prod) {

		// The listener is checked first because every later outcome, success or error, is reported
		// through it.
		if(adListener == null) {
			Log.e("ADLIB_SDK", "You must set ad listener before loading an ad.");
			return;
		}

		try {

			String req = AdlibPlatform.getInstance().serverConfig.getNativeUrl();
			switch(loadMode) {
				case 0:
					req = AdlibPlatform.getInstance().serverConfig.getNativeUrl();
					break;
				case 1:
					req = AdlibPlatform.getInstance().serverConfig.getNativeDemoUrl();
					if(req == null)
						req = "http://ads.example/ad/native/demo";
					break;
			}

			// A missing or empty URL is reported as onError(0) and no request is made.
			if(req == null || req.equals("")) {
				adListener.onError(0);
				return;
			}

			JSONObject		jobj	= new JSONObject();
			// The listener object itself travels in the JSON, so RtbRequester can call back on it.
			jobj.put("adListener", this.adListener);
			jobj.put("url", req);
			jobj.put("mediaKey", this.mediaKey);
			jobj.put("type", type);
			jobj.put("prod", prod);
			jobj.put("isHouseAd", isHouseAd);

			LogUtil.getInstance().debug(this.getClass(), "isInitializedConfig() : "+AdlibPlatform.getInstance().isInitializedConfig(this.context, this.mediaKey));
			// If the platform config is not initialised for this media key, only demo mode
			// (loadMode 1) still sends the request; other modes get onError(0).
			if(AdlibPlatform.getInstance().isInitializedConfig(this.context, this.mediaKey))
			RtbRequester.getInstance().requestAd(jobj);
			else {
				if (this.loadMode == 1)
					RtbRequester.getInstance().requestAd(jobj);
				else
					adListener.onError(0);
			}
		} catch(Exception e) {
			// Any exception while building or sending the request becomes onError(100) and is
			// logged.
			adListener.onError(100);
			LogUtil.getInstance().error(this.getClass(), e);
		}
	}

	public final void loadDefaultAd() {

		// Requests type 2, prod 2 when native ads are enabled. Otherwise it reports onError(200)
		// directly, so adListener must already be set.
		if(AdlibConfig.getInstance().nativeAdEnabled) {

			this.loadAd(2,2);

		} else {

			adListener.onError(200);

		}

	}

}
