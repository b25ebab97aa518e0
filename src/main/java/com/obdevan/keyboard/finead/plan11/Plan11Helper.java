/*
 * Shows one keyword ad stored under the "plan11" key inside a caller-supplied container and
 * reports the outcome through a one-method listener. showAdView fetches the stored record. If its
 * live-check time has passed, it first asks Plan11Client whether the ad is alive: a live ad is
 * shown and its check time updated, and a dead one is deleted. Otherwise the ad is shown straight
 * away. showPlan11Ad parses the record's JSON into Plan11ADData and hands it to AdViewHolder,
 * which fills the icon or initial letter, the title and the click handler. The container and
 * listener live on the process-wide singleton, so a later showAdView call also retargets any
 * pending live-check callback.
 */
package com.obdevan.keyboard.finead.plan11;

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
import com.obdevan.keyboard.finead.keyword.data.Plan11ADData;
import com.obdevan.keyboard.finead.keyword.realtime.RKADDB;
import com.obdevan.keyboard.finead.keyword.realtime.data.RKAdConfig;
import com.obdevan.keyboard.finead.keyword.view.CircleImageView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class Plan11Helper extends BaseKeywordAdHelper
{
    /**
     * Receives false for missing data, an inactive service, a dead live check, a parse failure or
     * an exception, and true once the ad view has been filled.
     */
    public interface Plan11Listener
    {
        void onLoaded(boolean isLoaded);
    }

    private static Plan11Helper instance = null;
    /**
     * Guards the lazy creation in getInstance so concurrent first calls share a single instance.
     */
    private static Object lock = new Object();
    private Plan11Listener listener;

    public static Plan11Helper getInstance(Context context){
        synchronized (lock) {
            if (instance == null) {
                // The application context is kept rather than the caller's, so the long-lived
                // singleton never holds an Activity.
                instance = new Plan11Helper(context.getApplicationContext());
            }

            return instance;
        }
    }

    private Plan11Helper(Context context)
    {
        super(context);
    }

    /**
     * When a live check is sent, this returns before anything is shown and the result arrives
     * later from the check callback. Exceptions inside the live-check branch are caught there, and
     * others by the outer catch, so each failure reports false once.
     */
    public void showAdView(final ViewGroup adContainer, final Plan11Listener listener) {

        Logger.e(null, "Plan11 showAdView");

        this.adContainer = adContainer;
        this.listener = listener;

        try
        {
            KeywordADManager manager = KeywordADManager.getInstance(context);
            final KeywordADData keywordAdData = manager.getKeywordADData("plan11");

            if(keywordAdData == null)
            {
                notifyLoaded(false);
                Logger.e(null, "Plan11 no Data");
                return;
            }

            if (needsLiveCheck(keywordAdData)) {

                try {
                    Plan11Client client = Plan11Client.getInstance(context);
                    // A plan11 platform ratio of 0 switches the service off, so no live check is
                    // sent and false is reported at once.
                    if(!isActiveService())
                    {
                        notifyLoaded(false);
                        Logger.e(null, "Plan11 isActiveService is false :: return");
                        return;
                    }
                    KeywordADLiveCheckListener liveCheckListener = new KeywordADLiveCheckListener() {
                        @Override
                        public void onKeywordADLiveCheck(boolean isAlive) {
                            // Runs when the check answers; it reads the adContainer and listener
                            // fields at that time, not at the time of the request.
                            KeywordADManager manager = KeywordADManager.getInstance(context);
                            if(isAlive)
                            {
                                showPlan11Ad(keywordAdData);
                                manager.updateKeywordADDataLiveCheckTime(keywordAdData, "keyword");
                            }
                            else
                            {
                                // The dead ad is removed under the "keyword" type before false is
                                // reported.
                                manager.deleteKeywordADData(keywordAdData, "keyword");
			                    notifyLoaded(false);
                            }
                        }
                    };

                    client.doADLiveCheck(liveCheckListener, keywordAdData);
                } catch (Exception e) {
                	notifyLoaded(false);
                    e.printStackTrace();
                }
            } else {
            	showPlan11Ad(keywordAdData);
            }

            Logger.e(null, "showBanner:Plan11");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            notifyLoaded(false);
        }
    }

    /**
     * A JSON parse failure is swallowed and leaves adData null, which reports false. On success
     * the container is filled even without a listener, but both the true callback and the exposure
     * record happen only when a listener is set.
     */
    private void showPlan11Ad(KeywordADData keywordAdData)
    {
        Plan11ADData adData = null;

        try {
            String ad_data = keywordAdData.ad_data;
            Logger.e(null, "doShowAD : " + ad_data);
            adData = new Gson().fromJson(ad_data, Plan11ADData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(adData == null)
        {
        	notifyLoaded(false);
        }
        else
        {
        	// 출력
        	new AdViewHolder(adContainer).setData(adData);

        	if(listener != null)
        	{
        		notifyLoaded(true);

        		KeywordADManager manager = KeywordADManager.getInstance(context);
    			manager.onExposureAD(keywordAdData, "keyword");
        	}
        }
    }

    /**
     * Exceptions thrown by the listener are caught here, so they cannot escape into showAdView or
     * the live-check callback.
     */
    private void notifyLoaded(boolean isLoaded)
    {
    	try
    	{
    		if(listener != null)
    			listener.onLoaded(isLoaded);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    /**
     * Active when the plan11 platform ratio is non-zero. A null config or a missing plan11 section
     * throws inside the try and yields false.
     */
    public boolean isActiveService()
    {
        boolean isAlive = false;
        AdConfig adConfig = FineADKeyboardManager.getInstance(context).getAdConfig();
        try
        {
            isAlive = adConfig.plan11.platformRatio != 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return isAlive;
    }

    /**
     * Same test as isActiveService, but against the real-time config stored for adKey.
     */
    public boolean isRKADActiveService(String adKey)
    {
        boolean isAlive = false;
        RKAdConfig adConfig = RKADDB.getInstance(context).getADConfig(adKey);

        try
        {
            isAlive = adConfig.plan11.platformRatio != 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return isAlive;
    }

    /**
     * A check is due once the stored check time, compared as epoch milliseconds, is at or before
     * now. For example, a stored time of 1000 needs a check when the clock reads 1000 but not when
     * it reads 999. Null data never needs one.
     */
    private boolean needsLiveCheck(KeywordADData keywordADData){

        boolean needCheck = false;

        if (null != keywordADData) {

            Logger.e(null, "mKeywordADData.toString : " + keywordADData.toString());
            Logger.e(null, "mKeywordADData.contentProvider : " + keywordADData.contentProvider);
            Logger.e(null, "mKeywordADData.contentLiveCheckTime : " + keywordADData.contentLiveCheckTime);
            Logger.e(null, "System.currentTimeMillis() : " + System.currentTimeMillis());

            if(keywordADData.contentLiveCheckTime <= System.currentTimeMillis()){
                needCheck = true;
            }
        }

        return needCheck;
    }

    /**
     * Binds one ad into the container's child views, which are found by resource name through
     * ResourceHelper. If a view is missing, its field stays null and the exception in setData is
     * caught there.
     */
    class AdViewHolder {

        private Context context;
        private LinearLayout linkLayout;
        private CircleImageView iconView;
        private TextView initialText;
        private TextView titleText;
        private View adView;

        public AdViewHolder(View view) {
            context = view.getContext();
            adView = view;

            ResourceHelper rHelper = ResourceHelper.createInstance(context);

            linkLayout = (LinearLayout)adView.findViewById(rHelper.id.get("ll_link_target"));
            iconView = (CircleImageView)adView.findViewById(rHelper.id.get("iv_icon"));
            initialText = (TextView)adView.findViewById(rHelper.id.get("tv_icon"));
            titleText = (TextView)adView.findViewById(rHelper.id.get("tv_title"));
        }

        public void setData(final Plan11ADData data) {

            try {

                // The same content string drives both the initial letter and the title.
                final String content = data.getContent();

                if (!TextUtils.isEmpty(data.Thumbnail)){

                    // The icon replaces an initial letter an earlier ad left in this container.
                    iconView.setVisibility(View.VISIBLE);
                    initialText.setVisibility(View.GONE);
                    // The shared Picasso instance loads it; this load's callback falls back to the
                    // initial letter when it fails.
                    Picasso.with(context).load(data.Thumbnail).into(iconView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                            showInitial(content);
                        }
                    });
                }
                else {

                    showInitial(content);
                }

                // With empty content the title view is not touched, so it keeps whatever text it
                // already shows.
                if (!TextUtils.isEmpty(content)) {

                    showTitle(titleText, content);
                }

                linkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is routed through the base helper with the ad's uid and target
                        // URL under the "keyword" type.
                        onAdClick("plan11", data.Uid, data.AdUrl, "keyword");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public View getView(){
            return adView;
        }

        /**
         * Shows the first character of content on one of four background drawables picked at
         * random. For example, nextInt(4) returning 2 picks libkbd_initial_bg_3. Empty content
         * changes nothing, so the icon view keeps its state.
         */
        private void showInitial(String content) {

            if (!TextUtils.isEmpty(content)) {

                iconView.setVisibility(View.GONE);

                initialText.setVisibility(View.VISIBLE);
                initialText.setText(content.substring(0, 1));

                ResourceHelper rHelper = ResourceHelper.createInstance(context);
                int[] background_list = new int[]{rHelper.drawable.get("libkbd_initial_bg_1"), rHelper.drawable.get("libkbd_initial_bg_2"), rHelper.drawable.get("libkbd_initial_bg_3"), rHelper.drawable.get("libkbd_initial_bg_4")};
                Random random = new Random();
                initialText.setBackgroundResource(background_list[random.nextInt(background_list.length)]);
            }
        }
    }
}
