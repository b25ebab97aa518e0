/*
 * Stand-in for the AdMixer ad SDK (com.admixer): the close ad's listener.
 */
package com.admixer;

public interface CloseAdListener {
    void onCloseAdReceived(String adapterName, CloseAd closeAd);

    void onCloseAdFailedToReceive(int errorCode, String adapterName, CloseAd closeAd);

    void onLeaveCloseAd(String adapterName, CloseAd closeAd);

    void onShowedCloseAd(String adapterName, CloseAd closeAd);

    void onLeftClicked(String adapterName, CloseAd closeAd);

    void onRightClicked(String adapterName, CloseAd closeAd);
}
