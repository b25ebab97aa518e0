/*
 * The BrimeTor network. The in-tree BrimeTor SDK (com.brimetor.sdk) offers no piece for these
 * calls: its banner and full ads are Activity hosts run from its own server config, with no view
 * for a container and no way to report back. Its networks (Cauly, InMobi, AdMob) are stand-ins
 * that never fill, so this network answers "no fill" too (see NoFillAd).
 */
package kr.co.selreren.ads;

import android.app.Activity;
import android.view.ViewGroup;

public class BrimeTorAd extends NoFillAd {
    public BrimeTorAd(Activity act, ViewGroup container, AdManager.AdMngListener listener) {
        super("brimetor", listener);
    }
}
