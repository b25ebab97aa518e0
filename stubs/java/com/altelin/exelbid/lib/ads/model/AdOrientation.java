/* Stand-in for the ExelBid ad SDK (com.altelin.exelbid): a creative's orientation. */
package com.altelin.exelbid.lib.ads.model;

public enum AdOrientation {
    PORTRAIT, LANDSCAPE, DEVICE_ORIENTATION;

    /** "p" portrait, "l" landscape, anything else follows the device. */
    public static AdOrientation fromHeader(String header) {
        if ("p".equalsIgnoreCase(header))
            return PORTRAIT;
        if ("l".equalsIgnoreCase(header))
            return LANDSCAPE;
        return DEVICE_ORIENTATION;
    }
}
