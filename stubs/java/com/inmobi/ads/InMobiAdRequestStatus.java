/*
 * Stand-in for the InMobi ad SDK (com.inmobi): why an ad request failed. The stand-in's only
 * answer is "no fill".
 */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    InMobiAdRequestStatus() {
    }
}
