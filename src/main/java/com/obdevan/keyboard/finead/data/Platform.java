/*
 * Read-only entry for one ad platform holding its ID, key and ratio; the class never assigns them,
 * so an unset ratio reads 0 and the strings read null.
 */
package com.obdevan.keyboard.finead.data;

import com.obdevan.keyboard.keyboard.data.GsonBean;

import java.io.Serializable;

public class Platform extends GsonBean implements Serializable{

    private int platformRatio = 0;
    private String adPlatformId;
    private String platformKey;

    public String getAdPlatformId() {
        return adPlatformId;
    }

    public String getPlatformKey() {
        return platformKey;
    }

    public int getPlatformRatio() {
        return platformRatio;
    }
}
