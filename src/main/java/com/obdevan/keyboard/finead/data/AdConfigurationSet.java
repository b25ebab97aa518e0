/*
 * Top-level ad settings: a keyword ad app key, an x-button suspend term that defaults to 0, and
 * the per-ad-type unit tree, which is null until assigned.
 */
package com.obdevan.keyboard.finead.data;

import com.obdevan.keyboard.keyboard.data.GsonBean;

import java.io.Serializable;

public class AdConfigurationSet extends GsonBean implements Serializable {

    private long xButtonSuspendTerm = 0;
    public String keywordAdAppKey;
    private AdConfigurationUnit adConfigurationUnits = null;

    public String getKeywordAdAppKey() {
        return keywordAdAppKey;
    }

    public long getxButtonSuspendTerm() {
        return xButtonSuspendTerm;
    }

    public AdConfigurationUnit getAdConfigurationUnits() {
        return adConfigurationUnits;
    }
}
