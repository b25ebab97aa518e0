/* Stand-in for the ExelBid ad SDK (com.altelin.exelbid): the banner's listener. */
package com.altelin.exelbid.common;

public interface BannerAdListener {
    void onAdLoaded();

    void onAdFailed(ExelBidErrorCode errorCode);

    void onAdClicked();
}
