/*
 * Stand-in for the Adlib ad mediation SDK (com.rentanix.adlib): the platform state. The stand-in
 * has fetched no server config: it names no native ad URL and no media key is initialized.
 */
package com.rentanix.adlib.platform;

import android.content.Context;

public class AdlibPlatform {
    private static AdlibPlatform instance;

    public final ServerConfig serverConfig = new ServerConfig();

    public static synchronized AdlibPlatform getInstance() {
        if (instance == null) instance = new AdlibPlatform();
        return instance;
    }

    public boolean isInitializedConfig(Context context, String mediaKey) {
        return false;
    }

    public static class ServerConfig {
        public String getNativeUrl() {
            return null;
        }

        public String getNativeDemoUrl() {
            return null;
        }
    }
}
