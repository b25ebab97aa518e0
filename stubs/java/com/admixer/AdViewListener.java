/*
 * Stand-in for the AdMixer ad SDK (com.admixer): the banner view's listener.
 */
package com.admixer;

public interface AdViewListener {
    void onReceivedAd(String adapterName, AdView adView);

    void onFailedToReceiveAd(int errorCode, String adapterName, AdView adView);

    void onClickedAd(String adapterName, AdView adView);
}
