package com.obdevan.keyboard.finead.keyword.realtime.data;

import com.obdevan.keyboard.finead.data.AdConfig;

/** The platforms of one realtime keyword ad: the same shape as the banner's AdConfig. */
public class RKAdConfig extends AdConfig {
}
