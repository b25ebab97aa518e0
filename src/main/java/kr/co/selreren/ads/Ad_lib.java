package kr.co.selreren.ads;

/**
 * One ad network as AdManager drives it. Each network reports through the AdMngListener it was
 * built with: act(name, "B" banner | "F" front, "S" shown | "F" failed | "C" closed).
 */
public interface Ad_lib {
    /** Asks for a banner in the container. A failure must leave the container empty. */
    void bar();

    /** Asks for a front (interstitial) ad. */
    void front();

    /** Reports a banner or front result to AdManager. */
    void result(String adType, String adStatus);

    void destroy();
}
