/*
 * Stand-in for the TNK Factory ad network, which is not in the tree and no registry serves: a
 * front-only network (it gets no container) whose ads never fill (see NoFillAd).
 */
package kr.co.selreren.ads;

import android.app.Activity;

public class TnkAd extends NoFillAd {
    public TnkAd(Activity act, AdManager.AdMngListener listener) {
        super("tnk", listener);
    }
}
