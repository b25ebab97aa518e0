/* Stand-in for the ExelBid ad SDK (com.altelin.exelbid): one ad answer (creative and orientation). */
package com.altelin.exelbid.lib.ads.model;

import java.io.Serializable;

public class AdData implements Serializable {
    /** "p", "l" or empty (AdOrientation.fromHeader). */
    public String creatve_orienation;
    /** The creative: HTML. */
    public String response_data;
}
