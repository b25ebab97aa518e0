/* Stand-in for the ExelBid ad SDK (com.altelin.exelbid): the banner's listener. */
package com.altelin.exelbid.common;

public interface q {
    void onAdLoaded();

    void onAdFailed(g errorCode);

    void onAdClicked();
}
