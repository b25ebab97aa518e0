/*
 * Stand-in for the AdMixer ad SDK (com.admixer): the pop-up options of an interstitial. The
 * stand-in's interstitial never fills, so the options are accepted and not used.
 */
package com.admixer;

public class PopupInterstitialAdOption {
    public void setDisableBackKey(boolean disable) {
    }

    public void setButtonLeft(String text, String color) {
    }

    public void setButtonRight(String text, String color) {
    }

    public void setButtonFrameColor(String color) {
    }
}
