/*
 * Supplies a device advertising ID, looked up once and then cached in KeyboardConfig under
 * "libkbd_option_google_adid". A lazily created singleton bound to the application context reads
 * the cached value when it is built. If that value is non-empty, loadGoogleAdId reports it at once
 * on the caller's thread. Otherwise it looks the ID up on a background thread, falls back to a
 * random UUID, stores the result and calls back from that thread.
 */
package com.obdevan.keyboard.d;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obdevan.keyboard.keyboard.config.KeyboardConfig;

import java.util.UUID;

/**
 * Google Ad Id 를 가져오는 클래스
 *
 */
public class AdIdProvider
{
	private static Object lock = new Object();
	private static AdIdProvider instance = null;
	
	public static AdIdProvider getInstance(Context context)
	{
		// The lock makes concurrent first calls share one instance, and keeping only the
		// application context avoids holding an Activity that was passed in.
		synchronized (lock)
		{
			if (instance == null)
				instance = new AdIdProvider(context.getApplicationContext());
			
			return instance;
		}
	}
	
	private Context appContext;
	private String adId;
	
	private AdIdProvider(Context appContext)
	{
		this.appContext = appContext;
		
		KeyboardConfig config = KeyboardConfig.getInstance(appContext);
		adId = config.getString("libkbd_option_google_adid", "");
	}
	
	public void loadGoogleAdId(final AdIdCallback callback)
	{
		if (!TextUtils.isEmpty(adId))
		{
			notifyCallback(callback);
		}
		else
		{
			// AsyncTask.execute runs the Runnable on AsyncTask's default serial executor, so on
			// this path the callback fires off the main thread.
			AsyncTask.execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						AdvertisingIdHelper.AdvertisingIdInfo info = AdvertisingIdHelper.getAdvertisingIdInfo(appContext);
						adId = info != null ? info.getId() : null;
						
						if (TextUtils.isEmpty(adId))
							adId = generateUuid();
						
						persistAdId();
						notifyCallback(callback);
					}
					catch (Exception x)
					{
						// Any failure of the lookup also falls back to a random UUID, so the value
						// handed to the callback here is non-empty.
						adId = generateUuid();
						persistAdId();
						notifyCallback(callback);
					}
				}
			});
		}
	}
	
	private void persistAdId()
	{
		if (!TextUtils.isEmpty(adId))
		{
			KeyboardConfig config = KeyboardConfig.getInstance(appContext);
			config.setString("libkbd_option_google_adid", adId);
		}
	}
	
	private String generateUuid()
	{
		return UUID.randomUUID().toString();
	}
	
	private void notifyCallback(AdIdCallback callback)
	{
		if (callback != null)
			callback.onGoogleAdIdLoaded(adId);
	}
	
	public interface AdIdCallback
	{
		void onGoogleAdIdLoaded(String adId);
	}
}
