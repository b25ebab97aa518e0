package com.obdevan.keyboard.finead.keyword.data;

import com.obdevan.keyboard.keyboard.data.GsonBean;

/** One "neov" keyword banner as the provider lists it. */
public class NeovBannerData extends GsonBean {
    public String adkey;
    public String click_url;
    public String thumbnail;
    public String title;

    /** The banner's text. */
    public String getContent() {
        return title;
    }
}
