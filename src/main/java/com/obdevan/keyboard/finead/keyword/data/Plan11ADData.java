package com.obdevan.keyboard.finead.keyword.data;

import com.obdevan.keyboard.keyboard.data.GsonBean;

/** One "plan11" keyword ad as the provider lists it. */
public class Plan11ADData extends GsonBean {
    public String Uid;
    public String AdUrl;
    public String Thumbnail;
    public String Title;

    /** The ad's text. */
    public String getContent() {
        return Title;
    }
}
