/*
 * Stand-in for the Adlib ad mediation SDK (com.rentanix.adlib): the native ad's listener. The
 * stand-in serves no native ad, so only the error callback is called.
 */
package com.rentanix.adlib.nativead;

public interface NativeAdListener {
    void onError(int errorCode);
}
