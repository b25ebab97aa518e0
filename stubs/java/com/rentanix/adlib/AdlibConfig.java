/*
 * Stand-in for the Adlib ad mediation SDK (com.rentanix.adlib), which no registry serves: its
 * settings. The stand-in mediates no network, so bound platforms are only kept by name.
 */
package com.rentanix.adlib;

import java.util.HashMap;
import java.util.Map;

public class AdlibConfig {
    private static AdlibConfig instance;

    public boolean nativeAdEnabled = false;
    final Map<String, String> platforms = new HashMap<String, String>();

    public static synchronized AdlibConfig getInstance() {
        if (instance == null) instance = new AdlibConfig();
        return instance;
    }

    public void bindPlatform(String platform, String className) {
        platforms.put(platform, className);
    }
}
