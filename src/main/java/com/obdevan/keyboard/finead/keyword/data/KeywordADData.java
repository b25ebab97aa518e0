package com.obdevan.keyboard.finead.keyword.data;

import com.obdevan.keyboard.keyboard.data.GsonBean;

/** One stored keyword ad of a provider. */
public class KeywordADData extends GsonBean {
    public int contentCode;
    /** "neov" or "plan11" */
    public String contentProvider;
    /** the ad's key at the provider */
    public String contentIdInProvider;
    /** epoch ms from which the ad must be live-checked before it is shown */
    public long contentLiveCheckTime;
    /** expiry, yyyyMMddHHmm as a number (e.g. 202601311530) */
    public long contentCloseEstimate;
    /** the provider's ad as JSON (NeovBannerData, Plan11ADData) */
    public String ad_data;
}
