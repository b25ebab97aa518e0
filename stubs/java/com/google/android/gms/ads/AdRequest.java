/*
 * Stand-in for Google's ad SDK (com.google.android.gms.ads, play-services-ads), which no
 * registry this build uses serves: an ad request, built with no options.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code a load that found no ad reports. */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
