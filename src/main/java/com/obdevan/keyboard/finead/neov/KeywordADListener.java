/*
 * Receives a keyword ad load result; NeovAdClient passes a null or empty list along with false.
 */
package com.obdevan.keyboard.finead.neov;

import com.obdevan.keyboard.finead.keyword.data.KeywordADData;

import java.util.ArrayList;

public interface KeywordADListener {
	void onADLoad(boolean isSuccess, ArrayList<KeywordADData> adList);
}
