/*
 * Keeps one process-wide SDK object that fetches the Google advertising ID on a background thread
 * and then obtains the ad configuration through ImageCache, caching the AdResponse for the views.
 * initialize runs fetchGoogleAdId off the main thread and handleGoogleAdId on it. Once adResponse
 * is set, later initialize calls report success straight away without another request.
 * getAdResponse, getGoogleAdId and getUsableChannels read that cached state, so they are
 * meaningful only after a successful init.
 */
package kr.solbedor.sdk.core;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import kr.solbedor.api.model.AdResponse;
import kr.solbedor.api.model.Channel;
import kr.solbedor.image.cache.ImageCache;
import kr.solbedor.image.cache.ImageCallback;
import kr.solbedor.sdk.config.SdkConstants;
import kr.solbedor.sdk.util.SdkUtils;

public class SolbedorSdk {

    /**
     * Gates SdkUtils.logDebug output; it is separate from SdkConstants.debugEnabled, which gates
     * toasts.
     */
    public static boolean debugEnabled = false;

    private Context context = null;
    private AdResponse adResponse = null;
    private String googleAdId;

    private static SolbedorSdk instance = null;

    public SolbedorSdk(Context context) {
        this.context = context;
    }
    /**
     * Lazily creates the shared instance with the first context passed; later contexts are
     * ignored, so that first context is the one used for advertising-ID and image-cache calls.
     */
    public static SolbedorSdk getInstance(Context context) {
        if (instance == null) {
            instance = new SolbedorSdk(context);
        }
        return instance;
    }

    /**
     * Resets each channel's count to its second count from the response; does nothing before a
     * successful init.
     */
    public void sendImpressions() {
        if (adResponse != null) {
            for(Channel channel : adResponse.getChannels()) {
                channel.setCount(channel.getSecondCount());
            }
        }
    }

    public void initialize(final InitListener listener) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return fetchGoogleAdId((Void[])params);
            }
            @Override
            protected void onPostExecute(Object o) {
                handleGoogleAdId((String)o);
            }

            // Runs on the worker thread and queries the advertising ID only once per instance; if
            // Play services fail, adId stays null and getId throws, leaving googleAdId null, which
            // is then what gets returned.
            protected String fetchGoogleAdId(Void... v) {
                AdvertisingIdClient.Info adId = null;
                if (googleAdId == null) {
                    try {
                        adId = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        googleAdId = adId.getId();
                    }catch(NullPointerException e){
                        e.printStackTrace();
                    }
                }
                return googleAdId;
            }
            // Runs on the main thread with the fetched ID, possibly null. Only the first
            // successful init requests the ad data; a response is accepted only when its code
            // equals 200, otherwise that code is reported as INIT_FAILURE with a message.
            protected void handleGoogleAdId(String id) {
                googleAdId = id;
                SdkUtils.logDebug("googleAdId : "+googleAdId);
                if (adResponse == null) {
                    ImageCache imageCache = ImageCache.getInstance(context);
                    imageCache.initialize(new ImageCallback() {
                        @Override
                        public void onSuccess(String url, AdResponse aResponse) {
                            if (aResponse.getCode() == SdkConstants.HTTP_STATUS_OK) {
                                adResponse = aResponse;
                                if (listener != null) listener.onInitResult(SdkConstants.INIT_SUCCESS, null);
                            } else {
                                String msg = "SolbedorAdsView init request code : " + aResponse.getCode();
                                SdkUtils.logDebug(msg);
                                if (listener != null) listener.onInitResult(SdkConstants.INIT_FAILURE, msg);
                            }
                        }

                        @Override
                        public void onLoading(String imageUrl, String message) {

                        }
                        @Override
                        public void onError(String imageUrl, String message) {
                            SdkUtils.logDebug(message);
                            if (SdkConstants.debugEnabled) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            if (listener != null) listener.onInitResult(SdkConstants.INIT_FAILURE, message);
                        }
                    });
                } else {
                    if (listener != null) listener.onInitResult(SdkConstants.INIT_SUCCESS, null);
                }

            }
        }.execute(new Void[0]);
    }

    public AdResponse getAdResponse() {
        return this.adResponse;
    }

    public String getGoogleAdId() { return googleAdId; }

    /**
     * Builds a comma list that always starts with 0, then adds each nonzero channel whose count is
     * still positive; e.g. channels 3 (count 2), 5 (count 0) and 7 (count 1) give "0,3,7". Needs
     * adResponse set, as it reads it without a null check.
     */
    public String getUsableChannels() {
        String channel = "0";
        for (int i=0;i<adResponse.getChannels().size();i++) {
            Channel item = adResponse.getChannels().get(i);
            if (item.getChannel() != 0 && item.getCount() > 0) {
                channel += "," + item.getChannel();
            }
        }
        return channel;
    }

    /**
     * Receives INIT_SUCCESS with a null message, or INIT_FAILURE with a reason; it is called from
     * onPostExecute or from the ImageCallback passed to ImageCache.
     */
    public interface InitListener {
        void onInitResult(int code, String message);
    }
    public interface AdsListener {
        void onShown();
        void onError(Error e);
        void onClosed();
    }
}
