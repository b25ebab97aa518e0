/* Stand-in for the ExelBid ad SDK (com.altelin.exelbid): a view that renders an ad's creative. */
package com.altelin.exelbid.lib.ads.view;

public interface ResponseRenderer {
    void render(String response);
}
