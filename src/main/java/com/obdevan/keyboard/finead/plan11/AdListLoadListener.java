/*
 * Receives the load result and the ads built; on false the list is null or empty.
 */
package com.obdevan.keyboard.finead.plan11;

import com.obdevan.keyboard.finead.keyword.data.KeywordADData;

import java.util.ArrayList;

public interface AdListLoadListener {
    void onADLoad(boolean result, ArrayList<KeywordADData> list);
}
