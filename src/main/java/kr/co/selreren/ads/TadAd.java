/*
 * Stand-in for the T ad network (SK planet's T ad SDK), which is not in the tree and no registry
 * serves: its banner and front ad never fill (see NoFillAd).
 */
package kr.co.selreren.ads;

import android.app.Activity;
import android.view.ViewGroup;

public class TadAd extends NoFillAd {
    public TadAd(Activity act, ViewGroup container, AdManager.AdMngListener listener) {
        super("tad", listener);
    }
}
