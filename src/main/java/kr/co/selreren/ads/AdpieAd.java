/*
 * Stand-in for the AdPie ad network, which is not in the tree and no registry serves: its banner
 * and front ad never fill (see NoFillAd).
 */
package kr.co.selreren.ads;

import android.app.Activity;
import android.view.ViewGroup;

public class AdpieAd extends NoFillAd {
    public AdpieAd(Activity act, ViewGroup container, AdManager.AdMngListener listener) {
        super("adpie", listener);
    }
}
