/*
 * Read-only bar contents ratio and ID; nothing in this class writes them, so an unassigned ratio
 * reads 0.
 */
package com.obdevan.keyboard.finead.data;

import com.obdevan.keyboard.keyboard.data.GsonBean;

import java.io.Serializable;

public class BarContentsConfiguration extends GsonBean implements Serializable {

    private int barContentsRatio;
    private String barContentsId;

    public String getBarContentsId() {
        return barContentsId;
    }

    public int getBarContentsRatio() {
        return barContentsRatio;
    }
}
