package com.obdevan.keyboard.finead.keyword;

/** The answer of a keyword ad's live check: true while the provider still runs the ad. */
public interface KeywordADLiveCheckListener {
    void onKeywordADLiveCheck(boolean isLive);
}
