/*
 * Stand-in for the AdMixer ad SDK (com.admixer), which no registry serves: the ad settings of one
 * app code. Only the members the app and the bundled SDKs call; the settings that only tune a real
 * network request are accepted and not used.
 */
package com.admixer;

public class AdInfo {
    public enum InterstitialAdType { Basic }

    final String appCode;
    String buttonLeft = "", buttonRight = "", description = "";

    public AdInfo(String appCode) {
        this.appCode = appCode;
    }

    public void setDefaultAdTime(int seconds) {
    }

    public void setTestMode(boolean test) {
    }

    public void setInterstitialTimeout(int seconds) {
    }

    public void setUseRTBGPSInfo(boolean use) {
    }

    public void setMaxRetryCountInSlot(int count) {
    }

    public void setBackgroundAlpha(boolean alpha) {
    }

    public void setInterstitialAdType(InterstitialAdType type, PopupInterstitialAdOption option) {
    }

    /** The texts of the close ad's two buttons. */
    public void setButtonText(String left, String right) {
        buttonLeft = left;
        buttonRight = right;
    }

    /** The close ad's question. */
    public void setDescriptionText(String text) {
        description = text;
    }
}
