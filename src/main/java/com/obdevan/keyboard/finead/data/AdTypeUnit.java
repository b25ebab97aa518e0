/*
 * Links one ad type to its per-network AdConfig settings.
 */
package com.obdevan.keyboard.finead.data;

import com.obdevan.keyboard.keyboard.data.GsonBean;

import java.io.Serializable;

public class AdTypeUnit extends GsonBean implements Serializable {


    public AdConfig platforms;

}
