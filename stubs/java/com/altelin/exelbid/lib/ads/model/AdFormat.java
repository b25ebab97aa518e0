/* Stand-in for the ExelBid ad SDK (com.altelin.exelbid): ad formats. */
package com.altelin.exelbid.lib.ads.model;

public enum AdFormat {
    BANNER, INTERSTITIAL
}
