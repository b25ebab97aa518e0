/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly), which no registry serves: the ad settings that
 * CaulyAdInfoBuilder builds. Only the members the app and the bundled SDKs call.
 */
package com.fsn.cauly;

public class CaulyAdInfo {
    final String appCode;

    CaulyAdInfo(String appCode) {
        this.appCode = appCode;
    }
}
